package device.info

object HexUtil {

    /**
     * Transform a sequence of 8-bit bytes into hex characters.
     */
    @ExperimentalUnsignedTypes
    @JvmStatic
    fun encodeHex(bytes: ByteArray): CharArray
            = bytes.asUByteArray().joinToString(separator = "") { it.toString(16).padStart(2, '0') }
        .toCharArray()

    /**
     * Transform a hex string to an array of bytes.
     *
     * @param hex the hex input. Must have an even number of characters in the range `[0-9a-fA-F]`.
     */
    @JvmStatic
    fun decodeHex(hex: String): ByteArray {
        // An odd length is rejected up front; a non-hex character throws from hexDigitToInt.
        require(hex.length % 2 == 0) {"Unexpected hex string: $hex"}

        // For example, "0aFF" decodes to [10, -1], because 255 wraps to -1 as a signed byte.
        return ByteArray(hex.length/2) {
            (16 * hexDigitToInt(hex[it*2]) + hexDigitToInt(hex[it*2 + 1])).toByte()
        }
    }

    /**
     * Both letter cases are accepted.
     */
    @JvmStatic
    fun hexDigitToInt(ch: Char): Int = when (ch) {
        in '0'..'9' -> ch - '0'
        in 'a'..'f' -> ch - 'a' + 10
        in 'A'..'F' -> ch - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $ch")
    }
}
