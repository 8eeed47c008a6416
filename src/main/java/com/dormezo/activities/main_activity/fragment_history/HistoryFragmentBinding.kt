package com.dormezo.activities.main_activity.fragment_history

import android.view.View
import app.ui.binding.FragmentHistoryInitialViewBinding

/**
 * Delegates to FragmentHistoryInitialViewBinding::bind so it can be passed as a (View) -> binding function.
 */
internal object HistoryFragmentBinding : (View) -> FragmentHistoryInitialViewBinding by FragmentHistoryInitialViewBinding::bind
