package app.ads.waterfall

/**
 * A state of a [WaterfallController], as its stateObservable emits it.
 */
interface WaterfallEvent
