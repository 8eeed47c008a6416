/*
 * Turns a list of ContactExtraData into RecyclerView rows that show a name, a photo or initial, a
 * strip of sync-field icons, and an indicator when a SYNC_PREMIUM network is present. The init
 * block adds a sticky-header decoration whose id and text both come from getHeader, so consecutive
 * rows with the same uppercase first letter share one header. onCreateViewHolder builds a
 * ContactsAdapterViewHolder that inflates its icons once, and onBindViewHolder then picks which
 * icons to show through updateSyncFieldsIcons. Photos load on a pool shared by every row, and the
 * owner stops that work with cancelAllTasks.
 */
package com.dormezo.activities.sync.fragment.fragment_contacts_matcher.inner_fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import app.listing.util.BindingViewHolder
import app.overlay.StickyHeaderAdapter
import app.overlay.StickyHeaderDecoratorBuilder
import app.ui.binding.ManualMatchingListItemBinding
import app.ui.binding.ManualMatchingSyncFieldBinding
import app.ui.binding.RecyclerviewSideHeaderBinding
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.sync.sync_model.extractors.ISyncFieldCollectionExtractor
import com.dormezo.sync.sync_model.extractors.ISyncFieldExtractor
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import java.util.EnumSet
import java.util.Locale
import fastscroll.PopupTextProvider
import socialnetwork.SocialNetworkSelector

class BaseMatchListAdapter(
        val context: Context,
        private val useInitialWhenNoImageFound: Boolean,
        recyclerView: RecyclerView, private val items: List<ContactExtraData>?,
        private val onItemClickListener: OnItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PopupTextProvider {

    private val circularImageLoader = CircularImageLoader()
    private val contactImagesManager = ContactImagesManager.INSTANCE
    /**
     * Every photo load in onBindViewHolder is queued here, and cancelAllTasks cancels what this
     * pool holds.
     */
    private val imageLoadingAsyncTaskThreadPool = AsyncTaskManager(1, 3, 10)
    /**
     * Pixel size passed to each load call, taken once from resources when the adapter is built.
     */
    private val contactPhotoImageSize = context.resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)

    private val inflater = LayoutInflater.from(context)

    /**
     * First character of the display name, uppercased in the default locale, e.g. "anna" gives
     * "A". A null or empty name gives "".
     */
    private fun getHeader(contactExtraData: ContactExtraData): String {
        val locale = Locale.getDefault()
        val displayName = contactExtraData.contactEntity.contact.displayName
        return if (displayName.isNullOrEmpty()) "" else displayName.substring(0, 1).uppercase(locale)
    }

    init {
        // Matches getItemId, which returns the position itself as the id.
        setHasStableIds(true)

        val headerDecoration = StickyHeaderDecoratorBuilder()
                .adapter(this)
                .recyclerView(recyclerView)
                .headerAdapter(object : StickyHeaderAdapter<BindingViewHolder<RecyclerviewSideHeaderBinding>> {
                    // The header id is the letter's char code plus one, so no letter can share the
                    // 0 used for an empty header, e.g. "A" (65) gives 66. Rows whose ids are equal
                    // are grouped under one header.
                    override fun getHeaderId(position: Int): Long {
                        val contactExtraData = getItem(position)
                        val header = getHeader(contactExtraData)
                        return if (header.isEmpty()) 0 else header[0].code.toLong() + 1
                    }

                    override fun onCreateViewHolder(parent: ViewGroup): BindingViewHolder<RecyclerviewSideHeaderBinding> {
                        val binding = RecyclerviewSideHeaderBinding.inflate(inflater, parent, false)
                        return BindingViewHolder(binding)
                    }

                    override fun onBindViewHolder(holder: BindingViewHolder<RecyclerviewSideHeaderBinding>, position: Int) {
                        val contactExtraData = getItem(position)
                        val header = getHeader(contactExtraData)
                        holder.binding.headerText.text = header
                    }
                }, true)
                .build()

        recyclerView.addItemDecoration(headerDecoration)
    }

    /**
     * Uses !! on items, so it assumes the adapter was given a non-null list.
     */
    private fun getItem(position: Int): ContactExtraData {
        return items!![position]
    }

    /**
     * View holders are recycled, so every icon is hidden before any is shown again. Then for each
     * network the fields are walked in UI order, and a field is shown only if its handler class,
     * created by reflection, returns a value. A single-value field needs a non-null value, while a
     * collection field needs a non-empty list whose first element is non-null. Once a field is
     * shown, later networks skip it.
     */
    private fun updateSyncFieldsIcons(holder: ContactsAdapterViewHolder, item: ContactExtraData) {
        for (imageView in holder.iconImageViews.values) {//hide all
            imageView.visibility = View.GONE
        }

        val shownSyncFields = EnumSet.noneOf(SyncFieldType::class.java)
        val networks = item.activeNetworksMap.values
        for (network in networks) {
            for (syncFieldType in SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI) {
                if (shownSyncFields.contains(syncFieldType)) continue //already shown other icon as well
                // PHONE has no entry in iconImageViews, so this skips it. JOB_TITLE maps to the
                // COMPANY view, so either field reveals that icon.
                val imageView = holder.iconImageViews[syncFieldType] ?: continue

                val fieldValue: Any = if (!syncFieldType.details.isCollection) {
                    val fieldHandler = syncFieldType.syncFieldHandlerClass.newInstance() as ISyncFieldExtractor<*>
                    fieldHandler.getValue(network) ?: continue
                } else {
                    val fieldCollectionHandler = syncFieldType.syncFieldHandlerClass.newInstance() as ISyncFieldCollectionExtractor<*>
                    val fieldValueCollection = fieldCollectionHandler.getValue(network)
                    if (fieldValueCollection == null || fieldValueCollection.isEmpty()) continue
                    fieldValueCollection!![0] ?: continue
                }

                shownSyncFields.add(syncFieldType)
                imageView.visibility = View.VISIBLE //got the icon - show it
            }
        }

        // The whole strip is hidden when no field had a value, so the row takes no room for it.
        holder.itemBinding.syncFieldsContainer.visibility = if (shownSyncFields.isEmpty()) View.GONE else View.VISIBLE
    }

    fun cancelAllTasks() {
        imageLoadingAsyncTaskThreadPool.cancelAll(true)
    }

    override fun getItemCount(): Int {
        return items.collectionSize()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Fast-scroll popup text, which is the raw first character and is not uppercased as the sticky
     * header is.
     */
    override fun getPopupText(view: View, position: Int): CharSequence {
        val displayName = getItem(position).contactEntity.contact.displayName
        return if (displayName.isNullOrEmpty()) "" else displayName.substring(0, 1)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val holder = viewHolder as ContactsAdapterViewHolder

        val displayName = item.contactEntity.contact.displayName
        holder.itemBinding.friendNameTextView.text = displayName
        updateSyncFieldsIcons(holder, item)

        val imageUrlPlaceholderMap = item.activeNetworksMap

        // When initials are enabled, the full display name goes to the loader as initial text
        // along with the default placeholder. Otherwise there is no initial text and the question
        // drawable is used.
        val initialText = if (useInitialWhenNoImageFound) displayName else null
        val placeholderDrawable = if (useInitialWhenNoImageFound) CircularImageLoader.DEFAULT_IMAGE_PLACEHOLDER else R.drawable.question

        // With no active networks there is no thumbnail to pass, so empty strings and a null
        // thumbnail go to the loader.
        if (imageUrlPlaceholderMap.isEmpty()){
            holder.itemBinding.brataLorIndicatorGroup.visibility = View.GONE
            circularImageLoader.load(contactImagesManager, imageLoadingAsyncTaskThreadPool, "", "", null, initialText, contactPhotoImageSize, holder, placeholderDrawable)
        } else {
            holder.itemBinding.brataLorIndicatorGroup.visibility = if (imageUrlPlaceholderMap.containsKey(SocialNetworkType.SYNC_PREMIUM)) View.VISIBLE else View.GONE

            // The network chosen for the photo may be null, and then the thumbnail passed on is
            // null as well.
            val socialNetwork = SocialNetworkSelector.findPhotoNetwork(imageUrlPlaceholderMap.values)
            val thumbnail = socialNetwork?.thumbnail
            circularImageLoader.load(contactImagesManager, imageLoadingAsyncTaskThreadPool, "", null, thumbnail, initialText, contactPhotoImageSize, holder, placeholderDrawable)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemBinding = ManualMatchingListItemBinding.inflate(inflater, parent, false)
        val viewHolder = ContactsAdapterViewHolder(itemBinding)

        // The position is read when the click happens rather than when the holder is created, so a
        // recycled holder reports the item it currently shows.
        itemBinding.root.setOnClickListener {
            val clickedItem = getItem(viewHolder.bindingAdapterPosition)
            onItemClickListener?.onItemClick(clickedItem)
        }

        return viewHolder
    }

    /**
     * Builds its icon views once in init, so binding only toggles visibility and adds no views.
     */
    class ContactsAdapterViewHolder(val itemBinding: ManualMatchingListItemBinding) : CircularImageLoader.CircularViewHolder(itemBinding.root, itemBinding.friendPhotoImageView) {

        val iconImageViews: HashMap<SyncFieldType, ImageView> = HashMap()

        init {
            val inflater = LayoutInflater.from(itemBinding.root.context)

            for (syncFieldType in SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI) {
                // PHONE gets no icon, and JOB_TITLE is given the COMPANY view below rather than a
                // view of its own.
                if (syncFieldType == SyncFieldType.JOB_TITLE || syncFieldType == SyncFieldType.PHONE) continue

                val fieldBinding = ManualMatchingSyncFieldBinding.inflate(inflater, itemBinding.syncFieldsContainer, false)
                fieldBinding.root.setImageResource(syncFieldType.matchIcon)
                iconImageViews[syncFieldType] = fieldBinding.root
                itemBinding.syncFieldsContainer.addView(fieldBinding.root)
            }

            //for each title - use the same company icon
            iconImageViews[SyncFieldType.JOB_TITLE] = iconImageViews[SyncFieldType.COMPANY]!!
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda, as BaseMatchListFragment does.
     */
    fun interface OnItemClickListener {
        fun onItemClick(item: ContactExtraData)
    }

}
