package com.calviza.util;

/** Folders of the camera SDK's own files. */
public class PathUtils {

    /** Where the TF-card index files of the cameras are written (created if missing). */
    public static String getRootTfPath() {
        java.io.File dir = new java.io.File(FileUtil.getExternalDiretory() + "/Selbenix/PW/TF");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
