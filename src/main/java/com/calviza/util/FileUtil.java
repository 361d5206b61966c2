package com.calviza.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the N68 camera screens keep their files, per camera (mac): thumb.jpg and origin.jpg in
 * the camera's folder, pictures in Capture/, recordings in Record/.
 */
public class FileUtil {
    private static final String ROOT = "/Selbenix/PW/";

    public static String getExternalDiretory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The camera's folder (created if missing). */
    public static String getSaveFilePath(String mac) {
        return dir(getExternalDiretory() + ROOT + mac);
    }

    public static String getCaptureFileDir(String mac) {
        return dir(getSaveFilePath(mac) + "/Capture");
    }

    public static String getRecordFileDir(String mac) {
        return dir(getSaveFilePath(mac) + "/Record");
    }

    /** Capture_yyyyMMdd_HHmmss.jpg, the time of the call. */
    public static String getCaptureFileName() {
        return "Capture_" + now() + ".jpg";
    }

    public static String getRecordFileName() {
        return "Record_" + now() + ".mp4";
    }

    /** The camera's pictures; empty when there are none. */
    public static File[] getLocalCaptureFiles(String mac) {
        return list(getCaptureFileDir(mac), ".jpg");
    }

    public static File[] getLocalRecordFiles(String mac) {
        return list(getRecordFileDir(mac), ".mp4");
    }

    /** The camera's last thumbnail, or null. */
    public static Bitmap getThumbBitmap(String mac) {
        File thumb = new File(getSaveFilePath(mac), "thumb.jpg");
        return thumb.isFile() ? BitmapFactory.decodeFile(thumb.getAbsolutePath()) : null;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** m:ss or h:mm:ss; a total is rounded up to the next second, a position down. */
    public static String formatDuration(boolean total, int ms) {
        int s = Math.max(0, total ? (ms + 999) / 1000 : ms / 1000);
        if (s >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Length of a video file in ms; 0 when it can't be read. */
    public static int getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Integer.parseInt(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }

    private static File[] list(String dir, final String suffix) {
        File[] files = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(suffix);
            }
        });
        return files == null ? new File[0] : files;
    }
}
