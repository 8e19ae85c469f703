/*
 * Declares per-axis scale getters, a type check and a three-argument scaling call.
 */
package minesweeper.Button.Mines.dgEngine.interfaces;

public interface QuaternionObject {

    float getScaleX();

    float getScaleY();

    float getScaleZ();

    boolean isQuaternionObject();

    void scaleI(float x, float y, float z);
}
