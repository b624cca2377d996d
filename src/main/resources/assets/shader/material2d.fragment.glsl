#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_albedo;
uniform sampler2D u_normals;
uniform vec3 u_lightPosition;

varying vec4 v_color;
varying vec2 v_texCoord;
varying vec2 v_tangent;
varying vec2 v_position;

void main() {
    // The normal map holds a normal in the space of the tangent, the tangent turned 90 degrees
    // counter-clockwise and +z
    vec3 mapped = texture2D(u_normals, v_texCoord).rgb * 2.0 - 1.0;
    vec3 normal = normalize(mapped.x * vec3(v_tangent, 0.0) + mapped.y * vec3(-v_tangent.y, v_tangent.x, 0.0)
        + vec3(0.0, 0.0, mapped.z));
    vec3 light = normalize(u_lightPosition - vec3(v_position, 0.0));
    vec4 color = texture2D(u_albedo, v_texCoord) * v_color;
    gl_FragColor = vec4(color.rgb * max(dot(normal, light), 0.0), color.a);
}
