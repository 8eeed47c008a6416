/*
 * Lists the sources a sync field can come from, each with a fixed number that getBySourceNum maps
 * back to the constant.
 */
package com.dormezo.sync.sync_model;

import java.io.Serializable;

public enum DataSource implements Serializable{
	ADDRESS_BOOK(0),
	FACEBOOK(1),
	LINKEDIN(2),
	TIKTOK(3),
	MECARD(4),
	GOOGLE_PLUS(5),
	VK(6),
	TWITTER(7),
	INSTAGRAM(8),
	SM_PREMIUM(9);

	private final int mSourceNum;

	DataSource(int sourceNum) {
		mSourceNum = sourceNum;
	}

	public int getSourceNum() {
		return mSourceNum;
	}

	/**
	 * Scans values() in order; an unknown number returns null.
	 */
	public static DataSource getBySourceNum(int outSourceNum) {
		for (DataSource dataSource : DataSource.values()) {
			if (dataSource.mSourceNum == outSourceNum) {
				return dataSource;
			}
		}
		return null;
	}
}
