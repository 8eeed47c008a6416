/*
 * Adapts the generic entities edit group to website values. It caps the group at two items and
 * supplies the add-button label. Every WebsiteEntity, whether blank or loaded, goes through
 * initDataViewEntity so both kinds are set up the same way. loadWebsites turns a list of values
 * into entities and hands the full list to setDataViewsEntities. On save it stores only non-empty
 * entity values in a Bundle next to the parent's state, and on restore it reloads those values
 * before passing the parent's state back up.
 */
package com.dormezo.ui.rows.website;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import app.collections.CollectionUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.groups.EntitiesEditGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.sync.callerid.R;

public class WebsiteEditGroup extends EntitiesEditGroup<WebsiteEntity>{

	public WebsiteEditGroup(Context context) {
		super(context);
	}

	public WebsiteEditGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebsiteEditGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected int getDefaultMaxItemsAllowed() {
		return 2;
	}
	
	@Override
	protected int getDefaultAddStringResId() {
		return R.string.com_dormezo_fragment_me_card_add_website_item;
	}

	@Override
	protected WebsiteEntity getNewEmptyDataViewEntity() {
		// A null value is passed here, unlike loadWebsites, which passes each stored value.
		WebsiteEntity entity = new WebsiteEntity(getContext(), null);
		initDataViewEntity(entity);
		return entity;
	}
	
	public void loadWebsites(List<DataValue<String>> websites) {
		final List<WebsiteEntity> entities = new ArrayList<>();
        final Context context = getContext();
        final int websMax = CollectionUtils.getSize(websites);
        // Entities are built in input order, so two values give two entities with the first value
        // first.
        for (int i = 0; i < websMax; ++i) {
            final DataValue<String> weburl = websites.get(i);
            final WebsiteEntity entity = new WebsiteEntity(context, weburl);
            initDataViewEntity(entity);
            entities.add(entity);
        }

        setDataViewsEntities(entities);
	}
	
	//region State Save/Restore
	private static final String SAVED_STATE = "SAVED_STATE";
	private static final String SAVED_STATE_DATA_VIEWS_ENTITIES_VALUES = "dataViewsEntitiesValues";

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(SAVED_STATE, super.onSaveInstanceState());

		// add entities values
		List<DataValue<String>> valuesList = new ArrayList<>();
		for(WebsiteEntity entity : getDataViewsEntities()) {
			// Empty entities are skipped, so a blank row is not saved and only filled rows come
			// back after restore.
			if(!entity.isEmpty()) {
				valuesList.add(entity.getValue());
			}
		}
		// The cast holds because ArrayList is Serializable; the DataValue elements must also
		// serialize for the Bundle to be written.
		bundle.putSerializable(SAVED_STATE_DATA_VIEWS_ENTITIES_VALUES, (Serializable) valuesList);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			//Restore Entities
			ArrayList<DataValue<String>> valuesArrayList = (ArrayList<DataValue<String>>) bundle.getSerializable(SAVED_STATE_DATA_VIEWS_ENTITIES_VALUES);
			// Entities are rebuilt from the saved values before the parent's own state is
			// restored.
			loadWebsites(valuesArrayList);


			// Unwraps the parent's state so super receives the object it produced in
			// onSaveInstanceState; a non-Bundle state is passed through unchanged.
			state = bundle.getParcelable(SAVED_STATE);
		}
		super.onRestoreInstanceState(state);
	}
	//endregion
}
