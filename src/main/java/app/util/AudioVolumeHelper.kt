/*
 * Mutes and restores the ring stream volume and plays raw audio resources through short-lived
 * MediaPlayer instances. muteRinger saves the volume it replaces in savedVolume and restoreRinger
 * puts it back once, so the two work as a pair. Calling restoreRinger without a prior successful
 * mute reports FAILED_NO_SAVED_VOLUME. Each started player stays in activePlayers until its
 * completion listener releases it.
 */
package app.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.RawRes
import androidx.annotation.UiThread
import androidx.core.content.getSystemService
import java.io.IOException
import logging.Logger

object AudioVolumeHelper {
    enum class MuteResult {
        SUCCESS,
        ALREADY_IN_REQUESTED_STATE,
        FAILED_NO_SAVED_VOLUME,
        FAILED_UNABLE_TO_MODIFY_VOLUME_VALUE,
    }

    // Ring volume from before muting; Int.MIN_VALUE when nothing is saved.
    private var savedVolume = Int.MIN_VALUE

    /**
     * Players that have started; holding them here keeps each one referenced until playback
     * completes.
     */
    private val activePlayers = hashSetOf<MediaPlayer>()

    private fun releasePlayer(mp: MediaPlayer) {
        activePlayers -= mp
        mp.release()
    }

    /**
     * Returns false when the device reports fixed volume, which is the same case where both ringer
     * methods fail early.
     */
    @AnyThread
    fun canAdjustVolume(context: Context): Boolean {
        val audioManager = context.applicationContext.getSystemService<AudioManager>()!!
        return !audioManager.isVolumeFixed
    }

    fun playRawResource(
        context: Context,
        @RawRes rawResId: Int,
    ) {
        val afd = context.resources.openRawResourceFd(rawResId)

        val mediaPlayer = MediaPlayer()
        mediaPlayer.reset()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        try {
            // afd is closed in the finally block on both paths; after a failure the player is
            // released and nothing plays.
            mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        } catch (e: Exception) {
            Logger.logThrowable(e)
            mediaPlayer.release()
            return
        } finally {
            try {
                afd.close()
            } catch (e: IOException) {
                Logger.logThrowable(e)
            }
        }

        // Set before start so the player is released and removed from activePlayers when the clip
        // ends; a player that fails in prepare or start is released directly and never enters the
        // set.
        mediaPlayer.setOnCompletionListener { mp -> releasePlayer(mp) }
        try {
            mediaPlayer.prepare()
            mediaPlayer.start()
            activePlayers += mediaPlayer
        } catch (e: Exception) {
            Logger.logThrowable(e)
            mediaPlayer.release()
        }
    }

    @UiThread
    fun muteRinger(context: Context): MuteResult {
        val audioManager = context.applicationContext.getSystemService<AudioManager>()!!

        if (audioManager.isVolumeFixed) {
            return MuteResult.FAILED_UNABLE_TO_MODIFY_VOLUME_VALUE
        }

        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        // isStreamMute exists only from API 23, so older versions rely on the volume alone.
        // Example: ring volume 5 and not muted sets it to 0, saves 5 and returns SUCCESS; volume 0
        // or a muted stream returns ALREADY_IN_REQUESTED_STATE without touching savedVolume.
        if (streamVolume != 0 && (Build.VERSION.SDK_INT < 23 || !audioManager.isStreamMute(AudioManager.STREAM_RING))) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0)
            } catch (e: SecurityException) {
                return MuteResult.FAILED_UNABLE_TO_MODIFY_VOLUME_VALUE
            }
            savedVolume = streamVolume
            return MuteResult.SUCCESS
        } else {
            return MuteResult.ALREADY_IN_REQUESTED_STATE
        }
    }

    fun restoreRinger(context: Context): MuteResult {
        val audioManager = context.applicationContext.getSystemService<AudioManager>()!!

        if (audioManager.isVolumeFixed) {
            return MuteResult.FAILED_UNABLE_TO_MODIFY_VOLUME_VALUE
        }

        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        return when {
            // A nonzero volume means the ringer is already audible, so the saved value is
            // discarded and cannot later overwrite the newer level.
            currentVolume > 0 -> {
                savedVolume = Integer.MIN_VALUE
                MuteResult.ALREADY_IN_REQUESTED_STATE
            }
            // Example: muted from 5 with the volume still 0, this sets it back to 5 and clears the
            // saved value, so a second call returns FAILED_NO_SAVED_VOLUME.
            savedVolume != Integer.MIN_VALUE -> {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0)
                } catch (e: SecurityException) {
                    return MuteResult.FAILED_UNABLE_TO_MODIFY_VOLUME_VALUE
                }
                savedVolume = Integer.MIN_VALUE
                MuteResult.SUCCESS
            }
            else -> {
                MuteResult.FAILED_NO_SAVED_VOLUME
            }
        }
    }
}
