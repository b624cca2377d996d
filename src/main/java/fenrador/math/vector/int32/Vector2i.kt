/*
 * Immutable integer 2D point, used for Box2i pixel corners.
 */
package fenrador.math.vector.int32

data class Vector2i(val x: Int, val y: Int)
