/*
 * Turns a number into a one-character string; toInt truncates fractions and toChar keeps the low
 * 16 bits.
 */
package tech.jalvalor.core_sdk.core

internal object CharFromIntFunction : (Number) -> String {
  override fun invoke(code: Number): String = code.toInt().toChar().toString()
}
