/*
 * Extensions that turn Matrix4f data and Vector3f components into libGDX Matrix4 and Vector3.
 */
package fenrador.gdx.geometry

import fenrador.math.quad_matrix.float32.Matrix4f
import fenrador.math.vector.float32.Vector3f
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

fun Matrix4f.toMatrix4() = Matrix4(data)

fun Vector3f.toVector3() = Vector3(x, y, z)
