/*
 * Runs a dialer screen where typed digits drive a lookup and the result is shown with call and
 * add-contact actions. Each text change goes to the view model's performQuery, and the view model
 * publishes a State through liveData. The observer switches the view switcher to the matching
 * child, fills it in, and rewires its buttons. The list adapter has no item list of its own: it
 * reads rows straight from the current liveData value, so a SuccessFoundOnAddressBook state must
 * be followed by notifyDataSetChanged. Row photos load on a private task pool, which is cancelled
 * in onDestroy, and the query is saved in onSaveInstanceState and restored as the last step of
 * creation.
 */
package com.dormezo.activities.main_activity.fragment_history.activity_dialer

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.contactdetails.BaseContactDetailsFactory
import app.display.displayChildByIdAnimated
import app.display.displayChildView
import app.permissions.groups.PhoneDataGroup
import app.ui.binding.DialerAddressBookItemBinding
import app.ui.binding.DialerActivityBinding
import app.listing.util.applyStyle
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.util.resolveColor
import app.util.resolveThemeColor
import app.util.setDrawablesRelativeRes
import com.dormezo.activities.contact_details.ContactDetailsLauncher
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmecore.ui.TextWatcherAdapter
import com.dormezo.syncmeapp.R
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.tryStartActivity

/**
 * In this activity, the user can dial a number manually, and see caller-id and spam data
 */
internal class DialerActivity : TrackableBaseActionBarActivity() {
    /**
     * One loader is shared by every list row.
     */
    private val circularImageLoader = CircularImageLoader()
    private val contactImagesManager = ContactImagesManager.INSTANCE
    /**
     * This pool is used only for row photo loads, so cancelling it in onDestroy stops just those
     * loads.
     */
    private val imageLoadingAsyncTaskThreadPool: AsyncTaskManager = AsyncTaskManager(1, 3, 60)
    /**
     * The binding is inflated on first access, which is applyStyle during creation; NONE skips
     * locking, so the binding must only be touched from the main thread, as every use here is.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { DialerActivityBinding.inflate(layoutInflater) }
    private lateinit var viewModel: DialerActivityViewModel
    /**
     * This is the pixel size of the row photos. It stays 0 until creation reads the dimension
     * resource.
     */
    private var contactPhotoImageSize: Int = 0

    override fun getRequiredPermissionsGroups() = PhoneDataGroup.getPermissions()
    override fun isSystemAlertPermissionRequired() = PhoneDataGroup.requiresOverlay()

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        applyStyle(binding)

        contactPhotoImageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

        StatusBarUtils.setStatusBarColorFromAttr(android.R.attr.windowBackground, this, true, false)

        // The provider returns the same view model across configuration changes, so the last state
        // and query survive a rotation.
        viewModel = ViewModelProvider(this).get(DialerActivityViewModel::class.java)

        // LiveData delivers to this observer only once the activity is started, which is after
        // this method has set the adapter. That is why the adapter!! below holds.
        viewModel.liveData.observe(this) { state ->
            when (state) {
                // INVISIBLE rather than GONE keeps the add button's layout space, so the screen
                // does not shift as states change.
                DialerActivityViewModel.State.EmptyQuery -> {
                    binding.viewSwitcher.displayChildView(binding.emptyQueryView)
                    binding.addContactButton.visibility = View.INVISIBLE
                }
                is DialerActivityViewModel.State.SearchingOnAddressBook -> {
                    // nothing is shown while searching the address book
                }
                is DialerActivityViewModel.State.SuccessFoundOnAddressBook -> {
                    binding.viewSwitcher.displayChildView(binding.recyclerView)
                    // The adapter reads its items from the state just delivered, so a full refresh
                    // is needed to show them.
                    binding.recyclerView.adapter!!.notifyDataSetChanged()
                    // The add button shows only when no contact matches exactly, so a partial
                    // match still lets the typed number be saved.
                    binding.addContactButton.visibility = if (!state.isExactMatch) View.VISIBLE else View.INVISIBLE
                }
                is DialerActivityViewModel.State.SearchingOnServer -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.searchingOnServerView)
                    val query = state.query
                    binding.searchingOnServerView.titleTextView.text = query
                    binding.addContactButton.visibility = View.VISIBLE

                    // The listener is replaced on each such state and captures that state's query,
                    // so the call uses the number that was searched rather than the live text.
                    binding.searchingOnServerView.callPersonButton.setOnClickListener {
                        callPhoneNumber(query)
                    }
                }
                is DialerActivityViewModel.State.FoundOnServer -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.foundOnServerView)
                    binding.addContactButton.visibility = View.VISIBLE

                    val searchResult = state.searchResult
                    val contact = searchResult.contact
                    // A contact counts as a spammer if flagged as a big spammer or reported at
                    // least once; a null contact gives false. For example, reportedAsSpam = 3
                    // turns on spam styling with 3 in the description.
                    val isSpammer = contact?.let { it.isBigSpammer || it.reportedAsSpam > 0 } ?: false

                    binding.foundOnServerView.titleTextView.text = contact?.fullName
                    binding.foundOnServerView.root.setOnClickListener {
                        ContactDetailsLauncher.launch(this, contact, searchResult.thumbnailContactImage, BaseContactDetailsFactory::class.java)
                    }

                    val query = state.query
                    binding.foundOnServerView.callPersonButton.setOnClickListener {
                        callPhoneNumber(query)
                    }

                    // Both branches set the text colours because this view is reused across
                    // results; otherwise a spam colour from an earlier result would stay.
                    if (isSpammer) {
                        val textColor = resolveColor(R.color.spamColor)
                        binding.foundOnServerView.titleTextView.setTextColor(textColor)
                        binding.foundOnServerView.descTextView.setTextColor(textColor)

                        binding.foundOnServerView.photoImageView.setImageResource(R.drawable.user_profile, textColor)
                        // contact!! holds here because isSpammer is only true when contact is
                        // non-null.
                        binding.foundOnServerView.descTextView.text = getString(R.string.com_dormezo_reported_as_spam, contact!!.reportedAsSpam)

                    } else {
                        binding.foundOnServerView.descTextView.text = state.query
                        binding.foundOnServerView.titleTextView.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary))
                        binding.foundOnServerView.descTextView.setTextColor(resolveThemeColor(android.R.attr.textColorSecondary))

                        // Without a server thumbnail, the placeholder is tinted with the primary
                        // colour instead of the spam colour.
                        if (searchResult.thumbnailContactImage != null)
                            binding.foundOnServerView.photoImageView.setImageBitmap(searchResult.thumbnailContactImage)
                        else
                            binding.foundOnServerView.photoImageView.setImageResource(R.drawable.user_profile, resolveColor(R.color.colorPrimary))
                    }
                }
                is DialerActivityViewModel.State.NotFoundAnywhere -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.notFoundAnywhereView)
                    binding.addContactButton.visibility = View.VISIBLE

                    val query = state.query
                    binding.notFoundAnywhereView.titleTextView.text = query

                    // Tapping an unknown number opens the create-contact flow for it.
                    binding.notFoundAnywhereView.root.setOnClickListener {
                        addPhoneToAddressBook(query)
                    }

                    binding.notFoundAnywhereView.callPersonButton.setOnClickListener {
                        callPhoneNumber(query)
                    }
                }
            }
        }

        //setup recyclerView-adapter
        binding.recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            // This returns null when the current state is not an address-book success or the
            // position is out of range. Callers can then ignore a stale position.
            private fun getItem(pos: Int) = (viewModel.liveData.value as? DialerActivityViewModel.State.SuccessFoundOnAddressBook)?.items?.getOrNull(pos)

            // The count comes from the same state as getItem, so the two stay in step.
            override fun getItemCount() = (viewModel.liveData.value as? DialerActivityViewModel.State.SuccessFoundOnAddressBook)?.items.collectionSize()

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = getItem(position) ?: return
                val displayName = item.deviceContact.displayName

                holder.binding.titleTextView.text = displayName
                holder.binding.descTextView.text = item.formattedPhone
                // Passing 0 clears the star when a recycled row is rebound to a contact that is
                // not starred.
                holder.binding.titleTextView.setDrawablesRelativeRes(rightOrEnd = if (item.deviceContact.isStarred) R.drawable.favourite_icon else 0)

                // The loader stores its result in the holder, and the row click later passes that
                // cachedBitmap to the details screen.
                circularImageLoader.load(
                        contactImagesManager = contactImagesManager,
                        asyncTaskManager = imageLoadingAsyncTaskThreadPool,
                        phoneNumber = item.originalPhoneNumber,
                        contactKey = item.deviceContact.contactKey,
                        thumbnailPath = null,
                        contactName = displayName,
                        size = contactPhotoImageSize,
                        holder = holder)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val itemBinding = DialerAddressBookItemBinding.inflate(layoutInflater, parent, false)
                // Listeners are attached once per holder and resolve the item at click time, so
                // they follow rebinding. A NO_POSITION (-1) makes getOrNull return null, and the
                // click is ignored.
                val holder = ViewHolder(itemBinding.root, itemBinding.photoImageView, itemBinding)

                itemBinding.callPersonButton.setOnClickListener {
                    val item = getItem(holder.bindingAdapterPosition) ?: return@setOnClickListener
                    callPhoneNumber(item.originalPhoneNumber)
                }

                itemBinding.root.setOnClickListener {
                    val item = getItem(holder.bindingAdapterPosition) ?: return@setOnClickListener
                    ContactDetailsLauncher.launch(this@DialerActivity, item.deviceContact, holder.cachedBitmap, BaseContactDetailsFactory::class.java)
                }

                return holder
            }
        }

        //setup btn listeners
        binding.closeButton.setOnClickListener { finish() }

        //setup keyboard
        binding.queryKeyboard.editTextToPutCharactersInto = binding.phoneNumberEditText

        // A long press clears the whole number and returns true to consume the event.
        binding.backspaceButton.setOnLongClickListener {
            binding.phoneNumberEditText.text!!.clear()
            true
        }

        binding.backspaceButton.setOnClickListener {
            // Each short press sends one DEL key-down to the field, which deletes like a hardware
            // backspace at the cursor.
            binding.phoneNumberEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }

        //setup text edit
        KeyboardUtils.setupEditText(binding.phoneNumberEditText)
        // Every change shows or hides backspace, since it is hidden when the field is empty, and
        // sends the text to the view model.
        binding.phoneNumberEditText.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(text: String) {
                val shouldHideBackSpace = text.isEmpty()
                binding.backspaceButton.visibility = if (shouldHideBackSpace) View.INVISIBLE else View.VISIBLE

                viewModel.performQuery(text)
            }
        })

        // This action uses the live field text, not the query of the last state.
        binding.addContactButton.setOnClickListener {
            addPhoneToAddressBook(binding.phoneNumberEditText.text.toString())
        }

        // With a number typed, the button dials it. With an empty or blank field, it fills in the
        // last outgoing number, so the first tap loads that number and the second tap dials it.
        binding.dialFab.setOnClickListener {
            val phone = binding.phoneNumberEditText.text.toString()
            if (!phone.isBlank())
                callPhoneNumber(phone)
            else {
                val recentPhone = viewModel.recentOutgoingCallPhoneNumber.value
                if (!recentPhone.isNullOrBlank())
                    KeyboardUtils.setTextAndFocus(binding.phoneNumberEditText, recentPhone)
            }
        }

        // The view model is initialised before the text is set below, so the first query reaches
        // an initialised view model.
        viewModel.init(lifecycle)

        // setText fires the text watcher, so a restored query is searched again. Without saved
        // state, the empty text shows the empty-query state.
        binding.phoneNumberEditText.setText(
            savedInstanceState?.getString(SAVED_STATE__QUERY, "") ?: ""
        )
    }

    /**
     * tryStartActivity returns false when it cannot start the create-contact intent, and the user
     * then gets a short toast.
     */
    private fun addPhoneToAddressBook(phoneNumber: String) {
        if (!tryStartActivity(ThirdPartyIntentsUtil.prepareCreateContactIntent(this, phoneNumber = phoneNumber)))
            Toast.makeText(this, R.string.com_dormezo_app_not_available, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending row photo loads are cancelled so they do not run after the activity is gone.
        imageLoadingAsyncTaskThreadPool.cancelAll(true)
    }

    private fun callPhoneNumber(phoneNumber: String) {
        ThirdPartyIntentsUtil.dialPhone(this, phoneNumber)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (viewModel.liveData.value as? DialerActivityViewModel.State)?.query?.let {
            outState.putString(SAVED_STATE__QUERY, it)
        }
    }

    /**
     * The holder extends the loader's circular holder so the loader can put the photo into the
     * row's circular view, and it keeps the binding for the text fields.
     */
    private class ViewHolder(itemView: View, circularContactView: CircularContactView, val binding: DialerAddressBookItemBinding) : CircularImageLoader.CircularViewHolder(itemView, circularContactView)

    companion object {
        /**
         * This is the bundle key under which the query is saved and restored.
         */
        private const val SAVED_STATE__QUERY = "SAVED_STATE__QUERY"
    }
}
