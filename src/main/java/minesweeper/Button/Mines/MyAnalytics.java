/*
 * Application subclass that builds one Google Analytics tracker on first request and returns that
 * same instance afterwards.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Application;
import android.content.Context;

public class MyAnalytics extends Application{
	
	private com.google.android.gms.analytics.Tracker tracker;
	
	/**
	 * Synchronized so that two threads making the first call at once cannot each create a tracker.
	 */
	synchronized public com.google.android.gms.analytics.Tracker getTracker(){
		if(tracker == null){
			tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context)this).newTracker(R.xml.global_tracker);
			tracker.b(true);
		}
		return tracker;
	}

}
