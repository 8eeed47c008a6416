/*
 * Lets the user pick a country from a searchable list and hands the chosen item back to the caller
 * as a result extra. The view model supplies the search query value and the UI state. The query is
 * restored from saved state before the menu builds the search view, and the query listener writes
 * typed text back into the view model. Each Success state replaces the countries list and redraws
 * the adapter, whose holders load flag bitmaps from assets in lifecycle-bound jobs. Tapping a row
 * sets RESULT_OK with that item and finishes.
 */
package com.dormezo.activities.registration.choose_country_activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.listing.util.BindingViewHolder
import app.listing.util.ViewBindingDelegates
import app.collections.collectionSize
import com.dormezo.syncmeapp.R
import com.dormezo.utils.SearchHolderCompat
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import app.ui.binding.ActivityChooseCountryBinding
import app.ui.binding.CountryItemBinding
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import app.util.KeyboardUtils
import app.util.StatusBarUtils
import app.util.isActivityInvalid
import app.display.displayChildByIdAnimated

class ChooseCountryActivity : TrackableBaseActionBarActivity() {

    /**
     * Inflated on first access. NONE skips synchronization, which relies on every access happening
     * on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityChooseCountryBinding.inflate(layoutInflater) }
    /**
     * Assigned in onCreateWithAllPermissionsGiven, which must run before onCreateOptionsMenu reads
     * it; otherwise the lateinit access throws.
     */
    private lateinit var viewModel: ChooseCountryViewModel
    private val searchHolder = SearchHolderCompat(this)

    /**
     * Null until the first Success state arrives. The adapter reads rows straight from this field.
     */
    private var countries: List<CountryDisplayItem>? = null

    @UiThread
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu_item, menu)
        val menuItem = menu.findItem(R.id.menuItem_search)

        // When a query is restored, the first text change comes from restoring it and is skipped
        val ignoreQueryTextChange = AtomicBoolean(viewModel.getSearchQuery().value != null)

        searchHolder.init(menuItem, object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // The flag is consumed once, so only the first change after restore is dropped.
                if (ignoreQueryTextChange.get()) {
                    ignoreQueryTextChange.set(false)
                    return false
                }

                // An unchanged query is not written again, which avoids a redundant value update.
                if (viewModel.getSearchQuery().value == newText)
                    return true

                viewModel.getSearchQuery().value = newText
                return true
            }
        })

        // init is expected to have created the search view; the !! throws otherwise.
        val searchView = searchHolder.searchView!!

        searchView.queryHint = getString(R.string.activity_add_favorite__search_hint)
        // Both lookups are nullable, so a layout without these ids is left untouched.
        searchView.findViewById<View?>(R.id.search_plate)?.background = null
        searchView.findViewById<ImageView?>(R.id.search_mag_icon)?.setImageDrawable(null)
        searchView.setIconifiedByDefault(false)

        // Reopens the search with the restored text. This setQuery triggers the text change that
        // the flag above skips.
        if (viewModel.getSearchQuery().value != null) {
            menuItem.expandActionView()
            searchView.setQuery(viewModel.getSearchQuery().value!!, true)
        }

        return super.onCreateOptionsMenu(menu)
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)

        viewModel = ViewModelProvider(this)[ChooseCountryViewModel::class.java]

        ViewBindingDelegates.setAsContentViewAndMonitor(this, binding)

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorBackgroundFloating, this, true, false)

        // The lambda also runs when there is no saved state, so on a fresh start the query is set
        // to null.
        savedInstanceState?.getString(SAVED_STATE_QUERY).also { query ->
            viewModel.getSearchQuery().value = query
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val adapter = CountryAdapter()
        binding.recyclerView.adapter = adapter

        viewModel.uiState.observe(this) { uiState ->
            when (uiState) {
                ChooseCountryViewModel.UiState.Loading -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
                }
                is ChooseCountryViewModel.UiState.Success -> {
                    binding.viewSwitcher.displayChildByIdAnimated(R.id.recyclerView)
                    // The switcher changes before the validity check, but on an invalid activity
                    // the list is not replaced.
                    if (isActivityInvalid())
                        return@observe

                    countries = uiState.list
                    // The whole list is replaced at once; stable ids let RecyclerView match old
                    // and new rows.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    @UiThread
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (searchHolder.isCurrentlyExpanded)
            // Saved only while the search is expanded. A null query is stored as "", so on restore
            // the value is non-null and the menu expands the search again.
            outState.putString(SAVED_STATE_QUERY, viewModel.getSearchQuery().value?.toString() ?: "")
    }

    inner class CountryAdapter : RecyclerView.Adapter<CountryViewHolder>() {

        init {
            // Ids come from CountryDisplayItem.itemId.
            setHasStableIds(true)
        }

        override fun getItemCount(): Int = countries.collectionSize()

        override fun getItemId(position: Int): Long = getItem(position).itemId

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
            val binding = CountryItemBinding.inflate(LayoutInflater.from(this@ChooseCountryActivity), parent, false)
            val viewHolder = CountryViewHolder(binding)

            // The listener is set once per holder and reads the position at click time, so
            // rebinding needs no new listener.
            binding.root.setOnClickListener {
                onItemClick(viewHolder, it)
            }

            return viewHolder
        }

        override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
            val item = getItem(position)
            holder.binding.countryText.text = item.buildListLabel(this@ChooseCountryActivity)

            // Cancelling the earlier load stops a recycled holder from showing the previous item's
            // flag. The image stays empty until the new bitmap arrives.
            holder.job?.cancel()
            holder.binding.countryImage.setImageBitmap(null)
            holder.job = loadFlag(holder, item)
        }

        private fun onItemClick(holder: CountryViewHolder, itemView: View) {
            val resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)
            val countryDisplayItem = getItem(holder.layoutPosition)
            resultIntent.putExtra(EXTRA_COUNTRY_DISPLAY_ITEM, countryDisplayItem)
            KeyboardUtils.hideKeyboard(this@ChooseCountryActivity)
            finish()
        }

        private fun getItem(position: Int): CountryDisplayItem =
                countries!![position]

        private fun loadFlag(holder: CountryViewHolder, item: CountryDisplayItem) = lifecycleScope.launch {
            // runInterruptible lets cancellation interrupt the blocking read, and use closes the
            // asset stream. If decodeStream returns null, the image stays cleared.
            val countryBitmap = runInterruptible(Dispatchers.IO) {
                assets
                        .open(item.flagPath)
                        .use(BitmapFactory::decodeStream)
            }

            // Runs on the main dispatcher of lifecycleScope. The job ends when the activity is
            // destroyed.
            holder.binding.countryImage.setImageBitmap(countryBitmap)
        }
    }

    class CountryViewHolder(binding: CountryItemBinding) : BindingViewHolder<CountryItemBinding>(binding) {
        /**
         * The current flag load for this holder, kept so the next bind can cancel it.
         */
        var job: Job? = null
    }

    companion object {
        /**
         * Bundle key for the query. It is present only when the search was expanded.
         */
        private const val SAVED_STATE_QUERY = "SAVED_STATE_QUERY"
        const val EXTRA_COUNTRY_DISPLAY_ITEM = "extra_country_display_item"
    }
}
