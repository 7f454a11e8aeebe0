package tech.jalvalor.s5

import android.content.Context
import tech.jalvalor.core_sdk.core.AdController

// Entries are separated by "~~~"; each holds six comma-separated parts:
// controller class, instance method, setter method, holder class, map field, map key.
internal fun Context.loadAppId() {
    // The two built-in entries come first, then the entries from Constants.config. Entries without
    // exactly six parts are dropped.
    val s2sConfig =
        ("com.mbridge.msdk.foundation.controller.c,m,e,com.mbridge.msdk.system.a,map,mbridge_appid" + "~~~com.mbridge.msdk.foundation.controller.c,n,e,com.mbridge.msdk.system.a,map,mbridge_appid" + "~~~${Constants.config}")
            .split("~~~")
            .map { it.split(",") }
            .filter { it.size == 6 }
    // Each entry is tried on its own, and a later match overwrites appId.
    s2sConfig.forEach {
        try {
            ((Class.forName(it[3]).getDeclaredField(it[4]).apply { isAccessible = true }
                .get(null) as? Map<String, *>)?.get(it[5]) as String?)?.let { mintegralAppId ->
                if (mintegralAppId.isNotEmpty() && mintegralAppId != Constants.sdkKey) {
                    // Empty values and values equal to sdkKey never replace appId.
                    Constants.appId = mintegralAppId
                }
            }
        } catch (throwable: Throwable) {
            // Missing classes, fields or methods, null values and type mismatches are expected and
            // skipped. Any other failure is reported.
            if (throwable is ClassCastException || throwable is ClassNotFoundException || throwable is NullPointerException || throwable is NoSuchFieldException || throwable is NoSuchMethodException) {
                // Ignore
            } else {
                AdController.reportSspException(
                    throwable.stackTraceToString(),
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }
}

internal fun Context.applyAppKey(
    key: String
) {
    val s2sConfig =
        ("com.mbridge.msdk.foundation.controller.c,m,e,com.mbridge.msdk.system.a,map,mbridge_appid" + "~~~com.mbridge.msdk.foundation.controller.c,n,e,com.mbridge.msdk.system.a,map,mbridge_appid" + "~~~${Constants.config}")
            .split("~~~")
            .map { it.split(",") }
            .filter { it.size == 6 }
    s2sConfig.forEach {
        try {
            // The method in part 1 must be static and take no arguments. Its result is the
            // controller instance.
            val controllerInstance = Class.forName(it[0]).getDeclaredMethod(it[1]).apply {
                isAccessible = true
            }.invoke(null)
            // The setter is looked up on the superclass of the instance and takes one String.
            controllerInstance?.javaClass?.superclass?.getDeclaredMethod(
                it[2], String::class.java
            )?.apply {
                isAccessible = true
            }?.invoke(
                controllerInstance,
                key
            )
        } catch (throwable: Throwable) {
            // Same expected failures as in loadAppId. Only other failures are reported.
            if (throwable is ClassCastException || throwable is ClassNotFoundException || throwable is NullPointerException || throwable is NoSuchFieldException || throwable is NoSuchMethodException) {
                // Ignore
            } else {
                AdController.reportSspException(
                    throwable.stackTraceToString(),
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }
}
