/*
 * Records the microphone with MediaRecorder to measure loudness. While recording, updateMicStatus
 * polls the peak amplitude every 100 ms, converts it to decibels and passes it to the native
 * onAudioPower. startRecord lowers the music volume and saves the earlier level. stopRecord stops
 * polling, frees the recorder and restores that level, so calls come in start-then-stop pairs tied
 * together by m_isAutioOn. isHasPermission probes the microphone with a short AudioRecord and
 * requests RECORD_AUDIO when it cannot record.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

public class Cocos2dxAudio {
    //单例
    private static Cocos2dxAudio m_instance;
    private MediaRecorder mMediaRecorder;
    private final String TAG = "MediaRecord";
    /**
     * 600000 ms, ten minutes.
     */
    public static final int MAX_LENGTH = 1000 * 60 * 10;// 最大录音时长1000*60*10;
    /**
     * A no-argument Handler posts to the looper of the thread that creates this object, so polling
     * runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private long startTime;
    private long endTime;
    boolean m_isAutioOn = false;//是否正在检测声音
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间

    /**
     * The no-argument constructor keeps /dev/null, so nothing is saved; the File constructor
     * writes to a real file.
     */
    private String filePath = "/dev/null";

	/**
	 * Music volume from before recording, which recoverScream writes back.
	 */
	int m_currentVolume = 0;

    // 采样精度16位
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 麦克风输入
    public static int audioSource = MediaRecorder.AudioSource.MIC;

    // 双声道（立体声）
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    //采样频率
    public static int sampleRateInHz = 44100;

    //最小缓冲区
    public static int bufferSizeInBytes = 0;

    public Cocos2dxAudio(File file) {
        filePath = file.getAbsolutePath();
    }

    public Cocos2dxAudio() {

        m_isAutioOn = false;
    }

    public static Cocos2dxAudio getInstance(){
        if (m_instance == null){
            m_instance = new Cocos2dxAudio();
        }
        return m_instance;
    }

    public void startRecord(Context context) {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            // Starts the self-rescheduling poll, which runs until stopRecord removes the callback.
            updateMicStatus();
            // setScream is the step that sets m_isAutioOn. An exception before it leaves the flag
            // false, and the check below then frees the recorder.
            setScream(context);
            CLog.d("ACTION_START", "startTime" + startTime);
        } catch (IllegalStateException e) {
            CLog.e(TAG,
                    "call startAmr(File mRecAudioFile) failed!"
                            + e.getMessage());
        } catch (IOException e) {
            CLog.e(TAG,
                    "call startAmr(File mRecAudioFile) failed!"
                            + e.getMessage());
        } catch (Exception e) {
            CLog.e(TAG,
                    "call startAmr(File Exception) failed!"
                            + e.getMessage());
        }
        if (!m_isAutioOn) {
            // A start that failed keeps no half set up recorder; stopRecord then has nothing to stop.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Returns the recording length in ms, e.g. a start at 1000 and a stop at 4500 give 3500;
     * returns 0 when no recorder exists.
     */
    public  long stopRecord(Context context) {

        if (mMediaRecorder == null)
            return 0;
        endTime = System.currentTimeMillis();

        CLog.d("ACTION_END", "endTime" + endTime);

        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio came in yet, e.g. right after start; the recorder is still
            // released and the volume put back.
            CLog.e(TAG, "call stopRecord failed!" + e.getMessage());
        }
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        recoverScream(context);

        CLog.d("ACTION_LENGTH", "Time" + (endTime - startTime));
        return endTime - startTime;
    }
    public static native void onAudioPower( float power);

    /**
     * 更新话筒状态
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // BASE is 1, so ratio is the raw peak amplitude since the last poll. For example, 1000
            // gives 20*log10(1000) = 60 dB, and the 16-bit peak 32767 gives about 90.3 dB.
            // Amplitudes of 0 or 1 stay at 0 dB, which also keeps log10 away from zero.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            CLog.d(TAG, "分贝值：" + db + "ratio: " + ratio);
            // 调用C++接口进行声波显示
            onAudioPower((float)db);

            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }
    public  boolean isHasPermission(Activity atv) {
        bufferSizeInBytes = 0;
        //用于读取声音采样数据
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,channelConfig, audioFormat, bufferSizeInBytes);
        try {
            //开始采集声音数据
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // A recorder that did not reach the recording state counts as missing permission. It is
        // released, and RECORD_AUDIO is requested with request code 1; the answer arrives in the
        // activity's onRequestPermissionsResult.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            ActivityCompat.requestPermissions(atv, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            SharedPreferences user = atv.getSharedPreferences("user", Context.MODE_PRIVATE);
            String stringCheck = user.getString("AudioCheck", "0");
            if (stringCheck.equals(1)) {
            }
            return false;
        }
        //权限正常，停止采集
        audioRecord.stop();
        audioRecord.release();
        audioRecord=null;
        return true;
    }
    public  void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open the app's details screen through a package URI. API 8 and earlier
        // use the older settings class with the package name as an extra. FLAG_ACTIVITY_NEW_TASK
        // lets a non-activity context start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

	public void setScream(Context context)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(	Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);

		int current = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
		// Only the volume from before the recording is kept to be put back.
		if (!m_isAutioOn) m_currentVolume = current;
        m_isAutioOn = true;
		// Lowers the volume only when it is above 40% of max. With max 15, current 7 gives 17.5 >
		// 15 and drops to (int)(15*0.4) = 6. Current 6 gives exactly 15 and is left as is.
		if (current * 2.5 > max)
		{
			audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,(int) (max * 0.4	), 0	);
		}
	}

	public void recoverScream(Context context)
	{
        AudioManager audioManager = (AudioManager) context.getSystemService(	Context.AUDIO_SERVICE);
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC,m_currentVolume,0);
        m_isAutioOn = false;
	}
	public void onVolumeChange(Context context)
    {
        // Reapplies the cap when the volume changes mid-recording; m_currentVolume keeps the
        // earlier level because m_isAutioOn is already true.
        if (m_isAutioOn == true)
        {
            setScream(context);
        }
    }
}
