package com.dormezo.utils.types

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Email

/**
 * Email types, numbered as ContactsContract's Email.TYPE_* values.
 */
class EmailTypeUtils : AbstractTypeUtil<EmailTypeUtils.EmailType>() {

    enum class EmailType(@JvmField val emailTypeNum: Int, @JvmField val emailTypeName: String) {
        CUSTOM(Email.TYPE_CUSTOM, "custom"),
        HOME(Email.TYPE_HOME, "home"),
        WORK(Email.TYPE_WORK, "work"),
        OTHER(Email.TYPE_OTHER, "other"),
        MOBILE(Email.TYPE_MOBILE, "mobile")
    }

    override fun getDefaultTypeForNewItem() = EmailType.HOME

    override fun getDescription(context: Context, type: EmailType?): String =
        if (type == null) "" else Email.getTypeLabel(context.resources, type.emailTypeNum, null).toString()

    companion object {
        /** The type with this name, ignoring case; OTHER when unknown or null. */
        @JvmStatic
        fun getType(name: String?): EmailType =
            EmailType.entries.firstOrNull { it.emailTypeName.equals(name, ignoreCase = true) } ?: EmailType.OTHER

        /** The type for a ContactsContract Email.TYPE value; OTHER when unknown. */
        @JvmStatic
        fun getType(androidType: Int): EmailType =
            EmailType.entries.firstOrNull { it.emailTypeNum == androidType } ?: EmailType.OTHER
    }
}
