/*
 * An optional flat colour, albedo map and normal map.
 */
package fenrador.renderer.material

import fenrador.math.color.Color
import fenrador.renderer.pixel_map.PixelMap

data class Material(val color: Color? = null, val albedoMap: PixelMap? = null, val normalMap: PixelMap? = null)
