package com.elrerex.app.privacygallery.room;

import android.app.Application;

import app.db.FileMetaDao;
import app.db.StarredFlickDao;

import r3.o_2;
import r3.u_2;

import a4.c_2;

import app.db.migration.a_2;

public abstract class AppDb extends u_2 {
    public abstract FileMetaDao fileMetaDao();
    public abstract StarredFlickDao starredFlickDao();

    // Schema 1 -> 2 adds the StarredFlick table
    static final a_2 MIGRATION_1_2 = new a_2(1, 2) {
        @Override
        public void a(c_2 database) {
            database.m(    "CREATE TABLE IF NOT EXISTS `StarredFlick` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT," +
                            " `filePath` TEXT NOT NULL," +
                            " `offsetMS` INTEGER NOT NULL," +
                            " `durationMS` INTEGER)");
        }
    };

    /**
     * Without MIGRATION_1_2 here, nothing in this file adds StarredFlick to a version 1 database.
     */
    public static AppDb create(Application app) {
         return  o_2.a(
                app, AppDb.class, "appdb")
                 .b(MIGRATION_1_2)
                .d();
    }
}
