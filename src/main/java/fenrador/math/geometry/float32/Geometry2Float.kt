/*
 * Classifies a point against the ray from origin through another point by the sign of the 2D cross
 * product. Above epsilon is LEFT, e.g. ray (1, 0) with point (0, 1) gives 1; within epsilon it is
 * ON.
 */
package fenrador.math.geometry.float32

import fenrador.math.geometry.PointAroundRay
import fenrador.math.vector.float32.Vector2f

object Geometry2Float {
    fun getPointAroundRay(origin: Vector2f, through: Vector2f, point: Vector2f, epsilon: Float): PointAroundRay {
        val ray = through - origin
        val toPoint = point - origin
        val cross = ray.x * toPoint.y - ray.y * toPoint.x
        return when {
            cross > epsilon -> PointAroundRay.LEFT
            cross < -epsilon -> PointAroundRay.RIGHT
            else -> PointAroundRay.ON
        }
    }
}
