/*
 * Wraps android.util.Log so that i and d print only while the static m_LogOn is true, which it is
 * not by default; e always prints, at info level.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class CLog {
    public static boolean m_LogOn; //是否打印日志
    public CLog(){

    }
    public static void i(String tag, String msg)
    {
        if(m_LogOn)
        {
            Log.i(tag, msg);
        }
    }
    public static void e(String tag, String msg)
    {
        Log.i(tag, msg);
    }
    public static void d(String tag, String msg)
    {
        if(m_LogOn)
        {
            Log.d(tag, msg);

        }
    }
}
