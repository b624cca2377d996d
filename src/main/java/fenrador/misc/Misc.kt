package fenrador.misc

import java.nio.ByteBuffer

/**
 * When a and b are equal, b is returned.
 */
fun min(a: Int, b: Int) = if (a < b) a else b

/**
 * Copies the remaining bytes; the buffer's position is left as it was.
 */
fun ByteBuffer.toUByteArray(): UByteArray {
    // Sized to the bytes between position and limit only.
    val bytes = ByteArray(remaining())
    // Reading through duplicate moves the copy's position, not this buffer's.
    duplicate().get(bytes)
    return bytes.asUByteArray()
}
