package fenrador.math.color.float32

import fenrador.math.color.Color
import fenrador.math.color.FloatColor

data class Color4f(val red: Float, val green: Float, val blue: Float, val alpha: Float) : Color {
    override fun toColor4f() = this

    fun toFloatColor(): FloatColor {
        // Channels from 0 to 1 become bytes by truncation, so 0.5 gives 127. Red lands in the
        // lowest byte.
        val bits = ((255 * alpha).toInt() shl 24) or ((255 * blue).toInt() shl 16) or
            ((255 * green).toInt() shl 8) or (255 * red).toInt()
        // The lowest alpha bit is dropped so the bits never form a NaN
        return FloatColor(Float.fromBits(bits and 0xfeffffff.toInt()))
    }
}
