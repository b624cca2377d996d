package fenrador

import fenrador.math.color.float32.Color4f
import fenrador.math.geometry.Quad
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.renderer.material.Material
import fenrador.renderer.vector.*
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import org.junit.jupiter.api.Assertions.assertArrayEquals

const val SIZE = 64

/**
 * Runs the body in a hidden SIZE x SIZE libGDX window on OpenGL; what it throws fails the test.
 */
fun runOnGl(body: () -> Unit) {
    val config = Lwjgl3ApplicationConfiguration()
    config.disableAudio(true)
    config.setWindowedMode(SIZE, SIZE)
    // The window stays hidden, so the tests draw off screen.
    config.setInitialVisible(false)
    Lwjgl3Application(object : ApplicationAdapter() {
        // The app exits even when the body throws.
        override fun create() = try { body() } finally { Gdx.app.exit() }
    }, config)
}

/**
 * Checks the colour on screen at each x, y pair, counted from the bottom-left as OpenGL does.
 */
fun assertPixels(expected: Color, vararg xy: Int, tolerance: Float = 0.1f) = xy.toList().chunked(2).forEach { (x, y) ->
    val pixmap = Pixmap.createFromFrameBuffer(x, y, 1, 1)
    val actual = Color(pixmap.getPixel(0, 0))
    pixmap.dispose()
    // Only red, green and blue are compared; alpha is ignored.
    assertArrayEquals(floatArrayOf(expected.r, expected.g, expected.b), floatArrayOf(actual.r, actual.g, actual.b), tolerance, "($x, $y) $actual")
}

fun translation(x: Float, y: Float) = Matrix3f(floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, x, y, 1f))

/**
 * Corners run counterclockwise from (x0, y0) to (x1, y1).
 */
fun quad(x0: Float, y0: Float, x1: Float, y1: Float) = Quad(Vector2f(x0, y0), Vector2f(x1, y0), Vector2f(x1, y1), Vector2f(x0, y1))

/**
 * Two triangles from (0, 0) to (size, size); each vertex has the colour, u, v and the tangent (1, 0).
 */
fun square(size: Float, material: Material, color: Color4f = Color4f(1f, 1f, 0f, 1f)): VectorGraphic {
    // v is flipped so the top texture row sits at the top of the square. Corner (0, 0) gets v = 1
    // and corner (size, size) gets v = 0.
    val data = listOf(0f to 0f, 1f to 0f, 1f to 1f, 0f to 1f).flatMap { (u, v) ->
        listOf(u * size, v * size, color.red, color.green, color.blue, color.alpha, u, 1 - v, 1f, 0f)
    }
    val vertices = Vertices(VertexAttributes(true, true, true), data.toFloatArray())
    return VectorGraphic(Geometry(vertices, ushortArrayOf(0u, 1u, 2u, 2u, 3u, 0u)), material)
}
