/*
 * Stand-in for the Unity Ads SDK, which can't be had here: only the members that UnityAd calls,
 * and no network. initialize makes the game's two default placements, "video" and "rewardedVideo",
 * ready; a shown ad plays to its end on the main thread and reports through the app's listener.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.misc.Utilities;

public class UnityAds {
    private static final String TAG = "UnityAds";

    /**
     * Only COMPLETED here, unlike Unity Ads, which also reports ERROR and SKIPPED.
     */
    public enum FinishState {
        COMPLETED
    }

    /** The SDK's errors; the stand-in raises none. */
    public enum UnityAdsError {
    }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener, boolean testMode) {
        Log.d(TAG, "initialize " + gameId);
        UnityAds.listener = listener;
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsReady("video");
                listener.onUnityAdsReady("rewardedVideo");
            }
        });
    }

    public static void show(Activity activity, final String placement) {
        if (listener == null) {
            return;
        }
        Log.d(TAG, "show " + placement);
        final IUnityAdsListener shown = listener;
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shown.onUnityAdsStart(placement);
                shown.onUnityAdsFinish(placement, FinishState.COMPLETED);
            }
        });
    }
}
