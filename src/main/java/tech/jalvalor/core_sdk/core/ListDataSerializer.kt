/*
 * Reads and writes ItemList3 through kotlinx.serialization by hand: a string at index 0 and a list
 * of StringRecord at index 1. Decoding collects both into locals, tracks the indices read in a
 * two-bit mask, and passes mask and values to the ItemList3 constructor. Encoding delegates to
 * ItemList3.write$Self.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object ListDataSerializer : GeneratedSerializer<ItemList3> {
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o4",
            this, 2
        ).apply {
            // Unlike the seven-element descriptor, these two elements are not marked optional.
            addElement("a")
            addElement("b")
        }

    @OptIn(ExperimentalSerializationApi::class)
    override fun childSerializers(): Array<KSerializer<*>> {
        // Order must match the indices in deserialize: 0 is the string, 1 the list.
        return arrayOf(
            StringSerializer,
            ArrayListSerializer(StringRecordSerializer)
        )
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun deserialize(decoder: Decoder): ItemList3 {
        return decoder.decodeStructure(descriptor) {
            // Bit mask of the elements read, one bit per index
            var seen = 0
            var id: String? = null
            var namespaces: List<StringRecord>? = null

            if (decodeSequentially()) { // sequential decoding protocol
                id = decodeStringElement(descriptor, 0)
                namespaces = decodeSerializableElement(
                    descriptor, 1, ArrayListSerializer(StringRecordSerializer))
                // 3 is binary 11, marking both elements as read.
                seen = 3
            } else {
                loop@ while (true) {
                    // If only "b" arrives, seen ends as 2 and id stays null.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> {
                            id = decodeStringElement(descriptor, 0)
                            seen = seen or 1
                        }
                        1 -> {
                            // The list read so far is passed in as previousValue in case index 1
                            // appears again.
                            namespaces = decodeSerializableElement(
                                descriptor, 1, ArrayListSerializer(StringRecordSerializer),
                                namespaces
                            )
                            seen = seen or 2
                        }

                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            // The trailing null is passed together with the mask and the two values.
            ItemList3(seen, id, namespaces, null)
        }
    }

    /**
     * encodeStructure opens and closes the structure around write$Self.
     */
    override fun serialize(encoder: Encoder, value: ItemList3) {
        encoder.encodeStructure(descriptor) {
            ItemList3.`write$Self`(value, this, descriptor)
        }
    }
}
