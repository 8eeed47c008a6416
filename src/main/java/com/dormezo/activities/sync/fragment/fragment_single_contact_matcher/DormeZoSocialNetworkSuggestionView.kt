/*
 * Builds one row that suggests a social-network profile as a match for a device contact, with its
 * name, network logo, photo and a few field values. The photo comes from the image cache when it
 * is there. Otherwise a placeholder with a computed background is shown while an ImageLoadTask
 * fetches the photo, and cancelLoadingTasks can stop that task. Row taps go to the
 * NetworkSuggestionsGroupController in groupController, which picks the check state and calls
 * setChecked back. MECARD rows hide the checkbox and do not forward taps.
 */
package com.dormezo.activities.sync.fragment.fragment_single_contact_matcher

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.UiThread
import app.contacts.util.PhoneNumbers
import app.contacts.util.SocialProfileOpener
import app.ui.binding.PersonMatchItemBinding
import app.util.StringUtils2
import app.util.setTextOrHide
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.AddressSyncField
import com.dormezo.sync.sync_model.CompanySyncField
import com.dormezo.sync.sync_model.EmailSyncField
import com.dormezo.sync.sync_model.JobTitleSyncField
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.sync.sync_model.WebsiteSyncField
import com.dormezo.sync.sync_model.extractors.ISyncFieldCollectionExtractor
import com.dormezo.sync.sync_model.extractors.ISyncFieldExtractor
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.ui.ViewFader
import com.dormezo.tools.ui.customViews.DormeZoCheckableRelativeLayout
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ImageAccessHelper
import imageloading.ImageLoadTask

class DormeZoSocialNetworkSuggestionView(context: Context, contactEntity: SyncContactHolder, socialNetworkType: SocialNetworkType, @JvmField val networkEntity: SocialNetwork, private val networkFriendsImagesFinishedLoadingListener: SingleContactMatcherFragment.INetworkFriendsImagesFinishedLoadingListener?) : DormeZoCheckableRelativeLayout(context) {

    /**
     * Set by NetworkSuggestionsGroupController.addViewToGroup. While it is still null, row taps do
     * nothing.
     */
    @JvmField
    var groupController: NetworkSuggestionsGroupController? = null

    private val contact: SyncDeviceContact = contactEntity.contact

    /**
     * The group controller uses a MECARD row as the fallback active item when the checked row is
     * deselected.
     */
    @JvmField
    val isMeCardNetworkType: Boolean = socialNetworkType == SocialNetworkType.MECARD

    private val binding = PersonMatchItemBinding.inflate(LayoutInflater.from(context), this, true)

    private var imageBitmap: Bitmap? = null

    private var downloadImageTask: ImageLoadTask? = null

    init {
        binding.isMatchCheckBox.visibility = if (isMeCardNetworkType) View.GONE else View.VISIBLE

        binding.friendNameTextView.text = this.networkEntity.fullName
        binding.networkIconImage.setImageResource(this.networkEntity.type.socialNetworkResources.networkLogoRounded)

        if (!isMeCardNetworkType) {
            binding.wrapperLayout.setOnClickListener { groupController?.onCheckBoxPressed(this@DormeZoSocialNetworkSuggestionView) }
        }

        // The context must be an Activity, or the cast throws when the photo is tapped.
        binding.friendPhotoImageView.setOnClickListener { SocialProfileOpener.open(context as Activity, this@DormeZoSocialNetworkSuggestionView.networkEntity.type.socialNetworkTypeBase, this@DormeZoSocialNetworkSuggestionView.networkEntity) }

        initDescriptionTextView()

        // The cache is looked up by the thumbnail value, the same key the download task uses.
        val bitmap = ImageAccessHelper.INSTANCE.getBitmapFromCache(this.networkEntity.thumbnail)
        if (bitmap != null) {
            this.imageBitmap = bitmap
            setImageBitmap(this.imageBitmap)
        } else {
            // The placeholder colour comes from both the contact and the network entity.
            val background = CircularImageLoader.getBackgroundColorToUse(contact.contactPhoneNumber, contact.contactKey, this.networkEntity.thumbnail, this.networkEntity.fullName)
            binding.friendPhotoImageView.setImageResource(R.drawable.ic_identity_white, background)

            val task = object : ImageLoadTask(this.networkEntity.thumbnail) {
                // A null result keeps the placeholder. The listener is told only when a bitmap
                // actually arrives.
                override fun onPostExecute(result: Bitmap?) {
                    if (result != null) {
                        networkFriendsImagesFinishedLoadingListener?.onNetworkFriendsImagesFinishedLoading()
                        this@DormeZoSocialNetworkSuggestionView.imageBitmap = result
                        this@DormeZoSocialNetworkSuggestionView.setImageBitmap(result)
                        ViewFader.fadeIn(binding.friendPhotoImageView)
                    }
                }
            }
            // The task is kept so that cancelLoadingTasks can cancel it later.
            downloadImageTask = task
            task.execute()
        }
    }

    private fun initDescriptionTextView() {
        val descs = StringBuilder()
        for (field in SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI) {
            val syncField: Any? = if (!field.details.isCollection) {
                // Handlers are made by reflection, so each handler class needs a no-argument
                // constructor.
                val handlerObject = field.syncFieldHandlerClass.newInstance()
                (handlerObject as ISyncFieldExtractor<*>).getValue(this@DormeZoSocialNetworkSuggestionView.networkEntity)
            } else {
                val handlerObject = field.syncFieldHandlerClass.newInstance() as ISyncFieldCollectionExtractor<*>
                val fieldsList = handlerObject.getValue(this@DormeZoSocialNetworkSuggestionView.networkEntity)
                if (fieldsList == null || fieldsList.isEmpty()) {
                    // Empty or null collections add nothing. For a non-empty collection, only its
                    // first element is shown.
                    continue
                } else {
                    fieldsList[0]
                }
            }

            val desc = when (syncField) {
                is JobTitleSyncField -> syncField.jobTitle
                is CompanySyncField -> syncField.company
                is WebsiteSyncField -> syncField.website.address
                is AddressSyncField -> syncField.address?.let { StringUtils2.join(", ", it.street, it.city, it.state, it.country) }
                is EmailSyncField -> syncField.email.address
                is PhoneSyncField -> PhoneNumbers.formatNumber(syncField.phone.number)
                else -> null
            }

            if (!desc.isNullOrBlank()) {
                // A newline goes only between entries, so the text never starts with a blank line.
                if (descs.isNotEmpty()) {
                    descs.append('\n')
                }
                descs.append(desc)
            }
        }

        val finalDescText = descs.toString()
        binding.syncFieldsTextView.setTextOrHide(finalDescText)

        // With no description, the name is centred vertically. Otherwise the content is aligned to
        // the top so the extra lines fit.
        if (finalDescText.isEmpty()) {
            binding.wrapperLayout.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            binding.itemLayout.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        } else {
            binding.wrapperLayout.gravity = Gravity.START
            binding.itemLayout.gravity = Gravity.START
        }
    }


    /**
     * Only the checkbox shows the state. The group controller calls this whenever the selection
     * changes.
     */
    override fun setChecked(checked: Boolean) {
        binding.isMatchCheckBox.isChecked = checked
    }

    @UiThread
    private fun setImageBitmap(result: Bitmap?) {
        binding.friendPhotoImageView.setImageBitmap(result)
    }

    @UiThread
    fun cancelLoadingTasks() {
        downloadImageTask?.cancel(true)
    }
}
