/*
 * Immutable 2D float vector. normalize divides by the length, so a zero vector gives NaN
 * components; expand adds a z.
 */
package fenrador.math.vector.float32

import kotlin.math.sqrt

data class Vector2f(val x: Float, val y: Float) {
    operator fun minus(other: Vector2f) = Vector2f(x - other.x, y - other.y)

    fun normalize(): Vector2f {
        val length = sqrt(x * x + y * y)
        return Vector2f(x / length, y / length)
    }

    fun expand(z: Float) = Vector3f(x, y, z)
}
