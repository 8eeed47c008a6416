/*
 * Pulls Facebook account, friend and profile data out of raw page HTML with regular expressions,
 * most of them read from RemoteConfig, with built-in lists as the fallback for the friend and
 * profile patterns. findAndAddUserDetails fills a caller's FBCurrentUser in place: it tries a
 * JSON-capturing pattern, then two simpler patterns only while the id or full name is still
 * missing. findFriends gathers FBFriendUser entries from every match of every friend pattern, and
 * findProfile builds one FBFriendUser through several staged patterns. All paths share checkIfId
 * and checkIfName to validate captures, convertToLink to clean photo URLs and NamesHelper to split
 * full names, and most match loops report failures to AnalyticsService or Logger instead of
 * rethrowing.
 */
package com.dormezo.sn_managers.fb

import app.prefs.RemoteConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.sn_managers.fb.entities.FBCurrentUser
import com.dormezo.sn_managers.fb.entities.FBFriendUser
import com.dormezo.sn_managers.fb.entities.FBUser
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.ScraperEvent.*
import com.dormezo.utils.getGroupSafe
import logging.Logger
import org.apache.commons.text.StringEscapeUtils
import java.util.regex.Pattern

object FBHtmlParser {

    /**
     * Read from RemoteConfig once, on first use; a null or empty remote list falls back to the
     * built-in defaults. Because it is lazy, it is evaluated only after the whole object,
     * including the default list declared further down, has been initialized.
     */
    private val findFriendsRegexes by lazy {
        RemoteConfig.instance.getFbFindFriendsRegexes()?.takeIf { it.isNotEmpty() } ?: defaultFindFriendsRegex
    }
    private val findProfileRegexes by lazy {
        RemoteConfig.instance.getFbFindProfileRegexes()?.takeIf { it.isNotEmpty() } ?: defaultProfileRegex
    }


    /**
     * Accepts only non-null strings of at least two characters, so "7" is rejected and "71"
     * accepted; no digit check is made.
     */
    private fun checkIfId(possibleId: String?): Boolean {
        return !possibleId.isNullOrEmpty() && possibleId.length > 1
    }

    /**
     * Rejects null, empty and anything containing '<', which is leftover markup, all tracked as
     * FB_NAME_NULL. The stripped string only decides acceptance, and callers store the original
     * unstripped name.
     */
    private fun checkIfName(possibleName: String?): Boolean {
        if (possibleName.isNullOrEmpty()) {
            AnalyticsService.trackScraperEvent(FB_NAME_NULL)
            return false
        }

        if (possibleName.contains("<")) {
            AnalyticsService.trackScraperEvent(FB_NAME_NULL)
            return false
        }

        val finalName = try {
            // The $ anchor limits the removal to one trailing run of characters outside letters,
            // digits, space, dot, apostrophe, hyphen and punctuation. For example, "Ana😀" becomes
            // "Ana" and is accepted, while "😀" becomes "" and is rejected.
            possibleName.replace("[^\\p{L} .'\\-\\p{N}\\p{P}]+\$".toRegex(), "")
        } catch (e : Exception) {
            AnalyticsService.trackException("FB checkIfName crashes", e)
            possibleName
        }


        if (finalName.isNullOrEmpty()) {
            AnalyticsService.trackScraperEvent(FB_NAME_IS_EMPTY_AFTER_REGEX, finalName)
        }

        return finalName.isNullOrEmpty().not()
    }

    private fun convertToLink(link: String?): String? {
        return link
            ?.let {
                StringEscapeUtils.unescapeJava(it.replace(" ", "").replace("\\", "\\u00"))
            }
            ?.replace("&amp;", "&")
    }

    /**
     * Works in three stages, and later matches overwrite earlier ones, so the last valid match
     * wins. The two fallback stages run only while socialNetworkId or fullName is still empty.
     */
    fun findAndAddUserDetails(html: String, fbCurrentUser: FBCurrentUser) {
        val gson = Gson()

        try {
            // Group 1 is expected to hold a JSON object with NAME and USER_ID keys. The outer try
            // means an invalid configured pattern is tracked and this stage is skipped, letting
            // the fallback stages run.
            val usersPattern3 = Pattern.compile(RemoteConfig.instance.getFbFindUserJsonRegex3())
            val matcher3 = usersPattern3.matcher(html)

            while (matcher3.find()) {
                try {
                    // Tracked for each match before parsing, so it counts matches rather than
                    // successful parses.
                    AnalyticsService.trackScraperEvent(FB_FIND_USER_REGEX_3_SUCCESS)
                    val usersJson = gson.fromJson<UserJson>(matcher3.group(1), UserJson::class.java)
                    if (checkIfId(usersJson.userId)) {

                        if (!usersJson.userId.isNullOrEmpty()) {
                            fbCurrentUser.uid = usersJson.userId
                        }
                        // The name is taken only together with a valid id from the same JSON
                        // object.
                        if (checkIfName(usersJson.name)) {
                            AnalyticsService.trackScraperEvent(FB_FIND_USER_REGEX_3_SUCCESS_WITH_NAME_AND_ID)

                            if (!usersJson.name.isNullOrEmpty()) {
                                fbCurrentUser.fullName = usersJson.name
                                NamesHelper.generateContactName(usersJson.name).let {
                                    fbCurrentUser.setFirstName(it.firstName)
                                    fbCurrentUser.setLastName(it.lastName)
                                    fbCurrentUser.setMiddleName(it.middleName)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    AnalyticsService.trackException("Facebook find user invalid json", e)
                }
            }
        } catch (e: Exception) {
            AnalyticsService.trackException("find user reg 3", e)
        }

        // Unlike the JSON stage, compilation here sits outside any try, so an invalid configured
        // pattern propagates to the caller.
        if (fbCurrentUser.socialNetworkId.isNullOrEmpty() || fbCurrentUser.fullName.isNullOrEmpty()) {
            val pattern1 = Pattern.compile(RemoteConfig.instance.getFindUserRegex1())
            val matcher1 = pattern1.matcher(html)
            while (matcher1.find()) {
                try {
                    AnalyticsService.trackScraperEvent(FB_FIND_USER_REGEX_1_SUCCESS)
                    // Both group numbers come from RemoteConfig, and a number beyond the pattern's
                    // group count throws, which the per-match catch records.
                    val id = matcher1.group(RemoteConfig.instance.getFindUserRegex1IdIndex())
                    val userName = matcher1.group(RemoteConfig.instance.getFindUserRegex1NameIndex())
                    if (checkIfId(id)) {
                        // The id is stored even when the name from the same match is then
                        // rejected.
                        fbCurrentUser.uid = id
                        if (checkIfName(userName)) {
                            AnalyticsService.trackScraperEvent(FB_FIND_USER_REGEX_1_SUCCESS_WITH_NAME_AND_ID)
                            fbCurrentUser.fullName = userName
                            NamesHelper.generateContactName(userName).let {
                                fbCurrentUser.setFirstName(it.firstName)
                                fbCurrentUser.setLastName(it.lastName)
                                fbCurrentUser.setMiddleName(it.middleName)
                            }
                        }
                    }
                } catch (e: Exception) {
                    AnalyticsService.trackException("find user reg 1", e)
                }
            }
        }

        // Last resort: it only supplies an id, never a name.
        if (fbCurrentUser.socialNetworkId.isNullOrEmpty() || fbCurrentUser.fullName.isNullOrEmpty()) {
            val pattern2 = Pattern.compile(RemoteConfig.instance.getFindUserRegex2())
            val matcher2 = pattern2.matcher(html)
            while (matcher2.find()) {
                try {
                    AnalyticsService.trackScraperEvent(FB_FIND_USER_REGEX_2_SUCCESS)
                    val id = matcher2.group(RemoteConfig.instance.getFindUserRegex2IdIndex())
                    if (checkIfId(id)) {
                        fbCurrentUser.uid = id
                    }
                } catch (e: Exception) {
                    AnalyticsService.trackException("find user reg 2", e)
                }
            }
        }
    }

    /**
     * Applies each pattern in DOTALL mode, so wildcards span line breaks, across the whole HTML. A
     * match becomes a friend only when both its id and name pass validation. The HashSet keeps
     * entries that are equal under FBFriendUser's equals only once.
     */
    fun findFriends(html: String): Set<FBFriendUser> {
        val friendsSet = HashSet<FBFriendUser>()

        for (findFriendRegex in findFriendsRegexes) {
            val friendPattern = Pattern.compile(findFriendRegex.regex, Pattern.DOTALL)
            val friendMatcher = friendPattern.matcher(html)
            while (friendMatcher.find()) {
                val fbUser = FBUser()

                // Both image fields end up holding this same converted URL.
                fbUser.bigImageUrl = convertToLink(friendMatcher.getGroupSafe(findFriendRegex.photoUrlIndex))
                val name = friendMatcher.getGroupSafe(findFriendRegex.nameIndex)
                if (name != null && checkIfName(name)) {
                    fbUser.fullName = name
                    NamesHelper.generateContactName(name).let {
                        fbUser.firstName = it.firstName
                        fbUser.lastName = it.lastName
                        fbUser.middleName = it.middleName
                    }
                }

                val idGroup = friendMatcher.getGroupSafe(findFriendRegex.idIndex)
                if (!idGroup.isNullOrEmpty() && checkIfId(idGroup)) {
                    fbUser.uid = idGroup
                }
                
                if (!fbUser.uid.isNullOrEmpty() && !fbUser.fullName.isNullOrEmpty()) {
                    friendsSet.add(FBFriendUser(fbUser).apply { smallImageUrl = fbUser.bigImageUrl })
                }
            }
        }

        return friendsSet
    }

    /**
     * An empty FBFriendUser is still returned when nothing matches. The stages are: id from
     * pattern 1, then pattern 2 only if no id was found, then the name, then the photo only when
     * both id and name exist, and then the list-based fallback only if the id is still empty.
     */
    fun findProfile(html: String?): FBFriendUser {
        val fbUser = FBUser()
        val pattern1 =
            Pattern.compile(RemoteConfig.instance.getFindProfileRegex1())
        val matcher1 = pattern1.matcher(html)
        while (matcher1.find()) {
            try {
                val id = matcher1.group(RemoteConfig.instance.getFindProfileRegex1IdIndex())
                if (checkIfId(id)) {
                    fbUser.uid = id
                }
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }

        }

        if (fbUser.uid.isNullOrEmpty()) {
            val pattern2 = Pattern.compile(RemoteConfig.instance.getFindProfileRegex2())
            val matcher2 = pattern2.matcher(html)
            while (matcher2.find()) {
                try {
                    val id = matcher2.group(RemoteConfig.instance.getFindProfileRegex2IdIndex())
                    if (checkIfId(id)) {
                        fbUser.uid = id
                    }
                } catch (e: Exception) {
                    AnalyticsService.trackException("find profile reg 2", e)
                }
            }
        }

        // Runs whatever the id stages found, and each accepted name replaces the previous one.
        val namePattern = Pattern.compile(RemoteConfig.instance.getFindProfileRegex3())
        val nameMatcher = namePattern.matcher(html)
        while (nameMatcher.find()) {
            try {
                val userName = nameMatcher.group(RemoteConfig.instance.getFindProfileRegex3NameIndex())
                if (checkIfName(userName)) {
                    fbUser.fullName = userName
                    NamesHelper.generateContactName(userName).let {
                        fbUser.firstName = it.firstName
                        fbUser.lastName = it.lastName
                        fbUser.middleName = it.middleName
                    }
                }
            } catch (e: Exception) {
                AnalyticsService.trackException("find profile reg 3", e)
                Logger.logThrowable(e)
            }
        }

        // Only the first match is used, and its group 1 supplies both image sizes.
        if (!fbUser.uid.isNullOrEmpty() && !fbUser.fullName.isNullOrEmpty()) {
            val photoPattern =
                Pattern.compile(RemoteConfig.instance.getFbFindProfilePhotoRegex())
            val photoMatcher = photoPattern.matcher(html)
            if (photoMatcher.find()) {
                fbUser.bigImageUrl = convertToLink(photoMatcher.getGroupSafe(1)).also {
                    fbUser.smallImageUrl = it
                }
            }
        }

        // Every match here overwrites both images, even with null, and can replace a name found by
        // the earlier stages.
        if (fbUser.uid.isNullOrEmpty()) {
            for (findProfileRegex in findProfileRegexes) {
                val pattern1 = Pattern.compile(findProfileRegex.regex, Pattern.DOTALL)
                val matcher1 = pattern1.matcher(html)
                while (matcher1.find()) {
                    fbUser.bigImageUrl = convertToLink(matcher1.getGroupSafe(findProfileRegex.photoUrlIndex))
                    fbUser.smallImageUrl = fbUser.bigImageUrl

                    val name = matcher1.getGroupSafe(findProfileRegex.nameIndex)
                    if (name != null && checkIfName(name)) {
                        fbUser.fullName = name

                        NamesHelper.generateContactName(name).let {
                            fbUser.firstName = it.firstName
                            fbUser.lastName = it.lastName
                            fbUser.middleName = it.middleName
                        }
                    }

                    val idGroup = matcher1.getGroupSafe(findProfileRegex.idIndex)
                    if (!idGroup.isNullOrEmpty() && checkIfId(idGroup)) {
                        fbUser.uid = idGroup
                    }
                }
            }
        }

        return FBFriendUser(fbUser)
    }

    /**
     * Shape of one remotely configured friend pattern. The index fields are capture-group numbers
     * inside regex, and only the photo group is optional.
     */
    data class FindFriendsRegex(
        @SerializedName("regex") val regex: String,
        @SerializedName("photo_url_index") val photoUrlIndex: Int? = null,
        @SerializedName("user_name") val userNameIndex: Int? = null,
        @SerializedName("name_index") val nameIndex: Int,
        @SerializedName("id_index") val idIndex: Int
    )

    /**
     * Same layout as FindFriendsRegex, applied to a single profile page by findProfile's last
     * stage.
     */
    data class FindProfileRegex(
        @SerializedName("regex") val regex: String,
        @SerializedName("photo_url_index") val photoUrlIndex: Int? = null,
        @SerializedName("user_name") val userNameIndex: Int? = null,
        @SerializedName("name_index") val nameIndex: Int,
        @SerializedName("id_index") val idIndex: Int
    )

    /**
     * In the first pattern, group 1 is the image src, group 2 the path after facebook.com/ used as
     * the id, and group 3 the text after dir="auto"> up to '<'. In the second pattern, group 1 is
     * an optional url('...') value, group 2 the link path, group 3 the link text and group 4 the
     * digits after id&quot;:.
     */
    private val defaultFindFriendsRegex = listOf(
        FindFriendsRegex(
            regex = "src=\"(.{1,500}?)\".{1,1000}?href=\".{1,500}?facebook.com\\/(.{1,500}?)\".{1,500}?dir=\"auto\">(.{1,500}?)<",
            photoUrlIndex = 1,
            nameIndex = 3,
            idIndex = 2
        ),
        FindFriendsRegex(
            regex = "(?:| url\\(\\'(.{5,600}?)\\'\\).{1,300}?)\\<a href=\"\\/(\\w+[^\\\"]+)\\\">(.*?)<\\/a>(?:.*?)[^_]id&quot;:(\\d*?),",
            photoUrlIndex = 1,
            userNameIndex = 2,
            nameIndex = 3,
            idIndex = 4
        )
    )

    /**
     * Group 1 is the fbid= value up to '&', group 2 the svg aria-label used as the name, and group
     * 3 the image's xlink:href used as the photo.
     */
    private val defaultProfileRegex = listOf(
        FindProfileRegex(
            regex = "fbid=(.{1,500}?)&.{1,500}?svg aria-label=\"(.{1,500}?)\".{1,500}?<image.{1,500}?xlink:href=\"(.{1,500}?)\"",
            photoUrlIndex = 3,
            userNameIndex = null,
            nameIndex = 2,
            idIndex = 1
        )

    )

    /**
     * Gson target for the JSON captured in findAndAddUserDetails. Both fields are nullable because
     * either key may be absent from the captured object.
     */
    class UserJson {
        @SerializedName("NAME")
        var name: String? = null

        @SerializedName("USER_ID")
        var userId: String? = null
    }
}
