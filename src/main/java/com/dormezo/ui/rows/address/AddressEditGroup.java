/*
 * Adds up to two editable address rows, each an AddressDataView, on top of the row add/remove
 * machinery in EntitiesEditGroup. setAddressValues builds one row per value and hands the whole
 * list to the base class. Rows made by the "add" path and rows bound from data both pass through
 * setupDataViewEntity, so they are configured the same way. On rotation or process death, only
 * non-empty rows are saved, wrapped in a Bundle around the base class state. On restore they are
 * rebuilt through setAddressValues.
 */
package com.dormezo.ui.rows.address;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.ValueType;
import com.dormezo.ui.rows.groups.EntitiesEditGroup;

import java.util.ArrayList;
import java.util.List;

import me.sync.callerid.R;

public class AddressEditGroup extends EntitiesEditGroup<AddressDataView> {

    public AddressEditGroup(Context context) {
        super(context);
    }

    public AddressEditGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressEditGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultMaxItemsAllowed() {
        // Default row limit handed to the base class for addresses.
        return 2;
    }

    @Override
    protected int getDefaultAddStringResId() {
        return R.string.com_dormezo_fragment_me_card_add_address_item;
    }

    @Override
    protected AddressDataView getNewEmptyDataViewEntity() {
        // A null value gives a blank row for the user to fill in.
        AddressDataView addressDataView = new AddressDataView(getContext(), null);
        setupDataViewEntity(addressDataView);
        return addressDataView;
    }

    /**
     * Rows are created in list order, so the value at index 0 becomes the first row. Nothing is
     * shown to the user until setDataViewsEntities receives the complete list.
     */
    public void setAddressValues(List<DataValue<ValueType>> addressValues) {
        final ArrayList<AddressDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(addressValues);
        for (int i = 0; i < itemsCount; i++) {
            DataValue<ValueType> emailValue = addressValues.get(i);
            AddressDataView emailDataView = new AddressDataView(context, emailValue);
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
        for (AddressDataView dataView : getDataViewsEntities()) {
            // Blank rows are dropped, so three rows with one left empty save two values and come
            // back as two rows.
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
            final ArrayList addressesValues = (ArrayList) bundle.getSerializable("dataViewsEntitiesValues");
            // Rebuild the rows from the saved values before passing on the base state, unwrapped
            // from the Bundle.
            setAddressValues((List) addressesValues);
            superState = bundle.getParcelable("instanceState");
        }
        // When the state is not a Bundle it goes through unchanged. This way the base class always
        // gets back what its own onSaveInstanceState produced.
        super.onRestoreInstanceState(superState);
    }
}
