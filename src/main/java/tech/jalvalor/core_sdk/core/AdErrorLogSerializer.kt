/*
 * Converts ErrorLogRecord to and from any kotlinx.serialization format as a structure of eleven
 * string elements. The descriptor, childSerializers, deserialize and serialize all depend on one
 * index order, and that order also matches the argument order of the ErrorLogRecord constructor.
 * Adding, removing or moving a field therefore means changing all four places together.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object AdErrorLogSerializer : GeneratedSerializer<ErrorLogRecord> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("tech.jalvalor.core_sdk.core.i4") {
            element<String>("errorMsg")
            element<String>("errorCode")
            element<String>("adId")
            element<String>("version")
            element<String>("type")
            element<String>("isGetDataPresent")
            element<String>("userId")
            element<String>("requestBody")
            element<String>("requestHeaders")
            element<String>("requestParams")
            element<String>("requestEndpoint")
        }

    /**
     * One String serializer for each descriptor element, eleven in all, in descriptor order.
     */
    override fun childSerializers() = Array<KSerializer<*>>(11) {
        String.serializer()
    }

    override fun deserialize(decoder: Decoder): ErrorLogRecord =
        decoder.decodeStructure(descriptor) {
            // A slot stays null until its index is decoded. The non-null assertions below then
            // throw NullPointerException for any absent field, so every one of the eleven keys is
            // required.
            val strings = arrayOfNulls<String?>(11)

            // Formats that deliver fields in declaration order let all eleven be read by index
            // without asking which one comes next.
            if (decodeSequentially()) {
                for (i in 0..10) strings[i] = decodeStringElement(descriptor, i)
            } else {
                loop@ while (true) {
                    // Otherwise the format names each field's index, so keys may arrive in any
                    // order and a repeated key overwrites the earlier value.
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break@loop
                    // Any index outside 0..10 that the format reports ends decoding with
                    // UnknownFieldException.
                    if (index in 0..10) strings[index] = decodeStringElement(descriptor, index)
                    else throw UnknownFieldException(index)
                }
            }

            ErrorLogRecord(
                strings[0]!!,
                strings[1]!!,
                strings[2]!!,
                strings[3]!!,
                strings[4]!!,
                strings[5]!!,
                strings[6]!!,
                strings[7]!!,
                strings[8]!!,
                strings[9]!!,
                strings[10]!!,
            )
        }

    /**
     * Writes every field unconditionally, with indices 0 to 10 in the same order as the descriptor
     * entries.
     */
    override fun serialize(encoder: Encoder, value: ErrorLogRecord) =
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.errorMsg)
            encodeStringElement(descriptor, 1, value.errorCode)
            encodeStringElement(descriptor, 2, value.adId)
            encodeStringElement(descriptor, 3, value.version)
            encodeStringElement(descriptor, 4, value.type)
            encodeStringElement(descriptor, 5, value.isGetDataPresent)
            encodeStringElement(descriptor, 6, value.userId)
            encodeStringElement(descriptor, 7, value.requestBody)
            encodeStringElement(descriptor, 8, value.requestHeaders)
            encodeStringElement(descriptor, 9, value.requestParams)
            encodeStringElement(descriptor, 10, value.requestEndpoint)
        }
}
