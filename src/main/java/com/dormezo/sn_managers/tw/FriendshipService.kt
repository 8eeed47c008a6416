package com.dormezo.sn_managers.tw

import retrofit2.http.POST
import retrofit2.http.Query as Query2

import retrofit2.Call

interface FriendshipService {
    /**
     * Follows by screen name. With Void as the response type, no body is read.
     */
    @POST("/1.1/friendships/create.json")
    fun follow(
            @Query2("screen_name") screenName: String,
            @Query2("follow") follow: Boolean = true)
            : Call<Void>
}
