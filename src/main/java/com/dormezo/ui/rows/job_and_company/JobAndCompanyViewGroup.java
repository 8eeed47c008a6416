/*
 * Shows a read-only list of job and company entries, one JobAndCompanyDataView per value in input
 * order, passing the finished list to EntitiesViewGroup.
 */
package com.dormezo.ui.rows.job_and_company;

import android.content.Context;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

public class JobAndCompanyViewGroup extends EntitiesViewGroup<JobAndCompanyDataView> {
    public JobAndCompanyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only the row at index 0 gets setFirstItem(true), so five values produce one first row
     * followed by four ordinary ones. These rows skip setupDataViewEntity.
     */
    public void setJobAndCompanyValues(List<DataValue<JobAndCompanyDataView.JobAndCompanyValue>> valuesList) {
        final ArrayList<JobAndCompanyDataView> newDataViews = new ArrayList<>();
        final Context context = getContext();
        final int itemsCount = CollectionUtils.size(valuesList);
        for (int i = 0; i < itemsCount; i++) {
            DataValue<JobAndCompanyDataView.JobAndCompanyValue> value = valuesList.get(i);

            JobAndCompanyDataView dataView = new JobAndCompanyDataView(context, value);
            dataView.setFirstItem(i == 0);
            newDataViews.add(dataView);
        }

        setDataViewsEntities(newDataViews);
    }
}
