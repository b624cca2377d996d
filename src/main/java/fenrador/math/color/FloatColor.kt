package fenrador.math.color

/**
 * A color packed in one float as ABGR bytes, the layout of libGDX vertex colors.
 */
data class FloatColor(val value: Float)
