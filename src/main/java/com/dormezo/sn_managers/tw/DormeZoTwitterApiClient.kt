/*
 * Extends the Twitter SDK API client with properties that return Retrofit services for friend
 * lists, following and user lookup; each read calls getService again.
 */
package com.dormezo.sn_managers.tw

import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterSession

class DormeZoTwitterApiClient(session: TwitterSession?) : TwitterApiClient(session) {
    val friendService: FriendsService
        get() = getService(FriendsService::class.java)

    val friendShipService: FriendshipService
        get() = getService(FriendshipService::class.java)

    val usersService: UsersService
        get() = getService(UsersService::class.java)

    companion object {
        // Page size for the count query, kept as a String because FriendsService takes count as a
        // String.
        const val MAX_PAGING_ROWS_ALLOWED = "200"
        const val MAX_PAGING_ALLOWED = 10
    }
}
