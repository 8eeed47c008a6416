/*
 * Ad placements keyed by remote name, each carrying mutable waterfall settings, plus a lookup
 * returning null for unknown names.
 */
package com.dormezo.ads_new

import app.ads.waterfall.WaterfallSettings

enum class AdPlacement(val remoteName: String) {
    AFTER_CALL_BOTTOM(
        remoteName = "after_call_bottom",
    );

    var waterfallSettings: WaterfallSettings? = null

    companion object {

        fun findByRemoteName(remoteName: String): AdPlacement? {
            return values().firstOrNull { it.remoteName == remoteName }
        }
    }
}
