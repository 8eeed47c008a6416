/*
 * Manages Google sign-in and reads the user's profile and contacts through the People API, storing
 * results in GPCacheManager. loginAndWait runs on a worker thread, starts sign-in intents on the
 * main thread and blocks on CountDownLatch fields until onActivityResult, which authenticates on
 * the IO executor, sets services and counts the latch down. services gates every remote read, and
 * currentUser and friends fall back to cached data when it is null or a call fails. friends merges
 * main-group connections, enriched other contacts and earlier cached friends by uid, refreshing at
 * most once per seven days.
 */
package com.dormezo.sn_managers.gp

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import time.ClockProvider
import app.collections.collectionSize
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.people.v1.model.ListConnectionsResponse
import com.google.api.services.people.v1.model.Person
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.sn_managers.base.api.IServerRestorable
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogIn
import com.dormezo.sn_managers.events.sn.managers.SNManagerEventLogOut
import com.dormezo.sn_managers.gp.api.IGPCachableMethods
import com.dormezo.sn_managers.gp.api.IGPMethods
import com.dormezo.sn_managers.gp.cache.GPCacheManager
import com.dormezo.sn_managers.gp.entities.GPCurrentUser
import com.dormezo.sn_managers.gp.entities.GPFriendUser
import com.dormezo.sn_managers.gp.entities.GPUser
import com.dormezo.sn_managers.gp.resources.GPManagerResources
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.syncmeapp.App
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse
import app.config.constants.ConfigKeys
import app.callerid.convert.SocialNetworkToDtoConverter
import converter.GPUserConverter
import app.sync.googleplus.GooglePlusFriendConverter
import app.sync.googleplus.GooglePlusUserConverter
import app.util.DeviceUtils
import app.util.runOnMainThread
import logging.Logger
import app.sync.manager.SocialNetworkManagers
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.sync.model.SyncNetwork
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

open class GooglePeopleAPIManager : SMSNManager<GPCacheManager, IGPCachableMethods, GPManagerResources>(),
        IGPMethods, IServerRestorable {

    /**
     * Pairs the converted friends with every raw Person from all pages, because the other-contacts
     * enrichment step needs the unconverted main-group people.
     */
    private class FetchFriendsResult(
            val friends: ArrayList<GPFriendUser>,
            val allPeopleFromMainGroup: ArrayList<Person>)

    /**
     * Assigned from the IO executor in onActivityResult and read by worker threads, hence
     * volatile; null means no People API call can be made.
     */
    @Volatile
    private var services: GoogleOuthHelper.Services? = null
    private var isInitialized: Boolean = false
    /**
     * Set by onActivityResult and read by loginAndWait only after the matching latch is released.
     */
    private var isSucceededToLoginWithBasicScopes: Boolean = false
    private var isSucceededToLoginWithExtraScopes: Boolean = false
    /**
     * Each latch is non-null only while loginAndWait is blocked on it; onActivityResult uses which
     * one is set to decide which prompt a result belongs to.
     */
    private var loginCountDownLatch: CountDownLatch? = null
    private var scopesPermissionsCountDownLatch: CountDownLatch? = null

    /**
     * In-memory copy of the last friends result; cleared by logout and returned when a fetch
     * throws.
     */
    @Volatile
    private var friendsInThisSession: ArrayList<GPFriendUser>? = null

    val isAbleToPerformOperationsAfterBasicLogin: Boolean get() = services != null

    /**
     * The flag plus the instance lock make super.init() run at most once however often init is
     * called.
     */
    @Synchronized
    override fun init() {
        if (isInitialized) {
            return
        }

        super.init()

        isInitialized = true
    }

    /**
     * Reads the persisted flag rather than services, so it can be true before services has been
     * rebuilt in this process.
     */
    override fun isActive(): Boolean = AppPreferences.isGoogleLoggedIn

    override fun createCacheManager() = GPCacheManager()

    override fun createResources() = GPManagerResources()

    override fun getNetworkType() = SocialNetworkType.GOOGLE_PLUS

    public override fun getCache() = cacheManager as GPCacheManager

    /**
     * Exchanges the account's server auth code through GoogleOuthHelper.setUp; IOExceptions are
     * only logged, other errors are reported, and both return null so callers treat failure as not
     * authenticated. isFreshSetUp is true only after an interactive prompt.
     */
    @WorkerThread
    private fun authenticateGooglePeopleAPIRightNow(account: GoogleSignInAccount, isFreshSetUp: Boolean): GoogleOuthHelper.Services? {
        return try {
            GoogleOuthHelper.setUp(App.getInstance(), account.serverAuthCode, isFreshSetUp)
        } catch (e: IOException) {
            Logger.logThrowable(e)
            null
        } catch (e: Exception) {
            CrashReporter.recordError("Google authentication error", e)
            null
        }
    }

    /**
     * Without services it returns the cached user; otherwise it asks for people/me with a fixed
     * field list, converts it and stores it under the same key onActivityResult fills. A null
     * response or any exception falls back to the cache, but a null conversion returns null.
     */
    @get:WorkerThread
    override val currentUser: GPCurrentUser? get() {
        val peopleService = services?.peopleService ?: return cache.currentUser
        return try {
            val person = peopleService.get("people/me")
                    .setPersonFields("addresses,ageRanges,birthdays,coverPhotos,emailAddresses,genders,metadata,names,nicknames,occupations,organizations,phoneNumbers,photos,urls")
                    .execute()
                    ?: return cache.currentUser
            GPUserConverter(managerResources, GPUserConverter.ConversionPurpose.CurrentUser).convert(person, GPCurrentUser::class.java)?.also {
                cacheManager.putToLightCache("GET_CURRENT_USER_KEY", it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            cache.currentUser
        }
    }

    override val currentUserCacheTime get() = cache.currentUserCacheTime

    /**
     * Runs a silent sign-in without extra scopes; on success services is rebuilt, otherwise
     * services keeps its previous value, so VALID can also come from an earlier authentication.
     */
    @WorkerThread
    override fun getAccessTokenState(): SMSNManager.TokenState {
        // try to login silently
        val client = prepareGoogleApiClient(App.getInstance(), true, true, emptyArray())
        val silentSignInGoogleSignInAccount = client.silentSignIn().awaitForResultOrNull()?.result

        if (silentSignInGoogleSignInAccount != null) {
            services = authenticateGooglePeopleAPIRightNow(silentSignInGoogleSignInAccount, false)
        }

        return if (services?.peopleService == null) SMSNManager.TokenState.INVALID else SMSNManager.TokenState.VALID
    }

    /**
     * Blocks on latches, so it must not run on the main thread. Services come from silent sign-in,
     * from the last account when offline, or from an interactive prompt; then a second prompt asks
     * for the other-contacts scope.
     */
    @WorkerThread
    override fun loginAndWait(activity: FragmentActivity, requestCode: Int) {
        val isRegistered = AppPreferences.isRegistered
        // Registered users are asked for the logged-in scope set, others for the registration set.
        val scopes = if (isRegistered) REQUIRED_SCOPES_FOR_SHOWING_AS_LOGGED_IN else REQUIRED_SCOPES_FOR_REGISTRATION
        val client = prepareGoogleApiClient(activity, true, true, scopes)
        val silentSignInGoogleSignInAccount = client.silentSignIn().awaitForResultOrNull()?.result

        if (silentSignInGoogleSignInAccount != null) {
            services = authenticateGooglePeopleAPIRightNow(silentSignInGoogleSignInAccount, false)
        } else {
            val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity)
            // The last account is reused only when there is no connection; with internet on, a
            // missing silent result leads to the interactive prompt.
            if (lastSignedInAccount != null && !PhoneUtil.isInternetOn(activity)) {
                // offline: reuse the last signed in account
                services = authenticateGooglePeopleAPIRightNow(lastSignedInAccount, false)
            } else {
                val signInIntent = client.signInIntent
                // The latch is published before the intent starts so onActivityResult can find it
                // when the result arrives.
                val latch = CountDownLatch(1)
                loginCountDownLatch = latch
                if (!isRegistered) {
                    AnalyticsService.trackSocialNetworksEvent(AnalyticsService.SocialNetworks.StartedLoginToGoogleOnRegistration)
                }
                runOnMainThread { activity.startActivityForResult(signInIntent, requestCode) }
                // released from onActivityResult
                latch.await()
                // Cleared so a later result is not routed to this finished wait.
                loginCountDownLatch = null
            }
        }

        // The scope prompt is skipped only when both services is null and basic sign-in did not
        // succeed; after a successful silent sign-in services is set and the prompt still runs.
        val isSucceededWithExtraScopes = if (services == null && !isSucceededToLoginWithBasicScopes) {
            false
        } else {
            val latch = CountDownLatch(1)
            // Setting this latch makes onActivityResult take its extra-scope branch for the next
            // result.
            scopesPermissionsCountDownLatch = latch
            runOnMainThread {
                // Requests the read-only other-contacts scope with email and server auth code,
                // reusing the same request code.
                activity.startActivityForResult(prepareGoogleApiClient(activity, true, true,
                        arrayOf(Scope("https://www.googleapis.com/auth/contacts.other.readonly"))).signInIntent, requestCode)
            }
            latch.await()
            // The flag is read before the latch is cleared, after onActivityResult's IO task has
            // counted down.
            val result = isSucceededToLoginWithExtraScopes
            scopesPermissionsCountDownLatch = null
            result
        }

        // When services is null the stored login state is left as it was.
        if (services != null) {
            // Registered users count as logged in with services alone; unregistered users also
            // need the extra scopes, e.g. unregistered and scope declined gives isGoogleLoggedIn
            // false and no login event.
            val isLoggedIn = isRegistered || isSucceededWithExtraScopes
            if (isLoggedIn && !isRegistered) {
                AnalyticsService.trackSocialNetworksEvent(AnalyticsService.SocialNetworks.LoginToGoogleOnRegistration)
            }
            AppPreferences.isGoogleLoggedIn = isLoggedIn
            if (isLoggedIn) {
                SNManagerEventLogIn().setManager(SocialNetworkManagers.getManager(SocialNetworkType.GOOGLE_PLUS)).dispatch()
            }
        }
    }

    /**
     * Shares the instance lock with the friends getter, so it waits for a running friends fetch
     * before clearing state.
     */
    @WorkerThread
    @Synchronized
    override fun logout() {
        // In-memory state is dropped first so concurrent readers stop using the old session before
        // sign-out completes.
        friendsInThisSession = null
        services = null
        val app = App.getInstance()
        GoogleOuthHelper.reset(app)
        // Waits for the sign-out to finish before the preference and the logout event change.
        prepareGoogleApiClient(app, false, false, emptyArray()).signOut().awaitForResult()
        AppPreferences.isGoogleLoggedIn = false
        SNManagerEventLogOut().setManager(this).dispatch()
        cacheManager.clearData()
    }

    /**
     * requestCode is not checked; the result is routed by which latch is currently set. Missing
     * data or an unsuccessful result gives a null account.
     */
    @UiThread
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val signInResult: GoogleSignInResult? = if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
        val signInAccount = if (signInResult != null && signInResult.isSuccess) signInResult.signInAccount else null

        // Local copy so the IO task counts down this latch even if loginAndWait has since cleared
        // the field.
        val scopesPermissionsCountDownLatch = scopesPermissionsCountDownLatch
        if (scopesPermissionsCountDownLatch != null) {
            val hasPermissions = GoogleSignIn.hasPermissions(signInAccount, *REQUIRED_SCOPES_FOR_SHOWING_AS_LOGGED_IN)
            // Extra-scope success needs both RESULT_OK and the logged-in scope set on the returned
            // account.
            isSucceededToLoginWithExtraScopes = resultCode == Activity.RESULT_OK && hasPermissions
            SyncExecutors.ioExecutor.execute {
                // Falls back to the last signed-in account so services can be rebuilt even when
                // this prompt returned no account.
                val account = signInAccount ?: GoogleSignIn.getLastSignedInAccount(App.getInstance())
                if (account != null) {
                    services = authenticateGooglePeopleAPIRightNow(account, true)
                }
                // Counted down only after services is assigned, so loginAndWait sees the new
                // value.
                scopesPermissionsCountDownLatch.countDown()
            }
            return
        }

        // Basic sign-in failed: services is cleared and the waiting login, if any, is released.
        if (signInAccount == null) {
            isSucceededToLoginWithBasicScopes = false
            services = null
            loginCountDownLatch?.countDown()
            return
        }

        // A provisional current user is built from the account so a cached user exists before any
        // People API call.
        isSucceededToLoginWithBasicScopes = true
        val gpCurrentUser = GPCurrentUser()
        gpCurrentUser.setUid(signInAccount.id)
        gpCurrentUser.setDisplayName(signInAccount.displayName)
        gpCurrentUser.setSmallImageUrl(signInAccount.photoUrl?.toString())
        signInAccount.displayName?.let { displayName ->
            val contactNameHolder = NamesHelper.generateContactName(displayName)
            gpCurrentUser.setFirstName(contactNameHolder.firstName)
            gpCurrentUser.setLastName(contactNameHolder.lastName)
        }

        // Authentication does network work, so it runs on the IO executor; the login latch is
        // released only after services is set.
        SyncExecutors.ioExecutor.execute {
            cacheManager.putToLightCache("GET_CURRENT_USER_KEY", gpCurrentUser)
            services = authenticateGooglePeopleAPIRightNow(signInAccount, true)
            loginCountDownLatch?.countDown()
        }
    }

    /**
     * Reads the getters only for their caching side effects, and only after basic login.
     */
    override fun prefetchCachableData(vararg dataTypes: SocialNetworkManagers.DataType) {
        if (!isAbleToPerformOperationsAfterBasicLogin) {
            return
        }
        // A set makes repeated data types trigger each fetch once.
        val dataTypesSet = hashSetOf(*dataTypes)
        if (dataTypesSet.contains(SocialNetworkManagers.DataType.ME)) {
            currentUser
        }
        if (dataTypesSet.contains(SocialNetworkManagers.DataType.FRIENDS)) {
            friends
        }
    }

    /**
     * Nothing is restored from server data.
     */
    override fun restore(serverFriends: List<SyncNetwork>?) {}

    /**
     * Uses cached friends only, no network; the result follows cache order, unknown ids are
     * omitted and a null cache gives an empty list.
     */
    override fun getBasicDataForGPUsers(userIds: List<String>): List<GPUser> {
        val gpUsersWithInfo = arrayListOf<GPUser>()

        cache.friends?.forEach { cachedUser ->
            if (userIds.contains(cachedUser.id)) {
                gpUsersWithInfo.add(cachedUser)
            }
        }

        return gpUsersWithInfo.toList()
    }

    /**
     * The server-object map is ignored; the result equals getBasicDataForGPUsers.
     */
    fun getBasicDataForGPUsersEx(userIds: List<String>, uidToServerObjectMap: Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject>?): List<GPUser> {
        return getBasicDataForGPUsers(userIds)
    }

    override val friendsCacheTime get() = cache.friendsCacheTime

    /**
     * Converts cached friends to sync models and then to DTOs; null when no friends are cached.
     */
    override fun getFriendsForServer(): List<SyncNetwork>? {
        val converter = GooglePlusFriendConverter(ClockProvider.getTime(DeviceUtils.getContext()))
        val dtoConverter = SocialNetworkToDtoConverter()
        return cache.friends?.let(converter::convertFirst)?.let(dtoConverter::convertFirst)
    }

    override fun getBestFriends(): List<GPFriendUser>? {
        return null
    }

    /**
     * Buckets the count for analytics, e.g. 150 friends on a first fetch maps to
     * FIRST_LOGIN_101_200 and 0 maps to the _0 event.
     */
    private fun reportAnalytics(friendsCount: Int, isFirst: Boolean) {
        if (isFirst) {
            AnalyticsService.trackSyncEvent(when (friendsCount) {
                0 -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_0
                in 1..100 -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_1_100
                in 101..200 -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_101_200
                else -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_FIRST_LOGIN_201_MORE
            })
        } else {
            AnalyticsService.trackSyncEvent(when (friendsCount) {
                0 -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_0
                in 1..100 -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_1_100
                in 101..200 -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_101_200
                else -> AnalyticsService.SyncEvent.GOOGLE_NEW_SYNC_FOUND_FRIENDS_NEXT_LOGIN_201_MORE
            })
        }
    }

    /**
     * Shares the instance lock with logout and fetchFriendsFromPeopleAPI, so only one friends
     * fetch runs at a time.
     */
    @get:WorkerThread
    @get:Synchronized
    override val friends: ArrayList<GPFriendUser>? get() {

        val lastFetchTime = cache.getValueFromCache("LAST_TIME_UPDATED_FRIENDS_KEY") as Long?

        val now = System.currentTimeMillis()
        // A missing timestamp forces a refresh; otherwise data older than seven days is stale,
        // e.g. a fetch eight days ago refreshes.
        val shouldRefreshFriends = lastFetchTime == null || now - lastFetchTime > TimeUnit.DAYS.toMillis(7)

        // check if we have data in this session that satisfy shouldRefreshFriends
        friendsInThisSession?.takeIf { !shouldRefreshFriends && it.isNotEmpty() }?.let {
            return it
        }

        try {
            // The first-fetch marker decides whether the cached list is trusted and which
            // analytics bucket is used.
            val isFriendsFetchedFirstTime = cache.getValueFromCache("IS_FRIENDS_FETCHED_FIRST_TIME_KEY") != null

            // check if we have data in this and previous session that satisfy shouldRefreshFriends
            val cachedAllPeopleAPIFriends = if (isFriendsFetchedFirstTime) cacheManager.getValueFromCache("GET_FRIENDS_KEY") as? ArrayList<GPFriendUser> else null

            // A fresh cached list becomes the session copy; if it is null the code falls through
            // to a network fetch.
            if (isFriendsFetchedFirstTime && !shouldRefreshFriends) {
                cachedAllPeopleAPIFriends?.also {
                    friendsInThisSession = it
                    return it
                }
            }

            // The main-group people are passed on so the other-contacts fetch can enrich against
            // them.
            val fetchResult = fetchFriendsFromPeopleAPI()
            val freshAllPeopleAPIFriends = fetchResult.friends
            val allOtherContacts = GoogleOtherContactFetchManager.fetchEnrichedOtherContactsFromPeopleAPI(
                    services,
                    cache,
                    fetchResult.allPeopleFromMainGroup
            ).items


            // When both sources are empty, e.g. services is null or errors were swallowed, the
            // cached list is returned and no timestamp is written, so the next call tries again.
            if (allOtherContacts.isEmpty() && freshAllPeopleAPIFriends.isEmpty()) {
                cachedAllPeopleAPIFriends?.also {
                    friendsInThisSession = it
                }

                return cachedAllPeopleAPIFriends
            }

            // now fill freshAllPeopleAPIFriends from cache if missing
            val allUsedIds = freshAllPeopleAPIFriends.asSequence().map { it.uid }.toHashSet()

            val freshOtherContactPeopleAPIFriends = arrayListOf<GPFriendUser>()

            if (allOtherContacts.isNotEmpty()) {
                val otherContactPeopleAPIFriends = ConcurrentLinkedQueue<GPFriendUser>()

                GPUserConverter(managerResources, GPUserConverter.ConversionPurpose.OtherContacts).let { converter ->
                    allOtherContacts.forEach { enrichedPerson ->
                        converter.convert(enrichedPerson.person, GPFriendUser::class.java)?.takeIf { it.uid != null }?.also {
                            otherContactPeopleAPIFriends.add(it)
                        }
                    }
                }

                // Every converted other contact is kept for the other-contacts cache, but only new
                // uids join the combined list.
                otherContactPeopleAPIFriends.forEach { updatedContact ->
                    freshOtherContactPeopleAPIFriends.add(updatedContact)
                    if (allUsedIds.add(updatedContact.uid!!)) {
                        Logger.log("updatedContact id = ${updatedContact.uid}")
                        freshAllPeopleAPIFriends.add(updatedContact)
                    }
                }
            }

            if (freshOtherContactPeopleAPIFriends.isNotEmpty()) {
                val cachePeopleAPIOtherContacts = cache.getValueFromCache("FRIENDS_CONTACT_API_KEY") as? ArrayList<GPFriendUser>

                // Fresh contacts come first, then cached ones with a non-blank uid not seen fresh,
                // e.g. cache [a,b] and fresh [b,c] give [b,c,a].
                val toCacheContacts = if (!cachePeopleAPIOtherContacts.isNullOrEmpty()) {
                    val freshOtherContactPeopleAPIContactsIds = hashSetOf<String>()
                    val updatedCachePeopleAPIContacts = ArrayList<GPFriendUser>(cachePeopleAPIOtherContacts.collectionSize() + freshOtherContactPeopleAPIFriends.size)

                    freshOtherContactPeopleAPIFriends.forEach {
                        updatedCachePeopleAPIContacts.add(it)
                        freshOtherContactPeopleAPIContactsIds.add(it.uid!!)
                    }

                    cachePeopleAPIOtherContacts.forEach {
                        if (it.uid.isNullOrBlank().not() && !freshOtherContactPeopleAPIContactsIds.contains(it.uid)) {
                            updatedCachePeopleAPIContacts.add(it)
                        }
                    }

                    updatedCachePeopleAPIContacts
                } else {
                    freshOtherContactPeopleAPIFriends
                }

                cache.putToHeavyCache("FRIENDS_CONTACT_API_KEY", toCacheContacts)

                val enrichTime = System.currentTimeMillis()
                // Every enriched contact from this run gets the same timestamp, keyed by its
                // other-contacts resource name. Entries from earlier runs are kept.
                @Suppress("UNCHECKED_CAST")
                val cachedEnrichTimeMap = cache.getValueFromCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_ENRICHED_TIMES_STAMP") as? HashMap<String, Long>
                // Starts from a copy of the old map and overwrites this run's entries, e.g. old
                // {r1:T0} with r1 and r2 enriched now gives {r1:now, r2:now}.
                val resourceNameToEnrichTimeMap = allOtherContacts.associateTo(HashMap(cachedEnrichTimeMap ?: emptyMap())) { it.otherContactsResourceName to enrichTime }

                cache.putToHeavyCache("GOOGLE_PEOPLE_OTHER_CONTACTS__RESOURCE_NAME_TO_ENRICHED_TIMES_STAMP", resourceNameToEnrichTimeMap)
            }

            // Cached friends missing from this fetch are kept by appending any uid not yet used.
            cachedAllPeopleAPIFriends?.forEach { cachedFriendUser ->

                if (allUsedIds.add(cachedFriendUser.uid!!)) {
                    freshAllPeopleAPIFriends.add(cachedFriendUser)
                }
            }

            // The marker, timestamp and list are written together; the list is stored as a copy of
            // the returned one.
            cacheManager.putToLightCache("IS_FRIENDS_FETCHED_FIRST_TIME_KEY", true)

            cacheManager.putToLightCache("LAST_TIME_UPDATED_FRIENDS_KEY", now)
            cacheManager.putToHeavyCache("GET_FRIENDS_KEY", ArrayList(freshAllPeopleAPIFriends))

            // isFirst is true when the marker was absent before this run.
            reportAnalytics(freshAllPeopleAPIFriends.collectionSize(), !isFriendsFetchedFirstTime)

            friendsInThisSession = freshAllPeopleAPIFriends

            return freshAllPeopleAPIFriends
        } catch (e: Exception) {
            // Any failure is reported and the session copy, possibly null, is returned.
            CrashReporter.recordError("failed fetching Google API friends", e)
            return friendsInThisSession
        }
    }

    /**
     * Pages through main-group connections up to 1000 at a time, converting each in a
     * ForkJoinPool; stops when services becomes null or no next page token is returned.
     */
    @WorkerThread
    @Synchronized
    private fun fetchFriendsFromPeopleAPI(): FetchFriendsResult {
        val friends = arrayListOf<GPFriendUser>()
        val allPeopleConnectionsFromMainGroup = arrayListOf<Person>()

        try {
            val mainContactContactConverter = GPUserConverter(managerResources, GPUserConverter.ConversionPurpose.MainContactsGroup)

            var pageToken: String? = null
            val connectionFriends = ConcurrentLinkedQueue<GPFriendUser>()

            // Pool size is twice the CPU count capped at 16, e.g. 4 cores give 8 threads and 12
            // cores give 16.
            val numOfMaxThreads = Math.min(16, DeviceUtils.getCpuCount() * 2)
            val executorService = ForkJoinPool(numOfMaxThreads)

            try {
            do {
                val peopleService = services?.peopleService ?: break

                // Build a request.
                val connectionResponse: ListConnectionsResponse = peopleService.connections().list("people/me")
                        .setPageSize(1000)
                        .setPageToken(pageToken)
                        .setPersonFields("addresses,ageRanges,birthdays,coverPhotos,emailAddresses,genders,metadata,names,nicknames,occupations,organizations,phoneNumbers,photos,urls")
                        .execute()

                // Raw people, including empty ones, are kept for enrichment before filtering.
                val connections = connectionResponse.connections.also { allPeopleConnectionsFromMainGroup.addAll(it) }

                for (connection in connections) {
                    // People with no fields are not converted.
                    if (connection.isEmpty()) {
                        continue
                    }

                    executorService.execute {
                        val user = mainContactContactConverter.convert(connection, GPFriendUser::class.java)

                        if (user?.uid != null) {
                            connectionFriends.add(user)
                        }
                    }
                }

                pageToken = connectionResponse.nextPageToken
            } while (pageToken != null)
            } finally {
                // Shutting down in finally stops the pool even when a page request throws; tasks
                // already queued still run.
                executorService.shutdown()
            }

            // Reached only when paging completed, so queued conversions finish before the results
            // are read; after an exception the friends list stays empty.
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)

            friends.addAll(connectionFriends)
        } catch (e: Exception) {
            // A 403 is logged as a single line; other errors are logged with their throwable.
            if (e is GoogleJsonResponseException && e.details.code == 403) {
                Logger.log("can't fetch other-contacts as there is no granted scope for it yet")
            } else {
                Logger.logThrowable(e)
            }
        }

        // Keeps the first entry per id; order comes from parallel conversion and is not fixed.
        val uniqueList = ArrayList(friends.distinctBy { it.id })

        return FetchFriendsResult(
                uniqueList,
                allPeopleConnectionsFromMainGroup
        )
    }

    /**
     * Builds upload models from cached other contacts, skipping any with neither emails nor phone
     * numbers, and marks each as GMAIL; null when nothing is cached.
     */
    @WorkerThread
    fun getCachedOtherContactsListForUploading(): List<SocialNetwork>? {
        return GoogleOtherContactFetchManager.getOtherContactsFromCache(cache)?.let { cachedOtherContacts ->
            val otherContactsGoogleUserConverter = GPUserConverter(managerResources, GPUserConverter.ConversionPurpose.OtherContactsForUploading)

            val socialNetworksConverter = GooglePlusUserConverter(ClockProvider.getTime(DeviceUtils.getContext()))

            val socialNetworkList = arrayListOf<SocialNetwork>()
            for (cachedOtherContact in cachedOtherContacts) {
                if (cachedOtherContact.let { it.emails.isNullOrEmpty() && it.phoneNumbers.isNullOrEmpty() }) {
                    continue
                }

                otherContactsGoogleUserConverter.convert(cachedOtherContact.toPerson(), GPFriendUser::class.java)?.also {
                    socialNetworksConverter.convertFirst(it).also { converted ->
                        converted.type = SocialNetworkType.GMAIL
                        socialNetworkList.add(converted)
                    }
                }
            }

            socialNetworkList
        }
    }

    companion object {

        /**
         * Eagerly created shared instance.
         */
        @JvmField
        val INSTANCE = GooglePeopleAPIManager()

        private val REQUIRED_SCOPES_FOR_REGISTRATION = arrayOf<Scope>()
        private val REQUIRED_SCOPES_FOR_SHOWING_AS_LOGGED_IN = arrayOf<Scope>()

        /**
         * Uses the application context when available so the client does not hold an activity.
         * requestScopes takes one Scope plus varargs, so the array is split, e.g. [A,B,C] becomes
         * A and [B,C]; an empty array requests no extra scopes.
         */
        @AnyThread
        fun prepareGoogleApiClient(someContext: Context, requestEmail: Boolean, requestServerAuthCode: Boolean, requiredScopes: Array<Scope>): GoogleSignInClient {
            val ctxToUse = someContext.applicationContext ?: someContext
            val googleServerClientID = ConfigKeys.WEB_SERVER_CLIENT_ID

            val gsOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

            if (requestServerAuthCode) {
                gsOptionsBuilder.requestServerAuthCode(googleServerClientID)
            }

            if (requestEmail) {
                gsOptionsBuilder.requestEmail()
            }

            if (requiredScopes.isNotEmpty()) {
                val first = requiredScopes.first()
                val toSkip = requiredScopes.toMutableList().apply { removeFirstOrNull() }.toTypedArray()
                gsOptionsBuilder.requestScopes(first, *toSkip)
            }

            val gso = gsOptionsBuilder.build()

            return GoogleSignIn.getClient(ctxToUse, gso)
        }

        /** True when a Google account is signed in but lacks the scopes it needs to show as logged in. */
        @WorkerThread
        fun needToRequestMissingScopes(context: Context): Boolean {
            // With no signed-in account nothing needs requesting.
            val account = GoogleSignIn.getLastSignedInAccount(context) ?: return false
            return !GoogleSignIn.hasPermissions(account, *REQUIRED_SCOPES_FOR_SHOWING_AS_LOGGED_IN)
        }
    }

}
