/*
 * A dialog for adding a phone number, with an optional name, to the stored spam block list. Each
 * edit of the phone field strips non-digits and validates the number, which enables OK. If the
 * name field is empty, the edit also schedules a lookup 1500 ms later through a loader that checks
 * device contacts and then a caller-id fetch, and fills the name from the result. Typing a name or
 * pressing OK clears `enableAutoSearching`, cancels the pending `queryRunnable` and destroys the
 * loader, so a late result cannot overwrite the user's choice. OK saves the entry on a background
 * task, skipping numbers already stored, then dismisses.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactFetcher
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SearchEntity
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.job_task.ReportSpamJobTask
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmecore.ui.TextWatcherAdapter
import com.dormezo.utils.analytics.AnalyticsService
import app.contacts.ContactCache
import app.callerid.convert.ContactEntityConverter
import app.ui.binding.ManualAddBlockListDialogBinding
import app.contacts.lookup.ContactInfo
import app.util.isFragmentGone
import logging.logThrowable
import app.contacts.util.NonDigitPattern
import app.contacts.util.PhoneNumbers
import app.display.displayChildByIdAnimated
import app.listing.util.SimpleTextWatcher
import app.listing.util.attachBinding

@SuppressLint("UseRequireInsteadOfGet")
class BlockFragmentManualAddToBlockBlackListDialogFragment : DialogFragment() {
    /**
     * Normalized form of the phone field's number, set only when it parses and passes
     * `isValidNumber`, otherwise null. It is saved and restored across recreation and is the
     * number stored when OK is pressed.
     */
    private var currentNormalizedQuery: String? = null
    /**
     * Lazy without synchronization; every access shown happens in UI callbacks or before
     * background work starts.
     */
    private val binding: ManualAddBlockListDialogBinding by lazy(LazyThreadSafetyMode.NONE) { ManualAddBlockListDialogBinding.inflate(layoutInflater) }
    /**
     * A user edit of the name marks it as user-chosen. Destroying the loader also means OK later
     * finds no search result, so the typed name is what gets stored. `onLoadFinished` detaches
     * this watcher around its own `setText` so that an automatic fill does not count as a user
     * edit.
     */
    private val nameEditTextTextWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            enableAutoSearching = false
            if (queryRunnable != null) {
                handler.removeCallbacks(queryRunnable!!)
            }
            LoaderManager.getInstance(activity!!).destroyLoader(QUERY_PHONE_NUMBER_LOADER_ID)
        }
    }
    private var isValidPhoneNumber = false
    private var positiveDialogButton: Button? = null

    private val phoneEditTextTextWatcher: PhoneNumberFormattingTextWatcher = object : TextWatcherAdapter() {
        @SuppressLint("MissingPermission")
        override fun onTextChanged(text: String) {
            // The previous delayed lookup is always cancelled first, so only the latest edit can
            // trigger a query.
            if (queryRunnable != null) {
                handler.removeCallbacks(queryRunnable!!)
            }
            val nonNormalizedNumber = binding.phoneEditText.text.toString()
            // Every non-digit is removed, e.g. "(03) 555-12" becomes "0355512"; these digits are
            // what the contact lookup searches with.
            val textAsDigits: String = NonDigitPattern.nonDigitRegex.replace(nonNormalizedNumber, "")
            // No digits left: the query is cleared and OK is disabled, and the method returns
            // before any lookup is scheduled.
            if (textAsDigits.isEmpty()) {
                currentNormalizedQuery = null
                isValidPhoneNumber = false
                positiveDialogButton?.isEnabled = false
                return
            }

            val res: PhoneNumbers.ParsedPhone? = PhoneNumbers.parsePhone(textAsDigits)
            currentNormalizedQuery = if (res != null && phoneNumberUtil.isValidNumber(res.phoneNumber)) res.normalizedNumber else null
            // Captured per edit so the delayed runnable uses the number from this edit even if the
            // field changes later.
            val numberPassedAsTrim: String? = currentNormalizedQuery
            isValidPhoneNumber = currentNormalizedQuery != null

            // Relies on the show listener in `onCreateDialog` having already stored the positive
            // button.
            positiveDialogButton!!.isEnabled = isValidPhoneNumber

            // Hides any progress spinner and drops the loader for the previous number, so its
            // result is never delivered for this one.
            binding.nameViewSwitcher.displayChildByIdAnimated(R.id.dialog_manual_add_to_block_black_list__nameEditText)
            LoaderManager.getInstance(activity!!).destroyLoader(QUERY_PHONE_NUMBER_LOADER_ID)

            // An empty name re-enables auto fill, even if the user had earlier typed a name and
            // then cleared it.
            if (binding.nameEditText.text.isNullOrEmpty())
                enableAutoSearching = true

            if (enableAutoSearching && isValidPhoneNumber) {

                queryRunnable = Runnable {
                    // Rechecked when the runnable fires, because typing a name or pressing OK
                    // during the delay turns it off.
                    if (enableAutoSearching) {
                        performQuery(textAsDigits, numberPassedAsTrim)
                    }
                }
                // Debounce: each edit removes the prior runnable first, so a lookup runs only
                // after 1.5 s without phone edits.
                handler.postDelayed(queryRunnable!!, TIME_TILL_AUTO_SEARCH_IN_MS.toLong())
            }
        }
    }
    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * Main looper, so delayed queries run on the UI thread, where `performQuery` touches views and
     * the `LoaderManager`.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var queryRunnable: Runnable? = null
    /**
     * Picks which child of `rootSwitcher` is shown: the editing form or the loading view.
     */
    private var state = AddToBlockBlackListState.EDITING
    /**
     * True while the name field may still be filled automatically from a lookup.
     */
    private var enableAutoSearching = true
    /**
     * Shows the loading view, then on a background task compares the number against every stored
     * spam phone by exact string equality. A match returns false without writing anything;
     * otherwise a new entity is built and inserted.
     */
    private fun addItemToBlockedItems(normalizedNumber: String?, newName: Editable?, searchResult: SearchEntity?) {
        val name = newName?.toString()
        binding.rootSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
        // Taken before the task runs so `onPostExecute` can show toasts and schedule the job
        // without reaching through the fragment.
        val applicationContext = activity!!.applicationContext
        object : AsyncTaskEx<Void?, Void?, Boolean>() {
            private var addedSpamCallEntity: SpamCallEntity? = null
            override fun doInBackground(vararg params: Void?): Boolean {
                val previousItems = CallerIdDBManager.getAllSpamPhones()
                run {
                    if (previousItems != null) {
                        for (item in previousItems) {
                            if (item.phoneNumber == normalizedNumber) {
                                return false
                            }
                        }
                    }
                }
                // With a lookup result, its fields are copied into the spam entity, including its
                // own name. The typed name is used only when there is no result.
                if (searchResult != null)
                    addedSpamCallEntity = ContactEntityConverter().copyEntity<SearchEntity, SpamCallEntity>(searchResult, SpamCallEntity::class.java)
                else {
                    addedSpamCallEntity = SpamCallEntity().apply {
                        this.name = name
                        phoneNumber = normalizedNumber
                    }
                }
                CallerIdDBManager.addSpamPhone(addedSpamCallEntity!!)
                return true
            }

            /**
             * Both outcomes dismiss the dialog. Only a new insert schedules the spam report job
             * with the stored entity's name, records analytics and dispatches
             * `BlockedContactEvent`.
             */
            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                if (result) {
                    ReportSpamJobTask(normalizedNumber, true, addedSpamCallEntity!!.name).schedule(applicationContext)
                    AnalyticsService.trackAddedBlockedPhoneFromManuallyEnteringIt()
                    Toast.makeText(applicationContext, R.string.fragment_block__dialog_add_from_rto_block_black_list__item_added_toast, Toast.LENGTH_SHORT).show()
                    BlockedContactEvent().dispatch()
                    dismiss()
                } else {
                    Toast.makeText(applicationContext, R.string.fragment_block__dialog_add_from_rto_block_black_list__item_already_blocked_toast, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            }
        }.execute()
    }

    private fun updateDialogAccordingToState() {
        // Does nothing once the dialog is null or the fragment is gone, so it is harmless from
        // `onStart` or late calls.
        if (dialog != null && !isFragmentGone(this@BlockFragmentManualAddToBlockBlackListDialogFragment)) {
            when (state) {
                AddToBlockBlackListState.EDITING -> binding.rootSwitcher.displayChildByIdAnimated(R.id.dialog_manual_add_to_block_black_list__editingContainer)
                AddToBlockBlackListState.SAVING -> binding.rootSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
            }
        }
    }

    /**
     * Swaps the name field for a progress bar and starts a loader for the number. `initLoader`
     * returns an existing loader with the same id without calling `onCreateLoader`, so a loader
     * built for different queries is destroyed first.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun performQuery(trimmedQuery: String, normalizedQuery: String?) {
        val activity = activity!!
        binding.nameViewSwitcher.displayChildByIdAnimated(R.id.dialog_manual_add_to_block_black_list__nameProgressBar)
        val loaderManager = LoaderManager.getInstance(activity)

        // remove previous loader if query of number changed
        val existingQueryLoader = loaderManager.getLoader<Void>(QUERY_PHONE_NUMBER_LOADER_ID) as PhoneQueryLoader?
        if (existingQueryLoader != null) {
            if (existingQueryLoader.trimmedQuery != trimmedQuery || normalizedQuery != existingQueryLoader.normalizedQuery) {
                loaderManager.destroyLoader(QUERY_PHONE_NUMBER_LOADER_ID)
            }
        }
        loaderManager.initLoader(QUERY_PHONE_NUMBER_LOADER_ID, null, object : LoaderCallbacks<Void?>() {
            @RequiresPermission(Manifest.permission.READ_CONTACTS)
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Void?> {
                return PhoneQueryLoader(activity, normalizedQuery, trimmedQuery)
            }

            // The progress bar is always replaced by the name field. The name is only filled while
            // auto search is still on, and a missing result or name leaves the field empty.
            override fun onLoadFinished(genericLoader: Loader<Void?>, data: Void?) {
                binding.nameViewSwitcher.displayChildByIdAnimated(R.id.dialog_manual_add_to_block_black_list__nameEditText)
                val loader = genericLoader as PhoneQueryLoader
                val searchResult: SearchEntity? = loader.searchResult
                if (enableAutoSearching) {
                    val res: String? = searchResult?.name
                    binding.nameEditText.removeTextChangedListener(nameEditTextTextWatcher)
                    binding.nameEditText.setText(res)
                    binding.nameEditText.addTextChangedListener(nameEditTextTextWatcher)
                }
            }
        })
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!,
                R.style.MainActivity_SpamDialog)
        builder.setTitle(R.string.fragment_block__dialog_custom_to_block_black_list__title)

        // A fresh dialog starts with OK disabled; after recreation it keeps the enabled flag and
        // query saved in `onSaveInstanceState`.
        val isPossibleToEnablePositiveButton = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_STATE__ENABLE_POSITIVE_BUTTON)
        if (savedInstanceState != null) {
            currentNormalizedQuery = savedInstanceState.getString(SAVED_STATE__NORMALIZED_QUERY)
            isValidPhoneNumber = currentNormalizedQuery != null
        }

        // Focusing the name field only cancels a pending delayed lookup; auto search stays enabled
        // and a running loader may still fill the name.
        binding.nameEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && queryRunnable != null)
                handler.removeCallbacks(queryRunnable!!)
        }

        builder.setNegativeButton(R.string.dialog_option_cancel, null)
        // A null listener here, with the button's click handler replaced in the show listener,
        // stops `AlertDialog` from dismissing on OK, so the loading view can be shown while
        // saving.
        builder.setPositiveButton(R.string.dialog_option_ok, null)

        val alertDialog: AlertDialog = builder.attachBinding(binding).create().apply {
            // Clearing these flags lets the keyboard appear for the edit texts in the custom view,
            // and the soft input mode keeps it shown.
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            // modify positive button
            setOnShowListener { dialog: DialogInterface? ->
                positiveDialogButton = this.getButton(AlertDialog.BUTTON_POSITIVE)
                // The loader's result is read before the loader is destroyed. If the name was
                // edited after the lookup, the loader is already gone and the search result is
                // null.
                positiveDialogButton!!.setOnClickListener { view: View? ->
                    enableAutoSearching = false
                    if (queryRunnable != null) {
                        handler.removeCallbacks(queryRunnable!!)
                    }
                    val loaderManager = LoaderManager.getInstance(activity!!)
                    val loader = loaderManager.getLoader<Void>(QUERY_PHONE_NUMBER_LOADER_ID) as PhoneQueryLoader?
                    val searchResult = loader?.searchResult
                    loaderManager.destroyLoader(QUERY_PHONE_NUMBER_LOADER_ID)

                    state = AddToBlockBlackListState.SAVING
                    updateDialogAccordingToState()

                    addItemToBlockedItems(currentNormalizedQuery, binding.nameEditText.text, searchResult)
                }
                // The listener removes itself, so this setup runs only on the first show.
                positiveDialogButton!!.isEnabled = isPossibleToEnablePositiveButton
                // remove listener to onShowListener
                setOnShowListener(null)
            }
        }
        updateDialogAccordingToState()
        return alertDialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancels pending work so no lookup or loader callback touches the dialog after it is
        // dismissed.
        queryRunnable?.let { handler.removeCallbacks(it) }
        LoaderManager.getInstance(activity!!).destroyLoader(QUERY_PHONE_NUMBER_LOADER_ID)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persists whether OK is enabled together with the query, which `onCreateDialog` reads
        // back.
        outState.putBoolean(SAVED_STATE__ENABLE_POSITIVE_BUTTON, positiveDialogButton!!.isEnabled)
        outState.putString(SAVED_STATE__NORMALIZED_QUERY, currentNormalizedQuery)
    }

    override fun onStart() {
        super.onStart()
        // Watchers are attached only between `onStart` and `onStop`, so text changes outside that
        // window trigger nothing.
        binding.nameEditText.addTextChangedListener(nameEditTextTextWatcher)
        binding.phoneEditText.addTextChangedListener(phoneEditTextTextWatcher)
        updateDialogAccordingToState()
    }

    override fun onStop() {
        super.onStop()
        binding.nameEditText.removeTextChangedListener(nameEditTextTextWatcher)
        binding.phoneEditText.removeTextChangedListener(phoneEditTextTextWatcher)
    }

    private enum class AddToBlockBlackListState {
        EDITING, SAVING
    }

    companion object {
        private const val SAVED_STATE__ENABLE_POSITIVE_BUTTON = "SAVED_STATE__ENABLE_POSITIVE_BUTTON"
        private const val SAVED_STATE__NORMALIZED_QUERY = "SAVED_STATE__NORMALIZED_QUERY"
        /**
         * Delay in milliseconds between the last phone edit and the automatic lookup.
         */
        private const val TIME_TILL_AUTO_SEARCH_IN_MS = 1500
        val TAG: String = BlockFragmentManualAddToBlockBlackListDialogFragment::class.java.canonicalName!!
        /**
         * One id per process, taken from the shared loader id generator; every lookup and cleanup
         * here uses it.
         */
        private val QUERY_PHONE_NUMBER_LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId()
        fun showDialog(activity: AppCompatActivity) {
            val dialog = BlockFragmentManualAddToBlockBlackListDialogFragment()
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }

    /**
     * Its data type is `Void`, so the result travels in `searchResult`. Callers cast the loader
     * back to `PhoneQueryLoader` and read the field directly. Both query strings are public so
     * `performQuery` can decide whether an existing loader still matches.
     */
    class PhoneQueryLoader @RequiresPermission(Manifest.permission.READ_CONTACTS) constructor(context: Context, val normalizedQuery: String?, val trimmedQuery: String) : BaseAsyncLoader<Void?>(context) {
        private val deviceContactsManager = ContactCache

        var searchResult: SearchEntity? = null

        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        @WorkerThread
        override fun loadInBackground(): Void? {
            // Uses the in-memory lookup when the contact cache is loaded, otherwise searches by
            // number. Both search with the digit-only text.
            val contactsIdsToMatchingNumber: Map<String, ContactInfo>? = if (deviceContactsManager.isLoaded()) {
                deviceContactsManager.findContactsByPhone(trimmedQuery, true)
            } else {
                deviceContactsManager.searchByPhoneNumber(trimmedQuery, true)
            }

            if (contactsIdsToMatchingNumber?.isNotEmpty() == true) {
                searchResult = SearchEntity()
                searchResult?.isDeviceContact = true
                // Only the first entry in the map's iteration order is used, and its key is
                // normalized to become the stored number.
                val entry: Map.Entry<String, ContactInfo> = contactsIdsToMatchingNumber.entries.iterator().next()
                val entity: ContactInfo = entry.value
                searchResult?.name = entity.name
                searchResult?.contactKey = entity.contactKey
                searchResult?.phoneNumber = PhoneNumbers.normalize(entry.key)
            } else {
                // Fallback when no device contact matches: a caller-id fetch with the normalized
                // number. A result is kept only if it has a non-empty name, and any exception is
                // logged, leaving `searchResult` null.
                try {
                    val res: PhoneNumbers.ParsedPhone? = PhoneNumbers.parsePhone(normalizedQuery)
                    if (res != null) {
                        val result: ICEContact = ICEContactFetcher.getContact(res, ICEContactFetcher.CallerIdAction.SEARCH)
                        if (!result.contactName.isNullOrEmpty()) {
                            searchResult = ContactEntityConverter().toEntity(result, SearchEntity::class.java)
                        }
                    }
                } catch (e: Exception) {
                    logThrowable(e)
                }
            }
            // Always null; callers read the outcome from `searchResult`.
            return null
        }
    }
}
