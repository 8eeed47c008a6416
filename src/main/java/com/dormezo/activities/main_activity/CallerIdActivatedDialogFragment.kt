package com.dormezo.activities.main_activity

import me.sync.callerid.R

/**
 * Layout for this file's dialog. File-private, so other files can reuse the name.
 */
private const val LAYOUT_RES = R.layout.fragment_callerid_activated_dialog
