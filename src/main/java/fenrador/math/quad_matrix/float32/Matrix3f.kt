package fenrador.math.quad_matrix.float32

import fenrador.math.vector.float32.Vector3f

/**
 * 3x3 matrix stored row by row; points are row vectors multiplied on the left, so a translation
 * sits in data[6], data[7] and `a * b` applies `a` first.
 */
class Matrix3f(val data: FloatArray) {
    companion object {
        val IDENTITY = Matrix3f(floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f))
    }

    operator fun times(other: Matrix3f): Matrix3f {
        val b = other.data
        return Matrix3f(FloatArray(9) {
            // it / 3 * 3 is the start of the output row: 0, 3 or 6.
            val row = it / 3 * 3
            val column = it % 3
            data[row] * b[column] + data[row + 1] * b[3 + column] + data[row + 2] * b[6 + column]
        })
    }

    /**
     * The adjugate divided by the determinant. A singular matrix divides by zero and gives
     * Infinity or NaN entries.
     */
    fun inverse(): Matrix3f {
        val m = data
        val c0 = m[4] * m[8] - m[5] * m[7]
        val c1 = m[5] * m[6] - m[3] * m[8]
        val c2 = m[3] * m[7] - m[4] * m[6]
        val determinant = m[0] * c0 + m[1] * c1 + m[2] * c2
        // The first column holds the cofactors c0 to c2 already used for the determinant.
        val adjugate = floatArrayOf(
            c0, m[2] * m[7] - m[1] * m[8], m[1] * m[5] - m[2] * m[4],
            c1, m[0] * m[8] - m[2] * m[6], m[2] * m[3] - m[0] * m[5],
            c2, m[1] * m[6] - m[0] * m[7], m[0] * m[4] - m[1] * m[3]
        )
        return Matrix3f(FloatArray(9) { adjugate[it] / determinant })
    }

    /**
     * Multiplies a row vector by the matrix. z = 1 applies the translation; z = 0 moves a
     * direction without it.
     */
    fun transform(v: Vector3f) = Vector3f(
        v.x * data[0] + v.y * data[3] + v.z * data[6],
        v.x * data[1] + v.y * data[4] + v.z * data[7],
        v.x * data[2] + v.y * data[5] + v.z * data[8]
    )
}
