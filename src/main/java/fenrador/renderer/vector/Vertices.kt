package fenrador.renderer.vector

import fenrador.math.color.float32.Color4f
import fenrador.math.vector.float32.Vector2f

/**
 * One record a vertex: position x, y; then color r, g, b, a, texture u, v and tangent x, y, each
 * only when the attributes have it.
 */
class Vertices(val attributes: VertexAttributes, val data: FloatArray) {
    /**
     * The position is always the first two floats of a record.
     */
    private val colorOffset = 2
    private val textureCoordOffset = colorOffset + if (attributes.hasColor) 4 else 0
    private val tangentOffset = textureCoordOffset + if (attributes.hasTextureCoord) 2 else 0
    /**
     * With all three flags a record is 10 floats; with colour only it is 6; with none it is 2.
     */
    private val recordSize = tangentOffset + if (attributes.hasTangent) 2 else 0

    fun getPosition2(i: Int) = getVector2(i, 0)

    /**
     * This reads correct values only when attributes.hasColor is set.
     */
    fun getColor(i: Int): Color4f {
        val offset = i * recordSize + colorOffset
        return Color4f(data[offset], data[offset + 1], data[offset + 2], data[offset + 3])
    }

    fun getTextureCoord(i: Int) = getVector2(i, textureCoordOffset)

    fun getTangent(i: Int) = getVector2(i, tangentOffset)

    private fun getVector2(i: Int, attributeOffset: Int): Vector2f {
        // With 10-float records, vertex 2's tangent starts at 2 × 10 + 8 = 28.
        val offset = i * recordSize + attributeOffset
        return Vector2f(data[offset], data[offset + 1])
    }
}
