package com.dormezo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

val Context.inflater: LayoutInflater get() = LayoutInflater.from(this)

/**
 * With no parent root, layout params on the XML root view are not applied. Callers must set them
 * when adding the view.
 */
fun LayoutInflater.inflate(@LayoutRes resource: Int): View = inflate(resource, null)

/**
 * Anything other than an explicit night flag, including an undefined mode, counts as light mode.
 */
val Context.isLightMode get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES

/**
 * try to start activity
 *
 * @return true if activity started, false otherwise
 */
fun Context.tryStartActivity(intent: Intent?, reportAboutIssues: Boolean = true) = ContextEx.tryStartActivity(this, intent, reportAboutIssues)

/**
 * try to start activity for result
 *
 * @return true if activity started, false otherwise
 */
fun Activity.tryStartActivityForResult(intent: Intent?, requestCode: Int) = ContextEx.tryStartActivityForResult(this, intent, requestCode)

/**
 * try to start activity
 *
 * @return true if activity started, false otherwise
 */
fun Fragment.tryStartActivity(intent: Intent?, reportAboutIssues: Boolean = true) = ContextEx.tryStartActivity(this, intent, reportAboutIssues)

/**
 * try to start activity for result
 *
 * @return true if activity started, false otherwise
 */
fun Fragment.tryStartActivityForResult(intent: Intent?, requestCode: Int) = ContextEx.tryStartActivityForResult(this, intent, requestCode)
