/*
 * Stores affiliate rows in the call_affiliate table, reusing every AffiliateEntity column
 * unchanged.
 */
package com.dormezo.caller_id.db.entities;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "call_affiliate")
public class CallAffiliateEntity extends AffiliateEntity {
}
