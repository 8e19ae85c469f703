attribute vec4 aPosition;
attribute vec2 aTextureCoord;
uniform mat4 mvp;
varying vec2 vTextureCoord;

void main() {
    vTextureCoord = aTextureCoord;
    gl_Position = mvp * aPosition;
}
