/*
 * Pairs triangle geometry with the material it is drawn in.
 */
package fenrador.renderer.vector

import fenrador.renderer.material.Material

class VectorGraphic(val geometry: Geometry, val material: Material)
