/*
 * Four corners in order; getFace splits them into triangles 0-1-2 and 2-3-0 and throws for any
 * other index.
 */
package fenrador.math.geometry

data class Quad<T>(val v0: T, val v1: T, val v2: T, val v3: T) {
    fun getFace(index: Int) = when (index) {
        0 -> Triangle(v0, v1, v2)
        1 -> Triangle(v2, v3, v0)
        else -> throw IndexOutOfBoundsException("A quad has two faces: $index")
    }
}
