/*
 * Static helpers that read a file or stream fully into memory, close resources while ignoring
 * close errors, and decode collected bytes as UTF-8. Failures come back as null rather than as
 * exceptions.
 */
package org.fenvefen.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IOUtils {

    private IOUtils() {
        // empty
    }

    public static ByteArrayOutputStream readBytes(File file) {
        ByteArrayOutputStream baos = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // A file that cannot be opened lands in the catch with baos still null. The stream is
            // closed again in finally, after the inner call has already closed it.
            baos = readBytes(fileInputStream);
        } catch (IOException ex) {
            closeQuietly(baos);
            baos = null;
        } finally {
            closeQuietly(fileInputStream);
        }

        return baos;
    }

    /**
     * Takes ownership of in and closes it on every path. A read error discards the partial data
     * and returns null, while an empty stream gives an empty buffer.
     */
    public static ByteArrayOutputStream readBytes(InputStream in) {
        if (in == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] data = new byte[1024];
            int len;
            while ((len = in.read(data)) != -1) {
                baos.write(data, 0, len);
            }
        } catch (IOException ex) {
            closeQuietly(baos);
            baos = null;
        } finally {
            closeQuietly(in);
        }

        return baos;
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ex) {
                    /* NOOP */
                }
            }
        }
    }

    public static String toString(ByteArrayOutputStream baos) {
        try {
            if (baos != null)
                return baos.toString("UTF8");
        } catch (UnsupportedEncodingException ex) {
            /* NOOP */
        }

        return null;
    }
}
