/*
 * Serializes ResponseBundle by hand with kotlinx.serialization. The descriptor names two required
 * elements: a, a list of strings through TwentyStringSerializer, and b, a list of SdkConfig.
 * Serialize writes both in index order. Deserialize reads them either sequentially or by index,
 * records which ones arrived in a bit mask, and throws a missing-field exception unless both did.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object SspResponseSerializer : GeneratedSerializer<ResponseBundle> {
    /**
     * The serial name is i1 with two elements, and false marks each element as non-optional.
     */
    override val descriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.i1",
        this,
        2,
    ).apply {
        addElement("a", false)
        addElement("b", false)
    }

    /**
     * This order must match the element indices 0 and 1 that serialize and deserialize use.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            ListSerializer(TwentyStringSerializer),
            ListSerializer(SdkConfigSerializer),
        )
    }

    override fun deserialize(decoder: Decoder): ResponseBundle {
        val localDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        var listA: List<String>? = null
        var listB: List<SdkConfig>? = null
        // Bit mask of the elements that were read
        var seen: Int
        var reading = true

        // Formats that declare in-order decoding skip the index lookup, so both elements are read
        // directly and both bits are set at once.
        if (localDecoder.decodeSequentially()) {
            listA = (localDecoder.decodeSerializableElement(
                descriptor,
                0,
                ListSerializer(TwentyStringSerializer),
                null
            ))
            listB = (localDecoder.decodeSerializableElement(
                descriptor,
                1,
                ListSerializer(SdkConfigSerializer),
                null
            ))
            seen = 3
        } else {
            seen = 0
            while (reading) {
                when (val i = localDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = (false)
                    0 -> {
                        // Passing the earlier value hands any repeated key's previous list to the
                        // list serializer.
                        listA = (localDecoder.decodeSerializableElement(
                            descriptor,
                            0,
                            ListSerializer(TwentyStringSerializer),
                            listA
                        ))
                        // Bit 1 marks a and bit 2 marks b. For example, if only b is read, seen is
                        // 2, and 2 and 3 != 3 raises the missing-field error.
                        seen = seen or 1
                    }

                    1 -> {
                        listB = (localDecoder.decodeSerializableElement(
                            descriptor,
                            1,
                            ListSerializer(SdkConfigSerializer),
                            listB
                        ))
                        seen = seen or 2
                    }

                    else -> throw UnknownFieldException(i)
                }
            }
        }
        localDecoder.endStructure(descriptor)
        // Infix and binds tighter than !=, so this tests the masked value against 3.
        if (seen and 3 != 3) {
            throwMissingFieldException(seen, 3, descriptor)
        }
        // The mask check above ensures both lists were assigned, so the non-null assertions hold.
        return ResponseBundle(a = listA!!, b = listB!!)
    }

    /**
     * Both elements are always written, even when a list is empty.
     */
    override fun serialize(encoder: Encoder, value: ResponseBundle) {
        val localEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        localEncoder.encodeSerializableElement(descriptor, 0, ListSerializer(TwentyStringSerializer), value.a)
        localEncoder.encodeSerializableElement(descriptor, 1, ListSerializer(SdkConfigSerializer), value.b)
        localEncoder.endStructure(descriptor)
    }
}
