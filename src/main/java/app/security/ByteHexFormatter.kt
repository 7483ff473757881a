/*
 * Turns one byte into two lowercase hex digits: -1 becomes "ff", and 10 becomes "a", padded to
 * "0a".
 */
package app.security

object ByteHexFormatter {
    fun formatByte(b: Byte): String {
        val hex = Integer.toHexString(b.toInt() and 0xff)
        return hex.padStart(2, '0')
    }
}
