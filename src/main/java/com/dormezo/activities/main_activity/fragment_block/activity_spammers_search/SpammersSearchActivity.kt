/*
 * Searches a list of top spammers as the user types and lets the user block or unblock any match.
 * Every edit of the search field sends the full query to the view model, whose live data emits one
 * of three states. The observer stores the matched items, or null, in a field that the adapter
 * reads, shows the matching child of the view switcher and refreshes the list. Tapping a row opens
 * a one-entry popup that flips that number's block state through the view model.
 */
package com.dormezo.activities.main_activity.fragment_block.activity_spammers_search

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callerid.db.TopSpammer
import app.collections.collectionSize
import app.contacts.util.PhoneNumbers
import app.display.displayChildView
import app.listing.util.BindingViewHolder
import app.listing.util.applyActivityStyle
import app.ui.binding.SpammersSearchBinding
import app.ui.binding.SpammersSearchItemBinding
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.util.resolveColor
import app.util.resolveThemeColor
import app.util.setClickCallback
import app.util.setTextOrHide
import com.dormezo.syncmeapp.R as AppR
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import kotlin.LazyThreadSafetyMode

class SpammersSearchActivity : TrackableBaseActionBarActivity() {

    companion object {
        /**
         * Bundle key from which a previous query is read when the activity is recreated.
         */
        private const val SAVED_STATE__QUERY = "SAVED_STATE__QUERY"
    }

    /**
     * Inflated on first access with no locking, which holds because it is only touched from the UI
     * thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { SpammersSearchBinding.inflate(layoutInflater) }
    private lateinit var inflater: LayoutInflater
    lateinit var viewModel: SpammersSearchActivityViewModel

    /**
     * Shared by the live-data observer and the adapter; it is null in both the empty-query and
     * not-found states.
     */
    private var items: ArrayList<SpammersSearchActivityViewModel.Item>? = null

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)


        applyActivityStyle(this, binding)

        inflater = LayoutInflater.from(this)
        // Scoped to this activity, so the view model and its current state outlive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(SpammersSearchActivityViewModel::class.java)

        StatusBarUtils.setStatusBarColorFromAttr(
            colorAttrId = androidx.appcompat.R.attr.colorBackgroundFloating,
            activity = this,
            useDarkIconsLightTheme = true,
            useDarkIconsForDarkTheme = false
        )

        setSupportActionBar(binding.toolbar)
        // The non-null assertion relies on the toolbar having just been installed as the action
        // bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // The adapter is a property initializer, so it already exists here even though it is
        // declared further down.
        binding.recyclerView.adapter = adapter

        viewModel.liveData.observe(this) {
            when (it) {
                SpammersSearchActivityViewModel.State.EmptyQuery -> {
                    items = null
                    binding.viewSwitcher.displayChildView(binding.emptyQueryView)
                }

                is SpammersSearchActivityViewModel.State.SuccessFound -> {
                    items = it.items
                    binding.viewSwitcher.displayChildView(binding.recyclerView)
                }

                is SpammersSearchActivityViewModel.State.NotFoundAnywhere -> {
                    items = null
                    binding.viewSwitcher.displayChildView(binding.empty)
                }
            }
            // The whole list is swapped in every state, so the adapter is fully refreshed rather
            // than diffed.
            adapter.notifyDataSetChanged()
        }


        binding.searchEditText.let { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs on every edit, deletions down to an empty field included; a null
                    // Editable is sent as an empty query.
                    viewModel.performQuery(query = s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }


        // A fresh start gets an empty query, so the first performQuery gives the live data a state
        // before any typing.
        val savedQuery = savedInstanceState?.getString(SAVED_STATE__QUERY, "") ?: ""
        viewModel.performQuery(query = savedQuery)

        // The keyboard is raised only on first creation, not after recreation.
        if (savedInstanceState == null) {
            KeyboardUtils.showKeyboard(binding.searchEditText)
        }
    }

    private val adapter = TopSpammersAdapter()
    inner class TopSpammersAdapter : RecyclerView.Adapter<BindingViewHolder<SpammersSearchItemBinding>>() {

        fun getItem(pos: Int) = items!![pos]

        override fun getItemCount() = items.collectionSize()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<SpammersSearchItemBinding> {
            val holder = object : BindingViewHolder<SpammersSearchItemBinding>(binding = SpammersSearchItemBinding.inflate(inflater, parent, false)) {}

            // Tapping an item offers a popup to block or unblock it, depending on its current state
            holder.binding.root.setOnClickListener { view ->
                val position = holder.bindingAdapterPosition
                // Drops taps whose position is gone or stale, for example tapping row 5 just after
                // a new query cut the list to 3 items.
                if (position == RecyclerView.NO_POSITION || position >= items.collectionSize()) return@setOnClickListener
                // The item is captured at tap time, so the menu choice acts on the tapped number
                // even if the list changes before it.
                val topSpammersDTO = getItem(position).topSpammersDTO
                PopupMenu(this@SpammersSearchActivity, view).let {
                    it.menu
                        .add(0,
                             when {
                                 // The menu id and its label are both chosen from isBlocked, so a
                                 // blocked number is offered "unblock" and an unblocked one
                                 // "block".
                                 topSpammersDTO.isBlocked -> AppR.id.fragment_top_spammers__unblockMenuItem
                                 else                     -> AppR.id.fragment_top_spammers__blockMenuItem
                             },
                             0,
                             when {
                                 topSpammersDTO.isBlocked -> AppR.string.fragment_top_spammers__list_item_context_menu__unblock
                                 else                     -> AppR.string.fragment_top_spammers__list_item_context_menu__block
                             }
                        )
                        .setClickCallback {
                            // The item is marked as spam only when it is not blocked; a blocked
                            // item gets markAsSpam = false.
                            viewModel.setItemAsSpamOrNot(item = topSpammersDTO, markAsSpam = !topSpammersDTO.isBlocked)
                        }

                    it.show()
                }
            }

            return holder
        }

        override fun onBindViewHolder(holder: BindingViewHolder<SpammersSearchItemBinding>, position: Int) {
            val viewModelItem = getItem(position)
            val topSpammersDTO: TopSpammer = viewModelItem.topSpammersDTO
            // The formatted number is computed even when the phone line ends up hidden.
            val formattedPhone = PhoneNumbers.format(topSpammersDTO.phoneNumber)

            holder.binding.let { binding ->
                val name = topSpammersDTO.name
                // The name line always shows the view model's highlighted text; the phone line
                // appears only when there is a non-blank name.
                if (name.isNullOrBlank()) {
                    binding.nameTextView.text = viewModelItem.formattedHighlightedTextWithQuery
                    binding.phoneTextView.isGone = true
                }
                else {
                    binding.nameTextView.text = viewModelItem.formattedHighlightedTextWithQuery
                    binding.phoneTextView.isVisible = true
                    binding.phoneTextView.text = formattedPhone
                }

                // Both branches set the same views and colors, because recycled holders would
                // otherwise keep a previous row's styling.
                if (topSpammersDTO.isBlocked) {
                    ViewCompat.setBackgroundTintList(binding.imageView, ColorStateList.valueOf(resolveColor(AppR.color.spamColor)))
                    binding.spamReportTextView.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary))
                    binding.nameTextView.setTextColor(resolveColor(AppR.color.spamColor))
                    binding.spamReportTextView.setTextOrHide(
                        when {
                            // The report count is shown only when it is above zero; otherwise null
                            // is passed to setTextOrHide.
                            topSpammersDTO.reportedAsSpam > 0 -> getString(AppR.string.com_dormezo_reported_as_spam, topSpammersDTO.reportedAsSpam)
                            else                              -> null
                        })

                }
                else {
                    ViewCompat.setBackgroundTintList(binding.imageView, ColorStateList.valueOf(resolveColor(AppR.color.colorPrimary)))
                    binding.spamReportTextView.setTextColor(resolveColor(AppR.color.colorPrimary))
                    binding.nameTextView.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary))
                    // Unblocked rows always show the whitelisted label, undoing any hiding left by
                    // a blocked row that used this holder before.
                    binding.spamReportTextView.isVisible = true
                    binding.spamReportTextView.setText(AppR.string.activity_spammers_list_item__whitelisted_item)
                }
            }
        }

    }

}
