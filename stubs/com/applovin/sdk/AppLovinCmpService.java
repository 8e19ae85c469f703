// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), only the members this app uses.
// There is no ad network here: an ad is ready as soon as it is loaded, and showing it reports displayed,
// then (rewarded) the reward, then hidden, each posted on the main looper. Nothing is drawn.
// No consent platform is set up here, so the consent form cannot be shown and the listener gets an error.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    AppLovinCmpService() {
    }

    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCompleted(new AppLovinCmpError("No consent form is available"));
            }
        });
    }
}
