/*
 * Picks the ad JSON for the running game from remote config. When that value differs from the last
 * one taken, a new thread parses it, downloads the picture, and publishes the store URL and the
 * picture. The fields are static and volatile, so every instance and every thread shares one
 * banner. loadAdsData can be called repeatedly, and dispose clears everything so the next call
 * loads again.
 */
package minesweeper.Button.Mines.embeddedourads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import minesweeper.Button.Mines.FirebaseEventTracking;
import minesweeper.Button.Mines.RemoteConfig;

/**
 * Our own cross-promotion banner for the pause and revive dialogs. The remote config value
 * (block_2048_ads in Block 2048, block_puzzle_ads elsewhere) is a JSON object such as
 * {"image":"https://.../banner.png","url":"https://play.google.com/store/apps/details?id=..."}.
 * The picture is downloaded in the background; until both parts are there getBitmap and
 * getGooglePlayUrl return null and the dialogs show no banner. An empty value loads nothing.
 */
public class EmbeddedOurAds {
    private static volatile Bitmap bitmap;
    private static volatile String googlePlayUrl;
    private static volatile String loadedData;

    public void loadAdsData() {
        final String data = "START_BLOCK_2048".equals(FirebaseEventTracking.getCurrentGameTag())
                ? RemoteConfig.getBlock2048AdsUrl() : RemoteConfig.getBlockPuzzleAdsUrl();
        // A value equal to loadedData is already loaded or still loading, so repeated calls start
        // no second download.
        if (data == null || data.length() == 0 || data.equals(loadedData)) return;
        // Set before the thread starts, so a call made while the download runs sees it and
        // returns.
        loadedData = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(data);
                    String url = json.getString("url");
                    HttpURLConnection connection = (HttpURLConnection) new URL(json.getString("image")).openConnection();
                    Bitmap image;
                    try (InputStream in = connection.getInputStream()) {
                        image = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    // If dispose or a newer value changed loadedData in the meantime, this result
                    // is dropped. A picture that fails to decode is dropped too, but loadedData
                    // stays set, so that value is not fetched again.
                    if (image == null || !data.equals(loadedData)) return;
                    googlePlayUrl = url;
                    bitmap = image;
                } catch (Exception e) {
                    Log.e("MyLogs", "our ads: " + e.getMessage());
                    // Clearing it lets the next call try the same value again.
                    loadedData = null;
                }
            }
        }).start();
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public static void openGooglePlayUrl(Activity activity) {
        // Read once into a local so that a dispose on another thread cannot turn it null between
        // the check and the parse.
        String url = googlePlayUrl;
        if (url == null) return;
        FirebaseEventTracking.trackOurAdsClick(activity);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("MyLogs", "no app opens " + url);
        }
    }

    public static void dispose() {
        bitmap = null;
        googlePlayUrl = null;
        loadedData = null;
    }
}
