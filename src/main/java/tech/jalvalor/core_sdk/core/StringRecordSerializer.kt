/*
 * Encodes and decodes DeviceInfo2 as a structure of thirteen required string elements keyed "a"
 * through "m". Decoding fills thirteen nullable locals and sets one mask bit per element read,
 * then hands the mask and all values to the DeviceInfo2 constructor. Encoding opens the structure,
 * lets DeviceInfo2's write$Self emit the fields, and closes it. The element order in the
 * descriptor, in childSerializers and in both decode branches must stay aligned by index, since
 * each element is addressed only by its position.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
internal object StringRecordSerializer : GeneratedSerializer<DeviceInfo2> {
    /**
     * Element names, not property names, are the keys in encoded output, so renaming an element
     * here changes the encoded form and breaks reading previously written data.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "tech.jalvalor.core_sdk.core.o5",
        generatedSerializer = StringRecordSerializer,
        elementsCount = 13
    ).apply {
        // The false flag marks each element required; each element's descriptor index is its
        // position in this list, from 0 for "a" to 12 for "m".
        this.addElement("a", false)
        this.addElement("b", false)
        this.addElement("c", false)
        this.addElement("d", false)
        this.addElement("e", false)
        this.addElement("f", false)
        this.addElement("g", false)
        this.addElement("h", false)
        this.addElement("i", false)
        this.addElement("j", false)
        this.addElement("k", false)
        this.addElement("l", false)
        this.addElement("m", false)
    }

    /**
     * One StringSerializer per element, in descriptor order; the array length must equal the
     * elementsCount of 13.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer
    )

    override fun deserialize(decoder: Decoder): DeviceInfo2 {
        // Bit i is set once element i is decoded, so a complete record gives 8191 (all 13 low bits
        // set). For example, a record missing only "c" (index 2, bit value 4) gives 8191 - 4 =
        // 8187.
        var bitMask0 = 0
        var local0: String? = null
        var local1: String? = null
        var local2: String? = null
        var local3: String? = null
        var local4: String? = null
        var local5: String? = null
        var local6: String? = null
        var local7: String? = null
        var local8: String? = null
        var local9: String? = null
        var local10: String? = null
        var local11: String? = null
        var local12: String? = null
        // Stays true while the decode loop should continue and is cleared only when DECODE_DONE
        // arrives.
        var isDone = true
        val decoderWrap = decoder.beginStructure(descriptor)
        @Suppress("NAME_SHADOWING")
        if (decoderWrap.decodeSequentially()) {
            local0 = decoderWrap.decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 1
            local1 = decoderWrap.decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 2
            local2 = decoderWrap.decodeStringElement(descriptor, 2)
            bitMask0 = bitMask0 or 4
            local3 = decoderWrap.decodeStringElement(descriptor, 3)
            bitMask0 = bitMask0 or 8
            local4 = decoderWrap.decodeStringElement(descriptor, 4)
            bitMask0 = bitMask0 or 16
            local5 = decoderWrap.decodeStringElement(descriptor, 5)
            bitMask0 = bitMask0 or 32
            local6 = decoderWrap.decodeStringElement(descriptor, 6)
            bitMask0 = bitMask0 or 64
            local7 = decoderWrap.decodeStringElement(descriptor, 7)
            bitMask0 = bitMask0 or 128
            local8 = decoderWrap.decodeStringElement(descriptor, 8)
            bitMask0 = bitMask0 or 256
            local9 = decoderWrap.decodeStringElement(descriptor, 9)
            bitMask0 = bitMask0 or 512
            local10 = decoderWrap.decodeStringElement(descriptor, 10)
            bitMask0 = bitMask0 or 1024
            local11 = decoderWrap.decodeStringElement(descriptor, 11)
            bitMask0 = bitMask0 or 2048
            local12 = decoderWrap.decodeStringElement(descriptor, 12)
            bitMask0 = bitMask0 or 4096
        } else {
            // Otherwise indices arrive in input order. A repeated index overwrites the earlier
            // value, because its mask bit is simply OR-ed again.
            while (isDone) {
                when (val index = decoderWrap.decodeElementIndex(descriptor)) {
                    0 -> {
                        local0 = decoderWrap.decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        local1 = decoderWrap.decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 2
                    }
                    2 -> {
                        local2 = decoderWrap.decodeStringElement(descriptor, 2)
                        bitMask0 = bitMask0 or 4
                    }
                    3 -> {
                        local3 = decoderWrap.decodeStringElement(descriptor, 3)
                        bitMask0 = bitMask0 or 8
                    }
                    4 -> {
                        local4 = decoderWrap.decodeStringElement(descriptor, 4)
                        bitMask0 = bitMask0 or 16
                    }
                    5 -> {
                        local5 = decoderWrap.decodeStringElement(descriptor, 5)
                        bitMask0 = bitMask0 or 32
                    }
                    6 -> {
                        local6 = decoderWrap.decodeStringElement(descriptor, 6)
                        bitMask0 = bitMask0 or 64
                    }
                    7 -> {
                        local7 = decoderWrap.decodeStringElement(descriptor, 7)
                        bitMask0 = bitMask0 or 128
                    }
                    8 -> {
                        local8 = decoderWrap.decodeStringElement(descriptor, 8)
                        bitMask0 = bitMask0 or 256
                    }
                    9 -> {
                        local9 = decoderWrap.decodeStringElement(descriptor, 9)
                        bitMask0 = bitMask0 or 512
                    }
                    10 -> {
                        local10 = decoderWrap.decodeStringElement(descriptor, 10)
                        bitMask0 = bitMask0 or 1024
                    }
                    11 -> {
                        local11 = decoderWrap.decodeStringElement(descriptor, 11)
                        bitMask0 = bitMask0 or 2048
                    }
                    12 -> {
                        local12 = decoderWrap.decodeStringElement(descriptor, 12)
                        bitMask0 = bitMask0 or 4096
                    }
                    // An unrecognised index throws UnknownFieldException, leaving the structure
                    // without a matching endStructure call.
                    CompositeDecoder.DECODE_DONE -> isDone = false
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoderWrap.endStructure(descriptor)
        // An element absent from non-sequential input reaches the constructor as null with its
        // mask bit clear. The final null fills the constructor's last parameter.
        return DeviceInfo2(
            bitMask0,
            local0,
            local1,
            local2,
            local3,
            local4,
            local5,
            local6,
            local7,
            local8,
            local9,
            local10,
            local11,
            local12,
            null
        )
    }

    /**
     * write$Self writes into the composite encoder opened here, so beginStructure must precede it
     * and endStructure must follow.
     */
    override fun serialize(encoder: Encoder, value: DeviceInfo2) {
        val encoderWrap = encoder.beginStructure(descriptor)
        @Suppress("DEPRECATION")
        DeviceInfo2.`write$Self`(value, encoderWrap, descriptor)
        encoderWrap.endStructure(descriptor)
    }
}
