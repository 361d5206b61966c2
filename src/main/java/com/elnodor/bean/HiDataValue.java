package com.elnodor.bean;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App-wide state of the N66 camera part: the camera list and the flags the screens share.
 */
public class HiDataValue {
	public static List<MyCamera> CameraList = Collections.synchronizedList(new ArrayList<MyCamera>());
	public static int ANDROID_VERSION = 0;
	public static boolean isSDKInitOK = false;
	public static boolean shareIsOpen = false;
	public static boolean isOnLiveView = false;
	/** Push token of this phone, given to the cameras for their alarm pushes. */
	public static String XGToken;

	/** Substrings no camera UID may contain. */
	public static final String[] zifu = { " ", "/", "\\", ":", "*", "?", "\"", "<", ">", "|", ".", "," };

	public static final String LOCAL_VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Selbenix/VideoRecoding/";
	public static final String ONLINE_VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Selbenix/Download/";
}
