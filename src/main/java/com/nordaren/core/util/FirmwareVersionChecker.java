/*
 * Decides whether a firmware version string supports a capability. Capabilities 0 to 2 search the
 * string for a listed year, and 3 to 6 compare the Vx.yy.zz part after the last '_' against a
 * minimum version. Any other capability, and a null or empty version, give false.
 */
package com.nordaren.core.util;

import android.util.Log;

import com.nordaren.common.StringUtil;
import com.nordaren.common.log.LogPrinter;

public class FirmwareVersionChecker {

    // 0-2：按年份列表判断；3-6：按最低固件版本判断
    public static boolean isFirmwareSupported(int desiredCapability, String firwareVersion) {
        boolean support = false;
        boolean isCheckMin = true;
        String minDev = "";
        // A null or empty version string is never supported.
        if (!StringUtil.isNotEmpty(firwareVersion))
            return support;
        if (desiredCapability == 0) {
            return containsYear(firwareVersion, yearList1);
        } else if (desiredCapability == 1) {
            return containsYear(firwareVersion, yearList2);
        } else if (desiredCapability == 2) {
            // A 2017 build of V3.02.80 is refused for capability 2 even though 2017 is in its year
            // list.
            if (firwareVersion.contains("V3.02.80") && firwareVersion.contains("2017"))
                return false;
            return containsYear(firwareVersion, yearList3);
        } else if (desiredCapability == 3) {
            minDev = "V3.05.70";
            // isCheckMin false makes the check strict, so V3.05.70 itself fails and V3.05.71
            // passes; true accepts the minimum itself.
            isCheckMin = false;
        } else if (desiredCapability == 4) {
            minDev = "V3.08.10";
            isCheckMin = true;
        } else if (desiredCapability == 5) {
            minDev = "V3.06.70";
            isCheckMin = false;
        } else if (desiredCapability == 6) {
            minDev = "V3.07.10";
            isCheckMin = true;
        } else {
            return false;
        }
        if (compareFirmwareVersion(firwareVersion, minDev, isCheckMin)) {
            support = true;
        }

        return support;
    }

    private static boolean compareFirmwareVersion(String firwareVersion, String minDev, boolean isEqual) {
        // "X_Y_V3.06.80" splits into three parts; fewer than three parts, or a last part with no
        // 'V', means unsupported.
        String[] times = firwareVersion.split("_");
        if (times.length <= 2) {
            return false;
        }
        if (!times[times.length - 1].contains("V")) {
            return false;
        }

        Log.e("xmVersionCheckUtil", "compareFirmwareVersion: version:" + parseVersionCode(times[times.length - 1]) + " minVersion:" + parseVersionCode(minDev));
        // The last part must have the Vx.yy.zz shape because parseVersionCode reads it; for
        // "V3.06.80" against "V3.05.70", 30680 > 30570, so capability 3 is supported.
        if (isEqual)
            return parseVersionCode(times[times.length - 1]) >= parseVersionCode(minDev);
        else
            return parseVersionCode(times[times.length - 1]) > parseVersionCode(minDev);
    }

    private static boolean containsYear(String version, String[] yearList) {
        LogPrinter.log("AAAAAEEEEE", "XmVersionCheckUtil version:" + version);
        // A null or empty year list accepts any version.
        if (yearList == null || yearList.length == 0)
            return true;
        // Any string holding "V3.02.70" passes regardless of year.
        if (version.contains("V3.02.70"))
            return true;
        for (String year : yearList) {
            if (version.contains(year)) {
                // A year match counts only when the string has no "_V" part, so
                // "IPC_2016_V3.01.00" is refused while "IPC_2016" passes.
                if (!version.contains("_V"))
                    return true;
            }

        }
        return false;
    }

    // "Vx.yy.zz" -> x * 10000 + yy * 100 + zz
    private static int parseVersionCode(String version) {
        // Needs at least three dot-separated parts and a leading character before the major
        // number; "V3.08.10" gives 3 * 10000 + 8 * 100 + 10 = 30810.
        String[] split = version.split("\\.");
        Integer v1 = Integer.valueOf(split[2]);
        Integer v2 = Integer.valueOf(split[1]);
        String substring = split[0].substring(1);
        Integer v3 = Integer.valueOf(substring);
        return 1000 * 10 * v3 + v2 * 100 + v1;
    }

    /**
     * All three year lists hold the same four years, so capabilities 0 to 2 differ only by the
     * V3.02.80 rule for capability 2.
     */
    public final static String[] yearList1 = new String[]{
            "2014", "2015", "2016", "2017"
    };
    // support Firmware version list
    public final static String[] yearList2 = new String[]{
            "2014", "2015", "2016", "2017"
    };

    public final static String[] yearList3 = new String[]{
            "2014", "2015", "2016", "2017"
    };
}
