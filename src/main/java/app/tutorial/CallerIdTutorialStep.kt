/*
 * Caller ID tutorial step: supplies the icon and title resource IDs that TutorialFragment asks
 * for.
 */
package app.tutorial

import com.dormezo.syncmeapp.R
import tutorial.TutorialFragment

class CallerIdTutorialStep : TutorialFragment() {
    override fun getIconRes() = R.drawable.fragment_callerid_tutorial

    override fun getTitleRes() = R.string.activity_registration__switching_titles__callerId
}
