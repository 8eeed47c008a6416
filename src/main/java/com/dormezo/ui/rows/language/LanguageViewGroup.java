/*
 * Shows a read-only list of languages, one LanguageDataView per value, and hands the list to
 * EntitiesViewGroup in one call.
 */
package com.dormezo.ui.rows.language;

import android.content.Context;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LanguageViewGroup extends EntitiesViewGroup<LanguageDataView> {
    public LanguageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Views are built in list order, and only index 0 is marked as the first item. Two values give
     * flags true then false. The rows are not passed through setupDataViewEntity.
     */
    public void setLanguageValues(List<DataValue<LanguageDataView.LanguageValue>> valuesList) {
        final ArrayList<LanguageDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(valuesList);
        for (int i = 0; i < itemsCount; i++) {
            DataValue<LanguageDataView.LanguageValue> value = valuesList.get(i);

            LanguageDataView dataView = new LanguageDataView(context, value);
            dataView.setFirstItem(i == 0);
            newDataViews.add(dataView);
        }

        setDataViewsEntities(newDataViews);
    }
}
