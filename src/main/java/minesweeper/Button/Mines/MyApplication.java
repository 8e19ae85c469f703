/*
 * Application subclass that, when the process starts, activates the AppMetrica analytics SDK with
 * the key in APP_API_KEY and then turns on automatic activity tracking.
 */
package minesweeper.Button.Mines;

import android.app.Application;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class MyApplication extends Application {

    	 public static String APP_API_KEY  =  "YOUR_APPMETRICA_API_KEY";

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lminesweeper/Button/Mines/MyApplication;->onCreate()V");
        // DexBridge.appClassOnCreateBefore runs ahead of super.onCreate(), and the AppMetrica
        // setup comes only after both.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // Creating an extended library configuration.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(APP_API_KEY).build();
        // Initializing the AppMetrica SDK.
        AppMetrica.activate(getApplicationContext(), config);

        // Runs after activate, so the SDK is already configured when activity tracking starts.
        AppMetrica.enableActivityAutoTracking(this);
        // Automatic tracking of user activity.

    }


};
