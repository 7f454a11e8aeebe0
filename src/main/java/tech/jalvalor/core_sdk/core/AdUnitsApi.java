/*
 * Builds a GET request for the app-id-to-ad-units map. It sends fixed JSON headers plus parameters
 * taken from the package name, the given country, a fixed SDK version string and the recorded
 * stats uid. The request goes through ApiClient with the caller's Continuation, and the method
 * returns whatever ApiClient.request returns.
 */
package tech.jalvalor.core_sdk.core;

import tech.jalvalor.core_sdk.network.ServerUrl;

import android.content.Context;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import tech.jalvalor.cracklertbsdk.network.ApiClient;

public abstract class AdUnitsApi {
   public static Object fetchAppIdAdUnitsMap(Context context, String country, Continuation continuation) {
      Map headers = MapsKt.mapOf(new Pair[]{TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "application/json"), TuplesKt.to("Connection", "close"), TuplesKt.to("requestId", "sdk_request")});
      Map params = MapsKt.mapOf(new Pair[]{TuplesKt.to("appId", context.getPackageName().toString()), TuplesKt.to("country", country), TuplesKt.to("version", "1.1.6"), TuplesKt.to("uid", AdStatsRecorder.INSTANCE.getStats().getUid())});
      return ApiClient.INSTANCE.request(ServerUrl.INSTANCE.of("/user-module/v4/getAppIdAdUnitsMap"), "GET", headers, params, null, null, null, continuation);
   }
}
