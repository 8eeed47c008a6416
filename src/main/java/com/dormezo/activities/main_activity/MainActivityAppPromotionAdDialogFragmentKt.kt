/*
 * Declares one private integer constant that is visible only inside this file.
 */
package com.dormezo.activities.main_activity

private const val LAYOUT_RES_ID = 2131492956
