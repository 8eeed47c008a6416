/*
 * Extracts user data from scraped HTML pages: the signed-in user's details from embedded JSON, a
 * set of friends, and a single profile. Each search runs a list of regex descriptors. These are
 * read once from RemoteConfig, and the built-in defaults are used when that list is null or empty.
 * Each descriptor holds a pattern and the capture group for each field, and an optional pre-regex
 * skips the descriptor on pages without a marker. Exceptions inside a descriptor are swallowed and
 * the next one is tried, so callers get empty or partial users. The exception is an id that fails
 * numeric parsing outside those try blocks.
 */
package com.dormezo.sn_managers.tw

import app.prefs.RemoteConfig
import com.google.gson.annotations.SerializedName
import com.dormezo.sn_managers.tw.entities.TWCurrentUser
import com.dormezo.sn_managers.tw.entities.TWFriendUser
import com.dormezo.sn_managers.tw.entities.TWUser
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.getGroupSafe
import java.io.Serializable
import java.util.regex.Pattern
import org.json.JSONObject

object TWHtmlParser {

    /**
     * findAndAddUserDetails parses the whole match, not a group, as a JSON object, so the pattern
     * must match text that starts with a brace.
     */
    internal val defaultFindUserRegex: List<FindUserRegex> = listOf(FindUserRegex(regex = "(?<=users\":)((\\{.+?\"\\})|(\\{.+?\\}))\\}"))

    /**
     * Resolved once on first use, so a later change in RemoteConfig has no effect for the life of
     * the process.
     */
    private val findUserRegexes: List<FindUserRegex> by lazy {
        RemoteConfig.instance.getTwScrapeUserRegexes().run { if (isNullOrEmpty()) defaultFindUserRegex else this }
    }

    /**
     * Group 1 is the text after the background-image url up to "&" and group 2 is a name of 1 to
     * 100 letters, whitespace, digits, dots or dashes. Group 3 is the text after "@" and group 4
     * is the numeric data-testid prefix.
     */
    internal val defaultFindFriendsRegex: List<FindFriendsRegex> = listOf(
        FindFriendsRegex(
            preRegex = "data-testid=\"([0-9]*?)-.*?\"",
            regex = "background-image: url.*?;(.*?)&.*?>([\\p{L}\\s\\d.-]{1,100}).*?<.span>.*?@(.*?)<.*?data-testid=\"([0-9]*?)-.*?\"",
            idIndex = 4,
            photoUrlIndex =1,
            nameIndex =2,
            screenNameIndex = 3))

    private val findFriendsRegexes: List<FindFriendsRegex> by lazy {
        RemoteConfig.instance.getTwFindFriendsRegexes().run { if (isNullOrEmpty()) defaultFindFriendsRegex else this }
    }

    /**
     * Groups are the src after "profile photo", the text after "@" and the numeric data-testid
     * prefix; there is no name group, so findProfile looks up the display name separately.
     */
    internal val defaultFindProfileRegex: List<FindProfileRegex> = listOf(
        FindProfileRegex(
            preRegex = "data-testid=\"([0-9]*?)-.*?\"",
            regex = "profile photo.*?src=\\\"(.*?)\\\".*?@(.*?)\".*?data-testid=\"([0-9]*?)-.*?\"",
            idIndex = 3,
            smallPhotoUrlIndex = 1,
            screenNameIndex = 2))

    private val findProfileRegexes: List<FindProfileRegex> by lazy {
        RemoteConfig.instance.getTwFindProfileRegexes().run { if (isNullOrEmpty()) defaultFindProfileRegex else this }
    }

    /**
     * Gson maps the snake_case remote config keys onto these fields; this object reads only regex
     * from it.
     */
    data class FindUserRegex(
        @SerializedName("regex")
        val regex: String,
        @SerializedName("id_indexes")
        val idIndexes: IntArray? = null,
        @SerializedName("name_index")
        val nameIndex: Int? = null,
        @SerializedName("small_photo_url_index")
        val smallPhotoUrlIndex: Int? = null,
        @SerializedName("big_photo_url_index")
        val bigPhotoUrlIndex: Int? = null): Serializable {

        companion object {
            private val serialVersionUID = -90000021L
        }
    }

    data class FindProfileRegex(
        @SerializedName("pre_regex")
        val preRegex: String?,
        @SerializedName("regex")
        val regex: String,
        @SerializedName("id_index")
        val idIndex: Int? = null,
        @SerializedName("name_index")
        val nameIndex: Int? = null,
        @SerializedName("small_photo_url_index")
        val smallPhotoUrlIndex: Int? = null,
        @SerializedName("big_photo_url_index")
        val bigPhotoUrlIndex: Int? = null,
        @SerializedName("screen_name_index")
        val screenNameIndex: Int? = null): Serializable {

        companion object {
            private val serialVersionUID = -90000021L
        }
    }

    /**
     * Every index is non-null here, since findFriends reads all four fields from each match.
     */
    data class FindFriendsRegex(
            @SerializedName("pre_regex")
            val preRegex: String?,
            @SerializedName("regex")
            val regex: String,
            @SerializedName("id_index")
            val idIndex: Int,
            @SerializedName("name_index")
            val nameIndex: Int,
            @SerializedName("photo_url_index")
            val photoUrlIndex: Int,
            @SerializedName("screen_name_index")
            val screenNameIndex: Int): Serializable {

        companion object {
            private val serialVersionUID = -90000086L
        }
    }

    /**
     * Every match of every descriptor overwrites the previous values, so the last match wins. If
     * no id or name was found, currentUser is still overwritten with the fields of an empty
     * TWFriendUser.
     */
    fun findAndAddUserDetails(html: String, currentUser: TWCurrentUser) {
        var currentIdStr: String? = null
        var currentUserName: String? = null
        var currentSmallPictureUrl: String? = null
        var currentBigPictureUrl: String? = null
        var userName: String? = null

        for (findUserRegex in findUserRegexes)
            try {
                val userMatcher = Pattern.compile(findUserRegex.regex, Pattern.DOTALL).matcher(html)
                while (userMatcher.find()) {
                    val mainObj = JSONObject(userMatcher.group())
                    val entObj = mainObj.getJSONObject("entities")
                    val keys = entObj.keys()
                    // Only the first key of entities is read; an empty entities object makes
                    // next() throw, ending this descriptor.
                    val keyName = keys.next()

                    val twUserObj = entObj.getJSONObject(keyName)
                    // Fields are assigned one by one, so a missing key partway through leaves this
                    // match's earlier fields beside a previous match's later ones.
                    currentIdStr = twUserObj.getString("id_str")
                    currentUserName = twUserObj.getString("name")
                    currentSmallPictureUrl = twUserObj.getString("profile_image_url_https")
                    // For example, ".../a_normal.jpg" becomes ".../a_bigger.jpg"; every occurrence
                    // of "normal" in the URL is replaced.
                    currentBigPictureUrl = twUserObj.getString("profile_image_url_https").replace("normal", "bigger")
                    userName = twUserObj.getString("screen_name")
                }
            } catch (ignored: Exception) {
            }

        val fetchedUser = TWFriendUser().apply {
            if (!currentIdStr.isNullOrEmpty() && !currentUserName.isNullOrEmpty()) {
                // Outside any try, so a non-numeric id such as "12a" throws NumberFormatException
                // to the caller.
                setId(currentIdStr!!.toLong())
                idStr = currentIdStr
                smallPictureUrl = currentSmallPictureUrl
                bigPictureUrl = currentBigPictureUrl
                this.userName = userName
                NamesHelper.generateContactName(currentUserName).let {
                    displayName = currentUserName
                    firstName = it.firstName
                    lastName = it.lastName
                }
            }
        }
        val copiedUser = TWFriendUser(fetchedUser)

        currentUser.apply {
            idStr = copiedUser.id
            setFirstName(copiedUser.firstName)
            setLastName(copiedUser.lastName)
            setSmallPictureUrl(copiedUser.smallImageUrl)
            bigPictureUrl = copiedUser.bigPictureUrl
            this.userName = copiedUser.userName
        }
    }

    /**
     * Results accumulate across all descriptors; the set collapses repeats as far as
     * TWFriendUser's equality allows.
     */
    fun findFriends(html: String): Set<TWFriendUser> {
        val users = HashSet<TWFriendUser>()

        for (findFriendsRegex in findFriendsRegexes)
            try {
                val preRegex = findFriendsRegex.preRegex
                // A page without the pre-regex marker skips this descriptor entirely.
                if (preRegex != null && !Pattern.compile(preRegex, Pattern.DOTALL).matcher(html).find())
                    continue

                val matcher = Pattern.compile(findFriendsRegex.regex, Pattern.DOTALL).matcher(html)
                while (matcher.find()) {
                    val id = matcher.getGroupSafe(findFriendsRegex.idIndex)?.trim()
                    val image = matcher.getGroupSafe(findFriendsRegex.photoUrlIndex)
                    // Name is trimmed, normalized by NamesHelper and trimmed again; rows whose id
                    // or name ends up empty are dropped.
                    val name = matcher.getGroupSafe(findFriendsRegex.nameIndex)?.trim()?.let { NamesHelper.normalizeName(it) }?.trim()
                    val screenName = matcher.getGroupSafe(findFriendsRegex.screenNameIndex)?.trim()

                    if (!id.isNullOrEmpty() && !name.isNullOrEmpty())
                        users.add(TWFriendUser().apply {
                            // Inside the try, so a non-numeric id abandons this descriptor's
                            // remaining matches but keeps users already added.
                            this.setId(id.toLong())
                            this.idStr = id
                            smallPictureUrl = image
                            // For example, "..._x96.jpg" becomes "..._400x400.jpg"; a URL without
                            // "x96" keeps the small image as the big one.
                            bigPictureUrl = image?.replace("x96", "400x400")
                            userName = screenName
                            displayName = name
                            NamesHelper.generateContactName(name).let {
                                firstName = it.firstName
                                lastName = it.lastName
                            }
                        })
                }
            } catch (e: Exception) {
            }

        return users
    }

    /**
     * Synchronized on the TWHtmlParser object, so concurrent calls run one at a time. The JSON
     * block is used only when it yields both id and display name; otherwise the regex descriptors
     * and a separate name search take over.
     */
    @Synchronized
    fun findProfile(html: String): TWFriendUser {
        findProfileJson(html)?.let { json -> if (!json.idStr.isNullOrEmpty() && !json.displayName.isNullOrEmpty()) return json }


        var displayName: String? = null
        var smallPictureUrl: String? = null
        var bigPictureUrl: String? = null
        var userName: String? = null
        var idStr: String? = null

        for (findProfileRegex in findProfileRegexes)
            try {
                val preRegex = findProfileRegex.preRegex
                if (preRegex != null && !Pattern.compile(preRegex, Pattern.DOTALL).matcher(html).find())
                    continue

                val matcher = Pattern.compile(findProfileRegex.regex, Pattern.DOTALL).matcher(html)
                // Only the first match per descriptor is used, but a later matching descriptor
                // overwrites all four values, with null where its index is absent.
                if (matcher.find()) {
                    idStr = matcher.getGroupSafe(findProfileRegex.idIndex)
                    smallPictureUrl = matcher.getGroupSafe(findProfileRegex.smallPhotoUrlIndex)
                    // For example, ".../a_bigger.jpg" becomes ".../a_400x400.jpg".
                    bigPictureUrl = smallPictureUrl?.replace("bigger", "400x400")
                    userName = matcher.getGroupSafe(findProfileRegex.screenNameIndex)
                }
            } catch (ignored: Exception) {
            }

        try {
            // The screen name is spliced into a pattern that takes the text of the link to that
            // user's page. A null userName makes !! throw, the catch skips both name searches, and
            // an empty user is returned.
            val matcher = Pattern.compile("<a href=\"\\/%s\" role=\"link\".{1,500}?>([\\p{L}\\s\\d.-]{1,100})<".replace("%s", userName!!), Pattern.DOTALL).matcher(html)
            if (matcher.find())
                displayName = matcher.getGroupSafe(1)

            if (displayName.isNullOrEmpty()) {
                // Fallback when the link text gave nothing: the givenName value from embedded JSON
                // text.
                val nameMatcher = Pattern.compile("\"givenName\": \"(.*?)\"", Pattern.DOTALL).matcher(html)
                if (nameMatcher.find())
                    displayName = nameMatcher.getGroupSafe(1)
            }

        } catch (ignored: Exception) {
        }

        // Populated only when both id and display name were found; toLong here is not caught, as
        // in findAndAddUserDetails.
        val fetchedUser = TWFriendUser().also { user ->
            if (!idStr.isNullOrEmpty() && !displayName.isNullOrEmpty()) {
                user.setId(idStr.toLong())
                user.idStr = idStr
                user.smallPictureUrl = smallPictureUrl
                user.bigPictureUrl = bigPictureUrl
                user.userName = userName
                NamesHelper.generateContactName(displayName).also { name ->
                    user.displayName = displayName
                    user.firstName = name.firstName
                    user.lastName = name.lastName
                }
            }
        }


        return TWFriendUser(fetchedUser)
    }

    /**
     * Reads the author object from the JSON after the UserProfileSchema-test marker. A missing
     * key, a non-numeric identifier or a parse failure returns null, which sends findProfile to
     * the regex path.
     */
    private fun findProfileJson(html: String): TWFriendUser? {

        try {
            // The capture runs from the first brace to the next "<", so JSON containing "<" is cut
            // short and fails to parse.
            Pattern.compile("data-testid=\"UserProfileSchema-test\".*?(\\{.*?)<", Pattern.DOTALL).matcher(html).apply {
                if (find()) {
                    val user = TWFriendUser()
                    val obj = JSONObject(getGroupSafe(1).toString()).getJSONObject("author")
                    val imageObj = obj.getJSONObject("image")
                    user.idStr = obj.getString("identifier")
                    user.setId(user.idStr.toLong())
                    user.displayName = obj.getString("givenName")
                    NamesHelper.generateContactName(user.displayName).let {
                        user.firstName = it.firstName
                        user.lastName = it.lastName
                    }
                    user.smallPictureUrl = imageObj.getString("thumbnailUrl")
                    user.bigPictureUrl = imageObj.getString("contentUrl")
                    user.userName = obj.getString("additionalName")
                    return user
                }
            }
        } catch (ignored: Exception) {
        }

        return null
    }
}
