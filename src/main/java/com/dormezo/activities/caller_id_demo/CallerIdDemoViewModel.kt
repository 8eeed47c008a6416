/*
 * Exposes the selected caller-ID theme to the demo screen as LiveData that goes from Loading to
 * ThemeLoaded, with the theme read once on the I/O executor.
 */
package com.dormezo.activities.caller_id_demo

import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.caller_id.full_screen_caller_id.Theme
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmecore.concurrency.SyncExecutors

/**
 * Loads the selected caller-ID theme for the demo screen.
 */
class CallerIdDemoViewModel(application: Application) : BaseViewModel(application) {

    sealed class ViewState {
        object Loading : ViewState()
        class ThemeLoaded(val theme: Theme) : ViewState()
    }

    val liveData = MutableLiveData<ViewState>()

    /** Reads the theme once; later calls keep the first result. */
    @UiThread
    fun load() {
        // Loading is set synchronously before the background read starts, so a second call made
        // during the read also returns here.
        if (liveData.value != null) return
        liveData.value = ViewState.Loading
        SyncExecutors.ioExecutor.execute {
            // postValue hands the result from the I/O thread to the main thread.
            liveData.postValue(ViewState.ThemeLoaded(FullScreenCallerIdResourcesManager.getSelectedTheme()))
        }
    }
}
