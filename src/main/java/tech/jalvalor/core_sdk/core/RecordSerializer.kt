/*
 * Converts AdUnitInfo to and from kotlinx.serialization formats through a hand-built descriptor of
 * 69 optional elements. Decoding reads into 69 local variables and records which elements arrived
 * in three Int bit masks. It then hands the masks and values together to the AdUnitInfo
 * constructor. Element index N lives in mask word N / 32 at bit N % 32, so b1 covers indices 0 to
 * 31, b2 covers 32 to 63 and b3 covers 64 to 68. Encoding leaves the per-element writes to
 * AdUnitInfo.writeSelf. The descriptor's element order, childSerializers and the decode indices
 * must all stay aligned position by position.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer object for AdUnitInfo that implements GeneratedSerializer, so it also exposes
 * childSerializers. It holds no mutable state: each deserialize call keeps its values and masks in
 * locals, and serialize works only on the value and encoder it is given.
 */
internal object RecordSerializer : GeneratedSerializer<AdUnitInfo> {
    /**
     * The descriptor's serial name is the string given here, not the Kotlin class name, and its
     * declared size of 69 must equal the number of addElement calls below. Each element's index is
     * fixed by its call order, and those indices are what decodeElementIndex returns and what the
     * when branches in deserialize match on.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.g2", RecordSerializer, 69
    ).apply {
        // Every element is marked optional, so an input may omit any of them. An omitted element
        // never raises a missing-field error; its local simply keeps its initial value in
        // deserialize.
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
        addElement("p", isOptional = true)
        addElement("q", isOptional = true)
        addElement("r", isOptional = true)
        addElement("s", isOptional = true)
        addElement("t", isOptional = true)
        addElement("u", isOptional = true)
        addElement("v", isOptional = true)
        addElement("w", isOptional = true)
        addElement("x", isOptional = true)
        // Indices follow call position, not the spelling of the name. "z" comes straight after "x"
        // here, so "z" is index 24 and "aa" is index 25. Inserting a name anywhere in this list
        // would shift every later index.
        addElement("z", isOptional = true)
        addElement("aa", isOptional = true)
        addElement("ab", isOptional = true)
        addElement("ac", isOptional = true)
        addElement("ad", isOptional = true)
        addElement("ae", isOptional = true)
        addElement("af", isOptional = true)
        addElement("ag", isOptional = true)
        addElement("ah", isOptional = true)
        addElement("ai", isOptional = true)
        addElement("aj", isOptional = true)
        addElement("ak", isOptional = true)
        addElement("al", isOptional = true)
        addElement("am", isOptional = true)
        addElement("an", isOptional = true)
        addElement("ao", isOptional = true)
        addElement("ap", isOptional = true)
        addElement("aq", isOptional = true)
        addElement("ar", isOptional = true)
        // "at" follows "ar" directly, so "at" is index 43 and "au" is 44. These match the f43 and
        // f44 branches in deserialize.
        addElement("at", isOptional = true)
        addElement("au", isOptional = true)
        addElement("av", isOptional = true)
        addElement("aw", isOptional = true)
        addElement("ax", isOptional = true)
        addElement("ay", isOptional = true)
        addElement("az", isOptional = true)
        addElement("ba", isOptional = true)
        addElement("bb", isOptional = true)
        addElement("bc", isOptional = true)
        addElement("bd", isOptional = true)
        addElement("be", isOptional = true)
        addElement("bf", isOptional = true)
        addElement("bg", isOptional = true)
        addElement("bh", isOptional = true)
        addElement("bi", isOptional = true)
        addElement("bj", isOptional = true)
        addElement("bk", isOptional = true)
        addElement("bl", isOptional = true)
        addElement("bm", isOptional = true)
        addElement("bn", isOptional = true)
        addElement("bo", isOptional = true)
        addElement("bp", isOptional = true)
        addElement("bq", isOptional = true)
        addElement("br", isOptional = true)
        // "bs" is the last element, index 68, which makes 69 in total and matches the size passed
        // to the descriptor. It sets bit 0x10 of b3 when decoded.
        addElement("bs", isOptional = true)
    }

    /**
     * Serializers listed by element index, in the same order as the addElement calls. Entry 41 is
     * Long, entry 16 is a list of MeasurementConfigSerializer, and so on. The list's length and
     * each entry's type must match what deserialize decodes at that index, or format introspection
     * will disagree with the actual reads.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        Double.serializer(),
        Double.serializer(),
        ListSerializer(String.serializer()),
        ListSerializer(Int.serializer()),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer(),
        ListSerializer(MeasurementConfigSerializer),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Boolean.serializer(),
        Int.serializer(),
        Boolean.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        String.serializer(),
        Int.serializer(),
        String.serializer(),
        Int.serializer(),
        String.serializer(),
        Int.serializer(),
        ListSerializer(Int.serializer()),
        ListSerializer(Double.serializer()),
        String.serializer(),
        Int.serializer(),
        String.serializer(),
        Long.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Double.serializer(),
        Double.serializer(),
        Double.serializer(),
        Double.serializer(),
        Double.serializer(),
        Double.serializer(),
        Boolean.serializer(),
        Double.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer()
    )

    /**
     * Builds an AdUnitInfo from the decoder in one of two ways. If the format promises sequential
     * input, all 69 elements are read in index order. Otherwise the code loops on
     * decodeElementIndex and dispatches by index. Either way it ends the structure and calls the
     * constructor with the three presence masks followed by f0 to f68.
     */
    override fun deserialize(decoder: Decoder): AdUnitInfo {

        // Every element read below goes through this composite decoder. It must be closed with
        // endStructure after the reads finish.
        val dec = decoder.beginStructure(descriptor)

        // The three presence masks. They are assigned in both branches before use, so they need no
        // initial value here.
        var b1: Int
        var b2: Int
        // Only the low five bits of b3 are ever set, for indices 64 to 68, so its largest value is
        // 0x1F.
        var b3: Int

        // Each local carries the serial name of its element in the trailing comment, and fN holds
        // element index N. An element that never arrives leaves its local at this initial value
        // and its mask bit clear.
        var f0: String? = null      // a
        var f1: String? = null      // b
        var f2: String? = null      // c
        var f3: String? = null      // d
        var f4: String? = null      // e
        // Primitive locals start at 0, 0.0 or false. A decoded zero is told apart from an absent
        // element only by its presence bit, not by the value itself.
        var f5 = 0.0                // f
        var f6 = 0.0                // g
        var f7: List<String>? = null // h
        var f8: List<Int>? = null    // i
        var f9 = 0                  // j
        var f10 = 0                 // k
        var f11 = 0                 // l
        var f12 = 0                 // m
        var f13: String? = null     // n
        var f14 = 0                 // o
        var f15 = 0                 // p
        // Element 16 is a list decoded element by element with MeasurementConfigSerializer. It
        // stays null if the element is absent.
        var f16: List<MeasurementConfig>? = null // q
        var f17 = 0                 // r
        var f18 = 0                 // s
        var f19 = 0                 // t
        var f20 = false             // u
        var f21 = 0                 // v
        var f22 = false             // w
        var f23: String? = null     // x
        var f24 = 0                 // z
        var f25 = 0                 // aa
        var f26 = 0                 // ab
        var f27 = 0                 // ac
        var f28 = 0                 // ad
        var f29 = 0                 // ae
        var f30: String? = null     // af
        var f31 = 0                 // ag
        var f32: String? = null     // ah
        var f33 = 0                 // ai
        var f34: String? = null     // aj
        var f35 = 0                 // ak
        var f36: List<Int>? = null   // al
        var f37: List<Double>? = null // am
        var f38: String? = null     // an
        var f39 = 0                 // ao
        var f40: String? = null     // ap
        // Element 41 is the only Long in the record, so it is read with decodeLongElement rather
        // than decodeIntElement.
        var f41 = 0L                // aq
        var f42: String? = null     // ar
        var f43 = 0                 // at
        var f44 = 0                 // au
        var f45: String? = null     // av
        var f46 = 0                 // aw
        var f47 = 0                 // ax
        var f48 = 0                 // ay
        var f49 = 0                 // az
        var f50 = 0.0               // ba
        var f51 = 0.0               // bb
        var f52 = 0.0               // bc
        var f53 = 0.0               // bd
        var f54 = 0.0               // be
        var f55 = 0.0               // bf
        var f56 = false             // bg
        var f57 = 0.0               // bh
        var f58: String? = null     // bi
        var f59: String? = null     // bj
        var f60: String? = null     // bk
        var f61: String? = null     // bl
        var f62: String? = null     // bm
        var f63: String? = null     // bn
        var f64: String? = null     // bo
        var f65: String? = null     // bp
        var f66: String? = null     // bq
        var f67: String? = null    // br
        var f68: String? = null     // bs

        // the decoder delivers all elements in declaration order
        val everythingRead = dec.decodeSequentially()

        // A format that reports sequential decoding supplies every element, in index order, with
        // no index prefix. In that case the code skips the lookup loop and reads indices 0 to 68
        // straight through.
        if (everythingRead) {
            // every element is present, so all presence bits are set
            b1 = 0xFFFFFFFF.toInt()
            // 0xFFFFFFFF is a Long literal in Kotlin, and toInt keeps its low 32 bits, which gives
            // -1 with all bits set. So b1 and b2 mark all 64 of indices 0 to 63 as present.
            b2 = 0xFFFFFFFF.toInt()
            // Only five elements, indices 64 to 68, map into b3, so b3 gets bits 0 to 4 set: 1 + 2
            // + 4 + 8 + 16 = 0x1F.
            b3 = 0x0000001F
            f0 = dec.decodeStringElement(descriptor, 0)
            f1 = dec.decodeStringElement(descriptor, 1)
            f2 = dec.decodeStringElement(descriptor, 2)
            f3 = dec.decodeStringElement(descriptor, 3)
            f4 = dec.decodeStringElement(descriptor, 4)
            f5 = dec.decodeDoubleElement(descriptor, 5)
            f6 = dec.decodeDoubleElement(descriptor, 6)
            // On this path each element is read exactly once, so no previous value is passed in.
            // Compare the loop branch below, which passes the earlier list along.
            f7 = dec.decodeSerializableElement(
                descriptor, 7, ListSerializer(String.serializer())
            )
            f8 = dec.decodeSerializableElement(
                descriptor, 8, ListSerializer(Int.serializer())
            )
            f9 = dec.decodeIntElement(descriptor, 9)
            f10 = dec.decodeIntElement(descriptor, 10)
            f11 = dec.decodeIntElement(descriptor, 11)
            f12 = dec.decodeIntElement(descriptor, 12)
            f13 = dec.decodeStringElement(descriptor, 13)
            f14 = dec.decodeIntElement(descriptor, 14)
            f15 = dec.decodeIntElement(descriptor, 15)
            f16 = dec.decodeSerializableElement(
                descriptor, 16, ListSerializer(MeasurementConfigSerializer)
            )
            f17 = dec.decodeIntElement(descriptor, 17)
            f18 = dec.decodeIntElement(descriptor, 18)
            f19 = dec.decodeIntElement(descriptor, 19)
            f20 = dec.decodeBooleanElement(descriptor, 20)
            f21 = dec.decodeIntElement(descriptor, 21)
            f22 = dec.decodeBooleanElement(descriptor, 22)
            f23 = dec.decodeStringElement(descriptor, 23)
            f24 = dec.decodeIntElement(descriptor, 24)
            f25 = dec.decodeIntElement(descriptor, 25)
            f26 = dec.decodeIntElement(descriptor, 26)
            f27 = dec.decodeIntElement(descriptor, 27)
            f28 = dec.decodeIntElement(descriptor, 28)
            f29 = dec.decodeIntElement(descriptor, 29)
            f30 = dec.decodeStringElement(descriptor, 30)
            f31 = dec.decodeIntElement(descriptor, 31)
            f32 = dec.decodeStringElement(descriptor, 32)
            f33 = dec.decodeIntElement(descriptor, 33)
            f34 = dec.decodeStringElement(descriptor, 34)
            f35 = dec.decodeIntElement(descriptor, 35)
            f36 = dec.decodeSerializableElement(
                descriptor, 36, ListSerializer(Int.serializer())
            )
            f37 = dec.decodeSerializableElement(
                descriptor, 37, ListSerializer(Double.serializer())
            )
            f38 = dec.decodeStringElement(descriptor, 38)
            f39 = dec.decodeIntElement(descriptor, 39)
            f40 = dec.decodeStringElement(descriptor, 40)
            // This read must use the Long method because childSerializers lists Long.serializer()
            // at index 41.
            f41 = dec.decodeLongElement(descriptor, 41)
            f42 = dec.decodeStringElement(descriptor, 42)
            f43 = dec.decodeIntElement(descriptor, 43)
            f44 = dec.decodeIntElement(descriptor, 44)
            f45 = dec.decodeStringElement(descriptor, 45)
            f46 = dec.decodeIntElement(descriptor, 46)
            f47 = dec.decodeIntElement(descriptor, 47)
            f48 = dec.decodeIntElement(descriptor, 48)
            f49 = dec.decodeIntElement(descriptor, 49)
            f50 = dec.decodeDoubleElement(descriptor, 50)
            f51 = dec.decodeDoubleElement(descriptor, 51)
            f52 = dec.decodeDoubleElement(descriptor, 52)
            f53 = dec.decodeDoubleElement(descriptor, 53)
            f54 = dec.decodeDoubleElement(descriptor, 54)
            f55 = dec.decodeDoubleElement(descriptor, 55)
            f56 = dec.decodeBooleanElement(descriptor, 56)
            f57 = dec.decodeDoubleElement(descriptor, 57)
            f58 = dec.decodeStringElement(descriptor, 58)
            f59 = dec.decodeStringElement(descriptor, 59)
            f60 = dec.decodeStringElement(descriptor, 60)
            f61 = dec.decodeStringElement(descriptor, 61)
            f62 = dec.decodeStringElement(descriptor, 62)
            f63 = dec.decodeStringElement(descriptor, 63)
            f64 = dec.decodeStringElement(descriptor, 64)
            f65 = dec.decodeStringElement(descriptor, 65)
            f66 = dec.decodeStringElement(descriptor, 66)
            f67 = dec.decodeStringElement(descriptor, 67)
            // The last sequential read is index 68. After it the structure is complete and control
            // falls through to endStructure.
            f68 = dec.decodeStringElement(descriptor, 68)
        } else {
            // On the indexed path every mask starts empty, and a bit is OR-ed in only when its
            // element is actually decoded. This is how absent elements are recorded.
            b1 = 0
            b2 = 0
            b3 = 0
            // The loop runs until the decoder reports that no elements remain. Elements may arrive
            // in any order, and each branch sets only its own local and bit.
            loop@ while (true) {
                // decodeElementIndex returns the descriptor index of the next element. Any value
                // outside 0 to 68 that is not DECODE_DONE reaches the else branch, which throws
                // UnknownFieldException carrying that index and aborts decoding before
                // endStructure.
                when (val i = dec.decodeElementIndex(descriptor)) {
                    // DECODE_DONE ends the loop. Any element that never appeared keeps its initial
                    // value and has a clear mask bit.
                    CompositeDecoder.DECODE_DONE -> {
                        break@loop
                    }

                    0 -> {
                        f0 = dec.decodeStringElement(descriptor, 0)
                        // Index 0 maps to bit 0 of b1, which is 0x0001. If the same element
                        // appears again, the later value overwrites f0 and the bit is simply set
                        // again.
                        b1 = b1 or 0x0001
                    }

                    1 -> {
                        f1 = dec.decodeStringElement(descriptor, 1)
                        b1 = b1 or 0x0002
                    }

                    2 -> {
                        f2 = dec.decodeStringElement(descriptor, 2)
                        b1 = b1 or 0x0004
                    }

                    3 -> {
                        f3 = dec.decodeStringElement(descriptor, 3)
                        b1 = b1 or 0x0008
                    }

                    4 -> {
                        f4 = dec.decodeStringElement(descriptor, 4)
                        b1 = b1 or 0x0010
                    }

                    5 -> {
                        f5 = dec.decodeDoubleElement(descriptor, 5)
                        b1 = b1 or 0x0020
                    }

                    6 -> {
                        f6 = dec.decodeDoubleElement(descriptor, 6)
                        b1 = b1 or 0x0040
                    }

                    7 -> {
                        // For list elements the list already decoded is passed as the previous
                        // value. If an element occurs twice, the decoder is therefore given the
                        // earlier list along with the new input.
                        f7 = dec.decodeSerializableElement(
                            descriptor, 7, ListSerializer(String.serializer()), f7
                        )
                        b1 = b1 or 0x0080
                    }

                    8 -> {
                        f8 = dec.decodeSerializableElement(
                            descriptor, 8, ListSerializer(Int.serializer()), f8
                        )
                        b1 = b1 or 0x0100
                    }

                    9 -> {
                        f9 = dec.decodeIntElement(descriptor, 9)
                        b1 = b1 or 0x0200
                    }

                    10 -> {
                        f10 = dec.decodeIntElement(descriptor, 10)
                        b1 = b1 or 0x0400
                    }

                    11 -> {
                        f11 = dec.decodeIntElement(descriptor, 11)
                        b1 = b1 or 0x0800
                    }

                    12 -> {
                        f12 = dec.decodeIntElement(descriptor, 12)
                        b1 = b1 or 0x1000
                    }

                    13 -> {
                        f13 = dec.decodeStringElement(descriptor, 13)
                        b1 = b1 or 0x2000
                    }

                    14 -> {
                        f14 = dec.decodeIntElement(descriptor, 14)
                        b1 = b1 or 0x4000
                    }

                    15 -> {
                        f15 = dec.decodeIntElement(descriptor, 15)
                        // Index 15 is bit 15, which is 0x8000. The mask values double with each
                        // index: index 16 is 0x10000 and index 17 is 0x20000.
                        b1 = b1 or 0x8000
                    }

                    16 -> {
                        f16 = dec.decodeSerializableElement(
                            descriptor, 16, ListSerializer(MeasurementConfigSerializer), f16
                        )
                        b1 = b1 or 0x10000
                    }

                    17 -> {
                        f17 = dec.decodeIntElement(descriptor, 17)
                        b1 = b1 or 0x20000
                    }

                    18 -> {
                        f18 = dec.decodeIntElement(descriptor, 18)
                        b1 = b1 or 0x40000
                    }

                    19 -> {
                        f19 = dec.decodeIntElement(descriptor, 19)
                        b1 = b1 or 0x80000
                    }

                    20 -> {
                        f20 = dec.decodeBooleanElement(descriptor, 20)
                        b1 = b1 or 0x100000
                    }

                    21 -> {
                        f21 = dec.decodeIntElement(descriptor, 21)
                        b1 = b1 or 0x200000
                    }

                    22 -> {
                        f22 = dec.decodeBooleanElement(descriptor, 22)
                        b1 = b1 or 0x400000
                    }

                    23 -> {
                        f23 = dec.decodeStringElement(descriptor, 23)
                        b1 = b1 or 0x800000
                    }

                    24 -> {
                        f24 = dec.decodeIntElement(descriptor, 24)
                        b1 = b1 or 0x1000000
                    }

                    25 -> {
                        f25 = dec.decodeIntElement(descriptor, 25)
                        b1 = b1 or 0x2000000
                    }

                    26 -> {
                        f26 = dec.decodeIntElement(descriptor, 26)
                        b1 = b1 or 0x4000000
                    }

                    27 -> {
                        f27 = dec.decodeIntElement(descriptor, 27)
                        b1 = b1 or 0x8000000
                    }

                    28 -> {
                        f28 = dec.decodeIntElement(descriptor, 28)
                        b1 = b1 or 0x10000000
                    }

                    29 -> {
                        f29 = dec.decodeIntElement(descriptor, 29)
                        b1 = b1 or 0x20000000
                    }

                    30 -> {
                        f30 = dec.decodeStringElement(descriptor, 30)
                        b1 = b1 or 0x40000000
                    }

                    31 -> {
                        f31 = dec.decodeIntElement(descriptor, 31)
                        // Index 31 is the sign bit of an Int. 0x80000000 does not fit in Int, so
                        // it is written as a Long and toInt gives Int.MIN_VALUE, which has only
                        // bit 31 set.
                        b1 = b1 or 0x80000000.toInt()
                    }

                    32 -> {
                        f32 = dec.decodeStringElement(descriptor, 32)
                        // Index 32 moves to the second mask word. It is bit 32 % 32 = 0 of b2,
                        // giving 0x0001.
                        b2 = b2 or 0x0001
                    }

                    33 -> {
                        f33 = dec.decodeIntElement(descriptor, 33)
                        b2 = b2 or 0x0002
                    }

                    34 -> {
                        f34 = dec.decodeStringElement(descriptor, 34)
                        b2 = b2 or 0x0004
                    }

                    35 -> {
                        f35 = dec.decodeIntElement(descriptor, 35)
                        b2 = b2 or 0x0008
                    }

                    36 -> {
                        f36 = dec.decodeSerializableElement(
                            descriptor, 36, ListSerializer(Int.serializer()), f36
                        )
                        b2 = b2 or 0x0010
                    }

                    37 -> {
                        f37 = dec.decodeSerializableElement(
                            descriptor, 37, ListSerializer(Double.serializer()), f37
                        )
                        b2 = b2 or 0x0020
                    }

                    38 -> {
                        f38 = dec.decodeStringElement(descriptor, 38)
                        b2 = b2 or 0x0040
                    }

                    39 -> {
                        f39 = dec.decodeIntElement(descriptor, 39)
                        b2 = b2 or 0x0080
                    }

                    40 -> {
                        f40 = dec.decodeStringElement(descriptor, 40)
                        b2 = b2 or 0x0100
                    }

                    41 -> {
                        f41 = dec.decodeLongElement(descriptor, 41)
                        // Worked example: index 41 goes to word 41 / 32 = 1, which is b2, at bit
                        // 41 % 32 = 9. That bit is 1 shl 9 = 0x0200.
                        b2 = b2 or 0x0200
                    }

                    42 -> {
                        f42 = dec.decodeStringElement(descriptor, 42)
                        b2 = b2 or 0x0400
                    }

                    43 -> {
                        f43 = dec.decodeIntElement(descriptor, 43)
                        b2 = b2 or 0x0800
                    }

                    44 -> {
                        f44 = dec.decodeIntElement(descriptor, 44)
                        b2 = b2 or 0x1000
                    }

                    45 -> {
                        f45 = dec.decodeStringElement(descriptor, 45)
                        b2 = b2 or 0x2000
                    }

                    46 -> {
                        f46 = dec.decodeIntElement(descriptor, 46)
                        b2 = b2 or 0x4000
                    }

                    47 -> {
                        f47 = dec.decodeIntElement(descriptor, 47)
                        b2 = b2 or 0x8000
                    }

                    48 -> {
                        f48 = dec.decodeIntElement(descriptor, 48)
                        b2 = b2 or 0x10000
                    }

                    49 -> {
                        f49 = dec.decodeIntElement(descriptor, 49)
                        b2 = b2 or 0x20000
                    }

                    50 -> {
                        f50 = dec.decodeDoubleElement(descriptor, 50)
                        b2 = b2 or 0x40000
                    }

                    51 -> {
                        f51 = dec.decodeDoubleElement(descriptor, 51)
                        b2 = b2 or 0x80000
                    }

                    52 -> {
                        f52 = dec.decodeDoubleElement(descriptor, 52)
                        b2 = b2 or 0x100000
                    }

                    53 -> {
                        f53 = dec.decodeDoubleElement(descriptor, 53)
                        b2 = b2 or 0x200000
                    }

                    54 -> {
                        f54 = dec.decodeDoubleElement(descriptor, 54)
                        b2 = b2 or 0x400000
                    }

                    55 -> {
                        f55 = dec.decodeDoubleElement(descriptor, 55)
                        b2 = b2 or 0x800000
                    }

                    56 -> {
                        f56 = dec.decodeBooleanElement(descriptor, 56)
                        b2 = b2 or 0x1000000
                    }

                    57 -> {
                        f57 = dec.decodeDoubleElement(descriptor, 57)
                        b2 = b2 or 0x2000000
                    }

                    58 -> {
                        f58 = dec.decodeStringElement(descriptor, 58)
                        b2 = b2 or 0x4000000
                    }

                    59 -> {
                        f59 = dec.decodeStringElement(descriptor, 59)
                        b2 = b2 or 0x8000000
                    }

                    60 -> {
                        f60 = dec.decodeStringElement(descriptor, 60)
                        b2 = b2 or 0x10000000
                    }

                    61 -> {
                        f61 = dec.decodeStringElement(descriptor, 61)
                        b2 = b2 or 0x20000000
                    }

                    62 -> {
                        f62 = dec.decodeStringElement(descriptor, 62)
                        b2 = b2 or 0x40000000
                    }

                    63 -> {
                        f63 = dec.decodeStringElement(descriptor, 63)
                        // Index 63 is bit 31 of b2. It needs the same Long-to-Int conversion as
                        // index 31 does in b1.
                        b2 = b2 or 0x80000000.toInt()
                    }

                    64 -> {
                        f64 = dec.decodeStringElement(descriptor, 64)
                        // Index 64 starts the third word, b3, at bit 64 % 32 = 0.
                        b3 = b3 or 0x0001
                    }

                    65 -> {
                        f65 = dec.decodeStringElement(descriptor, 65)
                        b3 = b3 or 0x0002
                    }

                    66 -> {
                        f66 = dec.decodeStringElement(descriptor, 66)
                        b3 = b3 or 0x0004
                    }

                    67 -> {
                        f67 = dec.decodeStringElement(descriptor, 67)
                        b3 = b3 or 0x0008
                    }

                    68 -> {
                        f68 = dec.decodeStringElement(descriptor, 68)
                        // Index 68 is the highest valid index and sets bit 4 of b3, which is 0x10.
                        // Any larger index falls to the else branch.
                        b3 = b3 or 0x0010
                    }

                    else -> throw UnknownFieldException(i)
                }
            }
        }

        // This closes the structure opened by beginStructure and runs on both paths. It is not
        // reached when an UnknownFieldException or a decoding error escapes the loop.
        dec.endStructure(descriptor)

        // The three masks come first, then f0 to f68 in index order. The argument order must match
        // AdUnitInfo's constructor position by position, because many neighbouring arguments share
        // a type and a shift would still compile.
        return AdUnitInfo(
            b1, b2, b3, f0, f1, f2, f3, f4, f5, f6,

            f7, f8, f9, f10, f11, f12, f13, f14, f15, f16,
            f17, f18, f19, f20, f21, f22, f23, f24, f25, f26,
            f27, f28, f29, f30, f31, f32, f33, f34, f35, f36,
            f37, f38, f39, f40, f41, f42, f43, f44, f45, f46,
            f47, f48, f49, f50, f51, f52, f53, f54, f55, f56,
            f57, f58, f59, f60, f61, f62,

            f63, f64, f65, f66, f67, f68, null
        )
    }

    /**
     * Writes an AdUnitInfo as one structure under the same descriptor used for decoding. This
     * keeps element indices and names consistent between encoding and decoding.
     */
    override fun serialize(encoder: Encoder, value: AdUnitInfo) {
        val compSerialize = encoder.beginStructure(descriptor)
        // The writes for each element happen inside AdUnitInfo.writeSelf. It receives the open
        // composite encoder and this descriptor, and must finish before the structure is ended on
        // the next line.
        AdUnitInfo.writeSelf(value, compSerialize, descriptor)
        compSerialize.endStructure(descriptor)
    }
}
