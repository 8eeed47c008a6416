/*
 * Pulls profile and connection data out of HTML pages with regular expressions. Each pattern list
 * comes from RemoteConfig when it supplies one and from the built-in defaults otherwise.
 * findFriends turns every card match into a set of LNFriendUser. findAndAddUserDetails fills the
 * passed current user through a chain of fallback sources, and findProfile builds one LNFriendUser
 * from a profile page. The shared helpers normalizeUid, verifyUid and normalizePhotoUrl clean ids
 * and picture URLs the same way for all three.
 */
package com.dormezo.sn_managers.ln

import app.prefs.RemoteConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.dormezo.sn_managers.ln.entities.LNFriendUser
import com.dormezo.sn_managers.ln.entities.LNUser
import com.dormezo.utils.NamesHelper
import com.dormezo.utils.getGroupSafe
import com.dormezo.utils.analytics.AnalyticsService
import logging.Logger
import java.io.Serializable
import java.util.TreeMap
import java.util.regex.Pattern

internal object LNHtmlParser {

    // Patterns for the connection cards, with the group indexes of id, name, photo and headline
    private val defaultFindFriendsRegex: List<FindFriendsRegex> = listOf(
            FindFriendsRegex(
                    idIndex = 1, nameIndex = 3, photoUrlIndex = 2, headlineIndex = 4,
                    regex = "data-vanity=\"(.*?)\".*?(?:url | src)=\"(.{1,300}?)\">.*?<span.*?>(.*?)<\\/span>.*?<span.*?>(.*?)<\\/span>"
            )
            ,

            FindFriendsRegex(idIndex = 1, nameIndex = 3, photoUrlIndex = 2, headlineIndex = 4,
                    regex = "connection-entry.{0,300}?in\\/(.{1,100}?)\".{0,300}?(?:url | src)=\"(.{1,300}?)\".{0,300}?name\">.{0,300}?>(.{0,100}?)<.{0,300}?headline\">.{0,300}?>(.{0,100}?)<"
            )

            ,

            FindFriendsRegex(idIndex = 2, nameIndex = 3, photoUrlIndex = 1, headlineIndex = 4,
                    regex = "" +
                            "flex-entity-lockup" +
                            ".{0,300}?" +
                            "<img.{1,200}?src=\\\"(.{1,200}?)\\\"" +
                            ".{0,500}" +
                            "href=\\\"(.{1,200}?)\\\"" +
                            ".{0,200}>(.{0,200}?)<\\/span>" +
                            ".{0,300}" +
                            "\\\">(.{0,200}?)<\"?"
            )
    )

    /**
     * The lazy delegate calls RemoteConfig once, on first access, and keeps that result, or the
     * default list when it returns null, for the life of the process.
     */
    private val findFriendsRegexes: List<FindFriendsRegex> by lazy {
        RemoteConfig.instance.getLnFindFriendsRegexes() ?: defaultFindFriendsRegex
    }

    /**
     * One card pattern plus the capture group numbers of its four fields; the SerializedName keys
     * let remote config send the same shape as JSON, and group numbers follow java.util.regex,
     * where group 0 is the whole match.
     */
    internal data class FindFriendsRegex(
            @field:SerializedName("regex") val regex: String,
            @field:SerializedName("id_index") val idIndex: Int,
            @field:SerializedName("name_index") val nameIndex: Int,
            @field:SerializedName("photo_url_index") val photoUrlIndex: Int,
            @field:SerializedName("headline_index") val headlineIndex: Int
    ) : Serializable {
        companion object {
            private val serialVersionUID = -90000086L
        }
    }

    /**
     * Returns null when the normalized id fails verifyUid; the return inside apply leaves the
     * whole function, so no LNFriendUser is built. Example: "/in/jane-doe/?trk=x" normalizes to
     * "jane-doe" and passes.
     */
    private fun createLNFriendUser(friendId: String, friendName: String, picture: String?, occupation: String?): LNFriendUser? {
        val user = LNUser().apply {
            publicUid = LNHtmlParser.normalizeUid(friendId)
            if (!verifyUid(publicUid)) {
                return null
            }
            // An empty name leaves first and last name unset; a non-empty one is split by
            // NamesHelper, whose result is forced non-null with !!.
            if (friendName.isNotEmpty()) {
                val contactName = NamesHelper.generateContactName(friendName)!!
                firstName = contactName.firstName
                lastName = contactName.lastName
            }
            if (picture != null) {
                var pictureUrl = picture
                // "&quot;" is removed and "&amp;" is decoded. For example, "p.jpg?a=1&amp;b=2"
                // becomes "p.jpg?a=1&b=2".
                pictureUrl = pictureUrl.replace("&quot;".toRegex(), "")
                pictureUrl = pictureUrl.replace("&amp;".toRegex(), "&")

                // A card yields a single picture, so the same cleaned URL serves as both sizes.
                smallPictureUrl = pictureUrl
                bigPictureUrl = pictureUrl
            }

            // The headline becomes the job title even when it is null.
            userJob = LNUser.LNUserJob(occupation, null)
        }
        return LNFriendUser(user)
    }

    @Synchronized
    @JvmStatic
    fun findAndAddUserDetails(html: String, lnCurrentUser: LNUser) {
        // Scratch user filled only by the first stage; it is copied into lnCurrentUser when it
        // ends up with an id.
        val lnUser = LNUser()

        // Values from the first stage, which scans the findUserRegexes list.
        var foundName: String? = null
        var foundProfileLastPart: String? = null
        var foundSmallPicUrl: String? = null
        var foundLargePicUrl: String? = null
        var foundHeadline: String? = null
        var foundEmail: String? = null

        // Values from the later stages; picture URLs are kept as a root plus a path segment and
        // joined at the end.
        var profileLastPart: String? = null
        var smallPicLastPart: String? = null
        var largePicLastPart: String? = null
        var picFirstPart: String? = null
        var occupation: String? = null
        var firstName: String? = null
        var lastName: String? = null

        // Set by whichever stage succeeds; every later stage checks it first, so the first success
        // ends the fallback chain.
        var dateFound = false

        // try find details from first regex
        for (findUserRegex in findUserRegexes) {
            try {
                // DOTALL lets .*? run across line breaks in the markup.
                val pattern = Pattern.compile(findUserRegex.regex, Pattern.DOTALL)
                val matcher = pattern.matcher(html)

                // Every match of every pattern is read, and each field keeps the first non-null
                // value it gets, so earlier patterns and earlier matches win.
                while (matcher.find()) {
                    if (foundProfileLastPart.isNullOrEmpty()) {
                        // Within one match a later index overrides an earlier one when both groups
                        // are set; in the default list, indexes 4 and 5 are the two branches of
                        // one alternation, so at most one of them takes part.
                        findUserRegex.idIndexes?.forEach {
                            val etProfileLastPart = matcher.getGroupSafe(it)
                            if (etProfileLastPart != null) {
                                foundProfileLastPart = etProfileLastPart
                            }
                        }
                    }
                    if (foundSmallPicUrl === null) {
                        foundSmallPicUrl = matcher.getGroupSafe(findUserRegex.smallPhotoUrlIndex)?.also { normalizePhotoUrl(it) }
                    }
                    if (foundLargePicUrl === null) {
                        foundLargePicUrl = matcher.getGroupSafe(findUserRegex.bigPhotoUrlIndex)?.also { normalizePhotoUrl(it) }
                    }
                    if (foundName === null) {
                        // The name is normalized as soon as it is captured, so later matches see
                        // it as found.
                        foundName = matcher.getGroupSafe(findUserRegex.nameIndex)?.let { NamesHelper.normalizeName(it) }
                    }
                    if (foundHeadline === null) {
                        foundHeadline = matcher.getGroupSafe(findUserRegex.headlineIndex)
                    }
                    if (foundEmail === null) {
                        foundEmail = matcher.getGroupSafe(findUserRegex.emailIndex)
                    }
                }
            } catch (e: Exception) {
                // a failing regex only skips to the next one
            }
        }

        // The first stage counts only with both an id and a name. The pictures are cleaned here,
        // and each size falls back to the other when one is missing.
        if (!foundProfileLastPart.isNullOrEmpty() && !foundName.isNullOrEmpty()) {
            lnUser.publicUid = normalizeUid(foundProfileLastPart)

            // normalizePhotoUrl turns a company-logo URL into null, so a logo never becomes the
            // user's picture.
            foundSmallPicUrl = normalizePhotoUrl(foundSmallPicUrl)
            foundLargePicUrl = normalizePhotoUrl(foundLargePicUrl)

            lnUser.smallPictureUrl = foundSmallPicUrl ?: foundLargePicUrl
            lnUser.bigPictureUrl = foundLargePicUrl ?: foundSmallPicUrl

            val contactName = NamesHelper.generateContactName(foundName)
            lnUser.firstName = contactName.firstName
            lnUser.lastName = contactName.lastName

            lnUser.email = foundEmail

            lnUser.userJob = LNUser.LNUserJob(foundHeadline, null)
        }

        val lnFriendUser = LNFriendUser(lnUser)
        // The copy, and with it dateFound, happens only when the wrapped user reports a non-empty
        // id; a success here skips every later stage.
        if (!lnFriendUser.id.isNullOrEmpty()) {
            lnCurrentUser.publicUid = lnFriendUser.id
            lnCurrentUser.firstName = lnFriendUser.firstName
            lnCurrentUser.lastName = lnFriendUser.lastName
            lnCurrentUser.smallPictureUrl = lnFriendUser.smallImageUrl
            lnCurrentUser.bigPictureUrl = lnFriendUser.bigPictureUrl
            lnCurrentUser.userJob = lnFriendUser.userJob
            dateFound = true
        }

        // Second stage: the configured pattern captures a JSON array of nodes from the page.
        if (!dateFound) {
            val gson = Gson()
            val pattern3 = Pattern.compile(RemoteConfig.instance.getLnFindUserRegex3(), Pattern.DOTALL)
            val matcher3 = pattern3.matcher(html)
            // Every match is parsed, and non-empty values from later nodes and later matches
            // overwrite earlier ones.
            while (matcher3.find()) {
                try {
                    val listType = object : TypeToken<List<UserDetailsNode>>() {

                    }.type

                    // The TypeToken keeps the generic element type, so gson builds UserDetailsNode
                    // objects and not maps.
                    val userDetailsNodes = gson.fromJson<List<UserDetailsNode>>(matcher3.group(RemoteConfig.instance.getLnFindUserRegex3JsonIndex()), listType)
                    // Keys are widths in descending order. A repeated width keeps the last segment.
                    // Nodes with width 0 or no segment are left out.
                    val picsMap = TreeMap<Int, String>(Comparator { o1, o2 -> o2.compareTo(o1) })
                    for (node in userDetailsNodes) {
                        // Empty strings are treated like null and never overwrite a value already
                        // found.
                        if (!(node.firstName == null || node.firstName!!.length == 0)) {
                            firstName = node.firstName
                        }
                        if (!(node.lastName == null || node.lastName!!.length == 0)) {
                            lastName = node.lastName
                        }
                        if (!(node.occupation == null || node.occupation!!.length == 0)) {
                            occupation = node.occupation
                        }

                        if (!(node.publicIdentifier == null || node.publicIdentifier!!.length == 0)) {
                            profileLastPart = node.publicIdentifier
                        }
                        if (!(node.rootUrl == null || node.rootUrl!!.length == 0)) {
                            picFirstPart = node.rootUrl
                        }
                        if (node.width > 0 && !(node.fileIdentifyingUrlPathSegment == null || node.fileIdentifyingUrlPathSegment!!.length == 0)) {
                            picsMap[node.width] = node.fileIdentifyingUrlPathSegment!!
                        }
                    }

                    // the first picture in the map is the large one, the second the small one
                    val picsIterator = picsMap.values.iterator()
                    // Example: nodes of widths 100 "a", 400 "b" and 200 "c" are ordered 400, 200,
                    // 100, so "b" is the large picture and "c" the small one.
                    if (picsIterator.hasNext()) {
                        largePicLastPart = picsIterator.next()
                    }
                    if (picsIterator.hasNext()) {
                        smallPicLastPart = picsIterator.next()
                    }
                } catch (e: Exception) {
                    // A parse failure is logged and tracked, and the loop goes on with the next
                    // match.
                    Logger.logThrowable(e)
                    AnalyticsService.trackException("LinkedIn LN user regex 3", e)
                }

                // Success needs a first name and a public identifier; the last name may still be
                // null. Values from earlier matches count even when this match failed to parse.
                if (firstName != null && !firstName!!.isEmpty() && profileLastPart != null && !profileLastPart!!.isEmpty()) {
                    dateFound = true
                }
            }
        }

        if (!dateFound) {
            // Third stage. Without DOTALL, "." does not cross line breaks here. Each match
            // overwrites all seven values, so the last match wins.
            val pattern = Pattern.compile(RemoteConfig.instance.getLnFindUserRegex1())
            val matcher = pattern.matcher(html)
            while (matcher.find()) {
                try {
                    // Group numbers come from remote config; a number the pattern lacks makes
                    // group() throw, and values assigned before the throw keep their new content.
                    smallPicLastPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex1ThumbnailLastPartIndex())
                    largePicLastPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex1LargePicLastPartIndex())
                    picFirstPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex1PicFirstPartIndex())
                    firstName = NamesHelper.normalizeName(matcher.group(RemoteConfig.instance.getLnFindUserRegex1FirstNameIndex()))
                    lastName = NamesHelper.normalizeName(matcher.group(RemoteConfig.instance.getLnFindUserRegex1LastNameIndex()))
                    occupation = matcher.group(RemoteConfig.instance.getLnFindUserRegex1OccupationIndex())
                    profileLastPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex1UidIndex())
                } catch (e: Exception) {
                    AnalyticsService.trackException("LinkedIn LN user regex 1", e)
                }

                dateFound = true
            }
        }

        if (!dateFound) {
            // Fourth stage: the same shape as the previous stage, with its own pattern and group
            // numbers, tried only when that stage matched nothing.
            val pattern = Pattern.compile(RemoteConfig.instance.getLnFindUserRegex2())
            val matcher = pattern.matcher(html)
            while (matcher.find()) {
                try {
                    smallPicLastPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex2ThumbnailLastPartIndex())
                    largePicLastPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex2LargePicLastPartIndex())
                    picFirstPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex2PicFirstPartIndex())
                    firstName = NamesHelper.normalizeName(matcher.group(RemoteConfig.instance.getLnFindUserRegex2FirstNameIndex()))
                    lastName = NamesHelper.normalizeName(matcher.group(RemoteConfig.instance.getLnFindUserRegex2LastNameIndex()))
                    occupation = matcher.group(RemoteConfig.instance.getLnFindUserRegex2OccupationIndex())
                    profileLastPart = matcher.group(RemoteConfig.instance.getLnFindUserRegex2UidIndex())
                } catch (e: Exception) {
                    AnalyticsService.trackException("LinkedIn LN user regex 2", e)
                }

                dateFound = true
            }
        }

        // Whole picture URLs and a full name, filled only by regexes 4 and 5, which do not split
        // URLs into root and segment.
        var foundSmallPhotoUrl: String? = null
        var foundBigPhotoUrl: String? = null
        var foundFullName: String? = null

        // Regexes 4 and 5 run together. Only a regex 4 match sets dateFound; regex 5 just adds the
        // big picture, full name and occupation, so its data is used only when regex 4 matched.
        if (!dateFound) {
            val pattern4 = Pattern.compile(RemoteConfig.instance.getLnFindUserRegex4())
            val matcher4 = pattern4.matcher(html)
            while (matcher4.find()) {
                try {
                    var profilePath = matcher4.group(RemoteConfig.instance.getLnFindUserRegex4ProfileIndex())
                    if (profilePath != null) {
                        // substringAfter drops everything up to the first slash, so "in/jane"
                        // becomes "jane"; with no slash the whole string is kept.
                        profilePath = profilePath.substringAfter('/')
                        profileLastPart = profilePath
                    }
                    foundSmallPhotoUrl = matcher4.group(RemoteConfig.instance.getLnFindUserRegex4SmallPicIndex())
                    // The whole captured name goes into firstName; generateContactName below
                    // receives it with whatever lastName earlier stages left.
                    firstName = matcher4.group(RemoteConfig.instance.getLnFindUserRegex4NameIndex())
                } catch (e: Exception) {
                    AnalyticsService.trackException("LinkedIn LN user regex 4", e)
                }

                dateFound = true
            }

            val pattern5 = Pattern.compile(RemoteConfig.instance.getLnFindUserRegex5())
            val matcher5 = pattern5.matcher(html)
            while (matcher5.find()) {
                try {
                    foundBigPhotoUrl = matcher5.group(RemoteConfig.instance.getLnFindUserRegex5BigPhotoIndex())
                    // The small picture from regex 5 is only a fallback for one regex 4 did not
                    // give; the other three values take the last regex 5 match.
                    if (foundSmallPhotoUrl == null) {
                        foundSmallPhotoUrl = matcher5.group(RemoteConfig.instance.getLnFindUserRegex5SmallPhotoIndex())
                    }
                    foundFullName = matcher5.group(RemoteConfig.instance.getLnFindUserRegex5FullNameIndex())
                    occupation = matcher5.group(RemoteConfig.instance.getLnFindUserRegex5OccupationIndex())
                } catch (e: Exception) {
                    AnalyticsService.trackException("LinkedIn LN user regex 5", e)
                }
            }
        }

        // Needs an id and a first name. After a first-stage success both are still null, so this
        // block is skipped and the earlier copy stands.
        if (dateFound && profileLastPart != null && firstName != null) {

            lnCurrentUser.publicUid = normalizeUid(profileLastPart)
            val contactName = NamesHelper.generateContactName(firstName, lastName)
            lnCurrentUser.firstName = contactName.firstName
            lnCurrentUser.lastName = contactName.lastName

            // A full name from regex 5 replaces the split names set just above.
            if (foundFullName != null && !foundFullName.isEmpty()) {
                val contactNameHolder = NamesHelper.generateContactName(foundFullName)
                lnCurrentUser.firstName = contactNameHolder.firstName
                lnCurrentUser.lastName = contactNameHolder.lastName
            }

            lnCurrentUser.userJob = LNUser.LNUserJob(occupation, null)

            if (picFirstPart != null && smallPicLastPart != null) {
                smallPicLastPart = smallPicLastPart.replace("&amp;".toRegex(), "&")
                lnCurrentUser.smallPictureUrl = picFirstPart + smallPicLastPart
            }


            if (picFirstPart != null && largePicLastPart != null) {
                largePicLastPart = largePicLastPart.replace("&amp;".toRegex(), "&")
                lnCurrentUser.bigPictureUrl = picFirstPart + largePicLastPart

            }
            // The whole URLs from regexes 4 and 5 are assigned last, so they override the joined
            // ones.
            if (foundSmallPhotoUrl != null) {
                foundSmallPhotoUrl = foundSmallPhotoUrl.replace("&amp;".toRegex(), "&")
                lnCurrentUser.smallPictureUrl = foundSmallPhotoUrl
            }
            if (foundBigPhotoUrl != null) {
                foundBigPhotoUrl = foundBigPhotoUrl.replace("&amp;".toRegex(), "&")
                lnCurrentUser.bigPictureUrl = foundBigPhotoUrl
            }

        }
    }

    @JvmStatic
    fun findFriends(html: String): Set<LNFriendUser> {

        val friendsSet = HashSet<LNFriendUser>()

        findFriendsRegexes.forEach {
            // Patterns are compiled on each call with DOTALL, so one card may span several lines.
            val pattern = Pattern.compile(it.regex, Pattern.DOTALL)
            val matcher = pattern.matcher(html)

            while (matcher.find()) {
                val friendId = matcher.getGroupSafe(it.idIndex)?.trim()
                val friendPicture = matcher.getGroupSafe(it.photoUrlIndex)
                // The name is trimmed, normalized and trimmed again, so whitespace left by
                // normalizeName does not count as content.
                val friendName = matcher.getGroupSafe(it.nameIndex)?.trim()?.let { name -> NamesHelper.normalizeName(name)?.trim() }
                val occupation = matcher.getGroupSafe(it.headlineIndex)?.trim()

                // A card needs an id and a name; its picture and headline may be null.
                if (friendId.isNullOrEmpty() || friendName.isNullOrEmpty()) {
                    continue
                }

                // Null here means the id failed verifyUid.
                val lnFriendUser = createLNFriendUser(friendId, friendName, friendPicture, occupation)
                if (lnFriendUser != null) {
                    friendsSet.add(lnFriendUser)
                }
            }
        }

        return friendsSet
    }

    /**
     * Returns null for null, empty or company-logo URLs. Otherwise it strips "&quot;" first and
     * then decodes "&amp;", so "&amp;quot;" becomes "&quot;" and stays. The literal strings hold
     * no regex metacharacters, so toRegex matches them as plain text.
     */
    private fun normalizePhotoUrl(photoUrl: String?): String? {

        if (photoUrl == null || photoUrl.isEmpty() || photoUrl.contains("company-logo")) {
            return null
        }

        var normalizedPhotoUrl = photoUrl
        normalizedPhotoUrl = normalizedPhotoUrl.replace("&quot;".toRegex(), "")
        normalizedPhotoUrl = normalizedPhotoUrl.replace("&amp;".toRegex(), "&")

        return normalizedPhotoUrl
    }

    /**
     * Returns null for null or empty input. Otherwise it strips every "/in/" and every "/", then
     * cuts at the first "?".
     */
    private fun normalizeUid(unNormalizedUid: String?): String? {
        var nUnNormalizedUid = unNormalizedUid
        if (nUnNormalizedUid == null || nUnNormalizedUid.isEmpty()) {
            return null
        }

        // "/in/" goes before bare slashes, so "/in/jane/" becomes "jane/" and then "jane"; in the
        // other order, "injane" would be left.
        nUnNormalizedUid = nUnNormalizedUid.replace("/in/".toRegex(), "")
        nUnNormalizedUid = nUnNormalizedUid.replace("/".toRegex(), "")

        if (nUnNormalizedUid.contains("?")) {
            val index = nUnNormalizedUid.indexOf('?')
            nUnNormalizedUid = nUnNormalizedUid.substring(0, index)
        }

        return nUnNormalizedUid
    }

    /**
     * Rejects null, any id containing "http" and any id longer than 40 characters.
     */
    private fun verifyUid(id: String?): Boolean{

        return id != null && !id.contains("http") && id.length <= 40
    }

    /**
     * A pattern plus optional group numbers. A pattern can supply only some of the fields, and the
     * lists combine several patterns; idIndexes holds alternative groups for the id.
     */
    data class FindProfileRegex(
            @field:SerializedName("regex")
            val regex: String,
            @field:SerializedName("id_indexes")
            val idIndexes: IntArray? = null,
            @field:SerializedName("name_index")
            val nameIndex: Int? = null,
            @field:SerializedName("small_photo_url_index")
            val smallPhotoUrlIndex: Int? = null,
            @field:SerializedName("big_photo_url_index")
            val bigPhotoUrlIndex: Int? = null,
            @field:SerializedName("headline_index")
            val headlineIndex: Int? = null,
            @field:SerializedName("email_index")
            val emailIndex: Int? = null

    ) : Serializable {
        companion object {
            private val serialVersionUID = -90000021L
        }
    }

    /**
     * Used by the first stage of findAndAddUserDetails; the order matters, since each field keeps
     * the first value found.
     */
    private val defaultFindUserRegex: List<FindProfileRegex> = listOf(
            FindProfileRegex("profileUrl.*?\\/in\\/(.*?)\".{0,10}>.*?member-description{1,200}.*?<span{1,50}.*?>(.*?)<\\/span>", idIndexes = intArrayOf(1), nameIndex = 2),
            FindProfileRegex(idIndexes = intArrayOf(4, 5), nameIndex = 1, headlineIndex = 2, regex = "" +
                    "basic-profile-container" +
                    ".{0,1400}?" +
                    "\\\"member-photo-container.{0,400}?\\\">.{0,1200}?member-description" +
                    ".{0,300}?member-name.{0,100}?>(.[^<]*?)<" +
                    ".{0,400}?<dd.{0,100}?>(.[^<]*?)<" +
                    ".+contact-list\\\".{0,200}?>Email.{0,300}?\\\">(.[^<]*?)<" +
                    ".{0,300}?.contact-info.{0,1400}?https:\\/\\/www.linkedin.com.{0,20}?\\/in\\/(?:(.[^\\<\\\"]*?)\\\"|(.[^\\\"]*?)<)"
            ),

            FindProfileRegex(idIndexes = intArrayOf(1), nameIndex = 2, smallPhotoUrlIndex = 4, headlineIndex = 3,
                    regex = "" +
                            "\"https:\\/\\/www\\.linkedin\\.com" +
                            ".{0,20}?\\/in\\/(.[^\\\"]*?)\\\"" +
                            ".{0,400}?" +
                            "member-name" +
                            ".{0,100}?>(.[^<]*?)<" +
                            ".{0,400}?" +
                            "<dd class=\"medium\">(.[^<]*?)<" +
                            "(?:" +
                            ".{0,1500}?img.{0,100}?\"(https" +
                            ".*?)\\\"" +
                            "|>)"
            ),

            FindProfileRegex("profileUrl.*?\\/in\\/(.*?)\".{0,10}>.*?member-name.*?>(?:<.*?>|.*?)(.+?)<.*?title.{0,200}?>(?!span)<.{0,200}?dd.{0,200}?>(.[^>\\<]+?)<", idIndexes = intArrayOf(1), nameIndex = 2, headlineIndex = 3),
            FindProfileRegex("member-profile-photo.*?href=\\\"(.+?)\\\".*?(?:src=\\\"(.+?)\\\".*?|)>", smallPhotoUrlIndex = 2, bigPhotoUrlIndex = 1),
            FindProfileRegex("data-url=\".*?\\/in\\/(.*?)\"", idIndexes = intArrayOf(1)),
            FindProfileRegex("entity-name\">.*?<span.*?>(.*?)<\\/span>", nameIndex = 1),
            FindProfileRegex("profile-url\" href=\".*?\\/in\\/(.*?)\"", idIndexes = intArrayOf(1)),
            FindProfileRegex("entity-meta\".*?data-ghost-url.*? alt=\"(.*?)\"", nameIndex = 1)
    )

    /**
     * Loaded once on first access, from remote config or the list above.
     */
    private val findUserRegexes: List<FindProfileRegex> by lazy {
        RemoteConfig.instance.getLnFindUserRegexes() ?: defaultFindUserRegex
    }

    /**
     * Always returns an LNFriendUser, but fills it only when an id, a name and a small picture
     * were all found. A null html makes matcher() throw inside each try, so the result stays
     * empty. userId stands in when no pattern captures an id.
     */
    @Synchronized
    fun findProfile(html: String?, userId: String?): LNFriendUser {
        val lnUser = LNUser()

        var foundName: String? = null
        var profileLastPart: String? = null
        var smallPicLastPart: String? = null
        var largePicLastPart: String? = null

        var foundHeadline: String? = null
        var foundEmail: String? = null

        // Each field keeps the first value found across patterns and matches, and a failing
        // pattern skips to the next, as in findAndAddUserDetails.
        for (findProfileRegex in findProfileRegexes) {
            try {
                val pattern = Pattern.compile(findProfileRegex.regex, Pattern.DOTALL)
                val matcher = pattern.matcher(html)

                while (matcher.find()) {
                    if (profileLastPart.isNullOrEmpty()) {
                        findProfileRegex.idIndexes?.forEach {
                            val etProfileLastPart = matcher.getGroupSafe(it)
                            if (etProfileLastPart != null) {
                                profileLastPart = etProfileLastPart
                            }
                        }

                        // Falls back to userId, or to "" when that is null too; an empty value
                        // keeps this branch open, so a later match can still supply a captured id.
                        if (profileLastPart.isNullOrEmpty()) {
                            profileLastPart = userId ?: ""
                        }
                    }

                    if (smallPicLastPart === null) {
                        smallPicLastPart = matcher.getGroupSafe(findProfileRegex.smallPhotoUrlIndex)?.also { normalizePhotoUrl(it) }
                    }

                    if (largePicLastPart === null) {
                        largePicLastPart = matcher.getGroupSafe(findProfileRegex.bigPhotoUrlIndex)?.also { normalizePhotoUrl(it) }
                    }

                    if (foundName === null) {
                        foundName = matcher.getGroupSafe(findProfileRegex.nameIndex)?.let { NamesHelper.normalizeName(it) }
                    }

                    if (foundHeadline === null) {
                        foundHeadline = matcher.getGroupSafe(findProfileRegex.headlineIndex)
                    }

                    if (foundEmail === null) {
                        foundEmail = matcher.getGroupSafe(findProfileRegex.emailIndex)
                    }
                }
            } catch (e: Exception) {
                // a failing regex only skips to the next one
            }
        }

        // Unlike findAndAddUserDetails, this also requires a small picture.
        if (!profileLastPart.isNullOrEmpty() && !foundName.isNullOrEmpty() && !smallPicLastPart.isNullOrEmpty()) {

            lnUser.publicUid = normalizeUid(profileLastPart)

            smallPicLastPart = normalizePhotoUrl(smallPicLastPart)
            largePicLastPart = normalizePhotoUrl(largePicLastPart)

            // Each size falls back to the other, as in findAndAddUserDetails.
            lnUser.smallPictureUrl = smallPicLastPart ?: largePicLastPart
            lnUser.bigPictureUrl = largePicLastPart ?: smallPicLastPart

            val contactName = NamesHelper.generateContactName(foundName)
            lnUser.firstName = contactName.firstName
            lnUser.lastName = contactName.lastName
            lnUser.email = foundEmail
            lnUser.userJob = LNUser.LNUserJob(foundHeadline, null)
        }

        return LNFriendUser(lnUser)
    }

    /**
     * Used by findProfile; the third pattern maps its single captured src to both picture sizes.
     */
    private val defaultFindProfile: List<FindProfileRegex> = listOf(
            FindProfileRegex("alt=\"Profile picture\" data-show-modal.*?src=\"(.*?)\"", idIndexes = intArrayOf(2)),
            FindProfileRegex("<h3 class=\"self-center heading-medium.*?>(.*?)<\\/h3>", nameIndex = 1),
            FindProfileRegex("<div class=\"inline-flex\">.*?Profile picture.*?src=\"(.*?)\".*?<\\/figure>", smallPhotoUrlIndex = 1, bigPhotoUrlIndex = 1)
    )

    /**
     * Loaded once on first access, from remote config or the list above.
     */
    private val findProfileRegexes: List<FindProfileRegex> by lazy {
        RemoteConfig.instance.getLnFindProfileRegexes() ?: defaultFindProfile
    }

    /**
     * The gson target for the JSON array of the second stage; fields missing from the JSON keep
     * these initial values, null and 0.
     */
    internal open class UserDetailsNode {

        @SerializedName("fileIdentifyingUrlPathSegment")
        var fileIdentifyingUrlPathSegment: String? = null

        @SerializedName("firstName")
        var firstName: String? = null

        @SerializedName("height")
        var height: Int = 0

        @SerializedName("lastName")
        var lastName: String? = null

        @SerializedName("occupation")
        var occupation: String? = null

        @SerializedName("publicIdentifier")
        var publicIdentifier: String? = null

        @SerializedName("rootUrl")
        var rootUrl: String? = null

        /**
         * Orders the picture segments; nodes with width 0 are left out of the picture map.
         */
        @SerializedName("width")
        var width: Int = 0
    }
}
