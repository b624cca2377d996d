/*
 * Which side of a directed ray a point lies on, or on it.
 */
package fenrador.math.geometry

enum class PointAroundRay {
    LEFT,
    RIGHT,
    ON
}
