// Flames rising from the bottom edge, shaped by the noise texture scrolling upwards.
// iGlobalTime wraps at 15; the scroll rates 0.4 and 0.8 move the texture by whole repeats then.
// uForColByTime 1 gives fire colours, 0 dark smoke.
precision mediump float;

uniform sampler2D uBaseMap;
uniform float iGlobalTime;
uniform float uForColByTime;
varying vec2 vTextureCoord;

void main() {
    vec2 uv = vTextureCoord;
    float n = texture2D(uBaseMap, vec2(uv.x * 2.0, uv.y * 2.0 + iGlobalTime * 0.4)).r * 0.6
            + texture2D(uBaseMap, vec2(uv.x * 4.0, uv.y * 4.0 + iGlobalTime * 0.8)).r * 0.4;
    // uv.y is 0 at the top and 1 at the bottom edge
    float f = clamp(uv.y * 1.3 - 0.3 + (n - 0.5) * 0.8, 0.0, 1.0);
    vec3 fire = vec3(1.5 * f, 1.5 * f * f * f, f * f * f * f * f * f);
    vec3 smoke = vec3(0.3 * f * f);
    gl_FragColor = vec4(mix(smoke, fire, clamp(uForColByTime, 0.0, 1.0)), 1.0);
}
