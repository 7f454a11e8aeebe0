/*
 * Identifies a programmatic session by programmaticName, appId and an optional sessionId. Its
 * value-based equality lets it serve as a map or set key.
 */
package com.fyber.fairbid.mediation.pmn

class ProgrammaticSessionInfo(
    val programmaticName: String,
    val appId: String,
    val sessionId: String?
) {
    override fun hashCode(): Int {
        var result = programmaticName.hashCode()
        result = 31 * result + appId.hashCode()
        // A null sessionId hashes to 0 through Kotlin's nullable hashCode, and equals below treats
        // two null ids as equal.
        result = 31 * result + sessionId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is ProgrammaticSessionInfo) {
            if (programmaticName != other.programmaticName) return false
            if (appId != other.appId) return false
            if (sessionId != other.sessionId) return false
            return true
        }
        return false
    }

    override fun toString(): String {
        return "ProgrammaticSessionInfo(" +
                "programmaticName=$programmaticName, " +
                "appId=$appId, " +
                "sessionId=$sessionId" +
                ")"
    }
}
