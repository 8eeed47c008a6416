/*
 * Provides the premium sync source as a singleton manager: it picks up to 200 of the device's
 * contact phone numbers, sends them to the premium sync web service, and turns the returned images
 * into cached friend entries. calculatePhones builds and memoizes a ranked number list. getPhotos
 * and getMetadata send that list, or cached sample numbers, to the service, and getData keeps only
 * image URLs that FileSizeChecker fetches successfully before merging them with the cached
 * friends. Login runs on a worker thread that blocks on a SignalLatch until the login activity's
 * result or finishLogin releases it, and all cached state lives in BrataLorCacheManager.
 */
package com.dormezo.sn_managers.premium

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity

import app.collections.getOrDefault as getOrDefaultCompat
import app.contacts.ContactCache
import app.contacts.util.CallLogReader
import phones.phoneNumbers
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.sync.manager.SocialNetworkManagers
import app.util.FileSizeChecker
import app.util.ctx

import com.dormezo.activities.premium_sync_login.BrataLorLoginActivity
import com.dormezo.entities.ContactNameHolder
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.base.api.ISMSNCachableMethods
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import com.dormezo.sn_managers.base.entities.ISMSNFriendUser
import com.dormezo.sn_managers.base.entities.ISMSNUser
import com.dormezo.sn_managers.base.resources.SMSNManagerResources
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.concurrency.SignalLatch
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.types.PhoneTypeUtils
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.premium_sync.SyncPremiumDataResponseType
import com.dormezo.web_services.smartcloud.premium_sync.response.DCGetBrataLorResults

import time.ClockProvider

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Comparator
import java.util.concurrent.TimeUnit

import permissions.PermissionHelper

object BrataLorManager : SMSNManager<BrataLorCacheManager, ISMSNCachableMethods<ISMSNCurrentUser, BrataLorManager.SMPremiumFriend>, SMSNManagerResources>(),
    ISMSNCachableMethods<BrataLorManager.SMPremiumFriend, BrataLorManager.SMPremiumFriend> {

    /**
     * Carries the service's error code when a response reports failure, so callers of getData can
     * tell server errors from local ones.
     */
    class BrataLorManagerServerException(val errorCode: Int) : Exception()

    /**
     * Upper bound on the numbers sent per request. calculatePhones cuts its result to this size
     * and asks the call log for 1.5 times as many entries, which is 300.
     */
    const val MAX_PHONES_TO_SEND_TO_SERVER = 200

    private var isInitialized = false

    /**
     * Ranked list computed by calculatePhones. A null or empty value makes the next call compute
     * it again.
     */
    private var memCachedCalculatedPhones: List<String>? = null

    /**
     * Numbers put ahead of the ranked list on every calculatePhones call after normalization.
     * Entries that do not normalize are dropped.
     */
    var priorityPhones: ArrayList<String>? = null

    /**
     * Latch that loginAndWait blocks on. onActivityResult and finishLogin release it.
     */
    private var waitNotifier: SignalLatch? = null

    /**
     * Runs init when the object is first accessed. The flag checked in init keeps later calls from
     * repeating super.init().
     */
    init {
        init()
    }

    override fun getNetworkType(): SocialNetworkType =
        SocialNetworkType.SYNC_PREMIUM

    override fun createCacheManager(): BrataLorCacheManager =
        BrataLorCacheManager()

    override fun getCache(): BrataLorCacheManager =
        cacheManager

    override fun createResources(): SMSNManagerResources =
        object : SMSNManagerResources {}

    /**
     * Releases the waiting login thread whatever the request or result code is. The login outcome
     * itself is written by finishLogin.
     */
    @UiThread
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        waitNotifier?.signal()
    }

    /**
     * Must not run on the UI thread, because it blocks until the latch is signalled. Any earlier
     * waiter is released first, so it is not left blocked when the latch is replaced.
     */
    @WorkerThread
    override fun loginAndWait(activity: FragmentActivity, requestCode: Int) {
        waitNotifier?.signal()
        waitNotifier = SignalLatch()

        activity.startActivityForResult(
            Intent(activity, BrataLorLoginActivity::class.java),
            requestCode
        )

        waitNotifier!!.await()
    }

    /**
     * Always reports VALID. No token is stored or checked by this manager.
     */
    override fun getAccessTokenState(): SMSNManager.TokenState =
        SMSNManager.TokenState.VALID

    @WorkerThread
    override fun logout() {
        cacheManager.clearData()
    }

    override val currentUser: SMPremiumFriend? get() =
        getCache().currentUser

    /**
     * Active exactly when a current user is cached, which finishLogin stores after a successful
     * login.
     */
    override fun isActive(): Boolean =
        currentUser != null

    override val currentUserCacheTime: Long? get() =
        cache.friendsCacheTime

    @WorkerThread
    override fun prefetchCachableData(vararg dataTypes: SocialNetworkManagers.DataType?) {
        //do not prefetch
    }

    /**
     * Synchronized so that concurrent first calls run super.init() only once.
     */
    @Synchronized
    override fun init() {
        if (isInitialized) {
            return
        }
        isInitialized = true

        super.init()
    }

    /**
     * On failure only the latch is released and nothing is cached. On success the user entry is
     * built from the stored preference name and phone, with empty strings for missing values, and
     * is written under the current-user key through the latch's runOnce. If no latch is set,
     * nothing is written.
     */
    @WorkerThread
    fun finishLogin(isSuccess: Boolean) {
        if (!isSuccess) {
            waitNotifier?.signal()
            return
        }

        waitNotifier?.runOnce {
            val appPreferences = AppPreferences
            val userName = appPreferences.userName ?: ""
            val phoneNumber = appPreferences.phoneNumber ?: ""

            val smPremiumFriend = SMPremiumFriend(userName, phoneNumber, null)
            cache.putToLightCache("GET_CURRENT_USER_KEY", smPremiumFriend)
        }
    }

    override val friendsCacheTime: Long? get() =
        cache.currentUserCacheTime

    /**
     * Uses the phones of the cached metadata samples when that entry exists and has samples. A
     * missing entry or an empty sample list falls back to calculatePhones.
     */
    private fun getPhotos(): Single<DCGetBrataLorResults> =
        Single.fromCallable {
            val sampleNumbers = cacheManager.getValueFromCache(cacheManager.metadataKey).let {
                if (it is Metadata) {
                    val phones = it.sampleFriends.map { it.phone }
                    if (phones.isNotEmpty()) {
                        phones
                    } else null
                } else null
            }

            val numbers = sampleNumbers ?: calculatePhones()
            SMServicesFacade.INSTANCE.getBrataLorService().getSyncPremiumData(numbers, SyncPremiumDataResponseType.IMAGES_DATA.valueStr)
        }

    /**
     * Returns the cached friends without a request when they were cached less than 365 days
     * (31,536,000 seconds) ago and the list is non-empty. Otherwise it fetches images on the IO
     * scheduler. Problems found in the map step come back as Result.failure, while exceptions
     * thrown inside getPhotos' callable surface as a Single error.
     */
    fun getData(): Single<Result<ArrayList<SMPremiumFriend>>> {
        val friendsCacheTime = cache.friendsCacheTime
        val time = ClockProvider.currentTimeSeconds(ctx)
        if (friendsCacheTime != null && (time - friendsCacheTime) < TimeUnit.DAYS.toSeconds(365)) {
            val value: ArrayList<SMPremiumFriend>? = cache.friends
            if (value != null && value.isNotEmpty()) {
                return Single.just(Result.success(value))
            }
        }

        return getPhotos()
            .subscribeOn(Schedulers.io())
            .map<Result<ArrayList<SMPremiumFriend>>> {
                val friends: ArrayList<SMPremiumFriend> =
                    arrayListOf()

                val urlsAndImages: ArrayList<Pair<String, DCGetBrataLorResults.Data.Image>> =
                    arrayListOf()

                val urls: HashSet<String> =
                    hashSetOf()

                // A failure reported by the service becomes BrataLorManagerServerException with
                // the error code.
                if (!it.isSuccess) {
                    return@map Result.failure(BrataLorManagerServerException(it.errorCode))
                }

                val data = it.data

                // A successful response without data is recorded to the crash reporter and
                // returned as a failure.
                if (data == null) {
                    val exception = NullPointerException("BrataLorManager getData data is null")
                    CrashReporter.recordException(exception)
                    return@map Result.failure(exception)
                }

                // Null or blank URLs are skipped. urls is a set, so each URL is checked once,
                // while urlsAndImages keeps every image. Two images sharing a URL therefore both
                // become friends if that URL passes.
                data.imageList?.forEach {
                    val url = it.url
                    if (!url.isNullOrBlank()) {
                        urls.add(url)
                        urlsAndImages.add(Pair(url, it))
                    }
                }

                try {
                    // Check errors fail the whole call only when the device is also offline. When
                    // it is online, any URL whose result is not Success is simply dropped below.
                    val result = FileSizeChecker.fetchAll(urls)
                    if (result.urlToExceptionMap.values.firstOrNull() != null) {
                        if (!PhoneUtil.isInternetOn(App.getInstance())) {
                            return@map Result.failure(result.urlToExceptionMap.values.first())
                        }
                    }

                    val results = result.result
                    // For example, three images whose URLs give Success, an exception and no entry
                    // produce one friend.
                    urlsAndImages.forEach { (url, image) ->
                        when (results[url]) {
                            is FileSizeChecker.FetchResult.Success -> friends.add(SMPremiumFriend(image.name, image.phone, url))
                            else -> {}
                        }
                    }

                    // Previously cached friends are appended unless a fresh entry has the same
                    // phone, so fresh entries win and older ones persist across refreshes. For
                    // example, fresh A and B with cached B and C give A, B, C, keeping the fresh
                    // B.
                    val cacheFriends: ArrayList<SMPremiumFriend>? = cache.friends
                    if (cacheFriends != null && cacheFriends.isNotEmpty()) {
                        val phones = hashSetOf<String>()
                        friends.map { it.phone }.forEach { phones.add(it) }

                        cacheFriends.forEach {
                            if (!phones.contains(it.phone)) {
                                friends.add(it)
                            }
                        }
                    }

                    // Stores a copy of the merged list under the friends key.
                    cache.putToHeavyCache("GET_FRIENDS_KEY", ArrayList(friends))

                    return@map Result.success(friends)
                } catch (e: Exception) {
                    CrashReporter.recordException(e)
                    return@map Result.failure(e)
                }
            }
    }

    /**
     * Returns cached metadata when present. Otherwise it requests the metadata type with the
     * calculatePhones numbers. No scheduler is set here, so the request runs on whichever thread
     * subscribes.
     */
    fun getMetadata(): Single<Result<Metadata>> {
        val metadata = cache.getValueFromCache(cacheManager.metadataKey).let {
            if (it is Metadata) it else null
        }

        if (metadata != null) {
            return Single.just(Result.success(metadata))
        }

        return Single.fromCallable {
            val numbers = calculatePhones()
            SMServicesFacade.INSTANCE.getBrataLorService().getSyncPremiumData(numbers, SyncPremiumDataResponseType.METADATA.valueStr)
        }.map<Result<Metadata>> {
            val list = arrayListOf<SMPremiumFriend>()
            val data = it.data
            if (data == null) {
                val exception = NullPointerException("BrataLorManager getMetadata data is null")
                CrashReporter.recordException(exception)
                return@map Result.failure(exception)
            }

            // Only samples with a URL are kept. totalCount comes from the response's count, not
            // from the size of this list.
            data.sampleImages?.forEach {
                if (it.url != null) {
                    list.add(SMPremiumFriend(it.name, it.phone, it.url))
                }
            }

            val medaData = Metadata(list, data.count)
            cache.putToHeavyCache(cacheManager.metadataKey, medaData)
            Result.success(medaData)
        }
    }

    /**
     * Blocks the calling thread on getData and turns any failure into an empty list.
     */
    @get:WorkerThread
    override val friends: ArrayList<SMPremiumFriend> get() =
        getData().blockingGet().getOrElse { arrayListOf() }

    @SuppressLint("MissingPermission")
    private fun calculatePhones(): List<String> {
        // Starts from a copy of the memoized ranking. Contacts and the call log are read again
        // only when that copy is empty.
        val allPhones = ArrayList(memCachedCalculatedPhones ?: emptyList())
        if (allPhones.isEmpty()) {
            val app = App.getInstance()
            // Without both permissions the result is empty and nothing is memoized, so a later
            // call tries again.
            if (!PermissionHelper.hasAllPermissions(app, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)) {
                return emptyList()
            }

            val hasPictures = HashSet<String>()
            val noPictures = HashSet<String>()
            val phones = HashSet<String>()
            val starredPhones = HashSet<String>()
            ContactCache.getContacts()?.let {
                // Normalized numbers already claimed by any contact. A number shared by two
                // contacts counts only for the first one seen.
                val addedNum = HashSet<String>()

                it.forEach { contact ->
                    contact.phones?.run {
                        // Each contact contributes one number: its first new MAIN or MOBILE
                        // number, otherwise its first new number. A starred contact marks all of
                        // its new numbers as starred, not just the chosen one.
                        var firstPhone: String? = null
                        var mainPhone: String? = null
                        forEach {
                            val num = it.phone.number.phoneNumbers()
                            if (num != null && !addedNum.contains(num)) {
                                addedNum.add(num)

                                if (contact.isStarred) {
                                    starredPhones.add(num)
                                }

                                if (firstPhone == null) {
                                    firstPhone = num
                                }

                                if (mainPhone == null && (it.phone.type == PhoneTypeUtils.PhoneType.MAIN || it.phone.type == PhoneTypeUtils.PhoneType.MOBILE)) {
                                    mainPhone = num
                                }
                            }
                        }

                        if (mainPhone == null) {
                            mainPhone = firstPhone
                        }

                        if (mainPhone != null) {
                            // Whether the contact has a big photo decides the first sort key
                            // below.
                            if (contact.bigPhoto != null) {
                                hasPictures.add(mainPhone!!)
                            } else {
                                noPictures.add(mainPhone!!)
                            }
                            phones.add(mainPhone!!)
                        }
                    }

                }
            }

            val recentFrequency = HashMap<String, Int>()
            // Counts how often each chosen number appears among the 300 (200 × 1.5) recent numbers
            // requested. Numbers not chosen from contacts are ignored.
            CallLogReader.getRecentNumbers(app, (MAX_PHONES_TO_SEND_TO_SERVER * 1.5).toInt())?.forEach {
                if (phones.contains(it)) {
                    recentFrequency[it] = recentFrequency.getOrDefaultCompat(it, 0) + 1
                }
            }

            // In the comparator, false compares below true, which puts photo-less numbers first.
            // The starred and frequency keys compare rhs to lhs, which reverses them into
            // descending order. For example, a photo-less number precedes a starred one with a
            // photo, and among otherwise equal numbers one with 3 calls precedes one with 1.
            allPhones.addAll(phones)
            // Phones without a contact photo first, then starred ones, then the most frequent in the call log
            allPhones.sortWith(Comparator { lhs, rhs ->
                val lhsHasPicture = hasPictures.contains(lhs)
                val rhsHasPicture = hasPictures.contains(rhs)
                if (lhsHasPicture != rhsHasPicture) {
                    return@Comparator lhsHasPicture.compareTo(rhsHasPicture)
                }

                val lhsStarred = starredPhones.contains(lhs)
                val rhsStarred = starredPhones.contains(rhs)
                if (lhsStarred != rhsStarred) {
                    return@Comparator rhsStarred.compareTo(lhsStarred)
                }

                val lhsFrqeuncy = recentFrequency.getOrDefaultCompat(lhs, 0)
                val rhsFrqeuncy = recentFrequency.getOrDefaultCompat(rhs, 0)
                return@Comparator rhsFrqeuncy.compareTo(lhsFrqeuncy)
            })

            memCachedCalculatedPhones = allPhones
        }

        // Priority numbers are normalized, removed from wherever they sit in the ranking and
        // reinserted at the front in their given order. This way they are kept by the final cut
        // unless there are more than 200 of them. For example, ranking X, P, Y with priority P
        // becomes P, X, Y.
        if (priorityPhones != null) {
            val allPriorityPhoneNumbers = hashSetOf<String>()
            val cleanedPriorityPhoneNumbers = arrayListOf<String>()

            priorityPhones!!
                .forEach {
                    val appNum = it.phoneNumbers()
                    if (appNum != null) {
                        allPriorityPhoneNumbers.add(appNum)
                        cleanedPriorityPhoneNumbers.add(appNum)
                    }
                }

            allPhones.removeAll(allPriorityPhoneNumbers)
            allPhones.addAll(0, cleanedPriorityPhoneNumbers)
        }

        // Returns a new list of at most 200 numbers.
        return allPhones.take(MAX_PHONES_TO_SEND_TO_SERVER)
    }

    /**
     * Stored in the heavy cache under the metadata key. getPhotos reuses the phones of
     * sampleFriends, while totalCount holds the server's count.
     */
    data class Metadata(val sampleFriends: List<SMPremiumFriend>, val totalCount: Int) : Serializable {
        companion object {
            private const val serialVersionUID: Long = -95623254
        }
    }

    /**
     * Friend and current-user entry keyed by phone: id, network id and user name all return the
     * phone, and the small image and profile URLs are empty. The name parts are derived again from
     * name by NamesHelper on every read.
     */
    data class SMPremiumFriend(val name: String?, val phone: String, val url: String?) : ISMSNFriendUser, ISMSNUser, Serializable,
        ISMSNCurrentUser {
        companion object {
            private const val serialVersionUID: Long = -96
        }

        override fun getId(): String =
            phone

        override val smallImageUrl: String
            get() = ""

        override val socialNetworkId: String
            get() = id

        override val socialNetworkProfileUrl: String
            get() = ""

        override val socialNetworkTypeStr: String
            get() = SocialNetworkType.SYNC_PREMIUM.socialNetworkTypeStr

        override val socialNetworkUserName: String
            get() = id

        override fun isFriend(): Boolean =
            true

        override val isProfile: Boolean
            get() = true

        override val APILevel: Int
            get() = 0

        private val fullNameHolder: ContactNameHolder
            get() = NamesHelper.generateContactName(name)

        override val firstName: String?
            get() = fullNameHolder.firstName

        override val middleName: String?
            get() = fullNameHolder.middleName

        override val lastName: String?
            get() = fullNameHolder.lastName

        override fun getEmails(): ArrayList<String> =
            arrayListOf()
    }
}
