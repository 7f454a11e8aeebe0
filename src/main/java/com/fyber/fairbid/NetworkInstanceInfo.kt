/*
 * Exposes a network name and an instance id as a two-entry extras map.
 */
package com.fyber.fairbid

class NetworkInstanceInfo(
    val networkName: String,
    val instanceId: String
): ExtrasProvider {

    override fun toMap(): Map<String, String> {
        return mapOf(
            "instance_id" to instanceId,
            "network_name" to networkName
        )
    }
}
