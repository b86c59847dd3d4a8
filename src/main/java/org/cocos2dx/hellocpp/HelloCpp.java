/*
 * Hosts the Cocos2d-x game as an Android activity. It loads the native library, builds the GL view
 * in initByCustom, and turns string requests passed to userInfo into platform actions. The
 * userInfo overloads resolve each key through one of two string-to-code maps filled by
 * initUserMap. Most codes are then queued through handlerMesage to the static sHandler, whose
 * handleMessage runs ads, sharing, URLs, audio recording and the rating dialog on the thread that
 * created it. initByCustom must run before any request arrives, because it fills the maps and
 * creates sHandler; it sets up the ad SDKs only when Cocos2dxUser.isNoAd() is not positive.
 */
package org.cocos2dx.hellocpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selsatec.soundeighthnew.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.CLog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxAudio;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxUser;
import org.cocos2dx.lib.Cocos2dxUserInterface;

public class HelloCpp extends Cocos2dxActivity implements Cocos2dxUserInterface {

    /**
     * Message.what codes understood by the handler built in createHandle; they are separate from
     * the 101–201 request codes in the two maps, which the userInfo overloads translate into
     * these.
     */
    private static final int HANDLER_SHOW_INSTER = 1;
    private static final int HANDLER_SHOW_VEDIO_REWARD = 2;
    private static final int HANDLER_OPEN_MARKET = 3;
    private static final int HANDLER_SHARE_APP = 4;
    private static final int HANDLER_OPEN_URL = 5;
    private static final int HANDLER_LOGIN_GP = 6;
    public static final int HANDLER_QUERY_BUY = 7;
    public static final int HANDLER_DIS_AD = 8;
    public static final int HANDLER_LOAD_AD = 9;
    public static final int HANDLER_AUDIO = 10;
    public static final int HANDLER_SHARE_PIC = 11;
    public static final int HANDLER_REVIEW_APP = 12;

    public static final String TAG = "HelloCpp_1";

    /**
     * Static so the static handlerMesage can reach it; it is set only by createHandle, so requests
     * must not be routed through handlerMesage before initByCustom has run.
     */
    private static Handler sHandler;

    private ViewGroup mContainer;

    static{
        // Runs once when the class is initialized, so the native library is loaded before any
        // activity instance exists; loadLibrary throws UnsatisfiedLinkError if the library cannot
        // be found.
        System.out.println("加载库时搜索的路径列表:\n" + System.getProperty("java.library.path"));
        System.loadLibrary("hellocpp");
    }
    /**
     * Overwritten in initByCustom from Cocos2dxUser.isNoAd(); while true, the ad SDKs are not
     * initialized there.
     */
    boolean m_isNoAd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contextModel = 1;

        super.onCreate(savedInstanceState);

        // 声明使用全屏模式显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // so they change game audio rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    /**
     * Sets up in a fixed order: maps first, then the layout with the edit text and GL view, then
     * language, the message handler and optional ad SDKs. Registration with Cocos2dxUser comes
     * last, so every structure a request touches already exists by then.
     */
    @Override
    public void initByCustom(){
        CLog.e("HelloCpp", "initByCustom......");
        initUserMap();

        // Must come before the findViewById calls, which search this layout.
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();

        FrameLayout layout = findViewById(R.id.gamelyout);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditText edittext=new Cocos2dxEditText(HelloCpp.this);
        edittext.setLayoutParams(params);
        // FrameLayout draws later children on top, so the GL view added next covers this edit
        // text; the edit text is still wired to the GL view through setCocos2dxEditText.
        layout.addView(edittext);


        mGLSurfaceView = onCreateView();
        layout.addView(mGLSurfaceView);

        // On an emulator, requests an EGL config with 8 bits each of red, green, blue and alpha, a
        // 16-bit depth buffer and no stencil.
        if (isAndroidEmulator()) {
            // Android emulator
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }

        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setCocos2dxEditText(edittext);


        initLanguage();


        initPlantformInfo();

        createHandle();

        //初始化广告sdk
        m_isNoAd = Cocos2dxUser.isNoAd() >0;
        // Any positive isNoAd() value marks the user as ad-free, and then none of the three ad
        // SDKs is initialized here.
        if(!m_isNoAd){
            YomobAd.getInstance().initYomobAd(this, getString(R.string.yomob_appid));
            OneWayAd.getInstance().initOneWayAd(this, getString(R.string.oneway_appid));
            initUnityAd();
        }

        // Assigned last, after the maps and sHandler exist, so Cocos2dxUser only ever holds a
        // fully set-up interface.
        Cocos2dxUser.userInferface = this;
    }

    /**
     * Locale.toString() yields language_COUNTRY, so only exact strings match. zh_CN gives language
     * 0 with ISCHINA true, and zh_TW gives language 0 with ISCHINA false. Anything else, such as
     * en_US or a tag carrying a script suffix, gives language 1 with ISCHINA false.
     */
    void initLanguage(){
        Locale locale = Locale.getDefault();
        String language = locale.toString();
        if(language.equals("zh_CN") || language.equals("zh_TW")) {
            Cocos2dxUser.initLanguage(0);
            ISCHINA = true;
            if(language.equals("zh_CN")) {
                ISCHINA = true;
            }
            else{
                ISCHINA = false;
            }

        }
        else{
            Cocos2dxUser.initLanguage(1);
            ISCHINA = false;
        }
    }

    void initBill(){

    }


    /**
     * Nothing is caught, so a URL that no installed app can open throws ActivityNotFoundException
     * to the caller.
     */
    public void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    void initPlantformInfo(){

    }


    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so
     * handleMessage runs on whichever thread called createHandle, whatever thread sends through
     * handlerMesage. Each call replaces sHandler; messages already queued stay with the old
     * handler.
     */
    void createHandle(){
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SHOW_INSTER:
                        // YomobAd is tried first, and UnityAd only when Yomob's show returns
                        // false.
                        boolean ret = YomobAd.getInstance().showVideAd(HelloCpp.this);
                        if(!ret)
                            UnityAd.getInstance().showVideAd(HelloCpp.this);
                        break;
                    case HANDLER_SHOW_VEDIO_REWARD:
                        // Same fallback as the interstitial case: UnityAd is tried only when Yomob
                        // reports no rewarded video shown.
                        ret = YomobAd.getInstance().showRewardVideAd(HelloCpp.this);
                        if(!ret)
                            UnityAd.getInstance().showRewardVideAd(HelloCpp.this);
                        break;
                    case HANDLER_OPEN_MARKET:
                    {
                        String url = getString(R.string.share_url);
                        PlantformHelp.getInstance().openUrl(url, HelloCpp.this);
                    }
                    break;
                    case HANDLER_SHARE_APP:
                    case HANDLER_SHARE_PIC:
                    {
                        String msgData = getString(R.string.share_text);
                        // Both senders in userInfo pass an empty string, so imgPath is "" and
                        // shareMsg takes its plain-text branch.
                        String imgPath = msg.obj.toString();
                        PlantformHelp.getInstance().shareMsg(HelloCpp.this, getString(org.cocos2dx.lib.R.string.app_name),getString(R.string.share_title), msgData, imgPath);
                    }
                    break;
                    case HANDLER_OPEN_URL:
                    {
                        // An obj equal to the fixed numeric string opens the first store page. Any
                        // other value, including the "thisapp" sent by alertRateWindow, opens the
                        // second.
                        String url = msg.obj.equals("1263961284")? "https://www.taptap.com/app/66965":"https://www.taptap.com/app/66969";
                        PlantformHelp.getInstance().openUrl(url, HelloCpp.this);
                    }
                    break;

                    case HANDLER_DIS_AD:
                    {
                        // INVISIBLE hides the banner but keeps its layout space, unlike GONE.
                        ViewGroup adContainer = findViewById(R.id.banner_ad_container);
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    break;

                    case HANDLER_QUERY_BUY:
                        break;
                    case HANDLER_LOAD_AD:
                    {
                        // Only "2" does anything, asking YomobAd to load; "0", "1" and any other
                        // value are ignored. The value comes from userInfo code 168, key "loadad".
                        if(msg.obj.equals("0"))
                        {}
                        else if(msg.obj.equals("1")){}
                        else if(msg.obj.equals("2")){
                            YomobAd.getInstance().loadAd(HelloCpp.this);
                        }
                    }
                    break;

                    case HANDLER_AUDIO:
                    {
                        if(msg.obj.equals("start")){
                            // Recording starts here only when isHasPermission is true; a granted
                            // result for request code 1 in onRequestPermissionsResult also starts
                            // it.
                            boolean hasPermission = Cocos2dxAudio.getInstance().isHasPermission(HelloCpp.this);
                            if(hasPermission) {
                                Cocos2dxAudio.getInstance().startRecord(HelloCpp.this);
                            }
                        }
                        else if(msg.obj.equals("stop")) {
                            Cocos2dxAudio.getInstance().stopRecord(HelloCpp.this);
                        }
                    }
                    break;

                    case HANDLER_REVIEW_APP:
                    {
                        //判断日期
                        Calendar calendar = Calendar.getInstance();
                        // Packs the date as year*10000 + month*100 + day, adding 1 because
                        // Calendar.MONTH is zero-based. For example, year Y, month index 5 and day
                        // 9 give Y*10000 + 600 + 9. Such integers order like dates, so the dialog
                        // appears only from the threshold day on.
                        int date = calendar.get(Calendar.YEAR) *10000 + (calendar.get(Calendar.MONTH) +1) * 100+ calendar.get(Calendar.DAY_OF_MONTH);
                        if(date >= 20181103)
                            alertRateWindow(msg.obj.toString());
                    }
                    break;

                    default:
                         break;
                }
            }
        };
    }

    /**
     * Wraps the id and text in a Message and queues it on sHandler, so a caller on any thread
     * returns at once and the work runs later on the handler's thread.
     */
    public static void handlerMesage(int messageId, String message){
        Message msg = new Message();
        msg.what = messageId;
        msg.obj = message;
        sHandler.sendMessage(msg);
    }

    /**
     * Each lifecycle callback below calls the base class first, then forwards the same event to
     * YomobAd with this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 调用YoMob的onResume() 函数
        YomobAd.getInstance().onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 调用YoMob的onPause() 函数
        YomobAd.getInstance().onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 调用YoMob的onStart() 函数
        YomobAd.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 调用YoMob的onStop() 函数
        YomobAd.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 调用YoMob的onDestroy() 函数
        YomobAd.getInstance().onDestroy(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CLog.d(TAG,"onActivityResult: requestCode:"+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // YomobAd sees every activity result after the base class has handled it.
        YomobAd.getInstance().onActivityResult(this,requestCode, resultCode, data);

    }


    /**
     * Overridden request entry: the key is resolved through m_infoTypeMap, and unmapped keys are
     * dropped. Code 101 ("user") re-dispatches to the two-argument overload with value1 as the
     * key, so ("user", "share", x) reaches code 106 and queues HANDLER_SHARE_APP. Code 105 calls
     * buyInApp, 167 and 168 queue audio and ad-load messages, and the other mapped codes do
     * nothing.
     */
    @Override
    public void userInfo(String what, String value1, String value2){

        CLog.d(TAG,"onActivityResult: adInfo......value0:"+what+" value1:"+value1+" value2:"+value2);
        Integer code = m_infoTypeMap.get(what);
        if(code == null)
            return;

        switch (code){
            case 101:
                userInfo(value1, value2);
            break;
            case 102:
                break;
            case 103:
                break;
            case 104:
                break;
            case 105:
                PlantformHelp.getInstance().buyInApp(this, value1, value2);
            break;
            case 106:
                break;
            case 107:
                break;
            case 108:
                break;
            case 109:
                break;
            case 110:
                break;
            case 111:
                break;
            case 166:
                break;
            case 167:
                // 录音，  start开始录音， stop停止录音
                handlerMesage(HANDLER_AUDIO, value1);
            break;
            case 168:
                // 广告预加载
                handlerMesage(HANDLER_LOAD_AD, value1);
                break;
            case 169:
                break;
            default:break;
        }


    }

    /**
     * Second-level dispatch keyed by m_userInfoMap; most cases hand work to sHandler through
     * handlerMesage. Codes with an empty case, such as 109, codes with no case, such as 126 or
     * 900, and unmapped keys have no effect. value1 is forwarded only for codes 102, 116, 118 and
     * 201.
     */
    public void userInfo(String what, String value1){


       Integer code = m_userInfoMap.get(what);
       if(code == null)
           return;

       switch (code){
           case 101: // 排行榜
               break;
           case 102:
               PlantformHelp.getInstance().comitLeaderboard(value1);
               break;
           case 103: //成就(成就名字)
               break;
           case 104: //解锁成就
               break;
           case 105://noads
               break;
           case 106: //分享
               handlerMesage(HANDLER_SHARE_APP,"");
               break;
           case 107: //点赞
               break;

           case 108: //打开应用市场
               handlerMesage(HANDLER_OPEN_MARKET,"");
                break;
           case 109:
                break;
           case 110: //加载视频插屏广告
               handlerMesage(HANDLER_SHOW_INSTER,"");
               break;

           case 111: // 恢复内购商品
              handlerMesage(HANDLER_QUERY_BUY,"");
               break;
           case 116: // 评价
               // value1 becomes the score string that alertRateWindow parses, so it must be a
               // decimal integer.
               handlerMesage(HANDLER_REVIEW_APP, value1);
                break;
           case 118: // 跳转游戏
               handlerMesage(HANDLER_OPEN_URL, value1);
               break;

           case 119: // 激励视频
               handlerMesage(HANDLER_SHOW_VEDIO_REWARD, "");

               break;

           case 200: //分享
               handlerMesage(HANDLER_SHARE_PIC,"");
               break;
           case 201: // 跳转游戏中心
               handlerMesage(HANDLER_OPEN_URL, value1);
               break;

           default:
               break;
       }
    }

    void initUnityAd(){
        UnityAd.getInstance().initUnityAd(this, getString(R.string.unity_ad));

    }

    /**
     * Forwards the amount unchanged to the game through Cocos2dxUser.rewardToUser, with no check
     * or cap.
     */
    public void rewardAmount(int amount) {
        CLog.i(TAG,"rewardAmount:"+amount);
         // call cpp to inc game count
        Cocos2dxUser.rewardToUser(amount);

    }

    public void rewardClose() {

        CLog.i(TAG,"rewardClose:");
    }

    public void rewardAdLoaded() {
        CLog.i(TAG,"rewardAdLoaded");
        // OneWayAd's rewarded listener makes this same call in onAdReady.
        Cocos2dxUser.showVideoInfo();
    }

    /**
     * First-level keys of the three-argument userInfo mapped to the codes its switch compares;
     * filled by initUserMap.
     */
    Map<String,Integer> m_infoTypeMap = new HashMap<String,Integer>();

    /**
     * Second-level keys for the two-argument userInfo. Different keys can lead to the same action:
     * "contact" (118) and "gplaydown" (201) both queue HANDLER_OPEN_URL.
     */
    Map<String,Integer> m_userInfoMap = new HashMap<String,Integer>();


    /**
     * Clears before filling, so calling it again leaves the same contents. Each number must match
     * a case label in the userInfo overloads, because their switch statements compare these codes.
     */
    public void initUserMap(){
        m_infoTypeMap.clear();
        m_infoTypeMap.put("user",101);
        m_infoTypeMap.put("iCloudInit",102);
        m_infoTypeMap.put("iCloudSave",103);
        m_infoTypeMap.put("iCloudClose",104);
        m_infoTypeMap.put("Buy",105);
        m_infoTypeMap.put("iCloudGet",106);
        m_infoTypeMap.put("submitleaderboard",107);
        m_infoTypeMap.put("unityAd",108);
        m_infoTypeMap.put("event",109);
        m_infoTypeMap.put("multi2",110);
        m_infoTypeMap.put("multi3",111);
        m_infoTypeMap.put("getRemoteCfg",166);
        m_infoTypeMap.put("audio", 167);
        m_infoTypeMap.put("loadad", 168);
        m_infoTypeMap.put("multitouch", 169);

        m_userInfoMap.clear();
        m_userInfoMap.put("leaderboard",101);
        m_userInfoMap.put("submitleaderboard",102);
        m_userInfoMap.put("achivment",103);
        m_userInfoMap.put("unlockachivment",104);
        m_userInfoMap.put("noads",105);
        m_userInfoMap.put("share",106);
        m_userInfoMap.put("dianzhan",107);
        m_userInfoMap.put("gplay",108);
        m_userInfoMap.put("showvideo",109);
        m_userInfoMap.put("showinters",110);
        m_userInfoMap.put("RestoreBuy",111);
        m_userInfoMap.put("LoginGame",112);
        m_userInfoMap.put("buyAllCharator",113);
        m_userInfoMap.put("showbanner",114);
        m_userInfoMap.put("hidebanner",115);
        m_userInfoMap.put("reviewapp",116);
        m_userInfoMap.put("reviewopen",126);
        m_userInfoMap.put("contact",118);
        m_userInfoMap.put("videoreward",119);
        m_userInfoMap.put("loadbanner",900);

        m_userInfoMap.put("shareDocumet", 200);
        m_userInfoMap.put("gplaydown", 201);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is handled as the recording permission. A grant starts recording at once.
        // A denial, or a cancelled request, shows a dialog whose OK asks Cocos2dxAudio for the
        // app's settings screen. Either way "AudioCheck" is stored as "1" in the "user"
        // preferences.
        switch (requestCode){
            case 1:
                // A cancelled request gives empty arrays and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Cocos2dxAudio.getInstance().startRecord(HelloCpp.this);
                }else {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.andiotitle))
                            .setMessage(getString(R.string.andiotext))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                   Cocos2dxAudio.getInstance().getAppDetailSettingIntent(HelloCpp.this);

                                }
                            }).show();
                }

                SharedPreferences userinfo = getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userinfo.edit();
                editor.putString("AudioCheck", "1");
                // commit writes synchronously on this thread, unlike apply, which returns before
                // the write finishes.
                editor.commit();
                break;
            default:
                // Any other request code is left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys notify Cocos2dxAudio, once for up and twice for down, and are then still
        // passed to the base class rather than consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Cocos2dxAudio.getInstance().onVolumeChange(this);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Cocos2dxAudio.getInstance().onVolumeChange(this);
                Cocos2dxAudio.getInstance().onVolumeChange(this);
                break;
        }

        return super.onKeyDown(keyCode,event);
    }

    /**
     * The score sets the loop count: 0 gives 6, 1 gives 8, anything else 10. Each loop grants 10
     * through rewardToUser, so the rating item gives 60, 80 or 100 in total. Once "dogotorate" is
     * 1 in the "rate" preferences, scores above 2 skip the dialog, while lower scores still show
     * it. Integer.parseInt throws NumberFormatException on a non-numeric score.
     */
    public void alertRateWindow(String score){
        int scoreNum = Integer.parseInt(score);
        m_loopCnt = 10;
        String ratetext = "给好评,奖励100个钥匙";
        if(scoreNum == 0){
            m_loopCnt = 6;
            ratetext = "给好评,奖励60个钥匙";
        }
        else if(scoreNum == 1){
            m_loopCnt = 8;
            ratetext = "给好评,奖励80个钥匙";
        }

        SharedPreferences userinfo = getSharedPreferences("rate", android.content.Context.MODE_PRIVATE);
        int rate = userinfo.getInt("dogotorate", 0);
        if(scoreNum > 2 &&  rate == 1){
            return;
        }

        final String [] items =new String[]{"我要继续娱乐",ratetext};
        // Not cancelable, so the dialog closes only through an item choice; item 0 just dismisses
        // it.
        AlertDialog.Builder builder = new  AlertDialog.Builder(this,R.style.AlertDialog);
        builder.setTitle("感谢您的好评!")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which ==1){
                            //OpenUrl
                            HelloCpp.handlerMesage(HANDLER_OPEN_URL,"thisapp");
                            // Reads the field at click time, so a second alertRateWindow call
                            // before the click changes the count granted here.
                            for(int idx = 0; idx < m_loopCnt; ++idx){
                                Cocos2dxUser.rewardToUser(10);
                            }

                            SharedPreferences userinfo = getSharedPreferences("rate", android.content.Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = userinfo.edit();
                            editor.putInt("dogotorate",1);
                            editor.commit();

                        }

                    }
                })
        .show();
    }
    /**
     * Kept as a field so the anonymous click listener can read it; rewritten on every
     * alertRateWindow call.
     */
    private int m_loopCnt;


    private static int AdType = 0;
    /**
     * Written by initLanguage; after that runs it is true only for the zh_CN locale.
     */
    private static boolean ISCHINA = true;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

}
