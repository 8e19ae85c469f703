/*
 * Loads four merge sound effects into a SoundPool and plays one of them at random, never the same
 * index twice in a row; a drop currently plays a merge sound too. loadSounds must run before any
 * play call, because it creates both the id array and the Random. After releaseSounds the pool is
 * gone and playSoundId skips playback.
 */
package minesweeper.Button.Mines.dropnumber;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Random;

public class SoundsDn {

    private static final int MAX_SOUND_POOL_STREAMS = 3;
    private static final int NORMAL_PRIORITY = 10;
    // пул для проигрывания звукового эффекта анимации
    private SoundPool soundPool;

    // значения для звука объединения
    private int[] mergeSoundIds;
    private int soundMergePrevious = -1;
    private Random random;

    // подгрузка звуков
    public void loadSounds(Context context) {
        // A repeated load is ignored while the pool exists; after a release, a new load builds a
        // fresh pool.
        if (soundPool != null)
            return;
        soundPool = new SoundPool(MAX_SOUND_POOL_STREAMS, AudioManager.STREAM_MUSIC, 100);

        // создадим массив для проигрывания разных звуков
        mergeSoundIds = new int[4];
        mergeSoundIds[0] = soundPool.load(context, R.raw.number_merge1, 1);
        mergeSoundIds[1] = soundPool.load(context, R.raw.number_merge2, 1);
        mergeSoundIds[2] = soundPool.load(context, R.raw.number_merge3, 1);
        mergeSoundIds[3] = soundPool.load(context, R.raw.number_merge4, 1);

        random = new Random();
    }
    // очистка звуков
    public void releaseSounds() {
        if (soundPool == null)
            return;
        soundPool.release();
        soundPool = null;
    }

    // звук падания на поверхность
    public void playSoundDrop() {
        // здесь можно добавить другой звук
        playSoundMerge();
    }

    // звук соединения платков
    public void playSoundMerge() {
        // просто меняем звук каждый раз
        int soundIndex = random.nextInt(mergeSoundIds.length);
        // If the draw repeats the previous index, it steps to the next one and wraps at the end.
        // For example, previous 3 and draw 3 give 4, which wraps to 0.
        if (soundIndex == soundMergePrevious)
            soundIndex++;
        if (soundIndex < 0)
            soundIndex = mergeSoundIds.length - 1;
        else if (soundIndex >= mergeSoundIds.length)
            soundIndex = 0;
        soundMergePrevious = soundIndex;
        playSoundId(mergeSoundIds[soundIndex]);
    }


    /**
     * Does nothing once the pool has been released.
     */
    private void playSoundId(int soundId) {
        if (soundPool == null) {
            return;
        }
        soundPool.play(soundId, 1, 1, NORMAL_PRIORITY, 0, 1.0f);
    }
}
