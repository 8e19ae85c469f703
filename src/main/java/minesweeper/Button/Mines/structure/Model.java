/*
 * Holds one Minesweeper game as a process-wide singleton: the cell grid, mine placement, neighbour
 * counts, game flags, timer and fixed-size settings. A caller builds a board with createField,
 * then createMines places mines with the help of a transient shadow grid and candidate list, and
 * setMinesAround then fills the counts on the real grid. Each cell carries its own row and column
 * plus a screen rectangle used for touch lookup, and transposeField rotates the grid while
 * rewriting those positions. The object is Serializable, and its transient helpers (shadow grid,
 * random source, cell rects) are rebuilt lazily after restore.
 */
package minesweeper.Button.Mines.structure;

import Dalmelix.Button.Mines.R;

import android.graphics.Rect;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Model implements Serializable {
    /**
     * Shared by every getInstance caller and replaced only when restoreInstance gets a non-null
     * model.
     */
    private static Model instance;

    private BoardType boardType;

    public enum BoardType{
        standard,
        easy_9_9,
        medium_16_16,
        expert_16_30,
        board_3_3,
        board_easy_5_5,
        board_easy_10_10,
        board_medium_10_10,
        board_medium_20_20;
    }

    /**
     * Maps a radio-button id to a board type; any id other than the three listed ones yields
     * standard.
     */
    public static BoardType getBoardType(int boardTypeId) {
        switch (boardTypeId) {
            case R.id.board_easy_9_9_rb:
                return Model.BoardType.easy_9_9;
            case R.id.board_medium_16_16_rb:
                return BoardType.medium_16_16;
            case R.id.board_expert_30_16_rb:
                return BoardType.expert_16_30;
            default:
                return BoardType.standard;
        }
    }

    /**
     * Chooses by shape only: a square of side 9 gives easy_9_9, any other square (5×5, for
     * example) gives medium_16_16, and every non-square size gives expert_16_30 whatever the
     * actual numbers.
     */
    public static BoardType getFixedBoardType(int width, int height) {
        if (width == height) {
            if (width == 9) {
                return BoardType.easy_9_9;
            }
            else {
                return Model.BoardType.medium_16_16;
            }
        }
        else {
            return Model.BoardType.expert_16_30;
        }
    }

    /**
     * Playing grid indexed [row][column], so field.length equals fieldHeight; it is null before
     * createField and after reset.
     */
    private Cell[][] field;
    /**
     * Shadow grid used only while placing mines; its counts include the mine cell itself and are
     * not the values shown to the player.
     */
    private transient Cell[][] fieldMinesData;
    /**
     * Candidate cells for placement, refilled in row-major order by clearFieldMinesData and shrunk
     * as cells are rejected.
     */
    private transient List<Cell> fieldMinesDataList;

    private int fieldWidth;
    private int fieldHeight;
    /**
     * Feeds the mine-density divisor 7.65 - (2 * difficulty - 1), which is 6.65 at 1, 4.65 at 2
     * and 2.65 at 3.
     */
    private int difficulty = 1;
    private int minesLeft;
    private int minesNumber;
    /**
     * Number of non-mine cells, set to width × height minus the placed mines.
     */
    private int closedField;

    private boolean fixedBoardSize;
    private int fixedWidth;
    private int fixedHeight;

    private boolean mineFlagSwitcher = true;
    private boolean gameOver = false;
    private boolean gameWin = false;
    private boolean gameStarted = false;
    private long timeSeconds;

    private int xBoom;
    private int yBoom;

    private boolean ready;
    private transient SecureRandom random = new SecureRandom(); //for recreate object at restore state

    private float usedCellSize;

    private Model() {
        boardType = BoardType.standard;
    }

    /**
     * Creates the model on the first call and returns that same object afterwards until
     * restoreInstance swaps it.
     */
    public static Model getInstance() {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    /**
     * A null argument is ignored, so the current instance stays in place.
     */
    public static void restoreInstance(Model model) {
        if (model != null) {
            instance = model;
        }
    }

    /**
     * Clears sizes, counts, flags, timer and both grids but keeps boardType, mineFlagSwitcher,
     * usedCellSize and the candidate list object; createField must run again before any grid
     * access.
     */
    public void reset() {
        this.fieldWidth = 0;
        this.fieldHeight = 0;
        this.minesNumber = 0;
        this.minesLeft = 0;
        this.closedField = 0;
        this.difficulty = 1;

        this.fixedBoardSize = false;
        this.fixedWidth = 0;
        this.fixedHeight = 0;

        this.gameOver = false;
        this.gameWin = false;
        this.gameStarted = false;
        this.timeSeconds = 0;
        this.xBoom = 0;
        this.yBoom = 0;
        this.ready = false;

        this.field = null;
        this.fieldMinesData = null;
    }

    /**
     * Allocates new cells, so every cell starts closed, unflagged and mine-free; createMines must
     * follow to place mines, and calling this again discards the old board.
     */
    public void createField(int width, int height, BoardType boardType) {
        this.fieldWidth = width;
        this.fieldHeight = height;
        this.boardType = boardType;
        this.field = new Cell[fieldHeight][fieldWidth];
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                this.field[i][j] = new Cell(i, j);
            }
        }
    }

    /**
     * Requires createField to have run so that field and the stored sizes agree.
     */
    public void createMines() {
        createMines2();
    }

    private void createMines1() {
        if (fieldWidth <= 3 && fieldHeight <= 3) {
            minesNumber = 1;
        }
        else {
            minesNumber = (int) ( fieldWidth * fieldHeight / (7.65 - (difficulty * 2 - 1)) );
        }
        for (int i = 0; i < minesNumber; i++) {
            int x = getRandomNextInt(fieldHeight);
            int y = getRandomNextInt(fieldWidth);
            while (isMinesNotAllowedHere(x, y)) {
                x = getRandomNextInt(fieldHeight);
                y = getRandomNextInt(fieldWidth);
            }
            field[x][y].setMine(true);
        }
        setMinesLeft(minesNumber);
        setClosedField(fieldWidth * fieldHeight - minesNumber);
        setMinesAround();
    }

    /**
     * Places mines by drawing random candidates, checking each against the shadow grid, and
     * mirroring accepted ones into both grids.
     */
    private void createMines2() {
        if (fieldWidth <= 3 && fieldHeight <= 3) {
            minesNumber = 1;
        }
        else {
            // On a 9×9 board at difficulty 1 this is 81 / 6.65 = 12.18, truncated to 12; at
            // difficulty 2 it is 81 / 4.65 = 17.4, so 17.
            minesNumber = (int) ( fieldWidth * fieldHeight / (7.65 - (difficulty * 2 - 1)) );
        }

        clearFieldMinesData();

        // Taken before any removal, while the list still holds every cell, so the swap indexes
        // stay in range.
        int length = fieldMinesDataList.size();
        // Swaps about half as many random pairs as there are cells; draws where both indexes match
        // are skipped, not retried, so fewer swaps can happen.
        int shuffleCount = (int) (fieldMinesDataList.size() * 0.5f);
        for (int i = 0; i < shuffleCount; i++) {
            int first = getRandomNextInt(length);
            int second = getRandomNextInt(length);
            if (first == second) {
                continue;
            }
            Cell firstCell = fieldMinesDataList.get(first);
            Cell secondCell = fieldMinesDataList.get(second);
            fieldMinesDataList.set(first, secondCell);
            fieldMinesDataList.set(second, firstCell);
        }

        int count = 0;
        for (int i = 0; i < minesNumber; i++) {
            if (fieldMinesDataList.size() == 0) {
                break;
            }
            boolean valid = false;
            while (!valid) {
                int index = getRandomNextInt(fieldMinesDataList.size());
                Cell cell = fieldMinesDataList.get(index);
                // Cells keep the row in posY and the column in posX, so x is the row and y the
                // column here, matching field[x][y].
                int x = cell.getPosY();
                int y = cell.getPosX();
                if (isFieldDataNotAllowMineHere(x, y)) {
                    // A rejected cell is dropped for the rest of this placement; an accepted cell
                    // stays in the list and is dropped later when it is drawn again and found to
                    // be a mine.
                    fieldMinesDataList.remove(index);
                }
                else {
                    field[x][y].setMine(true);
                    setFieldMinesData(x, y);
                    valid = true;
                    count++;
                }
                // This break leaves only the inner loop; the size check at the top of the for loop
                // then ends placement.
                if (fieldMinesDataList.size() == 0) {
                    break;
                }
            }
        }
        // The placed count can fall below the formula value when candidates run out, and minesLeft
        // and closedField are derived from this number.
        minesNumber = count;

        setMinesLeft(minesNumber);
        setClosedField(fieldWidth * fieldHeight - minesNumber);
        // Recomputes counts on the real grid from scratch, independent of the shadow counts.
        setMinesAround();
    }

    /**
     * Makes the shadow grid match the current size: a size change allocates new cells, otherwise
     * the old cells are cleared and reused; either way the list ends with every cell once, in
     * row-major order.
     */
    private void clearFieldMinesData() {
        if (this.fieldMinesDataList == null) {
            fieldMinesDataList = new ArrayList<>();
        }
        else {
            fieldMinesDataList.clear();
        }

        if (this.fieldMinesData == null || this.fieldMinesData.length != this.fieldHeight || this.fieldMinesData[0].length != this.fieldWidth) {
            this.fieldMinesData = new Cell[this.fieldHeight][this.fieldWidth];
            for (int i = 0; i < this.fieldHeight; ++i) {
                for(int j = 0; j < this.fieldWidth; ++j){
                    Cell cell = new Cell(i, j);
                    this.fieldMinesDataList.add(cell);
                    this.fieldMinesData[i][j] = cell;
                }
            }
        }
        else {
            //not create new Cell()
            for (int i = 0; i < this.fieldHeight; ++i) {
                // Clearing mine and count keeps marks from an earlier placement from leaking into
                // this one.
                for(int j = 0; j < this.fieldWidth; ++j){
                    Cell cell = this.fieldMinesData[i][j];
                    cell.setMine(false);
                    cell.setMinesAround(0);
                    this.fieldMinesDataList.add(cell);
                }
            }
        }
    }

    /**
     * Marks the shadow mine and adds one to every in-bounds cell of its 3×3 block, the mine
     * included; a mine at row 0, column 0 changes only rows 0..1, columns 0..1.
     */
    private void setFieldMinesData(int x, int y) {
        Cell minCell = this.fieldMinesData[x][y];
        minCell.setMine(true);

        int startX = y == 0 ? 0 : y - 1;
        int endX = y == fieldWidth - 1 ? y : y + 1;
        int startY = x == 0 ? 0 : x - 1;
        int endY = x == fieldHeight - 1 ? x : x + 1;

        for(int i = startY; i <= endY; ++i){
            for(int j = startX; j <= endX; ++j){
                Cell cell = this.fieldMinesData[i][j];
                cell.setMinesAround(cell.getMinesAround() + 1);
            }
        }
    }

    /**
     * Rejects a cell that is already a mine, whose 3×3 block already holds three or more shadow
     * mines, or that has two mines directly beside it on one side of its row or column.
     */
    public boolean isFieldDataNotAllowMineHere(int posY, int posX) {
        Cell currentCell = fieldMinesData[posY][posX];
        if (currentCell.isMine()) { // mine
            return true;
        }

        if (currentCell.getMinesAround() >= 3) {
            return true;
        }

        //check max 2 mine in row

        int count = 0;
        // Scans up to two cells on each side: count gathers the left side, resets after the target
        // (never a mine here), then gathers the right side. Mines at columns 3 and 4 with target 5
        // reach 2 and reject; mines at 4 and 6 give 1 per side and pass. At column 1 the window is
        // clipped to one left cell.
        int start = Math.max(0, posX - 2);
        int end = Math.min(fieldWidth - 1, posX + 2);
        for (int x = start; x <= end; x++) {
            if (fieldMinesData[posY][x].isMine()) {
                ++count;
            }

            if(count >= 2){
                return true;
            }

            if (x == posX) {
                count = 0;
            }
        }

        count = 0;
        // Same two-per-side rule applied along the column.
        start = Math.max(0, posY - 2);
        end = Math.min(fieldHeight - 1, posY + 2);
        for (int y = start; y <= end; y++) {
            if (fieldMinesData[y][posX].isMine()) {
                ++count;
            }

            if(count >= 2){
                return true;
            }

            if (y == posY) {
                count = 0;
            }
        }
        return false;
    }

    /**
     * Zeros every count on the real grid, mine cells included.
     */
    public void clearMinesAround() {
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                field[i][j].setMinesAround(0);
            }
        }
    }

    /**
     * Mine cells are skipped, so they keep their earlier count (0 on a fresh field) and never
     * receive the marker value from getNumberMines.
     */
    public void setMinesAround() {
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                Cell cell = field[i][j];
                if (!cell.isMine()){
                    cell.setMinesAround(getNumberMines(i, j));
                }
            }
        }
    }

    /**
     * Scans in row-major order and returns the first cell whose rect holds the point, or null;
     * after deserialization getRect hands out new empty rects until they are laid out again.
     */
    public Cell getOnClickBoardCell(int x, int y) {
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                Cell cell = field[i][j];
                if (cell.getRect().contains(x, y)) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * Counts mines in the in-bounds 3×3 block around a non-mine cell, so the cell adds nothing
     * itself; a corner checks four cells, an edge six, an inner cell nine.
     */
    private int getNumberMines(int posY, int posX) {
        if (field[posY][posX].isMine()) {
            return 10;       // arbitrary number outside range 0..8
        }
        int count = 0;
        int startX = posX == 0 ? 0 : posX - 1;
        int endX = posX == fieldWidth - 1 ? posX : posX + 1;
        int startY = posY == 0 ? 0 : posY - 1;
        int endY = posY == fieldHeight - 1 ? posY : posY + 1;
        for(int i = startY; i <= endY; i++) {
            for(int j = startX; j <= endX; j++) {
                if (field[i][j].isMine()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * True when the cell is a mine or every in-bounds neighbour is one; a corner has only three
     * neighbours, so three mines around it are enough.
     */
    public boolean isMinesNotAllowedHere(int posY, int posX) {
        if (field[posY][posX].isMine()) { // mine
            return true;
        }

        // not allowed only if every neighbour is already a mine
        int startX = posX == 0 ? 0 : posX - 1;
        int startY = posY == 0 ? 0 : posY - 1;
        int endX = posX == getFieldWidth() - 1 ? posX : posX + 1;
        int endY = posY == getFieldHeight() - 1 ? posY : posY + 1;

        for(int i = startY; i <= endY; i++) {
            for(int j = startX; j <= endX; j++) {
                if (i == posY && j == posX) {
                    continue;
                }
                if (!field[i][j].isMine()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hints only closed, unflagged mines and clears the hint everywhere else, so a repeat call
     * reflects the current play state.
     */
    public void setHintsMines() {
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                Cell cell = field[i][j];
                if (!cell.isFlagged() && !cell.isOpened() && cell.isMine()) {
                    cell.setHintMine(true);
                } else {
                    cell.setHintMine(false);
                }
            }
        }
    }

    public void unsetHintsMines() {
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                field[i][j].setHintMine(false);
            }
        }
    }

    /**
     * One square of the board; posY is its row and posX its column, kept equal to its grid indexes
     * by createField and transposeField.
     */
    public static class Cell implements Serializable{
        /**
         * Transient, so it is null after deserialization until getRect rebuilds it.
         */
        private transient Rect rect = new Rect();
        /**
         * has value 0..8 if non-mined Cell stand
         */
        private int minesAround = 0;

        /**
         * true if Cell has mine, false otherwise
         */
        private boolean mine = false;

        /**
         * has value true if Cell has been flagged, false otherwise
         * 标记
         */
        private boolean flagged = false;

        private boolean opened = false;

        // Для подсветки конца проигрыша

        /**
         *  mine red
         */
        private boolean rMine = false;
        private boolean wrongFlag = false;
        private boolean greenFlag = false;
        private boolean emptyHighlight;
        private boolean hintMine;
        private int posY;
        private int posX;

        public Cell(int posY, int posX) {
            this.posY = posY;
            this.posX = posX;
        }

        public int getMinesAround() {
            return minesAround;
        }

        public void setMinesAround(int minesAround) {
            this.minesAround = minesAround;
        }

        public boolean isMine() {
            return mine;
        }

        public void setMine(boolean mine) {
            this.mine = mine;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public boolean isOpened() {
            return opened;
        }

        public void setOpened(boolean opened) {
            this.opened = opened;
        }

        /**
         * Never returns null: a rect lost on restore is replaced by an empty one.
         */
        public Rect getRect() {
            if(this.rect == null){
                this.rect = new Rect();
            }
            return rect;
        }

        public void setPosY(int posY){
            this.posY = posY;
        }

        public int getPosY(){
            return posY;
        }

        public int getPosX() {
            return posX;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public boolean isRMine() {
            return rMine;
        }

        public void setRMine(boolean rMine) {
            this.rMine = rMine;
        }

        public boolean isWrongFlag() {
            return wrongFlag;
        }

        public void setWrongFlag(boolean wrongFlag) {
            this.wrongFlag = wrongFlag;
        }

        public boolean isGreenFlag() {
            return greenFlag;
        }

        public void setGreenFlag(boolean greenFlag) {
            this.greenFlag = greenFlag;
        }

        public boolean isEmptyHighlight() {
            return emptyHighlight;
        }

        public void setEmptyHighlight(boolean emptyHighlight) {
            this.emptyHighlight = emptyHighlight;
        }

        public boolean isHintMine() {
            return hintMine;
        }

        public void setHintMine(boolean hintMine) {
            this.hintMine = hintMine;
        }
    }

    public int getFieldWidth() {
        return fieldWidth;
    }

    public void setFieldWidth(int fieldWidth) {
        this.fieldWidth = fieldWidth;
    }

    public int getFieldHeight() {
        return fieldHeight;
    }

    public void setFieldHeight(int fieldHeight) {
        this.fieldHeight = fieldHeight;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getMinesLeft() {
        return minesLeft;
    }

    public void setMinesLeft(int minesLeft) {
        this.minesLeft = minesLeft;
    }

    public int getClosedField() {
        return closedField;
    }

    public void setClosedField(int closedField) {
        this.closedField = closedField;
    }

    public boolean isFixedBoardSize() {
        return fixedBoardSize;
    }
    public void stopFixedBoardSize() {
        this.fixedBoardSize = false;
    }
    /**
     * Enables the fixed size only when both sides are positive; otherwise it switches it off and
     * keeps the old fixedWidth and fixedHeight, so (0, 10) disables without changing them.
     */
    public void setFixedBoardSize(int width, int height) {
        this.fixedBoardSize = width > 0 && height > 0;
        if (fixedBoardSize) {
            setFixedWidth(width);
            setFixedHeight(height);
        }
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    /**
     * A null board type falls back to standard and is stored, so later calls return the same
     * value.
     */
    public BoardType getBoardType() {
        if (boardType == null) {
            boardType = Model.BoardType.standard;
        }
        return boardType;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isMineFlagSwitcher() {
        return mineFlagSwitcher;
    }

    public void setMineFlagSwitcher(boolean mineFlagSwitcher) {
        this.mineFlagSwitcher = mineFlagSwitcher;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public boolean isGameWin() {
        return gameWin;
    }

    public void setGameWin(boolean gameWin) {
        this.gameWin = gameWin;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    public long getTime() {
        return timeSeconds;
    }

    public void setTime(long timeSeconds) {
        this.timeSeconds = timeSeconds;
    }

    /**
     * Returns 0..range-1; a range of zero or less makes SecureRandom.nextInt throw
     * IllegalArgumentException. The generator is recreated if deserialization left it null.
     */
    public int getRandomNextInt(int range) {
        if (random == null) {
            random = new SecureRandom();
        }
        return random.nextInt(range);
    }

    /**
     * Turns the grid a quarter and swaps width with height; needs at least one row because it
     * reads field[0]. In a 2×3 grid with rotateDirection > 0, cell [0][0] moves to [2][0],
     * bottom-left, a counter-clockwise turn; otherwise it moves to [0][1], top-right, a clockwise
     * turn.
     */
    public void transposeField(int rotateDirection) {
        int IH = field.length;      // rows
        int IW = field[0].length;   // cols

        Cell[][] field2 = new Cell[IW][IH];
        for (int i = 0; i < field.length; i++) {
            for (int j = 0; j < IW; j++) {
                if (rotateDirection > 0) {
                    field2[IW - j - 1][i] = field[i][j];
                }
                else {
                    field2[j][IH - i - 1] = field[i][j];
                }
            }
        }
        field = field2;

        // Sizes are read back from the new array so later loops use the swapped dimensions.
        this.fieldWidth = field[0].length;
        this.fieldHeight = field.length;

        // позиции при повороте меняются
        for (int i = 0; i < fieldHeight; i++) {
            // Cells are moved, not copied, so their stored positions are rewritten to the new
            // indexes; their rects are left unchanged.
            for (int j = 0; j < fieldWidth; j++) {
                Cell cell = field[i][j];
                cell.setPosY(i);
                cell.setPosX(j);
            }
        }
    }

    /**
     * Indexes are [row][column]; values outside the grid throw ArrayIndexOutOfBoundsException.
     */
    public Cell getFieldCell(int i, int j) {
        return field[i][j];
    }

    public int getXBoom() {
        return xBoom;
    }

    public void setXBoom(int xBoom) {
        this.xBoom = xBoom;
    }

    public int getYBoom() {
        return yBoom;
    }

    public void setYBoom(int yBoom) {
        this.yBoom = yBoom;
    }

    public int getMinesNumber() {
        return minesNumber;
    }

    ////////// helper

    public static int integerParse(String s, int resultIfFails) {
        // Returns the fallback whenever Integer.parseInt throws NumberFormatException, which
        // covers null input, non-digit text and values beyond the int range; "12" gives 12, "12a"
        // gives the fallback.
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return resultIfFails;
        }
    }

    public float getUsedCellSize() {
        return usedCellSize;
    }

    public void setUsedCellSize(float usedCellSize) {
        this.usedCellSize = usedCellSize;
    }

    public static enum GameType { SINGLE, CAMPAIGN, DAILY, TUTORIAL, NONE }

    public static enum Gameplay { MINESWEEPER, DETONATION, MINESWEEPER_TUTORIAL }

    public enum RewardType {Hint, Revive}
}
