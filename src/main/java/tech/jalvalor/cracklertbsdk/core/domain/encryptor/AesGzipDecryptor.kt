/*
 * Reverses AesGzipEncryptor's packing. It gunzips the input, Base64-URL-decodes the result into
 * the IV followed by the ciphertext, and then AES-GCM-decrypts that into a UTF-8 string. decrypt
 * calls decompressGzip first, and both functions log failures through BidManager instead of
 * throwing.
 */
package tech.jalvalor.cracklertbsdk.core.domain.encryptor

import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager

class AesGzipDecryptor(
    val decryptionKey: ByteArray,
) {
    companion object {
        /**
         * Any failure is logged and yields an empty string. This includes a GCM tag mismatch
         * caused by a wrong key or altered data.
         */
        fun decrypt(
            bytes: ByteArray,
            key: ByteArray,
        ): String =
            try {
                // On failure decompressGzip returns a one-byte array. That array cannot decode to
                // the 12 IV bytes, so a later step throws and the catch returns an empty string.
                val decompressAsByteArray = decompressGzip(bytes)
                val fullDecoded = Base64.decode(decompressAsByteArray, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

                // The first 12 bytes are the GCM IV, the rest is the ciphertext
                val iv = fullDecoded.copyOfRange(0, 12)
                val encrypted = fullDecoded.copyOfRange(12, fullDecoded.size)

                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
                // doFinal checks the trailing 128-bit authentication tag before it returns any
                // plaintext.
                val decryptedBytes = cipher.doFinal(encrypted)

                String(decryptedBytes, Charsets.UTF_8)
            } catch (t: Throwable) {
                BidManager.logError("", t.toString(), "unzipAndDecrypt")
                ""
            }

        fun decompressGzip(compressed: ByteArray): ByteArray =
            try {
                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    GZIPInputStream(ByteArrayInputStream(compressed)).use { gzipInputStream ->
                        gzipInputStream.copyTo(byteArrayOutputStream)
                    }
                    byteArrayOutputStream.toByteArray()
                }
            } catch (t: Throwable) {
                BidManager.logError("", t.toString(), "decompressGzip")
                ByteArray(1)
            }
    }
}
