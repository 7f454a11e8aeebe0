/*
 * Converts CountSnapshot to and from a three-element structure holding one string and two ints.
 * Encoding goes through CountSnapshot.write$Self. Decoding uses either a sequential read or an
 * index loop, and builds a bitmask of the elements seen.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object StringIntPairSerializer :
    GeneratedSerializer<CountSnapshot> {

    /**
     * The false flag marks each element required. Indices 0 to 2 follow this order in
     * childSerializers and deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i6", this, 3).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            Int.serializer(),
            Int.serializer(),
        )
    }

    override fun serialize(encoder: Encoder, value: CountSnapshot) {
        val composite = encoder.beginStructure(descriptor)
        CountSnapshot.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): CountSnapshot {
        val dec = decoder.beginStructure(descriptor)
        var a: String? = null
        // These zeros and the null above are what CountSnapshot receives for any element absent
        // from the input, with seen1 showing which elements were read.
        var b = 0
        var c = 0
        var seen1 = 0

        if (dec.decodeSequentially()) {
            a = dec.decodeStringElement(descriptor, 0)
            b = dec.decodeIntElement(descriptor, 1)
            c = dec.decodeIntElement(descriptor, 2)
            seen1 = 0b111
        } else {
            while (true) {
                // Each decoded index sets its bit: input holding only a and c gives seen1 = 0x1 or
                // 0x4 = 5. Any other index throws UnknownFieldException.
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { a = dec.decodeStringElement(descriptor, 0); seen1 = seen1 or 0x1 }
                    1 -> { b = dec.decodeIntElement(descriptor, 1); seen1 = seen1 or 0x2 }
                    2 -> { c = dec.decodeIntElement(descriptor, 2); seen1 = seen1 or 0x4 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        dec.endStructure(descriptor)
        return CountSnapshot(
            seen1,
            a,
            b,
            c,
            null
        )
    }
}
