/*
 * Hashes a text's UTF-8 bytes with SHA-256 and joins ByteHexFormatter's string for each byte;
 * callers share the single instance shaInstance returns.
 */
package app.blacklist

import app.security.ByteHexFormatter
import java.security.MessageDigest

/** SHA-256 of a text as lower-case hex. */
class HashProvider private constructor() {
    fun hash(text: String): String? =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { ByteHexFormatter.formatByte(it) }

    companion object {
        private val sha = HashProvider()

        fun shaInstance(): HashProvider? = sha
    }
}
