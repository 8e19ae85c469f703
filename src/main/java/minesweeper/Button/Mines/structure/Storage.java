package minesweeper.Button.Mines.structure;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * Storage of the statistics and the game state data
 */
public class Storage {

    static private final int TUTORIAL_LEVEL_NUMBER_NONE = 0;

	final private String delimiter = ",";

    /**
     * The string form of this value is appended to the storage keys, keeping saved games and
     * statistics separate for each gameplay.
     */
    private final Model.Gameplay gameplay;

    public Storage(Model.Gameplay gameplay) {
        this.gameplay = gameplay;
    }
    /**
	 * Save the game state data
	 * @param preferences
	 * @param m the model
	 */
    public void save(SharedPreferences preferences, Model m) {
        save(preferences, m, 0);
    }

        /**
         * Save the game state data
         * @param preferences
         * @param m the model
         * @param tutorialLevel tutorial Level, if 0 don't use
         */
	public void save(SharedPreferences preferences, Model m, int tutorialLevel) {
		if (preferences == null || m == null)
			return;

		SharedPreferences.Editor editor = preferences.edit();

		try {
            boolean gameSaved;
            // Only a game that has started and is not over is stored. Otherwise only the flag
            // below is written, as false.
            if (m.isGameStarted() == false || m.isGameOver()) // игра не началась или уже закончилась
                gameSaved = false; // не сохраняем ничего
            else
                gameSaved = true;

            if (gameSaved) {
                String modelStorage;
                modelStorage = formByteArrayString(m);
                editor.putString("modelStorage_pk" + gameplay, modelStorage);
                // This key has no gameplay suffix, so all gameplays share one saved tutorial
                // level.
                if (tutorialLevel != TUTORIAL_LEVEL_NUMBER_NONE)
                    editor.putInt("tutorialLevelSvd_pk", tutorialLevel);
            }

			// индикатор наличия сохраненной игры
			editor.putBoolean("gameSaved_pk" + gameplay, gameSaved);

		} catch (Exception e) {
			Log.d("MyLogs", "Storage save exp :" + e);
			// Dropping the editor on any failure means nothing from this call is written, not even
			// the flag.
			editor = null;
		}

		if (editor != null)
			editor.apply();
	}
	
	/**
	 * Load the game state data
	 * @param preferences
	 * @return the model
	 */
    public Model load(SharedPreferences preferences) {
        return load(preferences, 0);
    }

        /**
         * Load the game state data
         * @param preferences preferences
         * @param tutorialLevel in case of tutorial needed level, 0 if none for tutorial
         * @return the model
         */
	public Model load(SharedPreferences preferences, int tutorialLevel) {
		if (preferences == null)
			return null;
		
		Model model = null;

		// Any failure, whether parsing, deserialization or cast, is swallowed and yields null.
		try {
            // A tutorial level that was never saved reads as 0, which never matches a nonzero
            // request, so that load returns null.
            if ( tutorialLevel != TUTORIAL_LEVEL_NUMBER_NONE && preferences.getInt("tutorialLevelSvd_pk", 0) != tutorialLevel )
                return null; // requested tutorial level is different to that in the preference
			// A missing key gives "", which readByteArrayString turns into null, so no model is
			// returned.
			ByteArrayInputStream bis = readByteArrayString(preferences.getString("modelStorage_pk" + gameplay, ""));
			if (bis != null)
				model = (Model) (new ObjectInputStream(bis)).readObject();
			
		} catch (Exception e) {
		}
		return model;
	}

	/**
	 * Save the statistics data
	 * @param preferences
	 * @param s the statistics
	 */
	public void saveStatistics(SharedPreferences preferences, Statistics s) {
		if (preferences == null || s == null)
			return;

		// Win rates are recomputed from the counts before serializing, so the stored rates match
		// the stored counts.
		s.updateCountStatistics();

		SharedPreferences.Editor editor = preferences.edit();

		try {
			String statisticsStorage = formByteArrayString(s);

			editor.putString("statisticsStorage_pk" + gameplay, statisticsStorage); // сохраняем статистику

		} catch (Exception e) {
			Log.d("MyLogs", "Storage saveStatistics exp :" + e);
			editor = null;
		}

		if (editor != null)
			editor.commit();
	}


	/**
	 * Load the statistics data
	 * @param preferences
	 * @return the statistics
	 */
	public Statistics loadStatistics(SharedPreferences preferences) {
		if (preferences == null)
			return null;

		Statistics statistics = null;

		try {
			ByteArrayInputStream bis = readByteArrayString(preferences.getString("statisticsStorage_pk" + gameplay, ""));
			if (bis != null) {
				Statistics loaded = (Statistics) (new ObjectInputStream(bis)).readObject();

				// Recomputed again after loading, so the rates follow the counts in the stored
				// data.
				loaded.updateCountStatistics();
				statistics = loaded;
			}

		} catch (Exception e) {
		}

		return statistics;
	}

	/**
	 * Form a byte array string on the base of the object
	 * @param o the object
	 * @return a byte array string
	 * @throws IOException
	 */
	private String formByteArrayString (Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);

		oos.writeObject(o);
		oos.flush();

		// Arrays.toString produces signed decimal bytes, for example "[1, -2]".
		// readByteArrayString reverses this exact format.
		return Arrays.toString(bos.toByteArray());
	}

	/**
	 * Read the byte array string
	 * @param barr a byte array string
	 * @return ByteArrayInputStream
	 */
	private ByteArrayInputStream readByteArrayString (String barr) {
		if (barr == null || barr.length() == 0)
			return null;
		
    	// преобразуем строку в массив байтов
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		boolean t = true;
		int sInt = 0;

		// penInt = out byte of parsing
		int j, penInt;
		// нет байта [0] во входной строке и нет байта [length] после парсинга
		// substring () попадают байты 1 .. length-2
		String strBun = barr.substring(1, barr.length() - 1) + delimiter;
		while (t) {
			// The loop ends only when no delimiter remains after sInt, which is after the appended
			// final one.
			if ((j = strBun.indexOf(delimiter, sInt)) == -1)
				t = false;
			else {
				penInt = Integer.parseInt( strBun.
						substring(sInt, j).trim() ); // substring отбрасывает разделитель

                // write(int) keeps the low 8 bits, so -2 is restored as byte 0xFE.
                bos.write(penInt);
				// Skips past the delimiter. The following trim() removes the space that
				// Arrays.toString puts after each comma.
				sInt = j + delimiter.length();
			}
		}

		return new ByteArrayInputStream(bos.toByteArray());
	}

}
