/*
 * Bridges calls from Unity scripts to the OfferWall SDK, and sends SDK messages back to Unity.
 * Each static entry point logs its arguments. It then turns the plain strings and booleans that
 * Unity passes into SDK types, such as consent objects, request options or show options, before
 * calling OfferWall. The two listener fields are created once with the object and handed to
 * OfferWall.start. sendMessage routes messages to a Unity object called OfferWallMessageReceiver
 * by method name, and setPluginParams writes the framework name and versions into the shared
 * Framework fields.
 */
package com.fyber.fairbid.sdk.extensions.unity3d

import android.util.Log

import com.fyber.fairbid.OfferWallUnityListener
import com.fyber.fairbid.OfferWallUnityMessage
import com.fyber.fairbid.OfferWallUnityVirtualCurrencyListener
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.VirtualCurrencySettings
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyStandard
import com.fyber.utils.FyberLogger
import com.unity3d.player.UnityPlayer

import org.json.JSONException
import org.json.JSONObject

import java.util.LinkedHashMap

object OfferWallUnityHelper {

    private const val LOG_TAG = "OfferWallUnityHelper"

    /**
     * A single instance lives as long as this object, so every call to start passes the same
     * listener.
     */
    private val offerWallListener: OfferWallUnityListener = OfferWallUnityListener()

    /**
     * Used only when start receives a non-null token, where it is wrapped in
     * VirtualCurrencySettings.
     */
    private val virtualCurrencyCallback: OfferWallUnityVirtualCurrencyListener =
        OfferWallUnityVirtualCurrencyListener()

    /**
     * Forwards a message to the Unity-side OfferWallMessageReceiver object.
     */
    internal fun sendMessage(message: OfferWallUnityMessage) {
        FyberLogger.b(LOG_TAG,
            """Target class: OfferWallMessageReceiver
            |Target method: ${message.method.methodName}
            |Target message payload: ${message.payload()}
        """.trimMargin())

        // UnitySendMessage looks up a Unity object by name and calls the named method with a
        // string payload, so these names must match what exists on the Unity side.
        UnityPlayer.UnitySendMessage("OfferWallMessageReceiver", message.method.methodName, message.payload())
    }

    @JvmStatic
    fun clearCcpaConsent() {
        FyberLogger.l(LOG_TAG, "clearCcpaConsent")
        OfferWall.removeConsent(OfferWallPrivacyStandard.CCPA)
    }

    @JvmStatic
    fun clearGdprConsent() {
        FyberLogger.l(LOG_TAG, "clearGdprConsent")
        OfferWall.removeConsent(OfferWallPrivacyStandard.GDPR)
    }

    @JvmStatic
    fun getUserId(): String? {
        FyberLogger.l(LOG_TAG, "getUserId")
        return OfferWall.getUserId()
    }

    @JvmStatic
    fun log(message: String) = FyberLogger.l(LOG_TAG, message)

    @JvmStatic
    fun requestVirtualCurrency(toastOnReward: Boolean, currencyId: String?) {
        FyberLogger.l(LOG_TAG,
            """|requestVirtualCurrency arguments:
            |- toastOnReward: $toastOnReward
            |- currencyId: $currencyId 
        """.trimMargin())

        OfferWall.requestCurrency(VirtualCurrencyRequestOptions(toastOnReward, currencyId))
    }

    @JvmStatic
    fun setCcpaConsent(privacyString: String) {
        FyberLogger.l(LOG_TAG, "setCcpaConsent argument: $privacyString")

        OfferWall.setConsent(OfferWallPrivacyConsent.CCPA(privacyString))
    }

    @JvmStatic
    fun setGdprConsent(consent: Boolean) {
        FyberLogger.l(LOG_TAG, "setGdprConsent argument: $consent")

        OfferWall.setConsent(OfferWallPrivacyConsent.GDPR(consent))
    }

    @JvmStatic
    fun setLogLevel(logLevel: String) {
        Log.d(LOG_TAG, "setLogLevel argument: $logLevel")

        // Compares the input with each enum constant's toString, ignoring case; for example,
        // "debug" selects a constant that prints as "DEBUG" if one exists, and with no match a
        // message is logged and the level is left as it was.
        OfferWall.LogLevel.values()
            .map { it to it.toString() }
            .firstOrNull { it.second.equals(logLevel, ignoreCase = true) }
            ?.let {
                OfferWall.setLogLevel(it.first)
            } ?: FyberLogger.m(LOG_TAG, "Could not match given value to LogLevel: $logLevel")
    }

    @JvmStatic
    fun setPluginParams(pluginVersion: String, frameworkVersion: String) {
        // These are shared fields, so each call overwrites the values from any earlier call.
        Framework.framework = "unity3d"
        Framework.pluginVersion = pluginVersion
        Framework.frameworkVersion = frameworkVersion
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        FyberLogger.l(LOG_TAG, "setUserID argument: $userId")

        OfferWall.setUserId(userId)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun show(showOptionsJsonString: String, placementId: String?) {
        FyberLogger.l(LOG_TAG,
            """|show arguments:
            |- showOptionsJsonString: $showOptionsJsonString
            |- placementId: $placementId 
        """.trimMargin())

        // Throws JSONException if the string is not a JSON object; a missing CloseOnRedirect key
        // yields false.
        val json = JSONObject(showOptionsJsonString)
        val closeOnRedirect = json.optBoolean("CloseOnRedirect", false)
        val customParamsMap = LinkedHashMap<String, String>()

        // A missing or non-object CustomParams becomes an empty object, so the loop below runs
        // zero times.
        val customParams = json.optJSONObject("CustomParams") ?: JSONObject()
        customParams.keys().forEach {
            // Every value is stored as its string form, so {"level": 3} becomes "level" -> "3";
            // LinkedHashMap keeps keys in the order the JSON object returns them.
            customParamsMap[it.toString()] = customParams.get(it).toString()
        }

        ShowOptions(
            closeOnRedirect,
            customParamsMap.ifEmpty { null }
        ).also {
            FyberLogger.l(LOG_TAG, "showOptions: $it")
            OfferWall.show(it, placementId)
        }
    }

    @JvmStatic
    fun start(appId: String, token: String?, disableAdId: Boolean) {
        FyberLogger.l(LOG_TAG,
            """|start arguments: 
            |- appId: $appId
            |- token: ${token?.let { "<redacted>" }}
            |- disableAdId: $disableAdId
        """.trimMargin())

        // Without a token the settings are null; the also block runs either way and passes the
        // possibly null settings, with the current Unity activity as the context.
        token?.let {
            VirtualCurrencySettings(it, virtualCurrencyCallback)
        }.also {
            OfferWall.start(UnityPlayer.currentActivity, appId, offerWallListener, disableAdId, it)
        }
    }
}
