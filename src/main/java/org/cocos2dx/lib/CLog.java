package org.cocos2dx.lib;

import android.util.Log;

/**
 * Static log gate: i and d print only when m_LogOn is set, while e always prints.
 */
public class CLog {
    public static boolean m_LogOn; //是否打印日志
    public CLog(){

    }
    public static void i(String msg, String name)
    {
        if(m_LogOn)
        {
            Log.i(msg, name);
        }
    }
    public static void e(String msg, String name)
    {
        // Errors are written at info level and ignore m_LogOn.
        Log.i(msg, name);
    }
    public static void d(String msg, String name)
    {
        if(m_LogOn)
        {
            Log.d(msg, name);

        }
    }
}
