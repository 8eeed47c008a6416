package com.dormezo.syncmeapp.config.prefs.app

/**
 * LinkedIn OAuth client key and secret. The publisher's are not in this tree; these are this
 * build's own settings.
 */
object AppCredentials {
    val apiKey: String = "YOUR_LINKEDIN_API_KEY"
    val apiSecret: String = "YOUR_LINKEDIN_API_SECRET"
}
