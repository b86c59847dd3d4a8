// Stand-in for the Unity Ads SDK (see UnityAds): runs work on the main thread.
package com.unity3d.ads.misc;

import android.os.Handler;
import android.os.Looper;

public class Utilities {
    public static void runOnUiThread(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
