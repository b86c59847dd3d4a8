/*
 * Wraps the Yomob TGSDK behind a lazily created singleton and mixes in OneWayAd for interstitial
 * videos. initYomobAd must run first. It keeps the activity for showBanner and reads the banner,
 * interstitial, video and reward placement names from string resources. It also installs a reward
 * listener that calls the native rewardToUser(20) and starts preloading with this object as
 * listener. onVideoADLoaded sets the rewarded-ready flag that showRewardVideAd clears. The init,
 * load, show and lifecycle methods all return at once when showAd is false.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;

import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.soulgame.sgsdk.tgsdklib.ad.TGBannerType;
import com.selsatec.soundeighthnew.R;

import org.cocos2dx.lib.CLog;
import org.cocos2dx.lib.Cocos2dxUser;

public class YomobAd implements  ITGPreloadListener{

    private static YomobAd m_instance;
    private String TAG = "YomobAd";

    private boolean adIsOn = true;
    private int bannerY;
    private int bannerX;
    private boolean videoIsReady;
    private String videoStr;
    private String rewardStr;
    private String interStr;
    private String bannerStr;
    private boolean rewardIsReady = false;
    private int showInterCount;
    private Activity m_aty = null;
    /**
     * Enabled by default here; when it is off, showVideAd and showRewardVideAd return false
     * without touching either SDK.
     */
    boolean showAd =true;
    boolean init= false;
    public static YomobAd getInstance(){
        if (m_instance == null){
            m_instance = new YomobAd();
        }
        return m_instance;
    }

    public void initYomobAd(Activity atv, String appKey){
        if (!showAd){
            return;
        }
        if (init){
            return;
        }
        // Stored for showBanner, which takes no activity and does nothing while this is null.
        m_aty = atv;
        bannerStr = m_aty.getString(R.string.yomob_banner);
        interStr = m_aty.getString(R.string.yomob_inter);
        videoStr = m_aty.getString(R.string.yomob_videointer);
        rewardStr = m_aty.getString(R.string.yomob_videoreward);
        showInterCount = 0;
        TGSDK.initialize(atv,appKey,null);
        TGSDK.setRewardVideoADListener(new ITGRewardVideoADListener() {

            @Override
            public void onADAwardSuccess(String placement) {
                // Grants 20 for every successful award, whichever placement produced it.
                Cocos2dxUser.rewardToUser(20);
            }

            @Override
            public void onADAwardFailed(String placement, String errorreason) {


            }
        });
        TGSDK.preloadAd(atv, this);
        init = true;

    }

    public void loadbanner(final Activity atv){
        if (!showAd){
            return;
        }
        // -1000 marks an unknown screen size. While it holds, no banner config is set and
        // onBannerLoaded does not show the banner.
        bannerY = -1000;
        WindowManager windowManager = (WindowManager) atv.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);
            // y becomes the display height in pixels, e.g. 1920 on a 1080x1920 screen, and x stays
            // 0.
            bannerY = screenSize.y;
        }
        bannerX = 0;
        if (bannerY != -1000){
            TGSDK.setBannerConfig(bannerStr,TGBannerType.TGBannerNormal,bannerX,bannerY,-1,200,30);
        }
        TGSDK.setBannerADListener(new ITGBannerADListener() {
            @Override
            public void onBannerLoaded(String placement, String errorreason) {
                if (bannerY != -1000){
                    showBanner();
                }
            }

            @Override
            public void onBannerFailed(String placement, String errorreason, String ecode) {
                CLog.d(TAG,"YomobAds onBannerFailed");
            }

            @Override
            public void onBannerClick(String placement, String action) {
                CLog.d(TAG,"YomobAds onBannerClick");
            }

            @Override
            public void onBannerClose(String placement, String action) {
                CLog.d(TAG,"YomobAds onBannerClose");
            }
        });
    }
    public void showBanner(){
        if (!showAd){
            return;
        }
        if (m_aty != null){
            // The banner shows only when the SDK reports its placement can show; otherwise the
            // call does nothing.
            if(TGSDK.couldShowAd(bannerStr)){
                TGSDK.showAd( m_aty,bannerStr);
            }
        }
    }

    public void loadAd(Activity atv){
        if (!showAd){
            return;
        }
        TGSDK.preloadAd(atv, this);
    }

    /**
     * Picks one ad in an order that turns on showInterCount, which rises by one only when
     * something is shown. When count % 3 is 1, OneWayAd goes first, then the Yomob video, reward
     * and interstitial placements. Otherwise the interstitial goes first, then OneWayAd, video and
     * reward. Example: from 0, a shown interstitial makes the count 1, so the next call tries
     * OneWayAd first. Three shows later the count is 4 and OneWayAd leads again. Returns false
     * when nothing could show, and the count is left unchanged.
     */
    public boolean showVideAd(Activity atv){
        if (!showAd){
            return false;
        }
        boolean showInter = false;
        if (showInterCount %3 ==1){
            showInter = OneWayAd.getInstance().showVideAd(atv);
            if (!showInter){
                if(TGSDK.couldShowAd(videoStr)){
                    showInter = true;
                    TGSDK.showAd( atv,videoStr);
                    showInterCount++;
                }
                else if(TGSDK.couldShowAd(rewardStr)){
                    showInter = true;
                    TGSDK.showAd( atv,rewardStr);
                    showInterCount++;
                }
                else if(TGSDK.couldShowAd(interStr)){
                    showInter = true;
                    TGSDK.showAd( atv,interStr);
                    showInterCount++;
                }
            }else {
                showInterCount++;
            }
        }else{
            if(TGSDK.couldShowAd(interStr)){
                showInter = true;
                TGSDK.showAd( atv,interStr);
                showInterCount++;
            }
            else {
                showInter = OneWayAd.getInstance().showVideAd(atv);
                if (showInter){
                    showInterCount++;
                }
            }
            // Reached with showInter still false only when both the interstitial and OneWayAd had
            // nothing.
            if (!showInter){
                if(TGSDK.couldShowAd(videoStr)){
                    showInter = true;
                    TGSDK.showAd( atv,videoStr);
                    showInterCount++;
                }else if(TGSDK.couldShowAd(rewardStr)){
                    showInter = true;
                    TGSDK.showAd( atv,rewardStr);
                    showInterCount++;
                }
            }
        }

        return showInter;
    }
    public boolean showRewardVideAd(Activity atv){
        if (!showAd){
            return false;
        }
        // OneWayAd is never tried here; false means the reward placement could not show.
        if(TGSDK.couldShowAd(rewardStr)){
            TGSDK.showAd(atv,rewardStr);
            // Cleared after showing, so isVideoReady reports false until onVideoADLoaded finds the
            // reward placement ready again.
            rewardIsReady = false;
            return true;
        }
        return false;
    }

    public boolean isVideoReady() {
        // Set when a rewarded video has loaded, cleared when it is shown.
        return rewardIsReady;
    }


    @Override
    public void onPreloadSuccess(String placement) {
        CLog.d(TAG, "YomobAds onPreloadSuccess: " + placement);

    }

    @Override
    public void onPreloadFailed(String placement, String error) {
        CLog.d(TAG, "YomobAds onPreloadFailed: " + placement + " - " + error);
    }

    @Override
    public void onCPADLoaded(String placement) {
        CLog.d(TAG, "YomobAds onCPADLoaded: " + placement);
    }

    @Override
    public void onVideoADLoaded(String placement) {
        CLog.d(TAG, "YomobAds onVideoADLoaded: " + placement);
        // The check is on the reward placement, not on the placement that just loaded. Any video
        // load can therefore raise the flag and call showVideoInfo once the reward placement can
        // show.
        if(TGSDK.couldShowAd(rewardStr)){
            rewardIsReady = true;
            Cocos2dxUser.showVideoInfo();
        }
    }

    /**
     * Each lifecycle method passes the activity's event to the TGSDK method of the same name.
     */
    public void onStart(Activity atv) {
        if (!showAd){
            return;
        }
        TGSDK.onStart(atv);
    }

    public void onStop(Activity atv) {
        if (!showAd){
            return;
        }
        TGSDK.onStop(atv);
    }

    public void onPause(Activity atv) {
        if (!showAd){
            return;
        }
        TGSDK.onPause(atv);
    }

    public void onResume(Activity atv) {
        if (!showAd){
            return;
        }
        TGSDK.onResume(atv);
    }

    public void onDestroy(Activity atv) {
        if (!showAd){
            return;
        }
        TGSDK.onDestroy(atv);
    }

    public void onActivityResult(Activity atv, int requestCode, int resultCode, Intent data) {
        if (!showAd){
            return;
        }
        TGSDK.onActivityResult(atv, requestCode, resultCode, data);
    }

    private void toast(String title, String message) {
    }
}
