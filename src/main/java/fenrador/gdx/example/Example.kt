/*
 * Runs a one-frame demo. main opens a SIZE by SIZE libGDX window, and create calls frame with the
 * image path and the output folder. frame builds three materials (flat colour, albedo texture,
 * albedo plus a flat normal map) and one coloured, textured square that carries tangents. It draws
 * them with the OpenGL renderer and saves the back buffer as screen.png. It then draws onto a copy
 * of the image with the pixmap renderer and saves pixmap.png.
 */
package fenrador.gdx.example

import fenrador.gdx.renderer.impl.GdxPixmapRenderer2D
import fenrador.gdx.renderer.impl.GdxRenderer2D
import fenrador.gdx.renderer.impl.GdxTextureLoader
import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.color.float32.Color4f
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.float32.Vector3f
import fenrador.math.vector.int32.Vector2i
import fenrador.renderer.Environment
import fenrador.renderer.material.Material
import fenrador.renderer.pixel_map.PixelMap
import fenrador.renderer.vector.Geometry
import fenrador.renderer.vector.VectorGraphic
import fenrador.renderer.vector.VertexAttributes
import fenrador.renderer.vector.Vertices
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import java.io.File
import java.util.zip.Deflater

/**
 * Opens a small window and in one frame draws each kind of drawing on screen and into a pixmap,
 * saves both as PNG and exits. Arguments: an image file and an output folder.
 */
object Example {
    private const val SIZE = 256

    @JvmStatic
    fun main(args: Array<String>) {
        val config = Lwjgl3ApplicationConfiguration()
        config.disableAudio(true)
        config.setWindowedMode(SIZE, SIZE)
        Lwjgl3Application(object : ApplicationAdapter() {
            override fun create() {
                try {
                    // args[0] is the image path and args[1] the output folder; the finally makes
                    // the application exit even when loading or drawing throws.
                    frame(args[0], File(args[1]))
                } finally {
                    Gdx.app.exit()
                }
            }
        }, config)
    }

    private fun quad(x: Float, y: Float, size: Float) =
        Quad(Vector2f(x, y), Vector2f(x + size, y), Vector2f(x + size, y + size), Vector2f(x, y + size))

    /**
     * The scale multiplies x and y before the shift in data[6] and data[7], so move(0.1f, 1.1f)
     * puts the 0.8-unit square's corner at (0.1, 1.1).
     */
    private fun move(x: Float, y: Float, scale: Float = 1f) =
        Matrix3f(floatArrayOf(scale, 0f, 0f, 0f, scale, 0f, x, y, 1f))

    private fun frame(image: String, out: File) {
        val albedo = GdxTextureLoader.load(image)
        // A single RGB texel of 128, 128, 255, the common encoding of a normal pointing straight
        // out of the surface.
        val flatNormals = PixelMap.RGB(1, 1, ubyteArrayOf(128u, 128u, 255u))
        val colored = Material(Color4f(0.9f, 0.6f, 0.1f, 1f))
        val textured = Material(albedoMap = albedo)
        val lit = Material(albedoMap = albedo, normalMap = flatNormals)
        // Two triangles of a unit square; each vertex: x, y, r, g, b, a, u, v, tangent x, tangent y
        val vertices = Vertices(
            VertexAttributes(true, true, true), floatArrayOf(
                0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f, 1f, 0f,
                0.8f, 0f, 0f, 1f, 0f, 1f, 1f, 1f, 1f, 0f,
                0.8f, 0.8f, 0f, 0f, 1f, 1f, 1f, 0f, 1f, 0f,
                0f, 0.8f, 1f, 1f, 1f, 1f, 0f, 0f, 1f, 0f
            )
        )
        val geometry = Geometry(vertices, ushortArrayOf(0u, 1u, 2u, 2u, 3u, 0u))

        val renderer = GdxRenderer2D()
        renderer.viewPort = Dimension2i(Gdx.graphics.width, Gdx.graphics.height)
        // Four world units across with the origin at the lower left; the light one unit above the middle
        val projection = Matrix3f(floatArrayOf(0.5f, 0f, 0f, 0f, 0.5f, 0f, -1f, -1f, 1f))
        renderer.environment = Environment(Matrix3f.IDENTITY, projection, Color4f(0.1f, 0.1f, 0.2f, 1f), Vector3f(2f, 2f, 1f))
        renderer.clear()
        renderer.drawQuad(colored, quad(0.1f, 0.1f, 0.8f))
        renderer.drawQuad(textured, quad(1.1f, 0.1f, 0.8f))
        renderer.drawTriangle(textured, Triangle(Vector2f(2.1f, 0.1f), Vector2f(2.9f, 0.1f), Vector2f(2.1f, 0.9f)))
        renderer.drawQuad(lit, quad(3.1f, 0.1f, 0.8f))
        renderer.drawGraphic(VectorGraphic(geometry, colored), move(0.1f, 1.1f))
        renderer.drawGraphic(VectorGraphic(geometry, textured), move(1.1f, 1.1f))
        renderer.drawGraphic(VectorGraphic(geometry, lit), move(2.1f, 1.1f))
        // The box holds the left half of the top quarter, in pixel rows from the top
        renderer.scissor = Box2i(Vector2i(0, 0), Vector2i(SIZE / 2 - 1, SIZE / 4 - 1))
        // World x 0.1 to 1.9 and y 2.1 to 3.9 map to pixels about 6 to 122 across, in the top
        // half. The box covers columns 0 to 127 and rows 0 to 63, so only the quad's top strip
        // stays.
        renderer.drawQuad(colored, quad(0.1f, 2.1f, 1.8f))
        // Cleared before flush; the scissor test in GdxRenderer2DTest shows that queued draws keep
        // the box they were made under.
        renderer.scissor = null
        renderer.flush()

        out.mkdirs()
        val screenFile = File(out, "screen.png")
        val screen = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.backBufferWidth, Gdx.graphics.backBufferHeight)
        // The last argument flips the rows, since the framebuffer read starts at the bottom row.
        PixmapIO.writePNG(Gdx.files.absolute(screenFile.absolutePath), screen, Deflater.DEFAULT_COMPRESSION, true)
        println(screenFile)

        val canvas = Pixmap(Gdx.files.internal(image))
        val software = GdxPixmapRenderer2D(canvas)
        // The width serves for both axes; the pixmap renderer refuses pixmaps that are not square,
        // as its test checks.
        val size = canvas.width.toFloat()
        software.environment = Environment(viewMatrix = move(size / 16, size / 16))
        // The box is inclusive and reaches three quarters of each side, e.g. pixel 192 for a
        // 256-pixel image.
        software.scissor = Box2i(Vector2i(0, 0), Vector2i(canvas.width * 3 / 4, canvas.height * 3 / 4))
        software.drawTriangle(colored, Triangle(Vector2f(0f, 0f), Vector2f(size / 2, 0f), Vector2f(0f, size / 2)))
        software.drawQuad(Material(Color4f(0.2f, 0.8f, 0.3f, 1f)), quad(size / 2, size / 2, size / 2))
        // The square's 0.8 side scaled by size / 2 is 0.4 of the image. For a 256-wide image that
        // is 102.4 pixels starting at x 128, plus the 16-pixel view shift.
        software.drawGraphic(VectorGraphic(geometry, Material(Color4f(0.3f, 0.4f, 0.9f, 1f))), move(size / 2, 0f, size / 2))
        val pixmapFile = File(out, "pixmap.png")
        PixmapIO.writePNG(Gdx.files.absolute(pixmapFile.absolutePath), canvas)
        println(pixmapFile)

        renderer.dispose()
        software.dispose()
        canvas.dispose()
        screen.dispose()
    }
}
