/*
 * Static helpers that send analytics events and ad revenue to AppMetrica, with all state shared
 * across callers. Event reports can pass through a whitelist. After fetchRemoteConfig loads a JSON
 * array of boolean flags, the "whitelist" key turns filtering on, and any event whose key is
 * missing from the flag map is then dropped. The "playtime_simple" flag chooses whether
 * reportPlaytime sends every value or only 1, 3, 5 and multiples of 10. trackImpressionData turns
 * an AppLovin MAX impression into an ad-revenue record, adds it to a stored running sum and
 * reports a "c_ad_revenue" event through the map overload.
 */
package minesweeper.Button.Mines;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AdType;
import io.appmetrica.analytics.AppMetrica;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YandexManager {

    /**
     * Only key presence is checked by the filters, so a key mapped to false still lets its event
     * through.
     */
    static private Map<String, Boolean> whitelist = new HashMap<>();
    /**
     * Until a fetch succeeds, filtering is off and playtime reporting uses the sparse schedule.
     */
    static private boolean whitelistEnabled = false;
    static private boolean playtimeSimple = true;
    static private JSONObject config;
    /**
     * Attached as the payload of every ad-revenue record.
     */
    private static final Map<String, String> adRevenuePayload = new HashMap<>();
    static public Map<String, String> articleMapOne;
    static {
        adRevenuePayload.put("payload_key_1", "payload_value_1");
        adRevenuePayload.put("payload_key_2", "payload_value_2");

        articleMapOne = new HashMap<>();
        articleMapOne.put("ar01", "Intro to Map");
        articleMapOne.put("ar02", "Some article");
    }
    /**
     * A null key is dropped silently before the whitelist check.
     */
    static public void reportEvent(String eventKey){
        if(eventKey == null) return;
        if(whitelistEnabled){
            if(!whitelist.containsKey(eventKey)){
                return;
            }
        }
        AppMetrica.reportEvent(eventKey);
    }

    static public void reportEvent(String eventKey, String value){
        if(eventKey == null || value == null) return;
        if(whitelistEnabled){
            if(!whitelist.containsKey(eventKey)){
                return;
            }
        }
        AppMetrica.reportEvent(eventKey, value);
    }

    static public void reportEvent(String eventKey, String key, String value){
        if(whitelistEnabled){
            if(!whitelist.containsKey(eventKey)){
                return;
            }
        }
        // Builds a one-entry JSON object by concatenation; for example, key "level" and value "3"
        // give {"level":"3"}.
        String text = "{\""+key+"\":\""+value+"\"}";
        AppMetrica.reportEvent(eventKey, text);
    }

    static public void reportEvent(String eventKey, String key, String value,String key1, String value1){
        if(whitelistEnabled){
            if(!whitelist.containsKey(eventKey)){
                return;
            }
        }
        // Same construction with two entries, for example {"a":"1", "b":"2"}.
        String text = "{\""+key+"\":\""+value+"\", \""+key1+"\":\""+value1+"\"}";
        AppMetrica.reportEvent(eventKey, text);
    }

    static public void reportEvent(String eventKey, Map<String, Object> map){
        if(eventKey == null) return;
        if(whitelistEnabled){
            if(!whitelist.containsKey(eventKey)){
                return;
            }
        }
        AppMetrica.reportEvent(eventKey, map);
    }

    static public void reportPlaytime(long currentTime){
        if(playtimeSimple){
            // For example, 1, 3, 5, 10 and 20 are sent, while 2, 4, 6 and 15 are not; 0 is also
            // sent, since 0 % 10 == 0.
            if((currentTime == 1) || (currentTime == 3) || (currentTime == 5) || (currentTime%10 == 0)){
                String text = "{\"minute\":\""+currentTime+"\"}";
                AppMetrica.reportEvent("playtime", text);
            }
        }else {
            String text = "{\"minute\":\""+currentTime+"\"}";
            AppMetrica.reportEvent("playtime", text);
        }
    }

    static public void reportPlaytime(long currentTime, String text){
        if(playtimeSimple){
            if((currentTime == 1) || (currentTime == 3) || (currentTime == 5) || (currentTime%10 == 0)){
                // Uses the same schedule, but the caller's text becomes the JSON key; for example,
                // "menu" at 20 gives {"menu":"20"} under "playtimeTag".
                String textmessage = "{\""+text+"\":\""+currentTime+"\"}";
                AppMetrica.reportEvent("playtimeTag", textmessage);
            }
        }else {
            String textmessage = "{\""+text+"\":\""+currentTime+"\"}";
            AppMetrica.reportEvent("playtimeTag", textmessage);
        }
    }
    static public void fetchRemoteConfig()
    {
        String yandexJson = RemoteConfig.getRcYandexMetricsJson();
        Log.d("MyLogs", "YandexJson="+yandexJson);

        try {
            // Expects an array of objects whose values are booleans. Keys from all objects are
            // merged into one map, and a repeated key keeps the last value read.
            JSONArray jsonArray = new JSONArray(yandexJson);

            // The map is replaced only after the whole array has parsed, so a malformed payload or a
            // value that getBoolean rejects keeps the previous whitelist and flags.
            Map<String, Boolean> fetched = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    fetched.put(key, jsonObject.getBoolean(key));
                    Log.d("MyLogs", "put : " + key+"  =  "+jsonObject.getBoolean(key));
                }
            }
            whitelist = fetched;
            // Boolean.TRUE.equals treats a missing key as false, so after a successful fetch
            // without "playtime_simple" every playtime value is reported.
            whitelistEnabled = Boolean.TRUE.equals(whitelist.get("whitelist"));
            playtimeSimple = Boolean.TRUE.equals(whitelist.get("playtime_simple"));

            Log.d("MyLogs", "whitelistEnabled="+whitelistEnabled);
            Log.d("MyLogs", "playtimeSimple="+playtimeSimple);
        } catch (Exception e) {
            Log.e("MyLogs", "onComplete: " + e.getMessage());
        }
    }


    static public void trackImpressionData(MaxAd impressionData, Activity activity,  String placement, String adName) {
        AdType type = AdType.INTERSTITIAL;
        // Banner and rewarded keep their own types and app-open maps to OTHER; every other format
        // is reported as INTERSTITIAL.
        if(impressionData.getFormat() == MaxAdFormat.BANNER){

            type = AdType.BANNER;
        }else if(impressionData.getFormat() == MaxAdFormat.REWARDED){

            type = AdType.REWARDED;
        }else
        if(impressionData.getFormat() == MaxAdFormat.APP_OPEN){

             type = AdType.OTHER;
        }
        // The country code is read here and later placed in the ad placement name field and in the
        // event map.
        String countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();


        BigDecimal adRevenue = BigDecimal.valueOf(impressionData.getRevenue());
        AdRevenue revenue = AdRevenue.newBuilder(adRevenue, Currency.getInstance("USD"))
                .withAdNetwork(impressionData.getNetworkName())
                .withAdPlacementId(placement)
                .withAdPlacementName(countryCode)
                .withAdType(type)
                .withAdUnitId(impressionData.getAdUnitId())
                .withAdUnitName(adName)
                .withPrecision(impressionData.getRevenuePrecision())
                .withPayload(adRevenuePayload)
                .build();

        // The record goes through the reporter for MyApplication.APP_API_KEY rather than through
        // the default static reporter.
        AppMetrica.getReporter(activity, MyApplication.APP_API_KEY).reportAdRevenue(revenue);

        // Negative revenue is clamped to 0 and scaled by 1000 before being added to the persisted
        // sum. For example, revenue 0.0025 adds 2.5, and a sum of 12.5 gives ads_ltv 12.5 / 1000 =
        // 0.0125.
        float value = Math.max(0.0f, (float) impressionData.getRevenue());
        value   *= 1000;
        float newEcpmSum = MinesweeperPreferenceManager.getEcpmSum(activity)+ value;
        MinesweeperPreferenceManager.setEcpmSum(activity, newEcpmSum);

        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("ad_type", type.toString());
        eventAttributes.put("placement", placement);
        eventAttributes.put("playtime", MinesweeperPreferenceManager.getCurrentPlayTime(activity));

        eventAttributes.put("revenue", adRevenue);
        eventAttributes.put("value", adRevenue);
        eventAttributes.put("currency", "USD");
        eventAttributes.put("ads_ltv", newEcpmSum/1000);
        eventAttributes.put("ecpmSum", newEcpmSum);
        eventAttributes.put("ad_country_code", countryCode);
        eventAttributes.put("network_name", impressionData.getNetworkName());
        // This key carries the adName argument, while the revenue record above uses
        // impressionData.getAdUnitId().
        eventAttributes.put("ad_unit_id", adName);
        eventAttributes.put("ad_network_placement", placement);
        eventAttributes.put("creativeId", impressionData.getCreativeId());

            // Goes through reportEvent, so the whitelist can drop this event.
            YandexManager.reportEvent("c_ad_revenue", eventAttributes);
    }


}
