package com.dormezo.sn_managers.base.api

import android.app.Activity
import android.app.Dialog

/**
 * A network manager that can offer something to share (invite, wall post) right after login.
 */
interface IViralSocialNetwork {
    /** The dialog shown after a successful login; the caller shows it and waits for dismissal. */
    fun createDialogAfterLogin(activity: Activity): Dialog
}
