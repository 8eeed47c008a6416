/*
 * Sync field of type JOB_TITLE that holds a title string. Two fields match under isEquals only
 * when both titles are null or exactly equal, and isBetterThan always returns false.
 */
package com.dormezo.sync.sync_model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class JobTitleSyncField extends SyncField {
	private static final long serialVersionUID = -3612527249710231194L;

	@SerializedName("jobTitle")
	private String mJobTitle;

	public JobTitleSyncField() {
	}

	public JobTitleSyncField(boolean isPremium, DataSource sourceType, String jobTitle) {
		super(isPremium, sourceType);
		mJobTitle = jobTitle;
	}

	public String getJobTitle() {
		return mJobTitle;
	}

	@Override
	@NonNull
	public SyncFieldType getType() {
		return SyncFieldType.JOB_TITLE;
	}

	@Override
	public boolean isEquals(SyncField syncField) {
		// A null argument or any other field type gives false before the cast.
		if (!(syncField instanceof JobTitleSyncField)) return false;
		JobTitleSyncField that = (JobTitleSyncField) syncField;
		String thatJobTitle = that.getJobTitle();
		// The comparison is case-sensitive, so "Engineer" and "engineer" do not match.
		if (this.mJobTitle != null) return this.mJobTitle.equals(thatJobTitle);
		return thatJobTitle == null;
	}

	@Override
	public boolean isBetterThan(SyncField syncField) {
		return false;
	}

	@NotNull
	@Override
	public String toString() {
		return "JobTitleSyncField{" +
			       "mJobTitle='" + mJobTitle + '\'' +
			       '}';
	}
}
