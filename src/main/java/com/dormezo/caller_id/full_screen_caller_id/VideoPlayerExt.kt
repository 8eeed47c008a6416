package com.dormezo.caller_id.full_screen_caller_id

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import java.io.File

/** Loads a local media file into the player and prepares it; playback starts per playWhenReady. */
fun SimpleExoPlayer.prepareToPlayVideoFromFile(context: Context, file: File) {
    val mediaSource = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context))
            .createMediaSource(MediaItem.fromUri(Uri.fromFile(file)))
    setMediaSource(mediaSource)
    prepare()
}

/**
 * Plays through the given AudioManager stream (e.g. STREAM_RING follows the ringer volume);
 * nothing changes when the player already uses it.
 */
fun SimpleExoPlayer.setAudioStreamTypeIfNeeded(streamType: Int) {
    val usage = Util.getAudioUsageForStreamType(streamType)
    if (audioAttributes.usage == usage) return
    setAudioAttributes(
        AudioAttributes.Builder()
            .setUsage(usage)
            .setContentType(Util.getAudioContentTypeForStreamType(streamType))
            .build(),
        false
    )
}
