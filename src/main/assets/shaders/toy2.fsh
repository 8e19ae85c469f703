// Rays turning slowly around uCenter over the background colour.
// iGlobalTime wraps by 20*PI, so the ray phase (0.2 * iGlobalTime) wraps by whole turns.
precision mediump float;

uniform float iGlobalTime;
uniform float uForColByTime;
uniform vec4 uBackgroundColor;
uniform vec4 uRaysColor;
uniform float uYScale;
uniform vec2 uCenter;
varying vec2 vTextureCoord;

const float RAYS = 12.0;

void main() {
    vec2 p = vTextureCoord - uCenter;
    p.y *= uYScale;
    float angle = atan(p.y, p.x);
    float ray = smoothstep(0.2, 0.8, 0.5 + 0.5 * sin(angle * RAYS + iGlobalTime * 0.2));
    float fade = 1.0 - smoothstep(0.05, 0.9, length(p));
    float strength = ray * fade * mix(0.6, 1.0, uForColByTime) * uRaysColor.a;
    gl_FragColor = vec4(mix(uBackgroundColor.rgb, uRaysColor.rgb, strength), 1.0);
}
