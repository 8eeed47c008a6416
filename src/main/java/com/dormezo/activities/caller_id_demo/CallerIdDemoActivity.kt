/*
 * Runs a demo of the during-call caller ID screen. It builds a bottom-controls during-call view
 * filled with a sample formatted number, and adds a sample caller name when a customized theme is
 * active. It then asks the view model for a theme: a default theme shows StandardICEManager's fake
 * dialog, while a remote theme with a local file is handed to the view. The default ringtone loops
 * while the demo is open, and the demo closes on OK, on losing window focus, or on a call event.
 */
package com.dormezo.activities.caller_id_demo

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.UiThread
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.contacts.util.PhoneNumbers
import app.events.AppEvent
import app.events.EventBus
import app.permissions.groups.PhoneDataGroup
import com.dormezo.caller_id.EventTypes
import com.dormezo.caller_id.StandardICEManager
import com.dormezo.caller_id.full_screen_caller_id.BaseDuringCallViewUi
import com.dormezo.caller_id.full_screen_caller_id.BottomControlsDuringCallViewUi
import com.dormezo.caller_id.full_screen_caller_id.DefaultTheme
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import permissions.PermissionGroup
import java.util.EnumSet

/**
 * All setup happens in onCreateWithAllPermissionsGiven, so it runs only once the PhoneDataGroup
 * permissions are granted.
 */
class CallerIdDemoActivity : TrackableBaseActionBarActivity() {
    private lateinit var standardICEManager: StandardICEManager
    private lateinit var viewModel: CallerIdDemoViewModel
    /**
     * Stays null until the ringtone is created; onDestroy releases it through a null-safe call.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Keeps the exact instance registered with EventBus so that onDestroy can unregister that same
     * listener.
     */
    private var callListener: EventBus.EventListener2? = null

    /**
     * The event is not inspected; any CALL event ends the demo.
     */
    private fun finishOnCallEvent(it: AppEvent) {
        finish()
    }

    private fun onOkClicked(view: View) {
        finish()
    }

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> = PhoneDataGroup.getPermissions()
    override fun isSystemAlertPermissionRequired(): Boolean = PhoneDataGroup.requiresOverlay()

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        viewModel = ViewModelProvider(this).get(CallerIdDemoViewModel::class.java)
        standardICEManager = StandardICEManager(this)

        val layoutInflater = LayoutInflater.from(this)

        val duringCallViewUi = BottomControlsDuringCallViewUi(layoutInflater, null, true, false)

        setContentView(duringCallViewUi.rootView)

        val exampleRawPhoneNumber = "555-555-555"
        val exampleFormattedPhoneNumber = PhoneNumbers.format(exampleRawPhoneNumber)
        // The number is bound before any theme loads, so the view already shows it while the theme
        // is pending or if it is skipped.
        duringCallViewUi.bindInitialPhoneData(exampleFormattedPhoneNumber)

        if (FullScreenCallerIdResourcesManager.isUsingCustomizedTheme()) {
            val exampleCallerInformation = BaseDuringCallViewUi.PhoneCallerInformation().apply {
                personName = "Sydney Barret"
            }
            duringCallViewUi.bindPhoneCallerInformation(exampleCallerInformation, exampleFormattedPhoneNumber)
        }

        viewModel.load()
        viewModel.liveData.observe(this, Observer {
            // Other view states are ignored, so the screen changes only once a theme has loaded.
            if (it !is CallerIdDemoViewModel.ViewState.ThemeLoaded) return@Observer

            when (val theme = it.theme) {
                is DefaultTheme -> standardICEManager.showFakeDuringCallDialog()

                is RemoteTheme -> {
                    // A remote theme without a local file path is skipped, leaving the initial
                    // binding in place.
                    if (theme.full.deviceFilePath.isNullOrEmpty()) return@Observer
                    duringCallViewUi.onGotThemeToShow(theme)
                }
            }
        })
        findViewById<View>(R.id.okButton).setOnClickListener(this::onOkClicked)

        try {
            // Looping keeps the ringtone playing until onDestroy releases the player.
            mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI)
            mediaPlayer!!.isLooping = true
            mediaPlayer!!.start()
        } catch (ex: Exception) {
        }

        // the demo ends as soon as a real call comes in
        val listener = EventBus.EventListener2(this::finishOnCallEvent)
        callListener = listener
        EventBus.register(listener, EventTypes.CALL)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.unregister(callListener)

        mediaPlayer?.release()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The fake dialog is hidden before finishing, so it is not left on screen after the demo
        // ends.
        if (!hasFocus) {
            standardICEManager.hideFakeDuringCallDialog()
            finish()
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, CallerIdDemoActivity::class.java)
    }
}
