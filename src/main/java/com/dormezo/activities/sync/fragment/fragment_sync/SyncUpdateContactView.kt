/*
 * A FrameLayout that shows sync progress for one contact: a progress label and bar, the contact's
 * name, an "updated" label, and a row of icons for the fields that changed. Each constructor
 * inflates the same binding and adds one icon per entry of
 * SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI, in that order, except JOB_TITLE and PHONE. The
 * constructors then start at run time with the icons, name and updated label hidden. Callers call
 * setProgress for the counters, setContactName and showContactNameView for the name,
 * showUpdatedText for the label, and updateContactUpdatesIconsViews to show the icons for changed
 * fields.
 */
package com.dormezo.activities.sync.fragment.fragment_sync

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.binding.FragmentSyncUpdatingContactBinding
import app.util.setProgressCompat
import com.dormezo.sync.sync_model.SyncField
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.syncmeapp.R

class SyncUpdateContactView : FrameLayout {

    private val binding: FragmentSyncUpdatingContactBinding
    /**
     * JOB_TITLE is keyed to the same ImageView as COMPANY, so one view can sit under two keys;
     * PHONE has no entry at all.
     */
    private val iconImageViews = HashMap<SyncFieldType, ImageView>()

    /**
     * Read once per construction and passed the event number and the total, in that order, by
     * setProgress.
     */
    private val progressTextFormat: String

    constructor(context: Context) : super(context) {
        progressTextFormat = context.resources.getString(R.string.fragment_sync__progress_format)
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false and then added by addView, so the root is attached
        // exactly once.
        binding = FragmentSyncUpdatingContactBinding.inflate(inflater, this, false)
        addView(binding.root)

        for (syncField in SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI) {
            // These two types get no icon view of their own: JOB_TITLE reuses COMPANY's below, and
            // PHONE stays without one.
            if (syncField == SyncFieldType.JOB_TITLE || syncField == SyncFieldType.PHONE)
                continue

            val syncFieldImageView = inflater.inflate(R.layout.fragment_sync__updating_contact__sync_field, binding.syncFieldsContainer, false) as ImageView
            syncFieldImageView.setImageResource(syncField.syncIcon)

            iconImageViews[syncField] = syncFieldImageView
            binding.syncFieldsContainer.addView(syncFieldImageView)
        }

        // The !! throws a NullPointerException if the display order has no COMPANY entry, because
        // the loop then created no COMPANY view.
        iconImageViews[SyncFieldType.JOB_TITLE] = iconImageViews[SyncFieldType.COMPANY]!!

        // In the layout editor everything stays visible for preview; at run time the icons and
        // both labels start hidden until the caller reveals them.
        if (!isInEditMode) {
            updateContactUpdatesIconsViews(null)
            binding.contactFullNameText.visibility = View.INVISIBLE
            binding.syncUpdatedTextView.visibility = View.INVISIBLE
        }
    }

    fun setContactName(fullName: String?) {
        binding.contactFullNameText.text = fullName
    }

    fun setProgress(eventNumber: Int, totalContactsCount: Int) {
        // For example, eventNumber 3 and totalContactsCount 10 give the format 3 and 10 and leave
        // the bar at 3 of 10.
        val text = String.format(progressTextFormat, eventNumber, totalContactsCount)
        binding.syncProgressText.text = text
        // The max is set before the progress so that the new value is measured against the new
        // total.
        binding.syncProgressBar.max = totalContactsCount
        binding.syncProgressBar.setProgressCompat(eventNumber)
    }

    fun showContactNameView() {
        binding.contactFullNameText.visibility = View.VISIBLE
    }

    fun showUpdatedText() {
        binding.syncUpdatedTextView.visibility = View.VISIBLE
    }

    fun updateContactUpdatesIconsViews(updatedFields: List<SyncField>?) {
        // Every icon is reset to GONE first, so an icon shown by an earlier call stays hidden
        // unless it is in this list; null or an empty list leaves them all hidden.
        iconImageViews.forEach { (_, iconImageView) -> iconImageView.visibility = View.GONE }
        updatedFields ?: return

        updatedFields.forEach {
            // Types without a view, such as PHONE, are skipped; a changed JOB_TITLE lights the
            // shared COMPANY icon.
            val syncFieldImageView = iconImageViews[it.type] ?: return@forEach
            syncFieldImageView.visibility = View.VISIBLE
        }
    }

    /**
     * Same setup as the single-argument constructor, for inflation from XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        progressTextFormat = context.resources.getString(R.string.fragment_sync__progress_format)
        val inflater = LayoutInflater.from(context)
        binding = FragmentSyncUpdatingContactBinding.inflate(inflater, this, false)
        addView(binding.root)

        for (syncField in SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI) {
            if (syncField == SyncFieldType.JOB_TITLE || syncField == SyncFieldType.PHONE)
                continue

            val syncFieldImageView = inflater.inflate(R.layout.fragment_sync__updating_contact__sync_field, binding.syncFieldsContainer, false) as ImageView
            syncFieldImageView.setImageResource(syncField.syncIcon)

            iconImageViews[syncField] = syncFieldImageView
            binding.syncFieldsContainer.addView(syncFieldImageView)
        }

        iconImageViews[SyncFieldType.JOB_TITLE] = iconImageViews[SyncFieldType.COMPANY]!!

        if (!isInEditMode) {
            updateContactUpdatesIconsViews(null)
            binding.contactFullNameText.visibility = View.INVISIBLE
            binding.syncUpdatedTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Same setup again, also taking a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        progressTextFormat = context.resources.getString(R.string.fragment_sync__progress_format)
        val inflater = LayoutInflater.from(context)
        binding = FragmentSyncUpdatingContactBinding.inflate(inflater, this, false)
        addView(binding.root)

        for (syncField in SyncFieldType.SYNC_FIELDS_ORDER_TO_SHOW_IN_UI) {
            if (syncField == SyncFieldType.JOB_TITLE || syncField == SyncFieldType.PHONE)
                continue

            val syncFieldImageView = inflater.inflate(R.layout.fragment_sync__updating_contact__sync_field, binding.syncFieldsContainer, false) as ImageView
            syncFieldImageView.setImageResource(syncField.syncIcon)

            iconImageViews[syncField] = syncFieldImageView
            binding.syncFieldsContainer.addView(syncFieldImageView)
        }

        iconImageViews[SyncFieldType.JOB_TITLE] = iconImageViews[SyncFieldType.COMPANY]!!

        if (!isInEditMode) {
            updateContactUpdatesIconsViews(null)
            binding.contactFullNameText.visibility = View.INVISIBLE
            binding.syncUpdatedTextView.visibility = View.INVISIBLE
        }
    }
}
