/*
 * Loads three sounds into one SoundPool and plays them on request; play calls before loadSounds or
 * after releaseSounds do nothing.
 */
package minesweeper.Button.Mines.block2048;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Sounds2048
{
    /**
     * Returns early when a pool exists, so repeated calls keep the same pool; at most three sounds
     * play at once.
     */
    public void loadSounds(Context context) {
        if (soundPool != null)
            return;

        soundPool = new SoundPool(MAX_SOUND_POOL_STREAMS, AudioManager.STREAM_MUSIC, 100);
        soundSwipeId = soundPool.load(context, R.raw.put_figures, 1);
        soundMergeId = soundPool.load(context, R.raw.new_figures, 1);
        soundMerge2Id = soundPool.load(context, R.raw.clearrow2, 1);
    }

    public void releaseSounds(){
        if (soundPool == null)
            return;

        soundPool.release();
        soundPool = null;
    }

    public void playSoundSwipe(){
        playSoundId(soundSwipeId);
    }

    public void playSoundMerge(){
        // The counter is increased before the check, so the first merge plays the second merge
        // sound and the two sounds then alternate.
        soundMergeIndex++;
        if (soundMergeIndex % 2 == 0)
            playSoundId(soundMergeId);
        else
            playSoundId(soundMerge2Id);
    }

    private void playSoundId(int soundId){
        if (soundPool == null)
            return;

        // Plays at full volume on both channels, once, at normal rate.
        soundPool.play(soundId, 1f, 1f, NORMAL_PRIORITY, 0, 1f);
    }

    private SoundPool soundPool;
    private int soundMergeId;
    private int soundSwipeId;
    private int soundMerge2Id;
    private int soundMergeIndex;
    private static final int MAX_SOUND_POOL_STREAMS = 3;
    private static final int NORMAL_PRIORITY = 10;
}
