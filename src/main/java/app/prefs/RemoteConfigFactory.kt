package app.prefs

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig

/**
 * This is the lazy initializer that supplies the default Firebase app's instance.
 */
object RemoteConfigFactory : () -> FirebaseRemoteConfig {
    override fun invoke(): FirebaseRemoteConfig {
        return Firebase.remoteConfig
    }
}
