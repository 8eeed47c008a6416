/*
 * Builds the permission string by joining every VKPermission value with single spaces, in
 * declaration order.
 */
package com.dormezo.sn_managers.vk.resources;

import com.dormezo.sn_managers.base.resources.SMSNManagerResources;

public class VKManagerResources implements SMSNManagerResources {

	public String getPermissions() {
		StringBuilder permissionsStringBuilder = new StringBuilder();
		for (VKPermission vkPermission : VKPermission.values())
			permissionsStringBuilder.append(vkPermission.getPermission()).append(" ");
		// trim drops the space appended after the last value, giving "friends photos wall messages
		// offline".
		return permissionsStringBuilder.toString().trim();
	}

	private enum VKPermission {
		FRIENDS("friends"), PHOTOS("photos"), WALL("wall"), MESSAGES("messages"), OFFLINE("offline");

		private final String mPermission;

		VKPermission(String permission) {
			this.mPermission = permission;
		}

		public String getPermission() {
			return mPermission;
		}

	}

}
