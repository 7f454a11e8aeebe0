/*
 * Holds the identity of one programmatic network instance: a network model plus programmaticName,
 * app, instance and session ids and a test-mode flag. It compares by value, so equal descriptions
 * collapse into one entry in hash-based collections.
 */
package com.fyber.fairbid.mediation.pmn

import com.fyber.fairbid.mediation.display.NetworkModel

class ProgrammaticNetworkInfo(
    val networkModel: NetworkModel,
    val programmaticName: String,
    val appId: String,
    val instanceId: String,
    val sessionId: String,
    val isTestModeOn: Boolean
) {
    /**
     * Both are read from networkModel once, at construction; they stay out of equals and hashCode,
     * which compare networkModel itself.
     */
    val networkName: String = networkModel.name
    val instanceData: Map<String, Any> = networkModel.instanceData

    /**
     * Folds all six constructor values in the same order equals checks them, using the usual
     * multiply-by-31 step, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = networkModel.hashCode()
        result = 31 * result + programmaticName.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + isTestModeOn.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any other type, including null, falls through to false.
        if (other is ProgrammaticNetworkInfo) {
            if (networkModel != other.networkModel) return false
            if (programmaticName != other.programmaticName) return false
            if (appId != other.appId) return false
            if (instanceId != other.instanceId) return false
            if (sessionId != other.sessionId) return false
            if (isTestModeOn != other.isTestModeOn) return false
            return true
        }
        return false
    }

    override fun toString(): String {
        return "ProgrammaticNetworkInfo(" +
                "networkModel=$networkModel, " +
                "programmaticName=$programmaticName, " +
                "appId=$appId, " +
                "instanceId=$instanceId, " +
                "sessionId=$sessionId, " +
                "isTestModeOn=$isTestModeOn" +
                ")"
    }
}
