/*
 * Chronometer with pause support. pause records when counting stopped, and resume shifts the base
 * forward by the paused span so the display skips the pause. reset clears all state and shows
 * zero; after stop, counting needs start again.
 */
package minesweeper.Button.Mines;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

@Deprecated
public class MyExtChronometer extends Chronometer {
	public long StartBase;
	public boolean started;
	private long pausedTime;
	private boolean paused;
	public MyExtChronometer(Context context) {
		super(context);
		reset();
	}

	public void reset(){
		started = false;
		StartBase = 0;
		pausedTime=0;
		paused=false;
		super.setBase(0);
		super.stop();
	}

	public void start(){
		super.setBase(SystemClock.elapsedRealtime() - StartBase );
		super.start();
		started = true;
	}

	public void pause(){
		super.stop();
		if(started){
			pausedTime=SystemClock.elapsedRealtime();
			paused=true;
		}
	}

	public void resume(){
		if(paused && started){

			// Example: paused at 10,000 ms and resumed at 15,000 ms, the base moves 5,000 ms
			// later, so the elapsed time continues from where it froze.
			super.setBase(super.getBase() + SystemClock.elapsedRealtime() - pausedTime);
			super.start();
			paused=false;
		}
	}

	public void stop(){
		super.stop();
		started=false;
	}

}
