package fenrador.renderer.pixel_map

import fenrador.misc.UByteBuffer
import fenrador.renderer.pixel_map.codec.PixelCodec
import fenrador.renderer.pixel_map.codec.RGBACodec
import fenrador.renderer.pixel_map.codec.RGBCodec

/**
 * Pixels row by row from the top, 3 bytes a pixel for RGB and 4 for RGBA.
 */
class PixelMap(val width: Int, val height: Int, val pixelCodec: PixelCodec, val bytes: UByteBuffer) {
    companion object {
        /**
         * data needs width × height × 3 bytes, so a 2 by 2 map takes 12.
         */
        fun RGB(width: Int, height: Int, data: UByteArray) = PixelMap(width, height, RGBCodec, UByteBuffer(data))

        fun RGBA(width: Int, height: Int, data: UByteArray) = PixelMap(width, height, RGBACodec, UByteBuffer(data))
    }
}
