package fenrador.math.axis_aligned.int32

import fenrador.math.vector.int32.Vector2i

/**
 * Pixel box with an inclusive max, y running down from the top row.
 */
data class Box2i(val min: Vector2i, val max: Vector2i) {
    /**
     * The max is inclusive: (0, 0) to (127, 63) gives 128 by 64.
     */
    val dimension: Vector2i
        get() = Vector2i(max.x - min.x + 1, max.y - min.y + 1)
}
