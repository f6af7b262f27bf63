/*
 * Checks that LogUtil writes nothing while disabled and writes error, debug and info lines once
 * enabled.
 */
package com.azhon;

import android.util.Log;

import com.azhon.appupdate.util.LogUtil;
import com.zallaria.fake.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** com/azhon: the update pieces' log switch. */
public class AppUpdateTest extends AppTestCase {

    @Test
    public void logUtilWritesOnlyWhileEnabled() {
        // Robolectric's ShadowLog records every Log call, so this message would show up if the
        // switch were ignored.
        LogUtil.setEnabled(false);
        LogUtil.error("AppUpdate", "off");
        LogUtil.setEnabled(true);
        LogUtil.error("AppUpdate", "e");
        LogUtil.debug("AppUpdate", "d");
        LogUtil.info("AppUpdate", "i");
        StringBuilder seen = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUpdate")) {
            // Each entry becomes its type letter followed by its message, in the order the entries
            // were logged.
            seen.append(item.type == Log.ERROR ? "E" : item.type == Log.DEBUG ? "D" : "I").append(item.msg);
        }
        // The disabled message "off" is absent, and the other three keep their call order.
        assertEquals("EeDdIi", seen.toString());
    }
}
