package com.dormezo.integration.address_book

import android.app.Service
import android.content.Intent
import android.os.IBinder
import contactsync.ContactsAuthenticator

/**
 * Service that exposes the contacts account authenticator.
 */
class AuthenticationService : Service() {
    private lateinit var authenticator: ContactsAuthenticator

    /**
     * See [Service.onBind].
     */
    override fun onBind(intent: Intent): IBinder =authenticator.iBinder

    /**
     * See [Service.onCreate].
     */
    override fun onCreate() {
        // onCreate runs before any onBind, so the lateinit authenticator is set when the binder is
        // requested.
        authenticator = ContactsAuthenticator(this)
    }
}
