// One point sprite per particle. aLifeTime = (birth time, duration) in seconds on G's clock,
// aSize = (start, end) size in pixels; positions and vectors are in clip space per second.
attribute vec2 aPositionStart;
attribute vec2 aVector;
attribute vec2 aSize;
attribute vec4 aColorStart;
attribute vec4 aColorEnd;
attribute vec2 aLifeTime;
uniform float uTime;
varying vec4 vColor;

const vec2 GRAVITY = vec2(0.0, -0.6);

void main() {
    float age = uTime - aLifeTime.x;
    if (age < 0.0 || age > aLifeTime.y) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        gl_PointSize = 0.0;
        vColor = vec4(0.0);
        return;
    }
    float t = age / aLifeTime.y;
    vec2 pos = aPositionStart + aVector * age + 0.5 * GRAVITY * age * age;
    gl_Position = vec4(pos, 0.0, 1.0);
    gl_PointSize = mix(aSize.x, aSize.y, t);
    vColor = mix(aColorStart, aColorEnd, t);
}
