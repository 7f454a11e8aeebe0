/*
 * Reads and writes BidInfo with kotlinx.serialization as a structure of fifteen optional elements
 * named a to o. The descriptor fixes each element's name and index, childSerializers gives the
 * type at each index, and deserialize must read every index with the decode call for that type.
 * Deserializing records which elements arrived in a bit mask and passes it to the BidInfo
 * constructor with the values, while serializing leaves the element writes to BidInfo's own write
 * method.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object BidInfoSerializer : GeneratedSerializer<BidInfo> {
    /**
     * The serial name differs from the class name, and data is keyed by that string and by element
     * order, so renaming it or reordering the addElement calls changes the format.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h4", this, 15).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
            addElement("d", isOptional = true)
            addElement("e", isOptional = true)
            addElement("f", isOptional = true)
            addElement("g", isOptional = true)
            addElement("h", isOptional = true)
            addElement("i", isOptional = true)
            addElement("j", isOptional = true)
            addElement("k", isOptional = true)
            addElement("l", isOptional = true)
            addElement("m", isOptional = true)
            addElement("n", isOptional = true)
            addElement("o", isOptional = true)
        }

    /**
     * Index order must match the descriptor and deserialize: 0 to 5 String, 6 and 7 Int, 8 and 9
     * Long, 10 Double, 11 to 13 String, 14 Int.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer,
        IntSerializer, IntSerializer,
        LongSerializer, LongSerializer,
        DoubleSerializer,
        StringSerializer, StringSerializer, StringSerializer,
        IntSerializer
    )

    @OptIn(ExperimentalSerializationApi::class)
    override fun deserialize(decoder: Decoder): BidInfo {
        decoder.beginStructure(descriptor).run {
            // Bit mask of the elements that were present in the input
            var seen = 0
            // Strings stay null and numbers stay 0 for any element absent from the input, since
            // only the loop branch can skip an index.
            var a: String? = null
            var b: String? = null
            var c: String? = null
            var d: String? = null
            var e: String? = null
            var f: String? = null
            var g = 0
            var h = 0
            var i = 0L
            var j = 0L
            var k = 0.0
            var l: String? = null
            var m: String? = null
            var n: String? = null
            var o = 0
            // When the decoder promises every element in order, all fifteen are read by index with
            // no lookup and the mask is filled in at once.
            if (decodeSequentially()) {
                a = decodeStringElement(descriptor, 0)
                b = decodeStringElement(descriptor, 1)
                c = decodeStringElement(descriptor, 2)
                d = decodeStringElement(descriptor, 3)
                e = decodeStringElement(descriptor, 4)
                f = decodeStringElement(descriptor, 5)
                g = decodeIntElement(descriptor, 6)
                h = decodeIntElement(descriptor, 7)
                i = decodeLongElement(descriptor, 8)
                j = decodeLongElement(descriptor, 9)
                k = decodeDoubleElement(descriptor, 10)
                l = decodeStringElement(descriptor, 11)
                m = decodeStringElement(descriptor, 12)
                n = decodeStringElement(descriptor, 13)
                o = decodeIntElement(descriptor, 14)
                // 32767 is 0x7FFF, the low fifteen bits set, one per element.
                seen = 32767
            } else while (true) {
                // Elements may arrive in any order or not at all; each branch sets bit 1 shl
                // index, so element 10 sets 0x400, and a repeated index overwrites the value
                // without changing the mask.
                when (val index = decodeElementIndex(descriptor)) {
                    // DECODE_DONE ends the loop; any index outside 0 to 14 falls to the else
                    // branch and throws UnknownFieldException.
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { a = decodeStringElement(descriptor, 0); seen = seen or 0x1 }
                    1 -> { b = decodeStringElement(descriptor, 1); seen = seen or 0x2 }
                    2 -> { c = decodeStringElement(descriptor, 2); seen = seen or 0x4 }
                    3 -> { d = decodeStringElement(descriptor, 3); seen = seen or 0x8 }
                    4 -> { e = decodeStringElement(descriptor, 4); seen = seen or 0x10 }
                    5 -> { f = decodeStringElement(descriptor, 5); seen = seen or 0x20 }
                    6 -> { g = decodeIntElement(descriptor, 6); seen = seen or 0x40 }
                    7 -> { h = decodeIntElement(descriptor, 7); seen = seen or 0x80 }
                    8 -> { i = decodeLongElement(descriptor, 8); seen = seen or 0x100 }
                    9 -> { j = decodeLongElement(descriptor, 9); seen = seen or 0x200 }
                    10 -> { k = decodeDoubleElement(descriptor, 10); seen = seen or 0x400 }
                    11 -> { l = decodeStringElement(descriptor, 11); seen = seen or 0x800 }
                    12 -> { m = decodeStringElement(descriptor, 12); seen = seen or 0x1000 }
                    13 -> { n = decodeStringElement(descriptor, 13); seen = seen or 0x2000 }
                    14 -> { o = decodeIntElement(descriptor, 14); seen = seen or 0x4000 }
                    else -> throw UnknownFieldException(index)
                }
            }
            // endStructure closes what beginStructure opened on the same descriptor and runs
            // before the object is built.
            endStructure(descriptor)
            // The mask goes first, then the fifteen values in index order, then null as the last
            // argument.
            return BidInfo(seen, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, null)
        }
    }

    override fun serialize(encoder: Encoder, value: BidInfo) {
        val structure = encoder.beginStructure(descriptor)
        // Element writes are left to BidInfo's write method, called between beginStructure and
        // endStructure on the same descriptor.
        BidInfo.`write$Self`(value, structure, descriptor)
        structure.endStructure(descriptor)
    }
}
