/*
 * Passes each of five server URL getters through to ConfigKeys unchanged; `instance` serves
 * Java-style callers.
 */
package app.prefs

import app.config.constants.ConfigKeys

object ServerUrls {

  @JvmField
  val instance = this

  fun getUrlPrimary() = ConfigKeys.getPrimaryUrl()
  fun getUrlSecondary() = ConfigKeys.getSecondaryUrl()
  fun getUrlTertiary() = ConfigKeys.getTertiaryUrl()
  fun getUrlQuaternary() = ConfigKeys.getQuaternaryUrl()
  fun getUrlQuinary() = ConfigKeys.getQuinaryUrl()

}
