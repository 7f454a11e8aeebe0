/*
 * Turns a VAST XML document into a VastAd and follows wrapper chains to the inline ad.
 * fetchWithTimeout calls parse again and again on the same VastParser. Each call reads the current
 * vastXml with an XmlPullParser and collects impressions, error URLs, linear media, tracking
 * events, icons, companions and verifications. The first document (depth 0) creates the ad. Later
 * documents only merge their linear tracking events, and every document appends its impressions,
 * click tracking URLs and error URL. A document with a VASTAdTagURI has that URI fetched into
 * vastXml so the loop parses again; a document without one fills in the remaining inline fields
 * and ends the loop.
 */
package tech.jalvalor.cracklertbsdk.vast

import java.io.StringReader
import java.util.regex.Pattern
import kotlinx.coroutines.withTimeout
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import tech.jalvalor.cracklertbsdk.network.TrackingClient

/**
 * vastXml is a var because each wrapper's fetched response replaces it before the next parse;
 * fallbackDuration is the starting skip offset in seconds, which the Linear handling may lower or
 * replace.
 */
class VastParser(private var vastXml: String, private val fallbackDuration: Int) {

    /**
     * Stays null until the first parse call builds it at depth 0; later calls only mutate the same
     * object.
     */
    var ad: VastAd? = null
    /**
     * Counts the wrapper fetches done so far; parse uses 0 to decide whether to create the ad or
     * merge into it.
     */
    var depth = 0
    /**
     * Runs the wrapper-following loop and returns the finished ad, or null if anything throws or
     * the time limit is hit.
     */
    suspend fun fetchWithTimeout(): VastAd? {
        return try {
            // The limit is in milliseconds, so 500000 allows 500 seconds for all parsing and
            // wrapper fetches together; exceeding it throws TimeoutCancellationException, which
            // the catch below turns into null.
            withTimeout(500000) {
                // Keep following wrapper tags until an inline ad has been parsed
                while (!parse(this@VastParser)) {
                    // Each false result means parse has already replaced vastXml with the fetched
                    // wrapper target, so the next pass parses that and merges instead of creating
                    // a new ad.
                    depth++
                }
                // The block's value is the ad built up across all passes.
                ad
            }
        } catch (e: Throwable) {
            // Every failure, whether an XML error, a fetch exception or the timeout, yields null
            // here, even though the ad field may already hold a partly built ad.
            null
        }
    }

    // Returns true once an inline ad was parsed, false after a wrapper's tag URI was fetched into vastXml
    suspend fun parse(vastParser: VastParser): Boolean {


        // Namespace awareness makes parser.name the local name, so the tag matches below work
        // whether or not the elements carry a namespace prefix.
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        parser.setInput(StringReader(vastParser.vastXml))
        val impressions = mutableListOf<Impression>()
        var linear = Linear("", emptyList(), 5, mutableMapOf())
        val icons = mutableListOf<Icon>()
        val companionAds = mutableListOf<CompanionAd>()
        val adVerifications = mutableListOf<Verification>()
        val clickTrackingUrls: MutableList<String> = mutableListOf()

        var eventType = parser.eventType
        var adId = ""
        var adSystem = ""
        var vastAdTagUri: String? = null
        var adTitle = ""
        // Each Error element overwrites this, so a document contributes at most its last error
        // URL.
        var error: String? = null
        var duration = ""
        var skipOffset = 30
        var clickThroughUrl: String? = null
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "Ad" -> {
                            // If a document holds several Ad elements, the last one's id wins, as
                            // with AdSystem, AdTitle and VASTAdTagURI.
                            adId = parser.getAttributeValue(null, "id") ?: ""
                        }

                        "AdSystem" -> {
                            adSystem = parser.nextText() ?: ""
                        }

                        "VASTAdTagURI" -> {
                            vastAdTagUri = parser.nextText()
                        }

                        "AdTitle" -> {
                            adTitle = parser.nextText() ?: ""
                        }

                        "Impression" -> {
                            val id = parser.getAttributeValue(null, "id") ?: ""
                            val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""
                            // nextText consumes the element's text and leaves the parser on its
                            // END_TAG.
                            val url = parser.nextText().trim()

                            impressions.add(Impression(id, url))
                            // An attributionsrc attribute yields a second Impression with the same
                            // id, so one element can add two entries.
                            if (attsrc != "") {
                                impressions.add(Impression(id, attsrc.trim()))
                            }
                        }

                        "AdVerifications" -> {
                            // Holds the Verification being filled; it is only added to the list
                            // when the next Verification starts or the block ends, so child tags
                            // always go to the most recent one.
                            var adVerification: Verification? = null
                            // The loop starts on the AdVerifications START_TAG itself, which
                            // matches no case, and ends on its END_TAG.
                            while (!(eventType == XmlPullParser.END_TAG && parser.name == "AdVerifications")) {
                                when (eventType) {
                                    XmlPullParser.START_TAG -> {
                                        when (parser.name) {
                                            "Verification" -> {
                                                val vendor = parser.getAttributeValue(null, "vendor") ?: ""
                                                if (adVerification != null) {
                                                    adVerifications.add(adVerification)
                                                }
                                                adVerification = Verification(vendor, null, null)
                                            }

                                            "JavaScriptResource" -> {
                                                // A JavaScriptResource before any Verification is
                                                // dropped by the safe call.
                                                adVerification?.jsResource = parser.nextText()?.trim() ?: ""
                                            }

                                            "VerificationParameters" -> {
                                                // Stored untrimmed, unlike the JavaScript resource.
                                                adVerification?.params = parser.nextText()
                                            }
                                        }
                                    }
                                }
                                eventType = parser.next()
                            }
                            // Adds the last pending Verification, which no following Verification
                            // start has added.
                            if (adVerification != null) {
                                adVerifications.add(adVerification)
                            }

                        }

                        "Error" -> {
                            error = parser.nextText().trim()
                        }

                        "Linear" -> {
                            val mediaFiles = mutableListOf<MediaFile>()
                            val trackingEvents = mutableMapOf<String, MutableList<String>>()
                            // Read now, while the parser is still on the Linear start tag; the
                            // inner loop moves away from it.
                            val skipOffsetAttr = parser.getAttributeValue(null, "skipoffset") ?: ""

                            // Walks every event inside Linear, including those of nested Icons,
                            // until the Linear END_TAG.
                            while (eventType != XmlPullParser.END_TAG || parser.name != "Linear") {
                                when (eventType) {
                                    XmlPullParser.START_TAG -> {
                                        when (parser.name) {
                                            "Duration" -> {
                                                duration = parser.nextText() ?: ""
                                            }

                                            "ClickThrough" -> {
                                                val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""

                                                // The last ClickThrough wins; its attributionsrc
                                                // goes into the shared click tracking list, not into
                                                // the click-through itself.
                                                clickThroughUrl = parser.nextText().trim()
                                                if (attsrc != "") {
                                                    clickTrackingUrls.add(attsrc.trim())
                                                }
                                            }

                                            "MediaFile" -> {
                                                val minBitrate = parser.getAttributeValue(null, "minBitrate")?.toIntOrNull()
                                                val maxBitrate = parser.getAttributeValue(null, "maxBitrate")?.toIntOrNull()
                                                // With both bounds the midpoint is used: minBitrate
                                                // 500 and maxBitrate 1500 give 1000. With either
                                                // bound missing or non-numeric, the bitrate
                                                // attribute is used, else 100.
                                                val bitrate =
                                                    if (minBitrate != null && maxBitrate != null) (minBitrate + maxBitrate) / 2
                                                    else parser.getAttributeValue(null, "bitrate")?.toIntOrNull() ?: 100

                                                val id = parser.getAttributeValue(null, "id") ?: ""
                                                val mimeType = parser.getAttributeValue(null, "type") ?: ""
                                                // Missing or non-numeric dimensions become 0.
                                                val width = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                                                val height = parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                                                val mediaFileUrl = parser.nextText().trim()
                                                val delivery = parser.getAttributeValue(null, "delivery") ?: "progressive"

                                                // Delivery falls back to "progressive" when no value
                                                // is found.
                                                mediaFiles.add(MediaFile(id, mimeType, delivery, bitrate, width, height, mediaFileUrl))
                                            }

                                            "Icons" -> {
                                                // Collects the icons of this one Icons block; they
                                                // are appended to the shared icons list afterwards,
                                                // so several Icons blocks accumulate.
                                                val localIcons = mutableListOf<Icon>()
                                                var iconEventType = parser.eventType
                                                var currentIcon: Icon? = null

                                                while (!(iconEventType == XmlPullParser.END_TAG && parser.name == "Icons")) {
                                                    when (iconEventType) {
                                                        XmlPullParser.START_TAG -> {
                                                            when (parser.name) {
                                                                "Icon" -> {
                                                                    val program =
                                                                        parser.getAttributeValue(null, "program")
                                                                            ?: ""
                                                                    // Width and height stay strings, defaulting to "19"
                                                                    // and "15" when absent.
                                                                    val width =
                                                                        parser.getAttributeValue(null, "width")
                                                                            ?: "19"
                                                                    val height =
                                                                        parser.getAttributeValue(null, "height")
                                                                            ?: "15"
                                                                    val xPosition =
                                                                        parser.getAttributeValue(null, "xPosition")
                                                                            ?: ""
                                                                    val yPosition =
                                                                        parser.getAttributeValue(null, "yPosition")
                                                                            ?: ""
                                                                    // Starts a new current icon with placeholder fields
                                                                    // that the following child tags fill in; a new Icon
                                                                    // start replaces the reference without adding the
                                                                    // previous one, which only its END_TAG does.
                                                                    currentIcon = Icon(
                                                                        program,
                                                                        width,
                                                                        height,
                                                                        xPosition,
                                                                        yPosition,
                                                                        "",
                                                                        "not_supported",
                                                                        mutableListOf(),
                                                                        null
                                                                    )
                                                                }

                                                                "IconClickThrough" -> {
                                                                    val iconClickThrough = parser.nextText().trim()
                                                                    val attsrc =
                                                                        parser.getAttributeValue(null, "attributionsrc")
                                                                            ?: ""
                                                                    // The attributionsrc URL is kept as click tracking,
                                                                    // and only when an Icon has been started.
                                                                    if (attsrc.length > 0 && currentIcon != null) {
                                                                        currentIcon.clickTrackingUrls?.add(attsrc)

                                                                    }
                                                                    currentIcon?.clickThroughUrl = iconClickThrough
                                                                }

                                                                "IconClickTracking" -> {
                                                                    val iconClickTracking = parser.nextText().trim()
                                                                    val attsrc =
                                                                        parser.getAttributeValue(null, "attributionsrc")
                                                                            ?: ""
                                                                    // The main tracking URL is added before the
                                                                    // attributionsrc one, keeping document order.
                                                                    currentIcon?.clickTrackingUrls?.add(iconClickTracking)
                                                                    if (attsrc.length > 0 && currentIcon != null) {
                                                                        currentIcon.clickTrackingUrls?.add(attsrc)
                                                                    }
                                                                }

                                                                "StaticResource" -> {
                                                                    // Only icons use StaticResource inside Linear; a
                                                                    // missing creativeType becomes an empty string.
                                                                    if (currentIcon != null) {
                                                                        currentIcon?.mimeType =
                                                                            parser.getAttributeValue(
                                                                                null,
                                                                                "creativeType"
                                                                            ) ?: ""
                                                                    }
                                                                    if (currentIcon != null) {
                                                                        currentIcon?.staticResourceUrl =
                                                                            parser.nextText()?.trim() ?: ""
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        XmlPullParser.END_TAG -> {
                                                            // An icon is kept only once its closing tag is
                                                            // reached, so an Icon left unclosed before the Icons
                                                            // END_TAG is not added.
                                                            if (parser.name == "Icon" && currentIcon != null) {
                                                                localIcons.add(currentIcon)
                                                            }
                                                        }
                                                    }

                                                    iconEventType = parser.next()

                                                }
                                                icons.addAll(localIcons)

                                            }

                                            "Tracking" -> {
                                                // A Tracking element without an event attribute is
                                                // filed under the empty-string key.
                                                val eventName = parser.getAttributeValue(null, "event") ?: ""

                                                val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                val eventUrl = parser.nextText().trim()
                                                // Groups URLs by event name in document order; two
                                                // "start" trackers u1 and u2 give "start" -> [u1,
                                                // u2], and an attributionsrc URL follows its
                                                // element's own URL.
                                                if (!trackingEvents.containsKey(eventName)) {
                                                    trackingEvents[eventName] = mutableListOf()
                                                }
                                                trackingEvents[eventName]?.add(eventUrl)
                                                if (attsrc != "") {
                                                    if (!trackingEvents.containsKey(eventName)) {
                                                        trackingEvents[eventName] = mutableListOf()
                                                    }
                                                    trackingEvents[eventName]?.add(attsrc.trim())
                                                }
                                            }

                                            "ClickTracking" -> {
                                                val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                // Element text and its attributionsrc both go into
                                                // the one click tracking list that every document
                                                // appends to the ad.
                                                clickTrackingUrls.add(parser.nextText().trim())
                                                if (attsrc != "") {

                                                    clickTrackingUrls.add(attsrc.trim())
                                                }
                                            }
                                        }
                                    }
                                }
                                eventType = parser.next()
                            }

                            // Parse the duration
                            val regexDuration = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?")
                            // Requires exactly two digits for each of hours, minutes and seconds,
                            // plus an optional fraction that is ignored: "00:01:30.250" gives 90,
                            // while "1:30" or an empty string gives 0.
                            val matcherDuration = regexDuration.matcher(duration)
                            var durationInSeconds = 0
                            if (duration != "" && matcherDuration.matches()) {
                                val hours = matcherDuration.group(1)?.toIntOrNull() ?: 0
                                val minutes = matcherDuration.group(2)?.toIntOrNull() ?: 0
                                val seconds = matcherDuration.group(3)?.toIntOrNull() ?: 0
                                durationInSeconds = hours * 3600 + minutes * 60 + seconds
                            }

                            // Parse the skipOffset
                            skipOffset = vastParser.fallbackDuration
                            // With no skipoffset attribute the fallback is capped by the duration:
                            // fallback 5 with a 30-second ad gives 5, and with an unparsed
                            // duration (0) gives 0.
                            if (skipOffsetAttr.isEmpty() || skipOffsetAttr == "") {
                                skipOffset = minOf(skipOffset, durationInSeconds)
                            } else {
                                val regexSkipOffset = Pattern.compile("(\\d+)%")
                                val matcherSkipOffset = regexSkipOffset.matcher(skipOffsetAttr)
                                if (matcherSkipOffset.matches()) {
                                    val value = matcherSkipOffset.group(1)?.toIntOrNull()
                                    if (value != null) {
                                        // Percentage of the parsed duration with integer division:
                                        // "25%" of 30 seconds gives 750 / 100 = 7.
                                        skipOffset = (value * durationInSeconds) / 100
                                    }
                                } else {
                                    // If the attribute matches neither the percentage nor this
                                    // time form, skipOffset keeps the fallback value.
                                    val regexSkipOffset = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?")
                                    val matcherSkipOffset = regexSkipOffset.matcher(skipOffsetAttr)
                                    if (matcherSkipOffset.matches()) {
                                        val hours = matcherSkipOffset.group(1)?.toIntOrNull() ?: 0
                                        val minutes = matcherSkipOffset.group(2)?.toIntOrNull() ?: 0
                                        val seconds = matcherSkipOffset.group(3)?.toIntOrNull() ?: 0
                                        val milliseconds = matcherSkipOffset.group(4)?.toIntOrNull() ?: 0
                                        // Integer division makes a fraction of up to three digits
                                        // add nothing: "00:00:05.500" gives 5.
                                        skipOffset = hours * 3600 + minutes * 60 + seconds + milliseconds / 1000
                                    }
                                }
                            }

                            // Create the Linear object
                            linear = Linear(duration, mediaFiles, skipOffset, trackingEvents)
                        }

                        "Companion" -> {
                            // Companion dimensions stay strings, empty when absent.
                            val id = parser.getAttributeValue(null, "id") ?: ""
                            val width = parser.getAttributeValue(null, "width") ?: ""
                            val height = parser.getAttributeValue(null, "height") ?: ""
                            val companionAd = CompanionAd(id, width, height, "not_supported", null, null, mutableListOf(), null, null, null)
                            val trackingEvents = mutableMapOf<String, MutableList<String>>()

                            // Walks the Companion's events until its END_TAG; child tags update
                            // the companionAd built above.
                            while (eventType != XmlPullParser.END_TAG || parser.name != "Companion") {
                                when (eventType) {
                                    XmlPullParser.START_TAG -> {
                                        when (parser.name) {
                                            "CompanionClickThrough" -> {
                                                val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                // Here the attributionsrc URL is added before the
                                                // element's own URL, the reverse of the Tracking
                                                // order.
                                                if (attsrc.length > 0) {
                                                    companionAd.clickTrackingUrls.add(attsrc)
                                                }
                                                companionAd.clickThroughUrl = parser.nextText().trim()
                                            }

                                            "CompanionClickTracking" -> {
                                                val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                if (attsrc.length > 0) {
                                                    companionAd.clickTrackingUrls.add(attsrc)
                                                }
                                                companionAd.clickTrackingUrls.add(parser.nextText().trim())
                                            }

                                            "StaticResource" -> {
                                                // A missing creativeType becomes an empty string;
                                                // the resource URL is trimmed.
                                                companionAd.mimeType = parser.getAttributeValue(null, "creativeType") ?: ""
                                                companionAd.staticResourceUrl = parser.nextText().trim()
                                            }

                                            "IFrameResource" -> {
                                                companionAd.iFrameResource = parser.nextText().trim()
                                            }

                                            "HTMLResource" -> {
                                                companionAd.htmlResource = parser.nextText().trim()
                                            }

                                            "Tracking" -> {
                                                val event = parser.getAttributeValue(null, "event") ?: ""

                                                val attsrc = parser.getAttributeValue(null, "attributionsrc") ?: ""
                                                val trackingUrl = parser.nextText().trim()
                                                // Same per-event grouping as Linear tracking, but
                                                // into a map owned by this companion only.
                                                if (!trackingEvents.containsKey(event)) {
                                                    trackingEvents[event] = mutableListOf()
                                                }
                                                trackingEvents[event]?.add(trackingUrl)
                                                if (attsrc != "") {
                                                    if (!trackingEvents.containsKey(event)) {
                                                        trackingEvents[event] = mutableListOf()
                                                    }
                                                    trackingEvents[event]?.add(attsrc.trim())
                                                }
                                            }
                                        }
                                    }
                                }
                                eventType = parser.next()
                            }

                            // The map is attached only after the loop, once every Tracking child
                            // has been collected.
                            companionAd.trackingEvents = trackingEvents
                            companionAds.add(companionAd)


                        }


                    }
                }
            }
            eventType = parser.next()
        }

        // The first document creates the ad whether it is inline or a wrapper, so a depth-0
        // wrapper's icons, companions and verifications remain unless the inline document supplies
        // its own.
        if (vastParser.depth == 0) {

            vastParser.ad = VastAd(adId, adSystem, vastAdTagUri, adTitle, mutableListOf(), mutableListOf(), linear, icons, companionAds, clickThroughUrl, mutableListOf(), adVerifications)
        } else {
            // At depth above 0 only Linear tracking events merge: a wrapper's "start" -> [a] plus
            // the inline "start" -> [b] gives [a, b]. Verifications, icons and companions from
            // later wrappers are not kept.
            for ((key, value) in linear.trackingEvents) {
                vastParser.ad?.linear?.trackingEvents?.let { adTrackingEvents ->
                    if (!adTrackingEvents.containsKey(key)) {
                        adTrackingEvents[key] = mutableListOf()
                    }
                    adTrackingEvents[key]?.addAll(value)
                }
            }

        }
        // Each document, wrapper or inline, can add one error URL.
        if (error != null) {
            vastParser.ad?.errorUrl?.add(error)
        }

        // Impressions and click tracking URLs accumulate across every document in the chain.
        vastParser.ad?.impressions?.addAll(impressions)
        vastParser.ad?.clickTrackingUrls?.addAll(clickTrackingUrls)



        // No VASTAdTagURI means this document is the inline ad, so its creative data is written
        // and the loop ends.
        if (vastAdTagUri == null) {
            // Each of these fields is overwritten only when the inline document has a value, so
            // values set at depth 0 survive otherwise.
            if (linear.mediaFiles.isNotEmpty()) {
                vastParser.ad?.linear?.mediaFiles = linear.mediaFiles
            }
            if (clickThroughUrl != null) {
                vastParser.ad?.clickThroughUrl = clickThroughUrl
            }
            if (icons.isNotEmpty()) {
                vastParser.ad?.icons = icons
            }
            if (companionAds.isNotEmpty()) {
                vastParser.ad?.companionAds = companionAds
            }
            if (adVerifications.isNotEmpty()) {
                vastParser.ad?.adVerificationUrls = adVerifications
            }
            // Duration is stored as the raw string; skip offset is the value from the last Linear
            // parsed, or 30 if there was none.
            vastParser.ad?.linear?.duration = duration
            vastParser.ad?.linear?.skipOffset = skipOffset
            return true
        } else {

            // Anything this call throws propagates up to the catch in fetchWithTimeout, which
            // returns null.
            val responseBody = TrackingClient.sendTrackingRequest(vastAdTagUri)

            // The response replaces the XML, so the next parse call reads the wrapper's target
            // document.
            vastParser.vastXml = responseBody
            // False makes fetchWithTimeout increment depth, so the next pass merges into the
            // existing ad.
            return false
        }
    }


}
