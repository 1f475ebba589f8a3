/*
 * Declares the Room database behind the two DAOs and builds it under the file name appdb. A
 * version-1 file is upgraded by MIGRATION_1_2, whose SQL must produce exactly the StarredFlick
 * table that the generated schema check expects.
 */
package com.elrerex.app.privacygallery.room;

import android.app.Application;

import app.db.FileMetaDao;
import app.db.StarredFlickDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public abstract class AppDb extends RoomDatabase {
    public abstract FileMetaDao fileMetaDao();
    public abstract StarredFlickDao starredFlickDao();

    // Schema 1 -> 2 adds the StarredFlick table
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(    "CREATE TABLE IF NOT EXISTS `StarredFlick` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT," +
                            " `filePath` TEXT NOT NULL," +
                            " `offsetMS` INTEGER NOT NULL," +
                            " `durationMS` INTEGER)");
        }
    };

    /**
     * Each call builds a new database object, so callers need to keep one instance rather than
     * call this repeatedly.
     */
    public static AppDb create(Application app) {
         return  Room.databaseBuilder(
                app, AppDb.class, "appdb")
                 .addMigrations(MIGRATION_1_2)
                .build();
    }
}
