/*
 * Drives a phone-number lookup screen through a sequence of SearchState values published on
 * liveData. loadCountries must run first: it posts CountriesLoading, builds a CountryPresenter on
 * the executor, then posts CountriesLoaded and replays any search that arrived meanwhile. search
 * validates the query, then starts a SearchQueryTask either at once or after 1000 ms on handler,
 * cancelling the previous task and delayed run so only the latest query is looked up. A NoInternet
 * result is retried automatically once the connectivity live data reports a connection.
 */
package com.dormezo.activities.search

import android.annotation.SuppressLint
import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.contacts.util.PhoneNumbers
import app.monitor.NetworkStateLiveData
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.syncmeapp.R
import com.dormezo.utils.CountryPresenter
import com.dormezo.utils.PhoneUtil
import phone.query.PhoneQuery

class SearchViewModel(application: Application) : BaseViewModel(application) {

    /**
     * FORCE_NOW starts the lookup immediately; DELAYED waits 1000 ms and is dropped if another
     * search arrives first.
     */
    enum class QueryType {
        FORCE_NOW,
        DELAYED
    }

    private val avatarSize = applicationContext.resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

    private val executor = AsyncTaskManager(1, 1, 60)

    private var loadTask: AsyncTaskEx<Void, Void, SearchState>? = null
    private var presenter: CountryPresenter? = null
    /**
     * Holds only the latest search made before the countries loaded; an earlier one is
     * overwritten.
     */
    private var pendingSearch: Triple<String, String, QueryType>? = null
    /**
     * Kept so a later search, or a repeat of the shown query, can remove the delayed run from
     * handler.
     */
    private var pendingRunnable: Runnable? = null

    private val connectivity = NetworkStateLiveData(application)
    val liveData = MutableLiveData<SearchState>()

    @UiThread
    fun loadCountries(countryCode: String) {
        // Any existing state means loading already started or finished, so repeated calls do
        // nothing.
        if (liveData.value != null) {
            return
        }

        val emptyQuery = PhoneQuery(null, null, null)
        liveData.value = SearchState.CountriesLoading(emptyQuery, countryCode)

        executor.executeTask(object : AsyncTaskEx<Void, Void, CountryPresenter>() {
            override fun doInBackground(vararg params: Void?): CountryPresenter {
                return CountryPresenter().apply { loadCountriesMetaData(applicationContext) }
            }

            override fun onPostExecute(result: CountryPresenter) {
                super.onPostExecute(result)
                // presenter must be set before the replayed search, because every PhoneQuery built
                // in search receives it.
                presenter = result
                liveData.value = SearchState.CountriesLoaded(emptyQuery, countryCode)
                // a search requested while the countries were loading runs now
                pendingSearch?.let { (query, newCountryCode, queryType) ->
                    search(query, newCountryCode, queryType)
                    pendingSearch = null
                }
            }
        }, null)
    }

    @UiThread
    fun search(query: String, countryCode: String, queryType: QueryType) {
        val value = liveData.value
        // A null state means loadCountries has not been called yet.
        if (value == null || value is SearchState.CountriesLoading) {
            pendingSearch = Triple(query, countryCode, queryType)
            return
        } else if (value is SearchState.CountriesLoaded || value is SearchState.NoInternet) {
            //continue
        } else {
            //same query, no changes (unless its search was cancelled by a newer query)
            if (value.query.originalQuery == query && value.countryCode == countryCode && !(value is SearchState.Searching && loadTask?.isCancelled == true)) {
                pendingRunnable?.let { handler.removeCallbacks(it) }
                return
            }
        }
        loadTask?.cancel(true)
        pendingRunnable?.let { handler.removeCallbacks(it) }

        val countryCallingCode = PhoneNumbers.getCountryCallingCode(countryCode)
        val phoneQuery = PhoneQuery(query, presenter, countryCallingCode)
        // At least 6 digits are required: "12345" posts InvalidQuery at once, even for DELAYED,
        // while "123456" goes on if the PhoneQuery is valid.
        if (query.isEmpty() || phoneQuery.isEmpty || !phoneQuery.isValid || phoneQuery.digits.length < 6) {
            liveData.value = SearchState.InvalidQuery(phoneQuery, countryCode)
            return
        }

        val runnable = Runnable {
            // Searching is posted only when the runnable runs, so a delayed query leaves the
            // previous state visible during the wait.
            liveData.value = SearchState.Searching(phoneQuery, countryCode)
            val task = SearchQueryTask(phoneQuery, this, countryCode)
            loadTask = task
            executor.executeTask(task, null)
        }

        when (queryType) {
            QueryType.FORCE_NOW -> runnable.run()
            QueryType.DELAYED -> {
                pendingRunnable = runnable
                handler.postDelayed(runnable, 1000)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // observeForever is not tied to a lifecycle, so the observer has to be removed by hand
        // here.
        executor.cancelTasks(true, true)
        connectivity.removeObserver(connectivityObserver)
    }

    private class SearchQueryTask(private val phoneQuery: PhoneQuery,
                                  private val viewModel: SearchViewModel,
                                  private val countryCode: String) : AsyncTaskEx<Void, Void, SearchState>() {
        @SuppressLint("MissingPermission")
        override fun doInBackground(vararg params: Void?): SearchState {
            // Runs on the background thread and looks up the normalized number, not the typed
            // text.
            val searchResult = ContactSearch.search(phoneQuery.normalizedNumber, null, viewModel.avatarSize)

            // A match without a name counts as not found.
            return if (searchResult.searchEntity?.name == null)
                SearchState.ContactNotFound(phoneQuery, countryCode, searchResult)
            else
                SearchState.ContactFound(phoneQuery, countryCode, searchResult)
        }

        override fun onPostExecute(result: SearchState) {
            super.onPostExecute(result)
            when (result) {
                is SearchState.ContactFound -> viewModel.liveData.value = result
                is SearchState.ContactNotFound -> {
                    viewModel.liveData.value = when {
                        // A not-found result while offline is reported as NoInternet, so the
                        // connectivity observer can retry it later.
                        PhoneUtil.isInternetOn(viewModel.applicationContext) -> result
                        else -> SearchState.NoInternet(phoneQuery, countryCode)
                    }
                }
                else -> {}
            }
        }
    }

    private val connectivityObserver = Observer<Boolean> { internetConnected ->
        val value = liveData.value ?: return@Observer
        if (value is SearchState.NoInternet && internetConnected) {
            // A null originalQuery becomes "", which search reports as InvalidQuery.
            search(value.query.originalQuery ?: "", value.countryCode, QueryType.FORCE_NOW)
        }
    }

    /**
     * Initializers and init blocks run in textual order, so this must stay below
     * connectivityObserver or a null observer would be registered.
     */
    init {
        connectivity.observeForever(connectivityObserver)
    }

    /**
     * Every state carries query and countryCode, which search compares to skip repeated queries;
     * the countries states use an all-null PhoneQuery.
     */
    sealed class SearchState(val query: PhoneQuery, val countryCode: String) {
        class CountriesLoading(query: PhoneQuery, countryCode: String) : SearchState(query, countryCode)
        class CountriesLoaded(query: PhoneQuery, countryCode: String) : SearchState(query, countryCode)
        class InvalidQuery(query: PhoneQuery, countryCode: String) : SearchState(query, countryCode)
        class Searching(query: PhoneQuery, countryCode: String) : SearchState(query, countryCode)
        class NoInternet(query: PhoneQuery, countryCode: String) : SearchState(query, countryCode)
        class ContactNotFound(query: PhoneQuery, countryCode: String, val searchResult: ContactSearch.ContactMatch) : SearchState(query, countryCode)
        class ContactFound(query: PhoneQuery, countryCode: String, val searchResult: ContactSearch.ContactMatch) : SearchState(query, countryCode)
    }
}
