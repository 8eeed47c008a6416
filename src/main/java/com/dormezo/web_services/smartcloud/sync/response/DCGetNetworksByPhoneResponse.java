/*
 * Holds the decoded reply of the networks-by-phones call: a list of per-phone entries, each
 * holding the social network profiles returned for that phone. Gson SerializedName keys map the
 * short JSON names onto readable fields. Both nested classes override toString to give a readable
 * text form.
 */
package com.dormezo.web_services.smartcloud.sync.response;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.collections.CollectionUtils;

import socialprofile.SocialNetworkTypeBase;

public class DCGetNetworksByPhoneResponse extends BaseDCResponse
{
    private static final long serialVersionUID = -7911513264551828584L;

    @SerializedName("data")
    public List<UserBasicObject> data;

    public static class NetworkBasicObject
    {
        @SerializedName("uid")
        public String userId;
        @SerializedName("type")
        public int type;
        @SerializedName("first")
        public String firstName;
        @SerializedName("last")
        public String lastName;
        @SerializedName("middle")
        public String middleName;
        @SerializedName("username")
        public String userName;
        @SerializedName("pic_s")
        public String thumbnailUrl;
        /**
         * This is the only field here that carries a Nullable annotation.
         */
        @SerializedName("pic_l")
        @Nullable
        public String bigPhotoUrl;
        @SerializedName("pointing_n")
        public int numberOfPointings;
        @SerializedName("uid_version")
        public int socialNetworkAPILevel;
        @SerializedName("is_user")
        public boolean isUser;

        @NotNull
        @Override
        public String toString()
        {
            // Prints the numeric type next to the network type looked up from its decimal string,
            // so type 3 is passed as "3". Photo URLs, pointing count, API level and isUser are
            // left out.
            return "NetworkBasicObject{" +
                    "type=" + type + "(" + SocialNetworkTypeBase.getNetworkTypeFromNetworkTypeStr(Integer.toString(type)) + ")" +
                    ", userId='" + userId + '\'' +
                    ", firstName='" + firstName + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", middleName='" + middleName + '\'' +
                    ", userName='" + userName + '\'' +
                    '}';
        }
    }

    public static class UserBasicObject
    {
        @SerializedName("p")
        public String phoneNumber;

        @SerializedName("sns")
        public List<NetworkBasicObject> networkBasicObject;

        @NotNull
        @Override
        public String toString()
        {
            // The network list is printed through CollectionUtils.formatCollection rather than by
            // concatenating the list directly.
            return "UserBasicObject{" +
                    "phoneNumber='" + phoneNumber + '\'' +
                    ", networkBasicObject=" + CollectionUtils.formatCollection(networkBasicObject) +
                    '}';
        }
    }
}
