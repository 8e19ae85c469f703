/*
 * Same merge loop as MergeBlocks, but its follow-ups use the from-moving fall step, and it ends
 * the chain differently for each MergeStart.
 */
package minesweeper.Button.Mines.dropnumber.animationsteps;

import minesweeper.Button.Mines.dropnumber.DrawableFieldDn;
import minesweeper.Button.Mines.dropnumber.DropNumberActivity;
import minesweeper.Button.Mines.dropnumber.ModelDn;

public class MergeBlocksFromMoving extends MergeBlocks {

    public MergeBlocksFromMoving() {
        this(MergeStart.FromFall);
    }

    public MergeBlocksFromMoving(MergeStart mergeStart) {
        super(mergeStart);
    }

    /**
     * animation done
     * @param activity
     */
    @Override
    public void stepDone(DropNumberActivity activity) {
        //check if all done
        if (stepProcessingDone(activity, true)) {
            return;
        }
        activity.setAnimationStep(null);
        activity.setDropBlockActionDone(true);
        final ModelDn modelDn = activity.getModelDn();
        // When settled, FromFall adds the top tile and starts the next falling block, while
        // FromBlocksDelete gives the field the activity's moving-down block and redraws.
        if (mergeStart == MergeStart.FromFall) {
            modelDn.addTopTile(modelDn.getMovingTileX());
            activity.startFallingBlock();
        } else if (mergeStart == MergeStart.FromBlocksDelete) {
            final DrawableFieldDn dfd = activity.getFieldDn();
            dfd.setMovingDownBlock(activity.getMovingDownBlock());
            activity.updateViewDn();
        }
    }
}
