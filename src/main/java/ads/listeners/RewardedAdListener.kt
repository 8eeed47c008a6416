package ads.listeners

/**
 * Extends ExtendedAdListener with a reward callback carrying amount and type.
 */
interface RewardedAdListener : ExtendedAdListener {
    /**
     * Called when the user is rewarded
     */
    fun onRewarded(amount: Int, type: String)
}
