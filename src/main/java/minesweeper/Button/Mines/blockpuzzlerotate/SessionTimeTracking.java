package minesweeper.Button.Mines.blockpuzzlerotate;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;

import minesweeper.Button.Mines.FirebaseEventTracking;

/**
 * Measures from construction using elapsedRealtime, which keeps counting in deep sleep and ignores
 * wall-clock changes.
 */
public class SessionTimeTracking {
    private final long sessionStartTime;

    public SessionTimeTracking() {
        this.sessionStartTime = android.os.SystemClock.elapsedRealtime();
    }


    // logs the session length under the given event name
    public void trackSessionTime(final Context context,  String eventCategory) {
        // time in millis, but convert to minutes
        long trueSessionTime = SystemClock.elapsedRealtime() - sessionStartTime;
        // Milliseconds to minutes, for example 90000 ms becomes 1.5.
        double sessionTime = (double)trueSessionTime / 1000d / 60d;

        // category - the event's action category
        // value - how many minutes the user played in the session
        FirebaseAnalytics firebaseAnalytics = FirebaseEventTracking.getInstance(context);
        // Without an analytics instance, nothing is logged.
        if (firebaseAnalytics == null) {
            return;
        }
        Bundle events = new Bundle();
        events.putDouble(FirebaseAnalytics.Param.VALUE, sessionTime);
        firebaseAnalytics.logEvent(eventCategory, events);
    }
}
