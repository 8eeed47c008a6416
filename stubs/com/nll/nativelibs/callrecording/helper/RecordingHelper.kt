// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): recorder choice.
package com.nll.nativelibs.callrecording.helper

import android.os.Build

object RecordingHelper {
    /** AudioRecord with an AAC encoder and MediaMuxer needs API 18; older devices use MediaRecorder. */
    @JvmStatic
    fun recorderToUse(): RecorderApi =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) RecorderApi.AUDIORECORDER else RecorderApi.MEDIARECORDER
}
