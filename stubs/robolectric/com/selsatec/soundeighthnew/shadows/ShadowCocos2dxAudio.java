/*
 * Stand-in for the native game (libhellocpp), which can't run on the JVM: Robolectric routes
 * Cocos2dxAudio's native onAudioPower here, which keeps each microphone level the game was sent.
 */
package com.selsatec.soundeighthnew.shadows;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxAudio;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Cocos2dxAudio.class)
public class ShadowCocos2dxAudio {
    public static final List<Float> levels = new ArrayList<Float>();

    @Implementation
    protected static void onAudioPower(float power) {
        levels.add(power);
        Log.d("Game", "onAudioPower " + power + " dB");
    }
}
