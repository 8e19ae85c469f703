/*
 * Callback telling the listener which tagged animation ended on which object.
 */
package minesweeper.Button.Mines.dgEngine.animation;

import minesweeper.Button.Mines.dgEngine.objects.GLESObject;

public interface AnimationActorListener {
    void onAnimationEnd(String tag, GLESObject obj);
}
