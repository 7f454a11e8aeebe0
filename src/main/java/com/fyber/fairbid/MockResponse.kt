/*
 * Pairs an id with an optional OdtError and compares them field by field. hashCode combines both
 * fields with the usual 31 multiplier and counts a null error as 0.
 */
package com.fyber.fairbid

class MockResponse(val oDtId: String, val odtError: OdtError?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MockResponse) return false
        if (oDtId != other.oDtId) return false
        if (odtError != other.odtError) return false

        return true
    }

    override fun hashCode(): Int {
        var result = oDtId.hashCode()
        result = 31 * result + (odtError?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MockResponse(oDtId=$oDtId, odtError=$odtError)"
    }


}
