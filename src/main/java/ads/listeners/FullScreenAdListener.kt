package ads.listeners

/**
 * Adds a completion callback on top of every AdListener2 event.
 */
interface FullScreenAdListener : AdListener2{
    /**
     * Called when ad is completed
     */
    fun onAdCompleted()
}
