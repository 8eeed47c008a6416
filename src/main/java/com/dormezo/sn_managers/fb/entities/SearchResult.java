/*
 * Gson target for a search hit: the SerializedName annotations map JSON id, name, first_name and
 * last_name onto fields, though only uid and name have getters.
 */
package com.dormezo.sn_managers.fb.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchResult implements Serializable {

	private static final long serialVersionUID = 3516119189507659832L;

	@SerializedName("id")
	private String mUid;

	@SerializedName("name")
	private String mName;

	@SerializedName("first_name")
	private String mFirstName;

	@SerializedName("last_name")
	private String mLastName;

	public String getName() {
		return mName;
	}

	public String getUid() {
		return mUid;
	}

}
