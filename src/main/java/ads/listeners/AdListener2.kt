package ads.listeners

import ads.dto.VdoAdError

/**
 * Lifecycle callbacks for an ad; onAdFailedToLoad may receive a null error, so implementations
 * must handle null.
 */
interface AdListener2 {

    /**
     * Called when an ad is loaded
     */
    fun onAdLoaded()

    /**
     * Called when the ad fails to load
     */
    fun onAdFailedToLoad(adError: VdoAdError?)

    /**
     * Called when the ad is clicked
     */
    fun onAdClicked()

    /**
     * Called when the ad is opened
     */
    fun onAdOpened()

    /**
     * Called when ad is closed.
     */
    fun onAdClosed()

    /**
     * Called for every ad impression
     */
    fun onAdImpression()
}
