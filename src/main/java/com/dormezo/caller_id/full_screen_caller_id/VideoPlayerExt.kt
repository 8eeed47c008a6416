package com.dormezo.caller_id.full_screen_caller_id

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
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
