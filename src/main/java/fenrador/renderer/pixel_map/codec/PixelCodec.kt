/*
 * Marks a PixelMap's byte layout; RGBCodec and RGBACodec implement it.
 */
package fenrador.renderer.pixel_map.codec

interface PixelCodec
