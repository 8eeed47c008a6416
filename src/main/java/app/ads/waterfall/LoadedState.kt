/*
 * Event that carries the ad proxy the waterfall currently exposes as loaded.
 */
package app.ads.waterfall

import ads.AdProxy

class LoadedState(val proxy: AdProxy):WaterfallEvent
