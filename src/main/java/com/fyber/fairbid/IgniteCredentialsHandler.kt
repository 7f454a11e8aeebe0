/*
 * Receives the outcome of an Ignite credentials request and forwards it to the IgniteManager held
 * in igniteManager, logging each step through the given listener.
 */
package com.fyber.fairbid

import com.digitalturbine.ignite.authenticator.IgniteManager
import com.digitalturbine.onedt.igniteauth.network.protobuf.IgniteResponseOuterClass

internal class IgniteCredentialsHandler(
    private val igniteAuthenticationEventListener: OdtRetrieverLogger
) : IgniteCallback {

    /**
     * Must be assigned before the callback arrives; while it is null, every forward is skipped and
     * the result survives only in the log lines.
     */
    var igniteManager: IgniteManager? = null

    override fun onIgniteCredentialsResult(
        igniteResponse: IgniteResponseOuterClass.IgniteResponse?,
        exception: Exception?
    ) {
        igniteAuthenticationEventListener.logDebug("(callback) onIgniteCredentialsResult: exception: $exception || igniteResponse: $igniteResponse")
        // An exception takes priority, so the failure path runs even if a response arrived with
        // it.
        if (exception != null) {
            // A null exception message is replaced by fixed text, so the manager always receives a
            // non-null reason.
            val messageToSend = exception.message ?: "exception has no message"
            igniteAuthenticationEventListener.logDebug("(calling) mIgniteManager?.onCredentialsRequestFailed($messageToSend)")
            igniteManager?.onCredentialsRequestFailed(messageToSend)
        } else if (igniteResponse != null){
            igniteAuthenticationEventListener.logDebug("(api - interpreted) onIgniteCredentialsResult returned a valid response")
            val clientId = igniteResponse.b
            val clientSecret = igniteResponse.c
            // The client secret is kept out of the log
            igniteAuthenticationEventListener.logDebug("(calling) mIgniteManager?.onCredentialsRequestSuccess(igniteResponse.clientId: $clientId, igniteResponse.clientSecret: ***)")
            igniteManager?.onCredentialsRequestSuccess(clientId, clientSecret)
        } else {
            igniteAuthenticationEventListener.logDebug("(api - interpreted) onIgniteCredentialsResult returned an invalid response (null) but also no exception \uD83E\uDD37\u200D")
            igniteAuthenticationEventListener.logDebug("(calling) mIgniteManager?.onCredentialsRequestFailed(Credentials request failed)")
            igniteManager?.onCredentialsRequestFailed("Credentials request failed")
        }
    }
}
