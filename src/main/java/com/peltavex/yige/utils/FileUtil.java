/*
 * File helpers for sorting by modification time, trimming a folder to a number of entries, reading
 * text and writing it as UTF-8, recursive size and deletion, and size formatting.
 */
package com.peltavex.yige.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

    public enum SortType {
        Time
    }

    public enum SortDirection {
        Desc
    }

    /**
     * 原地排序，可用于 Arrays.asList 得到的定长列表
     */
    public static void sortFileList(List<File> files, SortType type, final SortDirection direction) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Compares by last-modified time, and Desc negates the result so the newest file
                // comes first.
                int result = Long.compare(lhs.lastModified(), rhs.lastModified());
                return direction == SortDirection.Desc ? -result : result;
            }
        });
    }

    /**
     * 按顺序保留前 maxNum 个文件，删除其余
     */
    public static void checkFolder(File folder, int maxNum, SortType type, SortDirection direction) {
        File[] files = folder.listFiles();
        // A null listing (not a directory, or an I/O error) or a folder already at or under the
        // limit is left alone.
        if (files == null || files.length <= maxNum) {
            return;
        }
        List<File> list = Arrays.asList(files);
        sortFileList(list, type, direction);
        // Example: 12 entries with maxNum 10 in Desc order keep the 10 newest and delete the 2
        // oldest, with subfolders removed recursively.
        for (int i = maxNum; i < list.size(); i++) {
            deleteFile(list.get(i));
        }
    }

    /**
     * 读取整个文件，失败返回 null
     */
    public static String readTextFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                return StreamUtil.streamToString(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing file, returns null.
            return null;
        }
    }

    public static void saveTextToFile(File file, String text) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the text was saved.
            e.printStackTrace();
        }
    }

    /**
     * 文件或文件夹的总大小
     */
    public static long getFileSize(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Sums the children recursively; a directory that cannot be listed counts as
                    // 0.
                    size += getFileSize(child);
                }
            }
            return size;
        }
        return file.length();
    }

    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.#");
        // Uses steps of 1024 and at most one decimal place. Example: 1536 gives 1.5KB and 1048576
        // gives 1MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFile(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. For a
        // plain file, listFiles returns null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
