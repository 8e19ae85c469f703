// Stand-in for the AppMetrica SDK (io.appmetrica.analytics:analytics), only the members this app calls.
// There is no AppMetrica server here: reports are written to the log instead of being sent.
package io.appmetrica.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Every entry point only writes to the log: activate records the key and starts nothing, and the
 * reportEvent overloads print their arguments. getReporter keeps one logging reporter per API key.
 */
public final class AppMetrica {
    private static final String TAG = "AppMetrica";
    private static final Map<String, IReporter> reporters = new HashMap<>();

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        Log.d(TAG, "activated with key " + config.apiKey);
    }

    /** Reports each activity's resume and pause, as the SDK's session tracking does. */
    public static void enableActivityAutoTracking(Application application) {
        // Each call registers another listener, so calling it twice logs each resume and pause
        // twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "resume session: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "pause session: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void reportEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.d(TAG, "event " + eventName + " " + jsonValue);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.d(TAG, "event " + eventName + " " + attributes);
    }

    public static synchronized IReporter getReporter(Context context, final String apiKey) {
        IReporter reporter = reporters.get(apiKey);
        if (reporter == null) {
            reporter = new IReporter() {
                @Override
                public void reportAdRevenue(AdRevenue adRevenue) {
                    Log.d(TAG, "ad revenue for " + apiKey + ": " + adRevenue);
                }
            };
            reporters.put(apiKey, reporter);
        }
        return reporter;
    }
}
