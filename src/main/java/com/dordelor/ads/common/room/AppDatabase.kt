/*
 * Room database at schema version 1 whose single AdUnitId table is reached through AdUnitDao.
 */
package com.dordelor.ads.common.room

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AdUnitId::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getAdUnitDao(): AdUnitDao
}
