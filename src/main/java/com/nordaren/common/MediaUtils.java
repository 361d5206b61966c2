package com.nordaren.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and copies for captures, recordings and downloads.
 */
public class MediaUtils {

    /**
     * True when the volume holding path (or its nearest existing parent) has at least mb MB free.
     */
    public static boolean hasEnoughSpace(String path, int mb) {
        if (path == null) return false;
        File f = new File(path);
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f == null) return false;
        return f.getUsableSpace() >= (long) mb * 1024 * 1024;
    }

    public static boolean hasFreeSpace(String path, int mb) {
        return hasEnoughSpace(path, mb);
    }

    /**
     * A path is valid when it names a directory, or a file whose parent directory exists or can be
     * made. With isFile the path is taken as a file path.
     */
    public static boolean isPathValid(String path, boolean isFile) {
        if (path == null || path.length() == 0) return false;
        File f = new File(path);
        File dir = isFile ? f.getParentFile() : f;
        if (dir == null) return false;
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean checkPath(String path, boolean isFile) {
        return isPathValid(path, isFile);
    }

    public static boolean prepareDir(String dir) {
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean copyFile(String from, String to) {
        File src = new File(from);
        if (!src.isFile()) return false;
        File dest = new File(to);
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renames the file, or copies and deletes it when the two paths are on different volumes.
     */
    public static boolean moveFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        if (src.renameTo(dest)) return true;
        return copyFile(from, to) && src.delete();
    }
}
