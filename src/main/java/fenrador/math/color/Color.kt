/*
 * Any colour that can turn itself into float RGBA components.
 */
package fenrador.math.color

import fenrador.math.color.float32.Color4f

interface Color {
    fun toColor4f(): Color4f
}
