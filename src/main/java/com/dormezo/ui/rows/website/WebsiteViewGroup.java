/*
 * Fills a view group with one WebsiteRow per labeled website, in list order. Each row is enabled,
 * and the whole list is passed to setEntities in one call.
 */
package com.dormezo.ui.rows.website;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.ui.rows.groups.EntitiesViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.collections.CollectionUtils;
import model.LabeledValue;
import rows.WebsiteRow;

public class WebsiteViewGroup extends EntitiesViewGroup<WebsiteRow> {
	public WebsiteViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWebsites(@Nullable List<LabeledValue<String>> websites){
		ArrayList<WebsiteRow> entities = new ArrayList<>();

		final Context context = getContext();
		// The bound comes from sizeSafe instead of size() on the nullable list. An empty list
		// leads to an empty entity list being passed on.
		for(int i = 0, SIZE = CollectionUtils.sizeSafe(websites); i < SIZE; ++i){
			LabeledValue<String> website = websites.get(i);
			WebsiteRow websiteRow = new WebsiteRow(context, website);
			// Every website row is enabled.
			websiteRow.setEnabled(true);
			entities.add(websiteRow);
		}

		setEntities(entities);
	}
}
