/*
 * Maps each match source to a stored number. Lookup scans the entries and returns null for any
 * number with no entry, such as 6.
 */
package com.dormezo.sync.sync_model

enum class MatchSource(val sourceNum: Int) {
    UNKNOWN(0),
    AUTOMATIC(1),
    MANUAL(2),
    SERVER(3),
    EMAIL(4),
    MECARD(5),
    PHONE(7)

    ;

  companion object {
    fun getBySourceNum(num: Int): MatchSource? {
      entries.forEach {
        if (it.sourceNum == num) {
          return it
        }
      }
      return null
    }
  }
}
