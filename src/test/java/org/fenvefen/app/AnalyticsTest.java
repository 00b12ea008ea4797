package org.fenvefen.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AnalyticsTest extends AppTestBase {

    /** The download event is recorded in DownloadBookServiceTest's downloads. */
    @Test
    public void theApplicationStartsAnalyticsWithoutAnError() {
        assertTrue(app() instanceof ZybdApplication);
        // With the SDK's own log on, the start shows that UMConfigure.init ran.
        UMConfigure.setLogEnabled(true);
        try {
            app().onCreate();
        } finally {
            UMConfigure.setLogEnabled(false);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMConfigure");
        assertFalse(logs.isEmpty());
        for (ShadowLog.LogItem item : logs) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }
}
