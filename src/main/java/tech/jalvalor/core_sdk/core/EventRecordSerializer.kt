/*
 * Converts EventRecord to and from kotlinx.serialization formats through an eight-element
 * descriptor. childSerializers fixes each element's type by index: strings at 0 and 6, longs at 1
 * and 3, doubles at 2, 4, 5 and 7. deserialize reads the elements either in fixed order or by
 * index, keeps a bit mask of those present, and hands the mask to the EventRecord constructor.
 * serialize delegates the field writes to EventRecord.writeSelf.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object EventRecordSerializer : GeneratedSerializer<EventRecord> {
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h6", this, 8).apply {
            // Passing true marks each element optional, so the input may omit any of them.
            addElement("a", true)
            addElement("d", true)
            addElement("e", true)
            addElement("f", true)
            addElement("g", true)
            addElement("i", true)
            addElement("j", true)
            addElement("k", true)
        }

    /**
     * The order must match the descriptor indices and the decode calls below; a mismatch would
     * read an element with the wrong type.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            LongSerializer,
            DoubleSerializer,
            LongSerializer,
            DoubleSerializer,
            DoubleSerializer,
            StringSerializer,
            DoubleSerializer,
        )
    }

    override fun deserialize(decoder: Decoder): EventRecord {
        var input: CompositeDecoder = decoder.beginStructure(descriptor)
        // Missing strings stay null and missing numbers stay zero; the mask later tells
        // EventRecord which values came from the input.
        var aValue: Any? = null
        var dValue: Long = 0L
        var eValue: Double = 0.0

        var fValue: Long = 0L
        var gValue: Double = 0.0
        var iValue: Double = 0.0
        var jValue: Any? = null
        var kValue: Double = 0.0

        // bit mask of the elements that were present in the input
        var seen = 0

        var switcher = true

        // Formats that promise every element in index order return true, so all eight are read
        // without index lookups.
        if (input.decodeSequentially()) {
            // sequential decoding protocol
            aValue = input.decodeStringElement(descriptor, 0)
            dValue = input.decodeLongElement(descriptor, 1)
            eValue = input.decodeDoubleElement(descriptor, 2)

            fValue = input.decodeLongElement(descriptor, 3)
            gValue = input.decodeDoubleElement(descriptor, 4)
            iValue = input.decodeDoubleElement(descriptor, 5)

            jValue = input.decodeStringElement(descriptor, 6)
            kValue = input.decodeDoubleElement(descriptor, 7)
            // 255 sets bits 0 to 7, marking all eight elements present.
            seen = 255
        } else {
            while (switcher) {
                // This returns the next present element's index, or -1 when the structure is
                // exhausted, which ends the loop.
                val index: Int = input.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> switcher = false
                    0 -> {
                        aValue = input.decodeStringElement(descriptor, 0)
                        // Each element sets bit 1 shl index; input holding only elements 0 and 6
                        // gives 1 or 0x40 = 65.
                        seen = seen or 1
                    }
                    1 -> {
                        dValue = input.decodeLongElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        eValue = input.decodeDoubleElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        fValue = input.decodeLongElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        gValue = input.decodeDoubleElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        iValue = input.decodeDoubleElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        jValue = input.decodeStringElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        kValue = input.decodeDoubleElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // This must follow the last read so the decoder can finish the structure it opened.
        input.endStructure(descriptor)
        return EventRecord(
            seen,
            aValue as String?,
            dValue,
            eValue,
            fValue,
            gValue,
            iValue,
            jValue as String?,
            kValue,
            null,
        )
    }

    override fun serialize(encoder: Encoder, value: EventRecord) {
        // writeSelf writes the fields between beginStructure and endStructure, which must bracket
        // it in that order.
        var output = encoder.beginStructure(descriptor)
        EventRecord.writeSelf(
            value,
            output,
            descriptor,
        )
        output.endStructure(descriptor)
    }
}
