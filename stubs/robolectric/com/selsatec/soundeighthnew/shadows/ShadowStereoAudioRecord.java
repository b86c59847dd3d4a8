/*
 * Stand-in for the device's microphone: Robolectric's own AudioRecord leaves the channels out of
 * the minimum buffer size (22050 bytes for 44.1 kHz stereo 16-bit, not a whole frame), so
 * `new AudioRecord` throws. This one counts them: a quarter second of whole frames. Like a device,
 * it starts recording only while the app holds RECORD_AUDIO.
 */
package com.selsatec.soundeighthnew.shadows;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRecord.class)
public class ShadowStereoAudioRecord {

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        int bytesPerSample;
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bytesPerSample = 2;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bytesPerSample = 4;
                break;
            default:
                return AudioRecord.ERROR_BAD_VALUE;
        }
        // Devices size this by hardware. Here, 44100 Hz 16-bit stereo gives 2 × 2 × 11025 = 44100
        // bytes.
        return channelCount * bytesPerSample * (sampleRateInHz / 4);
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        boolean granted = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        return granted ? AudioRecord.SUCCESS : AudioRecord.ERROR;
    }
}
