/*
 * Copies an input stream into a file in 8 KB chunks.
 */
package com.mitevan.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the sticker store.
 */
public class UtilitiesClass {

    /** Writes the whole stream into the file, replacing what it held; the stream is closed. */
    public static void copyFile(InputStream in, File file) throws IOException {
        // Both streams close even when reading or writing throws. A failure midway leaves the file
        // holding the bytes copied so far.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
