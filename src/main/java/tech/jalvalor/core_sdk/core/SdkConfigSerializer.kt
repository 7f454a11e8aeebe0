/*
 * Converts AdUnitRecordFull to and from a structure of 25 required string elements named "a"
 * through "y", using kotlinx.serialization. The descriptor fixes each element's index, and
 * childSerializers gives every element a string serializer. deserialize collects the decoded
 * strings into 25 locals, plus a bit field recording which indexes arrived. Those values are
 * passed, in index order and after the bit field, to the AdUnitRecordFull constructor, while
 * serialize delegates all element writing to AdUnitRecordFull.`write$Self`. Changing the element
 * count means changing the descriptor, childSerializers, the locals, both decode paths and the
 * all-bits mask together.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Declared as an object, so one descriptor instance is shared by every encode and decode call.
 */
object SdkConfigSerializer : GeneratedSerializer<AdUnitRecordFull> {
    /**
     * The order of the addElement calls defines element indexes 0 to 24, and the capacity 25 must
     * equal their number. The false argument marks each element as not optional, so every one is
     * expected in the input.
     */
    val pluginDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i3", this, 25).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
        addElement("e", false)
        addElement("f", false)
        addElement("g", false)
        addElement("h", false)
        addElement("i", false)
        addElement("j", false)
        addElement("k", false)
        addElement("l", false)
        addElement("m", false)
        addElement("n", false)
        addElement("o", false)
        addElement("p", false)
        addElement("q", false)
        addElement("r", false)
        addElement("s", false)
        addElement("t", false)
        addElement("u", false)
        addElement("v", false)
        addElement("w", false)
        addElement("x", false)
        addElement("y", false)
    }

    override val descriptor: SerialDescriptor
        get() = pluginDescriptor

    override fun childSerializers(): Array<KSerializer<*>> {
        // Every element uses StringSerializer, matching the decodeStringElement calls in both
        // decode paths; the array needs one entry per descriptor element.
        return Array(25) { StringSerializer }
    }

    override fun deserialize(decoder: Decoder): AdUnitRecordFull {
        // Set to false when decodeElementIndex returns -1, the end-of-structure marker, which ends
        // the indexed loop.
        var loop = true
        // Bit i is set once element i has been decoded; an element absent from the input leaves
        // its bit at 0.
        var bitField = 0
        // The locals start as null, so an element missing from the input reaches the constructor
        // as null with its bit unset.
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        var h: String? = null
        // Holds element 8, named "i" in the descriptor, under the local name idx.
        var idx: String? = null
        var j: String? = null
        var k: String? = null
        var l: String? = null
        var m: String? = null
        var n: String? = null
        var o: String? = null
        var p: String? = null
        var q: String? = null
        var r: String? = null
        var s: String? = null
        var t: String? = null
        var u: String? = null
        var v: String? = null
        var w: String? = null
        var x: String? = null
        var y: String? = null
        // Opens the composite decoder; every read below goes through it, and endStructure must
        // close it after the last element.
        val composite = decoder.beginStructure(pluginDescriptor)
        // Receives each index returned by decodeElementIndex; it is read only inside the loop,
        // after being assigned.
        var idx1e:Int = -1
        // decodeSequentially returns true only when the format promises every element in index
        // order, so all 25 can be read without asking for indexes.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(pluginDescriptor, 0)
            b = composite.decodeStringElement(pluginDescriptor, 1)
            c = composite.decodeStringElement(pluginDescriptor, 2)
            d = composite.decodeStringElement(pluginDescriptor, 3)
            e = composite.decodeStringElement(pluginDescriptor, 4)
            f = composite.decodeStringElement(pluginDescriptor, 5)
            g = composite.decodeStringElement(pluginDescriptor, 6)
            h = composite.decodeStringElement(pluginDescriptor, 7)
            idx = composite.decodeStringElement(pluginDescriptor, 8)
            j = composite.decodeStringElement(pluginDescriptor, 9)
            k = composite.decodeStringElement(pluginDescriptor, 10)
            l = composite.decodeStringElement(pluginDescriptor, 11)
            m = composite.decodeStringElement(pluginDescriptor, 12)
            n = composite.decodeStringElement(pluginDescriptor, 13)
            o = composite.decodeStringElement(pluginDescriptor, 14)
            p = composite.decodeStringElement(pluginDescriptor, 15)
            q = composite.decodeStringElement(pluginDescriptor, 16)
            r = composite.decodeStringElement(pluginDescriptor, 17)
            s = composite.decodeStringElement(pluginDescriptor, 18)
            t = composite.decodeStringElement(pluginDescriptor, 19)
            u = composite.decodeStringElement(pluginDescriptor, 20)
            v = composite.decodeStringElement(pluginDescriptor, 21)
            w = composite.decodeStringElement(pluginDescriptor, 22)
            x = composite.decodeStringElement(pluginDescriptor, 23)
            y = composite.decodeStringElement(pluginDescriptor, 24)
            // 33554431 is 0x1FFFFFF, the 25 low bits all set, because this path reads every
            // element.
            bitField = 33554431
        } else {
            // Inputs whose elements may come in any order, or be omitted, are read here one index
            // at a time until the end marker.
            while (loop) {
                idx1e  = composite.decodeElementIndex(pluginDescriptor)
                // Each branch stores its value and sets bit 1 shl index; for example, element 4
                // sets 0x10. An input holding only elements 0 and 2 ends with bitField 0x5. A
                // repeated element overwrites the earlier value and leaves its bit set.
                when (idx1e) {
                    -1 -> loop = false
                    0 -> {
                        a = composite.decodeStringElement(pluginDescriptor, 0)
                        bitField = bitField or 0x1
                    }
                    1 -> {
                        b = composite.decodeStringElement(pluginDescriptor, 1)
                        bitField = bitField or 0x2
                    }
                    2 -> {
                        c = composite.decodeStringElement(pluginDescriptor, 2)
                        bitField = bitField or 0x4
                    }
                    3 -> {
                        d = composite.decodeStringElement(pluginDescriptor, 3)
                        bitField = bitField or 0x8
                    }
                    4 -> {
                        e = composite.decodeStringElement(pluginDescriptor, 4)
                        bitField = bitField or 0x10
                    }
                    5 -> {
                        f = composite.decodeStringElement(pluginDescriptor, 5)
                        bitField = bitField or 0x20
                    }
                    6 -> {
                        g = composite.decodeStringElement(pluginDescriptor, 6)
                        bitField = bitField or 0x40
                    }
                    7 -> {
                        h = composite.decodeStringElement(pluginDescriptor, 7)
                        bitField = bitField or 0x80
                    }
                    8 -> {
                        idx = composite.decodeStringElement(pluginDescriptor, 8)
                        bitField = bitField or 0x100
                    }
                    9 -> {
                        j = composite.decodeStringElement(pluginDescriptor, 9)
                        bitField = bitField or 0x200
                    }
                    10 -> {
                        k = composite.decodeStringElement(pluginDescriptor, 10)
                        bitField = bitField or 0x400
                    }
                    11 -> {
                        l = composite.decodeStringElement(pluginDescriptor, 11)
                        bitField = bitField or 0x800
                    }
                    12 -> {
                        m = composite.decodeStringElement(pluginDescriptor, 12)
                        bitField = bitField or 0x1000
                    }
                    13 -> {
                        n = composite.decodeStringElement(pluginDescriptor, 13)
                        bitField = bitField or 0x2000
                    }
                    14 -> {
                        o = composite.decodeStringElement(pluginDescriptor, 14)
                        bitField = bitField or 0x4000
                    }
                    15 -> {
                        p = composite.decodeStringElement(pluginDescriptor, 15)
                        bitField = bitField or 0x8000
                    }
                    16 -> {
                        q = composite.decodeStringElement(pluginDescriptor, 16)
                        bitField = bitField or 0x10000
                    }
                    17 -> {
                        r = composite.decodeStringElement(pluginDescriptor, 17)
                        bitField = bitField or 0x20000
                    }
                    18 -> {
                        s = composite.decodeStringElement(pluginDescriptor, 18)
                        bitField = bitField or 0x40000
                    }
                    19 -> {
                        t = composite.decodeStringElement(pluginDescriptor, 19)
                        bitField = bitField or 0x80000
                    }
                    20 -> {
                        u = composite.decodeStringElement(pluginDescriptor, 20)
                        bitField = bitField or 0x100000
                    }
                    21 -> {
                        v = composite.decodeStringElement(pluginDescriptor, 21)
                        bitField = bitField or 0x200000
                    }
                    22 -> {
                        w = composite.decodeStringElement(pluginDescriptor, 22)
                        bitField = bitField or 0x400000
                    }
                    23 -> {
                        x = composite.decodeStringElement(pluginDescriptor, 23)
                        bitField = bitField or 0x800000
                    }
                    // Element 24 is the last index; any larger or other unlisted index reaches the
                    // else branch, which throws UnknownFieldException carrying that index.
                    24 -> {
                        y = composite.decodeStringElement(pluginDescriptor, 24)
                        bitField = bitField or 0x1000000
                    }
                    else -> throw UnknownFieldException(idx1e)
                }
            }
        }
        // Closes the structure on both paths before the record is built.
        composite.endStructure(pluginDescriptor)
        // Missing fields are reported by the constructor from the bit field
        return AdUnitRecordFull(bitField, a, b, c, d, e, f, g, h, idx, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, null)
    }

    /**
     * Writes the value as the same 25-element structure. A single call to `write$Self` receives
     * the composite encoder and this descriptor, and beginStructure and endStructure wrap it.
     */
    override fun serialize(encoder: Encoder, value : AdUnitRecordFull) {
        val composite = encoder.beginStructure(pluginDescriptor)
        AdUnitRecordFull.`write$Self`(value, composite, pluginDescriptor)
        composite.endStructure(pluginDescriptor)
    }

    /**
     * Returns the interface's default result unchanged.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}
