/*
 * Singleton starting state of a waterfall, set before any loading begins.
 */
package app.ads.waterfall

object IdleState : WaterfallEvent
