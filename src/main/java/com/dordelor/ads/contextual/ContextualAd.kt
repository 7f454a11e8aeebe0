package com.dordelor.ads.contextual

import android.content.Context
import com.android.volley.VolleyError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dordelor.ads.AdListener
import com.dordelor.ads.CoreAdListener
import com.dordelor.ads.JsonObjectApiRequestCallback
import com.dordelor.ads.LogImpressionRequest
import org.json.JSONException
import org.json.JSONObject

abstract class ContextualAd(private val context: Context) :
    CoreAdListener() {

    private var logRequest: LogImpressionRequest? = null

    private var impressionLogged = false

    private var impressionConfirmed = false

    private var listener: AdListener? = null

    abstract fun getCrashlytics(): FirebaseCrashlytics?

    abstract fun getRequestBody(): JSONObject?

    abstract fun getFormatId(): Int

    abstract fun getAdName(): String?

    abstract fun getCampaignId(): Int

    abstract fun getEventData(): ContextualAdEventData

    abstract fun getBrandData(): ContextualAdBrandData?

    abstract fun getAdType(): String?

    override fun onStart() {
        listener?.onAdStart()
        // Type 2 (impression) is logged on start; a null request body throws here.
        logImpression(2, getAdName(), context, getRequestBody()!!)
        super.onStart()
    }

    override fun onFinish() {
        listener?.onAdFinish()
        super.onFinish()
    }

    override fun onClick() {
        listener?.onAdClick()
        // Type 3 (click) is logged on every click.
        logImpression(3, getAdName(), context, getRequestBody()!!)
        super.onClick()
    }

    fun logImpression(
        type: Int,
        adName: String?,
        context: Context?,
        requestBody: JSONObject
    ) {
        // An impression is skipped while any log request is in flight or after an impression was
        // confirmed. impressionLogged is set when any request starts, but only impression
        // responses clear it.
        if (type == 2 && (impressionLogged || impressionConfirmed)) {
            return
        }
        var body = JSONObject()
        try {
            // Rebuilding from the string copies the caller's body, so it is not mutated. If
            // parsing fails, an empty body is sent.
            body = JSONObject("$requestBody")
            body.put("ad", adName)
            body.put("type", type)
            body.put("cmpgn_id", getCampaignId())
            body.put("adType", getAdType())
        } catch (_: JSONException) {
        }
        // Created once and reused for every later log call.
        if (logRequest == null) logRequest = LogImpressionRequest(context, getCrashlytics())
        logRequest!!.logImpression(
            body,
            context,
            getAdType(),
            object : JsonObjectApiRequestCallback() {
                override fun onStart() {
                    impressionLogged = true
                }

                override fun onError(error: VolleyError) {
                    // A failed impression clears both flags, so a later start can log it again.
                    if (type == 2) {
                        impressionLogged = false
                        setImpressionConfirmed(false)
                    }
                }

                override fun onResponse(response: JSONObject) {
                    if (type == 2) {
                        impressionLogged = false
                        setImpressionConfirmed(true)
                    }
                }
            })
    }

    fun setImpressionConfirmed(value: Boolean) {
        impressionConfirmed = value
    }
}
