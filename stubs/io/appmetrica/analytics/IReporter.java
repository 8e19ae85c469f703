// Stand-in for the AppMetrica SDK (io.appmetrica.analytics:analytics), only the members this app calls.
// There is no AppMetrica server here: reports are written to the log instead of being sent.
package io.appmetrica.analytics;

public interface IReporter {
    void reportAdRevenue(AdRevenue adRevenue);
}
