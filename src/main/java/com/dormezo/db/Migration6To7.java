/*
 * Upgrades from version 6 to 7 without schema changes and only runs the shared
 * DBProvider.MigrationSpec post-migration step.
 */
package com.dormezo.db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration6To7 extends Migration {
    private final AutoMigrationSpec autoMigrationSpec = new DBProvider.MigrationSpec();

    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        autoMigrationSpec.onPostMigrate(db);
    }
}
