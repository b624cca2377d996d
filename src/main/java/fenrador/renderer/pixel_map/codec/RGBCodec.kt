/*
 * Layout tag for three bytes a pixel: red, green, then blue.
 */
package fenrador.renderer.pixel_map.codec

object RGBCodec : PixelCodec
