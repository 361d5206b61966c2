package com.selbenix.model.espressif.lanDevice;

/**
 * ESP数据解析
 */
public class EspResponseParser {

    static boolean isValidResponse(String response) {
        // The reply must end in CRLF. The name is word chars or '-', the flag is 0 or 1, and the
        // MAC is 12 alphanumerics.
        return response.matches("^I'm [\\w-]+,[01],IP:(\\d+\\.){3}(\\d+),MAC:[0-9a-zA-Z]{12}\\r\\n");
    }

    /**
     * The extractors assume a reply that passed isValidResponse. Other input may throw
     * ArrayIndexOutOfBoundsException.
     */
    static String extractDeviceName(String response) {
        return response.split(",")[0].split(" ")[1];
    }

    static String extractFlag(String response) {
        return response.split(",")[1];
    }

    static String extractIpAddress(String response) {
        return response.split(",")[2].split(":")[1];
    }

    static String extractMac(String response) {
        // substring drops the trailing CRLF after the 12 MAC chars.
        return response.split(",")[3].split(":")[1].substring(0, 12);
    }

}
