/*
 * Base for the chained tile animations: start prepares tiles and registers the step with the
 * activity, and stepDone decides which step runs next.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

import minesweeper.Button.Mines.dropnumber.DropNumberActivity;

public abstract class AnimationStep {
    public static final float BLOCK_MOVING_DOWN_STEPS = 80.0f;
    public static final float BLOCK_FALL_MOVING_STEPS = 2.0f;
    public static final float BLOCK_MERGING_MOVING_STEPS = 10.0f;

    public abstract void start(DropNumberActivity activity);
    public abstract void stepDone(DropNumberActivity activity);

}
