/*
 * Shows an incoming-call background as a still image, an animation read from a JSON file, or a
 * looping video, each in its own child view stacked inside this layout. loadContent picks one file
 * from the map it is given and setContentTypeFromFilePath frees the previous content before it
 * starts the matching loader, which reports progress through LoadingListener.
 * currentFilePathBeingLoaded is shared by those steps, so a repeated path is not reloaded and late
 * video events for a replaced path are ignored. For video, the playerVolumeMode setter keeps the
 * player's stream and volume, the ringer mute state and the music stream volume in step, and they
 * are restored when the player is released or the view is detached.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.app.NotificationManager
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.media.AudioManager.STREAM_RING
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ImageView.ScaleType.MATRIX

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import app.util.runOnMainThread

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Player.STATE_BUFFERING
import com.google.android.exoplayer2.Player.STATE_READY
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoSize
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView.PlayerVolumeMode.MUTED_WHILE_RINGTONE_IS_MUTED
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView.PlayerVolumeMode.MUTED_WHILE_RINGTONE_IS_PLAYING
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView.PlayerVolumeMode.UNAVAILABLE_OR_NOT_NEEDED
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView.PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_MUTED
import com.dormezo.caller_id.full_screen_caller_id.DuringCallBackgroundView.PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_PLAYING
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType.ANIMATION
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType.IMAGE
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType.VIDEO
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.images.ImageAccessHelper

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicReference

import kotlin.concurrent.thread

import app.ui.binding.FullScreenCallBackgroundBinding

import app.util.notificationManager

import app.prefs.AppSettings

class DuringCallBackgroundView : FrameLayout {

    companion object {
        /**
         * Focal points are fractions of width and height that say which part of oversized content
         * stays in view; 0.15 vertically keeps the upper part, and enableTopCropForVideo picks it
         * for both images and videos.
         */
        val FOCAL_POINT = PointF(0.5f, 0.15f)
        val CENTER_CROP_FOCAL_POINT = PointF(0.5f, 0.5f)

    }

    internal lateinit var binding: FullScreenCallBackgroundBinding
    private var player: SimpleExoPlayer? = null

    /**
     * Pauses the video while the window loses focus and resumes it when focus returns; added when
     * a player is built and removed on detach.
     */
    private val windowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { isFocused ->
        player?.playWhenReady = isFocused
    }

    private val audioManager = ContextCompat.getSystemService(context.applicationContext, AudioManager::class.java)!!

    /**
     * Each assignment of a new value applies the audio side effects at once; assigning the current
     * value does nothing. Every mode except UNAVAILABLE_OR_NOT_NEEDED dereferences player, so it
     * must only be set while a player exists, which is why releaseResources and toggleMute only
     * move to that mode or from an existing one.
     */
    var playerVolumeMode: PlayerVolumeMode = PlayerVolumeMode.UNAVAILABLE_OR_NOT_NEEDED
        private set(value) {
            if (field == value)
                return

            val oldValue = field
            field = value

            when (field) {
                // In the ringtone-muted modes the clip carries the sound, so the player moves to
                // the music stream and plays at zero or at the saved ringtone level.
                MUTED_WHILE_RINGTONE_IS_MUTED, UNMUTED_WHILE_RINGTONE_IS_MUTED -> {

                    player!!.setAudioStreamTypeIfNeeded(STREAM_MUSIC)

                    if (field == MUTED_WHILE_RINGTONE_IS_MUTED)
                        player!!.setVolume(0f)
                    else
                        player!!.setVolume(originalRingtoneVolume)

                    // Raising the music stream and muting the ringer happens only on entry from a
                    // non-muted-ringtone mode, so toggling between the two muted modes leaves
                    // stream volumes alone.
                    if (oldValue !in listOf(UNMUTED_WHILE_RINGTONE_IS_MUTED, MUTED_WHILE_RINGTONE_IS_MUTED)) {
                        val streamMaxVolume = audioManager.getStreamMaxVolume(STREAM_MUSIC)
                        // Only skipped when the saved music volume already equals the maximum; a
                        // null saved value also triggers the raise.
                        if (originalMediaVolume == null || originalMediaVolume != streamMaxVolume)
                            audioManager.setStreamVolume(STREAM_MUSIC, streamMaxVolume, 0)

                        FullScreenCallerIdUtils.setRingtoneStreamMute(context, true)
                    }
                }
                MUTED_WHILE_RINGTONE_IS_PLAYING -> {
                    player!!.setAudioStreamTypeIfNeeded(STREAM_RING)
                    FullScreenCallerIdUtils.setRingtoneStreamMute(context, true)
                }
                UNMUTED_WHILE_RINGTONE_IS_PLAYING -> {
                    player!!.setAudioStreamTypeIfNeeded(STREAM_RING)
                    player!!.setVolume(1f)
                    FullScreenCallerIdUtils.setRingtoneStreamMute(context, false)
                }
                // Undoes the changes: unmutes the ringer and puts back the music volume saved in
                // preparePlayerForVideoPlaying. The !! holds because this mode is only reached
                // when needMuteAndUnMuteOfRinger is true, and that flag is set together with the
                // saved volume.
                UNAVAILABLE_OR_NOT_NEEDED -> {
                    FullScreenCallerIdUtils.setRingtoneStreamMute(context, false)
                    val manager = ContextCompat.getSystemService(context.applicationContext, AudioManager::class.java)!!
                    manager.setStreamVolume(STREAM_MUSIC, originalMediaVolume!!, 0)
                    originalMediaVolume = null
                }
            }

            // postValue delivers on the main thread later, and several changes before delivery
            // collapse into the latest one.
            playerVolumeModeMutableLiveData.postValue(field)
        }

    /**
     * Starts out holding UNAVAILABLE_OR_NOT_NEEDED, set synchronously so observers get a value at
     * once.
     */
    val playerVolumeModeMutableLiveData = MutableLiveData<PlayerVolumeMode>().apply {
        value = playerVolumeMode
    }

    /**
     * When true, the player keeps its default volume and no ringtone handling is done.
     */
    var isPreview = false

    /**
     * Id of the child that is shown; the constructor and setViewToSwitchTo keep every other child
     * hidden.
     */
    private var currentVisibleViewId: Int = R.id.backgroundImageView

    /**
     * Music stream volume saved before it is raised, restored and cleared in
     * UNAVAILABLE_OR_NOT_NEEDED.
     */
    private var originalMediaVolume: Int? = null
    /**
     * Ring stream level read when the player is built, used as the player volume in
     * UNMUTED_WHILE_RINGTONE_IS_MUTED.
     */
    private var originalRingtoneVolume: Float = 1f
    /**
     * True while this view has taken over ringer and music volume and owes a restore.
     */
    private var needMuteAndUnMuteOfRinger = false
    private var handleRingtoneVolume = false

    /**
     * Background thread retrying an image decode; interrupted when content is replaced so its
     * result is dropped.
     */
    private var loadingThread: Thread? = null

    private var isOsRingtoneEnabledInBeginning : Boolean = true

    enum class PlayerVolumeMode {
        UNAVAILABLE_OR_NOT_NEEDED,
        MUTED_WHILE_RINGTONE_IS_PLAYING,
        UNMUTED_WHILE_RINGTONE_IS_PLAYING,
        MUTED_WHILE_RINGTONE_IS_MUTED,
        UNMUTED_WHILE_RINGTONE_IS_MUTED
    }

    /**
     * Callbacks default to no-ops so subclasses override only the ones they need; the image and
     * animation paths call them on the main thread.
     */
    abstract class LoadingListener {
        open fun onStartedLoading() {

        }

        open fun onSuccess(resourceType: ResourceType) {

        }

        open fun onError() {

        }
    }
    var loadingListener: LoadingListener? = null

    /**
     * Path picked by the last loadContent; cleared on detach and by setImageResource so the same
     * path loads again afterwards.
     */
    private var currentFilePathBeingLoaded: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Children are made INVISIBLE rather than GONE so they keep their measured size, which
        // prepareMatrix needs and rejects for GONE views.
        binding = FullScreenCallBackgroundBinding.inflate(LayoutInflater.from(context), this)

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child.id == currentVisibleViewId) View.VISIBLE else View.INVISIBLE
        }
    }

    var enableTopCropForVideo = false

    @UiThread
    private fun loadAnimationFromFilePath(filePath: String) {
        loadingListener?.onStartedLoading()

        // The caller switches to the animation view first; if it is not shown, nothing is loaded.
        if (binding.animationView.visibility != View.VISIBLE) return

        // The file is read on a compute thread, and the parsed animation and every callback go
        // back to the main thread; a read failure is caught by the outer try.
        SyncExecutors.computeExecutor.execute {
            try {
            BufferedReader(InputStreamReader(FileInputStream(File(filePath)))).use {

                val jsonString = it.readText()

                runOnMainThread {
                    try {
                        binding.animationView.setAnimationFromJson(jsonString, null)
                        // Restarts from the first frame so a new animation does not resume at the
                        // old position.
                        binding.animationView.frame = 0
                        binding.animationView.playAnimation()
                        loadingListener?.onSuccess(ANIMATION)
                    } catch (e: Exception) {
                        loadingListener?.onError()
                    }
                }
            }
            } catch (e: Exception) {
                runOnMainThread { loadingListener?.onError() }
            }
        }

    }


    @UiThread
    private fun loadImageFromFilePath(filePath: String) {
        val mainHandler = Handler(Looper.getMainLooper())

        // Before layout width and height are 0, so the screen size is used as the decode target.
        val width = if (width <= 0) context.resources.displayMetrics.widthPixels else width
        val height = if (height <= 0) context.resources.displayMetrics.heightPixels else height

        val shouldRecycleBitmapWhenNoLongerNeeded = false
        // A first decode runs synchronously on the UI thread; only if it returns null is it
        // repeated on a worker thread, with the last argument set to true.
        val bitmap = ImageAccessHelper.INSTANCE.getBitmapFromDevicePath(filePath, width, height, true, shouldRecycleBitmapWhenNoLongerNeeded)

        loadingListener?.onStartedLoading()
        if (bitmap != null) {
            binding.backgroundImageView.scaleType = MATRIX
            binding.backgroundImageView.setFocalPoint(if (enableTopCropForVideo) FOCAL_POINT else CENTER_CROP_FOCAL_POINT)
            binding.backgroundImageView.setImageBitmap(bitmap)
            loadingListener?.onSuccess(IMAGE)
        } else {
            //retry the decoding on a background thread
            loadingThread = thread {
                val bitmapFromBackground = ImageAccessHelper.INSTANCE.getBitmapFromDevicePath(filePath, width, height, true, true)

                // An interrupt from releaseResources means newer content has replaced this
                // request, so the decoded bitmap is not posted.
                if (Thread.currentThread().isInterrupted)
                    return@thread

                mainHandler.post {
                    if (bitmapFromBackground != null) {
                        binding.backgroundImageView.scaleType = MATRIX
                        binding.backgroundImageView.setFocalPoint(if (enableTopCropForVideo) FOCAL_POINT else CENTER_CROP_FOCAL_POINT)
                        binding.backgroundImageView.setImageBitmap(bitmapFromBackground)
                        loadingListener?.onSuccess(IMAGE)
                    } else {
                        loadingListener?.onError()
                    }
                }
            }


        }

    }

    /**
     * Builds a transform that fills the view while keeping the video's aspect ratio, cropping the
     * overflow around the focal point. For a TextureView, the first scale undoes its default
     * stretch of the frame to the view. The content is scaled to the view height and, if it is
     * then too narrow, to the view width instead. The pivot is chosen so that the left (or top)
     * edge lands at minus overflow times the focal fraction. Example: a 1080x1920 view with
     * 1920x1080 video gives scale 1.778 and width 3413, an overflow of 2333, and a pivot near x
     * 1500. That puts the left edge near -1167 and centers the crop.
     */
    private fun prepareMatrix (view: View, videoWidth: Float, videoHeight: Float, focalPoint:PointF): Matrix? {
        if (view.visibility == GONE) {
            return null
        }

        val textureHeight = (view.height - view.paddingTop - view.paddingBottom).toFloat()
        val textureWidth = (view.width - view.paddingLeft - view.paddingRight).toFloat()
        var scaledHeight = textureHeight
        var scaledWidth = textureWidth
        if (textureWidth <= 0 || textureHeight <= 0) {
            return null
        }

        val matrix = Matrix()
        if (view is TextureView) {
            matrix.setScale(videoWidth / textureWidth, videoHeight / textureHeight)
        }
        var scale = textureHeight / videoHeight
        val vw = scale * videoWidth
        val vx: Float
        val vy: Float
        if (vw >= textureWidth) {
            scaledWidth = vw
            scaledHeight = textureHeight
            vx = -(scaledWidth - textureWidth) * focalPoint.x / (1 - scale)
            vy = 0f
        } else {
            scale = textureWidth / videoWidth
            scaledHeight = videoHeight * scale
            scaledWidth = textureWidth
            vx = 0f
            vy = -(scaledHeight - textureHeight) * focalPoint.y / (1 - scale)
        }
        matrix.postScale(scale, scale, vx, vy)
        return matrix;
    }

    /**
     * An existing player is only resumed; otherwise a new one is bound to the texture view and
     * silenced unless in preview.
     */
    private fun preparePlayerForVideoPlaying() {
        if (player != null) {
            player!!.playWhenReady = true
            return
        }

        player = SimpleExoPlayer.Builder(context).build()

        player!!.setVideoTextureView(binding.textureView)

        if (!isPreview) {
            player!!.volume = 0f
        }

        // currentInterruptionFilter needs API 23, hence the version check alongside the caller's
        // request and the settings.
        if (!isPreview && handleRingtoneVolume && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FullScreenCallerIdConstants.isAllowedToUseAudioInVideoClips()) {
            val notificationManager = context.notificationManager
            val m = notificationManager.currentInterruptionFilter

            //only when the ringer is audible and do-not-disturb is off
            needMuteAndUnMuteOfRinger = audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
                    && m == NotificationManager.INTERRUPTION_FILTER_ALL
                    && !audioManager.isVolumeFixed && AppSettings.isCallerIdClipSoundEnabled()

            if (needMuteAndUnMuteOfRinger) {
                // Both levels are saved before the mode setter raises or mutes anything.
                originalRingtoneVolume = FullScreenCallerIdUtils.getAudioVolumePercentage(context, AudioManager.STREAM_RING)
                originalMediaVolume = audioManager.getStreamVolume(STREAM_MUSIC)

                @Suppress("KotlinConstantConditions")
                if (!isOsRingtoneEnabledInBeginning) {
                    playerVolumeMode = PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_MUTED
                } else {

                    // The clip first plays on the ring stream next to the ringtone. On the first
                    // position discontinuity, such as the loop restarting under REPEAT_MODE_ALL,
                    // the listener removes itself and moves to the matching ringtone-muted mode,
                    // so it fires once.
                    player!!.setAudioStreamTypeIfNeeded(STREAM_RING)

                    player!!.addListener(object : Player.Listener {
                        override fun onPositionDiscontinuity(reason: Int) {
                            if(player == null)
                                return

                            player!!.removeListener(this)

                            when (playerVolumeMode) {
                                PlayerVolumeMode.MUTED_WHILE_RINGTONE_IS_PLAYING -> {
                                    playerVolumeMode = PlayerVolumeMode.MUTED_WHILE_RINGTONE_IS_MUTED
                                }
                                PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_PLAYING -> {
                                    playerVolumeMode = PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_MUTED
                                }
                                else -> { /* no-op */ }
                            }
                        }
                    })

                    // The setter raises the player to full volume over the zero set above and
                    // keeps the ringer unmuted.
                    playerVolumeMode = PlayerVolumeMode.UNMUTED_WHILE_RINGTONE_IS_PLAYING
                }
            }

        }

        // Holds the path current when buffering began; the first-frame and ready events act only
        // if that path is still current, so a video that was replaced cannot show itself or report
        // success.
        val videoFilePathBeforePlaying = AtomicReference<String?>()
        player!!.addListener(object : Player.Listener {
            override fun onRenderedFirstFrame() {
                if (videoFilePathBeforePlaying.get() == currentFilePathBeingLoaded) {
                    // Switching on the first rendered frame keeps the previous content on screen
                    // until the video has a picture.
                    setViewToSwitchTo(R.id.textureView)
                }
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {

                // Recomputed on every size change, since the crop depends on the frame's aspect
                // ratio.
                val matrix = prepareMatrix(binding.textureView, videoSize.width.toFloat(), videoSize.height.toFloat(), if (enableTopCropForVideo) FOCAL_POINT else CENTER_CROP_FOCAL_POINT)

                binding.textureView.setTransform(matrix)
            }
        })

        player!!.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                loadingListener?.apply {
                    // This return leaves onPlayerError, so no error is reported once the player
                    // has been released.
                    if (player == null)
                        return

                    onError()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    STATE_BUFFERING -> {
                        videoFilePathBeforePlaying.set(currentFilePathBeingLoaded)
                        loadingListener?.onStartedLoading()
                    }
                    STATE_READY -> {
                        if (videoFilePathBeforePlaying.get() != currentFilePathBeingLoaded)
                            return

                        // A ready but paused player, for example while the window is unfocused,
                        // does not count as success.
                        if (!playWhenReady)
                            return

                        loadingListener?.onSuccess(VIDEO)
                        binding.textureView.visibility = View.VISIBLE
                    }

                    else -> { /*no-op*/
                    }
                }
            }

        })

        player!!.repeatMode = Player.REPEAT_MODE_ALL

        // Removing first keeps the focus listener from being registered twice.
        viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
        viewTreeObserver.addOnWindowFocusChangeListener(windowFocusChangeListener)
    }

    /**
     * Stops the animation, cancels any pending image decode and pauses the player; without
     * justPausePlayer the player is released and, if this view changed audio, the mode returns to
     * UNAVAILABLE_OR_NOT_NEEDED to restore it.
     */
    private fun releaseResources(justPausePlayer: Boolean = false) {

        binding.animationView.cancelAnimation()
        binding.animationView.setImageBitmap(null)

        loadingThread?.interrupt()
        loadingThread = null

        if (player != null) {
            player!!.playWhenReady = false
            if (!justPausePlayer) {
                player!!.setVideoTextureView(null)
                player!!.release()
                player = null
                if (needMuteAndUnMuteOfRinger) {
                    needMuteAndUnMuteOfRinger = false
                    playerVolumeMode = PlayerVolumeMode.UNAVAILABLE_OR_NOT_NEEDED
                }
            }
        }
    }

    /**
     * Video does not switch views here; the texture view is shown from onRenderedFirstFrame once a
     * frame exists. In edit mode no image is decoded.
     */
    private fun setContentTypeFromFilePath(backgroundType: ResourceType, filePath: String) {
        releaseResources()

        when (backgroundType) {
            IMAGE -> {
                setViewToSwitchTo(R.id.backgroundImageView)
                if (!isInEditMode) {
                    loadImageFromFilePath(filePath)
                }
            }
            ANIMATION -> {
                setViewToSwitchTo(R.id.animationView)
                loadAnimationFromFilePath(filePath)
            }
            VIDEO -> {
                player?.playWhenReady = false
                preparePlayerForVideoPlaying()
                player!!.prepareToPlayVideoFromFile(context, File(filePath))
                player!!.playWhenReady = true
            }
        }
    }

    /**
     * An image is replaced by any later entry and a video replaces anything. Example: IMAGE then
     * ANIMATION selects ANIMATION; ANIMATION then IMAGE keeps ANIMATION; any VIDEO entry wins. An
     * empty map reports an error, and a path equal to the current one reports success without
     * reloading. handleRingtoneVolume only matters when a new player is built.
     */
    fun loadContent(resourceTypeToFilePathMap: HashMap<ResourceType, String>, handleRingtoneVolume: Boolean = false) {

        this.handleRingtoneVolume = handleRingtoneVolume
        var selectedResourceTypeToFilePathPair: Pair<ResourceType, String>? = null

        resourceTypeToFilePathMap.entries.forEach { entry ->
            if (selectedResourceTypeToFilePathPair == null
                //an image is replaced by any other entry
                || selectedResourceTypeToFilePathPair!!.first == IMAGE
                //video has priority over everything else
                || entry.key == VIDEO
            ) {
                selectedResourceTypeToFilePathPair = entry.toPair()
            }
        }

        if (selectedResourceTypeToFilePathPair == null) {
            loadingListener?.onError()
        } else if (currentFilePathBeingLoaded != selectedResourceTypeToFilePathPair!!.second) {
            currentFilePathBeingLoaded = selectedResourceTypeToFilePathPair!!.second
            setContentTypeFromFilePath(selectedResourceTypeToFilePathPair!!.first, selectedResourceTypeToFilePathPair!!.second)
        } else {
            loadingListener?.onSuccess(selectedResourceTypeToFilePathPair!!.first)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            // In edit mode the image loader is skipped, so this only frees resources and shows the
            // image view.
            setContentTypeFromFilePath(IMAGE, "")
        }


    }

    /**
     * Forgetting the path makes the next loadContent after re-attaching reload even the same file.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseResources()
        viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
        currentFilePathBeingLoaded = null

        if(needMuteAndUnMuteOfRinger) {
            needMuteAndUnMuteOfRinger = false
            playerVolumeMode = PlayerVolumeMode.UNAVAILABLE_OR_NOT_NEEDED
        }
    }

    fun setImageResource(@DrawableRes imageResId: Int) {
        releaseResources()
        currentFilePathBeingLoaded = null

        // Drawables use CENTER_CROP instead of the focal-point matrix used for loaded files;
        // resource id 0 clears the image.
        binding.backgroundImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        if (imageResId == 0) {
            binding.backgroundImageView.setImageBitmap(null)
        } else {
            binding.backgroundImageView.setImageResource(imageResId)
        }
        setViewToSwitchTo(R.id.backgroundImageView)
    }

    /**
     * Switching to the image view only makes it visible and leaves the previously shown view as it
     * is; any other target hides the previous view and shows the new one.
     */
    fun setViewToSwitchTo(@IdRes currentVisibleViewId: Int) {

        if (this.currentVisibleViewId == currentVisibleViewId)
            return

        if (currentVisibleViewId == R.id.backgroundImageView)
            binding.backgroundImageView.visibility = View.VISIBLE
        else {
            findViewById<View>(this.currentVisibleViewId).visibility = View.INVISIBLE
            findViewById<View>(currentVisibleViewId).visibility = View.VISIBLE
        }

        this.currentVisibleViewId = currentVisibleViewId
    }


    /**
     * Flips between muted and unmuted while keeping the ringtone state; when the mode is
     * UNAVAILABLE_OR_NOT_NEEDED there is no player and nothing changes.
     */
    fun toggleMute() {
        when (playerVolumeMode) {
            MUTED_WHILE_RINGTONE_IS_MUTED -> {
                playerVolumeMode = UNMUTED_WHILE_RINGTONE_IS_MUTED
            }
            UNMUTED_WHILE_RINGTONE_IS_MUTED -> {
                playerVolumeMode = MUTED_WHILE_RINGTONE_IS_MUTED
            }
            MUTED_WHILE_RINGTONE_IS_PLAYING -> {
                playerVolumeMode = UNMUTED_WHILE_RINGTONE_IS_PLAYING
            }
            UNMUTED_WHILE_RINGTONE_IS_PLAYING -> {
                playerVolumeMode = MUTED_WHILE_RINGTONE_IS_PLAYING
            }
            UNAVAILABLE_OR_NOT_NEEDED -> { /*no-op*/ }
        }
    }


}
