/*
 * Moves whole files between disk and byte arrays: byte2File writes a buffer to a folder and file
 * name, creating the folder, and readFileToByte reads a file in full.
 */
package com.brarero.otdr.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Writes the bytes to dir/name, creating the folder when missing.
     */
    public static File byte2File(byte[] buf, String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        // FileOutputStream replaces an existing file of that name, and try-with-resources closes
        // it even when write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf);
        }
        return file;
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readFileToByte(String path, Context context) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Sized from the file's length; readFully blocks until the array is filled or throws
            // at end of stream.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file, is logged and reported as null.
            return null;
        }
    }
}
