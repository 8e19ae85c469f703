/*
 * Runs a falling-number block game screen. It inflates the layout, builds the playfield once the
 * views are attached, and then drops one moving tile at a time from the model into a drawable
 * field that a custom view paints. Input arrives through actionEvent, which sends column taps,
 * swipes and dialog buttons either to the drawable field's moving block or to hammer tools; the
 * hammers delete blocks and then restart merging through an animation step. ModelDn holds the
 * grid, score, coins and hammer counts, and updateViewDn copies that state into text views through
 * cache-guarded setters and raises the revive dialog on game over. Rewarded ads, the coin-box and
 * video-coin animators, sounds and a SharedPreferences snapshot of the model follow the activity
 * lifecycle.
 */
package minesweeper.Button.Mines.dropnumber;

import Dalmelix.Button.Mines.R;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import minesweeper.Button.Mines.ActivityExtendedTimer;
import minesweeper.Button.Mines.AdManagerMax;
import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.blockpuzzlerotate.SessionTimeTracking;
import minesweeper.Button.Mines.dropnumber.animationsteps.AnimationStep;
import minesweeper.Button.Mines.dropnumber.animationsteps.BlockFall;
import minesweeper.Button.Mines.dropnumber.animationsteps.MergeBlocksFromMoving;
import minesweeper.Button.Mines.dropnumber.animationsteps.MergeStart;
import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;

public class DropNumberActivity extends ActivityExtendedTimer {

    /**
     * Passed to setMovingDownAnimation each time startFallingBlock launches a new falling block.
     */
    public static final boolean MOVING_DOWN_BLOCK = true;

    /**
     * Bundle key under which onSaveInstanceState stores whether the revive dialog is up.
     */
    private static final String REVIVE_DIALOG_SHOWN = "reviveDialogShown";

    private ModelDn modelDn;
    private DrawableFieldDn fieldDn;
    private ViewDn viewDn;

    /**
     * Gate for all column, swipe and drop input and for both hammer buttons. It starts true and
     * reset() sets it true again, while setDropBlockActionDone lets other code close it during a
     * drop.
     */
    private boolean dropBlockActionDone = true;

    private EmbeddedOurAds embeddedOurAds;

    private boolean tapToPlayShown;

    /**
     * Last values written to the score and record labels. initGameView sets both to
     * Integer.MAX_VALUE, so the first setScore and setRecord after a layout rebuild always write
     * text unless the model reports exactly that value.
     */
    private int score = Integer.MIN_VALUE;
    private int record = Integer.MIN_VALUE;

    private TextView coinTopNumber;
    private TextView scoreText;
    private TextView recordText;

    private ValueAnimator boxAnimator;
    private boolean boxAnimation;

    private ValueAnimator boxCoinAnimator;
    private boolean boxCoinAnimation;
    private View boxOpen;
    private View coin2;
    private TextView coin2Text;
    private Drawable coinImage;
    private ProgressBar progressBar2;
    private View coinVideo;
    private TextView coinTime;
    private ValueAnimator timeAnimator;
    private TextView hammerOneNumber;
    private View hammerOneNumberBackground;
    private TextView hammerTwoNumber;

    private boolean reviveDialogShown;
    private boolean pauseDialogShown;
    private boolean themeDialogShown;
    private boolean hammersDialogShown;

    private boolean videoCoinAnimation;

    /**
     * Selects which hammer a field tap applies to; it only matters while hammerMode is true.
     */
    public enum HammerType {HAMMER_NONE, HAMMER_ONE, HAMMER_TWO};

    private HammerType hammerType = HammerType.HAMMER_NONE;
    private boolean hammerMode;
    private View hammerTwoDescription;
    private View hammerOneButton;
    private View tapToPlayView;
    private View tapToPlayText;
    private View box;
    private ProgressBar progressBar1;
    private TextView progressBar1Text;
    private View boxCoin;
    /**
     * Each Cache field holds the last number pushed to its widget, and Integer.MAX_VALUE means
     * nothing has been written yet; the setters skip the view update when the new number matches.
     */
    private int coinTopNumberCache = Integer.MAX_VALUE;
    private int progressBar1TextCache = Integer.MAX_VALUE;
    private int coinTimeCache = Integer.MAX_VALUE;
    private int boxAnimationCache = Integer.MAX_VALUE;
    private ViewGroup banner;
    private FrameLayout bannerContainer;
    /**
     * True from initGameView until setUpBanner runs, which tells onThemeDialogDismiss whether the
     * layout was rebuilt.
     */
    private boolean layoutUpdate;
    private int hammerTwoNumberCache = Integer.MAX_VALUE;
    private int hammerOneNumberCache = Integer.MAX_VALUE;

    /**
     * Row of the most recent touch, stored by actionYIndex and read when a column tap arrives in
     * hammer mode.
     */
    private int fieldActionYIndex;
    private View hammerOneImage;
    private View hammerOneDescription;

    private SharedPreferences sharedPreferences;
    private final String SP_NAME = "DropNumber";
    /**
     * While true, the next actionEvent call is dropped whatever its action. Both hammer field-tap
     * handlers set it.
     */
    private boolean stopNextEvent;
    /**
     * True between onSaveInstanceState and the next resume, restore or tap-to-play click;
     * showReviveDialog refuses to show a fragment while it is set.
     */
    private boolean saveInstanceStateInProgress;
    private ImageView blocksToDelete;
    private TextView blocksToDeleteText;
    /**
     * Tile value the hammer-one button removes, chosen by updateHammerOneButtonVisibility; it is 0
     * until a candidate has been found.
     */
    private int blocksToDeleteValue;
    private SessionTimeTracking sessionTimeTracking;
    /**
     * Set by onPause and onStop and cleared only in onCreate, so each resume after the first trip
     * to the background shows the tap-to-play overlay.
     */
    private boolean onBackgroundEvent;

    public DropNumberActivity(){
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before initGameView calls setContentView, or
        // requestFeature has no effect.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        AdManagerMax.tryToLoadAfterDelay();

        saveInstanceStateInProgress = false;
        onBackgroundEvent = false;

        initGameView();

        setUpBanner();
        sessionTimeTracking = new SessionTimeTracking();
        // Makes the hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        embeddedOurAds = new EmbeddedOurAds();
    }

    /**
     * Inflates the layout, binds each widget again and resets the display caches, so the method
     * can run again after a theme or accent change. findViewById may return null, and most widget
     * uses below check for that.
     */
    private void initGameView() {
        layoutUpdate = true;
        setContentView(R.layout.activity_dropnumber2);

        // Resetting the sentinels makes the freshly inflated views get text on the next
        // updateViewDn, even when the model's numbers have not changed.
        score = Integer.MAX_VALUE;
        record = Integer.MAX_VALUE;
        coinTopNumberCache = Integer.MAX_VALUE;
        progressBar1TextCache = Integer.MAX_VALUE;
        hammerTwoNumberCache = Integer.MAX_VALUE;
        hammerOneNumberCache = Integer.MAX_VALUE;

        coinTopNumber = findViewById(R.id.coinTopNumber);
        scoreText = findViewById(R.id.scoreNumber);
        recordText = findViewById(R.id.recordNumber);
        viewDn = findViewById(R.id.viewDropNumber);

        tapToPlayView = findViewById(R.id.tapToPlay);
        tapToPlayText = findViewById(R.id.tapToPlayText);

        progressBar1 = findViewById(R.id.progressBar1);
        if(progressBar1 != null){
            // The coin-box bar runs from 0 to COIN_BOX_MAX, which matches the progress that
            // setProgressBar1Text writes.
            progressBar1.setMax(ModelDn.COIN_BOX_MAX);
        }
        progressBar1Text = findViewById(R.id.progressBar1Text);
        coin2 = findViewById(R.id.coin2);
        coin2Text = findViewById(R.id.coin2Text);
        if(coin2Text != null) {
            coin2Text.setText(String.valueOf(ModelDn.COIN_PLUS_ADS));
        }
        progressBar2 = findViewById(R.id.progressBar2);
        if(progressBar2 != null){
            // progressBar2 is scaled to the same range that the video-coin countdown in
            // startVideoCoinAnimation steps through.
            progressBar2.setMax(ModelDn.COIN_PLUS_ADS_SECONDS);
        }
        coinVideo = findViewById(R.id.coinVideo);
        coinTime = findViewById(R.id.coinTime);
        setVideoCoinVisible(false);
        box = findViewById(R.id.box);
        boxOpen = findViewById(R.id.boxOpen);
        setBoxOpen(false);
        boxCoin = findViewById(R.id.boxCoin);
        if(boxCoin != null) {
            boxCoin.setVisibility(View.INVISIBLE);
        }

        hammerTwoNumber = findViewById(R.id.hammerTwoNumber);
        hammerTwoDescription = findViewById(R.id.hammerTwoDescription);
        hammerOneButton = findViewById(R.id.bottom_button2);
        hammerOneImage = findViewById(R.id.hammerOneImage);
        blocksToDelete = findViewById(R.id.blocksToDelete);
        blocksToDeleteText = findViewById(R.id.blocksToDeleteNumber);
        hammerOneNumberBackground = findViewById(R.id.hammerOneNumberBackground);
        hammerOneNumber = findViewById(R.id.hammerOneNumber);
        hammerOneDescription = findViewById(R.id.hammerOneDescription);

        // The coin drawable survives layout rebuilds: it is loaded once and then handed to each
        // falling block that carries a coin.
        if(coinImage == null){
            coinImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ys_coin, null);
        }

        // Building the field is posted to run on a later UI-thread turn, after the new content
        // view is attached. It then draws the current state and launches the first falling block.
        if(viewDn != null) {
            viewDn.post(new Runnable() {
                @Override
                public void run() {
                    buildDn(viewDn, FieldDnType.Field5x7);
                    updateViewDn();
                    startFallingBlock();
                }
            });
        }
    }

    /**
     * Builds the playfield at the given size through BuilderDn, which receives this activity and
     * the view. modelDn and fieldDn are only ever assigned through setModelDn and setFieldDn, and
     * startFallingBlock dereferences both right after this call.
     */
    private void buildDn(ViewDn viewDn2, FieldDnType fieldType) {
        BuilderDn builderDn = new BuilderDn(this, viewDn2, fieldType);
        builderDn.build();
    }

    /**
     * Copies the two grid line colors from resources into the drawable field; a null field is
     * ignored.
     */
    public void setFieldDnColors(DrawableFieldDn fieldDn){
        if(fieldDn == null){
            return;
        }

        int lineColor1 = getResources().getColor(R.color.dropPuzzleLineColor1);
        int lineColor2 = getResources().getColor(R.color.dropPuzzleLineColor2);

        fieldDn.setLineColor1(lineColor1);
        fieldDn.setLineColor2(lineColor2);

    }

    /**
     * Turns the model's current moving tile into an animated MovingDownBlock aimed at the bottom
     * row (fieldHeight - 1) of the same column and hands it to the drawable field. With no moving
     * tile nothing happens. On game over it only refreshes the view, and that refresh raises the
     * revive dialog.
     */
    public void startFallingBlock(){

        ModelDn.Tile tile = modelDn.getMovingTile();
        if(tile == null){
            return;
        }

        if(modelDn.isGameOver()){
            updateViewDn();
            return;
        }

        int fieldX = tile.getX();
        int fieldY = tile.getY();

        RectF tileRect = new RectF();
        // The tile's grid cell is emptied while the moving block stands in for it. swipeTileLeft,
        // swipeTileRight and setMovingTile clear and rewrite the tile's cell themselves.
        modelDn.setFieldTileValue(fieldX, fieldY, 0);
        float fieldStartX = fieldDn.getFieldStartX();
        float fieldStartY = fieldDn.getFieldStartY();
        // The drawable tile is placed using the field's start offsets and the tile's grid
        // coordinates, and it carries the tile's value.
        DrawableTileDn drawableTile = fieldDn.formDrawableTile(
                                 tileRect,
                                 fieldX,
                                 fieldY,
                                 fieldStartX,
                                 fieldStartY,
                                 tile.getValue());

        MovingDownBlock movingDownBlock = new MovingDownBlock(
                this,
                drawableTile,
                fieldX, fieldY
        );
        movingDownBlock.setToX(fieldX);
        movingDownBlock.setToY(modelDn.getFieldHeight() - 1);
        movingDownBlock.setSwipe(ActionsDn.MovingDown);
        if(tile.hasCoin()){
            movingDownBlock.setCoinImage(coinImage);
        }
        fieldDn.formMovingTile(movingDownBlock);
        fieldDn.setMovingDownBlock(movingDownBlock);
        fieldDn.setMovingDownAnimation(MOVING_DOWN_BLOCK);

        updateViewDn();
    }

    /**
     * Syncs the drawable field from the model, then refreshes the coins, score, record, coin-box
     * progress, hammer counts and hammer-one button, and repaints. The record is raised before
     * setRecord reads it: with a score of 120 and a record of 100 the record becomes 120, so the
     * record label follows the score as it grows.
     */
    public void updateViewDn() {
        fieldDn.sync(modelDn);
        int score = modelDn.getScore();
        if(score > modelDn.getRecord()){
            modelDn.setRecord(score);
        }
        setCoinTopNumber(modelDn.getCoinNumber());
        setScore();
        setRecord();
        setProgressBar1Text(modelDn.getCoinBoxNumber(), ModelDn.COIN_BOX_MAX);
        setHammerTwoNumber(modelDn.getHammerTwoNumber());
        setHammerOneNumber(modelDn.getHammerOneNumber());

        updateHammerOneButtonVisibility();

        viewDn.invalidate();

        // This runs on every refresh while the game is over. The isDialogShown check in
        // showReviveDialog keeps repeated calls from stacking dialogs.
        if(modelDn.isGameOver()){
            actionEvent(ActionsDn.ShowReviveDialog);
        }
    }


    /**
     * Writes the label only when the model's score differs from the last written value, so each
     * refresh avoids a redundant setText.
     */
    public void setScore(){
        if(scoreText == null){
            return;
        }
        int scoreLocal = modelDn.getScore();
        if(score != scoreLocal){
            score = scoreLocal;
            scoreText.setText(String.valueOf(score));
        }
    }

    public void setRecord(){
        if(recordText == null){
            return;
        }
        int recordLocal = modelDn.getRecord();
        if(record != recordLocal){
            record = recordLocal;
            recordText.setText(String.valueOf(record));
        }
    }

    public void repaintViewDn() {
        viewDn.invalidate();
    }

    public Drawable getCoinImage(){
        return coinImage;
    }

    /**
     * Starts a new game on the same field size, reopens the input gate, clears the coin and field
     * animations and drops a fresh block.
     */
    private void reset() {
        modelDn.createField(modelDn.getFieldType());
        modelDn.startGame();
        dropBlockActionDone = true;

        fieldDn.clearCoinAnimation();
        fieldDn.setAnimation(false);

        updateViewDn();

        startFallingBlock();
    }

    /**
     * Applies the model's revive step instead of recreating the field. It then clears field
     * animations, restarts the falling block and shows tap-to-play, so play resumes only after a
     * tap.
     */
    private void revive() {
        modelDn.revive();

        fieldDn.clearCoinAnimation();
        fieldDn.setAnimation(false);

        updateViewDn();
        startFallingBlock();

        setTapToPlayVisible(true);
    }

    /**
     * Reward handler for the hammer-two ad. It grants one charge, refreshes the view and shows the
     * tap-to-play overlay.
     */
    private void hammerTowX1() {
        int hammerTwoNumber = modelDn.getHammerTwoNumber();
        hammerTwoNumber++;
        modelDn.setHammerTwoNumber(hammerTwoNumber);
        updateViewDn();

        setTapToPlayVisible(true);
    }

    private void hammerOneX1() {
        int hammerOneNumber = modelDn.getHammerOneNumber();
        hammerOneNumber++;
        modelDn.setHammerOneNumber(hammerOneNumber);
        updateViewDn();

        setTapToPlayVisible(true);
    }

    /**
     * Buys one hammer-one charge for 100 coins; for example, 130 coins leave 30 plus one more
     * charge. With fewer than 100 coins nothing changes, but the tap-to-play overlay is still
     * shown.
     */
    private void hammerOne100() {
        int coinNumber = modelDn.getCoinNumber();
        if(coinNumber >= 100){
            coinNumber -= 100;
            modelDn.setCoinNumber(coinNumber);

            int hammerOneNumber = modelDn.getHammerOneNumber();
            hammerOneNumber += 1;
            modelDn.setHammerOneNumber(hammerOneNumber);

            updateViewDn();
        }

        setTapToPlayVisible(true);
    }

    /**
     * 250 coins buy three charges: 300 coins become 50 and the count rises by 3.
     */
    private void hammerOne250() {
        int coinNumber = modelDn.getCoinNumber();
        if(coinNumber >= 250){
            coinNumber -= 250;
            modelDn.setCoinNumber(coinNumber);

            int hammerOneNumber = modelDn.getHammerOneNumber();
            hammerOneNumber += 3;
            modelDn.setHammerOneNumber(hammerOneNumber);

            updateViewDn();
        }

        setTapToPlayVisible(true);
    }

    /**
     * Same price rule as hammerOne100, applied to hammer-two charges.
     */
    private void hammerTwo100() {
        int coinNumber = modelDn.getCoinNumber();
        if(coinNumber >= 100){
            coinNumber -= 100;
            modelDn.setCoinNumber(coinNumber);

            int hammerTwoNumber = modelDn.getHammerTwoNumber();
            hammerTwoNumber += 1;
            modelDn.setHammerTwoNumber(hammerTwoNumber);

            updateViewDn();
        }

        setTapToPlayVisible(true);
    }

    /**
     * Same price rule as hammerOne250, applied to hammer-two charges.
     */
    private void hammerTwo250() {
        int coinNumber = modelDn.getCoinNumber();
        if(coinNumber >= 250){
            coinNumber -= 250;
            modelDn.setCoinNumber(coinNumber);

            int hammerTwoNumber = modelDn.getHammerTwoNumber();
            hammerTwoNumber += 3;
            modelDn.setHammerTwoNumber(hammerTwoNumber);

            updateViewDn();
        }

        setTapToPlayVisible(true);
    }

    /**
     * Sends a hammer-mode field tap to the handler for the active hammer. fieldX is the 1-based
     * column taken from the TouchDownColumn actions.
     */
    private void hammerFieldClick(int fieldX, int fieldY){

        switch (hammerType){
            case HAMMER_NONE:
                break;
            case HAMMER_ONE:
                hammerOneFieldClick(fieldX, fieldY);
                break;
            case HAMMER_TWO:
                hammerTwoFieldClick(fieldX, fieldY);
                break;
        }
    }

    /**
     * Removes every block in row 1 and below whose value equals the target, spends one hammer-one
     * charge and restarts merging. For example, with a target of 4, every 4 becomes 0. A target of
     * 0 means no candidate was found, so nothing is removed and no charge is spent.
     */
    private void hammerOneClick(int blocksToDeleteValue){

        if(blocksToDeleteValue == 0){
            return;
        }

        int fieldH = modelDn.getFieldHeight();
        int fieldW = modelDn.getFieldWidth();

        // Row 0 is never scanned, so blocks there keep their values.
        for(int fy = 1; fy < fieldH; fy++){

            for(int fx = 0; fx < fieldW; fx++){

                int value = modelDn.getFieldTileValue(fx, fy);

                if(value == blocksToDeleteValue){
                    modelDn.setFieldTileValue(fx, fy, 0);
                }

            }

        }

        int hammerOneNumber = modelDn.getHammerOneNumber();
        hammerOneNumber--;
        modelDn.setHammerOneNumber(hammerOneNumber);

        updateViewDn();

        mergeFieldAfterBlocksDelete();
    }

    /**
     * Tap handler for hammer one: removes the tapped block and every other block with the same
     * value. stopNextEvent is set first, so the following actionEvent is swallowed even when the
     * tap misses (row 0, outside the field, or an empty cell). In those early returns hammer mode
     * stays on and no charge is spent.
     */
    private void hammerOneFieldClick(int fieldX, int fieldY){
        stopNextEvent = true;

        if(fieldY < 1){
            return;
        }

        // Column actions are numbered from 1 while model columns start at 0, so a tap on column 3
        // addresses x = 2.
        fieldX--;

        if(!modelDn.isInField(fieldX, fieldY) ){
            return;
        }

        int value = modelDn.getFieldTileValue(fieldX, fieldY);

        if(value == 0){
            return;
        }

        // The tapped cell is cleared here, and the scan below clears every other cell in row 1 and
        // below with the same value; tapping an 8 removes all 8s.
        modelDn.setFieldTileValue(fieldX, fieldY, 0);

        int fieldH = modelDn.getFieldHeight();
        int fieldW = modelDn.getFieldWidth();

        for(int fy = 1; fy < fieldH; fy++){

            for(int fx = 0; fx < fieldW; fx++){

                int deleteValue = modelDn.getFieldTileValue(fx, fy);

                if(deleteValue == value){
                    modelDn.setFieldTileValue(fx, fy, 0);
                }

            }

        }

        // Hammer mode ends here, so the next column tap steers the falling block again.
        setHammerOneMode(false);

        int hammerOneNumber = modelDn.getHammerOneNumber();
        hammerOneNumber--;
        modelDn.setHammerOneNumber(hammerOneNumber);

        updateViewDn();

        mergeFieldAfterBlocksDelete();
    }

    /**
     * Takes the falling block away from the drawable field and the model and parks it in this
     * activity, where getMovingDownBlock exposes it. It then calls stepDone on a
     * MergeBlocksFromMoving step tagged FromBlocksDelete, so the merge chain runs over the gaps
     * left by the removed blocks.
     */
    private void mergeFieldAfterBlocksDelete() {

        MovingDownBlock movingDownBlock = fieldDn.getMovingDownBlock();
        setMovingDownBlock(movingDownBlock);
        fieldDn.setMovingDownBlock(null);
        modelDn.setMovingTile2(null);

        AnimationStep mergeBlocks = new MergeBlocksFromMoving(MergeStart.FromBlocksDelete);
        mergeBlocks.stepDone(this);

        repaintViewDn();
    }

    /**
     * Falling block parked by mergeFieldAfterBlocksDelete while the drawable field's own reference
     * is null.
     */
    private MovingDownBlock movingDownBlock;

    public MovingDownBlock getMovingDownBlock(){
        return movingDownBlock;
    }

    public void setMovingDownBlock(MovingDownBlock movingDownBlock){
        this.movingDownBlock = movingDownBlock;
    }

    /**
     * Scans each column from row 1 downward while tracking the largest value seen so far. The
     * first nonzero value smaller than a value above it becomes the hammer-one target, and the
     * button is shown. For a column reading 0, 8, 4, the running maximum is 8 when the 4 is
     * reached, so 4 is chosen. If no column qualifies, the button is hidden.
     */
    public void updateHammerOneButtonVisibility(){

        int fieldH = modelDn.getFieldHeight();
        int fieldW = modelDn.getFieldWidth();

        for(int fx = 0; fx < fieldW; fx++){

            // prevValue restarts for each column, so only blocks higher in the same column count.
            int prevValue = 0;

            for(int fy = 1; fy < fieldH; fy++){

                int value = modelDn.getFieldTileValue(fx, fy);

                prevValue = Math.max(value, prevValue);

                if(value > 0 && prevValue > value){

                    setBlocksToDeleteText(value);

                    setHammerOneButtonVisible(true);
                    return;
                }

            }

        }

        setHammerOneButtonVisible(false);
    }

    /**
     * Shows or hides the hammer-one button together with its image, target tile, target number and
     * charge counter. INVISIBLE keeps their layout space.
     */
    public void setHammerOneButtonVisible(boolean visible){
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if(hammerOneButton != null){
            hammerOneButton.setVisibility(visibility);
        }

        if(hammerOneImage != null){
            hammerOneImage.setVisibility(visibility);
        }

        if(blocksToDelete != null){
            blocksToDelete.setVisibility(visibility);
        }

        if(blocksToDeleteText != null){
            blocksToDeleteText.setVisibility(visibility);
        }

        if(hammerOneNumberBackground != null){
            hammerOneNumberBackground.setVisibility(visibility);
        }

        if(hammerOneNumber != null){
            hammerOneNumber.setVisibility(visibility);
        }

    }

    /**
     * Stores the hammer-one target and tints the target icon with the color the drawable field
     * uses for that tile value.
     */
    public void setBlocksToDeleteText(int value){
        blocksToDeleteValue = value;
        if(blocksToDeleteText != null){
            blocksToDeleteText.setText(String.valueOf(value));
        }

        if(blocksToDelete != null && fieldDn != null){
            blocksToDelete.setColorFilter(fieldDn.getTileColor(value));
        }
    }

    /**
     * Hammer two removes only the tapped block. Its coordinate handling, the swallowed next event
     * and the early returns that keep hammer mode on are the same as in hammerOneFieldClick.
     */
    private void hammerTwoFieldClick(int fieldX, int fieldY){
        stopNextEvent = true;

        if(fieldY < 1){
            return;
        }

        fieldX--;

        if(!modelDn.isInField(fieldX, fieldY) ){
            return;
        }

        int value = modelDn.getFieldTileValue(fieldX, fieldY);

        if(value == 0){
            return;
        }

        modelDn.setFieldTileValue(fieldX, fieldY, 0);

        setHammerTwoMode(false);

        int hammerTwoNumber = modelDn.getHammerTwoNumber();
        hammerTwoNumber--;
        modelDn.setHammerTwoNumber(hammerTwoNumber);

        updateViewDn();

        mergeFieldAfterBlocksDelete();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Clears the save-state flag, loads sounds if they were released, hides the system bars again
     * and shows tap-to-play after a trip to the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        saveInstanceStateInProgress = false;

        loadSounds();

        hideBottomBar();

        if(onBackgroundEvent) {
            setTapToPlayVisible(true);
        }

        AdManagerMax.getInstance(this).onResume();
        if(embeddedOurAds != null){
            embeddedOurAds.loadAdsData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onBackgroundEvent = true;
        AdManagerMax.getInstance(this).onPause();
    }

    /**
     * Writes the model snapshot each time the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onBackgroundEvent = true;
        saveModelSnapshot();
    }

    /**
     * After state is saved, fragment transactions such as showing the revive dialog are no longer
     * allowed, so the flag blocks showReviveDialog until it clears.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveInstanceStateInProgress = true;

        outState.putBoolean(REVIVE_DIALOG_SHOWN, reviveDialogShown);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        saveInstanceStateInProgress = false;
    }

    /**
     * Reports session time, then releases the ad manager, sounds and all three animators before
     * calling the superclass.
     */
    @Override
    protected void onDestroy() {
        if(sessionTimeTracking != null){
            sessionTimeTracking.trackSessionTime(this, "DROP_NUMBER_SESSION_TIME");
        }
        sessionTimeTracking = null;
        AdManagerMax.getInstance(this).onDestroy();
        releaseSounds();

        releaseAnimator(timeAnimator);
        timeAnimator = null;

        releaseAnimator(boxAnimator);
        boxAnimator = null;

        releaseAnimator(boxCoinAnimator);
        boxCoinAnimator = null;

        super.onDestroy();
    }

    /**
     * Cancels and then ends the animator. The cancel listeners registered in the start methods
     * reset their busy flags and hide their views.
     */
    private void releaseAnimator(Animator animator){
        if(animator != null){
            animator.cancel();
            animator.end();
        }
    }

    public void onExitClick(View v){
        actionEvent(ActionsDn.HomeButtonClick);
    }

    public void onPauseClick(View v){
        actionEvent(ActionsDn.ShowPauseDialog);
    }

    /**
     * A theme change rebuilds the whole layout and field through initGameView.
     */
    public void onThemeChanged() {
        initGameView();
    }

    public void onColorAccentChanged() {
        initGameView();
    }

    /**
     * Banner setup runs only when the layout has been rebuilt since the last setup, as
     * layoutUpdate records.
     */
    public void onThemeDialogDismiss() {
        themeDialogShown = false;
        hideBottomBar();
        if(layoutUpdate) {
            setUpBanner();
        }
        repaintViewDn();
        setTapToPlayVisible(true);
    }

    /**
     * Sticky immersive fullscreen hides the status and navigation bars; they come back briefly on
     * an edge swipe and then hide again. Dialog handlers call this again after they close.
     */
    private void hideBottomBar(){
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE

                        | View.SYSTEM_UI_FLAG_FULLSCREEN

                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        );
    }

    /**
     * Only clears layoutUpdate; no banner view is created here.
     */
    public void setUpBanner(){
        layoutUpdate = false;
    }

    /**
     * The model and the drawable field reach this activity only through these setters.
     */
    public void setModelDn(ModelDn modelDn){
        this.modelDn = modelDn;
    }

    public ModelDn getModelDn(){
        return this.modelDn;
    }

    public void setFieldDn(DrawableFieldDn fieldDn){
        this.fieldDn = fieldDn;
    }

    public  DrawableFieldDn getFieldDn(){
        return fieldDn;
    }

    public ViewDn getViewDn(){
        return viewDn;
    }

    /**
     * Must be called with the touched row before the matching TouchDownColumn action, because
     * hammer taps read fieldActionYIndex.
     */
    public void actionYIndex(int yIndex) {
        fieldActionYIndex = yIndex;
    }

    /**
     * Central dispatcher for every user and internal action, and a pending stopNextEvent consumes
     * exactly one call. Column taps go to hammer handling in hammer mode and otherwise become
     * input events for the falling block. Drop and swipe are ignored in hammer mode, and all play
     * input requires isDropBlockActionDone. Purchase and ad-reward actions map to helpers, while
     * ContinueButtonClick and any other unlisted action reach the default branch and do nothing.
     */
    public void actionEvent(ActionsDn action) {
        if(stopNextEvent){
            stopNextEvent = false;
            return;
        }
        switch(action){

            case ShowThemeDialog:
                showThemeDialog();
                break;

            case HomeButtonClick:
                finish();
                break;

            // Columns are passed as 1 to 5, and hammerFieldClick subtracts one for the model.
            case TouchDownColumn1:
                if(isDropBlockActionDone()) {
                    if(hammerMode){
                        hammerFieldClick(1, fieldActionYIndex);
                    }
                    else {
                        fieldDn.setMovingDownInputEvent(ActionsDn.TouchDownColumn1);
                    }
                }
                break;

            case TouchDownColumn2:
                if(isDropBlockActionDone()) {
                    if(hammerMode){
                        hammerFieldClick(2, fieldActionYIndex);
                    }
                    else {
                        fieldDn.setMovingDownInputEvent(ActionsDn.TouchDownColumn2);
                    }
                }
                break;

            case TouchDownColumn3:
                if(isDropBlockActionDone()) {
                    if(hammerMode){
                        hammerFieldClick(3, fieldActionYIndex);
                    }
                    else {
                        fieldDn.setMovingDownInputEvent(ActionsDn.TouchDownColumn3);
                    }
                }
                break;

            case TouchDownColumn4:
                if(isDropBlockActionDone()) {
                    if(hammerMode){
                        hammerFieldClick(4, fieldActionYIndex);
                    }
                    else {
                        fieldDn.setMovingDownInputEvent(ActionsDn.TouchDownColumn4);
                    }
                }
                break;

            case TouchDownColumn5:
                if(isDropBlockActionDone()) {
                    if(hammerMode){
                        hammerFieldClick(5, fieldActionYIndex);
                    }
                    else {
                        fieldDn.setMovingDownInputEvent(ActionsDn.TouchDownColumn5);
                    }
                }
                break;

            case DropBlock:
                if(isDropBlockActionDone() && !hammerMode) {
                    fieldDn.setMovingDownInputEvent(ActionsDn.DropBlock);
                }
                break;

            case SwipeLeft:
                if(isDropBlockActionDone() && !hammerMode) {
                    fieldDn.setMovingDownInputEvent(ActionsDn.SwipeLeft);
                }
                break;

            case SwipeRight:
                if(isDropBlockActionDone() && !hammerMode) {
                    fieldDn.setMovingDownInputEvent(ActionsDn.SwipeRight);
                }
                break;

            case ShowReviveDialog:
                showReviveDialog();
                break;

            case ReviveButtonClick:
                onReviveButtonClick();
                break;

            case Revive:
                revive();
                break;

            case ResetButtonClick:
                reset();
                break;

            case ShowPauseDialog:
                showPauseDialog();
                break;

            case HammerTwoX1ButtonClick:
                onHammerTwoX1ButtonClick();
                break;

            case HammerTwoX1:
                hammerTowX1();
                break;

            case HammerTwo100ButtonClick:
                hammerTwo100();
                break;

            case HammerTwo250ButtonClick:
                hammerTwo250();
                break;

            case HammerOneX1ButtonClick:
                onHammerOneX1ButtonClick();
                break;

            case HammerOneX1:
                hammerOneX1();
                break;

            case HammerOne100ButtonClick:
                hammerOne100();
                break;

            case HammerOne250ButtonClick:
                hammerOne250();
                break;

            case AddVideoCoinsButtonClick:
                onAddVideoCoinsClick();
                break;

            case AddVideoCoins:
                addVideoCoins();
                break;

            default:
                break;
        }
    }

    /**
     * Current step of the drop and merge animation chain. animationStepDone forwards completion to
     * it, and setAnimationStep replaces it with the next step.
     */
    private AnimationStep animationStep;

    public void animationStepDone() {
        if(animationStep != null){
            animationStep.stepDone(this);
        }
    }

    public void setAnimationStep(AnimationStep animationStep){
        this.animationStep = animationStep;
    }

    /**
     * Starts a drop sequence with a BlockFall step, passing this activity in.
     */
    private void setDropBlockFirstAnimationStep() {
        AnimationStep dropBlock = new BlockFall();
        dropBlock.start(this);
    }

    public boolean isDropBlockActionDone() {
        return dropBlockActionDone;
    }

    public void setDropBlockActionDone(boolean dropBlockActionDone) {
        this.dropBlockActionDone = dropBlockActionDone;
    }

    /**
     * Shows the end-of-game dialog with the best and current scores. It does nothing if another
     * dialog, the tap overlay or hammer mode is up, or if state has already been saved. A null
     * view in the listener is handled like the default branch: the game resets and an interstitial
     * is tried.
     */
    public void showReviveDialog() {

        if(isDialogShown() || saveInstanceStateInProgress){
            return;
        }

        DropNumberReviveDialog reviveDialog = new DropNumberReviveDialog();
        reviveDialog.setBestScore(modelDn.getRecord());
        reviveDialog.setCurrentScore(modelDn.getScore());

        reviveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviveDialogShown = false;

                if(view == null){
                    actionEvent(ActionsDn.ResetButtonClick);
                    showInterstitial("REVIVE_RESET");
                    hideBottomBar();
                    setTapToPlayVisible(true);
                    return;
                }

                switch(view.getId()){
                    // Revive goes through onReviveButtonClick, which passes the Revive action as
                    // the runnable given to showRewarded.
                    case R.id.reviveButton:
                        actionEvent(ActionsDn.ReviveButtonClick);
                        hideBottomBar();
                        break;

                    // The embedded ad image resets the game and calls
                    // EmbeddedOurAds.openGooglePlayUrl without trying an interstitial.
                    case R.id.ourAdsImage:
                        actionEvent(ActionsDn.ResetButtonClick);
                        EmbeddedOurAds.openGooglePlayUrl(DropNumberActivity.this);
                        hideBottomBar();
                        setTapToPlayVisible(true);
                        break;

                    default:
                        actionEvent(ActionsDn.ResetButtonClick);
                        showInterstitial("REVIVE_RESET");
                        hideBottomBar();
                        setTapToPlayVisible(true);
                        break;
                }
            }
        });

        // reviveDialogShown becomes true only if show succeeds. A failure is printed and leaves
        // the flag false, so a later refresh can try again.
        try {
            reviveDialog.show(getFragmentManager(), "");
            reviveDialogShown = true;
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Saves a snapshot of the model before showing the pause menu. Continue has no case in
     * actionEvent, so it only hides the bars again and shows tap-to-play.
     */
    private void showPauseDialog() {
        if(isDialogShown()){
            return;
        }

        pauseDialogShown = true;
        saveModelSnapshot();
        DropNumberPauseDialog pauseDialog = new DropNumberPauseDialog();

        pauseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseDialogShown = false;

                if(view == null){
                    setTapToPlayVisible(true);
                    hideBottomBar();
                    return;
                }

                switch(view.getId()){
                    case R.id.continueButton:
                        actionEvent(ActionsDn.ContinueButtonClick);
                        hideBottomBar();
                        setTapToPlayVisible(true);
                        break;
                    case R.id.resetButton:
                        actionEvent(ActionsDn.ResetButtonClick);
                        hideBottomBar();
                        setTapToPlayVisible(true);
                        break;
                    case R.id.homeButton:
                        actionEvent(ActionsDn.HomeButtonClick);
                        break;
                    case R.id.ourAdsImage:
                        EmbeddedOurAds.openGooglePlayUrl(DropNumberActivity.this);
                        break;
                    case R.id.paletteButton:
                        actionEvent(ActionsDn.ShowThemeDialog);
                        break;
                }
            }
        });

        pauseDialog.show(getFragmentManager(), "");
    }

    /**
     * Logs an analytics event only when the ad manager reports that the interstitial was shown.
     */
    private void showInterstitial(String tag){
        boolean adShown = AdManagerMax.getInstance(this).showInterstitial(null, tag);
        if(adShown) {
            FirebaseEventTracking.trackItem(this, "DROP_NUMBER_INTERSTITIAL");
        }
    }

    public void showThemeDialog() {
    }

    /**
     * Shows or hides the tap-to-play overlay and makes it clickable only while visible.
     * tapToPlayShown feeds isDialogShown, so the overlay also blocks the hammer buttons and
     * dialogs. If the overlay view is missing, the flag is left untouched.
     */
    public void setTapToPlayVisible(boolean visible){

        if(tapToPlayView == null){
            return;
        }

        tapToPlayShown = visible;

        tapToPlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        tapToPlayView.setClickable(visible);

        if(tapToPlayText != null){
            // The animation is cleared every time and loaded fresh when the overlay is shown, so
            // it starts from its first frame.
            tapToPlayText.clearAnimation();
            if(visible) {
                Animation tapToPlayAnimation = AnimationUtils.loadAnimation(this, R.anim.tap_to_play_text_animation);
                tapToPlayAnimation.cancel();
                tapToPlayAnimation.reset();
                tapToPlayAnimation.setRepeatMode(Animation.REVERSE);
                tapToPlayText.setAnimation(tapToPlayAnimation);
            }
        }
    }

    /**
     * Hides the overlay on tap and clears the save-state flag.
     */
    public void onTapToPlayClick(View view) {
        saveInstanceStateInProgress = false;
        setTapToPlayVisible(false);
        repaintViewDn();
    }

    /**
     * Logs the click and asks for a rewarded ad. The runnable it passes sends the HammerTwoX1
     * reward back through actionEvent.
     */
    private void onHammerTwoX1ButtonClick(){
        FirebaseEventTracking.trackItem(this, "DROP_NUMBER_HAMMER_TWO_X1_CLICK");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                actionEvent(ActionsDn.HammerTwoX1);
            }
        };

        AdManagerMax.getInstance(this).showRewarded(null, runnable, "HammerX1");
    }

    private void onHammerOneX1ButtonClick(){
        FirebaseEventTracking.trackItem(this, "DROP_NUMBER_HAMMER_ONE_X1_CLICK");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                actionEvent(ActionsDn.HammerOneX1);
            }
        };

        AdManagerMax.getInstance(this).showRewarded(null, runnable, "HammerX1");
    }

    private void onAddVideoCoinsClick(){
        FirebaseEventTracking.trackItem(this, "DROP_NUMBER_VIDEO_COINS_CLICK");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                actionEvent(ActionsDn.AddVideoCoins);
            }
        };

        AdManagerMax.getInstance(this).showRewarded(null, runnable, "AddVideoCoins");
    }

    /**
     * Opened when hammer two has no charges. It offers an ad for one charge or coin purchases of
     * one or three charges, and a null view only restores the overlay and the bars. The model
     * snapshot is saved before the dialog shows.
     */
    public void showHammersTwoDialog(){
        if(isDialogShown()){
            return;
        }

        hammersDialogShown = true;
        saveModelSnapshot();
        DropNumberHammersTwoDialog hammersTwoDialog = new DropNumberHammersTwoDialog();

        hammersTwoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hammersDialogShown = false;

                if(view == null){
                    setTapToPlayVisible(true);
                    hideBottomBar();
                    return;
                }

                switch(view.getId()){

                    case R.id.showAdButton:
                        actionEvent(ActionsDn.HammerTwoX1ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.hammer100CoinButton:
                        actionEvent(ActionsDn.HammerTwo100ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.hammer250CoinButton:
                        actionEvent(ActionsDn.HammerTwo250ButtonClick);
                        hideBottomBar();
                        break;

                }

            }
        });

        hammersTwoDialog.show(getFragmentManager(), "");
    }

    /**
     * Same purchase dialog flow as showHammersTwoDialog, with each button mapped to a hammer-one
     * action.
     */
    public void showHammersOneDialog(){
        if(isDialogShown()){
            return;
        }

        hammersDialogShown = true;
        saveModelSnapshot();
        DropNumberHammersOneDialog hammersOneDialog = new DropNumberHammersOneDialog();

        hammersOneDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hammersDialogShown = false;

                if(view == null){
                    setTapToPlayVisible(true);
                    hideBottomBar();
                    return;
                }

                switch(view.getId()){

                    case R.id.showAdButton:
                        actionEvent(ActionsDn.HammerOneX1ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.hammer100CoinButton:
                        actionEvent(ActionsDn.HammerOne100ButtonClick);
                        hideBottomBar();
                        break;

                    case R.id.hammer250CoinButton:
                        actionEvent(ActionsDn.HammerOne250ButtonClick);
                        hideBottomBar();
                        break;

                }

            }
        });

        hammersOneDialog.show(getFragmentManager(), "");
    }

    /**
     * Skips repeated values. A count of zero or less shows the R.string.free text instead of a
     * number, matching the button opening the purchase dialog in that case.
     */
    public void setHammerTwoNumber(int number){
        if(hammerTwoNumber == null){
            return;
        }
        if(number == hammerTwoNumberCache){
            return;
        }
        hammerTwoNumberCache = number;
        if(number > 0) {
            hammerTwoNumber.setText(String.valueOf(number));
        }
        else {
            hammerTwoNumber.setText(R.string.free);
        }
    }

    public void setHammerOneNumber(int number){
        if(hammerOneNumber == null){
            return;
        }
        if(number == hammerOneNumberCache){
            return;
        }
        hammerOneNumberCache = number;
        if(number > 0) {
            hammerOneNumber.setText(String.valueOf(number));
        }
        else {
            hammerOneNumber.setText(R.string.free);
        }
    }

    public void setCoinTopNumber(int coinNumber){
        if(coinTopNumber == null){
            return;
        }
        if(coinNumber == coinTopNumberCache){
            return;
        }
        coinTopNumberCache = coinNumber;
        coinTopNumber.setText(String.valueOf(coinNumber));
    }

    /**
     * The cache compares progress only. The label reads progress/max, for example 7/50.
     */
    public void setProgressBar1Text(int progress, int max){
        if(progress == progressBar1TextCache){
            return;
        }
        progressBar1TextCache = progress;
        if(progressBar1Text != null){
            progressBar1Text.setText(progress + "/" + max);
        }
        if(progressBar1 != null){
            progressBar1.setProgress(progress);
        }
    }

    /**
     * Shows or hides the whole video-coin offer: coin, amount, countdown bar, video icon and
     * seconds label.
     */
    public void setVideoCoinVisible(boolean visible){
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;

        if(coin2 != null){
            coin2.setVisibility(visibility);
        }

        if(coin2Text != null){
            coin2Text.setVisibility(visibility);
        }

        if(progressBar2 != null){
            progressBar2.setVisibility(visibility);
        }

        if(coinVideo != null){
            coinVideo.setVisibility(visibility);
        }

        if(coinTime != null){
            coinTime.setVisibility(visibility);
        }

    }

    /**
     * box and boxOpen swap visibility, so only one of them shows at a time.
     */
    public void setBoxOpen(boolean open){
        if(box != null) {
            box.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
        }
        if(boxOpen != null) {
            boxOpen.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Treats the tap overlay and hammer mode as blocking, alongside real dialogs. Every dialog
     * opener and both hammer buttons check this.
     */
    public boolean isDialogShown(){
        return pauseDialogShown ||
                reviveDialogShown ||
                themeDialogShown ||
                tapToPlayShown ||
                hammersDialogShown ||
                hammerMode;
    }

    /**
     * Works only while the countdown runs. Stopping the timer fires its cancel listener, which
     * clears the flag and hides the offer, and the rewarded-ad request follows.
     */
    public void onVideoCoinClick(View view) {
        if(!videoCoinAnimation){
            return;
        }

        if(timeAnimator != null){
            timeAnimator.cancel();
            timeAnimator.end();
        }
        videoCoinAnimation = false;

        setVideoCoinVisible(false);
        actionEvent(ActionsDn.AddVideoCoinsButtonClick);
    }

    /**
     * Reward for the video ad: COIN_PLUS_ADS goes into the coin box and may overflow into coins.
     */
    public void addVideoCoins(){
        addCoinBoxNumber(ModelDn.COIN_PLUS_ADS);
        updateViewDn();
    }

    /**
     * Adds to the coin-box meter. Reaching COIN_BOX_MAX subtracts the maximum once, grants 100
     * coins and plays the box animation. With a maximum of 50, a box at 45 plus 10 ends at 5 with
     * 100 more coins. The snapshot is saved on every call.
     */
    public void addCoinBoxNumber(int amount) {
        int coinBoxNumber = modelDn.getCoinBoxNumber();
        coinBoxNumber += amount;
        if(coinBoxNumber >= ModelDn.COIN_BOX_MAX){
            coinBoxNumber -= ModelDn.COIN_BOX_MAX;

            int coinNumber = modelDn.getCoinNumber();
            coinNumber += 100;
            modelDn.setCoinNumber(coinNumber);

            startBoxAnimation();
        }
        modelDn.setCoinBoxNumber(coinBoxNumber);
        saveModelSnapshot();
    }

    /**
     * Counts from COIN_PLUS_ADS_SECONDS down to 0 over 60000 ms while the offer is shown. The
     * animator and its listeners are created once and reused, and the call is ignored while a
     * countdown is already running.
     */
    public void startVideoCoinAnimation() {

        if(videoCoinAnimation){
            return;
        }

        // Resetting the cache makes the first tick write the label even if it equals the last
        // value of the previous run.
        coinTimeCache = Integer.MAX_VALUE;
        if(timeAnimator != null){
            timeAnimator.cancel();
            timeAnimator.end();
        }
        else {
            timeAnimator = ValueAnimator.ofInt(ModelDn.COIN_PLUS_ADS_SECONDS, 0);
            timeAnimator.setDuration(60000);

            timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setCoinTimeText(value);
                }
            });

            timeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    videoCoinAnimation = true;
                    setCoinTimeText(ModelDn.COIN_PLUS_ADS_SECONDS);
                    setVideoCoinVisible(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setCoinTimeText(0);
                    videoCoinAnimation = false;
                    setVideoCoinVisible(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    videoCoinAnimation = false;
                    setVideoCoinVisible(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }

        videoCoinAnimation = true;
        timeAnimator.start();

    }

    /**
     * Plays the box opening: the coin-box bar sweeps from 100 to 0 in one second while the open
     * box shows. On end it clears progressBar1TextCache, because setProgressBar1Text skips
     * unchanged values; without that, the bar would stay where the sweep left it instead of
     * showing the model's progress.
     */
    public void startBoxAnimation() {

        if(boxAnimation){
            return;
        }

        boxAnimationCache = Integer.MAX_VALUE;
        if(boxAnimator != null){
            boxAnimator.cancel();
            boxAnimator.end();
        }
        else {
            boxAnimator = ValueAnimator.ofInt(100, 0);
            boxAnimator.setDuration(1000);

            boxAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if(value != boxAnimationCache){
                        boxAnimationCache = value;
                    }

                    if(progressBar1 != null){
                        progressBar1.setProgress(value);
                    }
                }
            });

            boxAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    boxAnimation = true;
                    setBoxOpen(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    boxAnimation = false;
                    setBoxOpen(false);
                    progressBar1TextCache = Integer.MAX_VALUE;
                    updateViewDn();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    boxAnimation = false;
                    setBoxOpen(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }

        boxAnimation = true;
        boxAnimator.start();

    }

    /**
     * Shrinks the box coin from full scale to nothing over one second, using value / 100 as the
     * scale (100 gives 1.0, 50 gives 0.5), and shows the open box meanwhile. It returns early when
     * the view is missing or the animation is already running.
     */
    public void startBoxCoinAnimation() {

        if(boxCoinAnimation){
            return;
        }

        if(boxCoin == null){
            return;
        }

        if(boxCoinAnimator != null){
            boxCoinAnimator.cancel();
            boxCoinAnimator.end();
        }
        else {
            boxCoinAnimator = ValueAnimator.ofInt(100, 0);
            boxCoinAnimator.setDuration(1000);

            boxCoinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    float valueF = value / 100.0f;
                    boxCoin.setScaleX(valueF);
                    boxCoin.setScaleY(valueF);
                }
            });

            boxCoinAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    boxCoinAnimation = true;
                    boxCoin.setVisibility(View.VISIBLE);
                    setBoxOpen(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    boxCoinAnimation = false;
                    boxCoin.setVisibility(View.INVISIBLE);
                    setBoxOpen(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    boxCoinAnimation = false;
                    boxCoin.setVisibility(View.INVISIBLE);
                    setBoxOpen(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }

        boxCoinAnimation = true;
        boxCoinAnimator.start();

    }

    /**
     * Updates the seconds label and the countdown bar only when the integer value changes, so
     * repeated ticks within the same second are skipped.
     */
    public void setCoinTimeText(int time) {
        if(time != coinTimeCache){
            coinTimeCache = time;
            if(coinTime != null){
                coinTime.setText(String.valueOf(time));
            }
            if(progressBar2 != null){
                progressBar2.setProgress(time);
            }
        }
    }

    /**
     * With charges left it enters hammer-two mode and waits for a field tap; without charges it
     * opens the purchase dialog. The click is ignored during hammer mode, a field animation, any
     * dialog, or while the drop gate is closed.
     */
    public void onHammerTwoButtonClick(View view){
        if(hammerMode || fieldDn.isAnimation() || isDialogShown() || !isDropBlockActionDone()){
            return;
        }

        int hammerTwoNumber = modelDn.getHammerTwoNumber();
        if(hammerTwoNumber > 0){
            setHammerTwoMode(true);
        }
        else {
            showHammersTwoDialog();
        }
    }

    /**
     * Hammer one acts at once on the target chosen by updateHammerOneButtonVisibility instead of
     * waiting for a tap.
     */
    public void onHammerOneButtonClick(View view){
        if(hammerMode || fieldDn.isAnimation() || isDialogShown() || !isDropBlockActionDone()){
            return;
        }

        int hammerOneNumber = modelDn.getHammerOneNumber();
        if(hammerOneNumber > 0){
            hammerOneClick(blocksToDeleteValue);
        }
        else {
            showHammersOneDialog();
        }
    }

    /**
     * The mode changes only when the description view exists; without that view, hammer-two mode
     * is never entered.
     */
    private void setHammerTwoMode(boolean hammer) {
        if(hammerTwoDescription == null){
            return;
        }
        hammerMode = hammer;
        hammerType = hammer ? HammerType.HAMMER_TWO : HammerType.HAMMER_NONE;
        hammerTwoDescription.setVisibility(hammer ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same rule as setHammerTwoMode, keyed on the hammer-one description view.
     */
    private void setHammerOneMode(boolean hammer) {
        if(hammerOneDescription == null){
            return;
        }
        hammerMode = hammer;
        hammerType = hammer ? HammerType.HAMMER_ONE : HammerType.HAMMER_NONE;
        hammerOneDescription.setVisibility(hammer ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens the private preferences lazily and writes the model through StorageDn.
     */
    private void saveModelSnapshot(){
        if(sharedPreferences == null){
            sharedPreferences  = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        StorageDn storageDn = new StorageDn();
        storageDn.save(sharedPreferences, modelDn);
    }

    /**
     * Reads a stored model and installs it through ModelDn.restoreInstance, returning true only
     * when one was found. It does not assign this activity's modelDn field.
     */
    public boolean loadModelSnapshot(){
        if(sharedPreferences == null){
            sharedPreferences  = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        StorageDn storageDn = new StorageDn();

        ModelDn modelDn = storageDn.load(sharedPreferences);

        if(modelDn != null){
            ModelDn.restoreInstance(modelDn);
            return true;
        }

        return false;
    }

    private SoundsDn soundsDn;

    /**
     * Sounds load lazily on resume and are released on destroy, and the play methods do nothing
     * while they are released.
     */
    private void loadSounds() {
        if(soundsDn == null){
            soundsDn = new SoundsDn();
            soundsDn.loadSounds(this);
        }
    }

    private void releaseSounds() {
        if(soundsDn != null){
            soundsDn.releaseSounds();
        }
        soundsDn = null;
    }

    public void playSoundDrop() {
        if(soundsDn != null){
            soundsDn.playSoundDrop();
        }
    }

    public void playSoundMerge() {
        if(soundsDn != null){
            soundsDn.playSoundMerge();
        }
    }

    /**
     * Moves the moving tile to a 1-based column: it clears the old cell, sets x to the column
     * minus one (column 1 gives x = 0) and writes the value into the new cell.
     */
    private void setMovingTile(int fieldX) {

        ModelDn.Tile tile = modelDn.getMovingTile();
        if(tile == null){
            return;
        }

        modelDn.setFieldTileValue(tile.getX(), tile.getY(), 0);
        int newTileX = fieldX - 1;
        tile.setX(newTileX);
        modelDn.setFieldTileValue(tile.getX(), tile.getY(), tile.getValue());

        updateViewDn();

    }

    /**
     * Shifts the tile one column left unless it is already at x = 0, moving its value to the new
     * cell.
     */
    private void swipeTileLeft() {
        ModelDn.Tile tile = modelDn.getMovingTile();
        if(tile == null){
            return;
        }
        int x = tile.getX();
        if(x > 0){
            modelDn.setFieldTileValue(tile.getX(), tile.getY(), 0);
            x--;
            tile.setX(x);
            modelDn.setFieldTileValue(tile.getX(), tile.getY(), tile.getValue());

            updateViewDn();

        }
    }

    /**
     * The right bound is fieldWidth - 1; on a field 5 wide, x stops at 4.
     */
    private void swipeTileRight() {
        ModelDn.Tile tile = modelDn.getMovingTile();
        if(tile == null){
            return;
        }
        int x = tile.getX();
        if((x < modelDn.getFieldWidth() - 1)){
            modelDn.setFieldTileValue(tile.getX(), tile.getY(), 0);
            x++;
            tile.setX(x);
            modelDn.setFieldTileValue(tile.getX(), tile.getY(), tile.getValue());

            updateViewDn();

        }
    }


    /**
     * Revive waits on a rewarded ad, and the Revive action runs from the runnable handed to the ad
     * manager.
     */
    private void onReviveButtonClick() {
        FirebaseEventTracking.trackItem(this, "DROP_NUMBER_REVIVE_CLICK");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                actionEvent(ActionsDn.Revive);
            }
        };
        AdManagerMax.getInstance(this).showRewarded(null, runnable, "REVIVE");
    }
}
