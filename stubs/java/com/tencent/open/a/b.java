/*
 * Stand-in for a part of the Tencent open SDK (sign-in and sharing), which no registry serves:
 * the log file configuration. Only the folder and the file name are used here.
 */
package com.tencent.open.a;

import java.io.File;

public class b {
    private final File dir;
    private final String name;

    public b(File dir, int level, String name, String extension, int bufferSize, int flushInterval,
             int keepFiles, int keepDays, long maxSize) {
        this.dir = dir;
        this.name = name + extension;
    }

    /** The log file. */
    public File a() {
        return new File(dir, name);
    }
}
