/*
 * Reports whether a recording configuration worked: marks the stored config's success flag on an
 * IO thread, then passes the same config and outcome to ReportConfigWorker under the audio-source
 * preference key.
 */
package app.callrecords

import android.content.Context
import androidx.annotation.UiThread
import app.callrecord.CallRecordRepositoryImpl
import app.settings.RecordingPrefs
import io.reactivex.schedulers.Schedulers
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig
import me.sync.phone_call_recording_library.domain.worker.ReportConfigWorker

class CallRecordReporter(
    private val provideCallRecordRepository: CallRecordRepositoryImpl,
) {

    @UiThread
    fun reportResult(context: Context, callRecordConfig: CallRecordConfig, isSuccess: Boolean) {
        // Fire-and-forget; starting the worker below does not wait for this update to finish.
        provideCallRecordRepository.updateConfigSuccess(callRecordConfig.id, isSuccess)
            .subscribeOn(Schedulers.io())
            .subscribe()

        ReportConfigWorker.start(
            context,
            RecordingPrefs.PrefKey.PREF_AUDIO_SOURCE,
            callRecordConfig,
            isSuccess
        )
    }
}
