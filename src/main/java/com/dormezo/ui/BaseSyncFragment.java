package com.dormezo.ui;

import androidx.fragment.app.Fragment;

/**
 * Common base of the contacts, history and sync fragments.
 */
public abstract class BaseSyncFragment extends Fragment {
}
