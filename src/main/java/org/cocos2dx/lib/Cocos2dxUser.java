/*
 * Bridges Java and native code. ccMessageInfo logs each message and hands it to userInferface when
 * one is registered, and drops it otherwise. The native methods reach the engine side, such as the
 * ad wrappers' rewardToUser(20) and showVideoInfo().
 */
package org.cocos2dx.lib;

public class Cocos2dxUser {
    public  static Cocos2dxUserInterface userInferface= null;
    private static String TAG = "Cocos2dxUser_1";

    public static void ccMessageInfo(String type,String value1,String value2)
    {
        CLog.d(TAG, "ccMessageInfo......megtype:"+type+" megvalue:"+value1+" megvalue1:"+value2);
        if(userInferface!=null)
        {
            userInferface.userInfo(type,value1,value2);
        }
    }

    public static native void rewardToUser(int num);
    public static native void buyUser(int num);
    public static native void initLanguage(int num);
    public static native void showVideoInfo();
    public static native void setPackageName(String packageName);
    public static native int isNoAd();
    public static native int isBuyAll();


}
