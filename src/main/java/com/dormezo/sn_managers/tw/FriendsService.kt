/*
 * Declares a Retrofit GET that pages through a user's friend list by cursor, with count and cursor
 * passed as strings and the body parsed into TWResponseGetFriendsList.
 */
package com.dormezo.sn_managers.tw

import com.dormezo.sn_managers.tw.responses.custom.TWResponseGetFriendsList

import retrofit2.http.GET
import retrofit2.http.Query

import retrofit2.Call

interface FriendsService {
    @GET("/1.1/friends/list.json")
    fun getFriendsList(
            @Query("user_id") userId: Long,
            @Query("screen_name") screenName: String?,
            @Query("cursor") cursor: String?,
            @Query("count") count: String?,
            @Query("skip_status") skipStatus: Boolean,
            @Query("include_user_entities") includeUserEntities: Boolean): Call<TWResponseGetFriendsList>
}
