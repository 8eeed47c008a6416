package com.dormezo.web_services.third_party.instagram.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the accounts an Instagram user follows (i.instagram.com friendships API). */
public class DCGetFriendsResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("users")
    public List<User> users;
    /** Id of the next page; null on the last one. */
    @SerializedName("next_max_id")
    public String nextMaxId;

    public static class User {
        @SerializedName("pk")
        public String id;
        @SerializedName("username")
        public String userName;
        @SerializedName("full_name")
        public String fullName;
        @SerializedName("profile_pic_url")
        public String photoUrl;
    }
}
