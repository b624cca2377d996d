attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
attribute vec2 a_tangent;

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

varying vec4 v_color;
varying vec2 v_texCoord;
varying vec2 v_tangent;
varying vec2 v_position;

void main() {
    v_color = a_color;
    // Packed colors lose the lowest alpha bit
    v_color.a = v_color.a * (255.0 / 254.0);
    v_texCoord = a_texCoord0;
    v_tangent = a_tangent;
    v_position = a_position.xy;
    gl_Position = u_projViewTrans * u_worldTrans * a_position;
}
