/*
 * Converts ItemList to and from a structure with one element named "a", which holds a list of
 * MixedRecord handled by MixedRecordSerializer. When decoding, the element may be absent, and
 * ItemList's default is used instead. Encoding always writes it.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object BidListSerializer : GeneratedSerializer<ItemList> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("tech.jalvalor.core_sdk.core.b2") {
            // isOptional lets input that lacks "a" decode without failing.
            element("a", ListSerializer(MixedRecordSerializer).descriptor, isOptional = true)
        }

    override fun childSerializers() = arrayOf<KSerializer<*>>(ListSerializer(MixedRecordSerializer))

    override fun deserialize(decoder: Decoder): ItemList = decoder.decodeStructure(descriptor) {
        var items: List<MixedRecord>? = null
        if (decodeSequentially()) {
            // In sequential mode the single element is read directly at index 0.
            items = decodeSerializableElement(
                descriptor,
                0,
                ListSerializer(MixedRecordSerializer)
            )
        } else {
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    // Passing the items already read as the previous value lets the list
                    // serializer build on them if the key appears again.
                    0 -> items = decodeSerializableElement(
                        descriptor,
                        0,
                        ListSerializer(MixedRecordSerializer),
                        items
                    )

                    // The loop ends at DECODE_DONE; any index other than 0 reported by the format
                    // throws UnknownFieldException.
                    CompositeDecoder.DECODE_DONE -> break@loop
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The element is optional, so a missing one keeps its default
        items?.let { ItemList(it) } ?: ItemList()
    }

    override fun serialize(encoder: Encoder, value: ItemList) =
        encoder.encodeStructure(descriptor) {
            // Element 0 is written even when value.items equals the default.
            encodeSerializableElement(
                descriptor,
                0,
                ListSerializer(MixedRecordSerializer),
                value.items
            )
        }
}
