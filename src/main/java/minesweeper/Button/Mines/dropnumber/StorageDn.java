/*
 * Keeps the game model in SharedPreferences. save serializes the model with Java serialization and
 * stores the bytes as text, together with a flag telling whether a game is stored; load reads the
 * flag and deserializes the text. When the game is over only the flag is written, as false. load
 * returns null when nothing is stored or any step fails.
 */
package minesweeper.Button.Mines.dropnumber;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class StorageDn {

    private static final String GAME_SAVED_KEY = "gameSavedDn";
    private static final String MODEL_KEY = "modelDn";

    private final String delimiter = ",";

    public StorageDn() {
    }

    public void save(SharedPreferences savedPreferences, ModelDn modelDn) {
        if (savedPreferences == null || modelDn == null) return;
        SharedPreferences.Editor editor = savedPreferences.edit();
        try {
            // For a finished game the model string is not rewritten; any older string stays
            // behind, but load skips it because the flag is false.
            boolean saved = !modelDn.isGameOver();
            if (saved) {
                editor.putString(MODEL_KEY, formByteArrayString(modelDn));
            }
            editor.putBoolean(GAME_SAVED_KEY, saved);
        } catch (Exception e) {
            Log.d("MyLogs", "Storage save exp :" + e);
            // On any failure the editor is dropped, so neither key is written and the previous
            // save remains.
            editor = null;
        }

        if (editor != null)
            editor.apply();
    }

    public ModelDn load(SharedPreferences savedPreferences) {
        if (savedPreferences == null) return null;
        ModelDn modelDn = null;
        try {

            boolean gameSaved = savedPreferences.getBoolean(GAME_SAVED_KEY, false);
            if (gameSaved) {
                String buff = savedPreferences.getString(MODEL_KEY, "");
                ByteArrayInputStream byteArrayInputStream = readByteArrayString(buff);
                if (byteArrayInputStream != null) {
                    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    modelDn = (ModelDn) objectInputStream.readObject();
                }

            }
        } catch (Exception ignored) {
        }
        // если ноль то Key не найден или данные с ошибкой

        return modelDn;
    }


    private String formByteArrayString(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        objectOutputStream.flush();
        byte[] bytes = byteArrayOutputStream.toByteArray();

        // Arrays.toString gives text such as "[12, -7, 0]", with signed byte values separated by a
        // comma and a space.
        return Arrays.toString(bytes);
    }

    private ByteArrayInputStream readByteArrayString(String byteString) {
        if (byteString == null || byteString.length() == 0)
            return null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int start = 0;
        int index;
        // Removes the brackets and adds a trailing delimiter so every value, the last one
        // included, is followed by a comma. For example, "[12, -7]" becomes "12, -7," and yields
        // 12 and -7. write keeps the low 8 bits, so -7 restores the same byte. An empty list "[]"
        // makes parseInt fail, and load swallows that and returns null.
        String buff = byteString.substring(1, byteString.length() - 1) + delimiter;
        boolean hasData = true;
        while (hasData) {
            index = buff.indexOf(delimiter, start);
            if (index == -1) {
                hasData = false;
                continue;
            }
            String byteValue = buff.substring(start, index).trim();
            byteArrayOutputStream.write(Integer.parseInt(byteValue));
            start = index + 1;

        }
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

}
