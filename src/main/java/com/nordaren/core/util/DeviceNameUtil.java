/*
 * Builds short display ids and device keys from a device id, keeping at most six characters. For
 * owner type 1 devices the id is replaced by the part of the device name after '@', with any app
 * prefix stripped by AppPrefixHelper. When a device is given, its uppercased uuid can be appended.
 */
package com.nordaren.core.util;

import android.text.TextUtils;

import com.nordaren.core.model.XmDevice;

public class DeviceNameUtil {

    /**
     * 根据规则获取设备名称
     */
    private static String getNameAfterAt(String s) {
        // Stays 0 when no '@' is found, so a name with '@' only at position 0 is treated the same
        // as one with no '@' and yields "".
        int index = 0;
        for (int i = 0; i < s.length(); i++) {

            if (s.charAt(i) == '@') {
                index = i;
                break;
            }
        }
        if (index != 0) {
            // For "x@#ab#cam" with appPrefix "ab" the substring is "#ab#cam", which removePrefix
            // turns into "cam".
            return AppPrefixHelper.removePrefix(s.substring(index + 1, s.length()));
        } else {
            return "";
        }
    }

    public static String getShortDeviceId(String deviceId, XmDevice device) {
        if (deviceId == null) {
            return "";
        }
        // "ABCDEFGH" is cut to "ABCDEF"; ids of six characters or fewer are kept whole.
        if (deviceId.length() > 6) {
            deviceId = deviceId.substring(0, 6);
        }

        // For owner type 1 the name after '@' takes the place of the id, capped at six characters;
        // an empty result keeps the shortened id.
        if (device != null && device.getmOwnerType() == 1) {
            String tmpDeviceName = getNameAfterAt(device.getmName());
            if (!TextUtils.isEmpty(tmpDeviceName)) {
                if (tmpDeviceName.length() <= 6)
                    deviceId = tmpDeviceName;
                else
                    deviceId = tmpDeviceName.substring(0, 6);
            }
        }

        // Without a device the uuid suffix is skipped, so only the shortened id is returned.
        if (device == null)
            return deviceId;

        // For id "ABCDEF" and uuid "a1b2" this gives "ABCDEFA1B2".
        deviceId = deviceId + device.getmUuid().toUpperCase();

        return deviceId;
    }

    /**
     * 根据keyType、deviceId、device生成deviceKey
     */
    public static String buildDeviceKey(int keyType, String deviceId, XmDevice device) {
        String deviceKey = "";
        if (deviceId == null) {
            return deviceKey;
        }

        if (deviceId.length() > 6) {
            deviceId = deviceId.substring(0, 6);
        }

        if (device != null && device.getmOwnerType() == 1) {
            String tmpDeviceName = getNameAfterAt(device.getmName());
            if (!TextUtils.isEmpty(tmpDeviceName)) {
                if (tmpDeviceName.length() <= 6)
                    deviceId = tmpDeviceName;
                else
                    deviceId = tmpDeviceName.substring(0, 6);
            }
        }

        // keyType 0 uses the shortened id alone, keyType 1 appends the uppercased uuid, and any
        // other type uses the shortened id alone as well.
        if (keyType == 0) {
            deviceKey = deviceId;
        } else {
            // A null device with a non-zero keyType returns the shortened id, the same value
            // keyType 0 would give.
            if (device == null)
                return deviceId;
            if (keyType == 1) {
                deviceKey = deviceId + device.getmUuid().toUpperCase();
            } else {
                deviceKey = deviceId;
            }
        }

        return deviceKey;
    }
}
