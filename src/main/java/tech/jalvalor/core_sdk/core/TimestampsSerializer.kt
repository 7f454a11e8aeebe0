/*
 * Converts BidCounts to and from kotlinx.serialization formats as three optional Long elements
 * named a, b and c. Decoding reads all three in order when the decoder allows sequential decoding.
 * Otherwise it reads by index until DECODE_DONE, setting one mask bit per element read, and unread
 * elements keep 0 in their locals. The mask and the values go to the BidCounts constructor, and
 * encoding delegates to BidCounts.write$Self.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object TimestampsSerializer : GeneratedSerializer<BidCounts> {
    /**
     * Each element is marked optional, so an input may leave out any of a, b or c.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d5", this, 3).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(LongSerializer, LongSerializer, LongSerializer)

    override fun deserialize(decoder: Decoder): BidCounts {
        val decoder1 = decoder.beginStructure(descriptor)
        // One bit per element read, so the constructor can apply defaults for the others
        var seen = 0
        // These are placeholders for unread elements; the seen mask, not these zeros, tells the
        // constructor which elements were present.
        var a = 0L
        var b = 0L
        var c = 0L
        if (decoder1.decodeSequentially()) {
            a = decoder1.decodeLongElement(descriptor, 0)
            b = decoder1.decodeLongElement(descriptor, 1)
            c = decoder1.decodeLongElement(descriptor, 2)
            // 7 is binary 111, meaning all three elements were read.
            seen = 7
        } else {
            var loop = true
            while (loop) {
                // For example, input holding only c gives seen = 4, so a and b are left to the
                // constructor's defaults. Any other index throws UnknownFieldException.
                when (val index = decoder1.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        a = decoder1.decodeLongElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        b = decoder1.decodeLongElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        c = decoder1.decodeLongElement(descriptor, 2)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoder1.endStructure(descriptor)
        return BidCounts(seen, a, b, c, null)
    }

    override fun serialize(encoder: Encoder, value: BidCounts) {
        val encoder1 = encoder.beginStructure(descriptor)
        // Field writing is delegated to BidCounts.write$Self inside the opened structure.
        BidCounts.`write$Self`(value, encoder1, descriptor)
        encoder1.endStructure(descriptor)
    }
}
