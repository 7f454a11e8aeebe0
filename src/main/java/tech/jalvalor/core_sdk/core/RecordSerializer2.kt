/*
 * A kotlinx.serialization serializer for RequestPayload with four optional elements: a Long, a
 * list of AdUnit decoded through AdUnitSerializer, and two Strings. deserialize reads them either
 * sequentially or by reported index and records each present element as bit 1 shl index in
 * seenMask. It passes that mask first to the RequestPayload constructor. serialize hands encoding
 * to RequestPayload.write$Self between beginStructure and endStructure. The file-level
 * suppressions and opt-in allow use of the library's internal serializer classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package tech.jalvalor.core_sdk.core

internal object RecordSerializer2 : kotlinx.serialization.internal.GeneratedSerializer<tech.jalvalor.core_sdk.core.RequestPayload> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d1", this, 4)
            .apply {
                addElement("a", true)
                addElement("b", true)
                addElement("c", true)
                addElement("d", true)
            }

    /**
     * The order must match the descriptor indices and the decode calls: Long at 0, AdUnit list at
     * 1, Strings at 2 and 3.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            kotlinx.serialization.internal.LongSerializer,
            kotlinx.serialization.internal.ArrayListSerializer(AdUnitSerializer),
            kotlinx.serialization.internal.StringSerializer,
            kotlinx.serialization.internal.StringSerializer,
        )
    }

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): tech.jalvalor.core_sdk.core.RequestPayload {
        // These defaults reach RequestPayload for any element the input omits.
        var a = 0L
        var b: List<tech.jalvalor.core_sdk.core.AdUnit>? = null
        var c: String? = null
        var d: String? = null
        // Bit mask of the elements present in the input
        var seenMask = 0
        val compositeDecoder = decoder.beginStructure(descriptor)
        if (compositeDecoder.decodeSequentially()) {
            a = compositeDecoder.decodeLongElement(descriptor, 0)
            b = compositeDecoder.decodeSerializableElement(descriptor, 1, kotlinx.serialization.internal.ArrayListSerializer(AdUnitSerializer)) as List<tech.jalvalor.core_sdk.core.AdUnit>
            c = compositeDecoder.decodeStringElement(descriptor, 2)
            d = compositeDecoder.decodeStringElement(descriptor, 3)
            // 15 is binary 1111, marking all four elements present after a sequential read.
            seenMask = 15
        } else {
            var readMore = true
            while (readMore) {
                // The format returns -1 when done. For example, an input with only elements 0 and
                // 3 ends with seenMask 1 + 8 = 9.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    -1 -> {
                        readMore = false
                    }

                    0 -> {
                        a = compositeDecoder.decodeLongElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }

                    1 -> {
                        // The current b is passed as the previous value, so a format that merges a
                        // repeated list element can build on it.
                        b = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            1,
                            kotlinx.serialization.internal.ArrayListSerializer(AdUnitSerializer),
                            b
                        ) as List<tech.jalvalor.core_sdk.core.AdUnit>
                        seenMask = seenMask or 2
                    }

                    2 -> {
                        c = compositeDecoder.decodeStringElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }

                    3 -> {
                        d = compositeDecoder.decodeStringElement(descriptor, 3)
                        seenMask = seenMask or 8
                    }

                    else -> {
                        // Indices outside 0..3, other than -1, throw UnknownFieldException.
                        throw kotlinx.serialization.UnknownFieldException(index)
                    }
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // The argument order is the mask, then a, b, c, d in index order, then a trailing null.
        return tech.jalvalor.core_sdk.core.RequestPayload(seenMask, a, b, c, d, null)
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: tech.jalvalor.core_sdk.core.RequestPayload) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        tech.jalvalor.core_sdk.core.RequestPayload.`write$Self`(
            value,
            compositeEncoder,
            descriptor
        )
        compositeEncoder.endStructure(descriptor)
    }
}
