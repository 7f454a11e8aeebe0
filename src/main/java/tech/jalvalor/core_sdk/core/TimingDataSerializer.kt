/*
 * Converts ImageSpec to and from a structure of four optional Long elements named a, b, c and d.
 * deserialize reads them either in fixed order or by element index, and records which ones arrived
 * in a bit mask. It then passes the mask and the four values to ImageSpec's constructor. serialize
 * wraps ImageSpec.write$Self between beginStructure and endStructure.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * GENERATED CODE
 */
internal object TimingDataSerializer : GeneratedSerializer<ImageSpec> {
    /**
     * The second argument true to addElement marks each element optional, so input may omit any of
     * them.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d4",
                    TimingDataSerializer, 4)
        .apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
    }

    /**
     * The serializers are listed in descriptor index order 0 to 3, and every element is a Long.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
            arrayOf(Long.serializer(),
            Long.serializer(),
            Long.serializer(),
            Long.serializer())

    override fun deserialize(decoder: Decoder): ImageSpec {
        val decoder1: CompositeDecoder = decoder.beginStructure(descriptor)
        val value1: Long
        val value2: Long
        val value3: Long
        val value4: Long
        // Bit mask of the elements that were present in the input
        val mask: Int
        // When the format decodes sequentially, all four elements are read in order and mask 15
        // marks every one as present.
        if (decoder1.decodeSequentially()) {
            value1 = decoder1.decodeLongElement(descriptor, 0)
            value2 = decoder1.decodeLongElement(descriptor, 1)
            value3 = decoder1.decodeLongElement(descriptor, 2)
            value4 = decoder1.decodeLongElement(descriptor, 3)
            mask = 15
        }
        else {
            // Fields absent from the input stay 0 here, while the mask records which fields were
            // actually read.
            var a1: Long = 0
            var a2: Long = 0
            var a3: Long = 0
            var a4: Long = 0
            var seen: Int = 0
            var shouldRead: Boolean = true
            var index: Int = 0
            while (shouldRead) {
                // An index of -1 means no elements remain and ends the loop; any index other than
                // 0 to 3 throws UnknownFieldException.
                index = decoder1.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> shouldRead = false
                    0 -> {
                        a1 = decoder1.decodeLongElement(descriptor, 0)
                        // Each element sets its own bit, so input carrying only a and c yields
                        // seen = 1 or 4 = 5.
                        seen = seen or 1
                    }
                    1 -> {
                        a2 = decoder1.decodeLongElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        a3 = decoder1.decodeLongElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        a4 = decoder1.decodeLongElement(descriptor, 3)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            value1 = a1
            value2 = a2
            value3 = a3
            value4 = a4
            mask = seen
        }
        // The structure is closed only after every element has been read, before the result is
        // built.
        decoder1.endStructure(descriptor)
        // The presence mask goes first and null last in the constructor call.
        return ImageSpec(mask,
                value1,
                value2,
                value3,
                value4,
                null)
    }

    override fun serialize(encoder: Encoder, value: ImageSpec) {
        val encoder1: CompositeEncoder = encoder.beginStructure(descriptor)
        ImageSpec.`write$Self`(value, encoder1, descriptor)
        encoder1.endStructure(descriptor)
    }
}
