/*
 * Converts AdUnit to and from any kotlinx.serialization format as a three-element structure.
 * Encoding hands the writing of fields to AdUnit.write$Self. Decoding reads elements a, b and c,
 * records in a bitmask which of them arrived, and passes that mask together with the values to
 * AdUnit's constructor.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// Serializer for AdUnit: a string, a list of AdUnitEntry and a flag, all optional
object AdUnitSerializer : GeneratedSerializer<AdUnit> {
    /**
     * The order of the elements fixes the indices 0, 1 and 2 used in childSerializers and
     * deserialize. The true flag marks each element optional, so input that lacks it still
     * decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d2", this, 3).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            ListSerializer(AdUnitEntry.serializer()),
            Boolean.serializer(),
        )
    }

    /**
     * The fields are written by AdUnit.write$Self inside the beginStructure/endStructure pair.
     */
    override fun serialize(encoder: Encoder, value: AdUnit) {
        val composite = encoder.beginStructure(descriptor)
        AdUnit.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AdUnit {
        val dec = decoder.beginStructure(descriptor)
        var a: String? = null
        var b: List<AdUnitEntry>? = null
        var c1 = false
        var seen1 = 0

        // Sequential formats supply all three elements in order, so every bit is set at once
        // (0b111 = 7).
        if (dec.decodeSequentially()) {
            a = dec.decodeStringElement(descriptor, 0)
            b = dec.decodeSerializableElement(descriptor, 1, ListSerializer(AdUnitEntry.serializer()))
            c1 = dec.decodeBooleanElement(descriptor, 2)
            seen1 = 0b111
        } else {
            while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { a = dec.decodeStringElement(descriptor, 0); seen1 = seen1 or 0x1 }
                    // The earlier list is passed as the previous value, so a repeated b key is
                    // decoded starting from it.
                    1 -> { b = dec.decodeSerializableElement(descriptor, 1, ListSerializer(AdUnitEntry.serializer()), b); seen1 = seen1 or 0x2 }
                    2 -> { c1 = dec.decodeBooleanElement(descriptor, 2); seen1 = seen1 or 0x4 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        return AdUnit(
            seen1,
            a,
            b,
            c1,
            null
        )
    }
}
