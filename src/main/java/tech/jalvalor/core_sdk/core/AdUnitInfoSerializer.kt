/*
 * Reads and writes AdSettings2 through kotlinx.serialization by hand, with a seven-element
 * descriptor whose order must match childSerializers and the index numbers used in deserialize.
 * Decoding stores each element in a local, records which indices arrived in a bit mask, then
 * builds AdSettings2 from the mask and the values. Encoding hands the whole object to
 * AdSettings2.write$Self inside one structure.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object AdUnitInfoSerializer : GeneratedSerializer<AdSettings2> {
    /**
     * All seven elements are marked optional, so a format may leave any of them out; the serial
     * names "a" to "g" are the keys written and read.
     */
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d6",this, 7).apply {
            addElement("a",isOptional = true)
            addElement("b",isOptional = true)
            addElement("c",isOptional = true)
            addElement("d",isOptional = true)
            addElement("e",isOptional = true)
            addElement("f",isOptional = true)
            addElement("g",isOptional = true)
        }

    /**
     * Position n here is the serializer for element index n, so reordering either this array or
     * the descriptor breaks the other.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            TimingDataSerializer,
            TimingDataSerializer,
            TimestampsSerializer,
            TimestampsSerializer,
            DoubleSerializer,
            LongSerializer)
    }

    /**
     * Missing elements keep the starting values below: null for the objects, 0.0 for price and 0
     * for time.
     */
    override fun deserialize(decoder: Decoder): AdSettings2 = decoder.decodeStructure(descriptor = descriptor) {
        // Bit mask of the elements read, one bit per index
        var seen = 0
        var adId: String? = null
        var yes1: ImageSpec? = null
        var no1: ImageSpec? = null
        var yes2: BidCounts? = null
        var no2: BidCounts? = null
        var price = 0.0
        var time = 0L

        // When the format promises every element in declaration order, indices 0 to 6 are read
        // straight through without asking for an index.
        if (decodeSequentially()) { // sequential decoding protocol
            adId = decodeStringElement(descriptor, index = 0)
            yes1 = decodeSerializableElement(descriptor, index = 1, deserializer = TimingDataSerializer, previousValue = null)
            no1 = decodeSerializableElement(descriptor, index = 2, deserializer = TimingDataSerializer, previousValue = null)
            yes2 = decodeSerializableElement(descriptor, index = 3, deserializer = TimestampsSerializer, previousValue = null)
            no2 = decodeSerializableElement(descriptor, index = 4, deserializer = TimestampsSerializer, previousValue = null)
            price = decodeDoubleElement(descriptor, index = 5)
            time = decodeLongElement(descriptor, index = 6)
            // 127 is binary 1111111, one set bit for each of the seven elements, since the
            // sequential path read them all.
            seen = 127
        } else {
            while (true) {
                // Indices may arrive in any order; if one repeats, the last read wins, with the
                // earlier value passed as previousValue.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        adId = decodeStringElement(descriptor = descriptor, index = 0)
                        seen = seen or 1
                    }
                    1 -> {
                        yes1 = decodeSerializableElement(descriptor, index = 1, deserializer = TimingDataSerializer, previousValue = yes1)
                        seen = seen or 2
                    }
                    2 -> {
                        no1 = decodeSerializableElement(descriptor, index = 2, deserializer = TimingDataSerializer, previousValue = no1)
                        seen = seen or 4
                    }
                    3 -> {
                        yes2 = decodeSerializableElement(descriptor, index = 3, deserializer = TimestampsSerializer, previousValue = yes2)
                        seen = seen or 8
                    }
                    4 -> {
                        no2 = decodeSerializableElement(descriptor, index = 4, deserializer = TimestampsSerializer, previousValue = no2)
                        seen = seen or 0x10
                    }
                    5 -> {
                        price = decodeDoubleElement(descriptor = descriptor, index = 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        time = decodeLongElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    // DECODE_DONE ends the structure; any index outside 0 to 6 raises
                    // UnknownFieldException.
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // If only "a" and "f" were present, seen is 1 or 0x20 = 33, and that mask goes to the
        // constructor ahead of the values.
        AdSettings2(seen, adId, yes1, no1, yes2, no2, price, time, null)
    }

    /**
     * encodeStructure opens and closes the structure around write$Self.
     */
    override fun serialize(encoder: Encoder, value: AdSettings2) {
        encoder.encodeStructure(descriptor) {
            AdSettings2.`write$Self`(value, this, descriptor)
        }
    }

}
