/*
 * Holds the state of one 2048-style game as a single shared instance: a square grid of tile values
 * indexed field[x][y], plus the score, move count, best record and a bounded stack of undo
 * snapshots. createField sizes the grid and must run before startGame, because until a grid exists
 * addTile places nothing. Each swipe method checks that a game is running and not over, then saves
 * a snapshot with the pre-swipe score. It then compacts and merges every row or column in the
 * swipe direction and adds one random tile, which is also where game over is detected. undo and
 * revive rewind the grid from stored data, and addedTiles collects placed tiles until a caller
 * clears it.
 */
package minesweeper.Button.Mines.block2048;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class Model2048
{
    /**
     * The lists created here are scratch buffers and the undo stack; they are reused for the life
     * of the instance and never replaced.
     */
    private Model2048(){
        random.setSeed(System.currentTimeMillis());
        currentRow = new ArrayList();
        previousFields = new Stack();
        emptyFieldCells = new ArrayList();
        fieldCells = new ArrayList();
        addedTiles = new ArrayList();
    }
    /**
     * Creates the instance on the first call; every later call returns the same object, so all
     * callers share one board and one score.
     */
    public static Model2048 getInstance(){
        if (instance == null)
            instance = new Model2048();
        return instance;
    }

    /**
     * Maps the type to a side of 4, 5 or 6. Any other type falls back to a 4x4 grid and is stored
     * as Field4x4. The new grid is all zeros, but gameStarted, score and the undo stack keep their
     * old values.
     */
    public void createField(Field2048Type fieldType){
        switch (fieldType){
            case Field4x4 : fieldSize = 4; break;
            case Field5x5: fieldSize = 5; break;
            case Field6x6: fieldSize = 6; break;
            default:{
                fieldSize = 4;
                fieldType = fieldType.Field4x4;
            }
        }

        field = new int[fieldSize][fieldSize];
        this.fieldType = fieldType;
    }


    public Field2048Type getFieldType(){
        return fieldType;
    }

    public int getFieldTileValue(int x, int y){
        return field[x][y];
    }

    public void setFieldTileValue(int x, int y, int value){
        field[x][y] = value;
    }

    public int getFieldSize(){
        return fieldSize;
    }

    /**
     * The first tile is always 2. The second is 4 when nextInt(100) returns 51 to 99, which is 49
     * of the 100 outcomes, and 2 otherwise. Without a prior createField, fieldSize is 0 and field
     * is null, so the clear does nothing and addTile places no tile.
     */
    public void startGame(){
        gameStarted = true;
        gameOver = false;
        score = 0;
        move = 0;
        clearField();
        addTile(2);
        int newAddedValue = random.nextInt(100) > 50 ? 4 : 2;
        addTile(newAddedValue);
    }

    public boolean isGameInitialized(){
        return gameStarted && field != null;
    }

    /**
     * Every swipe and addTile pass through this gate, so nothing changes before startGame on a
     * created grid or after gameOver is set.
     */
    private boolean canSwipe(){
        return isGameInitialized() & !gameOver;
    }

    /**
     * Stores only non-zero cells, each tagged with the swipe and the score before it, so undo can
     * restore both. The oldest snapshots, at index 0, are dropped until at most undoSize remain.
     * With the default undoSize of 1, only the last swipe can be undone.
     */
    private void takeFieldSnapshot(Actions2048 action){
        List<Tile> prevTilesState = new ArrayList();

        for (int y = 0; y < fieldSize; y++)
        {
            for (int x = 0; x < fieldSize; x++)
            {
                int value = field[x][y];
                if (value != 0)
                    prevTilesState.add(new Tile(x, y, value, action, score));
            }
        }

        previousFields.push(prevTilesState);
        while (previousFields.size() > undoSize)
            previousFields.remove(0);
    }

    public int getUndoStepsAvailable(){
        return previousFields.size();
    }

    /**
     * Returns the newest snapshot without removing it, or null when the stack is empty.
     */
    public List<Tile> getPreviousField(){
        if (getUndoStepsAvailable() == 0)
            return null;
        return previousFields.peek();
    }

    /**
     * Indexes from the bottom of the stack, so index 0 is the oldest snapshot and size minus one
     * the newest. Out-of-range indexes give null.
     */
    public List<Tile> getPreviousField(int index){
        if (index >= 0 && index < previousFields.size())
            return previousFields.get(index);
        return null;
    }

    /**
     * Pushes on top without trimming to undoSize, so entries added here can exceed that limit.
     */
    public void addPreviousField(List<Tile> field){
        previousFields.add(field);
    }

    /**
     * Pops the newest snapshot and rebuilds the board from it. The score is taken from the first
     * tile, since every tile stores the score from before the swipe. An empty snapshot leaves a
     * cleared board, and move is not decreased.
     */
    public boolean undo(){
        if (getUndoStepsAvailable() == 0)
            return false;

        boolean scoreTaken = false;
        clearField();
        for (Tile tile : previousFields.pop())
        {
            field[tile.getX()][tile.getY()] = tile.getValue();
            if (!scoreTaken)
            {
                score = tile.getScore();
                scoreTaken = true;
            }
        }
        return true;
    }

    /**
     * Every accepted swipe stores a snapshot, counts a move and adds a tile, whether or not any
     * tile shifted. Each row is read left to right without its zeros, merged, and written back
     * from x = 0 with zeros after it. For example, 2,2,0,4 becomes 4,4,0,0 and adds 4 to the
     * score.
     */
    public boolean moveLeft(){
        if (!canSwipe())
            return false;

        takeFieldSnapshot(Actions2048.SwipeLeft);
        move++;
        for (int y = 0; y < fieldSize; y++)
        {
            currentRow.clear();
            for (int x = 0; x < fieldSize; x++)
            {
                int value = field[x][y];
                if (value != 0)
                    currentRow.add(value);
            }

            merge(currentRow);

            for (int x = 0; x < fieldSize; x++)
                if (x < currentRow.size())
                    field[x][y] = currentRow.get(x);
                else
                    field[x][y] = 0;
        }
        int newAddedValue = getNextTileValue();
        addTile(newAddedValue);
        return true;
    }

    /**
     * Walks the list once from the front, folding each equal adjacent pair into their sum at the
     * left position and adding that sum to score. After a merge, n already points past the new
     * value, so a merged tile is not merged again in the same swipe. For example, 2,2,2,2 becomes
     * 4,4 with score +8, and 2,2,4 becomes 4,4 rather than 8. Lists of zero or one value return
     * unchanged.
     */
    private void merge(List<Integer> currentRow){
        if (currentRow.size() <= 1)
            return;

        boolean finished = false;
        for (int n = 0; !finished; )
        {
            int a = currentRow.get(n);
            n++;
            if (n >= currentRow.size())
                finished = true;
            else
            {
                int b = currentRow.get(n);
                if (a == b)
                {
                    int sum = a + b;
                    score += sum;
                    currentRow.set(n - 1, sum);
                    currentRow.remove(n);
                }
            }
            // A merge shortens the list, so n can now equal its size, as when 2,2 becomes 4.
            // Ending here keeps the next pass from reading past the end.
            if (n >= currentRow.size())
                finished = true;
        }
    }

    /**
     * Values are inserted at the front, so the list runs right to left and pairs merge from the
     * right edge. It is then written back starting at the last column. For example, 2,2,4,0 is
     * collected as 4,2,2, merges to 4,4 and becomes 0,0,4,4.
     */
    public boolean moveRight(){
        if (!canSwipe())
            return false;
        takeFieldSnapshot(Actions2048.SwipeRight);
        move++;
        for (int y = 0; y < fieldSize; y++)
        {
            currentRow.clear();
            for (int x = 0; x < fieldSize; x++)
            {
                int value = field[x][y];
                if (value != 0)
                    currentRow.add(0, value);
            }

            merge(currentRow);

            for (int x = fieldSize-1, i = 0; x >= 0; x--, i++)
                if (i >= 0 && i < currentRow.size())
                    field[x][y] = currentRow.get(i);
                else
                    field[x][y] = 0;
        }
        int newAddedValue = getNextTileValue();
        addTile(newAddedValue);
        return true;
    }

    /**
     * Applies the moveLeft scheme to columns: each column is read from y = 0, merged, and packed
     * toward y = 0.
     */
    public boolean moveUp(){
        if (!canSwipe())
            return false;
        takeFieldSnapshot(Actions2048.SwipeUp);
        move++;
        for (int x = 0; x < fieldSize; x++)
        {
            currentRow.clear();
            for (int y = 0; y < fieldSize; y++)
            {
                int value = field[x][y];
                if (value != 0)
                    currentRow.add(value);
            }

            merge(currentRow);

            for (int y = 0; y < fieldSize; y++)
                if (y < currentRow.size())
                    field[x][y] = currentRow.get(y);
                else
                    field[x][y] = 0;
        }
        int newAddedValue = getNextTileValue();
        addTile(newAddedValue);
        return true;
    }

    /**
     * Mirrors moveRight on columns: values are collected from the largest y first and packed
     * toward y = fieldSize - 1.
     */
    public boolean moveDown(){
        if (!canSwipe())
            return false;

        takeFieldSnapshot(Actions2048.SwipeDown);
        move++;
        for (int x = 0; x < fieldSize; x++)
        {
            currentRow.clear();
            for (int y = 0; y < fieldSize; y++)
            {
                int value = field[x][y];
                if (value != 0)
                    currentRow.add(0, value);
            }

            merge(currentRow);


            for (int y = fieldSize-1, i = 0; y >= 0; y--, i++)
                if (i >= 0 && i < currentRow.size())
                    field[x][y] = currentRow.get(i);
                else
                    field[x][y] = 0;

        }
        int newAddedValue = getNextTileValue();
        addTile(newAddedValue);
        return true;
    }

    /**
     * With no grid created, fieldSize is still 0 and the loops do nothing.
     */
    public void clearField(){
        for (int y = 0; y < fieldSize; y++)
            for (int x = 0; x < fieldSize; x++)
                field[x][y] = 0;
    }

    /**
     * Places value in a random empty cell and records it in addedTiles. A full board with no
     * equal neighbours sets gameOver, which is the only place it becomes true. Nothing happens
     * before startGame or once the game is over.
     */
    private void addTile(int value){
        if (!canSwipe())
            return;
        emptyFieldCells.clear();
        for (int y = 0; y < fieldSize; y++)
            for (int x = 0; x < fieldSize; x++)
            {
                if (field[x][y] == 0) emptyFieldCells.add(new Tile(x, y, 0));
            }

        if (emptyFieldCells.size() > 0)
        {
            // With more than two empty cells, the list is shuffled by as many random swaps as it
            // has entries. A random index is still drawn afterwards.
            if (emptyFieldCells.size() > 2) {
                for (int i = 0; i < emptyFieldCells.size(); i++) {
                    int swapIndex1 = random.nextInt(emptyFieldCells.size());
                    int swapIndex2 = random.nextInt(emptyFieldCells.size());
                    if (swapIndex1 != swapIndex2) {
                        Tile tile1 = emptyFieldCells.get(swapIndex1);
                        Tile tile2 = emptyFieldCells.get(swapIndex2);
                        emptyFieldCells.set(swapIndex1, tile2);
                        emptyFieldCells.set(swapIndex2, tile1);
                    }
                }
            }

            int index = random.nextInt(emptyFieldCells.size());
            Tile cellToAdd = emptyFieldCells.get(index);
            int x = cellToAdd.getX();
            int y = cellToAdd.getY();
            field[x][y] = value;
            Tile addedTile = new Tile(x, y, value);
            // addedTiles keeps growing with each placed tile, including the two from startGame,
            // until clearAddedTiles or revive empties it.
            addedTiles.add(addedTile);
        }
        else
        {
            // A full board is over only when no two neighbours are equal, since a swipe in
            // another direction could still merge them.
            gameOver = true;
            for (int y = 0; y < fieldSize; y++)
                for (int x = 0; x < fieldSize; x++)
                    if ((x + 1 < fieldSize && field[x][y] == field[x + 1][y])
                            || (y + 1 < fieldSize && field[x][y] == field[x][y + 1]))
                        gameOver = false;
        }
        emptyFieldCells.clear();
    }

    /**
     * Clears gameOver and empties the four lowest-valued cells. All cells, zeros included, are
     * sorted by ascending value. The sort is stable, so equal values keep their row-by-row scan
     * order and the earliest in that order go first. On a full board whose smallest tiles are 2,
     * 2, 4 and 8, those four cells become empty. On a board with empty cells, the zeros are taken
     * first, so fewer tiles disappear. Score and move are kept.
     */
    public void revive(){
        gameOver = false;
        fieldCells.clear();

        for (int y = 0; y < fieldSize; y++)
            for (int x = 0; x < fieldSize; x++)
            {
                int value = field[x][y];
                Tile tile = new Tile(x, y, value);
                fieldCells.add(tile);
            }

        Collections.sort(fieldCells, new Comparator<Tile>() {
            @Override
            public int compare(Tile tile, Tile tile2) {
                return
                        tile.getValue() != tile2.getValue() ? (tile.getValue() < tile2.getValue() ? -1 : 1) : 0;
            }
        });

        // Dropping the newest snapshot means a following undo no longer returns the board to how
        // it was before the last swipe.
        if (previousFields.size() > 0)
            previousFields.pop();

        for (int n = 0; n < 4; n++)
        {
            if (fieldCells.size() > 0)
                fieldCells.remove(0);
        }

        clearField();
        clearAddedTiles();

        for (Tile tile : fieldCells)
        {
            int x = tile.getX();
            int y = tile.getY();
            int value = tile.getValue();
            field[x][y] = value;
        }
        fieldCells.clear();
    }

    private int getNextTileValue(){
        // Values above 90 are 91 to 99, 9 of the 100 outcomes, so about one new tile in eleven is
        // a 4 and the rest are 2.
        return random.nextInt(100) > 90 ? 4 : 2;
    }

    public int getScore(){
        return score;
    }

    public void setScore(int score){
        this.score = score;
    }

    public int getMove(){
        return move;
    }

    public void setMove(int value){
        move = value;
    }

    public int getRecord(){
        return record;
    }

    public void setRecord(int value){
        record = value;
    }

    public List<Tile> getAddedTiles(){
        // Returns the live list, so callers see later additions and any clearing.
        return addedTiles;
    }

    public void clearAddedTiles(){
        addedTiles.clear();
    }

    public void clearUndoData(){
        previousFields.clear();
    }

    public int getUndoSize(){
        return undoSize;
    }

    /**
     * The limit is applied only when the next snapshot is taken, so lowering it does not shrink
     * the stack already held.
     */
    public void setUndoSize(int undoSize){
        this.undoSize = undoSize;
    }

    public boolean isGameOver(){
        return gameOver;
    }

    private static Model2048 instance;
    /**
     * The first index is the column and the second the row; 0 marks an empty cell.
     */
    private int[][] field;
    private int fieldSize;
    private int move;
    private int record;
    private Field2048Type fieldType;
    private int addValue = 2;
    private boolean gameStarted = false;
    private boolean gameOver = false;
    /**
     * Scratch buffer that each swipe reuses for one row or column at a time.
     */
    private final List<Integer> currentRow;
    private int score;
    /**
     * Index 0 is the oldest snapshot and the top the newest; each holds only the non-zero tiles.
     */
    private final Stack<List<Tile>> previousFields;
    private final List<Tile> emptyFieldCells;
    private final List<Tile> fieldCells;
    private final List<Tile> addedTiles;
    private int undoSize = 1;
    private final Random random = new Random();

    /**
     * Immutable cell record. Snapshot tiles also carry the swipe that followed and the score
     * before it; other uses leave the action None and the score 0.
     */
    public static class Tile
    {
        public Tile(int x, int y, int value){
            this(x, y, value, Actions2048.None, 0);
        }

        public Tile(int x, int y, int value, int score) {
            this(x, y, value, Actions2048.None, score);
        }

        public Tile(int x, int y, int value, Actions2048 toSwipe, int score){
            this.x = x;
            this.y = y;
            this.value = value;
            this.toSwipe = toSwipe;
            this.score = score;
        }

        public int getX(){
            return x;
        }

        public int getY() {
            return y;
        }

        public int getValue(){

            return value;
        }

        public Actions2048 getToSwipe(){
            return toSwipe;
        }

        public int getScore(){

            return score;
        }
        private final int score;
        private final int x;
        private final int y;
        private final int value;
        private final Actions2048 toSwipe;
    }
}
