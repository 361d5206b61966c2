/*
 * Collects device, locale, network and SDK details into JSON for a request body, and checks
 * whether the current process is the app's main process. getSysInfo drives the flow: it passes one
 * JSONObject through getDeviceInfo, getLocalInfo, getNetworkInfo and getSDKInfo, and each of these
 * adds keys to that same object and returns it. The object's string form is then stored under
 * "deviceInfo" in the caller's map. Each lookup catches its own exceptions and falls back to
 * "Unknown", null or the default time zone, so one failed probe does not stop the others. The only
 * shared state is the static logger.
 */
package com.alibaba.sdk.android.push.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SysInfoUtil {
    protected static final String LOG_TAG = SysInfoUtil.class.getName();
    /**
     * Placeholder reported for any locale or network value that cannot be determined.
     */
    protected static final String UNKNOW = "Unknown";
    /**
     * Fallback time zone offset in whole hours, returned by getTimeZone when the lookup throws.
     */
    public static final int DEFAULT_TIMEZONE = 8;
    private static final String WIFI = "Wi-Fi";
    private static final String MOBILE_NETWORK = "2G/3G";

    private static AmsLogger sLogger = AmsLogger.getLogger(SysInfoUtil.class.getName());

    /**
     * 从/proc/cpuinfo中获取CPU型号
     *
     * @return CPU型号
     */
    private static String getCPU() {
        String cpu = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            try {
                BufferedReader br = new BufferedReader(fr, 1024);
                // Only the first line is read; if the file is empty, readLine returns null and the
                // method returns null.
                String text = br.readLine();
                cpu = text;
                br.close();
                fr.close();
            } catch (IOException e) {
                sLogger.e("Could not read from file /proc/cpuinfo", e);
            }
        } catch (FileNotFoundException e) {
            sLogger.e("Could not open file /proc/cpuinfo", e);
        }
        if (cpu != null) {
            // Keeps the text after the first colon, so a line "name : value" yields "value" once
            // trimmed; a line without a colon is returned whole, trimmed.
            int nStart = cpu.indexOf(':');
            if (nStart != -1) {
                cpu = cpu.substring(nStart + 1);
            }
        }
        return cpu != null ? cpu.trim() : null;
    }

    /**
     * Adds keys to the caller's object and returns that same object, so calls can be chained.
     */
    public static JSONObject getDeviceInfo(Context context, JSONObject body) {
        String model = Build.MODEL;
        String os = "Android";
        String osVersion = Build.VERSION.RELEASE;
        String resolution = getResolution(context);
        String cpu = getCPU();

        try {
            body.put("model", model);
            body.put("os", os);
            body.put("osVersion", osVersion);
            body.put("resolution", resolution);
            // With org.json, putting a null value removes the key, so a missing CPU string leaves
            // no "cpu" entry.
            body.put("cpu", cpu);
        } catch (JSONException e) {
            //do nothing
        }
        return body;
    }

    public static JSONObject getLocalInfo(Context context, JSONObject body) {
        int timezone = getTimeZone(context);
        String[] localInfo = getLocalInfo(context);
        String country = localInfo[0];
        String language = localInfo[1];

        try {
            body.put("timezone", timezone);
            body.put("country", country);
            body.put("language", language);
        } catch (JSONException e) {
            //do nothing
        }
        return body;
    }

    /**
     * Returns {country, language}; entries that StringUtil.isEmpty treats as empty become
     * "Unknown". If an exception escapes first, entries not yet filled stay null.
     */
    public static String[] getLocalInfo(Context context) {
        String[] local = new String[2];
        try {
            Locale locale = getLocale(context);
            if (locale != null) {
                local[0] = locale.getCountry();
                local[1] = locale.getLanguage();
            }
            if (StringUtil.isEmpty(local[0])) {
                local[0] = UNKNOW;
            }
            if (StringUtil.isEmpty(local[1])) {
                local[1] = UNKNOW;
            }
        } catch (Exception e) {
            sLogger.e("error in getLocaleInfo", e);
        }
        return local;
    }

    private static Locale getLocale(Context c) {
        Locale locale = null;
        try {
            Configuration config = new Configuration();
            // Reads the system-wide configuration rather than the context's resources; a failure
            // here is only logged.
            Settings.System.getConfiguration(c.getContentResolver(), config);
            locale = config.locale;
        } catch (Exception e) {
            sLogger.e("fail to read user config locale", e);
        }

        // Falls back to the JVM default, so this method never returns null.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Returns {type, subtype}: {"Wi-Fi", "Unknown"} when Wi-Fi is connected, {"2G/3G", mobile
     * subtype name} when only mobile is connected, otherwise {"Unknown", "Unknown"}.
     */
    public static String[] getNetworkAccessMode(Context context) {
        String[] net = {UNKNOW, UNKNOW};
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return net;
            }
            // Wi-Fi is checked first, so a device with both links connected reports Wi-Fi.
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                net[0] = WIFI;
                return net;
            }
            info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                net[0] = MOBILE_NETWORK;
                net[1] = info.getSubtypeName();
                return net;
            }
        } catch (Exception e) {
            sLogger.e("get network access mode failed", e);
        }

        return net;
    }

    public static JSONObject getNetworkInfo(Context context, JSONObject body) {
        String[] netInfo = getNetworkAccessMode(context);
        String netType = netInfo[0];
        String subNet = netInfo[1];

        try {
            body.put("networkType", netType);
            body.put("subNetworkType", subNet);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * 获取设备的分辨率
     */
    public static String getResolution(Context context) {
        String result = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            // If the app does not declare support for screen densities, the reported metrics may
            // be scaled, so the unscaled hidden fields are read instead.
            int compatibilityInfoFlags = context.getApplicationInfo().flags;
            int screenWidth = -1;
            int screenHeight = -1;
            if ((compatibilityInfoFlags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == 0) {
                screenWidth = reflectMetrics(dm, "noncompatWidthPixels");
                screenHeight = reflectMetrics(dm, "noncompatHeightPixels");
            }
            // If either reflective read failed (-1) or was skipped, both dimensions come from the
            // regular metrics, so width and height are never mixed from different sources.
            if (screenWidth == -1 || screenHeight == -1) {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
            // Formats as width*height, e.g. 1080 and 1920 give "1080*1920".
            result = new StringBuffer().append(screenWidth).append("*").append(screenHeight).toString();
        } catch (Exception e) {
            sLogger.e("read resolution fail", e);
            result = UNKNOW;
        }
        return result;

    }

    public static JSONObject getSDKInfo(JSONObject body) {

        String sdkType = "Android";
        try {
            body.put("sdkType", sdkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Writes into and returns the caller's map; an existing "deviceInfo" entry is replaced.
     */
    public static Map<String, String> getSysInfo(Context context, Map<String, String> body) {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo = getDeviceInfo(context, deviceInfo);
        deviceInfo = getLocalInfo(context, deviceInfo);
        deviceInfo = getNetworkInfo(context, deviceInfo);
        // getSDKInfo returns the same object it receives, so sdkInfo holds all of the keys added
        // above.
        JSONObject sdkInfo = getSDKInfo(deviceInfo);
        body.put("deviceInfo", sdkInfo.toString());
        return body;
    }

    public static int getTimeZone(Context context) {
        try {
            Locale locale = getLocale(context);
            Calendar cal = Calendar.getInstance(locale);
            if (cal != null) {
                TimeZone tz = cal.getTimeZone();
                // Converts the raw offset, which excludes daylight saving, to hours; integer
                // division truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives
                // -3.
                return tz.getRawOffset() / (60 * 60 * 1000);
            } else {
                return DEFAULT_TIMEZONE;
            }
        } catch (Exception e) {
            sLogger.e("error in getTimeZone", e);
            return DEFAULT_TIMEZONE;
        }
    }

    /**
     * Reads a possibly hidden int field of DisplayMetrics by name; -1 signals any failure, and
     * getResolution checks for that value.
     */
    private static int reflectMetrics(Object metrics, String name) {
        try {
            Field field = DisplayMetrics.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 判断当前进程是否为主进程
     */
    public static boolean shouldInit(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // A match needs both our pid and a process name equal to the package name, which
                // is the default name of an app's main process.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            sLogger.e("Get sysInfo failed.", t);
        }
        return false;
    }
}
