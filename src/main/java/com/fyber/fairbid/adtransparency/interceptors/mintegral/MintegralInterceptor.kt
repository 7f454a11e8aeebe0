/*
 * Reads ad creative details from the activity that is in the foreground, rather than storing them
 * ahead of time. A metadata request schedules a read 3000 ms later on a background looper. That
 * read takes the current activity, reaches a CampaignEx by reflection and copies its fields into a
 * JSON object. Reflection first tries a declared getCampaignEx method, then the first element of a
 * field whose first type argument is CampaignEx. A non-empty JSON object goes to onSuccess; every
 * other outcome ends in onError with the unknown-metadata exception.
 */
package com.fyber.fairbid.adtransparency.interceptors.mintegral

import android.app.Activity
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.fyber.fairbid.DebugConfig
import com.fyber.fairbid.ReflectionUtils
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.Network
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.reward.player.MBRewardVideoActivity
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

object MintegralInterceptor : AbstractInterceptor() {

    /**
     * Resolved once when the object is initialised and returned unchanged by getNetwork.
     */
    private val networkName = Network.MINTEGRAL.canonicalName

    override fun storeMetadataForInstance(
        adType: AdType,
        instanceId: String,
        metadata: String?
    ) {
        //this interceptor doesn't need to store the metadata beforehand
    }

    /**
     * instanceId is only logged, never used to choose what gets read. Whatever activity is in the
     * foreground when the delay ends supplies the metadata, and the callback runs later on the new
     * handler thread, not on the caller's thread.
     */
    override fun getMetadataForInstanceInternal(
        adType: AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback
    ) {
        if (DebugConfig.isDebug) {
            Log.i("Snoopy", "MintegralInterceptor - looking for placementId: $instanceId")
        }
        if (DebugConfig.isDebug) {
            Log.i("Snoopy", "MintegralInterceptor - applying the delay of 3000 milliseconds before obtaining metadata…")
        }
        // Each call starts its own HandlerThread, and its looper runs the delayed task.
        val handlerThread = HandlerThread("adTransparencyHandlerThread").apply { start() }
        with(Handler(handlerThread.looper)) {
            // The delay is fixed, so the activity that gets read is the one in the foreground when
            // the 3000 ms end, not the one present when the request was made.
            postDelayed({
                sendMetadata(callback)
            }, 3000L)
        }
    }

    override fun getNetwork(): String = networkName

    private fun sendMetadata(
        callback: MetadataStore.MetadataCallback
    ) {
        // With no foreground activity this reports an error through the callback.
        val activity = SdkHolder.instance.foregroundActivity ?: run {
            callback.onError(MissingMetadataException.getUnknownException())
            return
        }

        // Null unless the activity is MBRewardVideoActivity and a CampaignEx could be reached.
        val metadataAsJson = getMetaDataFromAdActivityAsJson(activity)

        // An empty object also counts as failure: a CampaignEx whose ten copied fields are all
        // null produces {} and so leads to onError.
        if (metadataAsJson != null && metadataAsJson.length() > 0) {
            // The JSON text goes in the first MetadataReport argument, while PangleInterceptor
            // passes its raw string as the second.
            MetadataReport(metadataAsJson.toString(), null).let {
                callback.onSuccess(it)
            }
        } else callback.onError(MissingMetadataException.getUnknownException())
    }

    /**
     * Fallback used when getCampaignEx cannot be invoked or returns null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun getCampaignExList(activity: MBRewardVideoActivity): List<CampaignEx>? {
        // looks for a field whose first type argument is CampaignEx, e.g. List<CampaignEx>
        val field = ReflectionUtils.listFields(activity::class.java) { candidate ->
            val genericType = candidate.genericType as? ParameterizedType
            // A field that is not parameterized, such as a raw List, fails the safe cast and is
            // rejected. Only the first matching field is used.
            genericType?.actualTypeArguments?.get(0) == CampaignEx::class.java
        }.firstOrNull()
        if (field != null) {
            // The cast is unchecked, so the element types are not verified; only the field's
            // declared type argument was checked.
            val campaignExList = ReflectionUtils.readFieldValue(field, activity) as List<CampaignEx>?
            if (campaignExList != null) {
                return campaignExList
            }
        }
        // Reached both when no field matches and when the matching field holds null.
        if (DebugConfig.isDebug) {
            Log.w("Snoopy", "Unable to find a field containing List<CampaignEx>…")
        }
        return null
    }

    /**
     * Callable with any activity; returns null for anything other than MBRewardVideoActivity or
     * when no CampaignEx is found. The three reflection exceptions caught below are turned into
     * null.
     */
    fun getMetaDataFromAdActivityAsJson(
        activity: Activity
    ): JSONObject? =
        if (activity is MBRewardVideoActivity) {
            /*
            * MBRewardVideoActivity comes from an external library,
            * its getCampaignEx method is reached through reflection
            * */
            val declaredCampaignEx = try {
                // getDeclaredMethod searches only the runtime class itself, not its superclasses.
                // Setting isAccessible allows a non-public method to be invoked.
                activity::class.java.getDeclaredMethod("getCampaignEx").let {
                    it.isAccessible = true
                    it.invoke(activity) as CampaignEx?
                }
            } catch (exception: ClassNotFoundException) {
                if (Logger.isEnabled()) {
                    exception.printStackTrace()
                }
                null
            } catch (exception: IllegalAccessException) {
                if (Logger.isEnabled()) {
                    exception.printStackTrace()
                }
                null
            } catch (exception: NoSuchMethodException) {
                if (Logger.isEnabled()) {
                    exception.printStackTrace()
                }
                null
            }
            // The direct method wins; the field scan runs only if the method is missing,
            // inaccessible or returns null.
            if (declaredCampaignEx != null) {
                with(declaredCampaignEx) {
                    // Ten fields are copied under fixed keys, with vidCrtvId stored as
                    // videoCreativeID. JSONObject.put with a null value removes the key, so null
                    // fields leave no key.
                    JSONObject().apply {
                        put("packageName", packageName)
                        put("appName", appName)
                        put("iconUrl", iconUrl)
                        put("imageUrl", imageUrl)
                        put("creativeId", creativeId)
                        put("clickURL", clickURL)
                        put("videoUrlEncode", videoUrlEncode)
                        put("campaignUnitId", campaignUnitId)
                        put("placementId", placementId)
                        put("videoCreativeID", vidCrtvId)
                    }
                }
            } else {
                // Same mapping as above, applied to the first campaign of the list; an empty list
                // gives null, just like a missing field.
                getCampaignExList(activity)?.firstOrNull()?.let { campaignEx ->
                    with(campaignEx) {
                        JSONObject().apply {
                            put("packageName", packageName)
                            put("appName", appName)
                            put("iconUrl", iconUrl)
                            put("imageUrl", imageUrl)
                            put("creativeId", creativeId)
                            put("clickURL", clickURL)
                            put("videoUrlEncode", videoUrlEncode)
                            put("campaignUnitId", campaignUnitId)
                            put("placementId", placementId)
                            put("videoCreativeID", vidCrtvId)
                        }
                    }
                } ?: if (DebugConfig.isDebug) {
                    Log.w("Snoopy", "MintegralInterceptor - the activity didn't contain either a campaignEx or a campaignExList, or both were null. No metadata can be extracted")
                    null
                } else {
                    null
                }
            }
        } else {
            val className = activity::class.java.toString()
            val message = "MintegralInterceptor - The intercepted activity is not MBRewardVideoActivity. Got $className Unable to proceed…"
            if (DebugConfig.isDebug) {
                Log.w("Snoopy", message)
            }
            null
        }
}
