// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), only the members this app uses.
// There is no ad network here: an ad is ready as soon as it is loaded, and showing it reports displayed,
// then (rewarded) the reward, then hidden, each posted on the main looper. Nothing is drawn.
package com.applovin.sdk;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    /** The SDK gets the country from its server; here it is the device's locale country. */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
