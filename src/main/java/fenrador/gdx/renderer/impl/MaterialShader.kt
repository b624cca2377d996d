/*
 * Draws libGDX renderables with one shader program built from two classpath GLSL files. begin
 * binds the program and loads the camera's combined projection-view matrix, each render call then
 * sets that renderable's world transform and draws its mesh part, and end unbinds, so calls must
 * follow that order. init throws the compile log if compilation failed.
 */
package fenrador.gdx.renderer.impl

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.Shader
import com.badlogic.gdx.graphics.g3d.utils.RenderContext
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.utils.GdxRuntimeException

class MaterialShader : Shader {
    val program = ShaderProgram(
        Gdx.files.classpath("assets/shader/material2d.vertex.glsl").readString(),
        Gdx.files.classpath("assets/shader/material2d.fragment.glsl").readString()
    )

    var camera: Camera? = null
    var context: RenderContext? = null

    override fun init() {
        if (!program.isCompiled) {
            throw GdxRuntimeException(program.log)
        }
    }

    /**
     * Returning 0 makes this shader rank equal to every other shader when renderables are sorted.
     */
    override fun compareTo(other: Shader): Int {
        return 0
    }

    /**
     * Accepts every renderable, whatever its material or attributes.
     */
    override fun canRender(instance: Renderable): Boolean {
        return true
    }

    override fun dispose() {
        program.dispose()
    }

    override fun begin(camera: Camera, context: RenderContext?) {
        this.camera = camera
        this.context = context
        program.begin()
        program.setUniformMatrix("u_projViewTrans", camera.combined)
    }

    override fun render(renderable: Renderable) {
        program.setUniformMatrix("u_worldTrans", renderable.worldTransform)
        renderable.meshPart.render(program)
    }

    override fun end() {
        program.end()
    }
}
