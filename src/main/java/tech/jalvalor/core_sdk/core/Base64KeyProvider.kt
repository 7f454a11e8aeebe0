/*
 * Returns a fixed key part by Base64-decoding an embedded string and reading the bytes as UTF-8;
 * KeyComposer combines it with other parts.
 */
package tech.jalvalor.core_sdk.core

import android.util.Base64
import androidx.annotation.Keep
import kotlin.text.Charsets

/**
 * Key part stored as Base64
 */
internal object Base64KeyProvider {

    @Keep
    fun prefix(): String {
        val bytes: ByteArray = Base64.decode(
            "eWh6eG1jd2pmdm9icXNkYW1samthZGdoZnZzZHBnaGs=",
            Base64.DEFAULT
        )
        val prefix: String = bytes.toString(Charsets.UTF_8)
        return prefix
    }

}
