/*
 * Shows a help-center page in an embedded WebView with JavaScript and DOM storage enabled, and
 * hides the progress bar once a page finishes loading. The toolbar gets two menu items, and both
 * hand off to HelpDeskManager: one opens the new-ticket screen and the other opens the ticket
 * list. Back presses first step through the WebView's history and leave the activity only when no
 * earlier page remains.
 */
package com.dormezo.activities.helpdesk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.UiThread
import androidx.core.view.isVisible
import app.ui.binding.ActivityHelpDeskBinding
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.helpdesk.HelpDeskManager
import app.util.KeyboardUtils
import app.util.StatusBarUtils.getColorFromAttr
import app.util.setClickCallback
import app.util.StatusBarUtils.setStatusBarColorFromAttr
import app.listing.util.applyActivityStyle

class HelpDeskActivity : TrackableBaseActionBarActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityHelpDeskBinding.inflate(
        layoutInflater
    ) }

    /**
     * Without this check, back would close the screen even after the user has followed links
     * inside the help center.
     */
    override fun onBackPressed() {
        if (binding.webViewContainer.webView.canGoBack()) {
            binding.webViewContainer.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The create icon is tinted with the theme's textColorPrimary so it matches the toolbar
        // text. The inbox icon below is used as is.
        val d = KeyboardUtils.tintDrawable(this, R.drawable.create_24_px, getColorFromAttr(this, android.R.attr.textColorPrimary))
        menu.add(R.string.activity_help_desk__create_ticket_action_item)
            .setIcon(d)
            .setClickCallback {
                launchNewTicket()
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The create action is pinned with SHOW_AS_ACTION_ALWAYS, but this item may move into the
        // overflow menu when the toolbar is short of room.
        menu.add(R.string.activity_help_desk__conversations_action_item)
            .setIcon(R.drawable.inbox_24_px)
            .setClickCallback {
                launchTicketsList()
            }
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        // Returning true is what makes the menu display.
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        applyActivityStyle(this, binding)
        setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)
        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar on the line above having installed the toolbar, so
        // supportActionBar is non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val webView = binding.webViewContainer.webView
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.isVerticalScrollBarEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bar is hidden after every finished load and nothing shows it again, so later
                // navigations inside the page load without it.
                binding.progressBar.isVisible = false
            }
        }

        webView.loadUrl(net.ixtemex.UrlResolver.resolve("https://support.example/hc/en-us"))
    }

    private fun launchNewTicket() {
        HelpDeskManager.showHelpDesk(this, HelpDeskManager.HelpDeskScreen.NEW_CONVERSATION_TICKET)
    }

    private fun launchTicketsList() {
        HelpDeskManager.showHelpDesk(this, HelpDeskManager.HelpDeskScreen.TICKETS_LIST)
    }
}
