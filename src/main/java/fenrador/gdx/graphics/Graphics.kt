/*
 * Bridges this project's types to libGDX. toColor goes through toColor4f into a libGDX Color, and
 * ShapeRenderer.triangle spreads a Triangle's three vertices into six coordinates.
 */
package fenrador.gdx.graphics

import fenrador.math.color.Color
import fenrador.math.geometry.Triangle
import fenrador.math.vector.float32.Vector2f
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

fun Color.toColor(): com.badlogic.gdx.graphics.Color {
    val color = toColor4f()
    return com.badlogic.gdx.graphics.Color(color.red, color.green, color.blue, color.alpha)
}

fun ShapeRenderer.triangle(triangle: Triangle<Vector2f>) =
    this.triangle(triangle.v0.x, triangle.v0.y, triangle.v1.x, triangle.v1.y, triangle.v2.x, triangle.v2.y)
