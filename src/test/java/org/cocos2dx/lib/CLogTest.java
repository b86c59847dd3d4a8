/*
 * Checks with Robolectric's ShadowLog that CLog's static m_LogOn flag silences debug and info
 * messages while error messages still get through.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CLogTest {

    @After
    public void logOff() {
        // The flag is static, so it is reset for the next test.
        CLog.m_LogOn = false;
    }

    @Test
    public void onlyErrorsPassTheClosedGate() {
        CLog.m_LogOn = false;
        CLog.d("t", "debug");
        CLog.i("t", "info");
        CLog.e("t", "error");
        assertEquals(1, ShadowLog.getLogsForTag("t").size());
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("t").get(0).type);
        assertEquals("error", ShadowLog.getLogsForTag("t").get(0).msg);

        CLog.m_LogOn = true;
        CLog.d("t", "debug");
        CLog.i("t", "info");
        // The expected 3 is the earlier error plus the new debug and info messages, because
        // ShadowLog still holds this test's earlier entries.
        assertEquals(3, ShadowLog.getLogsForTag("t").size());
    }
}
