// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): recorder choice.
package com.nll.nativelibs.callrecording.helper

/** Which platform API records: AudioRecord (with an encoder) or MediaRecorder. */
enum class RecorderApi {
    AUDIORECORDER,
    MEDIARECORDER
}
