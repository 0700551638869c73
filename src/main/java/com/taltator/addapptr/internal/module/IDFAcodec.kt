/*
 * Turns a string into text over a 64-character alphabet. It reads each character's low eight bits,
 * least significant first, as one bit stream and emits one alphabet character per six bits.
 */
package com.taltator.addapptr.internal.module

internal object IDFAcodec {
    private const val coder = "oNy16IVpCkjG8auTxw0e4Bz53*mcbQlD(OsKi~nrZh9vqU2Ag_fLYJEXHFWR7tSP"
    fun encodeIdfa(string: String): String {
        val encoded = CharArray(1024)
        var counter = 0
        var encodedLength = 0
        var mask = 0b00000001
        // Packs the bits of the input into 6-bit groups, each mapped to a character of the coder alphabet
        while (counter < string.length) {
            var encodedChar = 0
            for (cycle in 0 until 6) {
                if ((string[counter].code and mask) != 0) {
                    encodedChar = encodedChar or (0b00000001 shl cycle)
                }
                // After a character's eighth bit, the mask wraps to bit 0 of the next character.
                // So three input characters (24 bits) give four output characters.
                if (mask == 0b10000000) {
                    counter++
                    mask = 0b00000001
                } else {
                    mask = mask shl 1
                }
            }
            encoded[encodedLength] = coder[encodedChar]
            encodedLength++
        }
        // The NUL marks the end of the written output, and splitting on it drops the unused tail
        // of the 1024-slot buffer.
        encoded[encodedLength] = 0x00.toChar()
        return String(encoded).split("\u0000")[0]
    }
}
