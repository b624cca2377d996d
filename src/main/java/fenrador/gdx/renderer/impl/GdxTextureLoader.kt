package fenrador.gdx.renderer.impl

import fenrador.misc.toUByteArray
import fenrador.renderer.pixel_map.PixelMap
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Pixmap
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
object GdxTextureLoader {
	fun load(path : String) : PixelMap {
		// The path is resolved as an internal file, relative to the application's bundled assets.
		val pixmap = Pixmap(Gdx.files.internal(path))

		// Only 8-bit RGB and RGBA pixmaps map to a PixelMap; any other format throws.
		// The pixels are copied out, so the pixmap is disposed either way.
		try {
			return when(pixmap.format) {
				Pixmap.Format.RGB888 -> PixelMap.RGB(pixmap.width, pixmap.height, pixmap.pixels.toUByteArray())
				Pixmap.Format.RGBA8888 -> PixelMap.RGBA(pixmap.width, pixmap.height, pixmap.pixels.toUByteArray())
				else -> throw Exception("Unsupported gdx format: ${pixmap.format}")
			}
		} finally {
			pixmap.dispose()
		}
	}
}
