/*
 * Singleton event emitted after the last ad source in the waterfall reports an error.
 */
package app.ads.waterfall

object EndOfAdsState : WaterfallEvent
