/*
 * Measures time since construction and reports it in minutes to Firebase Analytics under an event
 * name supplied by the caller.
 */
package minesweeper.Button.Mines.block2048;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;

import minesweeper.Button.Mines.FirebaseEventTracking;

public class SessionTimeTracking
{
    public SessionTimeTracking(){
        sessionStartTime = SystemClock.elapsedRealtime();
    }
    /**
     * Each call measures from construction, not from the previous call; 90000 ms is logged as 1.5
     * under the key value. Nothing is logged when no analytics instance is returned.
     */
    public void trackSessionTime(Context context, String eventName){
        long sessionEndTime = SystemClock.elapsedRealtime();
        long todatabaseTime = sessionEndTime - sessionStartTime;
        FirebaseAnalytics fba = FirebaseEventTracking.getInstance(context);
        if (fba == null)
        {
            return;
        }
        double timevalue = todatabaseTime / 1000. / 60.; // Количество минут в сессии
        Bundle bundle = new Bundle();
        bundle.putDouble("value", timevalue);
        fba.logEvent(eventName, bundle);
    }
    private final long sessionStartTime;
}
