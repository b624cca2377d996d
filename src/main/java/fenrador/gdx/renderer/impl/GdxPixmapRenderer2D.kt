package fenrador.gdx.renderer.impl

import fenrador.gdx.graphics.toColor
import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.color.Color
import fenrador.math.color.Colors
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.misc.Disposable
import fenrador.renderer.Environment
import fenrador.renderer.Renderer2D
import fenrador.renderer.material.Material
import fenrador.renderer.vector.VectorGraphic
import com.badlogic.gdx.graphics.Pixmap
import kotlin.ExperimentalUnsignedTypes
import kotlin.math.roundToInt

@ExperimentalUnsignedTypes
class GdxPixmapRenderer2D(val pixmap: Pixmap) : Renderer2D, Disposable {
    override var environment: Environment = Environment()
    /**
     * The size is fixed to the pixmap at construction; assigning a new viewport always throws.
     */
    override var viewPort = Dimension2i(pixmap.width, pixmap.height)
        set(_) {
            throw Exception("Unsupported")
        }

    init {
        // Only square pixmaps are accepted; the constructor throws otherwise, so a 256x128 pixmap
        // cannot be wrapped.
        if (viewPort.width != viewPort.height) {
            throw Exception("Non quad pixmap work uncorrected")
        }
    }


    override fun drawGraphic(graphic: VectorGraphic, modelTransform: Matrix3f) {
        TODO("Not yet implemented")
    }

    override fun clear() {
        pixmap.setColor(environment.backgroundColor.toColor())
        pixmap.fill()
    }

    override fun drawTriangle(material: Material, triangle: Triangle<Vector2f>) {
        // Each vertex is lifted to (x, y, 0) so the 3x3 view matrix applies its translation, then
        // rounded to whole pixels for fillTriangle.
        val transformedTriangle = triangle.convert {
            environment.viewMatrix.transform(it.expand(0f)).xy
        }

        // With no material color the pixmap keeps whatever color was set last, including the
        // background from clear.
        material.color?.let {
            setColor(it)
        }
        pixmap.fillTriangle(
            transformedTriangle.v0.x.roundToInt(),
            transformedTriangle.v0.y.roundToInt(),
            transformedTriangle.v1.x.roundToInt(),
            transformedTriangle.v1.y.roundToInt(),
            transformedTriangle.v2.x.roundToInt(),
            transformedTriangle.v2.y.roundToInt())
    }

    override fun flush() {

    }

    override fun getScissor(): Box2i? {
        TODO("Not yet implemented")
    }

    override fun setScissor(area: Box2i?) {
        TODO("Not yet implemented")
    }

    private fun setColor(color: Color?) {
        // A null color falls back to white.
        val actualColor = color ?: Colors.WHITE

        var gdxColor = actualColor.toColor()
        pixmap.setColor(gdxColor)
    }

    override fun drawQuad(material: Material, quad: Quad<Vector2f>) {
        // drawTriangle applies the view matrix itself
        val t1 = quad.getFace(0)
        val t2 = quad.getFace(1)

        // Setting the color here is repeated by each drawTriangle call; both faces use the same
        // material.
        material.color?.let {
            setColor(it)
        }

        drawTriangle(material, t1)
        drawTriangle(material, t2)
    }

    override fun dispose() {

    }

}
