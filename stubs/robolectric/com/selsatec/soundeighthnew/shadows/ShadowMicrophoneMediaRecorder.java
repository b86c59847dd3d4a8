/*
 * Stand-in for the device's microphone as MediaRecorder hears it: Robolectric's MediaRecorder
 * always reports an amplitude of 0. This one reports the amplitude that the microphone hears,
 * which the run sets.
 */
package com.selsatec.soundeighthnew.shadows;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophoneMediaRecorder extends ShadowMediaRecorder {
    /** The amplitude that the microphone hears, 0 for silence. */
    public static int heardAmplitude;

    @Implementation
    protected int getMaxAmplitude() {
        return heardAmplitude;
    }
}
