// Stand-in for the AppMetrica SDK (io.appmetrica.analytics:analytics), only the members this app calls.
// There is no AppMetrica server here: reports are written to the log instead of being sent.
package io.appmetrica.analytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * An unchangeable ad revenue report: newBuilder fixes the amount and currency, and each
 * with-method sets one optional field, which is otherwise left null. toString prints every field,
 * so the logging reporter can show the whole report. The payload map is kept as given, not copied,
 * so later changes to it show in the report.
 */
public final class AdRevenue {
    public final BigDecimal adRevenue;
    public final Currency currency;
    public final AdType adType;
    public final String adNetwork;
    public final String adUnitId;
    public final String adUnitName;
    public final String adPlacementId;
    public final String adPlacementName;
    public final String precision;
    public final Map<String, String> payload;

    private AdRevenue(Builder b) {
        adRevenue = b.adRevenue;
        currency = b.currency;
        adType = b.adType;
        adNetwork = b.adNetwork;
        adUnitId = b.adUnitId;
        adUnitName = b.adUnitName;
        adPlacementId = b.adPlacementId;
        adPlacementName = b.adPlacementName;
        precision = b.precision;
        payload = b.payload;
    }

    public static Builder newBuilder(BigDecimal adRevenue, Currency currency) {
        return new Builder(adRevenue, currency);
    }

    @Override
    public String toString() {
        return "AdRevenue{" + adRevenue + " " + currency + ", type=" + adType + ", network=" + adNetwork
                + ", unit=" + adUnitId + "/" + adUnitName + ", placement=" + adPlacementId + "/" + adPlacementName
                + ", precision=" + precision + ", payload=" + payload + "}";
    }

    public static final class Builder {
        private final BigDecimal adRevenue;
        private final Currency currency;
        private AdType adType;
        private String adNetwork;
        private String adUnitId;
        private String adUnitName;
        private String adPlacementId;
        private String adPlacementName;
        private String precision;
        private Map<String, String> payload;

        private Builder(BigDecimal adRevenue, Currency currency) {
            this.adRevenue = adRevenue;
            this.currency = currency;
        }

        public Builder withAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder withAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder withAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder withAdUnitName(String adUnitName) {
            this.adUnitName = adUnitName;
            return this;
        }

        public Builder withAdPlacementId(String adPlacementId) {
            this.adPlacementId = adPlacementId;
            return this;
        }

        public Builder withAdPlacementName(String adPlacementName) {
            this.adPlacementName = adPlacementName;
            return this;
        }

        public Builder withPrecision(String precision) {
            this.precision = precision;
            return this;
        }

        public Builder withPayload(Map<String, String> payload) {
            this.payload = payload;
            return this;
        }

        public AdRevenue build() {
            return new AdRevenue(this);
        }
    }
}
