/*
 * Reads and writes h3 values as a structure of three optional elements: a Long a, a list of items
 * handled by H3ItemSerializer, and a Long c. Decoding records which elements arrived in a bit mask
 * and passes that mask, along with the decoded values, to h3's constructor. Encoding hands the
 * work to h3's own write$Self method, called between beginStructure and endStructure.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object H3Serializer : GeneratedSerializer<h3> {
    // Elements "a", "b" and "c" are all optional.
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("tech.jalvalor.core_sdk.core.h3") {
        element("a", Long.serializer().descriptor, isOptional = true)
        element("b", ListSerializer(H3ItemSerializer).descriptor, isOptional = true)
        element("c", Long.serializer().descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Long.serializer(), ListSerializer(H3ItemSerializer), Long.serializer())

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): h3 {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        var items: List<*>? = null
        // Bit mask of the elements read: 1 for a, 2 for items and 4 for c. Input holding only a
        // and c gives 1 or 4, which is 5.
        var seen: Int
        var a: Long
        var c: Long
        // Formats that promise every element in order skip the index loop and read all three
        // elements directly.
        if (input.decodeSequentially()) {
            a = input.decodeLongElement(desc, 0)
            items = input.decodeSerializableElement(desc, 1, ListSerializer(H3ItemSerializer), null)
            c = input.decodeLongElement(desc, 2)
            // All three bits are set, because the sequential path reads every element.
            seen = 7
        } else {
            // Here elements may arrive in any order or be missing. A missing Long stays 0L and
            // missing items stay null.
            c = 0L
            seen = 0
            a = 0L
            var reading = true
            while (reading) {
                when (val index = input.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        a = input.decodeLongElement(desc, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        items = input.decodeSerializableElement(
                            desc, 1, ListSerializer(H3ItemSerializer), items as List<Nothing>?
                        )
                        seen = seen or 2
                    }
                    2 -> {
                        c = input.decodeLongElement(desc, 2)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must come after the reads so that the decoder can close the enclosing
        // object.
        input.endStructure(desc)
        return h3(seen, a, items as List<Nothing>?, c, null)
    }

    override fun serialize(encoder: Encoder, value: h3) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        h3.`write$Self`(value, output, desc)
        output.endStructure(desc)
    }
}
