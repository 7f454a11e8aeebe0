/*
 * Handles Ignite authentication service callbacks. Connection failures, authentication failures
 * and an unsupported-ODT signal are logged and reported to the event listener as distinct failure
 * reasons. A successful connection builds a credentials request for this package name and app
 * signature and sends it asynchronously, and the credentials handler receives the response.
 * Authentication success is only logged.
 */
package com.fyber.fairbid

import android.content.ComponentName
import android.os.IBinder
import com.digitalturbine.ignite.authenticator.listeners.api.AuthenticationServiceListener

class IgniteAuthenticationListener(
    private val eventListener: OdtRetrieverLogger,
    private val packageName: String,
    private val appSignature: String,
    private val credentialsResponseListener: IgniteCredentialsHandler
) : AuthenticationServiceListener {

    private val requestHandlerProxy = IgniteCredentialsRequestHandlerProxy()

    /**
     * Only logs here, because the credentials request is started from onIgniteServiceConnected
     * instead.
     */
    override fun onIgniteServiceAuthenticated(message: String?) {
        eventListener.logDebug("(callback) onIgniteServiceAuthenticated: $message")
    }

    override fun onIgniteServiceAuthenticationFailed(message: String?) {
        eventListener.logDebug("(callback) onIgniteServiceAuthenticationFailed: $message")

        val error = OdtFailureReason.IGNITE_SERVICE_AUTH_FAILED

        eventListener.logDebug(
            "${error}: Ignite is installed on this device, this app is 'provisioned' but it was not possible to create an authenticated session. \nThere is probably a mismatch between the version/environment of Ignite running on this device and the environment in which this app was provisioned.\nAlternatively, there may be a problem with the way you've signed your app i.e., its signature may differ from the one 'provisioned'"
        )

        // Reported as IGNITE_SERVICE_AUTH_FAILED, separate from IGNITE_CONNECTION_FAILED, so the
        // event listener can tell an authentication failure from a connection failure.
        eventListener.reportError(error)
    }

    override fun onIgniteServiceConnected(name: ComponentName?, binder: IBinder?) {
        eventListener.logDebug("(callback) onIgniteServiceConnected: componentName: $name with binder : $binder")

        eventListener.logDebug("(calling) IgniteCredentialsRequestHandler.requestCredentials: packageName: $packageName; appSignature: $appSignature")
        // When buildRequest returns null, no request is sent and nothing further is reported. The
        // same handler is passed to both the build and the send calls.
        IgniteRequestClient.buildRequest(packageName, appSignature, credentialsResponseListener)
            ?.also { req ->
                IgniteRequestClient.sendRequestAsync(req, credentialsResponseListener)
            }
    }

    override fun onIgniteServiceConnectionFailed(message: String?) {
        eventListener.logDebug("(callback) onIgniteServiceConnectionFailed: $message")

        val error = OdtFailureReason.IGNITE_CONNECTION_FAILED

        eventListener.logDebug("${error}: Ignite seems to be present in the device but it was not possible to establish a connection.")

        eventListener.reportError(error)
    }

    override fun onOdtUnsupported() {
        eventListener.logDebug("(callback) onOdtUnsupported")

        // Unlike the two failure callbacks above, this one reports without an explanatory log
        // line.
        eventListener.reportError(OdtFailureReason.ODT_NOT_SUPPORTED)
    }
}
