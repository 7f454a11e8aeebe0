/*
 * Reads and writes AdEntry as a seven-element structure whose elements are all optional and named
 * by single letters. When the decoder allows sequential decoding, deserialize reads every element
 * in index order. Otherwise it loops over element indices and records each element it finds in a
 * bit mask. The mask and the values then go to the AdEntry constructor. serialize hands element
 * writing to AdEntry.writeSelf between beginStructure and endStructure, so the descriptor's
 * element order must match both childSerializers and that method.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for AdEntry; every element is optional
 */
@OptIn(InternalSerializationApi::class)
object AdEntrySerializer : GeneratedSerializer<AdEntry> {

    /**
     * The serial name given here, not the Kotlin class name, identifies the type in the serial
     * format; seven is the element count, and the true flag marks each element optional so it may
     * be absent from input.
     */
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d3", this, 7)
            .apply {
                addElement("a", true)
                addElement("b", true)
                addElement("c", true)
                addElement("d", true)
                addElement("e", true)
                addElement("f", true)
                addElement("g", true)
            }

    /**
     * The order must follow descriptor indices 0 to 6: index 1 uses TimingDataSerializer, indices
     * 2 and 3 both use TimestampsSerializer, and index 6 is a list of AdUnitInfo.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializer: ArrayListSerializer<AdUnitInfo> =
            ArrayListSerializer(AdUnitInfoSerializer)

        return arrayOf<KSerializer<*>>(StringSerializer, TimingDataSerializer, TimestampsSerializer, TimestampsSerializer, DoubleSerializer, LongSerializer, serializer)
    }

    override fun deserialize(decoder: Decoder): AdEntry {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        val decodeSequentially = input.decodeSequentially()

        // Values collected while decoding
        var a: String? = null
        var b: ImageSpec? = null
        var c: BidCounts? = null
        var d: BidCounts? = null
        // Primitive elements default to zero rather than null, so only the mask, not the value,
        // tells whether they were read.
        var e: Double = 0.0
        var f: Long = 0L
        var g: List<AdUnitInfo>? = null
        // Bit mask of the elements that were present
        var seen = 0

        if (decodeSequentially) {
            a = input.decodeStringElement(desc, 0)
            b = input.decodeSerializableElement(desc, 1, TimingDataSerializer, null)
            c = input.decodeSerializableElement(desc, 2, TimestampsSerializer, null)
            d = input.decodeSerializableElement(desc, 3, TimestampsSerializer, null)
            e = input.decodeDoubleElement(desc, 4)
            f = input.decodeLongElement(desc, 5)
            g = input.decodeSerializableElement(desc, 6, ArrayListSerializer(AdUnitInfoSerializer), null)
            // 127 is 0x7F, with all seven bits set, because sequential decoding supplies every
            // element.
            seen = 127
        } else {
            var loop = true
            while (loop) {
                when (val idx = input.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        a = input.decodeStringElement(desc, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // Passing the previous value lets a repeated element be merged into it
                        // rather than replaced, where the serializer supports that.
                        b = input.decodeSerializableElement(desc, 1, TimingDataSerializer, b)
                        seen = seen or 2
                    }
                    2 -> {
                        c = input.decodeSerializableElement(desc, 2, TimestampsSerializer, c)
                        seen = seen or 4
                    }
                    3 -> {
                        d = input.decodeSerializableElement(desc, 3, TimestampsSerializer, d)
                        seen = seen or 8
                    }
                    4 -> {
                        e = input.decodeDoubleElement(desc, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        f = input.decodeLongElement(desc, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        g = input.decodeSerializableElement(desc, 6, ArrayListSerializer(AdUnitInfoSerializer), g)
                        seen = seen or 0x40
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }

        // The structure must be closed after the last element is read and before the object is
        // built.
        input.endStructure(desc)

        // The final null fills the constructor's last parameter, which none of the seven elements
        // supply.
        return AdEntry(seen, a, b, c, d, e, f, g, null)
    }

    override fun serialize(encoder: Encoder, value: AdEntry) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        AdEntry.writeSelf(value, output, desc)
        output.endStructure(desc)
    }

}
