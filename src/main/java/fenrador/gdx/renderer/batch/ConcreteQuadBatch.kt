package fenrador.gdx.renderer.batch

import fenrador.gdx.renderer.impl.MaterialShader
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

/**
 * Batches triangles and quads that share an albedo and a normal map, like libGDX's
 * PolygonSpriteBatch; with no shader given it draws with the program of a MaterialShader.
 */
class ConcreteQuadBatch(maxVertices: Int, maxTriangles: Int, defaultShader: ShaderProgram?) {
    //	x, y, packed color, u, v, tangent x, tangent y
    val VERTEX_SIZE = 7

    /**
     * The index capacity is three per triangle. The packed colour is one float holding four bytes.
     * The attribute names must match those in the shader program.
     */
    private val mesh = Mesh(
        false, maxVertices, maxTriangles * 3,
        VertexAttribute(Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
        VertexAttribute(Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
        VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
        VertexAttribute(Usage.Tangent, 2, "a_tangent")
    )
    /**
     * A MaterialShader is built only when no shader is passed in; ownsShader records this for
     * dispose.
     */
    private val shader = defaultShader ?: MaterialShader().also { it.init() }.program
    private val ownsShader = defaultShader == null
    /**
     * Sized in floats, VERTEX_SIZE floats per vertex.
     */
    private val vertices = FloatArray(maxVertices * VERTEX_SIZE)
    private val triangles = ShortArray(maxTriangles * 3)
    private var vertexIndex = 0
    private var triangleIndex = 0
    private var lastAlbedo: Texture? = null
    private var lastNormals: Texture? = null
    private var drawing = false

    var projectionMatrix = Matrix4()
        set(value) = changeUniforms { field = value }
    var transformMatrix = Matrix4()
        set(value) = changeUniforms { field = value }
    var lightPosition = Vector3()
        set(value) = changeUniforms { field = value }

    fun begin() {
        // Depth writes stay off while batching; end turns them back on.
        Gdx.gl.glDepthMask(false)
        shader.bind()
        // Uniforms go to the bound program, so they are set after bind.
        setupUniforms()
        drawing = true
    }

    fun end() {
        flush()
        // The next draw after begin then always takes the texture-change path.
        lastAlbedo = null
        lastNormals = null
        drawing = false
        Gdx.gl.glDepthMask(true)
    }

    fun flush() {
        // With nothing queued there are no GL calls, and the null texture fields are never read.
        if (vertexIndex == 0) return
        // Unit 0 is bound last so it stays the active unit for the other batches
        lastNormals!!.bind(1)
        lastAlbedo!!.bind(0)
        mesh.setVertices(vertices, 0, vertexIndex)
        mesh.setIndices(triangles, 0, triangleIndex)
        // The count is in indices, which is triangleIndex and not a number of triangles.
        mesh.render(shader, GL20.GL_TRIANGLES, 0, triangleIndex)
        vertexIndex = 0
        triangleIndex = 0
    }

    /**
     * A shader that was handed in stays with its owner.
     */
    fun dispose() {
        mesh.dispose()
        if (ownsShader) shader.dispose()
    }

    /**
     * Three records a triangle; count is in floats.
     */
    fun drawTriangle(albedo: Texture, normals: Texture, vertices: FloatArray, offset: Int, count: Int) =
        draw(albedo, normals, vertices, offset, count, shortArrayOf(0, 1, 2))

    /**
     * Four records a quad, drawn as triangles 0-1-2 and 2-3-0; count is in floats.
     */
    fun drawQuad(albedo: Texture, normals: Texture, vertices: FloatArray, offset: Int, count: Int) =
        draw(albedo, normals, vertices, offset, count, shortArrayOf(0, 1, 2, 2, 3, 0))

    private fun draw(albedo: Texture, normals: Texture, source: FloatArray, offset: Int, count: Int, shape: ShortArray) {
        // A texture change flushes first, so each flush renders with exactly one albedo and normal
        // pair.
        if (albedo != lastAlbedo || normals != lastNormals) {
            flush()
            lastAlbedo = albedo
            lastNormals = normals
        }
        // Floats per shape: 3 × 7 = 21 for a triangle and 4 × 7 = 28 for a quad. count is taken in
        // whole shapes, so 56 floats of quads make two quads.
        val shapeSize = (shape.max() + 1) * VERTEX_SIZE
        for (shapeOffset in offset until offset + count step shapeSize) {
            // A shape that would overflow either array flushes first, so no shape is ever split
            // across draws.
            if (vertexIndex + shapeSize > vertices.size || triangleIndex + shape.size > triangles.size) flush()
            // Shape indices are relative, so they are shifted by this shape's first vertex in the
            // buffer.
            val firstVertex = vertexIndex / VERTEX_SIZE
            shape.forEach { triangles[triangleIndex++] = (firstVertex + it).toShort() }
            System.arraycopy(source, shapeOffset, vertices, vertexIndex, shapeSize)
            vertexIndex += shapeSize
        }
    }

    /**
     * Between begin and end, what is queued is drawn under the old uniforms first.
     */
    private fun changeUniforms(change: () -> Unit) {
        // Outside begin and end only the value changes; begin uploads it.
        if (drawing) flush()
        change()
        if (drawing) setupUniforms()
    }

    private fun setupUniforms() {
        shader.setUniformMatrix("u_projViewTrans", projectionMatrix)
        shader.setUniformMatrix("u_worldTrans", transformMatrix)
        shader.setUniformf("u_lightPosition", lightPosition)
        // Sampler units 0 and 1 match the bind(0) and bind(1) calls in flush.
        shader.setUniformi("u_albedo", 0)
        shader.setUniformi("u_normals", 1)
    }
}
