/*
 * Tests the OpenGL renderer in a hidden 64-pixel window. render sets a full-window viewport with
 * pixelProjection, so one world unit is one pixel, y up from the bottom-left. It clears to black,
 * runs the body and disposes. Each test draws, flushes and samples pixels with assertPixels.
 */
package fenrador.gdx.renderer.impl

import fenrador.*
import fenrador.math.axis_aligned.int32.*
import fenrador.math.color.float32.Color4f
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.*
import fenrador.math.vector.int32.Vector2i
import fenrador.renderer.Environment
import fenrador.renderer.material.Material
import fenrador.renderer.pixel_map.PixelMap
import fenrador.renderer.vector.*
import com.badlogic.gdx.graphics.Color
import org.junit.jupiter.api.Test

class GdxRenderer2DTest {
    private val red = Material(Color4f(1f, 0f, 0f, 1f))
    private val green = Material(Color4f(0f, 1f, 0f, 1f))

    /**
     * Maps 0 to size world units onto -1 to 1, e.g. with size 64, x 32 becomes 32 * 2 / 64 - 1 =
     * 0, the centre.
     */
    private fun pixelProjection(size: Int) = Matrix3f(floatArrayOf(2f / size, 0f, 0f, 0f, 2f / size, 0f, -1f, -1f, 1f))

    /**
     * Height is the byte count over 3 bytes a pixel over the width, e.g. 12 bytes at width 2 give
     * 2 rows.
     */
    private fun rgb(width: Int, vararg bytes: Int) = PixelMap.RGB(width, bytes.size / 3 / width, UByteArray(bytes.size) { bytes[it].toUByte() })

    /**
     * A renderer over the whole window, one pixel a world unit, y up, on black.
     */
    private fun render(body: (GdxRenderer2D) -> Unit) = runOnGl {
        val renderer = GdxRenderer2D()
        renderer.viewPort = Dimension2i(SIZE, SIZE)
        renderer.environment = Environment(projectionMatrix = pixelProjection(SIZE), backgroundColor = Color4f(0f, 0f, 0f, 1f))
        renderer.clear()
        body(renderer)
        renderer.dispose()
    }

    @Test
    fun viewPortAndEnvironmentPlaceTheDrawing() = render { renderer ->
        renderer.viewPort = Dimension2i(SIZE / 2, SIZE / 2)
        // Viewport is the lower-left 32 pixels, the view shifts by 8 and the projection spans 32
        // units, so the 16-unit quad covers pixels 8 to 24. (40, 40) is outside the viewport yet
        // blue, so clear fills the whole window.
        renderer.environment = Environment(translation(8f, 8f), pixelProjection(SIZE / 2), Color4f(0f, 0f, 1f, 1f))
        renderer.clear()
        renderer.drawQuad(red, quad(0f, 0f, 16f, 16f))
        renderer.flush()
        assertPixels(Color.BLUE, 4, 4, 40, 40)
        assertPixels(Color.RED, 20, 20)
    }

    @Test
    fun coloredQuadAndTriangle() = render { renderer ->
        renderer.drawQuad(red, quad(0f, 0f, 32f, 32f))
        renderer.drawTriangle(green, Triangle(Vector2f(32f, 32f), Vector2f(64f, 32f), Vector2f(32f, 64f)))
        renderer.flush()
        assertPixels(Color.RED, 16, 16)
        assertPixels(Color.GREEN, 36, 36)
        assertPixels(Color.BLACK, 60, 60)
    }

    @Test
    fun texturedQuadAndTriangleMapTheAlbedo() = render { renderer ->
        // Rows from the top: red, green; blue, white
        val albedo = Material(albedoMap = rgb(2, 255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255))
        renderer.drawQuad(albedo, quad(0f, 0f, 32f, 32f))
        renderer.flush()
        // Texture rows run from the top, so the bottom-left quarter shows the second row's blue
        // and the top-left the first row's red.
        assertPixels(Color.BLUE, 8, 8)
        assertPixels(Color.WHITE, 24, 8)
        assertPixels(Color.RED, 8, 24)
        assertPixels(Color.GREEN, 24, 24)
        renderer.clear()
        renderer.drawTriangle(albedo, Triangle(Vector2f(64f, 64f), Vector2f(0f, 64f), Vector2f(0f, 0f)))
        renderer.flush()
        assertPixels(Color.RED, 16, 48)
        assertPixels(Color.GREEN, 44, 52, tolerance = 0.3f)
        assertPixels(Color.BLUE, 10, 20, tolerance = 0.3f)
    }

    @Test
    fun coloredAndTexturedGraphicsTakeTheirModelTransform() = render { renderer ->
        renderer.drawQuad(red, quad(0f, 48f, 16f, 64f))
        renderer.drawGraphic(square(16f, red), translation(40f, 40f))
        renderer.drawGraphic(square(16f, Material(albedoMap = rgb(1, 0, 255, 255))), translation(40f, 8f))
        renderer.flush()
        assertPixels(Color.RED, 8, 56)
        // The graphic's yellow vertex colour shows here, not the material's red.
        assertPixels(Color.YELLOW, 48, 48)
        // The cyan texel times the yellow vertex colour gives green, so a textured graphic
        // multiplies the two.
        assertPixels(Color.GREEN, 48, 16)
        assertPixels(Color.BLACK, 8, 8)
    }

    @Test
    fun largeTexturedGraphicIsDrawnInChunks() = render { renderer ->
        // 600 strips over the window, 1200 triangles
        val data = (0..600).flatMap { val y = it * SIZE / 600f; listOf(0f, y, 0f, 0f, SIZE.toFloat(), y, 1f, 0f) }
        // Strip i uses vertices 2i to 2i+3 as 0-1-3 and 3-2-0, giving 1200 triangles over 1202
        // vertices. The samples at both ends show that the first and last strips were drawn.
        val indices = (0 until 600).flatMap { listOf(0, 1, 3, 3, 2, 0).map { corner -> it * 2 + corner } }
        val geometry = Geometry(Vertices(VertexAttributes(false, true, false), data.toFloatArray()), UShortArray(indices.size) { indices[it].toUShort() })
        renderer.drawGraphic(VectorGraphic(geometry, Material(albedoMap = rgb(1, 255, 255, 255))), Matrix3f.IDENTITY)
        renderer.flush()
        assertPixels(Color.WHITE, 32, 1, 32, 62)
    }

    @Test
    fun scissorKeepsDrawingInsideItsBox() = render { renderer ->
        // Rows 8 to 23 from the top are rows 40 to 55 from the bottom
        renderer.scissor = Box2i(Vector2i(8, 8), Vector2i(23, 23))
        renderer.drawQuad(red, quad(0f, 0f, 64f, 64f))
        // Reset before flush, yet the checks below show the queued quad still kept the box.
        renderer.scissor = null
        renderer.flush()
        assertPixels(Color.RED, 8, 55, 23, 40)
        // Column 7 and row 39 lie just outside the box.
        assertPixels(Color.BLACK, 7, 55, 23, 39)
        renderer.drawQuad(green, quad(0f, 0f, 64f, 64f))
        renderer.flush()
        assertPixels(Color.GREEN, 60, 4)
    }

    @Test
    fun normalMappedShapesAreLitByTheLight() = render { renderer ->
        val lit = Material(albedoMap = rgb(1, 200, 100, 50), normalMap = rgb(1, 128, 128, 255))
        val draws = listOf(
            { renderer.drawQuad(lit, quad(0f, 0f, 32f, 32f)) },
            { renderer.drawTriangle(lit, Triangle(Vector2f(0f, 0f), Vector2f(40f, 0f), Vector2f(0f, 40f))) },
            { renderer.drawGraphic(square(32f, lit, Color4f(1f, 1f, 1f, 1f)), translation(-10f, -10f)) }
        )
        // The light one unit over the middle of pixel (10, 10) shows the albedo; far off to the right, none
        for (draw in draws) for ((light, color) in listOf(10.5f to Color(200 / 255f, 100 / 255f, 50 / 255f, 1f), 10000f to Color.BLACK)) {
            // Each light gets a fresh clear and redraw, so an earlier result never shows in the
            // sample.
            renderer.environment = renderer.environment.copy(lightPosition = Vector3f(light, 10.5f, 1f))
            renderer.clear()
            draw()
            renderer.flush()
            assertPixels(color, 10, 10)
        }
    }
}
