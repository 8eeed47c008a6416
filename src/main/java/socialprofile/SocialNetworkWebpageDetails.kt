/*
 * Read-only profile data used by the profile-intent builders. The text fields are nullable, so
 * each builder checks the one field it uses: id, user name or profile URL.
 */
package socialprofile

interface SocialNetworkWebpageDetails {

    val APILevel : Int
    val socialNetworkTypeStr : String?
    val socialNetworkUserName : String?
    val socialNetworkId : String?
    val socialNetworkProfileUrl : String?
    val firstName : String?
    val middleName : String?
    val lastName : String?
    val smallImageUrl : String?
    val isProfile: Boolean

}
