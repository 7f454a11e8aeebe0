/*
 * Pulls ad metadata, an instance id, an internal version string and a JSON payload out of an
 * AdActivity by reflection, and matches stored metadata with callers waiting for it.
 * extractFromActivity drives the extraction: it finds the AdOverlayInfoParcel, from the intent
 * extras or by reflection, and reads string fields from it. It then finds a web view holder and
 * its JSON, and merges everything into one JSON string. Each successful reflective search records
 * its route as a list of "f:"/"m:" steps, and later calls replay that route through followPath
 * instead of searching again. storeMetadataForInstance and getMetadataForInstanceInternal share
 * metadataCache and pendingCallbacks, so whichever side arrives first for a key is held until the
 * other arrives.
 */
package com.fyber.fairbid

import android.app.Activity
import android.os.Bundle
import android.os.IInterface
import android.os.Parcelable
import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel
import java.lang.reflect.Field
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * Subclasses supply the log tag and the network name; the network is returned by getNetwork and
 * also decides whether storeMetadataForInstance keeps anything.
 */
internal abstract class AdOverlayMetadataInterceptor(
    private val logTag: String,
    private val network: String,
) : AbstractInterceptor() {

    /**
     * Resolved once and used by implementsIInterface to test the types of the activity's fields.
     */
    private val iInterfaceClass by lazy { IInterface::class.java }

    /**
     * Holds only non-empty metadata keyed by (ad type, instance id); entries are never removed
     * here, so repeated requests for a key are answered from the same entry.
     */
    private val metadataCache =
        mutableMapOf<Pair<Constants.AdType, String>, String>()
    /**
     * At most one callback per key; a second request for a key with no metadata replaces the first
     * callback, which is then never called.
     */
    private val pendingCallbacks =
        mutableMapOf<Pair<Constants.AdType, String>, MetadataStore.MetadataCallback>()

    /**
     * Starts true and is only ever set to false, the first time the intent extras hold no overlay
     * parcel; after that every lookup goes straight to reflection.
     */
    private val useBundleFirst = AtomicBoolean(true)

    /**
     * Learned routes, empty until a search succeeds, such as ["f:field", "m:asBinder", "f:field"];
     * they are never reset here, so one route is reused for every later activity.
     */
    private var activityParcelPath = emptyList<String>()
    private var adTypePath = emptyList<String>()
    private var webViewHolderPath = emptyList<String>()
    private var overlayMetadataPath = emptyList<String>()
    private var instanceIdPath = emptyList<String>()
    private var internalVersionPath = emptyList<String>()
    private var jsonDataPath = emptyList<String>()

    override fun storeMetadataForInstance(
        adType: Constants.AdType,
        instanceId: String,
        metadata: String?,
    ) {
        // When forNetworkAndFormat returns false for this network and ad type, the metadata is
        // dropped and no waiting callback is completed.
        if (!AdTransparencyHolder.instance.metadata.forNetworkAndFormat(
                network,
                adType,
            )
        ) {
            return
        }
        val key = adType to instanceId
        val callback = pendingCallbacks[key]
        // A waiting callback gets the metadata directly: null or empty content completes it with
        // an error, anything else with a report carrying the metadata.
        if (callback != null) {
            if (metadata.isNullOrEmpty()) {
                if (Logger.enabled) {
                    Log.i(
                        "Snoopy",
                        "$logTag - Metadata received for $key with a callback " +
                            "already waiting, but with empty content.",
                    )
                }
                callback.onError(MissingMetadataException.getAdNotInterceptedException())
            } else {
                if (Logger.enabled) {
                    Log.i(
                        "Snoopy",
                        "$logTag - Metadata received for $key with a callback " +
                            "already waiting.",
                    )
                }
                callback.onSuccess(MetadataReport(null, metadata))
            }
            // The callback was read from the map just above, so when the removal succeeds the
            // method stops here and metadata handed to a waiting callback is not also cached.
            if (pendingCallbacks.remove(key) != null) {
                return
            }
        }
        // Null or empty metadata is never cached, so a later request for that key still parks its
        // callback.
        if (!metadata.isNullOrEmpty()) {
            if (Logger.enabled) {
                Log.i(
                    "Snoopy",
                    "$logTag - Metadata received for $key, storing it",
                )
            }
            metadataCache[key] = metadata
        }
    }

    override fun getNetwork(): String {
        return network
    }

    override fun getMetadataForInstanceInternal(
        adType: Constants.AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback,
    ) {
        val key = adType to instanceId
        val metadata = metadataCache[key]

        // Nothing cached yet: the callback is parked until storeMetadataForInstance receives
        // metadata for the same key.
        if (metadata.isNullOrEmpty()) {
            if (Logger.enabled) {
                Log.i(
                    "Snoopy",
                    "$logTag - There was no metadata for $key at this time. " +
                        "Waiting for the metadata until the timeout",
                )
            }
            pendingCallbacks[key] = callback
        } else {
            // The cached entry survives delivery, and any callback parked earlier for this key is
            // dropped without being called.
            callback.onSuccess(MetadataReport(null, metadata))
            pendingCallbacks.remove(key)
        }
    }

    override fun getWasInjected(): Boolean {
        return true
    }

    /**
     * Returns (instance id, JSON string), and both are null unless the activity is an AdActivity
     * whose overlay parcel and web view holder are both found. interfaceFieldNames is only read
     * while the instance-id route is still unknown.
     */
    fun extractFromActivity(
        activity: Activity,
        interfaceFieldNames: Lazy<List<String?>>,
    ): Pair<String?, String?> {
        if (activity is AdActivity) {
            getAdOverlayInfoParcel(activity)?.let { parcel ->
                val strings by lazy {
                    getParcelableFields(parcel)
                }
                // On the first pass, the metadata is the first string field whose value contains
                // the app's package name, and that field's name becomes the route. With no match,
                // the route stays empty and the next call searches again.
                val metadata = if (overlayMetadataPath.isEmpty()) {
                    val packageName = activity.packageName
                    strings.entries.firstOrNull {
                        it.value?.contains(packageName) ?: false
                    }?.let {
                        overlayMetadataPath = listOf("f:" + it.key.name)
                        it.value
                    }
                } else {
                    followPath(parcel, overlayMetadataPath) as String?
                }
                if (metadata != null) {
                    if (Logger.enabled) {
                        Log.i("Snoopy", "$logTag - metadata successfully extracted from ad overlay info parcel")
                    }
                }
                var instanceId: String? = null
                // Takes the first string field whose value is listed in interfaceFieldNames and
                // keeps its field name as the route; with no match the route stays empty and the
                // search repeats on the next call.
                if (instanceIdPath.isEmpty()) {
                    for ((field, value) in strings.filter { interfaceFieldNames.value.contains(it.value) }) {
                        instanceIdPath = listOf("f:" + field.name)
                        instanceId = value
                        if (instanceId != null) {
                            break
                        }
                    }
                } else {
                    instanceId = followPath(parcel, instanceIdPath) as String?
                }
                if (instanceId != null) {
                    if (Logger.enabled) {
                        Log.i("Snoopy", "$logTag - instance id [$instanceId] successfully extracted from ad overlay info parcel")
                    }
                }
                // The internal version search looks at most two levels into the parcel (depth 0
                // and 1). A hit stores its route; a miss stores ["none"], so later calls skip the
                // search and yield null.
                val internalVersion = if (internalVersionPath.isEmpty()) {
                    searchParcelPath(
                        0,
                        2,
                        parcel,
                        emptyList(),
                        mutableSetOf(),
                    )?.also {
                        internalVersionPath = it.first
                    }?.second.apply {
                        if (this == null) {
                            internalVersionPath = listOf("none")
                        }
                    }
                } else {
                    if (internalVersionPath.first() != "none") {
                        followPath(parcel, internalVersionPath) as String?
                    } else {
                        null
                    }
                }

                if (internalVersion != null) {
                    if (Logger.enabled) {
                        Log.i("Snoopy", "$logTag - internal version [$internalVersion] successfully extracted from ad overlay info parcel")
                    }
                }

                // Everything below needs the web view holder; without one, the method falls
                // through to (null, null) even when metadata or an instance id was found.
                val webViewHolder = extractWebViewHolder(parcel)

                webViewHolder?.let {
                    // The JSON route is learned once; a failed search leaves it empty, so
                    // searching repeats on the next call.
                    val jsonData = if (jsonDataPath.isEmpty()) {
                        searchJsonPath(it, mutableSetOf())?.also { found ->
                            jsonDataPath = found.first
                        }?.second
                    } else {
                        followPath(it, jsonDataPath) as JSONObject?
                    }
                    if (jsonData != null) {
                        if (Logger.enabled) {
                            Log.i("Snoopy", "$logTag - json data successfully extracted from web view holder")
                        }
                    }

                    // With no JSON found, a fresh object is used, so the result may hold only
                    // these two keys. The metadata may be null, and JSONObject.put with a null
                    // value removes the key instead of storing it.
                    val jsonObject = jsonData ?: JSONObject()
                    jsonObject.put("ad_instance_metadata", metadata)
                    if (internalVersion != null) {
                        jsonObject.put("internal_version", internalVersion)
                    }

                    return Pair(instanceId, jsonObject.toString())
                }
            }
        }
        return Pair(null, null)
    }

    private fun getAdOverlayInfoParcel(
        activity: AdActivity,
    ): Parcelable? {
        var parcel: Parcelable? = null
        // First we try to find the parcel from the bundle, but if it's not there, we reset the flag
        // so from now on we no longer try to extract it from the bundle and always use reflection
        if (useBundleFirst.get()) {
            // If we could find it from the bundle just return it
            getOverlayParcelFromBundle(activity.intent.extras)?.let { return it }
            // Otherwise switch the flag and keep the search going
            useBundleFirst.set(false)
            // On the call where the extras miss, reflection is still tried right away, so that
            // same call can still return a parcel.
            findOverlayParcelByReflection(activity)?.let {
                if (Logger.enabled) {
                    Log.i("Snoopy", "$logTag - AdOverlayInfoParcel successfully extracted from the ad activity bundle")
                }
                parcel = it
            }
        } else {
            findOverlayParcelByReflection(activity)?.let {
                if (Logger.enabled) {
                    Log.i("Snoopy", "$logTag - AdOverlayInfoParcel successfully extracted from the ad activity through reflection")
                }
                parcel = it
            }
        }
        return parcel
    }

    /**
     * The search reads each activity field whose type directly implements IInterface, then takes
     * its asBinder() object. It then looks on that object's class for a field whose type name
     * equals AdOverlayInfoParcel's. The first non-null parcel fixes a three-step route; if none is
     * found, the route stays empty and the scan repeats next time.
     */
    private fun findOverlayParcelByReflection(activity: AdActivity): Parcelable? {
        var parcel: Parcelable? = null
        if (activityParcelPath.isEmpty()) {
            val fields = ReflectionUtils.listFields(
                activity.javaClass,
            ) { field ->
                field.implementsIInterface(this)
            }
            for (field in fields) {
                val value = ReflectionUtils.getFieldValue(
                    field.name,
                    activity,
                ) as? IInterface
                if (value == null) {
                    continue
                }
                val f = ReflectionUtils.listFields(
                    value.asBinder().javaClass,
                    AdOverlayInfoParcelField(AdOverlayInfoParcel::class.java),
                ).firstOrNull()

                if (f == null) {
                    continue
                }
                parcel = ReflectionUtils.getFieldValue(
                    f.name,
                    value.asBinder(),
                ) as? Parcelable
                if (parcel != null) {
                    activityParcelPath = listOf("f:" + field.name, "m:asBinder", "f:" + f.name)
                    break
                }
            }
        } else {
            // Replays the route: read the interface field, call asBinder, read the parcel field; a
            // null at any step gives null.
            parcel = followPath(activity, activityParcelPath) as Parcelable?
        }
        return parcel
    }

    private fun getParcelableFields(
        parcelable: Parcelable,
    ): MutableMap<Field, String?> {
        return ReflectionUtils.getStringFields(
            parcelable,
        )
    }

    /**
     * Maps a string field ending in "_mb" to an ad type: "interstitial_mb" gives INTERSTITIAL,
     * "reward_mb" gives REWARDED, and any other value gives UNKNOWN. The first call learns the
     * field; if none exists, the route becomes ["none"] and every later call returns UNKNOWN
     * without searching.
     */
    fun extractAdType(
        target: Any,
    ): Constants.AdType {
        val adType = if (adTypePath.isEmpty()) {
            val entry = ReflectionUtils.getStringFields(target)
                .filter { it.value!!.endsWith("_mb") }
                .entries
                .firstOrNull()
            if (entry != null) {
                adTypePath = listOf("f:" + entry.key.name)
                when (entry.value) {
                    "interstitial_mb" -> Constants.AdType.INTERSTITIAL
                    "reward_mb" -> Constants.AdType.REWARDED
                    else -> Constants.AdType.UNKNOWN
                }
            } else {
                if (Logger.enabled) {
                    Log.i("Snoopy", "$logTag - extractAdTypeFromWebViewHolder couldn't find ad type in the ad activity")
                }
                adTypePath = listOf("none")
                Constants.AdType.UNKNOWN
            }
        } else {
            if (Logger.enabled) {
                Log.i(
                    "Snoopy",
                    "$logTag - extractAdTypeFromWebViewHolder path is cached, not performing deep search now",
                )
            }
            if (adTypePath.first() == "none") {
                Constants.AdType.UNKNOWN
            } else {
                // The replay rereads the learned field, so the result follows its current value; a
                // field now holding "reward_mb" yields REWARDED.
                when (followPath(target, adTypePath) as String?) {
                    "interstitial_mb" -> Constants.AdType.INTERSTITIAL
                    "reward_mb" -> Constants.AdType.REWARDED
                    else -> Constants.AdType.UNKNOWN
                }
            }
        }
        if (Logger.enabled) {
            Log.i("Snoopy", "$logTag - Ad type [$adType] extracted from the ad activity")
        }
        return adType
    }

    /**
     * Looks for a string containing "afma" inside field values of root, and otherwise descends one
     * field deeper until depth reaches maxDepth. Only fields typed under
     * com.google.android.gms.ads.internal, whose type is not yet in classesFromDeep, are listed.
     * The set is shared by the whole search, so no field type is inspected twice.
     */
    private fun searchParcelPath(
        depth: Int,
        maxDepth: Int,
        root: Any,
        path: List<String>,
        classesFromDeep: MutableSet<Class<*>>,
    ): Pair<List<String>, String>? {
        if (depth >= maxDepth) {
            return null
        }
        val fields = ReflectionUtils.listFields(
            root.javaClass,
            CheckUnseenADsField(classesFromDeep),
        )
        fields.forEach { f ->
            if (!classesFromDeep.contains(f.type)) {
                classesFromDeep.add(f.type)
                // Only values whose class has at least one String field and at least two int
                // fields are read; a class with one String field and one int field is skipped.
                if (f.type.hasStringAndIntFields()) {
                    val value =
                        ReflectionUtils.readFieldValue(f, root)
                    if (value != null) {
                        val fieldPath = path + ("f:" + f.name)
                        val strings =
                            ReflectionUtils.getStringFields(value).mapNotNull { (field, text) ->
                                if (text!!.contains("afma")) {
                                    field to text
                                } else {
                                    null
                                }
                            }
                        val el = strings.firstOrNull()
                        if (el != null) {
                            // The route ends with the holder field and then the matching string
                            // field, for example path + ["f:holder", "f:text"].
                            return Pair(fieldPath + ("f:" + el.first.name), el.second)
                        }
                    }
                }
            }
        }
        // The return inside forEach leaves the whole function, so only the first field with a
        // non-null value is descended into, and its result, hit or null, becomes the result here.
        fields.forEach { f ->
            ReflectionUtils.readFieldValue(f, root)
                ?.let { value ->
                    return searchParcelPath(depth + 1, maxDepth, value, path + ("f:" + f.name), classesFromDeep)
                }
        }
        return null
    }

    // Each path element is "f:<field name>" or "m:<method name>", followed one after another from the root
    private fun <T> followPath(
        parcel: T & Any,
        path: List<String>,
    ): Any? {
        // Each step drops its two-character prefix and recurses on the remaining steps; a null at
        // any step ends the walk with null. An element with any other first letter, such as
        // "none", gives null, and an empty path returns the object itself.
        var c: Any?
        if (path.isNotEmpty()) {
            val el = path.first()
            when (el.firstOrNull()) {
                'f' -> {
                    val fieldName = el.substring(2, el.length)
                    c = ReflectionUtils.getFieldValue(fieldName, parcel)
                    if (c != null) {
                        c = followPath(c, path.drop(1))
                    }
                }

                'm' -> {
                    val methodName = el.substring(2, el.length)
                    // The method is looked up on the runtime class and invoked with no arguments;
                    // when it is not found, this step yields null.
                    c = ReflectionUtils.findDeclaredMethod(
                        parcel.javaClass,
                        methodName,
                    )?.invoke(parcel, *arrayOf())
                    if (c != null) {
                        c = followPath(c, path.drop(1))
                    }
                }

                else -> {
                    c = null
                }
            }
        } else {
            c = parcel.takeIf { Objects.nonNull(it) }
        }
        return c
    }

    /**
     * The first call searches up to three levels deep and stores the returned route whatever the
     * outcome; a failed search returns an empty route, so the search repeats on the next call.
     */
    private fun extractWebViewHolder(
        root: Parcelable,
    ): Any? {
        val webViewHolder: Any? = if (webViewHolderPath.isEmpty()) {
            searchFieldPath(0, 3, root, emptyList(), mutableSetOf()).let {
                webViewHolderPath = it.first
                it.second
            }
        } else {
            followPath(root, webViewHolderPath)
        }
        webViewHolder?.let {
            if (Logger.enabled) {
                Log.i("Snoopy", "$logTag - Web view holder successfully extracted")
            }
        }
        return webViewHolder
    }

    /**
     * Reads root's field values whose types are gms internal types and whose classes are unseen. A
     * value of a web view class that has a string field ending in "_mb" is returned with its
     * route. Otherwise each value is searched one level deeper, depth first. A miss returns an
     * empty route with null.
     */
    private fun searchFieldPath(
        depth: Int,
        maxDepth: Int,
        root: Any,
        path: List<String>,
        classesFromDeep: MutableSet<Class<*>>,
    ): Pair<List<String>, Any?> {
        if (depth >= maxDepth) {
            return Pair(path, null)
        }
        val instances = ReflectionUtils.getFilteredFieldValues(
            root,
            isGmsInternalField,
            CheckUnseenClassField(classesFromDeep),
        )
        for ((field, instance) in instances) {
            // add returns false for a class already seen, so each class is tested at most once;
            // classes added here are then left out by CheckUnseenClassField at deeper levels.
            if (classesFromDeep.add(instance.javaClass) && ReflectionUtils.isWebViewClass(instance.javaClass)) {
                val any = ReflectionUtils.getStringFields(
                    instance,
                ).filter {
                    it.value!!.endsWith("_mb")
                }
                if (any.isNotEmpty()) {
                    return Pair(
                        path + ("f:" + field.name),
                        instance,
                    )
                }
            }
        }
        for ((field, instance) in instances) {
            val found = searchFieldPath(
                depth + 1,
                maxDepth,
                instance,
                path + ("f:" + field.name),
                classesFromDeep,
            )
            if (found.second != null) {
                return found
            }
        }
        return Pair(emptyList(), null)
    }

    /**
     * First checks root's JSON fields for an HTML-bearing object. Failing that, it collects the
     * non-null values of root's gms ads-typed fields that are not yet seen and marks them all seen
     * before descending. It then recurses into each in turn and returns the first hit. The seen
     * set holds instances, not classes, and there is no depth limit.
     */
    private fun searchJsonPath(
        root: Any,
        classesFromDeep: MutableSet<Any?>,
        path: List<String> = emptyList(),
    ): Pair<List<String>, JSONObject>? {
        return findByJsonParam(HTML_PARAM_MOD, ReflectionUtils.getJsonFields(root))?.let {
            Pair(path + ("f:" + it.first.name), it.second)
        } ?: run {
            ReflectionUtils.getFieldMap(isGmsAdsField, root)
                .filter { !classesFromDeep.contains(it.value) && it.value != null }
                .apply {
                    classesFromDeep += this.values
                }
                .entries
                .firstNotNullOfOrNull { (field, instance) ->
                    searchJsonPath(instance!!, classesFromDeep, path + ("f:" + field.name))
                }
        }
    }

    private companion object {
        /**
         * Matches by type name rather than Class identity: a field typed AdOverlayInfoParcel
         * matches any class object passed in under that same name.
         */
        private val AdOverlayInfoParcelField: (Class<*>) -> (Field) -> Boolean =
            { type ->
                { field -> field.type.name == type.name }
            }

        private val CheckUnseenClassField:
            (Set<Class<*>>) -> (Any) -> Boolean = { deep ->
            { instance ->
                deep.contains(instance.javaClass).not()
            }
        }

        /**
         * Accepts only fields typed under the com.google.android.gms.ads.internal prefix whose
         * type is not yet in the shared set.
         */
        private val CheckUnseenADsField: (Set<Class<*>>) -> (Field) -> Boolean =
            { deep ->
                {
                    deep.contains((it.type)).not() && it.type.name.startsWith(
                        "com.google.android.gms.ads.internal",
                    )
                }
            }

        private val stringField: (Field) -> Boolean =
            { field -> field.type.name == "java.lang.String" }

        private val intField: (Field) -> Boolean =
            { field -> field.type.name == "int" }

        /**
         * "ads" may appear anywhere in the type name, so a type under
         * com.google.android.gms.ads.internal passes both this check and isGmsInternalField.
         */
        private val isGmsAdsField: (Field) -> Boolean = {
            it.type.name.startsWith("com.google.android.gms") && it.type.name.contains("ads")
        }

        private val isGmsInternalField: (Field) -> Boolean = {
            it.type.name.startsWith("com.google.android.gms") && it.type.name.contains("internal")
        }

        /**
         * A class qualifies with one or more String fields and two or more primitive int fields.
         */
        private fun Class<*>.hasStringAndIntFields(): Boolean {
            val strings = ReflectionUtils.listFields(
                this,
            ) { field ->
                stringField(field)
            }
            val ints = ReflectionUtils.listFields(
                this,
            ) { field -> intField(field) }
            return strings.size >= 1 && ints.size >= 2
        }

        private val HTML_PARAM_MOD = Pair("ad_html", "")

        /**
         * getInterfaces lists only interfaces the type declares directly, so a field whose type
         * inherits IInterface through a superclass or another interface does not match.
         */
        private fun Field.implementsIInterface(interceptor: AdOverlayMetadataInterceptor): Boolean {
            return type.interfaces.contains(interceptor.iInterfaceClass)
        }

        /**
         * Returns the first non-null JSON field that either has an "ad_html" key or whose text
         * contains "<!DOCTYPE html>" or "<html>", ignoring case; returns null when none matches.
         */
        private fun findByJsonParam(
            param: Pair<String, String>,
            parcel: Map<Field, JSONObject?>,
        ): Pair<Field, JSONObject>? {
            return parcel.filter {
                it.value != null && (it.value!!.has(param.first) ||
                    (
                        it.value.toString()
                            .contains("<!DOCTYPE html>", ignoreCase = true) ||
                            it.value.toString()
                                .contains("<html>", ignoreCase = true)
                        ))
            }.firstNotNullOfOrNull {
                Pair(
                    it.key,
                    it.value!!,
                )
            }
        }

        /**
         * Returns null for a null bundle; otherwise it uses the first key ending in
         * "AdOverlayInfo", in key-set order.
         */
        private fun getOverlayParcelFromBundle(
            bundle: Bundle?,
        ): Parcelable? {
            return bundle?.run {
                var c: Parcelable? = null
                val key = bundle.keySet().firstOrNull { it.endsWith("AdOverlayInfo") }
                if (key != null) {
                    c = runCatching {
                        val p = get(key) as? Parcelable
                        // The value is accepted only when its runtime class name equals
                        // AdOverlayInfoParcel's, and runCatching turns any exception from reading
                        // it into null.
                        if (p?.javaClass?.name == AdOverlayInfoParcel::class.java.name) {
                            p
                        } else {
                            null
                        }
                    }.getOrNull()
                    // When the value is not the parcel, the same key is read as a nested Bundle
                    // and searched the same way; getBundle gives null for a value of any other
                    // type, which ends the search.
                    if (c == null) {
                        val extras = bundle.getBundle(key)
                        c = if (extras != null) {
                            getOverlayParcelFromBundle(extras)
                        } else {
                            null
                        }
                    }
                }
                c
            }
        }
    }
}
