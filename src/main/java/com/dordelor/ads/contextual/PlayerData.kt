/*
 * Immutable player record whose teamKey string links it to a team.
 */
package com.dordelor.ads.contextual

data class PlayerData(
    val playerKey: String,
    val playerName: String,
    val playerShortName: String,
    val teamKey: String,
    val playerFace: String,
    val playerJersey: String
)
