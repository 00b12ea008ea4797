/*
 * Stand-in for a part of the Tencent open SDK (sign-in and sharing), which no registry serves:
 * the level filter and the external storage state.
 */
package com.tencent.open.a;

import android.os.Environment;

public class d {
    public static final d a = new d();

    /** Whether the level is one of the levels in the filter mask. */
    public boolean a(int filter, int level) {
        return (filter & level) == level;
    }

    public static class c {
        /** The external storage, or null when it is not mounted. */
        public static d_2 b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new d_2(Environment.getExternalStorageDirectory().getUsableSpace());
        }
    }

    public static class d_2 {
        private final long free;

        d_2(long free) {
            this.free = free;
        }

        /** Free bytes. */
        public long c() {
            return free;
        }
    }
}
