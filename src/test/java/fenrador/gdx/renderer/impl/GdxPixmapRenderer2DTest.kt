/*
 * Tests the pixmap renderer on a 32 by 32 RGBA pixmap cleared to black, with no window. Each test
 * draws red shapes and reads pixels back with red. The checks cover view translation, model
 * transforms, scissor clipping and the refusal of pixmaps that are not square.
 */
package fenrador.gdx.renderer.impl

import fenrador.*
import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.color.float32.Color4f
import fenrador.math.geometry.Triangle
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.int32.Vector2i
import fenrador.renderer.Environment
import fenrador.renderer.material.Material
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.GdxNativesLoader
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GdxPixmapRenderer2DTest {
    private val red = Material(Color4f(1f, 0f, 0f, 1f))
    /**
     * The natives must be loaded before a Pixmap can be made, so loading runs inside the
     * initializer.
     */
    private val renderer = GdxNativesLoader.load().let { GdxPixmapRenderer2D(Pixmap(32, 32, Pixmap.Format.RGBA8888)) }

    init {
        renderer.environment = Environment(backgroundColor = Color4f(0f, 0f, 0f, 1f))
        renderer.clear()
    }

    /**
     * Which of the pixels, given as x, y pairs, are red.
     */
    private fun red(vararg xy: Int) = xy.toList().chunked(2).map { (x, y) -> Color(renderer.pixmap.getPixel(x, y)) == Color.RED }

    @Test
    fun viewTranslationMovesTrianglesAndQuads() {
        renderer.environment = renderer.environment.copy(viewMatrix = translation(10f, 0f))
        renderer.drawTriangle(red, Triangle(Vector2f(0f, 0f), Vector2f(8f, 0f), Vector2f(0f, 8f)))
        renderer.drawQuad(red, quad(0f, 16f, 8f, 24f))
        // With the view shifted 10 in x, the triangle's (1, 1) moves to (11, 1) and the quad's x 0
        // to 8 becomes 10 to 18. So (14, 20) is red and (4, 20) is not.
        assertEquals(listOf(true, false, true, false), red(11, 1, 1, 1, 14, 20, 4, 20))
    }

    @Test
    fun drawGraphicDrawsAtItsModelTransform() {
        renderer.drawGraphic(square(8f, red), translation(16f, 16f))
        assertEquals(listOf(true, true, false), red(18, 22, 22, 18, 4, 4))
    }

    @Test
    fun scissorKeepsPixelsOutsideItsBox() {
        renderer.scissor = Box2i(Vector2i(8, 8), Vector2i(15, 15))
        renderer.drawQuad(red, quad(0f, 0f, 32f, 32f))
        // The box is inclusive: 8 and 15 lie inside, and 7 or 16 on either axis lie outside.
        assertEquals(listOf(true, true, false, false, false), red(8, 8, 15, 15, 7, 8, 16, 15, 12, 16))
        renderer.scissor = null
        renderer.drawQuad(red, quad(0f, 0f, 32f, 32f))
        assertEquals(listOf(true), red(20, 20))
    }

    @Test
    fun refusesPixmapThatIsNotSquare() {
        val error = assertThrows(Exception::class.java) { GdxPixmapRenderer2D(Pixmap(8, 4, Pixmap.Format.RGBA8888)) }
        assertEquals("Non quad pixmap work uncorrected", error.message)
    }
}
