/*
 * Wraps an unsigned byte array, such as a PixelMap's pixel bytes.
 */
package fenrador.misc

class UByteBuffer(val data: UByteArray)
