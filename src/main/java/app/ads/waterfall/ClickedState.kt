/*
 * Singleton event emitted by the waterfall when its shown ad is clicked.
 */
package app.ads.waterfall

object ClickedState : WaterfallEvent
