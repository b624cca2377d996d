/*
 * Shared float colours; PURPLE is the default Environment background.
 */
package fenrador.math.color

import fenrador.math.color.float32.Color4f

object Colors {
    val WHITE = Color4f(1f, 1f, 1f, 1f)
    val PURPLE = Color4f(0.5f, 0f, 0.5f, 1f)
}
