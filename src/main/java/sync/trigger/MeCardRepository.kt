package sync.trigger

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.prefs.AppPreferences
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.social_networks.SocialNetworkType
import mecard.sync.MeCardManager
import model.LabeledValue
import rows.ManualMatchDialogFragment

/**
 * The user's MeCard and its pending save: the MeCard screen collects edits (prepare, then the
 * setters), and MeCardSavingWorker applies and uploads them through loadMeCard.
 */
object MeCardRepository {
    @JvmStatic
    val instance: MeCardRepository get() = this

    @Volatile
    private var saving = false

    private var pendingEdit: PendingEdit? = null

    private class PendingEdit {
        var firstName: String? = null
        var lastName: String? = null
        var photoUrl: String? = null
        var photoSource: SocialNetworkType? = null
        var phones: ArrayList<LabeledValue<String>>? = null
    }

    val isSaving: Boolean get() = saving

    fun setSaving(isSaving: Boolean) {
        saving = isSaving
    }

    /**
     * Marks a save as running before its worker starts.
     */
    @UiThread
    fun startSaving() {
        saving = true
    }

    /**
     * The result of the last upload; true while none has failed.
     */
    val isSavedSuccessfully: Boolean get() = AppPreferences.isMeCardSavedSuccessfully

    fun isLastSaveSuccessful(): Boolean = isSavedSuccessfully

    /**
     * The cached card; with fetch, it is first refreshed from the server (worker thread only).
     */
    fun getMeCard(fetch: Boolean): MeCardEntity? =
        if (fetch) MeCardManager.instance.fetchMeCard(true) else MeCardManager.instance.cachedMeCard

    /**
     * Starts a new pending save, dropping edits collected before.
     */
    @UiThread
    @Synchronized
    fun prepare() {
        pendingEdit = PendingEdit()
    }

    @Synchronized
    fun setPhoto(url: String?, networkType: SocialNetworkType) {
        pendingEdit?.apply {
            photoUrl = url
            photoSource = networkType
        }
    }

    @Synchronized
    fun setPhoneRows(phoneRows: List<ManualMatchDialogFragment?>) {
        pendingEdit?.phones = phoneRows.mapNotNullTo(ArrayList()) { it?.labeledValue }
    }

    @Synchronized
    fun setFirstName(firstName: String) {
        pendingEdit?.firstName = firstName
    }

    @Synchronized
    fun setLastName(lastName: String) {
        pendingEdit?.lastName = lastName
    }

    /**
     * Loads the card (local: the cached one only), applies the pending edits and uploads it; the
     * upload's result is then in isSavedSuccessfully. Returns null when there is no card.
     */
    @WorkerThread
    fun loadMeCard(local: Boolean): MeCardEntity? {
        val manager = MeCardManager.instance
        val meCard = (if (local) manager.cachedMeCard else manager.fetchMeCard(false)) ?: return null
        val edit = synchronized(this) { pendingEdit.also { pendingEdit = null } }
        if (edit != null) {
            val userSource = SocialNetworkType.MECARD.socialNetworkTypeStr
            edit.firstName?.let { meCard.setFirstName(it, userSource) }
            edit.lastName?.let { meCard.setLastName(it, userSource) }
            edit.phones?.takeIf { it.isNotEmpty() }?.let { phones ->
                meCard.setPhones(phones, ArrayList(phones.map { userSource }))
            }
            edit.photoSource?.let { source ->
                // A network photo replaces the photo the user picked on the device.
                AppPreferences.meCardTempPhotoPath = null
                meCard.setImageUri(edit.photoUrl, source.socialNetworkTypeStr)
                meCard.setImageId(edit.photoUrl, source.socialNetworkTypeStr)
            }
        }
        manager.saveMeCard(meCard)
        return meCard
    }
}
