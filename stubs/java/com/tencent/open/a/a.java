/*
 * Stand-in for a part of the Tencent open SDK (sign-in and sharing), which no registry serves:
 * the file writer of the SDK's log. Entries are kept in memory and appended to the log file of
 * the configuration on flush.
 */
package com.tencent.open.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class a {
    private final b config;
    private final StringBuilder buffer = new StringBuilder();

    public a(b config) {
        this.config = config;
    }

    public synchronized void b(int level, Thread thread, long time, String tag, String msg, Throwable throwable) {
        buffer.append(time).append(' ').append(level).append(' ').append(thread.getName())
                .append(' ').append(tag).append(": ").append(msg);
        if (throwable != null) {
            buffer.append(' ').append(throwable);
        }
        buffer.append('\n');
    }

    /** Flushes the kept entries to the log file. */
    public synchronized void a() {
        File file = config.a();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(buffer.toString());
            buffer.setLength(0);
        } catch (IOException e) {
            // The entries stay kept for the next flush.
        }
    }

    /** Closes the writer; entries still kept are dropped. */
    public synchronized void b() {
        buffer.setLength(0);
    }
}
