/*
 * Opens the SQLite file for stored accounts through OrmLite, placing it in the directory returned
 * by SdkDirectory.createSdkDir, and creates one table for each class listed in
 * AccountTables.TABLES when the database is first created.
 */
package com.dordenix.arc.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dordenix.arc.manager.SdkDirectory;

import java.sql.SQLException;

public class AccountDBHelper extends OrmLiteSqliteOpenHelper {
    public AccountDBHelper(Context context) {
        // The file name is appended straight to the returned directory string with no separator
        // added; the schema version is 1.
        super(context, SdkDirectory.createSdkDir(context) + "arc_sdk_1.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class clazz : AccountTables.TABLES) {
                TableUtils.createTable(connectionSource, clazz);
            }
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so a failed table creation is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Overriding this replaces the platform default, which throws when the stored version is newer
     * than 1.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
