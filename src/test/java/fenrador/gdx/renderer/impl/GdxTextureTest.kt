/*
 * Tests GdxTextureLoader and GdxTextureProvider in a hidden GL window. load writes a one-row PNG
 * of the given ARGB ints into a temporary folder and loads it back as a PixelMap. The provider
 * test uploads PixelMaps as textures and checks reuse and format errors.
 */
package fenrador.gdx.renderer.impl

import fenrador.misc.UByteBuffer
import fenrador.renderer.pixel_map.PixelMap
import fenrador.renderer.pixel_map.codec.*
import fenrador.runOnGl
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class GdxTextureTest {
    @TempDir
    lateinit var folder: File

    private fun load(type: Int, vararg argb: Int): PixelMap {
        val image = BufferedImage(argb.size, 1, type)
        argb.forEachIndexed { x, color -> image.setRGB(x, 0, color) }
        val file = File(folder, "$type.png")
        ImageIO.write(image, "png", file)
        return GdxTextureLoader.load(file.absolutePath)
    }

    @Test
    fun loaderReadsRgbAndRgbaImages() = runOnGl {
        val rgb = load(BufferedImage.TYPE_INT_RGB, 0xff0000, 0x0000ff)
        assertEquals(listOf(RGBCodec, 2, 1), listOf(rgb.pixelCodec, rgb.width, rgb.height))
        // Bytes come out as red, green, blue per pixel, so 0xff0000 then 0x0000ff read 255, 0, 0,
        // 0, 0, 255.
        assertEquals(listOf<UByte>(255u, 0u, 0u, 0u, 0u, 255u), rgb.bytes.data.toList())
        val rgba = load(BufferedImage.TYPE_INT_ARGB, 0x80102030.toInt())
        assertEquals(RGBACodec, rgba.pixelCodec)
        // ARGB 0x80102030 is reordered to red 0x10, green 0x20, blue 0x30, then alpha 0x80.
        assertEquals(listOf<UByte>(0x10u, 0x20u, 0x30u, 0x80u), rgba.bytes.data.toList())
        val error = assertThrows(Exception::class.java) { load(BufferedImage.TYPE_BYTE_GRAY, 0x808080) }
        assertEquals("Unsupported gdx format: Alpha", error.message)
    }

    @Test
    fun providerUploadsEachPixelMapOnce() = runOnGl {
        val provider = GdxTextureProvider()
        val rgb = PixelMap.RGB(3, 2, UByteArray(3 * 2 * 3) { 200u })
        val texture = provider.get(rgb)
        assertEquals(listOf(3, 2), listOf(texture.width, texture.height))
        // The same PixelMap instance yields the same texture object rather than a second upload.
        assertSame(texture, provider.get(rgb))
        assertEquals(4, provider.get(PixelMap.RGBA(1, 4, UByteArray(4 * 4))).height)
        val other = PixelMap(1, 1, object : PixelCodec {}, UByteBuffer(UByteArray(1)))
        val error = assertThrows(Exception::class.java) { provider.get(other) }
        assertTrue(error.message!!.startsWith("Unsupported format"), error.message)
    }
}
