/*
 * Looks a typed number up through SearchViewModel and renders each SearchState it publishes,
 * switching one ViewSwitcher between the empty, no-internet, searching, not-found and found views.
 * Each text change asks for a delayed search, and the search button asks for an immediate one. The
 * typed query is carried across recreation in the saved-state bundle. The companion deletes stored
 * SearchEntity rows, either those with a zero timestamp or all of them, and then announces the
 * change with RecentSearchesUpdatedEvent.
 */
package com.dormezo.activities.search

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.ViewModelProvider
import app.contactdetails.BaseContactDetailsFactory
import app.contacts.util.PhoneNumbers
import app.display.displayChildView
import app.prefs.AppPreferences
import app.ui.binding.ActivitySearchBinding
import app.util.KeyboardUtils
import com.dormezo.activities.contact_details.ContactDetailsLauncher
import com.dormezo.ads.interstitials.InterstitialAdsManager
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.db.entities.SearchEntity
import com.dormezo.caller_id.events.RecentSearchesUpdatedEvent
import com.dormezo.syncmecore.ui.TextWatcherAdapter
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import java.util.EnumSet
import permissions.PermissionGroup

/**
 * Looks a typed phone number up on the caller-id server and shows who it belongs to. The
 * searches are kept as recent searches.
 */
class SearchActivity : TrackableBaseActionBarActivity() {
    /**
     * Inflated on first use; NONE is enough because every use is on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySearchBinding.inflate(layoutInflater) }
    private lateinit var viewModel: SearchViewModel
    /**
     * Read once at setup, so a later country change in preferences does not reach an open screen.
     */
    private lateinit var countryCode: String

    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup> = EnumSet.of(PermissionGroup.CONTACTS)

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentView(binding.root)

        countryCode = AppPreferences.instance.countryName
        // Shows the dialing prefix: "+" followed by the calling code of the stored country.
        binding.countryTitleTextView.text = "+" + PhoneNumbers.getCountryCallingCode(countryCode)

        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        // Every published state redraws the result area through showState.
        viewModel.liveData.observe(this) { state -> showState(state) }
        viewModel.loadCountries(countryCode)

        binding.closeButton.setOnClickListener { finish() }
        // The on-screen keyboard types straight into the number field.
        binding.queryKeyboard.editTextToPutCharactersInto = binding.phoneNumberEditText
        binding.backspaceButton.setOnClickListener {
            // A DEL key event deletes at the cursor as a hardware key would, and it also fires the
            // text watcher.
            binding.phoneNumberEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
        binding.backspaceButton.setOnLongClickListener {
            // A long press clears the whole query; the watcher then hides this button.
            binding.phoneNumberEditText.text!!.clear()
            true
        }

        KeyboardUtils.setupEditText(binding.phoneNumberEditText)
        binding.phoneNumberEditText.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(text: String) {
                // INVISIBLE rather than GONE keeps the layout from shifting when the first digit
                // is typed.
                binding.backspaceButton.visibility = if (text.isEmpty()) View.INVISIBLE else View.VISIBLE
                // DELAYED is passed on for every keystroke; how pending searches are combined is
                // up to the view model.
                viewModel.search(text, countryCode, SearchViewModel.QueryType.DELAYED)
            }
        })

        binding.searchFab.setOnClickListener {
            // Same query and country as the watcher, but FORCE_NOW. The check below reads liveData
            // right after this returns, so it sees InvalidQuery only if search publishes it
            // synchronously.
            viewModel.search(binding.phoneNumberEditText.text.toString(), countryCode, SearchViewModel.QueryType.FORCE_NOW)
            // A query that is not a phone number starts no search and is refused here.
            if (viewModel.liveData.value is SearchViewModel.SearchState.InvalidQuery) {
                Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show()
            }
        }

        // Restored last, after the watcher is attached, so a saved query starts its search as soon
        // as the screen is back; with nothing saved, the field is set to empty.
        binding.phoneNumberEditText.setText(savedInstanceState?.getString(SAVED_STATE__QUERY, "") ?: "")
    }

    private fun showState(state: SearchViewModel.SearchState) {
        // The query as typed, or empty when the state has none; the call buttons dial this.
        val number = state.query.originalQuery ?: ""
        // The two countries states and an invalid query all show the empty view.
        when (state) {
            is SearchViewModel.SearchState.CountriesLoading,
            is SearchViewModel.SearchState.CountriesLoaded,
            is SearchViewModel.SearchState.InvalidQuery -> binding.viewSwitcher.displayChildView(binding.emptyQueryView)
            is SearchViewModel.SearchState.NoInternet -> binding.viewSwitcher.displayChildView(binding.noInternetConnectionView)
            is SearchViewModel.SearchState.Searching -> {
                binding.viewSwitcher.displayChildView(binding.searchingOnServerView.root)
                binding.searchingOnServerView.titleTextView.text = number
                // The listener is set again on each state so it dials the current number.
                binding.searchingOnServerView.callPersonButton.setOnClickListener { ThirdPartyIntentsUtil.dialPhone(this, number) }
            }
            is SearchViewModel.SearchState.ContactNotFound -> {
                binding.viewSwitcher.displayChildView(binding.notFoundAnywhereView.root)
                binding.notFoundAnywhereView.titleTextView.text = number
                binding.notFoundAnywhereView.callPersonButton.setOnClickListener { ThirdPartyIntentsUtil.dialPhone(this, number) }
            }
            is SearchViewModel.SearchState.ContactFound -> {
                // A found result is the search screen's interstitial moment.
                InterstitialAdsManager.showInterstitialIfNeeded(this, lifecycle, InterstitialAdsManager.Screen.SEARCH)
                val result = state.searchResult
                binding.viewSwitcher.displayChildView(binding.foundOnServerView.root)
                binding.foundOnServerView.titleTextView.text = result.searchEntity?.name
                // Falls back to the typed query when formatting gives null.
                binding.foundOnServerView.descTextView.text = PhoneNumbers.format(result.searchEntity?.phoneNumber) ?: number
                // A missing thumbnail leaves the image view as it was.
                result.thumbnailContactImage?.let { binding.foundOnServerView.photoImageView.setImageBitmap(it) }
                binding.foundOnServerView.callPersonButton.setOnClickListener { ThirdPartyIntentsUtil.dialPhone(this, number) }
                binding.foundOnServerView.root.setOnClickListener {
                    // Opens the full contact details with the found contact and its thumbnail.
                    ContactDetailsLauncher.launch(this, result.contact, result.thumbnailContactImage, BaseContactDetailsFactory::class.java)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Before setup has run there is no query to keep, so nothing is saved.
        if (::viewModel.isInitialized) {
            outState.putString(SAVED_STATE__QUERY, binding.phoneNumberEditText.text.toString())
        }
    }

    companion object {
        /**
         * Bundle key for the typed query.
         */
        private const val SAVED_STATE__QUERY = "SAVED_STATE__QUERY"

        /** Drops the searches that never got an answer (saved with no time); they are not retried. */
        @JvmStatic
        fun onBootCompleted(context: Context) {
            // The delete runs on a new thread, so this returns at once.
            Thread { deleteSearches(onlyUnanswered = true) }.start()
        }

        /** Searches stored by versions before 262 lack the fields this screen reads: they go. */
        @JvmStatic
        @WorkerThread
        fun upgradeData(context: Context) {
            // Runs on the caller's thread, which must be a worker thread.
            deleteSearches(onlyUnanswered = false)
        }

        /** The account is signed out, so the searches made with it are removed. */
        @JvmStatic
        fun onAccessTokenInvalidated(context: Context) {
            // The same full delete as upgradeData, but on a new thread.
            Thread { deleteSearches(onlyUnanswered = false) }.start()
        }

        @WorkerThread
        private fun deleteSearches(onlyUnanswered: Boolean) {
            // Without a where clause, this builder deletes every SearchEntity row.
            val deleteBuilder = CallerIdDBManager.getDao(SearchEntity::class.java).deleteBuilder()
            if (onlyUnanswered) {
                // Narrows the delete to rows whose timestamp is 0.
                deleteBuilder.where().eq(ContactIdEntity.TIMESTAMP_COLUMN, 0L)
            }
            deleteBuilder.delete()
            // Sent after every delete, even one that removed no rows, so listeners reload the
            // recent searches.
            RecentSearchesUpdatedEvent().dispatch()
        }
    }
}
