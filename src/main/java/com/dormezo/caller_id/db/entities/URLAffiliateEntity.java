/*
 * Stores affiliate rows in the url_affiliate table, reusing every AffiliateEntity column
 * unchanged.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "url_affiliate")
public class URLAffiliateEntity extends AffiliateEntity {
}
