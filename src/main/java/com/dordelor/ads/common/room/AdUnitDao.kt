/*
 * Room queries that clear the adUnitId table or look up one stored row by its key.
 */
package com.dordelor.ads.common.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface AdUnitDao {

    @Query("DELETE FROM adUnitId")
    fun deleteAll()

    /**
     * Yields null when no row has that key.
     */
    @Query("SELECT * FROM adUnitId WHERE adUnitId = :adUnitId")
    fun findAdUnit(adUnitId: String): AdUnitId?

    @Query("SELECT EXISTS(SELECT * FROM adUnitId WHERE adUnitId = :adUnitId)")
    fun exists(adUnitId: String): Boolean
}
