/*
 * Reads a whole stream as UTF-8 text, either as one string or as lines; neither reader closes the
 * stream, which closeSafely can do afterwards while ignoring a failing close.
 */
package com.peltavex.yige.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StreamUtil {

    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding once at the end keeps a multi-byte character that spans two 4096-byte reads
        // intact; an empty stream gives an empty string.
        return out.toString("UTF-8");
    }

    /**
     * 按行读取
     */
    public static String[] streamToStringArray(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        List<String> lines = new ArrayList<String>();
        String line;
        // readLine drops line endings, so a trailing newline adds no empty last element and an
        // empty stream gives an empty array.
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines.toArray(new String[lines.size()]);
    }

    public static void closeSafely(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }
}
