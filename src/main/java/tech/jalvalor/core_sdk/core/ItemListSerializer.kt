/*
 * Encodes and decodes ItemList2 as a structure with one optional element "a", a list of
 * StringLongList2 values handled by StringLongListSerializer. Decoding collects that element into
 * a local and records its presence in a bitmask, then passes both to the ItemList2 constructor.
 * Encoding opens the structure, lets ItemList2's write$Self emit the fields, and closes it.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object ItemListSerializer : GeneratedSerializer<ItemList2> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "tech.jalvalor.core_sdk.core.f1",
        generatedSerializer = ItemListSerializer,
        elementsCount = 1
    ).apply {
        // The true flag marks "a" optional, so input without it still decodes, passing a null list
        // with bit 0 clear.
        this.addElement("a", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(ListSerializer(StringLongListSerializer))

    override fun deserialize(decoder: Decoder): ItemList2 {
        var bitMask0 = 0
        var local0: List<StringLongList2>? = null
        var isDone = true
        val decoderWrap = decoder.beginStructure(descriptor)
        @Suppress("NAME_SHADOWING")
        if (decoderWrap.decodeSequentially()) {
            local0 = decoderWrap.decodeSerializableElement(
                descriptor, 0,
                ListSerializer(StringLongListSerializer), null
            )
            bitMask0 = 1
        } else {
            while (isDone) {
                when (val index = decoderWrap.decodeElementIndex(descriptor)) {
                    0 -> {
                        local0 = decoderWrap.decodeSerializableElement(
                            descriptor, 0, ListSerializer(StringLongListSerializer),
                            local0
                        )
                        bitMask0 = bitMask0 or 1
                    }
                    // DECODE_DONE ends the loop; any index other than 0 throws
                    // UnknownFieldException before endStructure runs.
                    CompositeDecoder.DECODE_DONE -> isDone = false
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoderWrap.endStructure(descriptor)
        // Bit 0 of the mask records whether "a" was read; the trailing null fills the
        // constructor's last parameter.
        return ItemList2(bitMask0, local0, null)
    }

    override fun serialize(encoder: Encoder, value: ItemList2) {
        val encoderWrap = encoder.beginStructure(descriptor)
        @Suppress("DEPRECATION")
        ItemList2.`write$Self`(value, encoderWrap, descriptor)
        encoderWrap.endStructure(descriptor)
    }
}
