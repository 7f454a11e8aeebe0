/*
 * Wraps a programmatic network adapter together with a network model, so the pair can be compared,
 * hashed and used as a key by value. Two wrappers are equal only when both fields are equal.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter

internal class AdaptersDataWrapper(
    val programmaticNetworkAdapter: ProgrammaticNetworkAdapter,
    val networkModel: NetworkModel
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdaptersDataWrapper) {
            return false
        }
        if (programmaticNetworkAdapter != other.programmaticNetworkAdapter) {
            return false
        }
        if (networkModel != other.networkModel) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = programmaticNetworkAdapter.hashCode()
        // The 31 multiplier combines the two field hashes in a fixed order, in step with equals.
        // For example, hashes 5 and 7 give 5 * 31 + 7 = 162.
        result = 31 * result + networkModel.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdaptersDataWrapper(programmaticNetworkAdapter=$programmaticNetworkAdapter, networkModel=$networkModel)"
    }
}
