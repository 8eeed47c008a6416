package app.config.constants

import app.strings.StringTable

/**
 * Values are resolved once, when the object is first accessed. Callers see only the decoded
 * strings.
 */
object ConfigKeys {

	/** The object itself, for callers written as `ConfigKeys.instance`. */
	@JvmField
	val instance: ConfigKeys = this

	// Analytics keys; the publisher's keys are not in this tree.
	val appsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY"
	val flurryApiKey = "YOUR_FLURRY_API_KEY"
	// Help desk (Zendesk) keys; the publisher's keys are not in this tree.
	val android_help_desk_application_Id = "YOUR_HELP_DESK_APPLICATION_ID"
	val android_help_desk_oauth_client_id = "YOUR_HELP_DESK_OAUTH_CLIENT_ID"
	// Google sign-in web client, for the server auth code; the publisher's are not in this tree.
	val WEB_SERVER_CLIENT_ID = "YOUR_WEB_SERVER_CLIENT_ID"
	val WEB_SERVER_CLIENT_SECRET = "YOUR_WEB_SERVER_CLIENT_SECRET"

	// Default AdMob units when remote config names none; the publisher's ids are not in this tree.
	val callStartedPreloadNative1AdUnit = "YOUR_AD_UNIT_ID"
	val callStartedPreloadNative2AdUnit = "YOUR_AD_UNIT_ID"
	val callEndedPreloadNative1AdUnit = "YOUR_AD_UNIT_ID"
	val callEndedBanner1AdUnit = "YOUR_AD_UNIT_ID"
	val callStartedPreloadBanner1AdUnit = "YOUR_AD_UNIT_ID"
	val lockScreenBraveTiaPreloadNative1AdUnit = "YOUR_AD_UNIT_ID"
	val lockScreenBraveTiaPreloadNative2AdUnit = "YOUR_AD_UNIT_ID"
	val lockScreenBraveTiaPreloadNative3AdUnit = "YOUR_AD_UNIT_ID"
	val lockScreenBraveTiaPreloadNative4AdUnit = "YOUR_AD_UNIT_ID"
	val lockScreenBraveTiaPreloadBanner1AdUnit = "YOUR_AD_UNIT_ID"
	val lockScreenBraveTiaBanner1AdUnit = "YOUR_AD_UNIT_ID"
	val exactBraveTiaPreloadNative1AdUnit = "YOUR_AD_UNIT_ID"
	val exactBraveTiaPreloadNative2AdUnit = "YOUR_AD_UNIT_ID"
	val exactBraveTiaPreloadBanner1AdUnit = "YOUR_AD_UNIT_ID"
	val exactBraveTiaBanner1AdUnit = "YOUR_AD_UNIT_ID"
	// Facebook Audience Network interstitial placement; the publisher's id is not in this tree.
	val facebookInterstitialPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID"

	@JvmField
	val configValue1 = StringTable.decode(-3038993448L)
	@JvmField
	val configValue2 = StringTable.decode(-63168535592L)
	@JvmField
	val configValue3 = StringTable.decode(-144772914216L)
	@JvmField
	val configValue4 = StringTable.decode(-200607489064L)

	private val enabled = true
	/**
	 * This one is a var, so it can be reassigned at runtime. All readers see the change.
	 */
	@JvmField
	var configValue14 = StringTable.decode(-3142660086824L)
	@JvmField
	val configValue15 = StringTable.decode(-3357408451624L)
	@JvmField
	val configValue16 = StringTable.decode(-3984473676840L)
	val configValue17 = StringTable.decode(-4302301256744L)
	val configValue18 = StringTable.decode(-4469804981288L)
	val configValue19 = StringTable.decode(-4804812430376L)
	val configValue20 = StringTable.decode(-5139819879464L)
	val configValue21 = StringTable.decode(-5474827328552L)
	val configValue22 = StringTable.decode(-5809834777640L)
	val configValue23 = StringTable.decode(-6144842226728L)
	val configValue24 = StringTable.decode(-6479849675816L)
	val configValue25 = StringTable.decode(-6814857124904L)
	val configValue26 = StringTable.decode(-7149864573992L)
	val configValue27 = StringTable.decode(-7484872023080L)
	val configValue28 = StringTable.decode(-7819879472168L)
	val configValue29 = StringTable.decode(-8154886921256L)
	val configValue30 = StringTable.decode(-8489894370344L)
	val configValue31 = StringTable.decode(-8824901819432L)
	val configValue32 = StringTable.decode(-9159909268520L)
	val configValue33 = StringTable.decode(-9494916717608L)

	val configValue5 = StringTable.decode(-1888529636392L)
	val configValue6 = StringTable.decode(-2030263557160L)
	val configValue7 = StringTable.decode(-2249306889256L)
	val configValue8 = StringTable.decode(-2360976038952L)
	val configValue9 = StringTable.decode(-2451170352168L)

    val configValue10 = StringTable.decode(-2485530090536L)

    val configValue11 = StringTable.decode(-2584314338344L)
    val configValue12 = StringTable.decode(-2794767735848L)
    val configValue13 = StringTable.decode(-2962271460392L)

	// Client keys read through ServerUrls (primary: Instagram client_id; quaternary/quinary: VK apiKey/apiSecret).
	// The publisher's keys are not in this tree; these are this build's own settings.
	fun getPrimaryUrl() = "YOUR_INSTAGRAM_CLIENT_ID"
	fun getSecondaryUrl() = "YOUR_CLIENT_KEY_2"
	fun getTertiaryUrl() = "YOUR_CLIENT_KEY_3"
	fun getQuaternaryUrl() = "YOUR_VK_API_KEY"
	fun getQuinaryUrl() = "YOUR_VK_API_SECRET"
}
