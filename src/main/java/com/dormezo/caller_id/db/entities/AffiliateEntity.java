/*
 * ORMLite base class for affiliate rows. It maps the id, title, subtitle and icon URL columns, and
 * each subclass supplies its own table name.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class AffiliateEntity implements Serializable {
    public static final String ID_COLUMN = "id";
    public static final String TITLE_COLUMN = "title";
    public static final String SUBTITLE_COLUMN = "sub_title";
    /**
     * The field is stored in the light_icon_url column.
     */
    public static final String ICON_URL = "light_icon_url";
    /**
     * id is the ORMLite primary key and is also indexed, so each row in a subclass table needs a
     * distinct string id.
     */
    @DatabaseField(columnName = ID_COLUMN, id = true, index = true)
    public String id;
    @DatabaseField(columnName = TITLE_COLUMN)
    public String title;
    @DatabaseField(columnName = SUBTITLE_COLUMN)
    public String subTitle;
    @DatabaseField(columnName = ICON_URL)
    public String iconUrl;
}
