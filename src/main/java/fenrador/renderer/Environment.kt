/*
 * Settings a Renderer2D draws under: view and projection as row-vector Matrix3f, background colour
 * and light position. Defaults are identity, purple and (1, 1, 1).
 */
package fenrador.renderer

import fenrador.math.color.Color
import fenrador.math.color.Colors
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.Vector3f

data class Environment(
    val viewMatrix: Matrix3f = Matrix3f.IDENTITY,
    val projectionMatrix: Matrix3f = Matrix3f.IDENTITY,
    val backgroundColor: Color = Colors.PURPLE,
    val lightPosition: Vector3f = Vector3f.ONE
)
