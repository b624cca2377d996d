/*
 * Integer width and height pair, such as a renderer's viewport size.
 */
package fenrador.math.axis_aligned.int32

data class Dimension2i(val width: Int, val height: Int) {
    companion object {
        val ZERO = Dimension2i(0, 0)
    }
}
