package com.dormezo.sn_managers.tw

import com.dormezo.sn_managers.tw.responses.custom.TWResponseGetFriendsList

import retrofit2.http.GET
import retrofit2.http.Query as Query2

import retrofit2.Call

interface FriendsService {
    /**
     * Paged by cursor. Count is sent as a string, for example MAX_PAGING_ROWS_ALLOWED, which is
     * "200".
     */
    @GET("/1.1/friends/list.json")
    fun getFriendsList(
            @Query2("user_id") userId: Long,
            @Query2("screen_name") screenName: String?,
            @Query2("cursor") cursor: String?,
            @Query2("count") count: String?,
            @Query2("skip_status") skipStatus: Boolean,
            @Query2("include_user_entities") includeUserEntities: Boolean): Call<TWResponseGetFriendsList>
}
