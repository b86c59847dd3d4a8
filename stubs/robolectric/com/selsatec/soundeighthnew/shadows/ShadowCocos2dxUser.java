/*
 * Stand-in for the native game (libhellocpp), which can't run on the JVM: Robolectric routes the
 * native methods of Cocos2dxUser that the Java side calls here. It keeps what the game was told:
 * the keys it was given, the language, how often it heard that a video is ready. isNoAd() answers
 * 0, the player has not paid to remove ads; only a test's own call to setNoAd changes that.
 */
package com.selsatec.soundeighthnew.shadows;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxUser;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Cocos2dxUser.class)
public class ShadowCocos2dxUser {
    private static final String TAG = "Game";

    public static final List<Integer> rewards = new ArrayList<Integer>();
    public static int language = -1;
    public static int videoInfoCount;
    private static int noAd;

    public static void setNoAd(int value) {
        noAd = value;
    }

    public static int keys() {
        int keys = 0;
        for (int reward : rewards) {
            keys += reward;
        }
        return keys;
    }

    public static void reset() {
        rewards.clear();
        language = -1;
        videoInfoCount = 0;
        noAd = 0;
    }

    @Implementation
    protected static void rewardToUser(int num) {
        rewards.add(num);
        Log.d(TAG, "rewardToUser " + num + ", keys now " + keys());
    }

    @Implementation
    protected static void initLanguage(int num) {
        language = num;
        Log.d(TAG, "initLanguage " + num);
    }

    @Implementation
    protected static void showVideoInfo() {
        videoInfoCount++;
        Log.d(TAG, "showVideoInfo");
    }

    @Implementation
    protected static int isNoAd() {
        return noAd;
    }
}
