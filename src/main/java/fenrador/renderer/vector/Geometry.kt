package fenrador.renderer.vector

/**
 * Every three indices are one triangle.
 */
class Geometry(val vertices: Vertices, val indices: UShortArray)
