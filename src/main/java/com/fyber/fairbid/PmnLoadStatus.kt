/*
 * Immutable record of a network's load status for one instance, with a readable string form.
 */
package com.fyber.fairbid

class PmnLoadStatus(
    val status: LoadStatus,
    val networkName: String,
    val networkInstanceId: String
) {
    override fun toString(): String {
        return "PmnLoadStatus{status=$status, networkName='$networkName', networkInstanceId='$networkInstanceId'}"
    }
}
