package com.dormezo.utils.types

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Website

/**
 * Website types, numbered as ContactsContract's Website.TYPE_* values.
 */
class WebsiteTypeUtils : AbstractTypeUtil<WebsiteTypeUtils.WebsiteType>() {

    enum class WebsiteType(val websiteTypeNum: Int, val typeName: String) {
        CUSTOM(Website.TYPE_CUSTOM, "custom"),
        HOMEPAGE(Website.TYPE_HOMEPAGE, "homepage"),
        BLOG(Website.TYPE_BLOG, "blog"),
        PROFILE(Website.TYPE_PROFILE, "profile"),
        HOME(Website.TYPE_HOME, "home"),
        WORK(Website.TYPE_WORK, "work"),
        FTP(Website.TYPE_FTP, "ftp"),
        OTHER(Website.TYPE_OTHER, "other")
    }

    override fun getDefaultTypeForNewItem() = WebsiteType.HOMEPAGE

    /** ContactsContract has no website label helper, so the name is shown capitalized. */
    override fun getDescription(context: Context, type: WebsiteType?): String =
        type?.typeName?.replace('_', ' ')?.replaceFirstChar { it.uppercase() } ?: ""

    companion object {
        /** The type with this name, ignoring case; OTHER when unknown or null. */
        @JvmStatic
        fun getType(name: String?): WebsiteType =
            WebsiteType.entries.firstOrNull { it.typeName.equals(name, ignoreCase = true) } ?: WebsiteType.OTHER

        /** The type for a ContactsContract Website.TYPE value; OTHER when unknown. */
        @JvmStatic
        fun getType(androidType: Int): WebsiteType =
            WebsiteType.entries.firstOrNull { it.websiteTypeNum == androidType } ?: WebsiteType.OTHER
    }
}
