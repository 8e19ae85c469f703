/*
 * Animates the top progress bar from the point for fromStars toward the point for toStars, one
 * percent per update. Each update must be at least 10 ms after the last, and each value is sent
 * through controller.updateTopProgress. When it reaches or passes the target, it snaps the bar to
 * the point for the controller's current star count. Once past the target it clears itself through
 * controller.setTopStarAnimation(null), so the owner calls onDrawUpdate each frame until then.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

public class TopStarAnimation {
    private final BlockPuzzleActivity controller;
    private final int fromStars;
    private final int toStars;

    private int currentProgress;

    private long previousTime;
    private long currentTime;

    private int targetProgress;

    public TopStarAnimation(BlockPuzzleActivity  controller, int fromStars, int toStars) {
        this.controller = controller;
        this.fromStars = fromStars;
        this.toStars = toStars;
        this.currentProgress = getProgressPoint(this.fromStars);
        this.targetProgress = getProgressPoint(this.toStars);
    }

    /**
     * From 1 to 2 stars it sends 33 up to 65, and on reaching 66 it snaps to the current stars'
     * point. The next step sends 66, passes 66 and removes the animation. Equal or falling star
     * counts pass the target on the first step and end at once.
     */
    public void onDrawUpdate() {
        if (previousTime == 0) {
            previousTime = System.currentTimeMillis();
        }
        currentTime = System.currentTimeMillis();
        long delta = currentTime - previousTime;
        final long THRESHOLD = 10;
        if (delta >= THRESHOLD) {
            previousTime = currentTime;
            controller.updateTopProgress(currentProgress);
            ++currentProgress;
            if (currentProgress == targetProgress) {
                controller.updateTopProgress(getProgressPoint(controller.getTopStars()));
            } else if (currentProgress > targetProgress){
                controller.updateTopProgress(getProgressPoint(controller.getTopStars()));
                controller.setTopStarAnimation(null);
            }
        }
    }

    public static final int PROGRESS_POINT_START = 0;
    public static final int PROGRESS_POINT_1 = 33;
    public static final int PROGRESS_POINT_2 = 66;
    public static final int PROGRESS_POINT_3 = 100;

    /**
     * Maps stars to bar percentages: 0 or less gives 0, 1 gives 33, 2 gives 66, and 3 or more
     * gives 100.
     */
    public static int getProgressPoint(int starsNumber) {
        if (starsNumber <= 0) {
            return PROGRESS_POINT_START;
        } else if (starsNumber <= 1) {
            return PROGRESS_POINT_1;
        } else if (starsNumber <= 2) {
            return PROGRESS_POINT_2;
        }

        return PROGRESS_POINT_3;
    }
}
