/*
 * Each step is tracked as a permissions analytics event. Accepting first stores the preference. If
 * read and write contacts permissions are both held, the screen finishes at once. Otherwise it
 * requests them and finishes from the result callback. Decline and the back key both end with
 * RESULT_CANCELED.
 */
package com.dormezo.activities.registration.accept_terms_activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import app.prefs.AppPreferences
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.PermissionEvent
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.google.android.material.button.MaterialButton

/**
 * Asks the user to accept that contacts are uploaded, then for the contacts permissions. Finishes
 * with RESULT_OK when the terms were accepted (AppPreferences.isAllowedToUploadContacts), whatever
 * the permission answer; callers check the permission themselves.
 */
class AcceptContactsUploadTermsActivity : TrackableBaseActionBarActivity(R.layout.activity_accept_contacts_upload_terms) {

    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        // Tracked only on a fresh creation, not when the activity is recreated.
        if (savedInstanceState == null) AnalyticsService.trackPermissionsEvent(PermissionEvent.ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__SHOWN)
        findViewById<MaterialButton>(R.id.activity_accept_contacts_upload_terms__acceptButton).setOnClickListener { accept() }
        findViewById<MaterialButton>(R.id.activity_accept_contacts_upload_terms__declineButton).setOnClickListener { decline() }
    }

    private fun accept() {
        AnalyticsService.trackPermissionsEvent(PermissionEvent.ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__ACCEPTED_TERMS)
        AppPreferences.isAllowedToUploadContacts = true
        // Both permissions must be granted. If either one is missing, both are requested.
        if (CONTACTS_PERMISSIONS.all { ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            finishAccepted()
        } else {
            ActivityCompat.requestPermissions(this, CONTACTS_PERMISSIONS, REQUEST_CONTACTS_PERMISSIONS)
        }
    }

    private fun decline() {
        AnalyticsService.trackPermissionsEvent(PermissionEvent.ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY__DECLINED_TERMS)
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers to any other request code are ignored.
        if (requestCode != REQUEST_CONTACTS_PERMISSIONS) return
        // An empty result, as when the request is interrupted, counts as not granted. The screen
        // still finishes with RESULT_OK below.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            AnalyticsService.trackPermissionsEvent(PermissionEvent.GRANTED_PERMISSIONS_ON_ACCEPT_CONTACTS_UPLOAD_TERMS_ACTIVITY)
        }
        finishAccepted()
    }

    private fun finishAccepted() {
        setResult(RESULT_OK)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        decline()
    }

    companion object {
        private const val REQUEST_CONTACTS_PERMISSIONS = 1
        private val CONTACTS_PERMISSIONS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    }
}
