package com.dormezo.utils.types

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal

/**
 * Postal address types, numbered as ContactsContract's StructuredPostal.TYPE_* values.
 */
class AddressTypeUtils : AbstractTypeUtil<AddressTypeUtils.AddressType>() {

    enum class AddressType(@JvmField val addressTypeNum: Int, @JvmField val addressTypeName: String) {
        CUSTOM(StructuredPostal.TYPE_CUSTOM, "custom"),
        HOME(StructuredPostal.TYPE_HOME, "home"),
        WORK(StructuredPostal.TYPE_WORK, "work"),
        OTHER(StructuredPostal.TYPE_OTHER, "other")
    }

    override fun getDefaultTypeForNewItem() = AddressType.HOME

    override fun getDescription(context: Context, type: AddressType?): String =
        if (type == null) "" else StructuredPostal.getTypeLabel(context.resources, type.addressTypeNum, null).toString()

    /** Same as [getType] by name. */
    fun getTypeByName(name: String): AddressType = getType(name)

    companion object {
        /** The type with this name, ignoring case; OTHER when unknown or null. */
        @JvmStatic
        fun getType(name: String?): AddressType =
            AddressType.entries.firstOrNull { it.addressTypeName.equals(name, ignoreCase = true) } ?: AddressType.OTHER

        /** The type for a ContactsContract StructuredPostal.TYPE value; OTHER when unknown. */
        @JvmStatic
        fun getType(androidType: Int): AddressType =
            AddressType.entries.firstOrNull { it.addressTypeNum == androidType } ?: AddressType.OTHER
    }
}
