/*
 * Holds one shared Firebase Remote Config instance and reads named tuning values from it. init
 * must run first: it creates the instance once, sets the fetch interval and in-app defaults, and
 * starts an asynchronous fetch-and-activate whose result is not awaited. Each getter returns the
 * config value once init has run, and a hardcoded fallback otherwise. Until a fetch activates,
 * values come from the defaults resource or from the library's own zero, false or empty defaults.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    /**
     * Null until init runs; every getter tests it to choose between the config value and its
     * fallback.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static FirebaseRemoteConfig init(Context context)
    {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Fetches are throttled to once per 30 seconds in demo mode and once per hour
            // otherwise.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(MinesweeperPreferenceManager.DEMO ? 30 : 3600).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The listener does nothing; newly activated values simply become visible to later
            // getter calls.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                }
            });
        }
        return mFirebaseRemoteConfig;
    }
    public static double getDefaultCellSize()
    {
        if (mFirebaseRemoteConfig != null) {
            double _ret = mFirebaseRemoteConfig.getDouble("rc_default_cell_size");
            // Zero is treated as unset, since the library returns 0 for a missing double, and then
            // the 33.4 fallback applies; any other value goes through ExtFunction.clamp with 17.4
            // and 66.4.
            if (_ret != 0.) {
                return ExtFunction.clamp(17.4, 66.4, _ret);
            }
        }
        return 33.4;
    }

    public static double getRevivePercentage()
    {
        if (mFirebaseRemoteConfig != null) {
            double _ret = mFirebaseRemoteConfig.getDouble("rc_revive_percentage");
            // As with cell size, zero counts as unset, but here the fallback is also 0.0, so a
            // configured 0 and a missing key give the same result.
            if (_ret != 0.) {
                return ExtFunction.clamp(0.0, 1.0, _ret);
            }
        }
        return 0.0;
    }

    public static String getRCNofifyString()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString("rc_notify_string");
        }
        return "";
    }

    public static long getRCTimeBetweenInterstitial()
    {
        if (mFirebaseRemoteConfig != null) {
            // There is no zero check here: a key absent from both the defaults and the fetch
            // yields the library's 0, not the 120000 ms fallback.
            return mFirebaseRemoteConfig.getLong("rc_time_between_interstitial");
        }
        return 120 * 1000;//2 mins
    }

    public static boolean getRCDailyFullSize()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("rc_daily_fullsize");
        }
        return true;
    }

    public static long getRCInterstitialStartDelay()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getLong("rc_interstitial_start_delay");
        }
        return 1 * 1000;//1 sec
    }

    public static boolean getRCAppRateNew()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("rc_app_rate_new");
        }
        return false;
    }

    public static long getRCLockCount()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getLong("rc_lock_count");
        }
        return 1000;
    }

    public static boolean getRcDailyStreak()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("rc_daily_streak");
        }
        return true;
    }

    public static long getPWShowType()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getLong("pw_show_type");
        }
        return 0;
    }

    public static boolean getPWContinueAndTimer()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("pw_continue_and_timer");
        }
        return true;
    }

    public static boolean getPWUnlockFullAccess() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("unlock_full_access");
        }
        return true;
    }

    public static String getBlockPuzzleAdsUrl() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString("block_puzzle_ads");
        }
        return "";
    }

    public static String getBlock2048AdsUrl() {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString("block_2048_ads");
        }
        return "";
    }

    public static boolean getRCPixelBombDefault()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("pixel_bomb_default");
        }
        return true;
    }

    public static String getRcYandexMetricsJson()
    {
        String yaJson = "[{\"whitelist\":false,\"playtime_simple\":true}]";
        if (mFirebaseRemoteConfig != null) {
            String yaValue = mFirebaseRemoteConfig.getString("rc_yandex_metrics_json");
            // The raw value is reported as an event on every call, even when empty, before the
            // fallback is chosen.
            YandexManager.reportEvent("rc_yandex_metrics_json", yaValue);
            // An empty config string keeps the built-in JSON fallback.
            if (yaValue.length() > 0) {
                yaJson = yaValue;
            }
        }
        return yaJson;
    }

    public static boolean getCheckInternetOnRewarded()
    {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean("rc_show_nointernet_on_rewarded");
        }
        return true;
    }
}
