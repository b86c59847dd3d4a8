/*
 * Wraps the OneWay ad SDK in a lazily created singleton. initOneWayAd configures the SDK once and
 * registers the two listener fields. The show methods report whether an ad was ready, so a caller
 * can try another source. A ready rewarded ad is announced through Cocos2dxUser.showVideoInfo, a
 * rewarded ad closed as completed grants 20 through Cocos2dxUser, and interstitial events are only
 * logged or ignored.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;

import mobi.oneway.sdk.OWInterstitialAd;
import mobi.oneway.sdk.OWInterstitialAdListener;
import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

import org.cocos2dx.lib.CLog;
import org.cocos2dx.lib.Cocos2dxUser;

public class OneWayAd {

    private String TAG = "OneWayAds";

    private boolean adIsOn = true;
    private static OneWayAd m_instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OneWayAd getInstance() {
        if (m_instance == null) {
            m_instance = new OneWayAd();
        }
        return m_instance;
    }


    /**
     * The init flag makes repeat calls do nothing, so only the first appid is used. Both listener
     * fields are already built, since instance field initializers run when the object is
     * constructed.
     */
    public void initOneWayAd(Activity activity,final String appid){
        if(!init){
            OnewaySdk.configure(activity,appid);
            OWRewardedAd.init(rewardedAdListener);
            OWInterstitialAd.init(interstitialAdListener);
            init = true;
        }

    }

    private boolean videoIsReady;
    private String rewardStr;
    private String videoStr;


    private OWRewardedAdListener rewardedAdListener = new OWRewardedAdListener() {
        @Override
        public void onAdReady() {
            Cocos2dxUser.showVideoInfo();
        }

        @Override
        public void onAdShow(String placement) {
        }

        @Override
        public void onAdClick(String placement) {
        }

        @Override
        public void onAdClose(String placement, OnewayAdCloseType type) {
            // Only a close of type COMPLETED grants the reward of 20; other close types grant
            // nothing.
            if (OnewayAdCloseType.COMPLETED == type) {
                Cocos2dxUser.rewardToUser(20);
            }
        }

        @Override
        public void onAdFinish(String placement, OnewayAdCloseType type) {
            CLog.d(TAG, "reward onAdFinish: " + type + " - " + placement);

        }

        @Override
        public void onSdkError(OnewaySdkError error, String placement) {
            CLog.d(TAG, "reward onSdkError: " + error + " - " + placement);
        }
    };

    private OWInterstitialAdListener interstitialAdListener = new OWInterstitialAdListener() {

        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdShow(String placement) {
        }

        @Override
        public void onAdClick(String placement) {
        }

        @Override
        public void onAdClose(String placement, OnewayAdCloseType type) {
        }

        @Override
        public void onAdFinish(String placement, OnewayAdCloseType type) {
            CLog.d(TAG, "inter onAdFinish: " + type + " - " + placement);
        }

        @Override
        public void onSdkError(OnewaySdkError error, String placement) {
            CLog.d(TAG, "inter onSdkError: " + error + " - " + placement);
        }
    };

    boolean init = false;


    /**
     * Shows an interstitial at placement "onewayinter" when one is ready, otherwise falls back to
     * showRewardVideAd. It returns false only when neither ad is ready; for example, a missing
     * interstitial with a ready rewarded ad shows the rewarded ad and returns true.
     */
    public boolean showVideAd(Activity activity){
        if (OWInterstitialAd.isReady()) {
            OWInterstitialAd.show(activity, "onewayinter");
            return true;
        }else{
            if(showRewardVideAd(activity)) return true;
        }
        return false;
    }


    private boolean rewardIsReady = false;

    public boolean showRewardVideAd(Activity activity){
        if (OWRewardedAd.isReady()) {
            OWRewardedAd.show(activity, "onewayre");
            return true;
        }
        return false;
    }

}
