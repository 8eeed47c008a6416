/*
 * Finds the user's own email, name and photo URL for invitations and keeps them in an in-memory
 * field. getUserEmail tries that field, then the saved preference, then getUserDetails.
 * getUserDetails starts from the saved preferences. Only when no email is stored does it fill gaps
 * from device accounts, active social network users and the cached Me card. It then writes the
 * non-empty values back to preferences and caches the result. The cache is a plain field with no
 * locking.
 */
package com.dormezo.invitations

import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import android.accounts.AccountManager
import android.content.Context
import androidx.annotation.WorkerThread
import com.dormezo.utils.NamesHelper
import app.sync.manager.SocialNetworkManagers
import kotlin.jvm.JvmField
import logging.Logger
import app.prefs.AppPreferences
import app.contacts.util.EmailValidator2
import mecard.sync.MeCardManager

object EmailManager {
    private var myDetails: MyDetails? = null

    class MyDetails {
        @JvmField var email: String? = null
        @JvmField var name: String? = null
        @JvmField var photoUrl: String? = null

        override fun toString(): String {
            return "MyDetails(email=$email, name=$name, photoUrl=$photoUrl)"
        }
    }

    /**
     * getUserDetails runs only when neither the cached details nor the preferences hold an email,
     * and its result email may still be null.
     */
    @WorkerThread
    fun getUserEmail(context: Context): String? = myDetails.let { if(it == null || it.email == null) null else it.email } ?: AppPreferences.userEmail ?: getUserDetails(context).email


    @WorkerThread
    private fun getUserDetails(context: Context) : MyDetails {
        // A cached object is reused only if it holds an email; otherwise the lookup runs again.
        return myDetails.let { if(it == null || it.email == null) null else it } ?: run {

            val details = MyDetails()

            AppPreferences.let { p ->
                details.email = p.userEmail
                details.name  = p.userName
                details.photoUrl = p.userPhotoUrl
            }

            // With a stored email the preference values are returned as they are, and myDetails is
            // not set.
            if (details.email.isNullOrEmpty()) {
                //try get account
                val accountManager = AccountManager.get(context)
                val accounts = accountManager.accounts
                // There is no break, so each valid account name overwrites the previous one and
                // the last valid account wins.
                for (account in accounts) {
                    if (EmailValidator2.isValidEmail(account.name)) {
                        Logger.log("getMyMailForInvitation:found mail in account-" + account.name)
                        details.email = account.name
                    }
                }

                // try get from social network
                SocialNetworkManagers.getActiveManagers().forEach { smManager->
                    val sMCurrentUser = smManager!!.cache.currentUser as? ISMSNCurrentUser ?: return@forEach

                    // let's take photo from social network
                    if (details.photoUrl == null && sMCurrentUser.smallImageUrl != null) {
                        Logger.log("getMyMailForInvitation:photo url found in social network")
                        details.photoUrl = sMCurrentUser.smallImageUrl
                    }

                    //let's take name from social network
                    if (details.name == null && sMCurrentUser.firstName != null) {
                        Logger.log("getMyMailForInvitation:name found in social network")
                        details.name = NamesHelper.getFullName(sMCurrentUser.firstName, sMCurrentUser.middleName, sMCurrentUser.lastName)
                    }

                    //let's try take mail from social network
                    val socialNetworkMailList = sMCurrentUser.emails
                    // Each source fills a field only while it is still null, so an account email
                    // blocks this step and earlier managers take priority; within one manager the
                    // first valid address wins.
                    if (details.email == null && !socialNetworkMailList.isNullOrEmpty()) {
                        for (mail in socialNetworkMailList) {
                            if (EmailValidator2.isValidEmail(mail)) {
                                Logger.log("getMyMailForInvitation:mail found in social network")
                                details.email = mail
                                break
                            }
                        }
                    }
                }

                //let's try take name and mail from Me card
                MeCardManager.instance.cachedMeCard?.let{ meCard->
                    if (details.name == null && meCard.firstName != null) {
                        Logger.log("getMyMailForInvitation:name found in me card")
                        details.name = NamesHelper.getFullName(meCard.firstName, meCard.middleName, meCard.lastName)
                    }

                    val mailList = meCard.emails
                    // The Me card is the last source, so it only fills what accounts and social
                    // networks left null.
                    if ( details.email == null && !(mailList.isNullOrEmpty()) ) {
                        for (labeledMail in mailList) {
                            if (EmailValidator2.isValidEmail(labeledMail!!.value)) {
                                Logger.log("getMyMailForInvitation:mail found in me card")
                                details.email = labeledMail.value
                                break
                            }
                        }
                    }

                }

                // Persisted values let a later call read them from preferences and skip this
                // search.
                if ( !details.email.isNullOrEmpty() ) {
                    AppPreferences.userEmail = details.email
                }
                if ( !details.name.isNullOrEmpty() ) {
                    AppPreferences.userName = details.name
                }
                if ( !details.photoUrl.isNullOrEmpty() ) {
                    AppPreferences.userPhotoUrl = details.photoUrl
                }

                // Cached even when no email was found; the null email makes the next call ignore
                // this cache and search again.
                myDetails = details
            }

            details
        }
    }

}
