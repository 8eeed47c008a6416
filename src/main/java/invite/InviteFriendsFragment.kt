/*
 * Shows the referral link and shares it. The link is looked up in this order: saved instance
 * state, then the activity's intent, then a one-off background fetch whose answer is posted back
 * to the main thread. The referralUrl field is shared by the text view, the share button and the
 * saved state.
 */
package invite

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.dormezo.syncmeapp.R
import com.dormezo.web_services.smartcloud.SMServicesFacade
import logging.Logger

/**
 * Shows the user's referral link (given in the intent, or fetched from the server) and shares it
 * through the system chooser.
 */
class InviteFriendsFragment : Fragment(R.layout.fragment_invite_friends) {
    /**
     * Null until a link is known, and also after a failed fetch. share() then falls back to
     * DEFAULT_URL.
     */
    private var referralUrl: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appName = getString(R.string.app_name)
        view.findViewById<AppCompatTextView>(R.id.fragment_invite_friends__descTextView).text =
                getString(R.string.fragment_invite_friends__desc, appName)
        val codeTextView = view.findViewById<AppCompatTextView>(R.id.fragment_invite_friends__codeTextView)
        view.findViewById<View>(R.id.fragment_invite_friends__shareButton).setOnClickListener { share() }

        // Saved state comes first, so after a rotation a link that was fetched earlier is reused
        // and not fetched again.
        referralUrl = savedInstanceState?.getString(EXTRA_REFERRAL_URL) ?: activity?.intent?.getStringExtra(EXTRA_REFERRAL_URL)
        codeTextView.text = referralUrl
        if (referralUrl == null) {
            // Created on the calling main thread so the fetch result can be posted back to the UI.
            val mainHandler = Handler(Looper.getMainLooper())
            Thread {
                val url = try {
                    // This gives null when the response is null, is not a success, or has no url.
                    // Each of these leaves the text empty.
                    SMServicesFacade.INSTANCE.invitationsWebService.referralUrl?.takeIf { it.isSuccess }?.url
                } catch (e: Exception) {
                    // A failed request is logged and treated like a missing link. No retry is
                    // made.
                    Logger.logThrowable(e)
                    null
                }
                mainHandler.post {
                    // The view may have been destroyed while the request ran. In that case the
                    // result is dropped so a stale view is never written to.
                    if (url != null && view.isAttachedToWindow) {
                        referralUrl = url
                        codeTextView.text = url
                    }
                }
            }.start()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when no link is known yet, so the next onViewCreated fetches again.
        outState.putString(EXTRA_REFERRAL_URL, referralUrl)
    }

    private fun share() {
        val appName = getString(R.string.app_name)
        // Until a link is loaded, the message carries DEFAULT_URL instead.
        val inviteMsg = getString(R.string.friend_invitation, appName) + " " + (referralUrl ?: DEFAULT_URL)
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName)
                .putExtra(Intent.EXTRA_TEXT, inviteMsg)
        startActivity(Intent.createChooser(intent, getString(R.string.activity_invite_friends__invite_via__dialog_title)))
    }

    companion object {
        private const val EXTRA_REFERRAL_URL = "EXTRA_REFERRAL_URL"
        private const val DEFAULT_URL = "https://invite.example/@download"
    }
}
