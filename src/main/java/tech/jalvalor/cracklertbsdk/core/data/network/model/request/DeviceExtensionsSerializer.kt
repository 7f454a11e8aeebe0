/*
 * Converts DeviceExtensions to and from any kotlinx.serialization format by hand, in the shape of
 * a plugin-generated serializer. The descriptor names 59 optional elements, and childSerializers
 * gives each index its type: Ints at 0-2, 10 and 13, Booleans at 3-4, 6-9 and 11-12, a String at
 * 5, a Float at 14, and nullable Strings from 15 to 58. deserialize reads elements into typed
 * locals and records each index it saw as a bit in two Int masks, then passes the masks and the
 * values to the DeviceExtensions constructor. serialize opens a structure and leaves the field
 * writing to DeviceExtensions.write$Self. Names, types and indices must match across all of these
 * places.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Opt-in is required because the object builds on GeneratedSerializer and
 * PluginGeneratedSerialDescriptor, which kotlinx.serialization marks as internal API. The
 * annotation also passes that opt-in requirement on to code that uses this object.
 */
@InternalSerializationApi
object DeviceExtensionsSerializer : GeneratedSerializer<DeviceExtensions> {

    /**
     * Built once, when the object is initialised. The serial name is the fully qualified class
     * name, and the element count 59 matches the addElement calls below. Each addElement takes the
     * next index in call order, so the order of these calls is the index scheme that
     * childSerializers, deserialize and the mask bits all rely on. Inserting or moving a name
     * shifts every later index. Passing this object lets the descriptor take each element's type
     * from childSerializers.
     */
    override val descriptor: SerialDescriptor =
                PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.DeviceExtensions", this, 59).let {
                    // The second argument true marks the element optional, so input may leave it
                    // out without error; every element here is added that way. This is index 0,
                    // which maps to bit value 1 in options0.
                    it.addElement("totalInternalMemory", true)
                    it.addElement("availableInternalMemory", true)
                    // Index 2, an Int, like the two memory elements before it.
                    it.addElement("batteryLevel", true)
                    it.addElement("isBatterySaver", true)
                    it.addElement("isDarkMode", true)
                    // Index 5 is the only non-nullable String element. It still starts as null in
                    // deserialize, so a missing value stays null.
                    it.addElement("timeZone", true)
                    it.addElement("isVPN", true)
                    it.addElement("isSDCardAvl", true)
                    it.addElement("isBluetoothOn", true)
                    it.addElement("isWired", true)
                    // Index 10 is an Int between Boolean neighbours, so its decode call differs
                    // from those around it.
                    it.addElement("memoryThreshold", true)
                    it.addElement("lowMemory", true)
                    it.addElement("isDebug", true)
                    // Index 13, an Int.
                    it.addElement("impressionDepth", true)
                    // Index 14 is the only Float element. Its mask bit in options0 is 16384, which
                    // is 2 to the 14th.
                    it.addElement("adCTR", true)
                    // Index 15 is the first of the 44 nullable String elements that run to the end
                    // of the list.
                    it.addElement("airplaneMode", true)
                    it.addElement("alwaysFinishActivities", true)
                    it.addElement("appIdleConstants", true)
                    it.addElement("appStandbyEnabled", true)
                    it.addElement("batteryStatsConstants", true)
                    // Indices 20 and 21 are separate elements named dataRoaming1 and dataRoaming.
                    // Each has its own local and its own mask bit, 1048576 and 2097152.
                    it.addElement("dataRoaming1", true)
                    it.addElement("dataRoaming", true)
                    it.addElement("defaultRestrictBackgroundData", true)
                    it.addElement("forceAllowOnExternal", true)
                    it.addElement("forceResizableActivities", true)
                    it.addElement("headsUpNotificationsEnabled", true)
                    it.addElement("lowPower", true)
                    it.addElement("mobileDataAlwaysOn", true)
                    it.addElement("ringerMode", true)
                    it.addElement("musicInWhiteList", true)
                    it.addElement("needTracking", true)
                    // Index 31 is the last element tracked in options0, and it uses that mask's
                    // sign bit.
                    it.addElement("nightDisplayForcedAutoModeAvailable", true)
                    // Index 32 is the first element tracked in the second mask, options, starting
                    // again at bit value 1.
                    it.addElement("packageVerifierEnable", true)
                    it.addElement("passportAdStatus", true)
                    it.addElement("personalizedAdEnabled", true)
                    it.addElement("preferredNetworkMode", true)
                    it.addElement("setInstallLocation", true)
                    it.addElement("stayOnWhilePluggedIn", true)
                    it.addElement("sysUidCpuPower", true)
                    it.addElement("userAggregate", true)
                    it.addElement("wifiOn", true)
                    it.addElement("zenMode", true)
                    it.addElement("zramEnabled", true)
                    it.addElement("accelerometerRotation", true)
                    it.addElement("contrastAlpha", true)
                    it.addElement("darkModeEnable", true)
                    it.addElement("deviceLevelList", true)
                    it.addElement("dimScreen", true)
                    it.addElement("displayColorMode", true)
                    it.addElement("fontScale", true)
                    it.addElement("isSmallWindow", true)
                    it.addElement("screenAutoBrightnessAdj", true)
                    it.addElement("screenBrightness", true)
                    it.addElement("screenBrightnessMode", true)
                    it.addElement("screenGameMode", true)
                    it.addElement("screenOffTimeout", true)
                    it.addElement("systemLocales", true)
                    it.addElement("userRotation", true)
                    // Index 58 is the last element. Its bit in options is 2 to the 26th, so
                    // options uses only its low 27 bits.
                    it.addElement("volumeMusic", true)
                    // let returns the descriptor itself once all elements are added, so the
                    // property holds the filled descriptor.
                    it
                }

    /**
     * Position i gives the serializer for element i, and the descriptor reads element types from
     * here, so the order must match the addElement calls. Index 5 uses the non-null String
     * serializer and indices 15 onward use nullable ones, which matches decodeStringElement versus
     * decodeNullableSerializableElement in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
                Int.serializer(),
                Int.serializer(),
                Int.serializer(),
                Boolean.serializer(),
                Boolean.serializer(),
                String.serializer(),
                Boolean.serializer(),
                Boolean.serializer(),
                Boolean.serializer(),
                Boolean.serializer(),
                Int.serializer(),
                Boolean.serializer(),
                Boolean.serializer(),
                Int.serializer(),
                Float.serializer(),
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
        )
    }

    /**
     * Reads one DeviceExtensions in one of two modes, chosen by the decoder. It then closes the
     * structure and builds the object. Any element not present keeps its initial 0, false, 0f or
     * null, and its mask bit stays clear.
     */
    override fun deserialize(decoder: Decoder): DeviceExtensions {
        // Reads the property once into a local that every decode call below reuses.
        val descriptor = descriptor
        // Opens the composite. Every element read must go through decoderInput before the matching
        // endStructure call.
        val decoderInput = decoder.beginStructure(descriptor)
        // Bit masks of the elements read: options0 covers elements 0-31, options covers elements 32-58
        var options = 0
        // option1 to option59 hold elements 0 to 58 in order, so optionN is element N minus 1. The
        // initial values are what the constructor receives for any element the input leaves out.
        var option1 = 0
        var option2 = 0
        var option3 = 0
        var option4 = false
        var option5 = false
        // Element 5 is decoded as a non-null String, but the local starts as null so an absent
        // timeZone stays null.
        var option6: String? = null
        var option7 = false
        var option8 = false
        var option9 = false
        var option10 = false
        var option11 = 0
        var option12 = false
        var option13 = false
        var option14 = 0
        // The Float element 14 starts at 0f.
        var option15 = 0f
        // Elements 15 to 58 are nullable Strings. A null here can mean the element was absent or
        // was read as an explicit null; only the mask bit tells these apart.
        var option16: String? = null
        var option17: String? = null
        var option18: String? = null
        var option19: String? = null
        var option20: String? = null
        var option21: String? = null
        var option22: String? = null
        var option23: String? = null
        var option24: String? = null
        var option25: String? = null
        var option26: String? = null
        var option27: String? = null
        var option28: String? = null
        var option29: String? = null
        var option30: String? = null
        var option31: String? = null
        var option32: String? = null
        var option33: String? = null
        var option34: String? = null
        var option35: String? = null
        var option36: String? = null
        var option37: String? = null
        var option38: String? = null
        // Although declared among the value locals, this is the mask for elements 0 to 31. It and
        // options both start at 0, meaning nothing has been read yet.
        var options0 = 0
        var option39: String? = null
        var option40: String? = null
        var option41: String? = null
        var option42: String? = null
        var option43: String? = null
        var option44: String? = null
        var option45: String? = null
        var option46: String? = null
        var option47: String? = null
        var option48: String? = null
        var option49: String? = null
        var option50: String? = null
        var option51: String? = null
        var option52: String? = null
        var option53: String? = null
        var option54: String? = null
        var option55: String? = null
        var option56: String? = null
        var option57: String? = null
        var option58: String? = null
        var option59: String? = null
        // In sequential mode the decoder guarantees every element, in index order. Each one is
        // read by its fixed index, with no loop and no presence check.
        if (decoderInput.decodeSequentially()) {
            // Elements 0, 1 and 2 are read as Ints, matching Int.serializer at the same positions
            // in childSerializers.
            option1 = decoderInput.decodeIntElement(descriptor, 0)
            option2 = decoderInput.decodeIntElement(descriptor, 1)
            option3 = decoderInput.decodeIntElement(descriptor, 2)
            option4 = decoderInput.decodeBooleanElement(descriptor, 3)
            option5 = decoderInput.decodeBooleanElement(descriptor, 4)
            // decodeStringElement returns a non-null String, which is stored into the nullable
            // local.
            option6 = decoderInput.decodeStringElement(descriptor, 5)
            option7 = decoderInput.decodeBooleanElement(descriptor, 6)
            option8 = decoderInput.decodeBooleanElement(descriptor, 7)
            option9 = decoderInput.decodeBooleanElement(descriptor, 8)
            option10 = decoderInput.decodeBooleanElement(descriptor, 9)
            option11 = decoderInput.decodeIntElement(descriptor, 10)
            option12 = decoderInput.decodeBooleanElement(descriptor, 11)
            option13 = decoderInput.decodeBooleanElement(descriptor, 12)
            option14 = decoderInput.decodeIntElement(descriptor, 13)
            // Element 14 is the only Float read.
            option15 = decoderInput.decodeFloatElement(descriptor, 14)
            // No previous value is passed here, because each element is read exactly once in this
            // mode.
            option16 = decoderInput.decodeNullableSerializableElement(descriptor, 15, String.serializer())
            option17 = decoderInput.decodeNullableSerializableElement(descriptor, 16, String.serializer())
            option18 = decoderInput.decodeNullableSerializableElement(descriptor, 17, String.serializer())
            option19 = decoderInput.decodeNullableSerializableElement(descriptor, 18, String.serializer())
            option20 = decoderInput.decodeNullableSerializableElement(descriptor, 19, String.serializer())
            option21 = decoderInput.decodeNullableSerializableElement(descriptor, 20, String.serializer())
            option22 = decoderInput.decodeNullableSerializableElement(descriptor, 21, String.serializer())
            option23 = decoderInput.decodeNullableSerializableElement(descriptor, 22, String.serializer())
            option24 = decoderInput.decodeNullableSerializableElement(descriptor, 23, String.serializer())
            option25 = decoderInput.decodeNullableSerializableElement(descriptor, 24, String.serializer())
            option26 = decoderInput.decodeNullableSerializableElement(descriptor, 25, String.serializer())
            option27 = decoderInput.decodeNullableSerializableElement(descriptor, 26, String.serializer())
            option28 = decoderInput.decodeNullableSerializableElement(descriptor, 27, String.serializer())
            option29 = decoderInput.decodeNullableSerializableElement(descriptor, 28, String.serializer())
            option30 = decoderInput.decodeNullableSerializableElement(descriptor, 29, String.serializer())
            option31 = decoderInput.decodeNullableSerializableElement(descriptor, 30, String.serializer())
            option32 = decoderInput.decodeNullableSerializableElement(descriptor, 31, String.serializer())
            option33 = decoderInput.decodeNullableSerializableElement(descriptor, 32, String.serializer())
            option34 = decoderInput.decodeNullableSerializableElement(descriptor, 33, String.serializer())
            option35 = decoderInput.decodeNullableSerializableElement(descriptor, 34, String.serializer())
            option36 = decoderInput.decodeNullableSerializableElement(descriptor, 35, String.serializer())
            option37 = decoderInput.decodeNullableSerializableElement(descriptor, 36, String.serializer())
            option38 = decoderInput.decodeNullableSerializableElement(descriptor, 37, String.serializer())
            option39 = decoderInput.decodeNullableSerializableElement(descriptor, 38, String.serializer())
            option40 = decoderInput.decodeNullableSerializableElement(descriptor, 39, String.serializer())
            option41 = decoderInput.decodeNullableSerializableElement(descriptor, 40, String.serializer())
            option42 = decoderInput.decodeNullableSerializableElement(descriptor, 41, String.serializer())
            option43 = decoderInput.decodeNullableSerializableElement(descriptor, 42, String.serializer())
            option44 = decoderInput.decodeNullableSerializableElement(descriptor, 43, String.serializer())
            option45 = decoderInput.decodeNullableSerializableElement(descriptor, 44, String.serializer())
            option46 = decoderInput.decodeNullableSerializableElement(descriptor, 45, String.serializer())
            option47 = decoderInput.decodeNullableSerializableElement(descriptor, 46, String.serializer())
            option48 = decoderInput.decodeNullableSerializableElement(descriptor, 47, String.serializer())
            option49 = decoderInput.decodeNullableSerializableElement(descriptor, 48, String.serializer())
            option50 = decoderInput.decodeNullableSerializableElement(descriptor, 49, String.serializer())
            option51 = decoderInput.decodeNullableSerializableElement(descriptor, 50, String.serializer())
            option52 = decoderInput.decodeNullableSerializableElement(descriptor, 51, String.serializer())
            option53 = decoderInput.decodeNullableSerializableElement(descriptor, 52, String.serializer())
            option54 = decoderInput.decodeNullableSerializableElement(descriptor, 53, String.serializer())
            option55 = decoderInput.decodeNullableSerializableElement(descriptor, 54, String.serializer())
            option56 = decoderInput.decodeNullableSerializableElement(descriptor, 55, String.serializer())
            option57 = decoderInput.decodeNullableSerializableElement(descriptor, 56, String.serializer())
            option58 = decoderInput.decodeNullableSerializableElement(descriptor, 57, String.serializer())
            option59 = decoderInput.decodeNullableSerializableElement(descriptor, 58, String.serializer())
            // 134217727 is 2 to the 27th minus 1. That sets the low 27 bits, one for each of
            // elements 32 to 58, all of which were read.
            options = 134217727
            // -1 sets all 32 bits, one for each of elements 0 to 31.
            options0 = -1
        } else {
            // Otherwise the decoder reports elements one at a time, in whatever order the input
            // holds them.
            var done = false
            // Loops until the decoder reports the end; each pass reads exactly one element.
            while (!done) {
                // The returned index selects both the read call and the mask bit. Index i sets bit
                // i in options0 for i below 32, and bit i minus 32 in options for 32 and above.
                // Any index other than -1 or 0 to 58 throws UnknownFieldException.
                when (val elementIndex = decoderInput.decodeElementIndex(descriptor)) {
                    -1 -> {
                        // -1 is the decoder's end-of-structure signal and the only way out of the
                        // loop without an exception.
                        done = true
                    }
                    // Element 0 sets bit value 1, which is 2 to the 0th, in options0.
                    0 -> {
                        option1 = decoderInput.decodeIntElement(descriptor, 0)
                        // If the same index arrives twice, the later value overwrites the earlier
                        // one, and the bit, already set, stays set.
                        options0 = options0 or 1
                    }
                    1 -> {
                        option2 = decoderInput.decodeIntElement(descriptor, 1)
                        options0 = options0 or 2
                    }
                    2 -> {
                        option3 = decoderInput.decodeIntElement(descriptor, 2)
                        options0 = options0 or 4
                    }
                    3 -> {
                        option4 = decoderInput.decodeBooleanElement(descriptor, 3)
                        options0 = options0 or 8
                    }
                    4 -> {
                        option5 = decoderInput.decodeBooleanElement(descriptor, 4)
                        options0 = options0 or 16
                    }
                    5 -> {
                        // For example, timeZone at index 5 sets 2 to the 5th, which is 32.
                        option6 = decoderInput.decodeStringElement(descriptor, 5)
                        options0 = options0 or 32
                    }
                    6 -> {
                        option7 = decoderInput.decodeBooleanElement(descriptor, 6)
                        options0 = options0 or 64
                    }
                    7 -> {
                        option8 = decoderInput.decodeBooleanElement(descriptor, 7)
                        options0 = options0 or 128
                    }
                    8 -> {
                        option9 = decoderInput.decodeBooleanElement(descriptor, 8)
                        options0 = options0 or 256
                    }
                    9 -> {
                        option10 = decoderInput.decodeBooleanElement(descriptor, 9)
                        options0 = options0 or 512
                    }
                    10 -> {
                        // Element 10 is read as an Int, not a Boolean like its neighbours, and
                        // sets 2 to the 10th, which is 1024.
                        option11 = decoderInput.decodeIntElement(descriptor, 10)
                        options0 = options0 or 1024
                    }
                    11 -> {
                        option12 = decoderInput.decodeBooleanElement(descriptor, 11)
                        options0 = options0 or 2048
                    }
                    12 -> {
                        option13 = decoderInput.decodeBooleanElement(descriptor, 12)
                        options0 = options0 or 4096
                    }
                    13 -> {
                        option14 = decoderInput.decodeIntElement(descriptor, 13)
                        options0 = options0 or 8192
                    }
                    14 -> {
                        // The Float element sets 16384, which is 2 to the 14th.
                        option15 = decoderInput.decodeFloatElement(descriptor, 14)
                        options0 = options0 or 16384
                    }
                    15 -> {
                        // The current local is passed as the previous value for a repeated
                        // element. The returned value is what gets stored, replacing the earlier
                        // one.
                        option16 = decoderInput.decodeNullableSerializableElement(descriptor, 15, String.serializer(), option16)
                        options0 = options0 or 32768
                    }
                    16 -> {
                        option17 = decoderInput.decodeNullableSerializableElement(descriptor, 16, String.serializer(), option17)
                        options0 = options0 or 65536
                    }
                    17 -> {
                        option18 = decoderInput.decodeNullableSerializableElement(descriptor, 17, String.serializer(), option18)
                        options0 = options0 or 131072
                    }
                    18 -> {
                        option19 = decoderInput.decodeNullableSerializableElement(descriptor, 18, String.serializer(), option19)
                        options0 = options0 or 262144
                    }
                    19 -> {
                        option20 = decoderInput.decodeNullableSerializableElement(descriptor, 19, String.serializer(), option20)
                        options0 = options0 or 524288
                    }
                    20 -> {
                        // Index 20 sets 2 to the 20th, 1048576. Index 21 below sets the next bit
                        // for its separately named element.
                        option21 = decoderInput.decodeNullableSerializableElement(descriptor, 20, String.serializer(), option21)
                        options0 = options0 or 1048576
                    }
                    21 -> {
                        option22 = decoderInput.decodeNullableSerializableElement(descriptor, 21, String.serializer(), option22)
                        options0 = options0 or 2097152
                    }
                    22 -> {
                        option23 = decoderInput.decodeNullableSerializableElement(descriptor, 22, String.serializer(), option23)
                        options0 = options0 or 4194304
                    }
                    23 -> {
                        option24 = decoderInput.decodeNullableSerializableElement(descriptor, 23, String.serializer(), option24)
                        options0 = options0 or 8388608
                    }
                    24 -> {
                        option25 = decoderInput.decodeNullableSerializableElement(descriptor, 24, String.serializer(), option25)
                        options0 = options0 or 16777216
                    }
                    25 -> {
                        option26 = decoderInput.decodeNullableSerializableElement(descriptor, 25, String.serializer(), option26)
                        options0 = options0 or 33554432
                    }
                    26 -> {
                        option27 = decoderInput.decodeNullableSerializableElement(descriptor, 26, String.serializer(), option27)
                        options0 = options0 or 67108864
                    }
                    27 -> {
                        option28 = decoderInput.decodeNullableSerializableElement(descriptor, 27, String.serializer(), option28)
                        options0 = options0 or 134217728
                    }
                    28 -> {
                        option29 = decoderInput.decodeNullableSerializableElement(descriptor, 28, String.serializer(), option29)
                        options0 = options0 or 268435456
                    }
                    29 -> {
                        option30 = decoderInput.decodeNullableSerializableElement(descriptor, 29, String.serializer(), option30)
                        options0 = options0 or 536870912
                    }
                    30 -> {
                        option31 = decoderInput.decodeNullableSerializableElement(descriptor, 30, String.serializer(), option31)
                        options0 = options0 or 1073741824
                    }
                    31 -> {
                        option32 = decoderInput.decodeNullableSerializableElement(descriptor, 31, String.serializer(), option32)
                        // Index 31 uses the sign bit, Int.MIN_VALUE, which is 2 to the 31st as an
                        // Int. After this, options0 is negative, and with all 32 bits set it
                        // equals -1, just as in the sequential branch.
                        options0 = options0 or Int.MIN_VALUE
                    }
                    // From index 32 on, bits go into options, starting again at 1 for index 32.
                    32 -> {
                        option33 = decoderInput.decodeNullableSerializableElement(descriptor, 32, String.serializer(), option33)
                        options = options or 1
                    }
                    33 -> {
                        option34 = decoderInput.decodeNullableSerializableElement(descriptor, 33, String.serializer(), option34)
                        options = options or 2
                    }
                    34 -> {
                        option35 = decoderInput.decodeNullableSerializableElement(descriptor, 34, String.serializer(), option35)
                        options = options or 4
                    }
                    35 -> {
                        option36 = decoderInput.decodeNullableSerializableElement(descriptor, 35, String.serializer(), option36)
                        options = options or 8
                    }
                    36 -> {
                        option37 = decoderInput.decodeNullableSerializableElement(descriptor, 36, String.serializer(), option37)
                        options = options or 16
                    }
                    37 -> {
                        option38 = decoderInput.decodeNullableSerializableElement(descriptor, 37, String.serializer(), option38)
                        options = options or 32
                    }
                    38 -> {
                        option39 = decoderInput.decodeNullableSerializableElement(descriptor, 38, String.serializer(), option39)
                        options = options or 64
                    }
                    39 -> {
                        option40 = decoderInput.decodeNullableSerializableElement(descriptor, 39, String.serializer(), option40)
                        options = options or 128
                    }
                    // For example, index 40 sets 256 in options, because 40 minus 32 is 8 and 2 to
                    // the 8th is 256.
                    40 -> {
                        option41 = decoderInput.decodeNullableSerializableElement(descriptor, 40, String.serializer(), option41)
                        options = options or 256
                    }
                    41 -> {
                        option42 = decoderInput.decodeNullableSerializableElement(descriptor, 41, String.serializer(), option42)
                        options = options or 512
                    }
                    42 -> {
                        option43 = decoderInput.decodeNullableSerializableElement(descriptor, 42, String.serializer(), option43)
                        options = options or 1024
                    }
                    43 -> {
                        option44 = decoderInput.decodeNullableSerializableElement(descriptor, 43, String.serializer(), option44)
                        options = options or 2048
                    }
                    44 -> {
                        option45 = decoderInput.decodeNullableSerializableElement(descriptor, 44, String.serializer(), option45)
                        options = options or 4096
                    }
                    45 -> {
                        option46 = decoderInput.decodeNullableSerializableElement(descriptor, 45, String.serializer(), option46)
                        options = options or 8192
                    }
                    46 -> {
                        option47 = decoderInput.decodeNullableSerializableElement(descriptor, 46, String.serializer(), option47)
                        options = options or 16384
                    }
                    47 -> {
                        option48 = decoderInput.decodeNullableSerializableElement(descriptor, 47, String.serializer(), option48)
                        options = options or 32768
                    }
                    48 -> {
                        option49 = decoderInput.decodeNullableSerializableElement(descriptor, 48, String.serializer(), option49)
                        options = options or 65536
                    }
                    49 -> {
                        option50 = decoderInput.decodeNullableSerializableElement(descriptor, 49, String.serializer(), option50)
                        options = options or 131072
                    }
                    50 -> {
                        option51 = decoderInput.decodeNullableSerializableElement(descriptor, 50, String.serializer(), option51)
                        options = options or 262144
                    }
                    51 -> {
                        option52 = decoderInput.decodeNullableSerializableElement(descriptor, 51, String.serializer(), option52)
                        options = options or 524288
                    }
                    52 -> {
                        option53 = decoderInput.decodeNullableSerializableElement(descriptor, 52, String.serializer(), option53)
                        options = options or 1048576
                    }
                    53 -> {
                        option54 = decoderInput.decodeNullableSerializableElement(descriptor, 53, String.serializer(), option54)
                        options = options or 2097152
                    }
                    54 -> {
                        option55 = decoderInput.decodeNullableSerializableElement(descriptor, 54, String.serializer(), option55)
                        options = options or 4194304
                    }
                    55 -> {
                        option56 = decoderInput.decodeNullableSerializableElement(descriptor, 55, String.serializer(), option56)
                        options = options or 8388608
                    }
                    56 -> {
                        option57 = decoderInput.decodeNullableSerializableElement(descriptor, 56, String.serializer(), option57)
                        options = options or 16777216
                    }
                    57 -> {
                        option58 = decoderInput.decodeNullableSerializableElement(descriptor, 57, String.serializer(), option58)
                        options = options or 33554432
                    }
                    58 -> {
                        option59 = decoderInput.decodeNullableSerializableElement(descriptor, 58, String.serializer(), option59)
                        // Index 58 sets 67108864, 2 to the 26th, the highest bit used in options.
                        // With all of 32 to 58 seen, options equals 134217727, the same value the
                        // sequential branch assigns.
                        options = options or 67108864
                    }
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
        }
        // Runs after both branches, closing the structure opened at the start, before the object
        // is built.
        decoderInput.endStructure(descriptor)
        // Arguments go masks first (options0, then options), then the values for elements 0 to 58
        // in index order, then a final null. Moving any of them would hand a value or a mask to
        // the wrong parameter.
        return DeviceExtensions(
                options0, options,
                option1, option2, option3, option4, option5, option6, option7, option8, option9, option10,
                option11, option12, option13, option14, option15, option16, option17, option18, option19, option20,
                option21, option22, option23, option24, option25, option26, option27, option28, option29, option30,
                option31, option32, option33, option34, option35, option36, option37, option38, option39, option40,
                option41, option42, option43, option44, option45, option46, option47, option48, option49, option50,
                option51, option52, option53, option54, option55, option56, option57, option58, option59,
                null,
        )
    }

    /**
     * Opens the structure with the same descriptor, writes the fields of value into it, then
     * closes it. The begin and end calls must stay paired around the write.
     */
    override fun serialize(encoder: Encoder, value: DeviceExtensions) {
        val descriptor = descriptor
        val encoderOutput = encoder.beginStructure(descriptor)
        // Field writing lives in DeviceExtensions itself, so which elements are written, and in
        // what order, is decided there and not in this object.
        DeviceExtensions.`write$Self`(value, encoderOutput, descriptor)
        encoderOutput.endStructure(descriptor)
    }

}
