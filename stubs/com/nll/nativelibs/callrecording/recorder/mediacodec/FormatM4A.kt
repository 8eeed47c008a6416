// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): AAC in MPEG-4.
package com.nll.nativelibs.callrecording.recorder.mediacodec

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer

class FormatM4A : FormatBase() {
    override val mimeType: String = MediaFormat.MIMETYPE_AUDIO_AAC
    override val muxerFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4

    override fun createMediaFormat(): MediaFormat = super.createMediaFormat().apply {
        setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
    }
}
