/*
 * Pulls the signed-in TikTok user and their friend list out of raw page HTML using regex
 * descriptors that name which capture group holds the id, the name and the photo URL. Both
 * descriptor lists are read once from RemoteConfig and fall back to the built-in defaults when the
 * config is null or empty. findAndAddUserDetails fills a caller-supplied TikTokCurrentUser, while
 * findFriends builds and returns a new set. Any exception from compiling or matching a pattern is
 * swallowed, so one bad remote pattern does not stop the others. Names are split into parts
 * through prepareName and NamesHelper.generateContactName.
 */
package com.dormezo.sn_managers.tiktok

import com.google.gson.annotations.SerializedName
import com.dormezo.sn_managers.tiktok.entities.TikTokCurrentUser
import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.getGroupSafe
import app.prefs.RemoteConfig
import java.io.Serializable
import java.util.regex.Pattern

object TikTokParser {

    /**
     * Gson keys map remote config entries to a pattern plus the group numbers for id, name and
     * photo URL.
     */
    data class FindUserRegex(
            @SerializedName("regex")
            val regex: String,
            @SerializedName("id_index")
            val idIndex: Int? = null,
            @SerializedName("name_index")
            val nameIndex: Int? = null,
            @SerializedName("photo_url_index")
            val photoUrl: Int? = null
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -90000021L
        }
    }

    data class FindFriendsRegex(
            @SerializedName("regex")
            val regex: String,
            @SerializedName("id_index")
            val idIndex: Int,
            @SerializedName("name_index")
            val nameIndex: Int,
            @SerializedName("photo_url_index")
            val photoUrlIndex: Int
    ) : Serializable {
        companion object {
            private const val serialVersionUID = -90000086L
        }
    }

    /**
     * In this pattern, group 1 is nickName, group 2 is uniqueId and group 3 is the first avatarUri
     * entry, hence id 2, name 1, photo 3.
     */
    val defaultFindUserRegex: List<FindUserRegex> = listOf(
            FindUserRegex("\\{\"ftcUser\".*?nickName\":\"(.*?)\".*?uniqueId\":\"(.*?)\".*?\"avatarUri\":\\[\"(.*?)\"]", 2, 1, 3)
    )

    /**
     * Lazy, so RemoteConfig is consulted only on first use, and later config changes are not seen
     * by this object.
     */
    private val findUserRegexes: List<FindUserRegex> by lazy {
        RemoteConfig.instance.getTiktokFindProfileRegexes().let {
            if (it == null || it.isEmpty())
                defaultFindUserRegex
            else it
        }
    }

    /**
     * In this pattern, group 1 is the img src, group 2 the nickname and group 3 the unique id,
     * hence id 3, name 2, photo 1.
     */
    val defaultFindFriendsRegex: List<FindFriendsRegex> = listOf(
            FindFriendsRegex("DivUserItem.*?src=\"(.*?)\".*?SpanNickname.*?>(.*?)<.*?PUniqueId.*?>(.*?)<", 3, 2, 1)
    )

    private val findFriendsRegexes: List<FindFriendsRegex> by lazy {
        RemoteConfig.instance.getTiktokFindFriendsRegexes().let {
            if (it == null || it.isEmpty())
                defaultFindFriendsRegex
            else it
        }
    }

    /**
     * Drops every literal "u002F" and turns "&amp;" into "&", e.g. "a&amp;b" becomes "a&b".
     */
    private fun normalizePhotoUrl(photoUrl: String?): String? = photoUrl?.replace("u002F", "")?.replace("&amp;", "&")

    /**
     * For example, "john_doe.x" becomes "john doe x", so NamesHelper can split it into words.
     */
    private fun prepareName(nick: String?): String? = nick?.replace("_", " ")?.replace(".", " ")

    fun findAndAddUserDetails(html: String, currentUser: TikTokCurrentUser) {
        var id: String? = null
        var name: String? = null
        var photoUrl: String? = null

        // Every pattern runs and each match overwrites the previous values, so the last match
        // found across all patterns wins.
        findUserRegexes.forEach { regex ->
            try {
                val matcher = Pattern.compile(regex.regex, Pattern.DOTALL).matcher(html)
                while (matcher.find()) {
                    id = matcher.getGroupSafe(regex.idIndex)
                    name = matcher.getGroupSafe(regex.nameIndex)
                    photoUrl = normalizePhotoUrl(matcher.getGroupSafe(regex.photoUrl))
                }
            } catch (e: Exception) {
                //ignore
            }
        }

        // The user is left untouched unless both an id and a name were found.
        if (id.isNullOrEmpty() || name.isNullOrEmpty()) return

        currentUser.id = id
        NamesHelper.generateContactName(prepareName(name)).run {
            // displayName keeps the raw nickname; only the split name parts use the prepared form.
            currentUser.displayName = name
            currentUser.setFirstName(firstName)
            currentUser.setLastName(lastName)
            currentUser.setMiddleName(middleName)
        }
        currentUser.smallPictureUrl = photoUrl
        currentUser.bigPictureUrl = normalizePhotoUrl(photoUrl)
    }

    fun findFriends(htmlPart: String): Set<TikTokFriendUser> {
        // Matches from all patterns go into one hash set, so duplicates collapse only as far as
        // TikTokFriendUser equality allows.
        val users = hashSetOf<TikTokFriendUser>()

        findFriendsRegexes.forEach { regex ->
            try {
                val matcher = Pattern.compile(regex.regex, Pattern.DOTALL).matcher(htmlPart)
                while (matcher.find()) {
                    val id = matcher.getGroupSafe(regex.idIndex)?.trim()
                    val photoUrl = normalizePhotoUrl(matcher.getGroupSafe(regex.photoUrlIndex))
                    // The name is trimmed, normalized by NamesHelper, then trimmed again, since
                    // normalizing may leave edge spaces.
                    val name = matcher.getGroupSafe(regex.nameIndex)?.trim()?.let { NamesHelper.normalizeName(it) }?.trim()

                    // A match missing either the id or the name is skipped, and scanning continues
                    // with the next match.
                    if (id.isNullOrEmpty() || name.isNullOrEmpty()) continue

                    users += TikTokFriendUser().apply {
                        this.id = id
                        this.smallPictureUrl = photoUrl
                        this.bigPictureUrl = photoUrl
                        NamesHelper.generateContactName(prepareName(name)).run {
                            this@apply.displayName = name
                            this@apply.firstName = firstName
                            this@apply.lastName = lastName
                        }
                    }
                }
            } catch (e: Exception) {
                //ignore
            }
        }

        // This is empty when no pattern matches or every pattern throws.
        return users
    }
}
