/*
 * Looks up premium caller metadata for a list of phone numbers, trying an in-memory map of recent
 * responses, then a disk cache, then the caller-id web service. Every lookup first normalizes the
 * numbers through PhoneNumbers.parse and drops any that fail. One shared instance holds both
 * caches, and the disk cache is created lazily on first use. A network response with premium data
 * is written to disk, and any successful response with premium data is stored in memory, keyed by
 * the phone number the response carries.
 */
package callerid.premium

import android.content.Context
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.collections.toDebugString
import app.contacts.util.PhoneNumbers
import app.report.CrashReporter
import com.dormezo.infra.DiskCache
import com.dormezo.utils.data.LimitedHashMap
import com.dormezo.web_services.caller_id.data_contract.response.DCPremiumMetadataResponse
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse
import com.dormezo.web_services.smartcloud.SMServicesFacade

class PremiumMetadataCache private constructor() {
    @Volatile
    private var diskCache: DiskCache<DCGetCallerIdResponse>? = null

    private val recentResponses: LimitedHashMap<String, DCGetCallerIdResponse> = LimitedHashMap(10)

    private fun getDiskCache(context: Context): DiskCache<DCGetCallerIdResponse> {
        // Double-checked locking: the volatile read skips the lock once the cache exists, and the
        // second check inside synchronized stops two threads from each creating a DiskCache.
        return diskCache ?: synchronized(this) {
            diskCache ?: run {
                val newDiskCache: DiskCache<DCGetCallerIdResponse> = DiskCache(context, "cached_meta_data", 50)
                diskCache = newDiskCache
                newDiskCache
            }
        }
    }

    /**
     * Numbers that parse cannot parse are dropped, so the result may be empty.
     */
    private fun toNormalizedNumbers(phoneNumbers: List<String?>): List<String> {
        val normalizedPhoneNumbers: MutableList<String> = ArrayList()
        for (phoneNumber in phoneNumbers) {
            val parsedPhone: PhoneNumbers.ParsedPhone? = PhoneNumbers.parse(phoneNumber)
            if (parsedPhone != null) {
                normalizedPhoneNumbers.add(parsedPhone.normalizedNumber)
            }
        }
        return normalizedPhoneNumbers
    }

    @WorkerThread
    @Throws(Exception::class)
    fun getPremiumMetadata(context: Context, phoneNumbers: List<String?>?): DCPremiumMetadataResponse? {
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return null
        }
        val normalizedPhoneNumbers = toNormalizedNumbers(phoneNumbers)
        if (normalizedPhoneNumbers.isEmpty()) {
            return null
        }

        //try recently returned responses
        for (normalizedNumber in normalizedPhoneNumbers) {
            val recentResponse = recentResponses.getValue(normalizedNumber)
            if (recentResponse != null) {
                return recentResponse.premiumData
            }
        }
        var response: DCGetCallerIdResponse? = null

        //try disk caches with normalized numbers
        for (normalizedNumber in normalizedPhoneNumbers) {
            // The loop stops at the first number found on disk, so later numbers are not read.
            response = getDiskCache(context).get(normalizedNumber)
            if (response == null)
                continue
            break
        }

        //finally try the network:
        if (response == null || response.premiumData == null) {
            try {
                // All normalized numbers go out in one request, with duplicates removed by the
                // set.
                response = SMServicesFacade.INSTANCE.callerIdService.getPremiumMetaData(normalizedPhoneNumbers.toHashSet())
            } catch (ignored: Exception) {
            }

            //put in cache
            if (response != null && response.isSuccess && response.premiumData != null) {
                // The entry is keyed by the number in the response, which may differ from any
                // number the caller passed. When that number is missing, the error is reported
                // instead of stored.
                if (response.phoneNumber != null && !response.phoneNumber.isNullOrBlank()) {
                    getDiskCache(context).put(response.phoneNumber!!, response)
                } else {
                    val errorMsg = "Got null/empty phone number as response for ${phoneNumbers.toDebugString()}"
                    CrashReporter.recordError(errorMsg, Exception())
                }
            }
        }

        // put the response in memory
        if (response != null && response.isSuccess && response.premiumData != null) {
            // may still be null or blank if reported error
            if (response.phoneNumber != null && !response.phoneNumber.isNullOrBlank()) {
                recentResponses[response.phoneNumber?:""] = response
            }
        }
        // A successful disk hit returns its premiumData here even when the network was tried and
        // failed.
        return if (response == null || !response.isSuccess) {
            null
        } else response.premiumData
    }

    @UiThread
    fun getCachedPremiumMetadata(phoneNumbers: List<String>?): DCPremiumMetadataResponse? {
        // Reads memory only, with no disk or network work. An empty list, or one where no number
        // parses, falls through to null.
        if (phoneNumbers == null) {
            return null
        }
        val normalizedPhoneNumbers = toNormalizedNumbers(phoneNumbers)

        //try recently returned responses
        for (normalizedNumber in normalizedPhoneNumbers) {
            val recentResponse = recentResponses.getValue(normalizedNumber)
            if (recentResponse != null) {
                return recentResponse.premiumData
            }
        }
        return null
    }

    //this will not return recently returned responses!
    @WorkerThread
    fun getPremiumMetadataFromDiskCache(context: Context, phoneNumbers: List<String>?): DCPremiumMetadataResponse? {
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return null
        }
        val normalizedPhoneNumbers = toNormalizedNumbers(phoneNumbers)
        for (normalizedNumber in normalizedPhoneNumbers) {
            val response = getDiskCache(context).get(normalizedNumber)
            if (response == null)
                continue

            //put in recent responses cache
            recentResponses[response.phoneNumber]= response
            return response.premiumData
        }
        return null
    }

    companion object {
        /**
         * The constructor is private, so every caller shares this single instance and its two
         * caches.
         */
        val instance: PremiumMetadataCache = PremiumMetadataCache()
    }
}
