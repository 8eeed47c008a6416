/*
 * Adds up to three editable email rows, each an EmailDataView, on top of EntitiesEditGroup. Rows
 * bound from data and blank rows from the add action both go through setupDataViewEntity, so they
 * behave alike. Saving writes only the filled-in rows into a Bundle that wraps the base class
 * state. Restoring rebuilds those rows via setEmailValues and then hands the unwrapped base state
 * back up.
 */
package com.dormezo.ui.rows.email;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesEditGroup;

import java.util.ArrayList;
import java.util.List;

import me.sync.callerid.R;

public class EmailEditGroup extends EntitiesEditGroup<EmailDataView> {
    public EmailEditGroup(Context context) {
        super(context);
    }

    public EmailEditGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailEditGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultMaxItemsAllowed() {
        // Default row limit for emails, one more than the address group allows.
        return 3;
    }

    @Override
    protected int getDefaultAddStringResId() {
        return R.string.com_dormezo_fragment_me_card_add_email_item;
    }

    @Override
    protected EmailDataView getNewEmptyDataViewEntity() {
        // Passing null makes an empty row that the user fills in.
        EmailDataView emailDataView = new EmailDataView(getContext(), null);
        setupDataViewEntity(emailDataView);
        return emailDataView;
    }

    /**
     * The rows keep the order of emailValues. The full list reaches setDataViewsEntities in one
     * call, not row by row.
     */
    public void setEmailValues(List<DataValue<String>> emailValues) {
        final ArrayList<EmailDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(emailValues);
        for (int i = 0; i < itemsCount; i++) {
            final DataValue<String> emailValue = emailValues.get(i);
            final EmailDataView emailDataView = new EmailDataView(context, emailValue);
            setupDataViewEntity(emailDataView);
            newDataViews.add(emailDataView);
        }

        setDataViewsEntities(newDataViews);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        final ArrayList dataViewEntitiesValues = new ArrayList<>();
        for (EmailDataView dataView : getDataViewsEntities()) {
            // Empty rows are not saved, so a group of two typed emails plus one blank row comes
            // back with just the two.
            if (!dataView.isEmpty()) {
                dataViewEntitiesValues.add(dataView.getValue());
            }
        }
        bundle.putSerializable("dataViewsEntitiesValues", dataViewEntitiesValues);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            final ArrayList emailAddresses = (ArrayList) bundle.getSerializable("dataViewsEntitiesValues");
            // The rows are rebuilt from the saved values first, then the original base state is
            // pulled out of the Bundle.
            setEmailValues((List) emailAddresses);
            superState = bundle.getParcelable("instanceState");
        }
        // Non-Bundle states skip the row rebuild and reach the base class untouched.
        super.onRestoreInstanceState(superState);
    }
}
