/*
 * Three vertices of any type; convert maps each one through one function.
 */
package fenrador.math.geometry

data class Triangle<T>(val v0: T, val v1: T, val v2: T) {
    fun <R> convert(f: (T) -> R) = Triangle(f(v0), f(v1), f(v2))
}
