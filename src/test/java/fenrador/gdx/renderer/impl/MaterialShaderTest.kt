/*
 * Renders one screen-covering triangle through MaterialShader, with a red texture on unit 0 and a
 * flat normal texture on unit 1, then checks that the centre pixel comes out red. Each vertex
 * matches the shader's attribute layout, and the light is placed straight in front of the screen.
 */
package fenrador.gdx.renderer.impl

import fenrador.*
import com.badlogic.gdx.graphics.*
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.graphics.g3d.Renderable
import org.junit.jupiter.api.Test

class MaterialShaderTest {
    /**
     * Wraps a 1x1 pixmap filled with the given colour, so any sampled coordinate returns that
     * colour.
     */
    private fun texture(color: Color) = Texture(Pixmap(1, 1, Pixmap.Format.RGBA8888).apply { setColor(color); fill() })

    @Test
    fun drawsAMeshOfTheBatchLayout() = runOnGl {
        val shader = MaterialShader()
        shader.init()
        val mesh = Mesh(
            true, 3, 0, VertexAttribute(Usage.Position, 2, "a_position"), VertexAttribute(Usage.ColorPacked, 4, "a_color"),
            VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"), VertexAttribute(Usage.Tangent, 2, "a_tangent")
        )
        // One triangle over the whole screen: x, y, colour, u, v, tangent
        val white = Color.WHITE.toFloatBits()
        // Seven floats per vertex; the corners (-1,-1), (3,-1) and (-1,3) form a triangle that
        // contains the whole -1..1 square.
        mesh.setVertices(floatArrayOf(-1f, -1f, white, 0f, 0f, 1f, 0f, 3f, -1f, white, 1f, 0f, 1f, 0f, -1f, 3f, white, 0f, 1f, 1f, 0f))
        val renderable = Renderable()
        renderable.meshPart.set("triangle", mesh, 0, 3, GL20.GL_TRIANGLES)
        val normals = texture(Color(0.5f, 0.5f, 1f, 1f))
        val albedo = texture(Color.RED)
        normals.bind(1)
        // Texture.bind(unit) also makes that unit active, so binding unit 0 last leaves it as the
        // active unit.
        albedo.bind(0)
        val camera = OrthographicCamera(2f, 2f)
        // A 2x2 view centred on the origin maps world -1..1 exactly onto the screen.
        camera.position.z = 1f
        camera.update()

        shader.begin(camera, null)
        // Uniforms are set between begin and end, while the program is in use.
        shader.program.setUniformi("u_normals", 1)
        shader.program.setUniformf("u_lightPosition", 0f, 0f, 1f)
        shader.render(renderable)
        shader.end()
        assertPixels(Color.RED, SIZE / 2, SIZE / 2)
    }
}
