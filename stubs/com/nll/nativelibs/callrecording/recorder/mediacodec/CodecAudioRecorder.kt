// Stand-in for NLL's call-recording native library (com.nll.nativelibs, not served): records the
// platform AudioRecord source through a MediaCodec encoder into a MediaMuxer file.
package com.nll.nativelibs.callrecording.recorder.mediacodec

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.SystemClock
import com.nll.nativelibs.callrecording.recorder.IRecorder
import java.io.IOException

class CodecAudioRecorder(
    private val context: Context,
    private val audioSource: Int,
    private val format: FormatBase
) : IRecorder {
    private var errorListener: ((Exception) -> Unit)? = null
    private var outputPath: String? = null
    private var audioRecord: AudioRecord? = null
    private var codec: MediaCodec? = null
    private var muxer: MediaMuxer? = null
    private var thread: Thread? = null
    private var track = -1
    private var muxerStarted = false
    private var bufferSize = 0
    private var totalBytes = 0L

    @Volatile
    private var running = false

    /** Called on the recording thread when recording fails. */
    fun setErrorListener(listener: (Exception) -> Unit) {
        errorListener = listener
    }

    override fun setOutputFile(path: String) {
        outputPath = path
    }

    /** A failure goes to the error listener, and start then does nothing. */
    override fun prepare() {
        try {
            prepareOrThrow()
        } catch (e: Exception) {
            release()
            errorListener?.invoke(e)
        }
    }

    @SuppressLint("MissingPermission")
    private fun prepareOrThrow() {
        val path = outputPath ?: throw IllegalStateException("No output file")
        val channelConfig = if (format.audioChannelCount > 1) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        val minSize = AudioRecord.getMinBufferSize(format.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
        bufferSize = maxOf(minSize, 4096) * 2
        val record = AudioRecord(audioSource, format.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            throw IllegalStateException("AudioRecord could not be initialized for source $audioSource")
        }
        audioRecord = record
        val mediaFormat = format.createMediaFormat().apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize) }
        codec = MediaCodec.createEncoderByType(format.mimeType).apply {
            configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }
        muxer = MediaMuxer(path, format.muxerFormat)
    }

    override fun start() {
        val record = audioRecord ?: return
        try {
            codec!!.start()
            record.startRecording()
        } catch (e: Exception) {
            errorListener?.invoke(e)
            return
        }
        running = true
        thread = Thread({ recordLoop() }, "CodecAudioRecorder").apply { start() }
    }

    private fun recordLoop() {
        try {
            val chunk = ByteArray(bufferSize)
            val info = MediaCodec.BufferInfo()
            val startedAt = SystemClock.elapsedRealtime()
            while (running) {
                feed(chunk, false)
                drain(info, false)
                // AudioRecord.read blocks at the real rate; never run ahead of it.
                val ahead = presentationTimeUs() / 1000 - (SystemClock.elapsedRealtime() - startedAt)
                if (ahead > 0) Thread.sleep(ahead)
            }
            feed(chunk, true)
            drain(info, true)
        } catch (e: Exception) {
            running = false
            errorListener?.invoke(e)
        }
    }

    private fun presentationTimeUs(): Long =
        totalBytes * 1_000_000L / (format.sampleRate * format.audioChannelCount * 2L)

    private fun feed(chunk: ByteArray, endOfStream: Boolean) {
        val c = codec!!
        var index = c.dequeueInputBuffer(10_000)
        var tries = 0
        while (endOfStream && index < 0 && tries++ < 100) index = c.dequeueInputBuffer(10_000)
        if (index < 0) return
        val buffer = c.getInputBuffer(index)!!
        buffer.clear()
        val read = if (endOfStream) 0 else audioRecord!!.read(chunk, 0, minOf(chunk.size, buffer.remaining()))
        if (read < 0) throw IOException("AudioRecord read failed: $read")
        buffer.put(chunk, 0, read)
        c.queueInputBuffer(index, 0, read, presentationTimeUs(), if (endOfStream) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
        totalBytes += read
    }

    private fun drain(info: MediaCodec.BufferInfo, endOfStream: Boolean) {
        val c = codec!!
        var tries = 0
        while (true) {
            val index = c.dequeueOutputBuffer(info, if (endOfStream) 10_000 else 0)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream || tries++ >= 100) return
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> startMuxer(c.outputFormat)
                index >= 0 -> {
                    val out = c.getOutputBuffer(index)!!
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                    if (info.size > 0) {
                        if (!muxerStarted) startMuxer(c.outputFormat)
                        out.position(info.offset)
                        out.limit(info.offset + info.size)
                        muxer!!.writeSampleData(track, out, info)
                    }
                    c.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    private fun startMuxer(outputFormat: MediaFormat) {
        if (muxerStarted) return
        track = muxer!!.addTrack(outputFormat)
        muxer!!.start()
        muxerStarted = true
    }

    /** Ends the recording and finishes the file; a failure goes to the error listener. */
    override fun stop() {
        running = false
        val recordingThread = thread ?: return
        recordingThread.join()
        thread = null
        try {
            audioRecord?.stop()
            codec?.stop()
            if (muxerStarted) {
                muxerStarted = false
                muxer?.stop()
            }
        } catch (e: Exception) {
            errorListener?.invoke(e)
        }
    }

    override fun release() {
        audioRecord?.release()
        audioRecord = null
        codec?.release()
        codec = null
        try {
            muxer?.release()
        } catch (ignored: Exception) {
        }
        muxer = null
    }
}
