/*
 * Maps a stored during-call position value (1 to 3) to an Android Gravity constant.
 */
package com.dormezo.caller_id

import android.view.Gravity
import kotlin.jvm.JvmField

enum class DuringCallPosition(@JvmField val value: Int, @JvmField val gravity: Int) {
    TOP(1, Gravity.TOP),
    CENTER(2, Gravity.CENTER),
    BOTTOM(3, Gravity.BOTTOM);

    companion object {

        fun getGravity(value: Int): Int {
            for (position in DuringCallPosition.entries) {
                if (position.value == value) return position.gravity
            }

            // An unknown value, for example 0, gives Gravity.CENTER.
            return CENTER.gravity//default
        }
    }
}
