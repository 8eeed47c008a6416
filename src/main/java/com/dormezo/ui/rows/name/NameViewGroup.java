/*
 * Shows a read-only list of names, one NameDataView per value, with the first row flagged and the
 * whole list handed to EntitiesViewGroup.
 */
package com.dormezo.ui.rows.name;

import android.content.Context;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NameViewGroup extends EntitiesViewGroup<NameDataView> {
    public NameViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Row order follows nameValues. Index 0 alone is marked first, for example flags true, false,
     * false for three names. No setupDataViewEntity step applies here.
     */
    public void setNameValues(List<DataValue<NameDataView.NameValue>> nameValues) {
        final ArrayList<NameDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(nameValues);
        for (int i = 0; i < itemsCount; i++) {
            DataValue<NameDataView.NameValue> nameValue = nameValues.get(i);

            NameDataView nameDataView = new NameDataView(context, nameValue);
            nameDataView.setFirstItem(i == 0);
            newDataViews.add(nameDataView);
        }

        setDataViewsEntities(newDataViews);
    }
}
