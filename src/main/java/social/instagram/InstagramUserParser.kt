/*
 * Fills an IGUser with the profile id, name parts, username and photo URLs scraped from page HTML,
 * trying up to four regex stages in order. The first three stages use patterns from RemoteConfig,
 * and each later stage runs only if no earlier stage found a non-empty id. The fourth stage runs
 * the lazily chosen regexList under the same condition. Within a stage every match with an id
 * overwrites the user's fields, so the last such match wins. Names are split into first, middle
 * and last parts by NamesHelper.
 */
package social.instagram

import app.prefs.RemoteConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dormezo.sn_managers.ig.entities.IGUser
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.getGroupSafe
import com.dormezo.utils.analytics.AnalyticsService
import java.io.Serializable
import java.util.regex.Pattern
import org.apache.commons.text.StringEscapeUtils

object InstagramUserParser {
    /**
     * Evaluated once on first access, after the object's initializers have run, so the built-in
     * regexes declared below are already set. A null or empty remote list falls back to them, and
     * later remote changes are not seen.
     */
    private val regexList: List<FindUserRegex> by lazy {
        val rc = RemoteConfig.instance.getIgScrapeUserRegexes()
        if (rc.isNullOrEmpty()) regexes else rc
    }

    @JvmStatic
    fun findAndAddUserDetails(html: String?, igCurrentUser: IGUser) {
        var foundAnyId = false

        val gson = Gson()

        //parse 1st regex
        val findUserPattern3 = Pattern.compile(RemoteConfig.instance.getIgFindUserRegex3())
        val findUserMatcher3 = findUserPattern3.matcher(html)
        while (findUserMatcher3.find()) {
            // Group 1 is tried as JSON first, and group 2 only when that parse throws or yields
            // null; parse errors are ignored.
            val json = findUserMatcher3.group(1)
            val unescaped = findUserMatcher3.group(2)
            var userData: InstagramUserJson? = null
            try {
                userData = gson.fromJson(json, InstagramUserJson::class.java)
            } catch (e: Exception) {

            }
            if (userData == null) {
                try {
                    userData = gson.fromJson(unescaped, InstagramUserJson::class.java)
                } catch (e: Exception) {

                }

            }
            if (userData != null) {
                // A match counts only with a non-empty id; matches without one leave the user
                // untouched.
                if (!(userData.userId == null || userData.userId!!.isEmpty())) {
                    foundAnyId = true

                    val emailContactHolder = NamesHelper.generateContactName(userData.fullName)

                    igCurrentUser.firstName = emailContactHolder.firstName
                    igCurrentUser.middleName = emailContactHolder.middleName
                    igCurrentUser.lastName = emailContactHolder.lastName

                    igCurrentUser.smallPictureUrl = userData.profilePicUrl
                    igCurrentUser.bigPictureUrl = userData.profilePicUrlHd
                    igCurrentUser.userName = userData.username
                    igCurrentUser.idStr = userData.userId
                }
            }
        }

        if (!foundAnyId) {
            val remoteConfig = RemoteConfig.instance

            //parse 2nd regex
            val findUserIdFromPageWithoutPhotoPattern = Pattern.compile(remoteConfig.getIgFindUserRegex2())
            val findUserIdFromPageWithoutPhotoMatcher = findUserIdFromPageWithoutPhotoPattern.matcher(html)
            while (findUserIdFromPageWithoutPhotoMatcher.find()) {
                // This stage reads group numbers from the regex-1 index settings, so the remote
                // regex 2 must place its groups at the same positions as regex 1.
                var userFullName = findUserIdFromPageWithoutPhotoMatcher.group(remoteConfig.getIgFindUserRegex1FullNameIndex())
                userFullName = NamesHelper.normalizeName(userFullName)

                val userUid = findUserIdFromPageWithoutPhotoMatcher.group(remoteConfig.getIgFindUserRegex1UidIndex())
                if (userUid != null && !userUid.isEmpty()) {
                    foundAnyId = true

                    val smallProfilePhotoUrl: String?
                    val bigProfilePhotoUrl: String?

                    val urlGroup = findUserIdFromPageWithoutPhotoMatcher.group(remoteConfig.getIgFindUserRegex1SmallPhotoIndex())
                    // Photo URLs captured here are unescaped, whereas stage three stores them as
                    // captured.
                    if (urlGroup != null) {
                        smallProfilePhotoUrl = unescapeInstagramUrl(urlGroup)
                    } else {
                        smallProfilePhotoUrl = null
                    }

                    val commentProfilePhotoUrl = findUserIdFromPageWithoutPhotoMatcher.group(remoteConfig.getIgFindUserRegex1BigPhotoIndex())
                    if (commentProfilePhotoUrl != null) {
                        bigProfilePhotoUrl = unescapeInstagramUrl(commentProfilePhotoUrl)
                    } else {
                        bigProfilePhotoUrl = null
                    }

                    val userName = findUserIdFromPageWithoutPhotoMatcher.group(remoteConfig.getIgFindUserRegex1UserNameIndex())

                    // A null or empty name falls back to the username, which then becomes the
                    // input for the name split.
                    if (userFullName == null || userFullName.isEmpty())
                        userFullName = userName

                    val emailContactHolder = NamesHelper.generateContactName(userFullName)

                    igCurrentUser.firstName = emailContactHolder.firstName
                    igCurrentUser.middleName = emailContactHolder.middleName
                    igCurrentUser.lastName = emailContactHolder.lastName

                    igCurrentUser.smallPictureUrl = smallProfilePhotoUrl
                    igCurrentUser.bigPictureUrl = bigProfilePhotoUrl
                    igCurrentUser.userName = userName
                    igCurrentUser.idStr = userUid
                }
            }
        }

        if (!foundAnyId) {
            val remoteConfig = RemoteConfig.instance
            //parse 3rd regex
            val findUserIdPattern = Pattern.compile(remoteConfig.getIgFindUserRegex1())
            val findUserIdMatcher = findUserIdPattern.matcher(html)
            while (findUserIdMatcher.find()) {
                // Any exception in one match is reported to analytics, and the loop moves on to
                // the next match.
                try {
                    var userFullName = findUserIdMatcher.group(remoteConfig.getIgFindUserRegex1FullNameIndex())
                    userFullName = NamesHelper.normalizeName(userFullName)

                    val userUid = findUserIdMatcher.group(remoteConfig.getIgFindUserRegex1UidIndex())
                    val smallProfilePhotoUrl = findUserIdMatcher.group(remoteConfig.getIgFindUserRegex1SmallPhotoIndex())
                    val midProfilePhotoUrl = findUserIdMatcher.group(remoteConfig.getIgFindUserRegex1BigPhotoIndex())

                    val userName = findUserIdMatcher.group(remoteConfig.getIgFindUserRegex1UserNameIndex())

                    if (userUid != null && !userUid.isEmpty()) {
                        foundAnyId = true

                        if (userFullName == null || userFullName.isEmpty()) {
                            userFullName = userName
                        }

                        val emailContactHolder = NamesHelper.generateContactName(userFullName)
                        igCurrentUser.firstName = emailContactHolder.firstName
                        igCurrentUser.middleName = emailContactHolder.middleName
                        igCurrentUser.lastName = emailContactHolder.lastName

                        igCurrentUser.smallPictureUrl = smallProfilePhotoUrl
                        igCurrentUser.bigPictureUrl = midProfilePhotoUrl
                        igCurrentUser.userName = userName
                        igCurrentUser.idStr = userUid
                    }
                } catch (e: Exception) {
                    AnalyticsService.trackException("instagram findAndAddUserDetails", e)
                }

            }
        }

        if (!foundAnyId) {
            // Every regex in the list runs, because this stage never sets foundAnyId; later
            // regexes and matches overwrite earlier results.
            for (regex in regexList) {
                // DOTALL lets . cross line breaks, so a pattern can span several lines of HTML.
                val rgx = Pattern.compile(regex.regex, Pattern.DOTALL)
                val findAnyUserIdMatcher = rgx.matcher(html)

                while (findAnyUserIdMatcher.find()) {
                    val userUid = getGroupSafe(findAnyUserIdMatcher, regex.idIndex)?.trim()

                    val smallProfilePhotoUrl = getGroupSafe(findAnyUserIdMatcher, regex.smallPhotoUrlIndex)
                    val midProfilePhotoUrl = getGroupSafe(findAnyUserIdMatcher, regex.bigPhotoUrlIndex)

                    var userFullName = getGroupSafe(findAnyUserIdMatcher, regex.nameIndex)

                    // The name is trimmed, normalised and trimmed again, so surrounding whitespace
                    // is dropped both before and after normalisation.
                    userFullName = userFullName?.trim()
                    userFullName = userFullName?.let { NamesHelper.normalizeName(it) }
                    userFullName = userFullName?.trim()

                    val userName = getGroupSafe(findAnyUserIdMatcher, regex.userNameIndex)?.trim()

                    if (userUid.isNullOrEmpty()) {
                        continue
                    }

                    igCurrentUser.idStr = userUid

                    // Name parts change only when a name was captured, while photo URLs and the
                    // username are overwritten even with null, so one user can mix fields from
                    // different matches.
                    if (userFullName != null) {
                        val emailContactHolder = NamesHelper.generateContactName(userFullName)
                        igCurrentUser.firstName = emailContactHolder.firstName
                        igCurrentUser.lastName = emailContactHolder.lastName
                        igCurrentUser.middleName = emailContactHolder.middleName
                    }

                    igCurrentUser.smallPictureUrl = smallProfilePhotoUrl
                    igCurrentUser.bigPictureUrl = midProfilePhotoUrl
                    igCurrentUser.userName = userName
                }
            }
        }
    }

    private fun unescapeInstagramUrl(input: String): String {
        val output = StringEscapeUtils.unescapeJson(input)
        return output.replace("\\u0026", "&").replace("\\/", "/")
    }

    /**
     * Gson fills this type in stage one. JSON keys map to properties through SerializedName, the
     * private setters leave Gson's reflection as the only writer, and absent keys stay null.
     */
    class InstagramUserJson {
        @SerializedName("full_name")
        var fullName: String? = null
            private set

        @SerializedName("profile_pic_url")
        var profilePicUrl: String? = null
            private set

        @SerializedName("profile_pic_url_hd")
        var profilePicUrlHd: String? = null
            private set

        @SerializedName("username")
        var username: String? = null
            private set

        @SerializedName("id")
        var userId: String? = null
            private set

    }

    /**
     * Holds one fallback pattern and the group numbers that hold each field, where group 1 is the
     * first capturing group. A null index marks a field the pattern does not provide.
     */
    data class FindUserRegex(@SerializedName("regex") val regex: String,
                             @SerializedName("id_index")
                             val idIndex: Int? = null,
                             @SerializedName("name_index")
                             val nameIndex: Int? = null,
                             @SerializedName("small_photo_url_index")
                             val smallPhotoUrlIndex: Int? = null,
                             @SerializedName("big_photo_url_index")
                             val bigPhotoUrlIndex: Int? = null,
                             @SerializedName("username_index")
                             val userNameIndex: Int? = null) : Serializable {
        companion object {
        }
    }

    /**
     * Built-in fallback used when the remote list is null or empty: the first pattern captures all
     * five fields, the second only an id, and the third a name and an id.
     */
    private val regexes = listOf(
            FindUserRegex("profile_pic_url_hd\\\":\\\"(.*?)\\\".*?full_name\\\":\\\"(.*?)\\\",\\\"id\\\":\\\"(.*?)\\\".*?\\\"profile_pic_url\\\":\\\"(.*?)\\\".*?\\\"username\\\":\\\"(.*?)\\\"", bigPhotoUrlIndex = 1, nameIndex = 2, idIndex = 3, smallPhotoUrlIndex = 4, userNameIndex = 5),
            FindUserRegex("\"viewerId\":\"(.*?)\"", idIndex = 1),
            FindUserRegex("full_name\":\"(.*?)\",\"id\":\"(.*?)\"", nameIndex = 1, idIndex = 2)
    )
}
