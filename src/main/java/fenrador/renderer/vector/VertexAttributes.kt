/*
 * Which optional fields each vertex record carries: colour, texture coordinates, tangent.
 */
package fenrador.renderer.vector

data class VertexAttributes(val hasColor: Boolean, val hasTextureCoord: Boolean, val hasTangent: Boolean)
