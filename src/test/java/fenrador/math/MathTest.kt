/*
 * Checks the math helpers on small cases worked by hand. These cover 3x3 matrix transforms of 2D
 * points in homogeneous form, side-of-ray tests, quad faces, box size, colour packing and a
 * ByteBuffer copy.
 */
package fenrador.math

import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.color.float32.Color4f
import fenrador.math.geometry.*
import fenrador.math.geometry.float32.Geometry2Float
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.vector.float32.*
import fenrador.math.vector.int32.Vector2i
import fenrador.misc.toUByteArray
import fenrador.translation
import com.badlogic.gdx.graphics.Color
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.ByteBuffer

class MathTest {
    @Test
    fun matricesTranslatePointsComposeInOrderAndInvert() {
        val move = translation(10f, 20f)
        val point = Vector3f(1f, 2f, 1f)
        assertEquals(Vector3f(11f, 22f, 1f), move.transform(point))
        // With z = 0 the point acts as a direction, so the translation column adds nothing.
        assertEquals(Vector3f(1f, 2f, 0f), move.transform(Vector3f(1f, 2f, 0f)))
        val scale = Matrix3f(floatArrayOf(2f, 0f, 0f, 0f, 2f, 0f, 0f, 0f, 1f))
        // scale * move gives (2,4) + (10,20); the left operand is applied first.
        assertEquals(Vector3f(12f, 24f, 1f), (scale * move).transform(point))
        assertEquals(Vector3f(22f, 44f, 1f), (move * scale).transform(point))
        // A quarter turn, scaled by 2 and 4, then moved
        val combined = Matrix3f(floatArrayOf(0f, 2f, 0f, -4f, 0f, 0f, 0f, 0f, 1f)) * translation(-5f, 4f)
        // The first matrix sends (1,2) to (-4·2, 2·1) = (-8,2), and the move then gives (-13,6).
        assertEquals(Vector3f(-13f, 6f, 1f), combined.transform(point))
        assertEquals(point, combined.inverse().transform(Vector3f(-13f, 6f, 1f)))
    }

    @Test
    fun pointAroundRayQuadFacesAndBoxDimension() {
        val ray = listOf(Vector2f(0f, 0f), Vector2f(1f, 0f))
        // y = 1 lies above the ray and y = -1 below, while 0.001 falls within the 0.01 tolerance.
        val sides = listOf(1f, -1f, 0.001f).map { Geometry2Float.getPointAroundRay(ray[0], ray[1], Vector2f(3f, it), 0.01f) }
        assertEquals(listOf(PointAroundRay.LEFT, PointAroundRay.RIGHT, PointAroundRay.ON), sides)
        val quad = Quad(0, 1, 2, 3)
        // The two faces share the diagonal 0–2.
        assertEquals(listOf(Triangle(0, 1, 2), Triangle(2, 3, 0)), listOf(quad.getFace(0), quad.getFace(1)))
        assertThrows(IndexOutOfBoundsException::class.java) { quad.getFace(2) }
        // Corners count inclusively, so the size is 4-4+1 by 7-5+1.
        assertEquals(Vector2i(1, 3), Box2i(Vector2i(4, 5), Vector2i(4, 7)).dimension)
    }

    @Test
    fun floatColorPacksAsLibgdxAndToUByteArrayCopies() {
        val packed = Color4f(0.2f, 0.4f, 0.6f, 1f).toFloatColor().value
        // Raw bits are compared because the packed value is a bit pattern, and float equality
        // could disagree with it.
        assertEquals(Color(0.2f, 0.4f, 0.6f, 1f).toFloatBits().toRawBits(), packed.toRawBits())
        val buffer = ByteBuffer.wrap(byteArrayOf(1, 2, -1))
        buffer.position(1)
        // Only bytes from the position onward are read, and -1 becomes 255u.
        val bytes = buffer.toUByteArray()
        // A write after the copy must not show up in it, and the read must leave the position at
        // 1.
        buffer.put(1, 9)
        assertEquals(listOf<UByte>(2u, 255u), bytes.toList())
        assertEquals(1, buffer.position())
    }
}
