/*
 * Saves a Model2048 game into SharedPreferences and reads it back, keeping a separate record,
 * score, board and undo stack for each field type by appending the type to every key. save
 * flattens the board and every undo snapshot into delimited strings and commits them only if
 * building them threw nothing. load sets record and score first, then the board, then the undo
 * stack. The board and the undo stack are each applied only after their whole string has parsed.
 * The model's field type and grid must already match the saved game, since both the keys and the
 * grid size are read from the model.
 */
package minesweeper.Button.Mines.block2048;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ModelSnapshot
{
    public void save(SharedPreferences prefs, Model2048 model){
        if (prefs == null || model == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        try
        {
            Field2048Type fieldType = model.getFieldType();
            int record = model.getRecord();
            int score = model.getScore();
            int fieldSize = model.getFieldSize();
            StringBuilder stringBuilder = new StringBuilder();
            // Cells are written row by row, each followed by a comma, so a 4x4 board gives 16
            // comma-terminated values; loadField reads them back in the same order.
            for (int y = 0; y < fieldSize; y++)
            {
                for (int x = 0; x < fieldSize; x++)
                {
                    int tileValue = model.getFieldTileValue(x, y);
                    stringBuilder.append(tileValue);
                    stringBuilder.append(delimiter);
                }
            }

            String fieldStr = stringBuilder.toString();
            stringBuilder.setLength(0);

            int undoStepsCount = model.getUndoStepsAvailable();
            // Snapshots are written oldest first. Each tile is x,y,value,score followed by a
            // period, and each snapshot ends with a semicolon; a tile at (1,2) of value 4 with
            // score 8 gives 1,2,4,8,. The swipe action is not stored, and a snapshot with no tiles
            // becomes a bare semicolon.
            for (int i = 0; i < undoStepsCount ; i++)
            {
                List<Model2048.Tile> tiles = model.getPreviousField(i);
                if (tiles != null)
                {
                    for (Model2048.Tile tile : tiles)
                    {
                        stringBuilder.append(tile.getX()).append(delimiter).append(tile.getY()).append(delimiter).append(tile.getValue()).append(delimiter).append(tile.getScore()).append(delimiter).append(delimiterTile);
                    }
                    stringBuilder.append(delimiterRow);
                }
            }

            String undoFieldsStr = stringBuilder.toString();
            // Each key is the base name followed by the enum's string, so every board size keeps
            // its own data; the move count is not saved.
            editor.putInt(RECORD_KEY + fieldType, record);
            editor.putInt(SCORE_KEY + fieldType, score);
            editor.putString(FIELD_KEY + fieldType, fieldStr);
            editor.putString(UNDO_STACK_KEY + fieldType, undoFieldsStr);
        }
        catch(Exception e)
        {
            // With the editor dropped, an exception while building the strings commits nothing
            // instead of a partial set.
            editor = null;
        }

        if (editor != null)
            editor.commit();
    }

    public void load(SharedPreferences prefs, Model2048 model){
        if (prefs == null || model == null)
            return;
        try
        {
            Field2048Type fieldType = model.getFieldType();
            int record = prefs.getInt(RECORD_KEY + fieldType, 0);
            int score = prefs.getInt(SCORE_KEY + fieldType, 0);
            model.setRecord(record);
            model.setScore(score);
            // Record and score are already on the model here, so they stay set even if the board
            // or undo text then fails to parse.
            loadField(prefs, model);
            loadUndoStack(prefs, model);
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void loadField(SharedPreferences prefs, Model2048 model){
        String fieldStr = prefs.getString(FIELD_KEY + model.getFieldType(), "");
        if (fieldStr == null || fieldStr.length() == 0)
            return;

        // Parses into a temporary grid, so a short or malformed string leaves the model's board
        // untouched.
        int index = 0;
        boolean success = true;
        int fieldSize = model.getFieldSize();
        int[][] field = new int[fieldSize][fieldSize];

        try
        {
            for (int y = 0; y < fieldSize; y++)
            {
                for (int x = 0; x < fieldSize; x++)
                {
                    // Running out of text before every cell is filled marks failure; the inner
                    // break and the check after it leave both loops.
                    if (index >= fieldStr.length())
                    {
                        success = false;
                        break;
                    }
                    int delimiterIndex = fieldStr.indexOf(delimiter, index);
                    // A value with no comma after it is skipped: the cell stays 0 and index does
                    // not move, so the remaining cells also stay 0 and the load still counts as a
                    // success.
                    if (delimiterIndex != -1)
                    {
                        String valueString = fieldStr.substring(index, delimiterIndex);
                        field[x][y] = Integer.parseInt(valueString);
                        index = delimiterIndex + 1;
                    }
                }
                if (!success)
                    break;
            }
        }
        catch(Exception e)
        {
            success = false;
        }

        if (success)
        {
            model.clearField();
            for (int y = 0; y < fieldSize; y++)
            {
                for (int x = 0; x < fieldSize; x++)
                {
                    int value = field[x][y];
                    model.setFieldTileValue(x, y, value);
                }
            }
        } else
        {
            return;
        }
    }

    private void loadUndoStack(SharedPreferences prefs, Model2048 model){
        String str = prefs.getString(UNDO_STACK_KEY + model.getFieldType(), "");
        if (str == null || str.length() == 0)
            return;

        int index = 0;
        // Holds the parsed snapshots in saved order, with the oldest at index 0.
        Stack undoStack = new Stack();
        try
        {
            while (index < str.length())
            {
                // Each semicolon-terminated chunk is one snapshot; any text after the last
                // semicolon is ignored.
                int delimiterIndex = str.indexOf(delimiterRow, index);
                if (delimiterIndex == -1)
                    break;
                List<Model2048.Tile> fieldTiles = formFieldUndoStep(str.substring(index, delimiterIndex));
                // If any chunk fails to parse, including an empty snapshot saved as a bare
                // semicolon, the whole stack is abandoned and the model keeps its current undo
                // data.
                if (fieldTiles == null)
                    return;
                undoStack.push(fieldTiles);
                index = delimiterIndex + 1;
            }
        }
        catch(Exception e)
        {
            return;
        }

        // The model's stack is replaced only after every chunk parsed. Entries are added oldest
        // first, so the newest ends on top as when saved. addPreviousField does not trim, so all
        // saved steps come back even if undoSize is now smaller.
        model.clearUndoData();
        int count = undoStack.size();

        for (int n = 0; n < count; n++)
        {
            model.addPreviousField((List)undoStack.get(n));
        }
    }

    private List<Model2048.Tile> formFieldUndoStep(String str){
        if (str == null || str.length() == 0)
            return null;

        List<Model2048.Tile> tiles = new ArrayList<>();
        int index = 0;
        try
        {
            while (index < str.length())
            {
                // indexOf matches the period as a literal character. Each tile needs four
                // comma-terminated numbers; a missing comma makes indexOf return -1 and substring
                // throw, which turns the whole snapshot into null.
                int delimiterIndex = str.indexOf(delimiterTile, index);
                if (delimiterIndex != -1)
                {
                    String tileStr = str.substring(index, delimiterIndex);
                    int i = tileStr.indexOf(delimiter, 0);
                    int x = Integer.parseInt(tileStr.substring(0, i));
                    int start = i + 1;
                    i = tileStr.indexOf(delimiter, start);
                    int y = Integer.parseInt(tileStr.substring(start, i));
                    start = i + 1;

                    i = tileStr.indexOf(delimiter, start);
                    int value = Integer.parseInt(tileStr.substring(start, i));
                    start = i + 1;
                    i = tileStr.indexOf(delimiter, start);
                    int score = Integer.parseInt(tileStr.substring(start, i));
                    // The four-argument constructor sets the action to None, since the action was
                    // never saved.
                    Model2048.Tile tile = new Model2048.Tile(x, y, value, score);
                    tiles.add(tile);
                    index = delimiterIndex + 1;
                }
                else
                    break;
            }
        }
        catch(Exception e)
        {
            return null;
        }

        return tiles;
    }
    private final String RECORD_KEY = "record";
    private final String SCORE_KEY = "score";
    private final String FIELD_KEY = "field";
    private final String UNDO_STACK_KEY = "undoStack";
    private final String delimiter = ",";
    public final static String CURRENT_FIELD_TYPE = "currentFieldType";
    private final String delimiterTile = ".";
    private final String delimiterRow = ";";
}
