/*
 * Saves and restores the rotating block puzzle's game state in SharedPreferences. Scores, star
 * count, turn number and count are stored as plain ints. Each array-valued piece of state is
 * written with Java serialization and kept as the text form of its byte array, then parsed back
 * and deserialized on load. save gathers every value first and applies only if no step threw; load
 * sets the ints first and then calls loadModels, which sets no array unless every array key holds
 * data.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class BlockPuzzleSnapshot {

    /**
     * Key names are part of the stored data; renaming one makes existing saves read as missing,
     * giving 0 for ints and no restored arrays.
     */
    private final String SCORE_HIGH_KEY = "highScore_R";
    private final String SCORE_KEY = "score_R";
    private final String TOP_STARS_KEY = "topStars_R";
    private final String TURN_NUMBER_KEY = "turnNumber_R";
    private final String ROTATABLE_MODEL_KEY = "rotatableModel_R";
    private final String MODELS_KEY = "models_R";
    private final String COUNT_KEY = "count_R";
    private final String RANDOM_KEY = "random_R";
    private final String MODEL_X_KEY = "modelX_R";
    private final String MODEL_Y_KEY = "modelY_R";
    private final String CARDS_KEY = "cards_R";
    private final String TEMPS_KEY = "temps_R";
    private final String ELIMINATE_KEY = "eliminate_R";
    private final String MODEL_ONE_KEY = "modelOne_R";
    private final String MODEL_TWO_KEY = "modelTwo_R";
    private final String MODEL_THREE_KEY = "modelThree_R";
    private final String MODEL_FREE_KEY = "modelFree_R";

    /**
     * Separator Arrays.toString puts between elements; readByteArrayString splits on it.
     */
    private final String delimiter = ",";

    public BlockPuzzleSnapshot(){
        super();
    }

    // public

    public void save(SharedPreferences preferences, BlockPuzzleActivity activity){
        if(preferences == null || activity == null){
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();

        try{
            editor.putInt(SCORE_HIGH_KEY, activity.getScoreHigh());
            editor.putInt(SCORE_KEY, activity.getScore());
            editor.putInt(TOP_STARS_KEY, activity.getTopStars());
            editor.putInt(TURN_NUMBER_KEY, activity.getTurnNumber());
            editor.putInt(COUNT_KEY, activity.getCount());

            editor.putString(MODELS_KEY, formByteArrayString(activity.getModels()));
            editor.putString(ROTATABLE_MODEL_KEY, formByteArrayString(activity.getRotatableModel()));
            editor.putString(RANDOM_KEY, formByteArrayString(activity.getRandom()));
            editor.putString(MODEL_X_KEY, formByteArrayString(activity.getModelX()));
            editor.putString(MODEL_Y_KEY, formByteArrayString(activity.getModelY()));

            editor.putString(CARDS_KEY, formByteArrayString(activity.getCards()));
            editor.putString(TEMPS_KEY, formByteArrayString(activity.getTemps()));
            editor.putString(ELIMINATE_KEY, formByteArrayString(activity.getEliminate()));
            editor.putString(MODEL_ONE_KEY, formByteArrayString(activity.getModelOne()));
            editor.putString(MODEL_TWO_KEY, formByteArrayString(activity.getModelTwo()));
            editor.putString(MODEL_THREE_KEY, formByteArrayString(activity.getModelThree()));
            editor.putString(MODEL_FREE_KEY, formByteArrayString(activity.getModelFree()));
        }catch (Exception e){
            // Dropping the editor means a failure in any getter or serialization writes nothing,
            // instead of leaving some keys updated and others stale.
            editor = null;
            // if something wrong in save state
        }

        if(editor != null){
            // apply writes in the background, so save returns before the data reaches storage.
            editor.apply();
        }
    }

    public void load(SharedPreferences preferences, BlockPuzzleActivity activity){
        if(preferences == null || activity == null){
            return;
        }
        try{
            activity.setScoreHigh(preferences.getInt(SCORE_HIGH_KEY, 0));
            activity.setScore(preferences.getInt(SCORE_KEY, 0));
            activity.setTopStars(preferences.getInt(TOP_STARS_KEY, 0));
            activity.setTurnNumber(preferences.getInt(TURN_NUMBER_KEY, 0));

            // Any exception ends loading quietly, leaving in effect whatever setters had already
            // run.
            loadModels(preferences, activity);
        }catch (Exception e){
            // if something wrong in load state
        }
    }

    // private

    private void loadModels(SharedPreferences preferences, BlockPuzzleActivity activity) throws IOException, ClassNotFoundException {
        // All twelve strings are decoded before any setter runs, so a single missing key leaves
        // every array in the activity untouched.
        ArrayList<ByteArrayInputStream> objects = new ArrayList<>();

        objects.add(readByteArrayString(preferences.getString(MODELS_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(ROTATABLE_MODEL_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(RANDOM_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(MODEL_X_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(MODEL_Y_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(CARDS_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(TEMPS_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(ELIMINATE_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(MODEL_ONE_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(MODEL_TWO_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(MODEL_THREE_KEY, "")));
        objects.add(readByteArrayString(preferences.getString(MODEL_FREE_KEY, "")));
        // all parts must be present
        for(ByteArrayInputStream in : objects){
            if(in == null) return;
        }

        // Each string holds its own serialization with its own stream header, so each needs a
        // fresh ObjectInputStream; the list order must match these indexes and casts.
        activity.setModels((int[][][])(new ObjectInputStream(objects.get(0)).readObject()));
        activity.setRotatableModel((boolean[][])(new ObjectInputStream(objects.get(1)).readObject()));
        activity.setRandom((int[])(new ObjectInputStream(objects.get(2)).readObject()));
        activity.setModelX((float[])(new ObjectInputStream(objects.get(3)).readObject()));
        activity.setModelY((float[])(new ObjectInputStream(objects.get(4)).readObject()));
        activity.setCards((int[][])(new ObjectInputStream(objects.get(5)).readObject()));
        activity.setTemps((int[][])(new ObjectInputStream(objects.get(6)).readObject()));
        activity.setEliminate((int[][])(new ObjectInputStream(objects.get(7)).readObject()));
        activity.setModelOne((int[][])(new ObjectInputStream(objects.get(8)).readObject()));
        activity.setModelTwo((int[][])(new ObjectInputStream(objects.get(9)).readObject()));
        activity.setModelThree((int[][])(new ObjectInputStream(objects.get(10)).readObject()));
        activity.setModelFree((int[])(new ObjectInputStream(objects.get(11)).readObject()));
        // The tray models are the same arrays as models[0..2], as when a set is dealt.
        activity.setModelOne(activity.getModels()[0]);
        activity.setModelTwo(activity.getModels()[1]);
        activity.setModelThree(activity.getModels()[2]);

        // Count is applied only after the arrays were restored, so it stays unchanged whenever an
        // array key is empty.
        activity.setCount(preferences.getInt(COUNT_KEY, 0));
    }

    private String formByteArrayString(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutput = new ObjectOutputStream(byteArrayOutputStream);
        objectOutput.writeObject(object);
        objectOutput.flush();
        // Stored as text such as "[1, -2, 3]"; signed byte values survive because each is written
        // out as its decimal number.
        return Arrays.toString(byteArrayOutputStream.toByteArray());
    }

    /**
     * Returns null for an empty or absent value, which loadModels takes as no saved game.
     */
    private ByteArrayInputStream readByteArrayString(String data){
        if(data == null || data.length() == 0){
            return null;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int start = 0;
        int indexOfDelimiter;
        boolean exist = true;
        // Strips the brackets and adds a trailing comma so the last element is handled like the
        // others: "[1, -2, 3]" becomes "1, -2, 3," and yields three numbers before indexOf returns
        // -1.
        data = data.substring(1, data.length() - 1) + delimiter;

        while (exist){
            indexOfDelimiter = data.indexOf(delimiter, start);
            if(indexOfDelimiter == -1){
                exist = false;
            }else{
                // trim removes the space Arrays.toString puts after each comma; write keeps the
                // low eight bits, so -2 goes back in as the byte -2.
                bytes.write(Integer.parseInt(data.substring(start, indexOfDelimiter).trim()));
                start = indexOfDelimiter + 1;
            }
        }

        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
