/*
 * Builds an IgniteManager, giving its authentication listener the app's package name and a SHA-256
 * hex fingerprint of the first signing certificate. The credentials handler is created first and
 * gets the new manager afterwards, so the two refer to each other. igniteManager is a volatile
 * slot for a shared instance; this object never assigns it.
 */
package com.fyber.fairbid

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import com.digitalturbine.ignite.authenticator.IgniteManager
import java.security.MessageDigest

internal object IgniteManagerProvider {

    @Volatile
    var igniteManager: IgniteManager? = null

    fun createIgniteManager(context: Context, logger: OdtRetrieverLogger): IgniteManager {
        logger.logDebug("(calling) instantiating IgniteManager")
        val pm: PackageManager = context.packageManager
        val packageName = context.packageName
        val appSignature: String = try {
            val packageInfo: PackageInfo =
                pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures: Array<Signature> = packageInfo.signatures
            if (signatures.isNotEmpty()) {
                val signature: Signature = signatures[0]
                val md: MessageDigest = MessageDigest.getInstance("SHA-256")
                md.update(signature.toByteArray())
                val digest: ByteArray = md.digest()
                val sb = StringBuilder()
                for (b in digest) {
                    // Masking with 0xFF gives an unsigned value from 0 to 255, and single digits
                    // get a leading zero, so byte 0x0A becomes "0a" and the fingerprint is 64
                    // lowercase hex characters.
                    val hex = Integer.toHexString(0xFF and b.toInt())
                    if (hex.length == 1) sb.append("0")
                    sb.append(hex)
                }
                sb.toString()
            } else ""
        } catch (e: Exception) {
            ""
        }
        val handler = IgniteCredentialsHandler(logger)
        return IgniteManager(
            context,
            IgniteLogger(logger),
            false,
            IgniteAuthenticationListener(logger, packageName, appSignature, handler)
        ).also {
            handler.igniteManager = it
        }
    }

}
