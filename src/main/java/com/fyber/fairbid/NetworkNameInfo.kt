/*
 * Provides a one-entry extras map with the network name under network_name.
 */
package com.fyber.fairbid

internal class NetworkNameInfo(private val networkName: String): ExtrasProvider {
    override fun toMap() =  mapOf("network_name" to networkName)
}
