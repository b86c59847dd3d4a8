/*
 * Stand-in for the device's microphone as MediaRecorder hears it: Robolectric's MediaRecorder
 * always reports an amplitude of 0, and starts and stops in any state. This one reports the
 * amplitude that the microphone hears, which the run sets, and, like a device, fails to start
 * while the microphone can't be had and throws from stop before start or before any audio came in.
 */
package com.selsatec.soundeighthnew.shadows;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophoneMediaRecorder extends ShadowMediaRecorder {
    /** The amplitude that the microphone hears, 0 for silence. */
    public static int heardAmplitude;
    /** True while the microphone can't be had (another app holds it): start throws. */
    public static boolean microphoneTaken;

    private long startedAt;

    @Implementation
    protected void start() {
        if (microphoneTaken) {
            throw new IllegalStateException("start failed: the microphone is in use");
        }
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in state " + getState());
        }
        // Robolectric's clock moves only when the test advances it, so stop without an advance
        // throws.
        if (SystemClock.uptimeMillis() == startedAt) {
            throw new RuntimeException("stop failed: no audio came in");
        }
        super.stop();
    }

    @Implementation
    protected int getMaxAmplitude() {
        return heardAmplitude;
    }
}
