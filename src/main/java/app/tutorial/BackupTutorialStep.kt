/*
 * Backup tutorial step: supplies the icon and title resource IDs that TutorialFragment asks for.
 */
package app.tutorial

import com.dormezo.syncmeapp.R
import tutorial.TutorialFragment

class BackupTutorialStep : TutorialFragment() {
    override fun getIconRes() = R.drawable.fragment_backup_tutorial

    override fun getTitleRes() = R.string.activity_registration__switching_titles__contacts_backup
}
