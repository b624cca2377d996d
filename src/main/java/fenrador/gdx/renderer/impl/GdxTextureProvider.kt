package fenrador.gdx.renderer.impl

import fenrador.renderer.pixel_map.PixelMap
import fenrador.renderer.pixel_map.codec.RGBACodec
import fenrador.renderer.pixel_map.codec.RGBCodec

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture

import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
class GdxTextureProvider {
    companion object {
        val config = GdxTextureConfig(
            uWrap = Texture.TextureWrap.Repeat,
            vWrap = Texture.TextureWrap.Repeat,
            minFilter = Texture.TextureFilter.MipMapNearestLinear,
            magFilter = Texture.TextureFilter.Linear,
            anisotropicFilter = 1f,
        )
    }

    private val map = mutableMapOf<PixelMap, Texture>()

    fun get(bitmap: PixelMap): Texture {
        // Textures are cached per PixelMap key, so lookups depend on its equals and hashCode;
        // entries are disposed only with the provider.
        return map.getOrPut(bitmap) {
            createTexture(bitmap)
        }
    }

    fun dispose() {
        map.values.forEach { it.dispose() }
        map.clear()
    }

    private fun pixmapToTexture(pixmap: Pixmap): Texture {
        // Passing true builds mipmaps, which the MipMap minification filter in config needs.
        val texture = Texture(pixmap, true)
        // The pixmap is disposed right after upload; the texture keeps no use for it.
        pixmap.dispose()

        texture.setWrap(config.uWrap, config.vWrap)
        texture.setFilter(config.minFilter, config.magFilter)
        texture.setAnisotropicFilter(config.anisotropicFilter)
        return texture
    }

    private fun createTexture(bitmap: PixelMap): Texture {
        val gdxFormat = when (bitmap.pixelCodec) {
            RGBACodec -> Pixmap.Format.RGBA8888
            RGBCodec -> Pixmap.Format.RGB888
            else -> throw Exception("Unsupported format: ${bitmap.pixelCodec}")
        }

        val pixmap = Pixmap(bitmap.width, bitmap.height, gdxFormat)
        // The bytes are written at the buffer's position and flip() resets it to zero, so the
        // texture upload reads from the start; without flip the upload would read past the data.
        pixmap.pixels.put(bitmap.bytes.data.asByteArray())
        pixmap.pixels.flip()

        return pixmapToTexture(pixmap)
    }
}
