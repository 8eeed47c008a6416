// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): output format.
package com.nll.nativelibs.callrecording.recorder.mediacodec

import android.media.MediaFormat

/** Encoder settings and container of a codec recording. */
abstract class FormatBase {
    var sampleRate: Int = 44100
    var bitRate: Int = 64000
    var audioChannelCount: Int = 1
        private set

    fun setAudioChannelCount(count: Int) {
        audioChannelCount = count
    }

    abstract val mimeType: String

    /** A MediaMuxer output format constant. */
    abstract val muxerFormat: Int

    open fun createMediaFormat(): MediaFormat =
        MediaFormat.createAudioFormat(mimeType, sampleRate, audioChannelCount).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        }
}
