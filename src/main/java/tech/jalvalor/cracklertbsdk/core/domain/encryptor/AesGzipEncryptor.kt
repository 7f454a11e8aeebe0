/*
 * Packs a string for transport. It AES-GCM-encrypts the string under a fresh random 12-byte IV,
 * prepends the IV, encodes that as unpadded URL-safe Base64 and gzips the Base64 text.
 * AesGzipDecryptor.decrypt undoes these steps in reverse order.
 */
package tech.jalvalor.cracklertbsdk.core.domain.encryptor

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager

class AesGzipEncryptor(
    val encryptionKey: ByteArray,
) {
    companion object {
        fun encryptAndGzip(
            value: String,
            key: ByteArray,
        ): ByteArray =
            try {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                val aesKey = SecretKeySpec(key, "AES")

                // A new random IV is drawn on every call, so repeated calls with the same key and
                // value produce different output.
                val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
                cipher.init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(128, iv))

                val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
                // For example, 5 plaintext bytes become 21 bytes with the 16-byte tag, then 33
                // bytes with the IV, then 44 Base64 characters.
                val base64 = Base64.encodeToString(iv + encrypted, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

                val byteArrayOutputStream = ByteArrayOutputStream()
                GZIPOutputStream(byteArrayOutputStream).use { gzipOutputStream ->
                    gzipOutputStream.write(base64.toByteArray(Charsets.UTF_8))
                }
                byteArrayOutputStream.toByteArray()
            } catch (t: Throwable) {
                BidManager.logError("", t.toString(), "encryptAndGzip")
                ByteArray(1)
            }
    }
}
