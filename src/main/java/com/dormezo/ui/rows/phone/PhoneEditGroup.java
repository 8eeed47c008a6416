/*
 * Adds up to five editable phone rows, each a PhoneDataView, on top of EntitiesEditGroup. There is
 * always at least one row, and that first row is fixed. setPhoneValues places a blank row when it
 * gets no numbers and marks index 0 as non-removable and first. Saving keeps only filled-in rows
 * inside a Bundle around the base state. Restoring feeds them back through setPhoneValues, so an
 * all-blank group comes back as a single blank row.
 */
package com.dormezo.ui.rows.phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesEditGroup;

import java.util.ArrayList;

import me.sync.callerid.R;

public class PhoneEditGroup extends EntitiesEditGroup<PhoneDataView> {
    public PhoneEditGroup(Context context) {
        super(context);
    }

    public PhoneEditGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isSingleEntryAllowed() {
        // Overrides the base class flag to false for phones, unlike the address and email groups,
        // which keep the inherited behavior.
        return false;
    }

    @Override
    protected int getDefaultMaxItemsAllowed() {
        // Default row limit for phones, the highest among these edit groups.
        return 5;
    }

    @Override
    protected int getDefaultAddStringResId() {
        return R.string.com_dormezo_fragment_me_card_add_phone_item;
    }

    @Override
    protected PhoneDataView getNewEmptyDataViewEntity() {
        // Rows from the add action always get false for the third flag, which setPhoneValues sets
        // to true only for the row at index 0.
        PhoneDataView dataView = new PhoneDataView(getContext(), null, false);
        setupDataViewEntity(dataView);
        return dataView;
    }

    public void setPhoneValues(ArrayList<DataValue<String>> phoneValues) {
        // always show at least one (empty) phone row
        if (CollectionUtils.isEmpty(phoneValues)) {
            phoneValues = new ArrayList<>();
            phoneValues.add(new DataValue<String>());
        }

        final ArrayList<PhoneDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(phoneValues);
        for (int i = 0; i < itemsCount; i++) {
            final DataValue<String> phoneValue = phoneValues.get(i);
            // With three numbers, row 0 gets the flag true, is not removable, and is marked first.
            // Rows 1 and 2 get false and can be removed. This keeps the leading row in place.
            final PhoneDataView phoneDataView = new PhoneDataView(context, phoneValue, i == 0);
            setupDataViewEntity(phoneDataView);
            phoneDataView.setRemovable(i != 0);
            phoneDataView.setFirstItem(i == 0);
            newDataViews.add(phoneDataView);
        }

        setDataViewsEntities(newDataViews);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        final ArrayList dataViewEntitiesValues = new ArrayList<>();
        for (PhoneDataView dataView : getDataViewsEntities()) {
            // Blank rows are skipped. If every row was blank the saved list is empty, and
            // restoring then goes through the empty-list branch of setPhoneValues to recreate one
            // blank row.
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
            final ArrayList phoneNumbers = (ArrayList) bundle.getSerializable("dataViewsEntitiesValues");
            // Rows are rebuilt from the saved numbers before the base state is unwrapped from the
            // Bundle and passed up.
            setPhoneValues(phoneNumbers);
            superState = bundle.getParcelable("instanceState");
        }
        // A state that is not a Bundle goes to the base class unchanged.
        super.onRestoreInstanceState(superState);
    }
}
