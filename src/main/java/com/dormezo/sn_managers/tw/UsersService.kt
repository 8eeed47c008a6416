/*
 * Declares a Retrofit GET that looks up users by a list of screen names or a user_id string and
 * returns an untyped list.
 */
package com.dormezo.sn_managers.tw

import retrofit2.http.GET
import retrofit2.http.Query

import retrofit2.Call

interface UsersService {
    @GET("/1.1/users/lookup.json")
    fun getUsersList(@Query("screen_name") screenNames: List<String>?,
                     @Query("user_id") userIds: String?,
                     @Query("include_entities") includeEntities: Boolean): Call<List<Any>>
}
