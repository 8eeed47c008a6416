/*
 * Base class for call recorders. It keeps a context, exposes the recorder state as LiveData and
 * declares the UI-thread start and stop calls that subclasses implement. RecordedCall describes
 * the capture that stop returns.
 */
package app.source

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import me.sync.phone_call_recording_library.core.RecordingConfiguration

abstract class CallRecorder(context: Context, val configuration: RecordingConfiguration) {
    sealed class RecorderState {
        data object Idle : RecorderState()

        data object PreparingToRecord : RecorderState()

        data object Recording : RecorderState()

        class RecorderError(val what: Int, val extra: Int) : RecorderState()

        class PrepareFailed(val e: Exception) : RecorderState()

        class RecordingFailed(val e: Exception) : RecorderState()
    }

    data class RecordedCall(
        val filePath: String,
        val startTime: Long,
        val startTimeSinceBoot: Long,
        val isOutgoingCall: Boolean,
        val isMetaDataSupported: Boolean = true
    ) {
        //Recording length in ms, set when the recording is stopped
        var duration: Long = 0
        /**
         * Cleared by the first stopRecording so duration is computed only once, and a later stop
         * returns the same call unchanged. Example: startTimeSinceBoot 10000 and a stop at uptime
         * 70000 give duration 60000.
         */
        var active: Boolean = true
    }

    val state = MutableLiveData<RecorderState>()
    protected val context: Context

    init {
        // The application context is kept when available, so a long-lived recorder does not hold
        // on to an Activity.
        this.context = context.applicationContext ?: context
        // postValue sets Idle later on the main thread, so state.value can still read null right
        // after construction.
        state.postValue(RecorderState.Idle)
    }

    @UiThread
    abstract fun startRecording(recordingFilePath: String, isOutgoingCall: Boolean)

    @UiThread
    abstract fun stopRecording(): RecordedCall?

    protected fun finalize() {
        // An instance collected while recording still releases its recorder, on the main thread.
        Handler(Looper.getMainLooper()).post { stopRecording() }
    }
}
