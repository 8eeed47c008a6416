/*
 * Maps each kind of locked premium contact detail to its after-call icon and to the number of
 * entries the premium metadata response reports for it. The `all` array sets the order in which
 * fields are exposed, and it differs from the enum's declaration order. Both `when` expressions
 * cover every constant without an else branch, so adding a constant fails to compile until both
 * get a branch.
 */
package app.contacts.util

import androidx.annotation.DrawableRes
import com.dormezo.syncmeapp.R
import com.dormezo.web_services.caller_id.data_contract.response.DCPremiumMetadataResponse

object PremiumFields {

    enum class PremiumField {
        EMAILS,
        JOBS,
        ADDRESSES,
        PHONES,
        EDUCATIONS,
        DATE_OF_BIRTH,
        SOCIAL_NETWORKS,
        GENDER,
        LANGUAGES,
        ORIGIN_COUNTRIES,
        NAMES
    }

    /**
     * NAMES sits before LANGUAGES and ORIGIN_COUNTRIES here, unlike in the enum, so code iterating
     * `all` sees this order and not that of values().
     */
    private val allFields = arrayOf(
            PremiumField.EMAILS,
            PremiumField.JOBS,
            PremiumField.ADDRESSES,
            PremiumField.PHONES,
            PremiumField.EDUCATIONS,
            PremiumField.DATE_OF_BIRTH,
            PremiumField.SOCIAL_NETWORKS,
            PremiumField.GENDER,
            PremiumField.NAMES,
            PremiumField.LANGUAGES,
            PremiumField.ORIGIN_COUNTRIES
    )

    @DrawableRes
    fun getIconRes(lockedPremiumField: PremiumField): Int = when (lockedPremiumField) {
        PremiumField.EMAILS -> R.drawable.ic_after_call_ic_mail
        PremiumField.SOCIAL_NETWORKS -> R.drawable.ic_after_call_ic_social_network
        PremiumField.JOBS -> R.drawable.ic_after_call_ic_work
        PremiumField.ADDRESSES -> R.drawable.ic_after_call_ic_address
        PremiumField.PHONES -> R.drawable.ic_after_call_ic_phone
        PremiumField.EDUCATIONS -> R.drawable.ic_after_call_ic_education
        PremiumField.LANGUAGES -> R.drawable.ic_after_call_ic_language
        PremiumField.NAMES -> R.drawable.ic_after_call_ic_name
        PremiumField.DATE_OF_BIRTH -> R.drawable.ic_after_call_ic_birthday
        PremiumField.GENDER -> R.drawable.ic_after_call_ic_gender
        PremiumField.ORIGIN_COUNTRIES -> R.drawable.ic_after_call_ic_map
    }

    /**
     * Each read returns this same array object.
     */
    val all: Array<out PremiumField> get() = allFields

    /**
     * Returns 0 when there is no metadata. Count fields are passed through as they are, while the
     * two boolean fields become 1 or 0; for example, dateOfBirth true gives 1.
     */
    fun getLockedCount(lockedPremiumField: PremiumField, premiumMetadata: DCPremiumMetadataResponse?): Int {
        if (premiumMetadata == null)
            return 0

        return when (lockedPremiumField) {
            PremiumField.EMAILS -> premiumMetadata.emails
            PremiumField.SOCIAL_NETWORKS -> premiumMetadata.socialNetworks
            PremiumField.JOBS -> premiumMetadata.jobs
            PremiumField.ADDRESSES -> premiumMetadata.addresses
            PremiumField.PHONES -> premiumMetadata.phones
            PremiumField.EDUCATIONS -> premiumMetadata.educations
            PremiumField.LANGUAGES -> premiumMetadata.languages
            PremiumField.NAMES -> premiumMetadata.names
            PremiumField.DATE_OF_BIRTH -> if (premiumMetadata.dateOfBirth) 1 else 0
            PremiumField.GENDER -> if (premiumMetadata.gender) 1 else 0
            PremiumField.ORIGIN_COUNTRIES -> premiumMetadata.originCountries
        }
    }
}
