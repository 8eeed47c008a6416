/*
 * Connects the app to Google Drive. If GoogleDriveProvider.initializeIfPossible already succeeds
 * on creation, the activity returns RESULT_OK and closes at once. Otherwise it starts the
 * provider's sign-in intent under request code 1. When that returns, it tries initialization
 * again, shows a success or failure toast and finishes either way, setting RESULT_OK only on
 * success. Pending transitions are turned off on create and destroy so the screen opens and closes
 * without animation.
 */
package com.dormezo.activities.google_drive_connect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.UiThread
import com.dormezo.contacts_backup.GoogleDriveProvider
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity

/**
 * Activity that handles the sign in flow for Google Drive.
 */
class GoogleDriveConnectActivity : TrackableBaseActionBarActivity(R.layout.webview_login_loading) {

    enum class BackupFolder(val folderName: String) {
        CONTACTS_BACKUP("contacts_backup");
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1, the sign-in started in onCreateWithAllPermissionsGiven, is handled,
        // and resultCode is never checked. Success is judged only by whether initialization now
        // works.
        when (requestCode) {
            1 -> {
                if (GoogleDriveProvider.initializeIfPossible(this)) {
                    setResult(Activity.RESULT_OK)
                    Toast.makeText(this, R.string.activity_google_drive_connect__succeeded_connecting, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, R.string.activity_google_drive_connect__failed_connecting, Toast.LENGTH_SHORT).show()
                }

                finish()
            }
        }
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        //avoid animations
        overridePendingTransition(0, 0)

        val googleDriveProvider = GoogleDriveProvider

        if (googleDriveProvider.initializeIfPossible(this)) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (savedInstanceState == null) {
            val signInIntent = googleDriveProvider.prepareIntentForSignIn(this)
            startActivityForResult(signInIntent, 1)
        }
    }

    override fun onDestroy() {
        overridePendingTransition(0, 0)
        super.onDestroy()
    }

    companion object
}
