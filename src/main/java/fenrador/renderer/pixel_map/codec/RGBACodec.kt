/*
 * Layout tag for four bytes a pixel: red, green, blue, alpha.
 */
package fenrador.renderer.pixel_map.codec

object RGBACodec : PixelCodec
