/*
 * Draws 2D quads, triangles and indexed vector geometry through libGDX, sending each draw to one
 * of three batches picked from the material. A plain ShapeRenderer handles color-only materials, a
 * PolygonSpriteBatch handles albedo-only ones, and ConcreteQuadBatch handles albedo plus normal
 * map. setup(material) is the single entry point: it ends the batch that was active, begins the
 * one the new material needs, and caches the material's color and textures for the draw methods.
 * Model, view and projection matrices and the scissor state are shared by all batches, so changing
 * any of them first draws what is queued.
 */
package fenrador.gdx.renderer.impl

import fenrador.gdx.geometry.toMatrix4
import fenrador.gdx.geometry.toVector3
import fenrador.gdx.graphics.toColor
import fenrador.gdx.graphics.triangle
import fenrador.gdx.renderer.batch.ConcreteQuadBatch
import fenrador.math.axis_aligned.int32.Box2i
import fenrador.math.axis_aligned.int32.Dimension2i
import fenrador.math.color.Colors
import fenrador.math.geometry.PointAroundRay
import fenrador.math.geometry.Quad
import fenrador.math.geometry.Triangle
import fenrador.math.geometry.float32.Geometry2Float
import fenrador.math.quad_matrix.float32.Matrix3f
import fenrador.math.quad_matrix.float32.Matrix4f
import fenrador.math.vector.float32.Vector2f
import fenrador.math.vector.float32.Vector3f
import fenrador.misc.Disposable
import fenrador.misc.min
import fenrador.renderer.Environment
import fenrador.renderer.Renderer2D
import fenrador.renderer.material.Material
import fenrador.renderer.vector.Geometry
import fenrador.renderer.vector.VectorGraphic
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch
import com.badlogic.gdx.graphics.glutils.HdpiUtils
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Matrix4

/**
 * Not thread-safe: every call issues GL commands and mutates shared batch state, so it must run on
 * the GL thread.
 */
@ExperimentalUnsignedTypes
class GdxRenderer2D : Renderer2D, Disposable {
	//	Batch capacity in triangles; vertex buffers hold three vertices per triangle
	private val MAX_TRIANGLES_IN_BATCH = 1000

	private val textureProvider = GdxTextureProvider()
	/**
	 * Sizes are given as vertex count (three per triangle) and triangle count.
	 */
	private val materialBatch = ConcreteQuadBatch(MAX_TRIANGLES_IN_BATCH * 3, MAX_TRIANGLES_IN_BATCH, null)
	private val coloredBatch = ShapeRenderer(MAX_TRIANGLES_IN_BATCH * 3)
	/**
	 * The null argument makes PolygonSpriteBatch build its default shader.
	 */
	private val texturedBatch = PolygonSpriteBatch(MAX_TRIANGLES_IN_BATCH * 3, MAX_TRIANGLES_IN_BATCH, null)

	enum class RenderState {
		NOTHING,
		COLORED,
		TEXTURED,
		MATERIAL
	}

	/**
	 * NOTHING only holds before the first setup; later the last batch stays begun until another
	 * material switches it.
	 */
	private var state = RenderState.NOTHING
	/**
	 * Compared with ==, so an equal material skips all re-setup; flush() clears it to force the
	 * next setup to reread color and textures.
	 */
	private var lastMaterial: Material? = null
	private var lastAlbedo: Texture? = null
	private var lastNormals: Texture? = null
	private var lastColor = Color.WHITE
	/**
	 * Packed float form written straight into the textured and material vertex arrays.
	 */
	private var lastColorAsFloat = lastColor.toFloatBits()
	private var scissorArea: Box2i? = null
	override var scissor: Box2i?
		get() = scissorArea
		set(area) {
			// Re-setting the same area returns early, so it costs no flush.
			if (scissorArea == area) {
				return
			}
			// What is queued is drawn under the scissor it was queued with
			flushBatches()
			if (area == null) {
				scissorArea = null
				Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST)
			} else {
				// GL scissor origin is bottom-left, so y is flipped against the viewport: with
				// viewPort.height 600 and area.max.y 49, the box starts at y = 600 - 49 - 1 = 550.
				Gdx.gl.glScissor(area.min.x, viewPort.height - area.max.y - 1, area.dimension.x, area.dimension.y)
				Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST)
				scissorArea = area
			}
		}

	/**
	 * Any change pushes new matrices to all batches, which also flushes the ShapeRenderer; equal
	 * values skip that.
	 */
	private var modelTransform = Matrix3f.IDENTITY
		set(value) {
			if (field == value) return
			field = value
			updateMatrices()
		}

	/**
	 * Replacing the environment reapplies blending and rebuilds matrices, since view, projection
	 * and light position come from it.
	 */
	override var environment = Environment(Matrix3f.IDENTITY, Matrix3f.IDENTITY, Colors.PURPLE, Vector3f.ONE)
		set(value) {
			field = value
			setupBlending()
			updateMatrices()
		}

	override var viewPort = Dimension2i.ZERO
		set(view) {
			// HdpiUtils scales logical size to backbuffer pixels on high-density screens; the
			// unscaled size is kept for the scissor flip.
			HdpiUtils.glViewport(0, 0, view.width, view.height)
			field = view
		}

	/**
	 * 	Flushes all batches and resets the material, model transform and scissor
	 */
	override fun flush() {
		// Queued geometry is drawn before resets, so it keeps its own transform and scissor; the
		// batches stay begun.
		flushBatches()

		lastMaterial = null
		modelTransform = Matrix3f.IDENTITY
		scissor = null
	}


	private fun flushBatches() {
		materialBatch.flush()
		coloredBatch.flush()
		texturedBatch.flush()
	}

	override fun clear() {
		// Only the color buffer is cleared.
		val background = environment.backgroundColor.toColor4f()
		Gdx.gl.glClearColor(background.red, background.green, background.blue, background.alpha)
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
	}

	private fun updateMatrices() {
		val modelMatrix = modelTransform
		// Model and view are combined into the batch transform; projection is passed on its own.
		val transformMatrix = modelMatrix * environment.viewMatrix
		val projectionMatrix = environment.projectionMatrix
		coloredBatch.projectionMatrix = toGdxMatrix4(projectionMatrix)
		coloredBatch.transformMatrix = toGdxMatrix4(transformMatrix)
		// ShapeRenderer takes new matrices only at begin; its flush draws what is queued and begins again
		coloredBatch.flush()
		texturedBatch.projectionMatrix = toGdxMatrix4(projectionMatrix)
		texturedBatch.transformMatrix = toGdxMatrix4(transformMatrix)
		materialBatch.projectionMatrix = toGdxMatrix4(projectionMatrix)
		materialBatch.transformMatrix = toGdxMatrix4(transformMatrix)

		// The light is moved into model space with the inverse model matrix, so the material
		// shader can compare it with untransformed vertex positions.
		materialBatch.lightPosition = modelMatrix.inverse().transform(environment.lightPosition).toVector3()
	}

	private fun toGdxMatrix4(matrix: Matrix3f) = toMatrix4f(matrix).toMatrix4()
	/**
	 * Lifts the 3×3 2D homogeneous matrix into 4×4: entries 0,1,2 go to 0,1,3, entries 3,4,5 to
	 * 4,5,7, entries 6,7,8 to 12,13,15, and z passes through unchanged.
	 */
	private fun toMatrix4f(matrix: Matrix3f) = Matrix4f(
		floatArrayOf(
			matrix.data[0], matrix.data[1], 0f, matrix.data[2],
			matrix.data[3], matrix.data[4], 0f, matrix.data[5],
			0f, 0f, 1f, 0f,
			matrix.data[6], matrix.data[7], 0f, matrix.data[8]
		)
	)

	/**
	 * The transform is applied even when the material is cached, so drawQuad and drawTriangle
	 * reset it to identity through the default.
	 */
	fun setup(material: Material, modelTransform: Matrix3f = Matrix3f.IDENTITY) {
		this.modelTransform = modelTransform

		if (lastMaterial == material) {
			return
		}

		// The batch switch happens before the cache updates, so ending the previous batch draws
		// its queue with the old textures.
		setup(getState(material))
		lastMaterial = material

		// A material without color draws in white.
		val color = material.color ?: Colors.WHITE

		this.lastColor = color.toColor()
		this.lastColorAsFloat = lastColor.toFloatBits()
		this.lastAlbedo = material.albedoMap?.let { textureProvider.get(it) }
		this.lastNormals = material.normalMap?.let { textureProvider.get(it) }

		// ShapeRenderer uses this color for the triangles queued after it.
		coloredBatch.color = lastColor

		setupBlending()
	}

	/**
	 * Ending before beginning matters because only one batch may be begun at a time; ending a
	 * sprite batch also draws its queue.
	 */
	private fun setup(next: RenderState) {
		if (state == next) return
		if (state == RenderState.COLORED) coloredBatch.end()
		if (state == RenderState.TEXTURED) texturedBatch.end()
		if (state == RenderState.MATERIAL) materialBatch.end()
		if (next == RenderState.COLORED) coloredBatch.begin(ShapeRenderer.ShapeType.Filled)
		if (next == RenderState.TEXTURED) texturedBatch.begin()
		if (next == RenderState.MATERIAL) materialBatch.begin()
		state = next
	}

	private fun setupBlending() {
		Gdx.gl.glEnable(GL20.GL_BLEND)
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
	}

	/**
	 * A normal map without albedo falls back to COLORED and the normal map is ignored.
	 */
	private fun getState(material: Material): RenderState {
		if (material.normalMap != null && material.albedoMap != null) {
			return RenderState.MATERIAL
		}
		if (material.albedoMap != null) {
			return RenderState.TEXTURED
		}
		return RenderState.COLORED
	}

	override fun drawQuad(material: Material, quad: Quad<Vector2f>) {
		setup(material)
		when (state) {
			RenderState.COLORED -> {
				coloredBatch.triangle(quad.getFace(0))
				coloredBatch.triangle(quad.getFace(1))
			}

			RenderState.TEXTURED -> {
				// getState picks TEXTURED only when albedoMap is set, so the texture looked up in
				// setup is present here.
				val texture = lastAlbedo!!
				val c = lastColorAsFloat
				// Five floats per vertex: x, y, packed color, u, v; v0 maps to (0,1) and v2 to
				// (1,0). PolygonSpriteBatch splits these four vertices into two triangles.
				val vertices = floatArrayOf(
					quad.v0.x, quad.v0.y, c, 0f, 1f,
					quad.v1.x, quad.v1.y, c, 1f, 1f,
					quad.v2.x, quad.v2.y, c, 1f, 0f,
					quad.v3.x, quad.v3.y, c, 0f, 0f,
				)
				texturedBatch.draw(texture, vertices, 0, vertices.size)
			}

			RenderState.MATERIAL -> {
				val albedo = lastAlbedo!!
				val normals = lastNormals!!
				val c = lastColorAsFloat
				// One tangent, along edge v0→v1, is shared by all four vertices.
				val tangent = (quad.v1 - quad.v0).normalize()
				val side = Geometry2Float.getPointAroundRay(quad.v0, quad.v1, quad.v2, 0f)
				// Winding picks the sign of the far edge's v coordinate: if v2 lies right of ray
				// v0→v1, v is -1 instead of 1, keeping normal-map y consistent with the tangent.
				val yScale = if (side == PointAroundRay.RIGHT) -1f else 1f

				// Seven floats per vertex: x, y, packed color, u, v, tangent x, tangent y; here v0
				// maps to (0,0), unlike the textured path.
				val vertices = floatArrayOf(
					quad.v0.x, quad.v0.y, c, 0f, 0f, tangent.x, tangent.y,
					quad.v1.x, quad.v1.y, c, 1f, 0f, tangent.x, tangent.y,
					quad.v2.x, quad.v2.y, c, 1f, yScale, tangent.x, tangent.y,
					quad.v3.x, quad.v3.y, c, 0f, yScale, tangent.x, tangent.y
				)

				materialBatch.drawQuad(albedo, normals, vertices, 0, vertices.size)
			}

			else -> {}
		}
	}

	override fun drawTriangle(material: Material, triangle: Triangle<Vector2f>) {
		setup(material)
		when (state) {
			RenderState.COLORED -> {
				coloredBatch.triangle(triangle)
			}

			RenderState.TEXTURED -> {
				val texture = lastAlbedo!!
				val c = lastColorAsFloat
				val floatPerRecord = 5

				// Texture coordinates put v0 at (1,0), v1 at (0,0) and v2 at (0,1).
				val vertices = floatArrayOf(
					triangle.v0.x, triangle.v0.y, c, 1f, 0f,
					triangle.v1.x, triangle.v1.y, c, 0f, 0f,
					triangle.v2.x, triangle.v2.y, c, 0f, 1f,
				)

				// Passes 15 floats and one index triple (0,1,2) so the batch draws one triangle
				// instead of a quad.
				texturedBatch.draw(texture, vertices, 0, 3 * floatPerRecord, shortArrayOf(0, 1, 2), 0, 3)
			}

			RenderState.MATERIAL -> {
				val albedo = lastAlbedo!!
				val normals = lastNormals!!
				val c = lastColorAsFloat
				val tangent = (triangle.v1 - triangle.v0).normalize()
				val side = Geometry2Float.getPointAroundRay(triangle.v0, triangle.v1, triangle.v2, 0f)
				val yScale = if (side == PointAroundRay.RIGHT) -1f else 1f

				val vertices = floatArrayOf(
					triangle.v0.x, triangle.v0.y, c, 0f, 0f, tangent.x, tangent.y,
					triangle.v1.x, triangle.v1.y, c, 1f, 0f, tangent.x, tangent.y,
					triangle.v2.x, triangle.v2.y, c, 0f, yScale, tangent.x, tangent.y
				)

				materialBatch.drawTriangle(albedo, normals, vertices, 0, vertices.size)
			}

			else -> {}
		}
	}

	override fun drawGraphic(graphic: VectorGraphic, modelTransform: Matrix3f) {
		// Graphics use their own model transform; drawing a graphic after a quad with an equal
		// material only changes matrices.
		setup(graphic.material, modelTransform)

		when (state) {
			RenderState.COLORED -> drawColoredGraphic(graphic.geometry)
			RenderState.TEXTURED -> drawTexturedGraphic(graphic.geometry)
			RenderState.MATERIAL -> drawTexturedWithNormalGraphic(graphic.geometry)
			else -> {}
		}

	}

	private fun drawColoredGraphic(geometry: Geometry) {
		val vertices = geometry.vertices
		val indices = geometry.indices
		// Free room is rounded down to whole triangles so no triangle straddles a flush:
		// maxVertices 3000 and numVertices 7 give 2993 / 3 * 3 = 2991.
		var remainsVertices = (coloredBatch.renderer.maxVertices - coloredBatch.renderer.numVertices) / 3 * 3
		// Vertices are fed one by one to the immediate renderer in index order, each with its own
		// geometry color instead of the material color.
		indices.forEach { index ->
			val vertexId = index.toInt()
			if (remainsVertices == 0) {
				coloredBatch.flush()
				remainsVertices = coloredBatch.renderer.maxVertices / 3 * 3
			}
			val color = vertices.getColor(vertexId)
			coloredBatch.renderer.color(color.red, color.green, color.blue, color.alpha)
			val position = vertices.getPosition2(vertexId)
			coloredBatch.renderer.vertex(position.x, position.y, 0f)
			remainsVertices--
		}
	}

	private fun drawTexturedGraphic(geometry: Geometry) {
		val vertices = geometry.vertices
		val indices = geometry.indices
		val albedo = lastAlbedo!!
		// Indices beyond the last full triple are dropped.
		val triangleAmount = indices.size / 3

		val color = lastColorAsFloat
		val vertexSize = 5

		var localOffset = 0
		// Buffer holds up to MAX_TRIANGLES_IN_BATCH triangles at 15 floats each; 2500 triangles
		// give 15000 floats, drawn after triangles 1000 and 2000, and the last 500 after the loop.
		val triangleVertices = FloatArray(3 * vertexSize * min(MAX_TRIANGLES_IN_BATCH, triangleAmount))

		for (triangleId in 0 until triangleAmount) {
			for (localVertexId in 0 until 3) {
				val vertexId = indices[triangleId * 3 + localVertexId].toInt()
				val position = vertices.getPosition2(vertexId)
				triangleVertices[localOffset++] = position.x
				triangleVertices[localOffset++] = position.y


				// Per-vertex color, when the geometry has it, replaces the material color.
				if (vertices.attributes.hasColor) {
					triangleVertices[localOffset++] = vertices.getColor(vertexId).toFloatColor().value
				} else {
					triangleVertices[localOffset++] = color
				}

				val textureCoord = vertices.getTextureCoord(vertexId)
				triangleVertices[localOffset++] = textureCoord.x
				triangleVertices[localOffset++] = textureCoord.y
			}

			if (localOffset == triangleVertices.size) {
				val verticesCount = localOffset / vertexSize
				texturedBatch.draw(albedo, triangleVertices, 0, localOffset, IndicesProvider.indices, 0, verticesCount)
				localOffset = 0
			}
		}

		// Draws the triangles left over after the last full buffer.
		val verticesCount = localOffset / vertexSize
		texturedBatch.draw(albedo, triangleVertices, 0, localOffset, IndicesProvider.indices, 0, verticesCount)
	}

	private fun drawTexturedWithNormalGraphic(geometry: Geometry) {
		val vertices = geometry.vertices
		val indices = geometry.indices
		val albedo = lastAlbedo!!
		val normals = lastNormals!!
		val triangleAmount = indices.size / 3
		val vertexSize = materialBatch.VERTEX_SIZE

		val color = lastColorAsFloat

		var localOffset = 0
		// Same chunking as the textured path, with materialBatch.VERTEX_SIZE floats per vertex.
		val triangleVertices = FloatArray(3 * vertexSize * min(MAX_TRIANGLES_IN_BATCH, triangleAmount))

		for (triangleId in 0 until triangleAmount) {
			// Writes seven floats per vertex in the same order drawQuad uses: position, color,
			// texture coordinate, tangent.
			for (localVertexId in 0 until 3) {
				val vertexId = indices[triangleId * 3 + localVertexId].toInt()
				val position = vertices.getPosition2(vertexId)
				triangleVertices[localOffset++] = position.x
				triangleVertices[localOffset++] = position.y

				if (vertices.attributes.hasColor) {
					triangleVertices[localOffset++] = vertices.getColor(vertexId).toFloatColor().value
				} else {
					triangleVertices[localOffset++] = color
				}

				val textureCoord = vertices.getTextureCoord(vertexId)
				triangleVertices[localOffset++] = textureCoord.x
				triangleVertices[localOffset++] = textureCoord.y

				// Tangents come from the geometry rather than being derived from an edge as in
				// drawQuad.
				val tangent = vertices.getTangent(vertexId)
				triangleVertices[localOffset++] = tangent.x
				triangleVertices[localOffset++] = tangent.y
			}

			if (localOffset == triangleVertices.size) {
				materialBatch.drawTriangle(albedo, normals, triangleVertices, 0, localOffset)
				localOffset = 0
			}
		}

		// Draws the triangles left after the last full buffer.
		materialBatch.drawTriangle(albedo, normals, triangleVertices, 0, localOffset)

	}

	/**
	 * All three batches and the cached textures are disposed here.
	 */
	override fun dispose() {
		coloredBatch.dispose()
		texturedBatch.dispose()
		materialBatch.dispose()
		textureProvider.dispose()
	}

}
