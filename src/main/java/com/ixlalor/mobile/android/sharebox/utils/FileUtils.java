/*
 * Copies bytes from one file or stream to another through an 8 KB buffer. The file overload opens
 * both streams, hands them to the stream overload and closes both.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static void copy(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    /**
     * Leaves both streams open and unflushed for the caller. Only the count read is written each
     * time, so 10000 bytes go out as 8192 and then 1808.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
