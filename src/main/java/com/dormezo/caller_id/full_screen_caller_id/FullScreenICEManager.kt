/*
 * Manager that, when content is shown, passes the theme given at construction to duringCallViewUi,
 * doing nothing if that is null.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.content.Context
import lifecycle.LifecycleEvent

internal class FullScreenICEManager(context: Context, private val themeToUse: RemoteTheme) : BaseFullScreenICEManager(context) {

    override fun onShowingContent() {
        LifecycleEvent.ON_ACTIVITY_CREATED
        themeToUse.id
        duringCallViewUi?.onGotThemeToShow(themeToUse)
    }
}
