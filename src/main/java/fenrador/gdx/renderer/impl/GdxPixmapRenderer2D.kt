/*
 * Rasterizes 2D vector graphics, triangles and quads straight into a libGDX Pixmap. drawGraphic
 * turns each index triple into a model-transformed triangle and hands it to drawTriangle.
 * drawTriangle applies the environment's view matrix, cuts the result to the scissor box and fills
 * each piece. Fill color is pixmap state set per material, so it carries over between draws.
 */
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
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Polygon
import kotlin.ExperimentalUnsignedTypes
import kotlin.math.roundToInt

@ExperimentalUnsignedTypes
class GdxPixmapRenderer2D(val pixmap: Pixmap) : Renderer2D, Disposable {
    override var environment: Environment = Environment()
    /**
     * The viewport always equals the pixmap size; assigning it throws.
     */
    override var viewPort = Dimension2i(pixmap.width, pixmap.height)
        set(_) {
            throw Exception("Unsupported")
        }

    init {
        // Construction fails for any non-square pixmap, e.g. 256x128.
        if (viewPort.width != viewPort.height) {
            throw Exception("Non quad pixmap work uncorrected")
        }
    }


    /**
     * Null disables clipping; otherwise clip cuts every triangle to this box.
     */
    override var scissor: Box2i? = null

    override fun drawGraphic(graphic: VectorGraphic, modelTransform: Matrix3f) {
        val vertices = graphic.geometry.vertices
        val indices = graphic.geometry.indices
        // Each run of three consecutive indices names one triangle's vertices.
        for (first in indices.indices step 3) {
            val triangle = Triangle(indices[first], indices[first + 1], indices[first + 2]).convert {
                // The vertex is lifted to (x, y, 1) so the model matrix's translation applies.
                modelTransform.transform(vertices.getPosition2(it.toInt()).expand(1f)).xy
            }
            drawTriangle(graphic.material, triangle)
        }
    }

    override fun clear() {
        // fill covers the whole pixmap; scissor is not applied here.
        pixmap.setColor(environment.backgroundColor.toColor())
        pixmap.fill()
    }

    override fun drawTriangle(material: Material, triangle: Triangle<Vector2f>) {
        // Each vertex is lifted to (x, y, 1) so the 3x3 view matrix applies its translation, then
        // rounded to whole pixels for fillTriangle.
        val transformedTriangle = triangle.convert {
            environment.viewMatrix.transform(it.expand(1f)).xy
        }

        // A material without color leaves the previous draw's color in place.
        material.color?.let {
            setColor(it)
        }
        // This yields the triangle unchanged without scissor, nothing when it lies outside, and
        // otherwise a fan of pieces.
        clip(transformedTriangle).forEach { transformedTriangle ->
            pixmap.fillTriangle(
                transformedTriangle.v0.x.roundToInt(),
                transformedTriangle.v0.y.roundToInt(),
                transformedTriangle.v1.x.roundToInt(),
                transformedTriangle.v1.y.roundToInt(),
                transformedTriangle.v2.x.roundToInt(),
                transformedTriangle.v2.y.roundToInt())
        }
    }

    /**
     * Cuts a triangle to the scissor box and returns the cut polygon as a fan of triangles.
     */
    private fun clip(triangle: Triangle<Vector2f>): List<Triangle<Vector2f>> {
        val area = scissor ?: return listOf(triangle)
        val min = Vector2f(area.min.x.toFloat(), area.min.y.toFloat())
        val max = Vector2f(area.max.x.toFloat(), area.max.y.toFloat())
        // Intersector wants the clip polygon wound clockwise
        val box = Polygon(floatArrayOf(min.x, min.y, min.x, max.y, max.x, max.y, max.x, min.y))
        val subject = Polygon(floatArrayOf(triangle.v0.x, triangle.v0.y, triangle.v1.x, triangle.v1.y, triangle.v2.x, triangle.v2.y))
        val overlap = Polygon()
        // No overlap with the box means nothing is drawn.
        if (!Intersector.intersectPolygons(subject, box, overlap)) return emptyList()
        val v = overlap.vertices
        // Fan from vertex 0: five overlap points (10 floats) give it = 2..4, i.e. (p0,p1,p2),
        // (p0,p2,p3), (p0,p3,p4).
        return (2 until v.size / 2).map {
            Triangle(Vector2f(v[0], v[1]), Vector2f(v[it * 2 - 2], v[it * 2 - 1]), Vector2f(v[it * 2], v[it * 2 + 1]))
        }
    }

    /**
     * fillTriangle writes pixels immediately, so nothing is buffered to flush.
     */
    override fun flush() {

    }

    private fun setColor(color: Color?) {
        // A null color falls back to white.
        val actualColor = color ?: Colors.WHITE

        pixmap.setColor(actualColor.toColor())
    }

    override fun drawQuad(material: Material, quad: Quad<Vector2f>) {
        // drawTriangle applies the view matrix itself
        val t1 = quad.getFace(0)
        // Each face is transformed and clipped on its own by drawTriangle.
        val t2 = quad.getFace(1)

        material.color?.let {
            setColor(it)
        }

        drawTriangle(material, t1)
        drawTriangle(material, t2)
    }

    override fun dispose() {

    }

}
