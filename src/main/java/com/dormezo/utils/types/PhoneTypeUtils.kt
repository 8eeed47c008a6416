package com.dormezo.utils.types

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone

/**
 * Phone number types, numbered as ContactsContract's Phone.TYPE_* values and named for the MeCard
 * labels.
 */
class PhoneTypeUtils : AbstractTypeUtil<PhoneTypeUtils.PhoneType>() {

    enum class PhoneType(@JvmField val phoneTypeNum: Int, @JvmField val phoneTypeName: String) {
        CUSTOM(Phone.TYPE_CUSTOM, "custom"),
        HOME(Phone.TYPE_HOME, "home"),
        MOBILE(Phone.TYPE_MOBILE, "mobile"),
        WORK(Phone.TYPE_WORK, "work"),
        FAX_WORK(Phone.TYPE_FAX_WORK, "fax_work"),
        FAX_HOME(Phone.TYPE_FAX_HOME, "fax_home"),
        PAGER(Phone.TYPE_PAGER, "pager"),
        OTHER(Phone.TYPE_OTHER, "other"),
        CALLBACK(Phone.TYPE_CALLBACK, "callback"),
        CAR(Phone.TYPE_CAR, "car"),
        COMPANY_MAIN(Phone.TYPE_COMPANY_MAIN, "company_main"),
        ISDN(Phone.TYPE_ISDN, "isdn"),
        MAIN(Phone.TYPE_MAIN, "main"),
        OTHER_FAX(Phone.TYPE_OTHER_FAX, "other_fax"),
        RADIO(Phone.TYPE_RADIO, "radio"),
        TELEX(Phone.TYPE_TELEX, "telex"),
        TTY_TDD(Phone.TYPE_TTY_TDD, "tty_tdd"),
        WORK_MOBILE(Phone.TYPE_WORK_MOBILE, "work_mobile"),
        WORK_PAGER(Phone.TYPE_WORK_PAGER, "work_pager"),
        ASSISTANT(Phone.TYPE_ASSISTANT, "assistant"),
        MMS(Phone.TYPE_MMS, "mms");

        /** The number sent to the server as the phone TYPE: the Android type value. */
        @JvmField
        val serverPhoneNum: Int = phoneTypeNum
    }

    override fun getDefaultTypeForNewItem() = PhoneType.MOBILE

    override fun getDescription(context: Context, type: PhoneType?): String =
        if (type == null) "" else Phone.getTypeLabel(context.resources, type.phoneTypeNum, null).toString()

    companion object {
        /** The type with this name, ignoring case; OTHER when unknown or null. */
        @JvmStatic
        fun getType(name: String?): PhoneType =
            PhoneType.entries.firstOrNull { it.phoneTypeName.equals(name, ignoreCase = true) } ?: PhoneType.OTHER

        /** The type for a ContactsContract Phone.TYPE value; OTHER when unknown. */
        @JvmStatic
        fun getPhoneTypeByAndroidPhoneType(androidType: Int): PhoneType =
            PhoneType.entries.firstOrNull { it.phoneTypeNum == androidType } ?: PhoneType.OTHER
    }
}
