/*
 * Chronometer that can pause and resume without counting the paused span, and can start from a
 * preset elapsedOffset. resume acts only after a pause taken while running.
 */
package Dalmelix.Button.Mines;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

public class MyExtChronometer extends Chronometer {
	
	public boolean running = false;
	public long elapsedOffset = 0;
	
	private long pauseTime;
	private boolean paused;	

	public MyExtChronometer(Context context) {
		super(context);
		super.setBase(0L);
		super.stop();
	}
	
    public void pause(){
    	super.stop();
        if (running){
        	pauseTime = SystemClock.elapsedRealtime();
            paused = true;
        }

    }
    
    public void resume(){
        if (paused && running ){
        	// Moving the base later by the paused span continues the count where it stopped, e.g.
        	// a 5000 ms pause shifts the base by 5000 ms.
        	super.setBase(super.getBase() + SystemClock.elapsedRealtime() - pauseTime);
        	super.start();
            paused = false;
        }
        
    }
    
    @Override
    public void start(){
    	super.setBase(SystemClock.elapsedRealtime() - elapsedOffset);
    	super.start();
    	running = true;
    }
    
    @Override
    public void stop(){
    	super.stop();
    	running = false;
    }
    
    

}
