/*
 * Works out which foreign countries the user's contacts may come from and reports them, with phone
 * counts, to the general web service. Numbers written with a leading plus are grouped by region
 * code, and the user's own country is dropped. A region is also dropped when any contact number
 * without a plus is valid for it. The remaining regions are sent as ContactCountry entries, and
 * schedule enqueues one run that waits for a connected network.
 */
package com.dormezo.job_task

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.contacts.ContactCache
import app.contacts.util.PhoneNumbers
import app.sync.model.ContactCountry
import com.dormezo.web_services.smartcloud.SMServicesFacade
import permissions.PermissionGroup
import permissions.PermissionHelper
import app.prefs.AppPreferences

class PossibleCountriesWorker(context : Context, workerParams : WorkerParameters) :
    BaseWorker(context, workerParams) {

    @SuppressLint("MissingPermission")
    @WorkerThread
    override fun execute() : ListenableWorker.Result {
        // Without contacts permission the run fails at once, with no retry.
        if (!PermissionHelper.hasGroupPermission(applicationContext, PermissionGroup.CONTACTS))
            return Result.failure()

        val contacts = ContactCache.getContacts()
        val phonesCountRegions: HashMap<String, Int> = HashMap()
        if (contacts != null) {
            for (contact in contacts) {
                for (phoneNumber in contact.allPhonesNotNormalized) {
                    if (!phoneNumber.startsWith("+"))
                        continue

                    // Numbers whose region cannot be resolved are skipped; the map counts
                    // plus-prefixed numbers per region code.
                    val regionCode = PhoneNumbers.getRegionCode(phoneNumber) ?: continue
                    if (phonesCountRegions.containsKey(regionCode)) {
                        val phonesCountInRegion = phonesCountRegions[regionCode]
                        phonesCountRegions[regionCode] = phonesCountInRegion!! + 1
                    } else {
                        phonesCountRegions[regionCode] = 1
                    }
                }
            }
        }
        // Removes the entry keyed by the stored country name, so this only takes effect when that
        // setting holds the same string as a region code.
        phonesCountRegions.remove(AppPreferences.countryName)

        val withPlusNumberRegions: MutableList<String> = ArrayList()
        if (contacts != null) {
            // A region is discarded as soon as one number without a plus is valid for it, and the
            // labelled continue skips the remaining contacts. Example: counts {GB=3, FR=1} plus
            // one local number valid for FR leave only GB=3 to send.
            regions@ for (possibleCountryRegion in phonesCountRegions.keys) {
                for (contact in contacts) {
                    for (phoneNumber in contact.allPhonesNotNormalized) {
                        if (!phoneNumber.startsWith("+") && PhoneNumbers.isValidForCountry(phoneNumber,
                                possibleCountryRegion)
                        ) {
                            withPlusNumberRegions.add(possibleCountryRegion)
                            continue@regions
                        }
                    }
                }
            }
        }

        for (region in withPlusNumberRegions)
            phonesCountRegions.remove(region)

        val list : MutableList<ContactCountry> = ArrayList()
        for (entry in phonesCountRegions)
            list.add(ContactCountry(entry.key, entry.value))

        // An empty map sends nothing and still succeeds; a failed upload returns retry so
        // WorkManager runs it again.
        if (phonesCountRegions.isNotEmpty()) {
            try {
                SMServicesFacade.INSTANCE.getGeneralService().sendContactCountries(list)
            } catch (ex : Exception) {
                return Result.retry()
            }
        }

        return Result.success()
    }

    companion object {
        public fun schedule(context : Context) {
            val workManager = WorkManager.getInstance(context)

            workManager
                .enqueue(
                    OneTimeWorkRequest.Builder(PossibleCountriesWorker::class.java)
                        .setConstraints(Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED
                            ).build()).build())
        }
    }
}
