// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), only the members this app uses.
// There is no ad network here: an ad is ready as soon as it is loaded, and showing it reports displayed,
// then (rewarded) the reward, then hidden, each posted on the main looper. Nothing is drawn.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
