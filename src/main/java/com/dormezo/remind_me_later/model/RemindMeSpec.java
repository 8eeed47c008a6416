/*
 * Declares the reminders table that the RemindMeEntity model is built from: an auto-assigned _id
 * key, at most one row per contactPhoneNumber, and remindTime and type columns that default to
 * NULL.
 */
package com.dormezo.remind_me_later.model;

import com.yahoo.squidb.annotations.ColumnSpec;
import com.yahoo.squidb.annotations.PrimaryKey;
import com.yahoo.squidb.annotations.TableModelSpec;

@TableModelSpec(className = "RemindMeEntity", tableName = "reminders", tableConstraint = "UNIQUE(contactPhoneNumber)")
public class RemindMeSpec {
	@PrimaryKey
	@ColumnSpec(name = "_id")
	long id;

	@ColumnSpec(defaultValue = "!NULL!")
	public long remindTime;

	public String contactName;

	public String contactPhoneNumber;

	public String contactKey;

	@ColumnSpec(defaultValue = "!NULL!")
	public Integer type;
}
