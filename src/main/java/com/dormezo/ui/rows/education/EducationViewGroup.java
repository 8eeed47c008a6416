/*
 * Shows a read-only list of education entries, one EducationDataView per value, with the first row
 * flagged so it can differ from those below it.
 */
package com.dormezo.ui.rows.education;

import android.content.Context;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EducationViewGroup extends EntitiesViewGroup<EducationDataView> {
    public EducationViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A value list of three items yields flags true, false, false. Unlike the edit groups, this
     * read-only group does not call setupDataViewEntity on its rows.
     */
    public void setEducationValues(List<DataValue<EducationDataView.EducationValue>> educationValues) {
        final ArrayList<EducationDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(educationValues);
        for (int i = 0; i < itemsCount; i++) {
            DataValue<EducationDataView.EducationValue> educationValue = educationValues.get(i);

            EducationDataView educationDataView = new EducationDataView(context, educationValue);
            educationDataView.setFirstItem(i == 0);
            newDataViews.add(educationDataView);
        }

        setDataViewsEntities(newDataViews);
    }
}
