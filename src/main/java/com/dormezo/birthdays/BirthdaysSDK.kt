package com.dormezo.birthdays

import android.content.Context
import com.dormezo.syncmeapp.App

/**
 * Entry point of the birthdays module; its helpers reach the application context here.
 */
object BirthdaysSDK {
    val context: Context
        get() = App.getAppContext()
}
