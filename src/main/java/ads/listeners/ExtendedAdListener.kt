package ads.listeners

import ads.dto.VdoAdError

/**
 * Unlike AdListener2, this reports show failures separately and signals dismissal instead of
 * clicks and closing. Errors may be null.
 */
interface ExtendedAdListener {

    /**
     * Called when an ad is loaded
     */
    fun onAdLoaded()

    /**
     * Called when the ad fails to load
     */
    fun onAdFailedToLoad(adError: VdoAdError?)

    /**
     * Called when the ad fails to show
     */
    fun onAdFailedToShow(adError: VdoAdError?)

    /**
     * Called when the ad is opened
     */
    fun onAdOpened()

    /**
     * Called when ad is dismissed.
     */
    fun onAdDismissed()

    /**
     * Called for every ad impression
     */
    fun onAdImpression()
}
