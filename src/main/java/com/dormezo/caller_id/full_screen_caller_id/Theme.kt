package com.dormezo.caller_id.full_screen_caller_id

import android.os.Parcelable

/** A caller ID screen look: the built-in floating one or a theme downloaded from the server. */
sealed class Theme : Parcelable
