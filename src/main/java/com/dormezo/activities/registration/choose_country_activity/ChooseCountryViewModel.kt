/*
 * Builds the list of phone-dialing regions on a background thread and exposes it to the screen,
 * first as a loading state and then as a full or search-filtered list. Regions are kept only if a
 * matching flag asset exists, and they are sorted by their localized name. The country list and
 * the search query both feed uiState through update(). update() cancels any earlier filter job,
 * then either publishes the full list at once or filters it in the background. A filter result is
 * published only if the query and list it was computed from are still the current ones, so results
 * from an older search are dropped.
 */
package com.dormezo.activities.registration.choose_country_activity

import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.collections.toDebugString
import app.contacts.util.PhoneNumbers
import app.report.CrashReporter
import app.util.StringUtils2
import app.util.runOnMainThread
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormezo.infra.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import java.util.HashMap
import java.util.Locale

internal class ChooseCountryViewModel(application: Application) : BaseViewModel(application) {
    private val countries = MutableLiveData<List<CountryDisplayItem>>()
    private val searchQuery = MutableLiveData<CharSequence?>(null)
    /**
     * This is the filter coroutine from the latest update(). It is cancelled at the start of every
     * update, so results from older filters are abandoned.
     */
    private var job: Job? = null

    sealed class UiState {
        data object Loading : UiState()
        class Success(val list: List<CountryDisplayItem>) : UiState()
    }

    val uiState = MediatorLiveData<UiState>()

    init {
        val context = applicationContext

        // A change to either source recomputes the state; both run on the main thread, which
        // matches update's @UiThread requirement.
        uiState.addSource(countries) { update() }
        uiState.addSource(searchQuery) { update() }

        viewModelScope.launch {
            runInterruptible(kotlinx.coroutines.Dispatchers.IO) {
                val phoneNumberUtil = PhoneNumberUtil.getInstance()
                val supportedRegions = phoneNumberUtil.supportedRegions
                val countries = ArrayList<CountryDisplayItem>(supportedRegions.size)

                // The counter advances for every supported region, including those later dropped
                // for lacking a flag, so ids stay unique but the kept list can skip values.
                var i = 0L
                // If listing the flags folder returns null, flags is null and the check below
                // fails for every region, so the list ends up empty and every region is logged as
                // missing.
                val flags = context.assets.list("flags")?.toSet()
                val defaultLocale = Locale.getDefault()
                val regionsWithoutFlags =
                    mutableListOf<String>() //gather regions whose flags do not exist, in order to log them later on, once
                supportedRegions.forEach {
                    val countryCode = phoneNumberUtil.getCountryCodeForRegion(it).toString()
                    val displayName =
                        PhoneNumbers.getCountryDisplayName(
                            countryCode = it,
                            defaultLocale = defaultLocale
                        )
                    val countryDisplayItem = CountryDisplayItem(
                        itemId = i++,
                        countryIsoCode = it,
                        phoneCountryCode = countryCode,
                        countryDisplayName = displayName
                    )

                    if (flags?.contains(countryDisplayItem.flagImageName) == true) {
                        countries.add(countryDisplayItem)
                    } else {
                        regionsWithoutFlags += it
                    }
                }

                if (regionsWithoutFlags.isNotEmpty()) {
                    CrashReporter.log("found ${regionsWithoutFlags.size} missing flags files for these regions: ${regionsWithoutFlags.toDebugString()}")
                }

                // The comparator is called repeatedly for the same items while sorting, so each
                // item's localized name is computed once and reused.
                val localizedDisplayNames = HashMap<CountryDisplayItem, String>()
                countries.sortWith { lhs, rhs ->
                    val lhsLocalName =
                        localizedDisplayNames.getOrPut(lhs) { lhs.getLocalizedDisplayName(context) }
                    val rhsLocalName =
                        localizedDisplayNames.getOrPut(rhs) { rhs.getLocalizedDisplayName(context) }
                    StringUtils2.compare(lhsLocalName, rhsLocalName, false)
                }

                // postValue is used because this runs off the main thread; the countries source
                // observer then calls update() on the main thread.
                this@ChooseCountryViewModel.countries.postValue(countries)
            }
        }
    }

    fun getSearchQuery(): MutableLiveData<CharSequence?> = searchQuery

    @UiThread
    fun update() {
        this.job?.cancel()

        val countries = countries.value
        if (countries == null) {
            uiState.value = UiState.Loading
            return
        }

        val query = searchQuery.value
        // A null or blank query shows the whole list immediately, with no background job.
        if (query.isNullOrBlank()) {
            uiState.value = UiState.Success(countries)
            return
        }

        // filter
        val job = viewModelScope.launch {
            val filterScope = this

            runInterruptible(kotlinx.coroutines.Dispatchers.IO) {
                val list = mutableListOf<CountryDisplayItem>()
                countries.forEach {
                    if (it.getSearchableText().contains(query, ignoreCase = true) || it.getLocalizedDisplayName(applicationContext)
                            .contains(query, ignoreCase = true)
                    ) {
                        list += it
                    }
                }
                // If update() cancelled this job after the loop finished, the result is discarded
                // instead of being posted.
                if (!filterScope.isActive)
                    return@runInterruptible

                runOnMainThread {
                    // These are reference checks. If a newer query or list has replaced the ones
                    // captured here, a later update owns the state, so this older result is
                    // ignored even if it arrives after cancellation.
                    if (query === this@ChooseCountryViewModel.getSearchQuery().value && countries === this@ChooseCountryViewModel.countries.value) {
                        uiState.value = UiState.Success(list)
                    }
                }
            }
        }

        this.job = job
    }
}
