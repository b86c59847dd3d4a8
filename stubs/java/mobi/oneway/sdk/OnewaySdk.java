/*
 * Stand-in for the OneWay ad SDK, which can't be had here: only the members that OneWayAd calls,
 * and no network. Once the SDK is configured, each ad type that is given its listener loads and
 * says so; a shown ad plays to its end on the main thread and reports through that listener.
 */
package mobi.oneway.sdk;

import android.app.Activity;
import android.util.Log;

public class OnewaySdk {
    static final String TAG = "OnewaySdk";

    static String appId;

    public static void configure(Activity activity, String appId) {
        Log.d(TAG, "configure " + appId);
        OnewaySdk.appId = appId;
    }
}
