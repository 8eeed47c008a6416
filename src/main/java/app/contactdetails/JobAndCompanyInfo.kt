package app.contactdetails

import java.io.Serializable

/**
 * A contact's workplace row: job title and company, either may be missing.
 */
class JobAndCompanyInfo : Serializable {
    var jobTitle: String? = null
    var company: String? = null
}
