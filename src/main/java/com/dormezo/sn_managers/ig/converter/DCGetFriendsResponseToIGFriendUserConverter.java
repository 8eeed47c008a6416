/*
 * Turns a list of friend records from a friends response into IGFriendUser objects, one per
 * record, in input order. For each record it picks a display name, splits it into first, middle
 * and last names through NamesHelper, and copies the id, the user name and the cleaned photo URL.
 */
package com.dormezo.sn_managers.ig.converter;

import app.util.StringUtils2;

import com.dormezo.entities.ContactNameHolder;
import com.dormezo.sn_managers.ig.entities.IGFriendUser;
import com.dormezo.sn_managers.ig.entities.IGUser;
import com.dormezo.utils.NamesHelper;
import com.dormezo.web_services.third_party.instagram.response.DCGetFriendsResponse;

import java.util.ArrayList;
import java.util.List;

public class DCGetFriendsResponseToIGFriendUserConverter {
    public static ArrayList<IGFriendUser> convert(final List<DCGetFriendsResponse.User> user) {
        ArrayList<IGFriendUser> mUserList = new ArrayList<IGFriendUser>();
        ContactNameHolder nameHolder = null;
        // A null list throws NullPointerException here, and an empty list gives an empty result.
        for (DCGetFriendsResponse.User iUser : user) {
            IGUser igUser = new IGFriendUser();
            String name = iUser.fullName;
            // Falls back to the user name when the full name is empty, so every record has a name
            // to split.
            if(StringUtils2.isEmpty(name)){
                name = iUser.userName;
            }
            nameHolder = NamesHelper.generateContactName(NamesHelper.normalizeName(name));
            igUser.setFirstName(nameHolder.firstName);
            igUser.setMiddleName(nameHolder.middleName);
            igUser.setLastName(nameHolder.lastName);
            igUser.setIdStr(iUser.id);
            String defaultImageUrl = iUser.photoUrl;
            // With no photo URL the small picture URL stays unset.
            if (defaultImageUrl != null) {
                defaultImageUrl = defaultImageUrl.replaceAll("&quot;", "");
                // Drops quote entities and turns "&amp;" back into "&". For example,
                // "p.jpg?a=1&amp;b=2" becomes "p.jpg?a=1&b=2".
                defaultImageUrl = defaultImageUrl.replaceAll("&amp;", "&");
                igUser.setSmallPictureUrl(defaultImageUrl);
            }
            igUser.setUserName(iUser.userName);
            // The cast succeeds because igUser was created as an IGFriendUser.
            mUserList.add((IGFriendUser) igUser);
        }
        return mUserList;
    }
}
