/*
 * Maps the string stored for a wrong match back to its enum value.
 */
package com.dormezo.entities

enum class WrongMatchType(val dbValue: String) {
  MANUAL("conflicted"),
  AUTOMATIC("automatic");

  companion object {
    /**
     * Case is ignored, so "CONFLICTED" yields MANUAL; null or unknown input returns null.
     */
    fun getTypeByDBValue(dbValue: String?): WrongMatchType? {
      return entries.find { it.dbValue.equals(dbValue, ignoreCase = true) }
    }
  }
}
