/*
 * Keeps one user's own card as a process-wide singleton and rebuilds its fields from the social
 * networks that are logged in right now. fetchMeCard loads the card from the web service by the
 * stored phone number, or creates one, and then runs syncWithNetworks. That step first strips
 * every field whose source network is no longer logged in. It then refills each field through the
 * resolve and build helpers, which take a network value unless the field's first recorded source
 * is the MECARD type string. saveMeCard stores the card locally, uploads it, and then blocks its
 * worker thread until the upload result has been applied on the main thread. Login and logout
 * events rerun the merge and notify listeners through a main-looper handler. fetchMeCard,
 * saveMeCard and syncAndSave are @Synchronized on the instance.
 */
package mecard.sync

import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.mecard.MeCardBuilder
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.sync.manager.SocialNetworkManagers
import app.util.runOnMainThread
import com.dormezo.adapters.SmartCloudSyncAdapter
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.Address
import com.dormezo.sync.sync_model.AddressSyncField
import com.dormezo.sync.sync_model.BirthdateSyncField
import com.dormezo.sync.sync_model.CompanySyncField
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.Email
import com.dormezo.sync.sync_model.EmailSyncField
import com.dormezo.sync.sync_model.JobTitleSyncField
import com.dormezo.sync.sync_model.Phone
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.sync.sync_model.SyncFieldsContainer
import com.dormezo.sync.sync_model.Website
import com.dormezo.sync.sync_model.WebsiteSyncField
import com.dormezo.syncmeapp.App
import com.dormezo.utils.MeCardCreator
import com.dormezo.utils.MeCardNormalizer
import com.dormezo.utils.MyProfileUpdater
import com.dormezo.utils.OutOfIndexReadableArrayList
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.SNLoginManager
import com.dormezo.utils.types.AddressTypeUtils
import com.dormezo.utils.types.EmailTypeUtils
import com.dormezo.utils.types.PhoneTypeUtils
import com.dormezo.utils.types.WebsiteTypeUtils
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.mecard.response.DCUploadMeCardResponse
import logging.Logger
import model.Address2
import model.LabeledValue
import org.apache.commons.io.FileUtils
import socialnetwork.SocialNetworkSelector
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import kotlin.jvm.JvmField

/**
 * The only instance is the companion's instance field, since the constructor is private. The init
 * block registers that instance with SNLoginManager, so every login or logout reaches onLogin or
 * onLogout.
 */
class MeCardManager private constructor() : SNLoginManager.ISNLoginListener {
    private val meCards = ArrayList<MeCardEntity>()
    private val normalizer = MeCardNormalizer()
    private val preferences = AppPreferences
    /**
     * The card in memory. It is seeded from preferences in init, replaced by fetchMeCard and
     * setMeCardFromBuilder, and changed in place by syncWithNetworks. It stays null until a card
     * has been stored, fetched or created.
     */
    private var currentMeCard: MeCardEntity? = null
    /**
     * Callbacks for refreshFromNetworks. addListener does not check for duplicates, so a listener
     * added twice is called twice.
     */
    private val listeners = mutableListOf<MeCardListener>()
    /**
     * Bound to the main looper, so listener callbacks posted through it run on the main thread
     * whatever thread refreshFromNetworks runs on.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Pairs a resolved value with the source string to record for it. The pair (null, null) means
     * nothing was resolved, and syncWithNetworks then leaves the card's field as it is.
     */
    private class SourcedValue<T> internal constructor(val value: T?, val source: String?)

    /**
     * labeledValues and values are parallel lists. Entry i of values is the source string for entry i
     * of labeledValues, and the setters receive both, so they must always grow together.
     */
    private class SourcedValues<T> {
        val labeledValues = OutOfIndexReadableArrayList<LabeledValue<T>>()
        val values = OutOfIndexReadableArrayList<String>()
    }

    /**
     * A single-method interface, so a Kotlin lambda can be passed to addListener.
     */
    fun interface MeCardListener {
        fun onMeCardUpdate()
    }

    fun addListener(listener: MeCardListener) {
        listeners.add(listener)
    }

    /**
     * Reads the in-memory card only, with no network or preferences access, so it can be null
     * before the first load.
     */
    val cachedMeCard: MeCardEntity?
        get() = currentMeCard

    /**
     * Returns the current card and goes to the network only when the device is online and either
     * isFetch is true or no card is cached yet. Every exception is recorded and the cached card is
     * returned. Callers can therefore get null, for example offline with nothing stored, or when
     * card creation throws.
     */
    @Synchronized
    @WorkerThread
    fun fetchMeCard(isFetch: Boolean): MeCardEntity? {
        try {
            // This check comes before the isFetch check, so even a forced fetch returns the cached
            // value, possibly null, when offline.
            if (!PhoneUtil.isInternetOn(App.instance)) {
                return currentMeCard
            }
            // With isFetch false, any cached card is returned as it is, without the sync step, so
            // syncAndSave uploads the card last merged.
            if (!isFetch && currentMeCard != null) {
                return currentMeCard
            }
            var meCards: ArrayList<MeCardEntity>? = null
            // The server lookup is keyed by the stored full phone number. A null or blank number
            // skips the request and falls through to the empty-result branch below.
            val phoneNumber = preferences.fullPhoneNumber
            if (phoneNumber != null && !phoneNumber.isBlank()) {
                try {
                    val phones = arrayListOf(phoneNumber)
                    val meCardsByPhonesResponse =
                        SMServicesFacade.INSTANCE.getMeCardWebService().getMeCardsByPhones(phones)
                    meCards = meCardsByPhonesResponse.meCards
                } catch (e: Exception) {
                    CrashReporter.recordException(e)
                }
            }
            // No server card: a cached card is re-merged with the networks, otherwise a new card
            // is built from the logged-in networks. In this branch isMeCardSavedBefore keeps
            // whatever value it had.
            if (meCards == null || meCards.isEmpty()) {
                if (currentMeCard != null) {
                    syncWithNetworks(currentMeCard!!)
                } else {
                    currentMeCard = MeCardCreator(
                        SocialNetworkManagers.getSocialNetworksByType(),
                        MeCardBuilder(SocialNetworkManagers.getSocialNetworksByType().values)
                    ).create()
                }
            } else {
                // Only the first card the server returns is used. The sync on the next line runs
                // before isMeCardSavedBefore is set, so on the first successful fetch
                // buildPhotoField and resolveThumbnailUrl still see the earlier flag value.
                currentMeCard = meCards[0]
                syncWithNetworks(currentMeCard!!)
                preferences.isMeCardSavedBefore = true
            }
            // Reached on every path that did not throw, so the card is stored and the match flag
            // cleared even when it was only re-synced or newly created.
            preferences.isMatchOnMovingToMeCardRequired = false
            preferences.setMeCard(currentMeCard)
            return currentMeCard
        } catch (e: Exception) {
            CrashReporter.recordException(e)
        }

        return currentMeCard
    }

    /**
     * Stores the card locally and passes it to MyProfileUpdater before uploading, so local state
     * changes even when the upload fails. Returns true only when SmartCloudSyncAdapter gives a
     * non-null response whose isSuccess is true. isMeCardSavedSuccessfully records the outcome
     * either way.
     */
    @Synchronized
    @WorkerThread
    fun saveMeCard(meCard: MeCardEntity): Boolean {
        preferences.setMeCard(meCard)
        MyProfileUpdater().update(meCard)
        // An exception from the upload is logged, recorded and turned into null, which takes the
        // false path below.
        val meCardRes = try {
            SmartCloudSyncAdapter.saveMeCard(meCard)
        } catch (e: Exception) {
            Logger.logError("failed to save MeCard", e)
            CrashReporter.recordException(e)
            null
        }

        if (meCardRes != null && meCardRes.isSuccess) {
            // The temporary photo file is deleted only after a successful upload. On failure its
            // path and file are left in place.
            val tempFile = preferences.meCardTempPhotoPath
            if (tempFile != null) {
                FileUtils.deleteQuietly(File(tempFile))
            }
            // the upload result is applied on the main thread; wait until it is done
            val latch = CountDownLatch(1)
            runOnMainThread {
                applyUploadResponse(meCardRes, meCard, this, latch)
            }
            // await has no timeout, so this call returns only after applyUploadResponse reaches
            // its countDown on the main thread.
            latch.await()
            // Stores the card a second time so preferences hold the uploaded image and thumbnail
            // URLs that applyUploadResponse wrote into it.
            preferences.setMeCard(meCard)
            preferences.isMeCardSavedSuccessfully = true
            return true
        }
        preferences.isMeCardSavedSuccessfully = false
        return false
    }

    /**
     * Saves whatever fetchMeCard(false) returns: the cached card when one exists, otherwise a
     * fetched or newly created one. The !! throws NullPointerException when that result is null,
     * for example when offline with no stored card.
     */
    @Synchronized
    @WorkerThread
    fun syncAndSave(): Boolean {
        return saveMeCard(fetchMeCard(false)!!)
    }

    /**
     * MutableList.remove drops only the first equal entry, so a listener added twice stays
     * registered once.
     */
    fun removeListener(listener: MeCardListener) {
        listeners.remove(listener)
    }

    /**
     * Login and logout share one path because syncWithNetworks both removes sources that are no
     * longer logged in and picks up values from newly logged-in networks.
     */
    override fun onLogin(networkType: SocialNetworkType) {
        refreshFromNetworks()
    }

    override fun onLogout(networkType: SocialNetworkType) {
        refreshFromNetworks()
    }

    fun refreshFromNetworks() {
        currentMeCard?.let {
            syncWithNetworks(it)
            preferences.setMeCard(currentMeCard)
            handler.post { notifyListeners(this) }
        }
    }

    /**
     * Replaces the card with the builder's result and stores it. It makes no network call and does
     * not notify listeners.
     */
    @UiThread
    fun setMeCardFromBuilder(meCardBuilder: MeCardBuilder) {
        currentMeCard = meCardBuilder.build()
        preferences.setMeCard(currentMeCard)
    }

    /**
     * Runs in two phases. First, for every recorded social network source that is no longer logged
     * in, it clears single-valued fields and drops list entries taken from that network. Second,
     * it rewrites the socialNetworks list to the logged-in set and re-resolves every field. A
     * single-valued field is written only when its resolver returns a value. Phones are always
     * replaced. Emails, websites and addresses are replaced only when their build step returns
     * entries. An exception is recorded and leaves the card with whatever changes were made before
     * it.
     */
    private fun syncWithNetworks(meCard: MeCardEntity) {
        try {
            // Holds only the networks that are logged in now, keyed by type. Both phases and every
            // resolver read this same map.
            val loggedInNetworks = SocialNetworkManagers.getSocialNetworksByType()
            // delete all removed network sources
            meCard.socialNetworks?.let { sourcedSocialNetworkUids ->
                val itr = sourcedSocialNetworkUids.iterator()
                while (itr.hasNext()) {
                    val sourcedNetwork = itr.next()
                    val sourceNetworkType =
                        SocialNetworkType.getNetworkTypeFromNetworkTypeStr(sourcedNetwork.networkType)
                    // loggedInNetworks holds only the networks that are logged in now, so a source
                    // missing from it means that network was logged out.
                    if (!loggedInNetworks.containsKey(sourceNetworkType)) {
                        itr.remove()
                        val propertiesMetaData = meCard.propertiesMetaData

                        propertiesMetaData.firstNameMetaData.sources
                            ?.takeIf { it.contains(sourcedNetwork.networkType) }
                            ?.let {
                                meCard.removeFirstName()
                            }

                        // If the stored type string maps to no SocialNetworkType, the !! throws
                        // here, and the outer catch ends the whole sync for this card.
                        val sourceNetworkName =
                            sourceNetworkType!!.socialNetworkTypeStr

                        // Each single-valued field is cleared when its sources list contains the
                        // removed network's name anywhere, not only as the first entry.
                        propertiesMetaData.lastNameMetaData.sources
                            ?.takeIf { it.contains(sourceNetworkName) }
                            ?.apply {
                                meCard.removeLastName()
                            }

                        propertiesMetaData.middleNameMetaData.sources
                            ?.takeIf { it.contains(sourceNetworkName) }
                            ?.apply {
                                meCard.removeMiddleName()
                            }

                        propertiesMetaData.jobTitleMetaData.sources
                            ?.takeIf { it.contains(sourceNetworkName) }
                            ?.apply {
                                meCard.removeJobTitle()
                            }

                        propertiesMetaData.imageUriMetaData.sources
                            ?.takeIf { it.contains(sourceNetworkName) }
                            ?.apply {
                                meCard.removeImage()
                            }

                        propertiesMetaData.companyMetaData.sources
                            ?.takeIf { it.contains(sourceNetworkName) }
                            ?.apply {
                                meCard.removeCompany()
                            }

                        propertiesMetaData.birthdayMetaData.sources
                            ?.takeIf { it.contains(sourceNetworkName) }
                            ?.apply {
                                meCard.removeBirthday()
                            }

                        meCard.addresses
                            ?.takeIf { it.isNotEmpty() }
                            ?.apply {
                                // sources runs parallel to the address list, so both lose index i
                                // together, and i is stepped back to recheck the element that
                                // moved into slot i. Example: sources [A, MECARD, A] with A logged
                                // out. At i=0, A is removed, giving [MECARD, A], and i returns to
                                // 0. MECARD is kept. At i=1, A is removed. [MECARD] remains. If
                                // sources is null while addresses is non-empty, the !! throws.
                                val sources = propertiesMetaData.addressesMetaData.sources
                                var i = 0
                                while (i < size) {
                                    if (sources!![i] == sourceNetworkName) {
                                        sources.removeAt(i)
                                        removeAt(i)
                                        i--
                                    }
                                    i++
                                }
                            }


                        meCard.phones
                            ?.takeIf { it.isNotEmpty() }
                            ?.apply {
                                // Same parallel-list pruning as for addresses, applied to phones
                                // and their sources list.
                                val sources = propertiesMetaData.phonesMetaData.sources
                                var i = 0
                                while (i < size) {
                                    if (sources!![i] == sourceNetworkName) {
                                        sources.removeAt(i)
                                        removeAt(i)
                                        i--
                                    }
                                    i++
                                }
                            }


                        meCard.emails
                            ?.takeIf { it.isNotEmpty() }
                            ?.apply {
                                // Same parallel-list pruning, applied to emails and their sources
                                // list.
                                val sources = propertiesMetaData.emailsMetaData.sources
                                var i = 0
                                while (i < size) {
                                    if (sources!![i] == sourceNetworkName) {
                                        sources.removeAt(i)
                                        removeAt(i)
                                        i--
                                    }
                                    i++
                                }
                            }


                        meCard.websites
                            ?.takeIf { it.isNotEmpty() }
                            ?.apply {
                                // Same parallel-list pruning, applied to websites and their
                                // sources list.
                                val sources = propertiesMetaData.websitesMetaData.sources
                                var i = 0
                                while (i < size) {
                                    if (sources!![i] == sourceNetworkName) {
                                        sources.removeAt(i)
                                        removeAt(i)
                                        i--
                                    }
                                    i++
                                }
                            }
                    }
                }

            }

            // Rebuilt from the logged-in map, so the next run's prune phase compares against
            // exactly this set. Entries follow the map's iteration order.
            meCard.socialNetworks =
                loggedInNetworks.values.mapTo(ArrayList()) { network ->
                    LabeledValue.SocialNetworkEntry().apply {
                        uid = network.uId
                        networkType = network.type.socialNetworkTypeStr
                    }
                }

            // Every resolver is called with isMe true. Each one therefore takes a network value
            // unless the field's first recorded source is the MECARD string, which keeps that
            // value as it is.
            val firstNameField = resolveFirstName(meCard, loggedInNetworks, true)
            if (firstNameField.value != null) {
                meCard.setFirstName(firstNameField.value,
                    firstNameField.source)
            }
            val lastNameField = resolveLastName(meCard, loggedInNetworks, true)
            if (lastNameField.value != null) {
                meCard.setLastName(lastNameField.value,
                    lastNameField.source)
            }
            // Fields built from sync containers record their DataSource sourceNum as a string. The
            // name resolvers record the network type string instead.
            val companyField = buildCompanyField(meCard, loggedInNetworks, true)
            if (companyField != null) {
                meCard.setCompany(companyField.company, companyField.dataSource.sourceNum.toString())
            }
            val middleNameField = resolveMiddleName(meCard, loggedInNetworks, true)
            if (middleNameField.value != null) {
                meCard.setMiddleName(middleNameField.value,
                    middleNameField.source)
            }
            // A birthdate field without a date is skipped, so the card's birthday keeps its
            // earlier value.
            val birthdateField = buildBirthdateField(meCard, loggedInNetworks, true)
            if (birthdateField != null) {
                val birthdate = birthdateField.birthdate
                if (birthdate != null) {
                    meCard.setBirthday(birthdate, birthdateField.dataSource.sourceNum.toString())
                }
            }
            val jobTitleField = buildJobTitleField(meCard, loggedInNetworks, true)
            if (jobTitleField != null) {
                meCard.setJobTitle(jobTitleField.jobTitle, jobTitleField.dataSource.sourceNum.toString())
            }
            val photoField = buildPhotoField(meCard, loggedInNetworks, true)
            if (photoField != null) {
                meCard.setImageUri(photoField.url, photoField.dataSource.sourceNum.toString())
            }
            // The thumbnail resolved here is stored as the image id, tagged with the same source
            // string the resolver returned.
            val imageIdField = resolveThumbnailUrl(meCard, loggedInNetworks, true)
            if (imageIdField.value != null) {
                meCard.setImageId(imageIdField.value, imageIdField.source)
            }

            val phonesFields = buildPhoneFields(meCard, loggedInNetworks)
            val phonesSourcedValues = SourcedValues<String>()
            for (field in phonesFields) {
                val sourceValue = LabeledValue<String>()
                sourceValue.type =
                    field.phone.type.phoneTypeName
                sourceValue.value = field.phone.number
                // An entry is marked main when its number equals the stored full phone number.
                // Several entries can be marked main when they repeat that number.
                sourceValue.isMain = field.phone.number == preferences.fullPhoneNumber
                phonesSourcedValues.labeledValues.add(sourceValue)
                phonesSourcedValues.values.add(field.dataSource.sourceNum.toString())
            }
            // When no phone survives the merge, one main entry with the stored number, sourced
            // MECARD, keeps the list from being set empty. Its value is null when no number is
            // stored.
            if (phonesSourcedValues.labeledValues.isEmpty()) {
                val sourceValue = LabeledValue<String>()
                sourceValue.value = preferences.fullPhoneNumber
                sourceValue.isMain = true
                sourceValue.type = "main"
                phonesSourcedValues.labeledValues.add(sourceValue)
                phonesSourcedValues.values.add(SocialNetworkType.MECARD.socialNetworkTypeStr)
            }
            meCard.setPhones(phonesSourcedValues.labeledValues, phonesSourcedValues.values)
            val emailsFields = buildEmailFields(meCard, loggedInNetworks)
            // An empty result leaves the existing emails as they are. Entries from logged-out
            // networks were already removed in the prune phase.
            if (emailsFields.isNotEmpty()) {
                val emailsSourcedValues = SourcedValues<String>()
                for (field in emailsFields) {
                    val sourceValue = LabeledValue<String>()
                    sourceValue.type =
                        field.email.type.emailTypeName
                    sourceValue.value = field.email.address
                    emailsSourcedValues.labeledValues.add(sourceValue)
                    emailsSourcedValues.values.add(field.dataSource.sourceNum.toString())
                }
                meCard.setEmails(emailsSourcedValues.labeledValues, emailsSourcedValues.values)
            }
            val websiteFields = buildWebsiteFields(meCard, loggedInNetworks)
            // As with emails, an empty result leaves the card's websites as they are.
            if (websiteFields.isNotEmpty()) {
                val websiteSourcedValues = SourcedValues<String>()
                for (field in websiteFields) {
                    val address = field.website
                    val webSite = LabeledValue<String>()
                    webSite.type =
                        address.type.typeName
                    webSite.value = address.address
                    websiteSourcedValues.labeledValues.add(webSite)
                    websiteSourcedValues.values.add(field.dataSource.sourceNum.toString())
                }
                meCard.setWebsites(websiteSourcedValues.labeledValues, websiteSourcedValues.values)
            }

            val addressFields = buildAddressFields(meCard, loggedInNetworks)
            if (addressFields.isNotEmpty()) {
                val addressSourcedValues = SourcedValues<Address2>()
                for (field in addressFields) {
                    // A field without an address is skipped before either list is appended, so
                    // labeledValues and values stay the same length.
                    val address = field.address
                        ?: continue
                    val sourceValue = LabeledValue<Address2>()
                    sourceValue.type = address.type.addressTypeName
                    val value = Address2().apply {
                        street = address.street
                        city = address.city
                        state = address.state
                        country = address.country
                    }
                    sourceValue.value = value
                    addressSourcedValues.labeledValues.add(sourceValue)
                    addressSourcedValues.values.add(field.dataSource.sourceNum.toString())
                }
                meCard.setAddresses(addressSourcedValues.labeledValues, addressSourcedValues.values)
            }
        } catch (e: Exception) {
            CrashReporter.recordException(e)
        }
    }

    /**
     * With isMe true, the primary network chosen by SocialNetworkSelector supplies the name unless
     * the first recorded source is MECARD. Its firstName is returned even when null, and the
     * caller then keeps the existing name. With no primary network, or a MECARD first source, the
     * result is (null, null). The non-isMe path decides by the first recorded source and falls
     * back to the card's own non-empty name, tagged MECARD.
     */
    private fun resolveFirstName(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): SourcedValue<String> {
        if (isMe) {
            val sources = meCard.propertiesMetaData.firstNameMetaData.sources
            if (sources.isNullOrEmpty() || sources[0] != SocialNetworkType.MECARD.socialNetworkTypeStr) {
                SocialNetworkSelector
                    .findPrimaryNetwork(networksForContactMap.values)?.let { network ->
                        return SourcedValue(
                            network.firstName,
                            network.type.socialNetworkTypeStr
                        )
                    }
            }
        } else {
            meCard.propertiesMetaData.firstNameMetaData?.sources?.takeIf {
                it.isNotEmpty()
            }?.let { sources ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(sources[0])
                val firstName = meCard.firstName
                // When the first source names a network missing from the map, the card's own name
                // is kept and re-tagged as MECARD, or (null, null) is returned when that name is
                // null or empty.
                if (sourceNetworkType != SocialNetworkType.MECARD) {
                    val sourceNetwork = networksForContactMap[sourceNetworkType]
                    if (sourceNetwork == null) {
                        return if (!firstName.isNullOrEmpty()) {
                            SourcedValue(firstName, SocialNetworkType.MECARD.socialNetworkTypeStr)
                        } else {
                            SourcedValue(null, null)
                        }
                    }
                    if (sourceNetwork.firstName != null) {
                        return SourcedValue(
                            sources[0],
                            sourceNetwork.firstName
                        )
                    }
                }
                if (!firstName.isNullOrEmpty()) {
                    return SourcedValue(firstName, SocialNetworkType.MECARD.socialNetworkTypeStr)
                }
                return SourcedValue(null, null)
            }
        }
        return SourcedValue(null, null)
    }

    /**
     * Same selection as resolveFirstName, applied to the middle name. In the non-isMe path, a
     * logged-in source network with a non-null middle name wins and keeps sources[0] as its
     * source.
     */
    private fun resolveMiddleName(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): SourcedValue<String> {
        if (isMe) {
            val sources = meCard.propertiesMetaData.middleNameMetaData.sources
            if (sources.isNullOrEmpty() || sources[0] != SocialNetworkType.MECARD.socialNetworkTypeStr) {
                SocialNetworkSelector.findPrimaryNetwork(networksForContactMap.values)?.let {
                    return SourcedValue(
                        it.middleName,
                        it.type.socialNetworkTypeStr
                    )
                }
            }
        } else {
            meCard.propertiesMetaData.middleNameMetaData?.sources?.takeIf {
                it.isNotEmpty()
            }?.let { sources ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources[0]
                )
                val middleName = meCard.middleName
                if (sourceNetworkType != SocialNetworkType.MECARD) {
                    val sourceNetwork = networksForContactMap[sourceNetworkType]
                    if (sourceNetwork == null) {
                        return if (!middleName.isNullOrEmpty()) {
                            SourcedValue(
                                middleName,
                                SocialNetworkType.MECARD.socialNetworkTypeStr
                            )
                        } else {
                            SourcedValue(null, null)
                        }
                    }
                    if (sourceNetwork.middleName != null) {
                        return SourcedValue(sourceNetwork.middleName, sources[0])
                    }
                }
                if (!middleName.isNullOrEmpty()) {
                    return SourcedValue(middleName, SocialNetworkType.MECARD.socialNetworkTypeStr)
                }
                return SourcedValue(null, null)
            }
        }
        return SourcedValue(null, null)
    }

    /**
     * Same selection as resolveMiddleName, applied to the last name, with the same MECARD fallback
     * when the source network is missing or has no last name.
     */
    private fun resolveLastName(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): SourcedValue<String> {
        if (isMe) {
            val sources = meCard.propertiesMetaData.lastNameMetaData.sources
            if (sources.isNullOrEmpty() || sources[0] != SocialNetworkType.MECARD.socialNetworkTypeStr) {
                SocialNetworkSelector.findPrimaryNetwork(networksForContactMap.values)?.let {
                    return SourcedValue(
                        it.lastName,
                        it.type.socialNetworkTypeStr
                    )
                }
            }
        } else {
            meCard.propertiesMetaData.lastNameMetaData?.sources?.takeIf {
                it.isNotEmpty()
            }?.let { sources ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources[0]
                )
                val lastName = meCard.lastName
                if (sourceNetworkType != SocialNetworkType.MECARD) {
                    val sourceNetwork = networksForContactMap[sourceNetworkType]
                    if (sourceNetwork == null) {
                        return if (!lastName.isNullOrEmpty()) {
                            SourcedValue(
                                lastName,
                                SocialNetworkType.MECARD.socialNetworkTypeStr
                            )
                        } else {
                            SourcedValue(null, null)
                        }
                    }
                    if (sourceNetwork.lastName != null) {
                        return SourcedValue(sourceNetwork.lastName, sources[0])
                    }
                }
                if (!lastName.isNullOrEmpty()) {
                    return SourcedValue(lastName, SocialNetworkType.MECARD.socialNetworkTypeStr)
                }
                return SourcedValue(null, null)
            }
        }
        return SourcedValue(null, null)
    }

    /**
     * With isMe true, unless the first source is MECARD, it takes the job title from the network
     * that SocialNetworkSelector picks for JOB_TITLE. That field is used only when
     * isAllowedToBeSavedInDevice is true, and null is returned otherwise. In the non-isMe path, a
     * logged-in source network's own field object is returned. Otherwise a new MECARD field is
     * built from the card's non-empty job title.
     */
    private fun buildJobTitleField(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): JobTitleSyncField? {
        var field: JobTitleSyncField? = null
        if (isMe) {
            val sources = meCard.propertiesMetaData.jobTitleMetaData.sources
            if (sources.isNullOrEmpty() || sources[0] != SocialNetworkType.MECARD.socialNetworkTypeStr) {
                val container = SocialNetworkSelector.findNetworkForField(
                    networksForContactMap.values, SyncFieldType.JOB_TITLE
                )
                if (container != null && container.jobTitle != null
                    && container.jobTitle.isAllowedToBeSavedInDevice
                ) {
                    field = container.jobTitle
                }
            }
        } else if (meCard.propertiesMetaData.jobTitleMetaData != null) {
            val sources = meCard.propertiesMetaData.jobTitleMetaData.sources
            if (!sources.isNullOrEmpty()) {
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources[0]
                )
                val jobTitle = meCard.jobTitle
                // A source network that is no longer in the map turns the card's current value
                // into a MECARD field instead of dropping it.
                if (sourceNetworkType != SocialNetworkType.MECARD) {
                    val sourceNetwork =
                        networksForContactMap[sourceNetworkType]
                    if (sourceNetwork == null) {
                        return if (!jobTitle.isNullOrEmpty()) {
                            JobTitleSyncField(true, DataSource.MECARD, jobTitle)
                        } else {
                            null
                        }
                    }
                    if (sourceNetwork.jobTitle != null) {
                        return sourceNetwork.jobTitle
                    }
                }
                if (!jobTitle.isNullOrEmpty()) {
                    field = JobTitleSyncField(true, DataSource.MECARD, jobTitle)
                }
            }
        }
        return field
    }

    /**
     * Same rules as buildJobTitleField, using the COMPANY field type and the card's company value.
     */
    private fun buildCompanyField(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): CompanySyncField? {
        var field: CompanySyncField? = null
        if (isMe) {
            val sources = meCard.propertiesMetaData.companyMetaData.sources
            if (sources.isNullOrEmpty() || sources[0] != SocialNetworkType.MECARD.socialNetworkTypeStr) {
                val container = SocialNetworkSelector.findNetworkForField(
                    networksForContactMap.values, SyncFieldType.COMPANY
                )
                if (container != null && container.company != null
                    && container.company.isAllowedToBeSavedInDevice
                ) {
                    field = container.company
                }
            }
        } else if (meCard.propertiesMetaData.companyMetaData != null) {
            val sources = meCard.propertiesMetaData.companyMetaData.sources
            if (!sources.isNullOrEmpty()) {
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources[0]
                )
                val company = meCard.company
                if (sourceNetworkType != SocialNetworkType.MECARD) {
                    val sourceNetwork =
                        networksForContactMap[sourceNetworkType]
                    if (sourceNetwork == null) {
                        return if (!company.isNullOrEmpty()) {
                            CompanySyncField(true, DataSource.MECARD, company)
                        } else {
                            null
                        }
                    }
                    if (sourceNetwork.company != null) {
                        return sourceNetwork.company
                    }
                }
                if (!company.isNullOrEmpty()) {
                    field = CompanySyncField(true, DataSource.MECARD, company)
                }
            }
        }
        return field
    }

    /**
     * Same rules as buildJobTitleField, using BIRTHDATE. The card's birthday is kept only when it
     * is non-null, with no emptiness test.
     */
    private fun buildBirthdateField(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): BirthdateSyncField? {
        var field: BirthdateSyncField? = null
        if (isMe) {
            val sources = meCard.propertiesMetaData.birthdayMetaData.sources
            if (sources.isNullOrEmpty() || sources[0] != SocialNetworkType.MECARD.socialNetworkTypeStr) {
                val container = SocialNetworkSelector.findNetworkForField(
                    networksForContactMap.values, SyncFieldType.BIRTHDATE
                )
                if (container != null && container.birthdate != null
                    && container.birthdate.isAllowedToBeSavedInDevice
                ) {
                    field = container.birthdate
                }
            }
        } else if (meCard.propertiesMetaData.birthdayMetaData != null) {
            val sources = meCard.propertiesMetaData.birthdayMetaData.sources
            if (!sources.isNullOrEmpty()) {
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources[0]
                )
                if (sourceNetworkType != SocialNetworkType.MECARD) {
                    val sourceNetwork =
                        networksForContactMap[sourceNetworkType]
                    if (sourceNetwork == null) {
                        if (meCard.birthday == null) {
                            return null
                        }
                        return BirthdateSyncField(true, DataSource.MECARD, meCard.birthday)
                    }
                    if (sourceNetwork.birthdate != null) {
                        return sourceNetwork.birthdate
                    }
                }
                if (meCard.birthday == null) {
                    return null
                }
                field = BirthdateSyncField(true, DataSource.MECARD, meCard.birthday)
            }
        }
        return field
    }

    /**
     * The image source is the first entry of the image metadata sources, and sourceNetwork is that
     * network's entry in the map, if any. With isMe true and the card saved before, only that
     * recorded network supplies a photo, taking its bigPhoto without the
     * isAllowedToBeSavedInDevice check. Before the first save, and when the recorded source is not
     * MECARD, the network picked by findPhotoNetwork is used if its bigPhoto is present and
     * allowed. Null means the caller leaves the image untouched.
     */
    private fun buildPhotoField(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): PhotoSyncField? {
        var field: PhotoSyncField? = null
        val sourceName = meCard.propertiesMetaData.imageUriMetaData?.sources?.getOrNull(0)
        val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
            sourceName
        )
        val sourceNetwork: SyncFieldsContainer? =
            sourceNetworkType?.let { type -> networksForContactMap[type] }
        if (isMe) {
            if (preferences.isMeCardSavedBefore) {
                if (sourceNetwork != null) {
                    field = sourceNetwork.bigPhoto
                }
            } else if (SocialNetworkType.MECARD != sourceNetworkType) {
                val photoNetwork: SyncFieldsContainer? =
                    SocialNetworkSelector.findPhotoNetwork(networksForContactMap.values)
                if (photoNetwork != null && photoNetwork.bigPhoto != null
                    && photoNetwork.bigPhoto.isAllowedToBeSavedInDevice
                ) {
                    field = photoNetwork.bigPhoto
                }
            }
        } else if (sourceName != null) {
            // The whole condition holds only when sourceNetwork is non-null, its bigPhoto is
            // non-null, and the type is not MECARD. In every other case the card's own non-empty
            // imageUri becomes a MECARD photo field.
            if (sourceNetworkType != SocialNetworkType.MECARD
                && (sourceNetwork == null || sourceNetwork.bigPhoto != null) && sourceNetwork != null
            ) {
                field = sourceNetwork.bigPhoto
            } else {
                val imageUri = meCard.imageUri
                if (!imageUri.isNullOrEmpty()) {
                    field = PhotoSyncField(true, DataSource.MECARD, imageUri)
                }
            }
        }
        return field
    }

    /**
     * Follows the same branches as buildPhotoField so the thumbnail comes from the same network as
     * the photo. Before the first save, the gate still tests bigPhoto and its permission, yet
     * returns the thumbnail. In the non-isMe path, a missing or MECARD source falls back to the
     * card's thumbnailUrl, or to imageId when thumbnailUrl is null or empty. Example: thumbnailUrl
     * null and imageId "x" gives ("x", MECARD).
     */
    private fun resolveThumbnailUrl(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
        isMe: Boolean,
    ): SourcedValue<String> {
        val sourceName = meCard.propertiesMetaData.imageUriMetaData?.sources?.getOrNull(0)
        val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
            sourceName
        )
        val sourceNetwork =
            sourceNetworkType?.let { type -> networksForContactMap[type] }
        if (isMe) {
            if (preferences.isMeCardSavedBefore) {
                sourceNetwork?.let { network ->
                    return SourcedValue(
                        network.thumbnail,
                        network.type.socialNetworkTypeStr
                    )
                }
            } else if (SocialNetworkType.MECARD != sourceNetworkType) {
                val photoNetwork =
                    SocialNetworkSelector.findPhotoNetwork(networksForContactMap.values)
                if (photoNetwork != null && photoNetwork.bigPhoto != null && photoNetwork.bigPhoto.isAllowedToBeSavedInDevice) {
                    return SourcedValue(
                        photoNetwork.thumbnail,
                        photoNetwork.type.socialNetworkTypeStr
                    )
                }
            }
        } else if (sourceName != null) {
            val thumbnailUrl = meCard.thumbnailUrl
            return if (sourceNetworkType != SocialNetworkType.MECARD
                && (sourceNetwork == null || sourceNetwork.thumbnail != null)
            ) {
                if (sourceNetwork == null) {
                    // Returns (null, null) only when both stored values are null. Otherwise it
                    // uses the thumbnail URL, or the image id when the URL is empty.
                    if (thumbnailUrl == null && meCard.imageId == null) {
                        SourcedValue(null, null)
                    } else {
                        SourcedValue(
                            if (thumbnailUrl.isNullOrEmpty()) meCard.imageId else thumbnailUrl,
                            SocialNetworkType.MECARD.socialNetworkTypeStr
                        )
                    }
                } else {
                    SourcedValue(sourceNetwork.thumbnail, sourceName)
                }
            } else {
                SourcedValue(
                    if (thumbnailUrl.isNullOrEmpty()) meCard.imageId else thumbnailUrl,
                    SocialNetworkType.MECARD.socialNetworkTypeStr
                )
            }
        }
        return SourcedValue(null, null)
    }

    /**
     * Walks the card's phones with their parallel sources list. An entry sourced MECARD, or from a
     * logged-in network that has no phones, is kept as a MECARD field. An entry from a network
     * that is not logged in is kept as a MECARD field when its value is non-null. An entry from a
     * logged-in network with phones is replaced by all of that network's phones, added once.
     * Example: sources [A, A, MECARD] with A logged in and holding 3 phones gives 3 A fields, then
     * 1 MECARD field.
     */
    private fun buildPhoneFields(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
    )
            : List<PhoneSyncField> {
        val arrayList = ArrayList<PhoneSyncField>()

        meCard.phones.takeIf {
            it != null
                    && it.isNotEmpty()
        }?.let { phones ->
            val sources = meCard.propertiesMetaData.phonesMetaData.sources
            // HashSet.add returns false for a type already seen, so each network's full list is
            // appended only at its first entry.
            val alreadyThere = HashSet<SocialNetworkType?>()
            phones.forEachIndexed { index, label ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources!![index]
                )
                val sourceNetwork = networksForContactMap[sourceNetworkType]
                if (sourceNetworkType != SocialNetworkType.MECARD
                    && (sourceNetwork == null || !sourceNetwork.phones.isNullOrEmpty())
                ) {
                    if (sourceNetwork == null) {
                        if (label != null && label.value != null) {
                            arrayList.add(
                                PhoneSyncField(
                                    true, DataSource.MECARD,
                                    Phone(label.value, PhoneTypeUtils.getType(label.type))
                                )
                            )
                        }
                    } else if (alreadyThere.add(sourceNetworkType)) {
                        arrayList.addAll(
                            sourceNetwork.phones!!
                        )
                    }
                } else {
                    arrayList.add(
                        PhoneSyncField(
                            true,
                            DataSource.MECARD,
                            Phone(
                                label!!.value,
                                PhoneTypeUtils.getType(label.type)
                            )
                        )
                    )
                }
            }
        }

        return arrayList
    }

    /**
     * Same per-entry rules as buildPhoneFields. The difference is that an entry from a network
     * that is not logged in is kept only when its label type is non-null.
     */
    private fun buildEmailFields(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
    )
            : List<EmailSyncField> {
        val arrayList = ArrayList<EmailSyncField>()

        meCard.emails.takeIf {
            it != null
                    && it.isNotEmpty()
        }?.let { emails ->
            val sources = meCard.propertiesMetaData.emailsMetaData.sources
            val alreadyThere = HashSet<SocialNetworkType?>()
            emails.forEachIndexed { index, label ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources!![index]
                )
                val socialNetwork = networksForContactMap[sourceNetworkType]
                if (sourceNetworkType != SocialNetworkType.MECARD
                    && (socialNetwork == null || !socialNetwork.emails.isNullOrEmpty())
                ) {
                    if (socialNetwork == null) {
                        if (label != null && label.type != null) {
                            arrayList.add(
                                EmailSyncField(
                                    true, DataSource.MECARD,
                                    Email(
                                        EmailTypeUtils.getType(label.type),
                                        label.value ?: ""
                                    )
                                )
                            )
                        }
                    } else if (alreadyThere.add(
                            sourceNetworkType
                        )
                    ) {
                        arrayList.addAll(
                            socialNetwork.emails
                        )
                    }
                } else {
                    arrayList.add(
                        EmailSyncField(
                            true, DataSource.MECARD,
                            Email(
                                EmailTypeUtils.getType(label!!.type),
                                label.value ?: ""
                            )
                        )
                    )
                }
            }
        }

        return arrayList
    }

    /**
     * Same per-entry rules as buildPhoneFields, applied to websites. An entry from a network that
     * is not logged in is kept when its value is non-null.
     */
    private fun buildWebsiteFields(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
    )
            : List<WebsiteSyncField> {
        val arrayList = ArrayList<WebsiteSyncField>()

        meCard.websites.takeIf {
            it != null
                    && it.isNotEmpty()
        }?.let { websites ->
            val sources = meCard.propertiesMetaData.websitesMetaData.sources
            val alreadyThere = HashSet<SocialNetworkType?>()

            websites.forEachIndexed { index, label ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources!![index]
                )
                val sourceNetwork = networksForContactMap[sourceNetworkType]
                if (sourceNetworkType != SocialNetworkType.MECARD
                    && (sourceNetwork == null || !sourceNetwork.websites.isNullOrEmpty())
                ) {
                    if (sourceNetwork == null) {
                        if (label != null && label.value != null) {
                            arrayList.add(
                                WebsiteSyncField(
                                    true, DataSource.MECARD,
                                    Website(
                                        label.value,
                                        WebsiteTypeUtils.getType(label.type)
                                    )
                                )
                            )
                        }
                    } else if (alreadyThere.add(sourceNetworkType)) {
                        arrayList.addAll(
                            sourceNetwork.websites
                        )
                    }
                } else {
                    arrayList.add(
                        WebsiteSyncField(
                            true, DataSource.MECARD,
                            Website(label!!.value,
                                WebsiteTypeUtils.getType(label.type))
                        )
                    )
                }
            }
        }
        return arrayList
    }

    /**
     * Same per-entry rules as buildPhoneFields, applied to addresses. The street, city, state and
     * country of a kept entry are copied into a new Address, typed through AddressTypeUtils.
     */
    private fun buildAddressFields(
        meCard: MeCardEntity,
        networksForContactMap: Map<SocialNetworkType, SocialNetwork>,
    )
            : List<AddressSyncField> {
        val arrayList = ArrayList<AddressSyncField>()

        meCard.addresses.takeIf {
            it != null
                    && it.isNotEmpty()
        }?.let { addresses ->
            val sources = meCard.propertiesMetaData.addressesMetaData.sources

            val alreadyThere = HashSet<SocialNetworkType?>()
            addresses.forEachIndexed { index, label ->
                val sourceNetworkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(
                    sources!![index]
                )
                val sourceNetwork = networksForContactMap[sourceNetworkType]
                if (sourceNetworkType != SocialNetworkType.MECARD
                    && (sourceNetwork == null || !sourceNetwork.addresses.isNullOrEmpty())
                ) {
                    if (sourceNetwork == null) {
                        // Only entries with a non-null address value are kept. The !! on the label
                        // itself throws when the entry is null.
                        label!!.value?.let {
                            arrayList.add(
                                AddressSyncField(
                                    true, DataSource.MECARD,
                                    Address(
                                        it.street,
                                        it.city,
                                        it.state,
                                        it.country,
                                        AddressTypeUtils.getType(label.type)
                                    )
                                )
                            )
                        }
                    } else if (alreadyThere.add(sourceNetworkType)) {
                        arrayList.addAll(
                            sourceNetwork.addresses
                        )
                    }
                } else {
                    arrayList.add(
                        AddressSyncField(
                            true, DataSource.MECARD,
                            Address(
                                label!!.value!!.street,
                                label.value!!.city,
                                label.value!!.state,
                                label.value!!.country,
                                AddressTypeUtils.getType(label.type)
                            )
                        )
                    )
                }
            }
        }

        return arrayList
    }

    companion object {
        /**
         * Created when the companion is first loaded. Its init block then registers with
         * SNLoginManager and reads the stored card.
         */
        @JvmField
        val instance = MeCardManager()

        /**
         * Runs on the main thread for saveMeCard. The card's image fields change only when the
         * response has both a thumbnail URL and an image URL. The image URL is stored as both
         * imageUri and imageId, tagged MECARD, alongside the new thumbnail.
         */
        private fun applyUploadResponse(
            responseFinal: DCUploadMeCardResponse,
            meCard: MeCardEntity,
            manager: MeCardManager,
            countDownLatch: CountDownLatch,
        ) {
            val thumbnailUrl = responseFinal.uploadedThumbnailUrl
            val imageUrl = responseFinal.uploadedImageUrl
            if (thumbnailUrl != null && imageUrl != null) {
                meCard.setThumbnailUrl(thumbnailUrl)
                meCard.setImageUri(
                    imageUrl,
                    SocialNetworkType.MECARD.socialNetworkTypeStr
                )
                meCard.setImageId(
                    imageUrl,
                    SocialNetworkType.MECARD.socialNetworkTypeStr
                )
            }
            // The temporary photo path is cleared whether or not URLs came back. countDown comes
            // last, so saveMeCard resumes only after all these writes.
            manager.preferences.meCardTempPhotoPath = null
            countDownLatch.countDown()
        }

        /**
         * Called through the handler post in refreshFromNetworks, so each onMeCardUpdate runs on
         * the main thread, in registration order.
         */
        private fun notifyListeners(manager: MeCardManager) {
            manager.listeners.forEach {
                it.onMeCardUpdate()
            }
        }
    }

    /**
     * Registration happens before the stored card is read. The card from preferences may be null,
     * and fetchMeCard or setMeCardFromBuilder then supplies one.
     */
    init {
        SNLoginManager.addListener(this)
        currentMeCard = preferences.getMeCard()
    }
}
