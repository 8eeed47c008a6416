/*
 * Names the eight pages the main activity's fragments can be set to through setPage.
 */
package com.dormezo.activities.main_activity

enum class MainActivityScreen {
    ME_CARD, HISTORY, BLOCK_LIST, TOP_SPAMMERS, ALL_CONTACTS, FAVORITES, CONTACTS_SYNC, BIRTHDAYS
}
