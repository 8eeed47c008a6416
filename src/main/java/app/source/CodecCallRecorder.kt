/*
 * Records a call with the codec-based recorder into an M4A file. startRecording builds the
 * RecordedCall, prepares the output path and starts a CodecAudioRecorder whose errors are routed
 * back to the main thread. stopRecording fixes the call's duration, returns the state to Idle and
 * releases the recorder. The shown code moves the state to PreparingToRecord and never to
 * Recording.
 */
package app.source

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.UiThread
import app.source.CallRecorder.RecordedCall
import app.source.CallRecorder.RecorderState
import com.nll.nativelibs.callrecording.recorder.IRecorder
import com.nll.nativelibs.callrecording.recorder.mediacodec.CodecAudioRecorder
import com.nll.nativelibs.callrecording.recorder.mediacodec.FormatBase
import com.nll.nativelibs.callrecording.recorder.mediacodec.FormatM4A
import me.sync.phone_call_recording_library.core.RecordingConfiguration
import java.io.File

class CodecCallRecorder(context: Context, configuration: RecordingConfiguration) : CallRecorder(context, configuration) {
    private var recorder: IRecorder? = null
    private var currentCall: RecordedCall? = null

    @UiThread
    private fun releaseRecorder() {
        val currentRecorder = recorder ?: return
        currentRecorder.stop()
        currentRecorder.release()
        recorder = null
    }

    @UiThread
    override fun startRecording(recordingFilePath: String, isOutgoingCall: Boolean) {
        // A second start while one is pending or running is ignored, keeping the first call and
        // recorder.
        if (state.value == RecorderState.Recording || state.value == RecorderState.PreparingToRecord) {
            return
        }

        currentCall = RecordedCall(
            recordingFilePath,
            System.currentTimeMillis(),
            SystemClock.uptimeMillis(),
            isOutgoingCall,
            true
        )

        state.value = RecorderState.PreparingToRecord

        val file = File(recordingFilePath)
        // The path must have a parent directory or the !! throws. Any old file at the path is
        // removed so the codec writes a fresh one.
        file.parentFile!!.mkdirs()

        if (file.exists()) {
            file.delete()
        }

        // The codec recorder receives the fixed value 1 for NLL_JNI rather than its -1
        // placeholder.
        val audioSource = if (configuration.audioSource === AudioSource.NLL_JNI) {
            1
        } else {
            configuration.audioSource.audioSourceValue
        }

        val format: FormatBase = FormatM4A().apply {
            setAudioChannelCount(
                if (configuration.audioChannelsCount.compareTo(1) > 0) {
                    2
                } else {
                    1
                }
            )
        }

        val handler = Handler(Looper.getMainLooper())
        val audioRecorder = CodecAudioRecorder(
            context,
            audioSource,
            format
        ).apply {
            setErrorListener {
                // Errors delete the partial file and post the failure to the main thread, where
                // LiveData.setValue must run.
                onCodecError(file, handler, this@CodecCallRecorder, it)
            }
        }

        recorder = audioRecorder

        audioRecorder.setOutputFile(recordingFilePath)
        audioRecorder.prepare()
        audioRecorder.start()
    }

    @UiThread
    override fun stopRecording(): RecordedCall? {
        val call = currentCall
        if (call != null && call.active) {
            call.active = false
            call.duration = SystemClock.uptimeMillis() - call.startTimeSinceBoot
        }

        if (state.value == RecorderState.Recording || state.value == RecorderState.PreparingToRecord) {
            state.value = RecorderState.Idle
        }

        releaseRecorder()
        return call
    }

    companion object {
        private fun onCodecError(file: File, handler: Handler, recorderCall: CodecCallRecorder, e: Exception) {
            file.delete()
            handler.post {
                reportError(recorderCall, e)
            }

            e.printStackTrace()
        }

        private fun reportError(recorderCall: CodecCallRecorder, e: Exception) {
            // RecordingFailed is set before stopRecording. stopRecording only resets Recording or
            // PreparingToRecord to Idle, so the failure stays visible.
            recorderCall.state.value = RecorderState.RecordingFailed(e)
            recorderCall.stopRecording()
        }
    }
}
