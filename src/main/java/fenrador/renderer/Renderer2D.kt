/*
 * Common drawing interface of the OpenGL and pixmap renderers. Callers set the environment, the
 * viewport and an optional scissor box, clear, then draw triangles, quads and vector graphics
 * under a model transform. The tests call flush before reading pixels.
 */
package fenrador.renderer

import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector2f
import fenrador.renderer.material.Material
import fenrador.renderer.vector.VectorGraphic

interface Renderer2D {
    var environment: Environment
    var viewPort: Dimension2i
    var scissor: Box2i?

    fun clear()

    fun flush()

    fun drawTriangle(material: Material, triangle: Triangle<Vector2f>)

    fun drawQuad(material: Material, quad: Quad<Vector2f>)

    fun drawGraphic(graphic: VectorGraphic, modelTransform: Matrix3f)
}
