/*
 * Room row that stores a response string under its unique ad unit id.
 */
package com.dordelor.ads.common.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AdUnitId(
    @PrimaryKey val adUnitId: String,
    val response: String
)
