// Stand-in for the AppMetrica SDK (io.appmetrica.analytics:analytics), only the members this app calls.
// There is no AppMetrica server here: reports are written to the log instead of being sent.
package io.appmetrica.analytics;

public enum AdType {
    NATIVE, BANNER, REWARDED, INTERSTITIAL, MREC, APP_OPEN, OTHER
}
