/*
 * Immutable team record keyed by teamKey, with its name, flag and colour strings.
 */
package com.dordelor.ads.contextual

data class TeamData(
    val teamKey: String,
    val teamShortName: String,
    val teamName: String,
    val teamFlag: String,
    val teamColor: String
)
