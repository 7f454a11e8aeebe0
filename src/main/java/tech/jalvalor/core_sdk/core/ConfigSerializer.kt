/*
 * A kotlinx.serialization serializer for RemoteConfig. It declares a 26-element descriptor with
 * short serial names and gives one child serializer per index. Its decoder builds RemoteConfig
 * from the decoded values plus a bit mask of which elements were present. Encoding is delegated to
 * RemoteConfig's write$Self. The suppressions let the file use kotlinx.serialization's internal
 * classes such as PluginGeneratedSerialDescriptor, and the opt-in accepts the internal-API marker.
 * Descriptor order, childSerializers order and the indices in deserialize must stay aligned, and
 * index i always maps to mask bit 1 shl i.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package tech.jalvalor.core_sdk.core

/**
 * As a GeneratedSerializer it exposes childSerializers in addition to the descriptor, serialize
 * and deserialize.
 */
internal object ConfigSerializer : kotlinx.serialization.internal.GeneratedSerializer<RemoteConfig> {
    /**
     * Declares 26 elements; the addElement calls register them in index order, so "a" is index 0
     * and "ab" is index 25.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g3", this, 26)
            .apply {
                // The true flag marks each element optional. Input lacking an element is accepted,
                // the loop below never sees that index, and its bit in seenMask stays 0.
                addElement("a", true)
                addElement("b", true)
                addElement("c", true)
                addElement("d", true)
                addElement("e", true)
                addElement("f", true)
                addElement("g", true)
                addElement("h", true)
                addElement("i", true)
                addElement("j", true)
                addElement("k", true)
                addElement("l", true)
                addElement("m", true)
                addElement("n", true)
                addElement("o", true)
                addElement("p", true)
                addElement("r", true)
                addElement("s", true)
                addElement("t", true)
                addElement("u", true)
                addElement("w", true)
                addElement("x", true)
                addElement("y", true)
                addElement("z", true)
                addElement("aa", true)
                addElement("ab", true)
            }

    /**
     * Returns one serializer per element in descriptor order: index 1 is a list of EventRecord via
     * RecordSerializer, index 3 is a list of strings, and the rest are primitives matching the
     * decode calls in deserialize.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.ArrayListSerializer(RecordSerializer),
            kotlinx.serialization.internal.LongSerializer,
            kotlinx.serialization.internal.ArrayListSerializer(kotlinx.serialization.internal.StringSerializer),
            kotlinx.serialization.internal.LongSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.DoubleSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.DoubleSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.IntSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
            kotlinx.serialization.internal.BooleanSerializer,
        )
    }

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): tech.jalvalor.core_sdk.core.RemoteConfig {
        // Locals start at 0, false or null; these raw values go to RemoteConfig for any element
        // missing from the input.
        var a = false
        var b: List<tech.jalvalor.core_sdk.core.EventRecord>? = null
        var c = 0L
        var d: List<String>? = null
        var e = 0L
        var f = false
        var g = false
        var h = 0.0
        var i = 0
        var j: String? = null
        var k = 0
        var l = 0
        var m = false
        var n = 0
        var o = false
        var p: String? = null
        var r: String? = null
        var s: String? = null
        var t = 0
        var u = 0.0
        var w = false
        var x: String? = null
        var y = 0
        var z = false
        var aa = false
        var ab = false
        // Bit mask of the elements present in the input
        var seenMask = 0

        // Opens the structure; both paths below must reach endStructure with this same descriptor.
        val compositeDecoder = decoder.beginStructure(descriptor)
        // decodeSequentially is true only for formats that promise every element in index order.
        // This path therefore reads each index once and never calls decodeElementIndex.
        if (compositeDecoder.decodeSequentially()) {
            a = compositeDecoder.decodeBooleanElement(descriptor, 0)
            // The decoded ArrayList is cast to List<EventRecord>; the element type is not checked
            // at runtime because of generic erasure.
            b = compositeDecoder.decodeSerializableElement(descriptor, 1, kotlinx.serialization.internal.ArrayListSerializer(RecordSerializer)) as List<tech.jalvalor.core_sdk.core.EventRecord>
            c = compositeDecoder.decodeLongElement(descriptor, 2)
            d = compositeDecoder.decodeSerializableElement(descriptor, 3, kotlinx.serialization.internal.ArrayListSerializer(kotlinx.serialization.internal.StringSerializer)) as List<String>
            e = compositeDecoder.decodeLongElement(descriptor, 4)
            f = compositeDecoder.decodeBooleanElement(descriptor, 5)
            g = compositeDecoder.decodeBooleanElement(descriptor, 6)
            h = compositeDecoder.decodeDoubleElement(descriptor, 7)
            i = compositeDecoder.decodeIntElement(descriptor, 8)
            j = compositeDecoder.decodeStringElement(descriptor, 9)
            k = compositeDecoder.decodeIntElement(descriptor, 10)
            l = compositeDecoder.decodeIntElement(descriptor, 11)
            m = compositeDecoder.decodeBooleanElement(descriptor, 12)
            n = compositeDecoder.decodeIntElement(descriptor, 13)
            o = compositeDecoder.decodeBooleanElement(descriptor, 14)
            p = compositeDecoder.decodeStringElement(descriptor, 15)
            r = compositeDecoder.decodeStringElement(descriptor, 16)
            s = compositeDecoder.decodeStringElement(descriptor, 17)
            t = compositeDecoder.decodeIntElement(descriptor, 18)
            u = compositeDecoder.decodeDoubleElement(descriptor, 19)
            w = compositeDecoder.decodeBooleanElement(descriptor, 20)
            x = compositeDecoder.decodeStringElement(descriptor, 21)
            y = compositeDecoder.decodeIntElement(descriptor, 22)
            z = compositeDecoder.decodeBooleanElement(descriptor, 23)
            aa = compositeDecoder.decodeBooleanElement(descriptor, 24)
            ab = compositeDecoder.decodeBooleanElement(descriptor, 25)
            // 67108863 is (1 shl 26) - 1, meaning bits 0 to 25 are set, so all 26 elements count
            // as present.
            seenMask = 67108863
        } else {
            // Otherwise the format reports the indices of the elements actually present, in any
            // order, until it returns -1.
            var readMore = true
            while (readMore) {
                // Elements the format never reports are not visited, so their locals keep the
                // defaults set above.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    -1 -> {
                        readMore = false
                    }

                    0 -> {
                        a = compositeDecoder.decodeBooleanElement(descriptor, 0)
                        // Each branch decodes its element and sets bit 1 shl index; here index 0
                        // sets 1.
                        seenMask = seenMask or 1
                    }

                    1 -> {
                        // The current b is passed as the previous value, so a format that merges a
                        // repeated element can build on what was read before; on first sight it is
                        // null.
                        b = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            1,
                            kotlinx.serialization.internal.ArrayListSerializer(RecordSerializer),
                            b
                        ) as List<tech.jalvalor.core_sdk.core.EventRecord>
                        seenMask = seenMask or 2
                    }

                    2 -> {
                        c = compositeDecoder.decodeLongElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }

                    3 -> {
                        // Index 3 is handled the same way, with the current d passed as the
                        // previous value.
                        d = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            3,
                            kotlinx.serialization.internal.ArrayListSerializer(kotlinx.serialization.internal.StringSerializer),
                            d
                        ) as List<String>
                        seenMask = seenMask or 8
                    }

                    4 -> {
                        e = compositeDecoder.decodeLongElement(descriptor, 4)
                        seenMask = seenMask or 16
                    }

                    5 -> {
                        f = compositeDecoder.decodeBooleanElement(descriptor, 5)
                        seenMask = seenMask or 32
                    }

                    6 -> {
                        g = compositeDecoder.decodeBooleanElement(descriptor, 6)
                        seenMask = seenMask or 64
                    }

                    7 -> {
                        h = compositeDecoder.decodeDoubleElement(descriptor, 7)
                        seenMask = seenMask or 128
                    }

                    8 -> {
                        i = compositeDecoder.decodeIntElement(descriptor, 8)
                        seenMask = seenMask or 256
                    }

                    9 -> {
                        // decodeStringElement returns a non-null String, so j stays null only when
                        // index 9 never appears; the same holds for p, r, s and x.
                        j = compositeDecoder.decodeStringElement(descriptor, 9)
                        seenMask = seenMask or 512
                    }

                    10 -> {
                        k = compositeDecoder.decodeIntElement(descriptor, 10)
                        seenMask = seenMask or 1024
                    }

                    11 -> {
                        l = compositeDecoder.decodeIntElement(descriptor, 11)
                        seenMask = seenMask or 2048
                    }

                    12 -> {
                        m = compositeDecoder.decodeBooleanElement(descriptor, 12)
                        seenMask = seenMask or 4096
                    }

                    13 -> {
                        n = compositeDecoder.decodeIntElement(descriptor, 13)
                        seenMask = seenMask or 8192
                    }

                    14 -> {
                        o = compositeDecoder.decodeBooleanElement(descriptor, 14)
                        seenMask = seenMask or 16384
                    }

                    15 -> {
                        p = compositeDecoder.decodeStringElement(descriptor, 15)
                        seenMask = seenMask or 32768
                    }

                    16 -> {
                        r = compositeDecoder.decodeStringElement(descriptor, 16)
                        seenMask = seenMask or 65536
                    }

                    17 -> {
                        s = compositeDecoder.decodeStringElement(descriptor, 17)
                        seenMask = seenMask or 131072
                    }

                    18 -> {
                        t = compositeDecoder.decodeIntElement(descriptor, 18)
                        seenMask = seenMask or 262144
                    }

                    19 -> {
                        u = compositeDecoder.decodeDoubleElement(descriptor, 19)
                        // Example: index 19 sets 524288, which is 1 shl 19. An input holding only
                        // elements 0 and 19 ends with seenMask 524289.
                        seenMask = seenMask or 524288
                    }

                    20 -> {
                        w = compositeDecoder.decodeBooleanElement(descriptor, 20)
                        seenMask = seenMask or 1048576
                    }

                    21 -> {
                        x = compositeDecoder.decodeStringElement(descriptor, 21)
                        seenMask = seenMask or 2097152
                    }

                    22 -> {
                        y = compositeDecoder.decodeIntElement(descriptor, 22)
                        seenMask = seenMask or 4194304
                    }

                    23 -> {
                        z = compositeDecoder.decodeBooleanElement(descriptor, 23)
                        seenMask = seenMask or 8388608
                    }

                    24 -> {
                        aa = compositeDecoder.decodeBooleanElement(descriptor, 24)
                        seenMask = seenMask or 16777216
                    }

                    25 -> {
                        ab = compositeDecoder.decodeBooleanElement(descriptor, 25)
                        // Index 25 sets 33554432 (1 shl 25), the highest bit in use.
                        seenMask = seenMask or 33554432
                    }

                    else -> {
                        // Any index outside 0..25, other than -1, ends decoding with
                        // UnknownFieldException carrying that index.
                        throw kotlinx.serialization.UnknownFieldException(index)
                    }
                }
            }
        }
        // Must come after all element reads on either path, closing the structure opened by
        // beginStructure.
        compositeDecoder.endStructure(descriptor)
        // seenMask goes first, then the 26 values in index order, then a trailing null. Moving any
        // argument would shift values into the wrong fields.
        return tech.jalvalor.core_sdk.core.RemoteConfig(seenMask, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, r, s, t, u, w, x, y, z, aa, ab, null)
    }

    /**
     * Encoding wraps RemoteConfig.write$Self between beginStructure and endStructure. Which fields
     * are written, and how, is decided in that method using this descriptor.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: tech.jalvalor.core_sdk.core.RemoteConfig) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        tech.jalvalor.core_sdk.core.RemoteConfig.`write$Self`(
            value,
            compositeEncoder,
            descriptor
        )
        compositeEncoder.endStructure(descriptor)
    }
}
