/*
 * Holds one bid's fields under one-letter names and exposes them through read-only aliases.
 * Several aliases read the same field: n backs name, sspName and bidderName, and e backs expiry
 * and expiryTime.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

@Keep
data class AdMetadata(val p: Double = 0.0,
                      val e: Long = 0L,
                      val n: String = "",
                      val o: Any = "",
                      val a: String = "",
                      val c: Boolean = false,
                      val i: String = "") {
    /**
     * Prints the raw one-letter fields after a fixed v1 prefix, in place of the data class's
     * generated form.
     */
    override fun toString(): String = "v1(p=$p, e=$e, n=$n, o=$o, a=$a, c=$c, i=$i)"

    /** The bid's price, its bidder (SSP name), its payload, its ad unit and its token. */
    val price: Double get() = p
    val name: String get() = n
    val sspName: String get() = n
    val bidderName: String get() = n
    val payload: Any get() = o
    val adUnitId: String get() = a
    val token: String get() = i
    val expiry: Long get() = e
    val expiryTime: Long get() = e
    val cached: Boolean get() = c
    val label: String get() = a
    val bidFloor: Double get() = p
    val sspAdUnitId: String get() = a
    val adData: Any get() = o
    val bid: String get() = a
}
