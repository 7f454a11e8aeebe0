/*
 * Keeps one process-wide instance that builds the Room database app-ads-db on first use and caches
 * it. Call getInstance first; getDatabase then returns the same AppDatabase every time.
 */
package com.dordelor.ads.common;

import android.content.Context;

import androidx.room.Room;

import com.dordelor.ads.common.room.AppDatabase;

public class AppDatabaseSingleton  {
    private AppDatabase database;
    private static AppDatabaseSingleton instance;

    private AppDatabaseSingleton() {}

    public static synchronized AppDatabaseSingleton getInstance() {
        if (instance == null) {
            instance = new AppDatabaseSingleton();
        }
        return instance;
    }

    public AppDatabase getDatabase(Context context) {
        if (database == null) {
            // The application context is used, so the cached database holds no activity.
            database = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class,
                            "app-ads-db")
                    .build();
        }
        return database;
    }
}
