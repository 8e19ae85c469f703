/*
 * Holds the state of one drop-number game as a serializable singleton: the tile grid, score,
 * moves, record, the falling tile and counts of hammers, coins and coin box. A new tile with a
 * random power of two is put into the top row, either in a random column or in a given one;
 * placing it in a column whose second row holds a different value ends the game. createField must
 * run before any grid access, and restoreInstance swaps in a deserialized copy whose random
 * generator is recreated on first use. Tile objects carry position, value, coin flag and movement
 * targets for the caller's animation.
 */
package minesweeper.Button.Mines.dropnumber;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Random;

public class ModelDn implements Serializable {

    public static final int COIN_PLUS = 10;
    public static final int COIN_PLUS_ADS = 20;
    public static final int COIN_PLUS_ADS_SECONDS = 60;
    /**
     * Chance of a coin on a new tile: the draw is 0 to 99 and a coin is given for 0 through 5, so
     * 6 of 100 draws.
     */
    private static final int COIN_PERCENT = 5;

    public static final int HAMMER_ONE_100_COINS = 100;
    public static final int HAMMER_ONE_250_COINS = 250;

    public static final int HAMMER_TWO_100_COINS = 100;
    public static final int HAMMER_TWO_250_COINS = 250;

    public static final int COIN_BOX_MAX = 100;

    /**
     * One shared model for the game; getInstance creates it lazily and restoreInstance replaces
     * it.
     */
    private static ModelDn instance;

    private int fieldWidth;
    private int fieldHeight;

    /**
     * Indexed field[x][y], column first; created by createField and filled with one Tile per cell,
     * none of them null.
     */
    private Tile[][] field;
    private int score;
    private int move;
    private int record;
    private Tile movingTile;
    private Tile movingTile2;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private int movingTileX;

    private boolean gameStarted = false;
    private boolean gameOver = false;
    /**
     * Not serialized, so a restored model has no generator until randomNextInt recreates it.
     */
    private transient Random random;
    private int hammerTwoNumber;
    private int hammerOneNumber;
    private int coinNumber;
    private int coinBoxNumber;

    private FieldDnType fieldType;

    private ModelDn() {
        super();
    }

    public static ModelDn getInstance() {
        if (ModelDn.instance == null) {
            ModelDn.instance = new ModelDn();
        }

        return ModelDn.instance;
    }

    /**
     * A null model is ignored, so a failed restore keeps the current instance.
     */
    public static void restoreInstance(ModelDn model) {
        if (model != null) {
            ModelDn.instance = model;
        }
    }

    /**
     * Every path gives a 5 by 7 grid; an unknown type falls back to Field5x7, and the fallback is
     * what gets stored in fieldType.
     */
    public void createField(FieldDnType fieldType) {
        switch (fieldType) {
            case Field5x7:
                fieldWidth = 5;
                fieldHeight = 7;
                break;
            default:
                fieldWidth = 5;
                fieldHeight = 7;
                fieldType = FieldDnType.Field5x7;
                break;
        }

        // Array.newInstance with two lengths builds a Tile[5][7], width first to match the x, y
        // indexing.
        field = (Tile[][]) Array.newInstance(Tile.class, fieldWidth, fieldHeight);
        // The new array holds only nulls, so clearField is what creates the Tile objects every
        // other method relies on.
        this.clearField();
        this.fieldType = fieldType;
    }

    public FieldDnType getFieldType() {
        return this.fieldType;
    }

    public int getFieldTileValue(int x, int y) {
        // Throws if x or y is outside the grid; callers check isInField first.
        return this.field[x][y].getValue();
    }

    public void setFieldTileCoin(int x, int y, boolean coin) {
        this.field[x][y].setCoin(coin);
    }

    public boolean hasFieldTileCoin(int x, int y) {
        return this.field[x][y].hasCoin();
    }

    public void setFieldTileValue(int x, int y, int value) {
        this.field[x][y].setValue(value);
        // A cell emptied to 0 also loses its coin, so no coin stays behind on an empty cell.
        if (value == 0) {
            this.setFieldTileCoin(x, y, false);
        }
    }

    public boolean isInField(int x, int y) {
        return 0 <= x && x < fieldWidth && 0 <= y && y < fieldHeight;
    }


    /**
     * Returns true only if every cell after x1 up to and including x2 is empty; x1 itself is not
     * checked. For x1 = 1, x2 = 3, cells 2 and 3 are checked. For x1 = x2 the loop does not run
     * and the result is true; either point outside the grid gives false.
     */
    public boolean canShiftX(int x1, int x2, int y) {
        if (isInField(x1, y) && isInField(x2, y)) {
            int xDirection = x1 < x2 ?  1 : -1;

            int x = x1;
            while (x != x2) {
                x += xDirection;
                if (getFieldTileValue(x, y) != 0) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int getFieldWidth() {
        return fieldWidth;
    }

    public int getFieldHeight() {
        return fieldHeight;
    }

    /**
     * Resets score and moves but not record, hammers or coins, then clears the grid and drops the
     * first tile.
     */
    public void startGame() {
        this.gameStarted = true;
        this.gameOver = false;
        this.score = 0;
        this.move = 0;

        this.clearField();
        this.addTopTile();
    }

    public void addTopTile() {
        int value = getValueRandom();
        Tile movingTile = addTile(value);
        this.setMovingTile(movingTile);
    }

    public void addTopTile(int x) {
        int value = getValueRandom();
        int currentValue = getFieldTileValue(x, 1);
        // The new tile goes to row 0, so a non-empty row 1 below it with another value ends the
        // game; an empty cell or an equal value does not.
        if (currentValue != 0 && currentValue != value) {
            this.gameOver = true;
        }
        // The game-over flag is set, but the tile is still placed and becomes the moving tile.
        Tile movingTile = addTile(value, x, 0);
        this.setMovingTile(movingTile);
    }

    private int getValueRandom() {
        // The draw is 0 to 5, so values are 2, 4, 8, 16, 32 or 64; a draw of 3 gives 2 to the 4th
        // power, 16.
        return (int) Math.pow(2, randomNextInt(6) + 1);
    }


    /**
     * Creates any missing Tile and resets every cell to value 0 without a coin, keeping existing
     * objects.
     */
    public void clearField() {
        for (int y = 0; y < fieldHeight;y++) {
            for (int x = 0; x < fieldWidth; x++) {
                Tile tile = field[x][y];

                if (tile == null) {
                    tile = new Tile(x, y, 0);
                    field[x][y] = tile;
                }

                tile.setValue(0);
                tile.setCoin(false);
            }
        }
    }

    private Tile addTile(int value, int x, int y) {
        // The grid cell gets only the value; the returned Tile is a separate object with its own
        // coin flag.
        this.field[x][y].setValue(value);
        Tile tile = new Tile(x, y, value);
        tile.setCoin(randomNextInt(100) <= COIN_PERCENT);

        return tile;
    }

    // add tile to top
    private Tile addTile(int value) {
        // A random column in 0 to width minus 1; unlike addTopTile(int), this path never checks
        // the cell below.
        int x = randomNextInt(fieldWidth);
        this.field[x][0].setValue(value);
        Tile tile = new Tile(x, 0, value);
        tile.setCoin(randomNextInt(100) <= COIN_PERCENT);
        return tile;
    }

    private int randomNextInt(int n) {
        // The generator is made on first use, which also covers a model restored from
        // serialization.
        if (random == null) {
            this.initRandom();
        }

        return random.nextInt(n);
    }

    private void initRandom() {
        random = new Random();

        long seed = System.currentTimeMillis();
        random.setSeed(seed);
    }

    /**
     * Clears the rows from the top down, fieldHeight / 2 + 1 of them: with 7 rows, rows 0 to 3 are
     * emptied and rows 4 to 6 are kept.
     */
    public void revive() {
        gameOver = false;
        int lines = fieldHeight / 2 + 1;
        for (int y = 0; y < lines; y++) {
            for (int x = 0; x < fieldWidth; x++) {
                this.field[x][y].setValue(0);
                this.field[x][y].setCoin(false);
            }
        }
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMove() {
        return move;
    }

    public void setMove(int move) {
        this.move = move;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public Tile getMovingTile() {
        return movingTile;
    }

    public void setMovingTile(Tile movingTile) {
        this.movingTile = movingTile;
    }

    public int getMovingTileX() {
        return movingTileX;
    }

    public void setMovingTileX(int movingTileX) {
        this.movingTileX = movingTileX;
    }

    public int getHammerTwoNumber() {
        return this.hammerTwoNumber;
    }

    public void setHammerTwoNumber(int hammerTwoNumber) {
        this.hammerTwoNumber = hammerTwoNumber;
    }

    public int getHammerOneNumber() {
        return this.hammerOneNumber;
    }

    public void setHammerOneNumber(int hammerOneNumber) {
        this.hammerOneNumber = hammerOneNumber;
    }

    public int getCoinNumber() {
        return this.coinNumber;
    }

    public void setCoinNumber(int coinNumber) {
        this.coinNumber = coinNumber;
    }

    public int getCoinBoxNumber() {
        return this.coinBoxNumber;
    }

    public void setCoinBoxNumber(int coinBoxNumber) {
        this.coinBoxNumber = coinBoxNumber;
    }

    public Tile getMovingTile2() {
        return movingTile2;
    }

    public void setMovingTile2(Tile movingTile2) {
        this.movingTile2 = movingTile2;
    }

    /**
     * One cell or moving piece: position, value and coin flag, plus a swipe action and a target
     * position for movement.
     */
    public static class Tile implements Serializable {
        private int x;
        private int y;
        /**
         * Final, set only through the constructors; the ones without a score argument use 0.
         */
        private final int score;
        private int value;
        private ActionsDn toSwipe;
        private boolean moving;
        private int toX;
        private int toY;
        private boolean coin;

        /**
         * A placeholder at 0, 0 with value 0 that carries only a swipe action.
         */
        public Tile(ActionsDn toSwipe) {
            this(0, 0, 0, toSwipe);
        }

        public Tile(int x, int y, int value) {
            this(x, y, value, ActionsDn.None, 0);
        }

        public Tile(int x, int y, int value, int score) {
            this(x, y, value, ActionsDn.None, score);
        }

        public Tile(int x, int y, int value, ActionsDn toSwipe) {
            this(x, y, value, toSwipe, 0);
        }

        public Tile(int x, int y, int value, ActionsDn toSwipe, int score) {
            this.x = x;
            this.y = y;
            this.value = value;
            this.toSwipe = toSwipe;
            this.score = score;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public ActionsDn getToSwipe() {
            return toSwipe;
        }

        public int getScore() {
            return score;
        }

        public boolean isMoving() {
            return moving;
        }

        public void setMoving(boolean moving) {
            this.moving = moving;
        }

        public int getToX() {
            return toX;
        }

        public void setToX(int toX) {
            this.toX = toX;
        }

        public int getToY() {
            return toY;
        }

        public void setToY(int toY) {
            this.toY = toY;
        }

        public void setToSwipe(ActionsDn toSwipe) {
            this.toSwipe = toSwipe;
        }

        public boolean hasCoin() {
            return coin;
        }

        public void setCoin(boolean coin) {
            this.coin = coin;
        }
    }
}
