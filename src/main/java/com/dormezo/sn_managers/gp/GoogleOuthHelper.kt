package com.dormezo.sn_managers.gp

import android.content.Context
import androidx.annotation.WorkerThread
import app.config.constants.ConfigKeys
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.people.v1.PeopleService
import java.io.IOException

/**
 * Turns the server auth code of a Google sign-in into People API services. The refresh token is
 * kept in private preferences, so a later silent set-up does not spend a new code.
 */
object GoogleOuthHelper {

    class Services(val peopleService: PeopleService.People, val otherContactsService: PeopleService.OtherContacts)

    private const val PREFS_NAME = "google_oauth"
    private const val KEY_REFRESH_TOKEN = "refresh_token"

    private val transport by lazy { NetHttpTransport() }
    private val jsonFactory by lazy { GsonFactory.getDefaultInstance() }

    /**
     * A fresh set-up always exchanges the code; otherwise a stored refresh token is used first.
     * Throws IOException when no token can be had.
     */
    @WorkerThread
    @Throws(IOException::class)
    fun setUp(context: Context, serverAuthCode: String?, isFreshSetUp: Boolean): Services {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var refreshToken = if (isFreshSetUp) null else prefs.getString(KEY_REFRESH_TOKEN, null)
        var accessToken: String? = null
        if (refreshToken == null) {
            if (serverAuthCode.isNullOrEmpty()) throw IOException("no server auth code")
            val response = GoogleAuthorizationCodeTokenRequest(transport, jsonFactory, GoogleOAuthConstants.TOKEN_SERVER_URL,
                    ConfigKeys.WEB_SERVER_CLIENT_ID, ConfigKeys.WEB_SERVER_CLIENT_SECRET, serverAuthCode, "").execute()
            accessToken = response.accessToken
            refreshToken = response.refreshToken
            if (refreshToken != null) {
                prefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply()
            }
        }

        @Suppress("DEPRECATION")
        val credential = GoogleCredential.Builder()
                .setTransport(transport)
                .setJsonFactory(jsonFactory)
                .setClientSecrets(ConfigKeys.WEB_SERVER_CLIENT_ID, ConfigKeys.WEB_SERVER_CLIENT_SECRET)
                .build()
                .setAccessToken(accessToken)
                .setRefreshToken(refreshToken)

        val service = PeopleService.Builder(transport, jsonFactory, credential)
                .setApplicationName(context.packageName)
                .build()
        return Services(service.people(), service.otherContacts())
    }

    /** Forgets the stored token, as on logout. */
    fun reset(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
