/*
 * Keeps per-campaign frequency-capping rows in one SQLite table of the database "campaignDB",
 * version 1. Most public methods are synchronized, and the background query locks on the same
 * object, so database work never overlaps between them. Each method opens the writable database,
 * does one statement and closes it. getRejectedCampaigns runs on a single worker thread: it first
 * deletes expired rows, then collects the ids of campaigns that are capped or still in their wait
 * time, and posts them to the main thread. Errors are logged or swallowed and give -1, null, 0 or
 * an empty array.
 */
package com.dordelor.ads.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dordelor.ads.FrequencyCappedCampaign;
import com.dordelor.ads.enums.FrequencyType;

import java.sql.Timestamp;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class DBHandler extends SQLiteOpenHelper {
    /**
     * Shared instance handed out by getInstance.
     */
    private static DBHandler instance;
    /**
     * Created lazily by getExecutor and replaced if it has been shut down.
     */
    private ExecutorService executor;

    public DBHandler(Context context) {
        // Raising the version number from 1 makes SQLiteOpenHelper call onUpgrade, which drops
        // every stored row.
        super(context, "campaignDB", null, 1);
    }

    public static DBHandler getInstance(Context context) {
        // The first caller's context builds the instance; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new DBHandler(context);
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 on failure. campaign_id is UNIQUE, so a second insert for the
     * same id makes SQLiteDatabase.insert return -1. A null freqType throws inside the try, is
     * swallowed, and also gives -1.
     */
    public synchronized long insertFrequencyCappedCampaign(int campaignId, long startTs, long endTs, int currCount,
                                              int maxCount, FrequencyType freqType, long nextShownTs) {
        try {
            SQLiteDatabase db = instance.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("campaign_id", campaignId);
            values.put("start_ts", startTs);
            values.put("end_ts", endTs);
            values.put("count", currCount);
            values.put("max_count", maxCount);
            // Stored as the enum constant's name so getFrequencyCappedCampaign can turn it back
            // with FrequencyType.valueOf.
            values.put("freq_type", freqType.name());
            values.put("next_shown_ts", nextShownTs);

            long id = db.insert("campaign_freq_capping", null, values);

            db.close();

            return id;
        } catch (Exception ignored) {
        }

        return -1;
    }

    /**
     * Returns null when no row matches or when any step throws. Because campaign_id is UNIQUE, at
     * most one row matches, and the loop keeps the last row it reads. A stored freq_type that is
     * null or not a constant name makes valueOf throw, which is logged and gives null.
     */
    public synchronized FrequencyCappedCampaign getFrequencyCappedCampaign(int campaignId) {
        FrequencyCappedCampaign frequencyCappedCampaign = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            String[] columns = {"id", "campaign_id", "start_ts", "end_ts", "count", "max_count", "freq_type", "next_shown_ts"};

            String selection = "campaign_id =?";
            String[] selectionArgs = {String.valueOf(campaignId)};

            Cursor cursor = db.query("campaign_freq_capping", columns, selection, selectionArgs, null, null, null, null);

            if (cursor.getColumnCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        frequencyCappedCampaign = new FrequencyCappedCampaign(cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getInt(cursor.getColumnIndex("campaign_id")), cursor.getLong(cursor.getColumnIndex("start_ts")),
                                cursor.getLong(cursor.getColumnIndex("end_ts")), cursor.getInt(cursor.getColumnIndex("count")),
                                cursor.getInt(cursor.getColumnIndex("max_count")), FrequencyType.valueOf(cursor.getString(cursor.getColumnIndex("freq_type"))),
                                cursor.getLong(cursor.getColumnIndex("next_shown_ts")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            db.close();

        } catch (Exception e) {
            Log.e("xxSQLxx", "checkIfCampaignExistsAndGetCount() error:-" + e.getMessage());
        }

        return frequencyCappedCampaign;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public void createTable(SQLiteDatabase sqLiteDatabase) {
        try {
            // campaign_id is UNIQUE, and count is compared with max_count when
            // getRejectedCampaigns checks whether a campaign is capped.
            String sp = "CREATE TABLE IF NOT EXISTS campaign_freq_capping (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "campaign_id NUMBERIC NOT NULL UNIQUE,start_ts NUMERIC,end_ts NUMERIC,count INTEGER,max_count INTEGER,freq_type TEXT,next_shown_ts NUMERIC)";
            sqLiteDatabase.execSQL(sp);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all its capping state and then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS campaign_freq_capping");
        onCreate(db);
    }

    /**
     * With now = 1000, a row with a freq_type, end_ts 900 and next_shown_ts 950 is deleted, but
     * the same row with next_shown_ts 1200 is kept. A row whose freq_type is NULL is deleted as
     * soon as next_shown_ts <= 1000, whatever its end_ts is.
     */
    public synchronized void deleteExpiredCampaigns() {
        // The Timestamp wrapper returns the same epoch milliseconds as System.currentTimeMillis().
        long ts = new Timestamp(System.currentTimeMillis()).getTime();
        try {
            SQLiteDatabase db = getWritableDatabase();
            String sqlQuery = "DELETE FROM campaign_freq_capping WHERE ( freq_type IS NOT NULL AND end_ts <=? AND next_shown_ts <=?) OR " +
                    "( freq_type IS NULL AND next_shown_ts <=?)";
            String[] args = {String.valueOf(ts), String.valueOf(ts), String.valueOf(ts)};
            db.execSQL(sqlQuery, args);
            db.close();
        } catch (Exception e) {
            Log.e("xxSQLxx", "deleteFrequencyCappedExpiredCampaign() error:-" + e.getMessage());
        }
    }


    public interface RejectedCampaignsCallback {
        void onCampaignsReceived(JSONArray campaignsId);
    }

    /**
     * A single worker thread runs submitted tasks one at a time, in the order they were submitted.
     */
    public ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }



    /**
     * Does the work off the caller's thread, and the callback always runs on the main thread. On
     * error it still runs, with whatever ids were added before the failure, possibly none.
     */
    public void getRejectedCampaigns(RejectedCampaignsCallback callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Purging first keeps expired rows out of the result.
                deleteExpiredCampaigns();
                JSONArray rejectedCampaignsArray = new JSONArray();

                // Locking on the handler itself keeps this query from overlapping with the
                // synchronized methods on other threads.
                synchronized (DBHandler.this) {
                try {
                    SQLiteDatabase db = getWritableDatabase();
                    long ts = new Timestamp(System.currentTimeMillis()).getTime();

                    // Rejected if the cap is reached and the window is still open (count 3,
                    // max_count 3, end_ts after now), or if the wait time has not passed
                    // (next_shown_ts after now), whatever the count.
                    String rawQuery = "SELECT campaign_id FROM campaign_freq_capping WHERE (count >= max_count AND end_ts > ?) OR next_shown_ts > ?";
                    String[] selectionArgs = {String.valueOf(ts), String.valueOf(ts)};

                    Cursor cursor = db.rawQuery(rawQuery, selectionArgs);

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int columnIndex = cursor.getColumnIndex("campaign_id");
                            if (columnIndex != -1) {
                                int campaignId = cursor.getInt(columnIndex);
                                rejectedCampaignsArray.put(campaignId);
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    } else {
                        Log.e("xxSQLxx", "getRejectedCampaigns() size 0");
                    }

                    db.close();
                } catch (Exception e) {
                    Log.e("xxSQLxx", "getRejectedCampaigns() error:-" + e.getMessage());
                }
                }

                // Posted through the main Looper so the callback can touch UI objects.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCampaignsReceived(rejectedCampaignsArray);
                    }
                });
            }
        });
    }

    /**
     * Writes the columns held in values to the row for campaignId. Because campaign_id is UNIQUE,
     * the result is 1 or 0, and it is also 0 when an exception is caught.
     */
    public synchronized int updateCampaign(ContentValues values, int campaignId) {

        try {
            SQLiteDatabase db = getWritableDatabase();

            String whereClause = "campaign_id = ?";
            String[] whereArgs = {String.valueOf(campaignId)};

            int count = db.update("campaign_freq_capping", values, whereClause, whereArgs);
            db.close();
            return count;
        } catch (Exception e) {
            Log.e("xxSQLxx", "Update error:-" + e.getMessage());
            return 0;
        }
    }
}
