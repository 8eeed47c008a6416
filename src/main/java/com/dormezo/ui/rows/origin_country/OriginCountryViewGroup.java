/*
 * Shows a read-only list of countries of origin, building one OriginCountryDataView per value and
 * passing the finished list to EntitiesViewGroup at once.
 */
package com.dormezo.ui.rows.origin_country;

import android.content.Context;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

public class OriginCountryViewGroup extends EntitiesViewGroup<OriginCountryDataView> {
    public OriginCountryViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only the view for the value at index 0 gets setFirstItem(true), so two countries yield flags
     * true then false. This group does not call setupDataViewEntity on its rows.
     */
    public void setOriginCountryValues(List<DataValue<OriginCountryDataView.OriginCountryValue>> valuesList) {
        final ArrayList<OriginCountryDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(valuesList);
        for (int i = 0; i < itemsCount; i++) {
            DataValue<OriginCountryDataView.OriginCountryValue> value = valuesList.get(i);

            OriginCountryDataView dataView = new OriginCountryDataView(context, value);
            dataView.setFirstItem(i == 0);
            newDataViews.add(dataView);
        }

        setDataViewsEntities(newDataViews);
    }
}
