/*
 * Raw float matrix data, handed to libGDX by toMatrix4.
 */
package fenrador.math.quad_matrix.float32

class Matrix4f(val data: FloatArray)
