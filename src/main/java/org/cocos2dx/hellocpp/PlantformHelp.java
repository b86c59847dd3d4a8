/*
 * Groups Android intent launches behind a lazily created singleton: a share chooser, a store
 * details page and a plain URL view. Each launch builds an Intent from its arguments and starts it
 * on the given Context. Only opengAppOnMarket catches launch failures. It also holds hooks for
 * purchases, leaderboards and achievements that HelloCpp calls by key.
 */
package org.cocos2dx.hellocpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlantformHelp {

    private static PlantformHelp m_instance;

    public static PlantformHelp getInstance(){
        if(m_instance == null){
            m_instance = new PlantformHelp();
        }
        return m_instance;
    }

    /**
     * Uses text/plain when imgPath is null or empty. Otherwise it marks the content as an image
     * and attaches the app's launcher drawable as EXTRA_STREAM, through an android.resource URI
     * built from the package name. Subject and text extras are added only when non-empty, and
     * chooserTitle heads the system chooser.
     */
    public static void shareMsg(Context activity, String chooserTitle, String msgTitle,
                                String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {

            Log.d("dfafds","sdfadsf:"+imgPath);
            intent.setType("image/*");
            Uri uIcon=Uri.parse("android.resource://"+activity.getPackageName()+"/drawable/ic_launcher");

            Uri u = Uri.parse(imgPath);
            Log.d("dfafds","sdfadsf "+uIcon +" "+u);
            intent.putExtra(Intent.EXTRA_STREAM, uIcon);
        }
        if (msgTitle != null && !msgTitle.equals("")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        }
        if (msgText != null && !msgText.equals("")) {
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooserTitle)); // 自定义选择框的标题
    }

    // open app on market
    public void opengAppOnMarket(Context activity, String appPackageName, String marketPackageName){
        try {
            if(TextUtils.isEmpty(appPackageName)){
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            if(!TextUtils.isEmpty(marketPackageName)){
                goMarket.setPackage(marketPackageName);
            }
            goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike opengAppOnMarket, nothing is caught here, so a URL that no app can open throws
     * ActivityNotFoundException to the caller.
     */
    public void openUrl(String url, Context activity){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }


    Map<String,String> m_userLeaderBoard = new HashMap<String,String>();
    Map<String,String> m_userNuy = new HashMap<String,String>();


    public void buyInApp(Activity activity, final String what, String
    value2){
        String skey = m_userNuy.get(what);
    }

    public void comitLeaderboard(String what){
    }

    public void unlockAchiment(String what){
    }

    public void userInfo(String value1, String value2){
    }

}
