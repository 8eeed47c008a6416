/*
 * Lists the capture sources a recorder can be configured with, pairing each with the integer
 * handed to MediaRecorder or the codec recorder and the lowest API level it needs. isSupported
 * checks that level plus per-source rules. getSupportedSources runs a fixed priority list through
 * isSupported for the current device, and fromValue maps a stored integer back to its constant.
 */
package app.source

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * audioSourceValue is what MediaRecorderCallRecorder passes to setAudioSource; minApi is compared
 * against Build.VERSION.SDK_INT in isSupported.
 */
enum class AudioSource(val audioSourceValue: Int, private val minApi: Int) {

    VOICE_CALL(MediaRecorder.AudioSource.VOICE_CALL, Build.VERSION_CODES.DONUT),

    DEFAULT(audioSourceValue = MediaRecorder.AudioSource.DEFAULT, minApi = Build.VERSION_CODES.BASE),
    MIC(MediaRecorder.AudioSource.MIC, Build.VERSION_CODES.BASE),
    VOICE_COMMUNICATION(MediaRecorder.AudioSource.VOICE_COMMUNICATION, Build.VERSION_CODES.HONEYCOMB),

    CAMCORDER(MediaRecorder.AudioSource.CAMCORDER, Build.VERSION_CODES.ECLAIR_MR1),
    VOICE_RECOGNITION(MediaRecorder.AudioSource.VOICE_RECOGNITION, Build.VERSION_CODES.ECLAIR_MR1),

    VOICE_UPLINK(MediaRecorder.AudioSource.VOICE_UPLINK, Build.VERSION_CODES.DONUT),

    VOICE_DOWNLINK(MediaRecorder.AudioSource.VOICE_DOWNLINK, Build.VERSION_CODES.DONUT),

    REMOTE_SUBMIX(MediaRecorder.AudioSource.REMOTE_SUBMIX, Build.VERSION_CODES.KITKAT),

    @TargetApi(Build.VERSION_CODES.N)
    UNPROCESSED(MediaRecorder.AudioSource.UNPROCESSED, Build.VERSION_CODES.N),

    /**
     *  A native library that captures the call, this will only work on pre Android P phones
     */
    NLL_JNI(audioSourceValue = -1, minApi = Build.VERSION_CODES.LOLLIPOP);

    fun isSupported(context: Context): Boolean {
        // Passes only once SDK_INT reaches minApi. NLL_JNI also needs the M-to-P window, so it is
        // true on API 27 and false on API 28. UNPROCESSED also needs the AudioManager property to
        // read exactly "true".
        return if (Build.VERSION.SDK_INT >= minApi) {
            when (this) {
                //NLL_JNI is only enabled from Android M up to, but not including, Android P
                NLL_JNI -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                UNPROCESSED -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The !! assumes AudioManager is available from the context; any other
                        // property value, including null, counts as unsupported.
                        ContextCompat.getSystemService(context, AudioManager::class.java)!!.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED) ==
                                "true"
                    } else {
                        false
                    }
                }
                else -> true
            }
        } else {
            false
        }
    }

    companion object {
        //Sources in priority order, highest first
        private val AUDIO_SOURCE_PRIORITY_ORDER = arrayOf(
            NLL_JNI,

            DEFAULT,
            VOICE_CALL,
            MIC,

            VOICE_COMMUNICATION,
            VOICE_DOWNLINK,

            VOICE_RECOGNITION,
            VOICE_UPLINK,

            CAMCORDER,
            REMOTE_SUBMIX,
            UNPROCESSED
        )

        /**
         * Keeps the priority order above and drops unsupported entries. DEFAULT has minApi BASE
         * and no extra rule, so it is in every result.
         */
        fun getSupportedSources(context: Context): List<AudioSource> {
            return mutableListOf<AudioSource>().apply {
                AUDIO_SOURCE_PRIORITY_ORDER.forEach {
                    if (it.isSupported(context)) {
                        add(it)
                    }
                }
            }
        }

        /**
         * Linear search in declaration order that returns the first constant with that value; -1
         * maps to NLL_JNI and an unknown value gives null.
         */
        fun fromValue(audioSourceValue: Int): AudioSource? {
            entries.forEach {
                if (it.audioSourceValue == audioSourceValue) {
                    return it
                }
            }
            return null
        }
    }
}
