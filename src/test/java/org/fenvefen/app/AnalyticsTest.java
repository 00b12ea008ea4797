package org.fenvefen.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTestBase {

    /** The download event is recorded in DownloadBookServiceTest's downloads. */
    @Test
    public void theApplicationStartsAnalyticsWithoutFailing() {
        assertTrue(app() instanceof ZybdApplication);
        // UMConfigure.init ran in ZybdApplication.onCreate and reported through the log.
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
    }
}
