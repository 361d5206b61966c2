package com.calviza.util;

import com.elnodor.bean.MyCamera;

import java.util.List;

public class MyUtil {

    /**
     * The mount type (0 to 3) of the N68 camera with this camera id, from its device type; -1 when
     * the camera is not in the list or its type is none of these.
     */
    public static int getCameraDevType(int cameraId, List<MyCamera> cameras) {
        synchronized (cameras) {
            for (MyCamera camera : cameras) {
                if (camera.getXmDevice() != null && camera.getXmDevice().getmCameraId() == cameraId) {
                    int type = camera.getXmDevice().getmDevType();
                    return type >= 0 && type <= 3 ? type : -1;
                }
            }
        }
        return -1;
    }
}
