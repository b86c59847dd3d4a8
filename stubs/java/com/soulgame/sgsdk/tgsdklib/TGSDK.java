/*
 * Stand-in for the TGSDK (Yomob) ad SDK, which can't be had here: only the members that YomobAd
 * calls, and no network. preloadAd after initialize loads the ads; from then on every scene can be
 * shown, and a shown ad plays to its end on the main thread and reports through the listeners the
 * app set. Which scenes are rewarded videos is set up on the ad network's side; here it is a scene
 * whose id has "reward" in it.
 */
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soulgame.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.soulgame.sgsdk.tgsdklib.ad.TGBannerType;

public class TGSDK {
    private static final String TAG = "TGSDK";

    private static String appId;
    private static boolean loaded;
    private static String bannerScene;
    private static ITGRewardVideoADListener rewardListener;
    private static ITGBannerADListener bannerListener;

    public static void initialize(Activity activity, String appId, Object callback) {
        Log.d(TAG, "initialize " + appId);
        TGSDK.appId = appId;
        loaded = false;
        bannerScene = null;
        rewardListener = null;
        bannerListener = null;
    }

    public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardListener = listener;
    }

    public static void preloadAd(Activity activity, final ITGPreloadListener listener) {
        Log.d(TAG, "preloadAd");
        post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    listener.onPreloadFailed(null, "not initialized");
                    return;
                }
                loaded = true;
                listener.onPreloadSuccess(appId);
                listener.onVideoADLoaded(appId);
                reportBanner();
            }
        });
    }

    public static void setBannerConfig(String scene, TGBannerType type, int x, int y, int width, int height, int interval) {
        Log.d(TAG, "setBannerConfig " + scene + " " + type + " at " + x + "," + y);
        bannerScene = scene;
    }

    public static void setBannerADListener(ITGBannerADListener listener) {
        bannerListener = listener;
        reportBanner();
    }

    private static void reportBanner() {
        if (loaded && bannerScene != null && bannerListener != null) {
            bannerListener.onBannerLoaded(bannerScene, "loaded");
        }
    }

    public static boolean couldShowAd(String scene) {
        return loaded && scene != null;
    }

    public static void showAd(Activity activity, final String scene) {
        if (!couldShowAd(scene)) {
            Log.d(TAG, "showAd " + scene + ": no ad loaded");
            return;
        }
        Log.d(TAG, "showAd " + scene);
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ad finished " + scene);
                if (scene.contains("reward") && rewardListener != null) {
                    rewardListener.onADAwardSuccess(scene);
                }
            }
        });
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
