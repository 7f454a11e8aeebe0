/*
 * Reads and writes AdUnitPayload for kotlinx.serialization as a three-element structure: a string
 * "a" and two ints "b" and "c". Decoding supports both sequential formats and formats that report
 * element indexes. Encoding always writes all three elements in index order.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object H2Serializer : GeneratedSerializer<AdUnitPayload> {
    /**
     * Every element is marked optional, so input missing any of them decodes with defaults "", 0
     * and 0.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h2", this, 3).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
    }

    /**
     * Order must match element indexes 0, 1, 2, or child types would be paired with the wrong
     * fields.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, IntSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): AdUnitPayload {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        var a = ""
        var b = 0
        var c = 0
        // Formats that guarantee all elements in order take this path and read each index once.
        if (dec.decodeSequentially()) {
            a = dec.decodeStringElement(desc, 0)
            b = dec.decodeIntElement(desc, 1)
            c = dec.decodeIntElement(desc, 2)
        } else {
            var done = false
            while (!done) {
                // Elements can arrive in any order. An index outside 0..2 throws
                // UnknownFieldException, and a repeated index overwrites the earlier value.
                when (val index = dec.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> done = true
                    0 -> a = dec.decodeStringElement(desc, 0)
                    1 -> b = dec.decodeIntElement(desc, 1)
                    2 -> c = dec.decodeIntElement(desc, 2)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must follow the reads so the decoder finishes the structure.
        dec.endStructure(desc)
        return AdUnitPayload(a = a, b = b, c = c)
    }

    override fun serialize(encoder: Encoder, value: AdUnitPayload) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        // Values equal to the defaults are still written; no element is skipped.
        enc.encodeStringElement(desc, 0, value.a)
        enc.encodeIntElement(desc, 1, value.b)
        enc.encodeIntElement(desc, 2, value.c)
        enc.endStructure(desc)
    }
}
