/*
 * Stand-in for a part of the Tencent open SDK (sign-in and sharing), which no registry serves:
 * the log settings.
 */
package com.tencent.open.a;

public class c {
    /** Levels that reach the file writer: info, warning and error. */
    public static int b = 4 | 8 | 16;
    public static String h = "tencent" + java.io.File.separator + "logs";
    public static int r = b;
    public static String l = "open_sdk";
    public static String m = ".log";
    public static int g = 8 * 1024;
    public static int n = 10000;
    public static int j = 7;
    /** Free external space, in bytes, needed before the log goes there. */
    public static long k = 8 * 1024 * 1024;
    public static long s = 1024 * 1024;
}
