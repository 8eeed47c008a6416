/*
 * Singleton event marking that the waterfall is fetching an ad.
 */
package app.ads.waterfall

object LoadingState : WaterfallEvent
