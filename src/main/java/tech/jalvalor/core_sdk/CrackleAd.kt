/*
 * Describes an ad by eCpm plus mutable width and height; its hash changes when those dimensions
 * change.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

@Keep
data class CrackleAd(
    val eCpm: Double,
    var width: Int,
    var height: Int
){
    override fun hashCode(): Int {
        var result = eCpm.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}
