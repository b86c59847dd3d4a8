/*
 * Wraps the Unity Ads SDK behind a lazily created singleton. initUnityAd registers this object as
 * the listener, onUnityAdsReady marks a plain or a rewarded video slot as ready from the zone id,
 * and the show methods clear that flag before calling UnityAds.show. onUnityAdsFinish calls the
 * native rewardToUser(20) on every finish, whatever the zone or finish state. While showAd keeps
 * its default false, initUnityAd returns at once and both show methods return false.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;

import org.cocos2dx.lib.CLog;
import org.cocos2dx.lib.Cocos2dxUser;

public class UnityAd implements IUnityAdsListener {
    private static UnityAd m_instance;
    private String TAG = "RewardedUnityAd";

    private boolean adIsOn = true;

    /**
     * Package-private switch, false by default; initUnityAd and both show methods check it before
     * touching the SDK.
     */
    boolean showAd =false;
    private boolean videoIsReady;
    private String videoStr;
    private String rewardStr;
    private boolean rewardIsReady = false;
    boolean init= false;

    public static UnityAd getInstance(){
        if (m_instance == null){
            m_instance = new UnityAd();
        }
        return m_instance;
    }

    public void initUnityAd(Activity atv, String uniId){
        if (!showAd){
            return;
        }
        // init is set only after initialize returns, so later calls skip a second initialize.
        if (init){
            return;
        }
        UnityAds.initialize(atv,uniId,this,false);
        init = true;


    }
    public boolean showVideAd(Activity atv){
        if (!showAd){
            return false;
        }
        if(videoIsReady){
            // The flag is cleared before showing, so a repeat call returns false until
            // onUnityAdsReady reports a video zone again.
            videoIsReady = false;
            UnityAds.show(atv,videoStr);
            return true;
        }
        return false;
    }

    public boolean showRewardVideAd(Activity atv){
        if (!showAd){
            return false;
        }

        if(rewardIsReady){
            rewardIsReady = false;
            UnityAds.show(atv,rewardStr);
            return true;
        }
        return false;
    }


    @Override
    public void onUnityAdsReady(final String zoneId) {
        CLog.d(TAG, "onUnityAdsReady: " + zoneId);

        // Update the ready state on the UI thread
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Six zone ids fall into two slots. video, defaultZone and
                // defaultVideoAndPictureZone fill the plain video slot, and the three rewarded
                // names fill the reward slot. Any other id changes nothing. Each slot keeps the id
                // of the last zone that became ready, and that id is what show uses.
                switch (zoneId) {
                    case "video":
                        videoIsReady = true;
                        videoStr = zoneId;
                        break;
                    case "defaultZone":
                        videoIsReady = true;
                        videoStr = zoneId;
                        break;
                    case "defaultVideoAndPictureZone":
                        videoIsReady = true;
                        videoStr = zoneId;
                        break;
                    case "rewardedVideo":
                        rewardIsReady = true;
                        rewardStr = zoneId;
                        break;
                    case "rewardedVideoZone":
                        rewardIsReady = true;
                        rewardStr = zoneId;
                        break;
                    case "incentivizedZone":
                        rewardIsReady = true;
                        rewardStr = zoneId;
                        break;
                }
                // Only the three rewarded zones call showVideoInfo, which tells the native side
                // that a rewarded video can be offered.
                switch (zoneId) {
                    //传递是否有激励视频
                    case "rewardedVideo":
                    case "incentivizedZone":
                    case "rewardedVideoZone":
                        Cocos2dxUser.showVideoInfo();
                        break;
                    default:
                        break;
                }
            }
        });

        toast("Ready", zoneId);
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
        CLog.d(TAG, "onUnityAdsStart: " + zoneId);
        // When starting an ad
        toast("Start", zoneId);
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
        CLog.d(TAG, "onUnityAdsFinish: " + zoneId + " - " + result);
        toast("Finish", zoneId + " " + result);
        Cocos2dxUser.rewardToUser(20);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        CLog.d(TAG, "onUnityAdsError: " + error + " - " + message);
        toast("Error", error + " " + message);
    }

    private void toast(String title, String message) {
    }


    /**
     * Reports the rewarded slot, not videoIsReady.
     */
    public boolean isVideoReady() {
        return rewardIsReady;
    }
}
