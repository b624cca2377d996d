/*
 * Immutable 3D float vector; xy drops z, and ONE is all ones.
 */
package fenrador.math.vector.float32

data class Vector3f(val x: Float, val y: Float, val z: Float) {
    val xy: Vector2f
        get() = Vector2f(x, y)

    companion object {
        val ONE = Vector3f(1f, 1f, 1f)
    }
}
