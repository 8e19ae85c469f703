/*
 * Application subclass that builds one tracker object per TrackerName on first request and keeps
 * it in the trackers map for reuse.
 */
package Dalmelix.Button.Mines;

import android.app.Application;

import java.util.HashMap;

public class MyAnalytics extends Application{
	
	HashMap trackers = new HashMap();
	static public int sessionCount = 0;
	
	/**
	 * The method is synchronized, so two callers cannot both miss the cache and create separate
	 * trackers for the same id. Any id other than APP_TRACKER and GLOBAL_TRACKER takes the last
	 * branch.
	 */
	synchronized com.google.android.gms.analytics.r getTracker(TrackerName trackerId){
		if(!trackers.containsKey(trackerId)){
			com.google.android.gms.analytics.h analytics = com.google.android.gms.analytics.h.a(this);
			analytics.g().a(0);
			
			com.google.android.gms.analytics.r tracker;
			if (trackerId == TrackerName.APP_TRACKER){
				tracker = analytics.a("UA-XXXXXXXX-1");
			}
			else if(trackerId == TrackerName.GLOBAL_TRACKER){
                tracker = analytics.a(R.xml.global_tracker);		
			}
			else{
				tracker = analytics.a(R.xml.ecommerce_tracker);
			}
			tracker.a(true);
			tracker.c(true);
			
			trackers.put(trackerId, tracker);
		}
		return (com.google.android.gms.analytics.r) trackers.get(trackerId);		
	}
	
}
