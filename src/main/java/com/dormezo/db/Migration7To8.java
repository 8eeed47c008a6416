/*
 * Upgrades the schema from version 7 to 8 by adding three tables for missed-call triggers:
 * per-number trigger counts, pending triggers grouped by batch tag, and exact call times.
 */
package com.dormezo.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration7To8 extends Migration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_trigger_count` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL, `date` TEXT NOT NULL, `trigger_count` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_pending_trigger` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pending_batch_tag_id` INTEGER NOT NULL, `phone_number` TEXT NOT NULL, `date` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_exact_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Unique, so the same exact timestamp can be stored only once.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_missed_call_exact_time_timestamp` ON `missed_call_exact_time` (`timestamp`)");
    }
}
