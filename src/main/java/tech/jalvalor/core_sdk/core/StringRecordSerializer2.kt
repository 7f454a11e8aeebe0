/*
 * Converts StringRecord to and from kotlinx.serialization formats as seven required string
 * elements named a through g. Decoding reads all seven in order when the decoder allows sequential
 * decoding. Otherwise it reads element by element by index until DECODE_DONE, setting one mask bit
 * for each element read. The mask and the values go to the StringRecord constructor, and encoding
 * delegates to StringRecord.write$Self.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object StringRecordSerializer2 : GeneratedSerializer<StringRecord> {
    /**
     * The order of elements here sets the indexes 0 to 6 that deserialize uses and the order of
     * childSerializers. None is optional, so every element is expected in the input.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o3", this, 7).apply {
            addElement("a", isOptional = false)
            addElement("b", isOptional = false)
            addElement("c", isOptional = false)
            addElement("d", isOptional = false)
            addElement("e", isOptional = false)
            addElement("f", isOptional = false)
            addElement("g", isOptional = false)
        }

    /**
     * Holds one StringSerializer per element, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer
        )

    override fun deserialize(decoder: Decoder): StringRecord {
        val decoder1 = decoder.beginStructure(descriptor)
        // One bit per element read, so the constructor can report missing ones
        var seen = 0
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        // This branch runs when the format guarantees that every element arrives in declaration
        // order, so no indexes need to be read.
        if (decoder1.decodeSequentially()) {
            a = decoder1.decodeStringElement(descriptor, 0)
            b = decoder1.decodeStringElement(descriptor, 1)
            c = decoder1.decodeStringElement(descriptor, 2)
            d = decoder1.decodeStringElement(descriptor, 3)
            e = decoder1.decodeStringElement(descriptor, 4)
            f = decoder1.decodeStringElement(descriptor, 5)
            g = decoder1.decodeStringElement(descriptor, 6)
            // 127 is 0x7F, with all seven low bits set, because every element was decoded.
            seen = 127
        } else {
            var loop = true
            while (loop) {
                // Each element's bit is 1 shl its index. For example, reading only a and c leaves
                // seen at 0x01 or 0x04 = 5. Any index outside 0 to 6 stops decoding with
                // UnknownFieldException.
                when (val index = decoder1.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        a = decoder1.decodeStringElement(descriptor, 0)
                        seen = seen or 0x01
                    }
                    1 -> {
                        b = decoder1.decodeStringElement(descriptor, 1)
                        seen = seen or 0x02
                    }
                    2 -> {
                        c = decoder1.decodeStringElement(descriptor, 2)
                        seen = seen or 0x04
                    }
                    3 -> {
                        d = decoder1.decodeStringElement(descriptor, 3)
                        seen = seen or 0x08
                    }
                    4 -> {
                        e = decoder1.decodeStringElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        f = decoder1.decodeStringElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        g = decoder1.decodeStringElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure opened above before the record is built.
        decoder1.endStructure(descriptor)
        // The locals are nullable, and seen, not the nulls, records which elements were actually
        // decoded.
        return StringRecord(seen, a, b, c, d, e, f, g, null)
    }

    override fun serialize(encoder: Encoder, value: StringRecord) {
        val encoder1 = encoder.beginStructure(descriptor)
        // Field writing is delegated to StringRecord's write$Self, between beginStructure and
        // endStructure on the same descriptor.
        StringRecord.`write$Self`(value, encoder1, descriptor)
        encoder1.endStructure(descriptor)
    }
}
