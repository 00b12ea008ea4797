/*
 * Checks under Robolectric that all seven calls reach ShadowLog under tag "T", and that after the
 * no-argument f.b() the file open_sdk.log holds the info, warn, error and error failure lines but
 * nothing with verbose or debug.
 */
package com.tencent.open.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.fenvefen.app.AppTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class LogHelperTest extends AppTestBase {

    /** The second writer's file, under external storage or the files folder. */
    private static String file() throws Exception {
        // External storage is searched before the files folder, and the first file named
        // open_sdk.log is read.
        for (File root : new File[] {Environment.getExternalStorageDirectory(), app().getFilesDir()}) {
            try (Stream<Path> paths = Files.walk(root.toPath())) {
                Path log = paths.filter(p -> p.getFileName().toString().equals("open_sdk.log")).findFirst().orElse(null);
                if (log != null) {
                    return new String(Files.readAllBytes(log), "UTF-8");
                }
            }
        }
        // When no file is found the text is empty, so every contains check sees nothing.
        return "";
    }

    @Test
    public void everyEntryIsLoggedAndOnlyFilteredLevelsReachTheFile() throws Exception {
        f.a("T", "verbose");
        f.b("T", "debug");
        f.a("T", "debug failure", new RuntimeException());
        f.c("T", "info");
        f.d("T", "warn");
        f.e("T", "error");
        f.b("T", "error failure", new RuntimeException());
        // The two calls that pass an exception count as one entry each.
        assertEquals(7, ShadowLog.getLogsForTag("T").size());

        // Shutting down writes the kept entries of the levels that pass the filter.
        f.b();
        String log = file();
        for (String passed : new String[] {"info", "warn", "error", "error failure"}) {
            assertTrue(passed, log.contains("T: " + passed));
        }
        assertFalse(log.contains("verbose"));
        // This also rules out the "debug failure" entry.
        assertFalse(log.contains("debug"));

        // The next call builds a new writer.
        f.d("T", "after");
        f.b();
        assertTrue(file().contains("T: after"));
    }
}
