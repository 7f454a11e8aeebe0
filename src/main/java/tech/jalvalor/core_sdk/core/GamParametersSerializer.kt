/*
 * Reads and writes GamParameters with kotlinx.serialization as a structure of two nullable
 * booleans. Element 0, serial name "a", carries adsEnabled, and element 1, "b", carries limitAds.
 * Both elements are optional, so deserialize records which ones appeared and sets any missing one
 * to false. Serialize leaves out an element equal to false unless the format asks for defaults.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object GamParametersSerializer : GeneratedSerializer<GamParameters> {
    /**
     * The count of 2 must match the two addElement calls and the indices 0 and 1 used below. The
     * true flag marks each element as optional.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.GamParameters", this, 2).apply {
        addElement("a", true)
        addElement("b", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Boolean.serializer().nullable, Boolean.serializer().nullable)

    override fun deserialize(decoder: Decoder): GamParameters {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var a: Boolean? = null
        var b: Boolean? = null
        // Bit mask of the elements that were present in the input
        var seen = 0
        // A format that decodes sequentially supplies both elements in order, so both are read
        // directly and marked present with mask 3.
        if (compositeDecoder.decodeSequentially()) {
            a = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), null)
            b = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), null)
            seen = 3
        }
        else {
            var flag = true
            while(flag) {
                // Otherwise elements may come in any order or not at all. The loop ends on
                // DECODE_DONE, and any index other than 0 or 1 throws.
                when(val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> flag = false
                    0 -> {
                        // An element that is present with a null value stays null, and only an
                        // absent one becomes false. For example, input with only "b": true gives
                        // GamParameters(false, true).
                        a = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), a)
                        seen = seen or 1
                    }
                    1 -> {
                        b = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), b)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // Missing elements take their default value
        return GamParameters(
            if (seen and 1 != 0) a else false,
            if (seen and 2 != 0) b else false
        )
    }

    override fun serialize(encoder: Encoder, value: GamParameters) {
        val output = encoder.beginStructure(descriptor)
        // A null field is not equal to false, so it is written as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.adsEnabled != false) {
            output.encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.adsEnabled)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.limitAds != false) {
            output.encodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), value.limitAds)
        }
        output.endStructure(descriptor)
    }
}
