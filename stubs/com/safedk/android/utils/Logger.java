// Stand-in for the SafeDK Logger that the SafeDK build plugin injects, only the member this app calls.
// It writes the line to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
