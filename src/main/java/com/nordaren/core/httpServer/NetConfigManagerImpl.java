/*
 * Fetches device and server configuration over HTTPS, caches it in private SharedPreferences and
 * answers lookups and device-bind checks from that cache. updateContext stores the context and,
 * when the country changes, schedules a ConfigUpdateTask that calls updateConfig, and saveConfig
 * writes each JSON field it finds into its own preference key. The getters read those keys under
 * the shared lock and parse them, returning null or an empty string when nothing usable is cached.
 * Each request is first sent with KeyProvider.getKey and resent with getNtpKey when the reply is
 * unusable, while the ntp flag of the URL builder swaps the cn and en config hosts. updateContext
 * must run before any getter, since they all use appContext and several use country.
 */
package com.nordaren.core.httpServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.util.AppInfo;
import com.nordaren.util.HexCodec;
import com.nordaren.util.HttpClient;
import com.nordaren.util.JsonParser;
import com.nordaren.util.KeyProvider;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.StringIntPair;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetConfigManagerImpl implements INetConfigManager {
    /**
     * Handle to the last scheduled config download; getServerCode blocks on it when the country
     * has no cached domain yet.
     */
    TaskScheduler.AsyncTask task;
    private Context appContext;
    private IXmLogger logger;

    /**
     * Held around the cached-config reads in this class and around the commit in saveConfig, so a
     * read does not overlap that commit.
     */
    public static final Object lock = new Object();

    /**
     * The config hosts asked before a config names its own: a setting whose default is the
     * vendor's (runs and tests point it at this machine).
     */
    public static String webConfigCn = System.getProperty("xm.config.cn", "203.0.113.10:20443");
    /**
     * Fallback en host used by buildNetConfigUrl when no server_ip object is cached or it cannot
     * be parsed; read from the xm.config.en system property.
     */
    public static String webConfigEn = System.getProperty("xm.config.en", "203.0.113.20");

    private int retryTimes = 3;
    private int retry = 1;


    public NetConfigManagerImpl() {

    }

    private static NetConfigManagerImpl instance;

    /**
     * Lazily creates the shared instance on first call; synchronized so two threads racing on the
     * first call get the same object.
     */
    public static synchronized INetConfigManager getInstance() {
        if (instance == null) {
            instance = new NetConfigManagerImpl();
        }
        return instance;
    }

    /**
     * The series of the camera model devPara in the type map, or -1 when it is not listed.
     */
    public static int getSeriesByModel(StringIntPair[] typeMap, String devPara) {
        // Linear search where the first matching entry wins, so a later duplicate model is ignored
        // and null entries are skipped. Example: [("A",2),("B",5)] with "B" gives 5, with "C"
        // gives -1.
        if (typeMap == null || devPara == null) {
            return -1;
        }
        for (StringIntPair pair : typeMap) {
            if (pair != null && devPara.equals(pair.text)) {
                return pair.number;
            }
        }
        return -1;
    }

    /**
     * The preference file name is a fixed prefix plus AppInfo.getPrefsSuffix, so the cache file
     * changes with that suffix.
     */
    private SharedPreferences get__Shared(Context appContext) {
        SharedPreferences ps = appContext.getSharedPreferences("__XM_SDK_SP" + AppInfo.getPrefsSuffix(appContext), Context.MODE_PRIVATE);
        return ps;
    }

    @Override
    public void setLogger(IXmLogger logger) {
        this.logger = logger;
    }


    /**
     * Copies each recognised field of the config JSON into its own preference key and leaves keys
     * whose field is absent or empty untouched, so a partial reply keeps the older cached values.
     * The domain is stored per country under the key suffix lang.toUpperCase(), e.g.
     * "__XM_SDK_SERVER_SP__US" for "us", which is where getServerCode looks.
     */
    private void saveConfig(String res, String lang) {

        LogPrinter.info("XmNetConfigAAAAA", "saveConfigInSp json:" + res + ",country:" + lang);

        SharedPreferences ps = get__Shared(appContext);
        SharedPreferences.Editor ed = ps.edit();
        JSONArray arr = JsonParser.getJSONArray(res, "camera_type");
        if (null != arr) {
            ed.putString("__XM_SDK_CAMERATYPE_SP", arr.toString());
        }
        arr = JsonParser.getJSONArray(res, "lens_config");
        if (null != arr) {
            ed.putString("__XM_SDK_PANOEX_SP", arr.toString());
            if (null != logger) logger.log("@saveConfigInSp lens_config:{} ", arr.toString());
        }
        arr = JsonParser.getJSONArray(res, "func_down_pps");
        if (null != arr) {
            ed.putString("__XM_SDK_MODel_SP", arr.toString());
            if (null != logger) logger.log("@saveConfigInSp func_down_pps:{} ", arr.toString());
        }
        JSONObject jsonObjectip = JsonParser.getJSONObject(res, "server_ip");
        if (null != jsonObjectip) {
            LogPrinter.info("XmNetConfig", "xmReLocateCountry saveConfigInSp IPS:" + jsonObjectip.toString());
            ed.putString("__XM_SDK_IP_SP", jsonObjectip.toString());
            if (null != logger) logger.log("@saveConfigInSp server_ip:{} ", jsonObjectip.toString());

        }
        String serverCode = JsonParser.getString(res, "domain");
        if (!TextUtils.isEmpty(serverCode)) {
            LogPrinter.debug("XmNetConfig", "saveConfigInSp serverCode:" + serverCode + " country:" + lang);
            ed.putString("__XM_SDK_SERVER_SP__" + lang.toUpperCase(), serverCode);
            if (null != logger) logger.log("@saveConfigInSp country:{} domain:{} ", lang, serverCode);
        }

        String serverversion = JsonParser.getString(res, "version");
        if (!TextUtils.isEmpty(serverversion)) {
            ed.putString("__XM_SDK_VERSION_SP", serverversion);
            if (null != logger) logger.log("@saveConfigInSp version:{} ", serverversion);
        }

        JSONObject jsonObjecttype = JsonParser.getJSONObject(res, "net_type");
        if (jsonObjecttype != null) {
            ed.putString("__XM_SDK_NETTYPE_SP", jsonObjecttype.toString());
            LogPrinter.info("AAAAA", "save netType:" + jsonObjecttype.toString());
        }

        // commit writes synchronously, and holding lock makes the getters that read these keys
        // wait until the write is done.
        synchronized (lock) {
            ed.commit();
        }

    }

    /**
     * Builds the form body for the bind checks: the key argument fills the prefix field, while the
     * key field comes from KeyProvider, getNtpKey when isNtp is true; callers first pass false and
     * retry with true.
     */
    public String buildMacParam(String deviceId, String key, boolean isNtp) {
        String param = String.format("mac=%1$s&prefix=%2$s&key=%3$s", deviceId, key, isNtp ? KeyProvider.getNtpKey() : KeyProvider.getKey());
        return param;
    }

    public String buildVersionParam(String country, boolean isNTP) {
        SharedPreferences ps = get__Shared(appContext);

        String version = isNTP ? KeyProvider.getNtpKey() : KeyProvider.getKey();


        String serverversion = "";
        synchronized (lock) {
            serverversion = ps.getString("__XM_SDK_VERSION_SP", "");
        }
        if (TextUtils.isEmpty(serverversion)) {
            serverversion = "0.0.0.0";
        }

        String param = String.format("version=%1$s&code=%2$s&key=%3$s", serverversion, country, version);
        return param;
    }

    /**
     * Fills the %1$s of netConfigUrl with a config host: the cached server_ip object's webcn or
     * weben when present and parseable, otherwise the static webConfigCn or webConfigEn. Country
     * "cn" in any case takes the cn host and any other country the en host, and ntp=true swaps
     * them. Example: country "CN" with ntp false gives the webcn host; with ntp true it gives the
     * weben host.
     */
    public String buildNetConfigUrl(boolean ntp, String netConfigUrl, String country) {
        SharedPreferences ps = get__Shared(appContext);
        String serverWebConfigCn = webConfigCn;
        String serverWebConfigEn = webConfigEn;

        String serverip = "";
        synchronized (lock) {
            serverip = ps.getString("__XM_SDK_IP_SP", "");
        }
        LogPrinter.info("netcoMIm", "xmReLocateCountry getNetConfigUrl serverips " + serverip);
        if (!TextUtils.isEmpty(serverip)) {
            try {
                JSONObject jsonobjectip = new JSONObject(serverip);
                serverWebConfigCn = jsonobjectip.getString("webcn");
                serverWebConfigEn = jsonobjectip.getString("weben");
            } catch (Exception e) {
                // A cached server_ip that is not JSON or lacks webcn or weben is erased, so later
                // calls go straight to the static hosts and getServerIp returns an empty string; a
                // failure while erasing is ignored.
                serverWebConfigCn = webConfigCn;
                serverWebConfigEn = webConfigEn;
                try {
                    LogPrinter.info("netcoMIm", "xmReLocateCountry getNetConfigUrl XmSdkIpsSp set kong ");
                    ps.edit().putString("__XM_SDK_IP_SP", "").commit();
                } catch (Exception m) {

                }
            }

        }

        if (country.toLowerCase().equals("cn")) {
            return ntp ? String.format(netConfigUrl, serverWebConfigEn) : String.format(netConfigUrl, serverWebConfigCn);
        } else {
            return ntp ? String.format(netConfigUrl, serverWebConfigCn) : String.format(netConfigUrl, serverWebConfigEn);
        }
    }

    /**
     * True only for non-empty text that parses as a JSON object; a JSON array, null or any parse
     * error gives false.
     */
    public boolean isJsonValid(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Recognises the three plain-text replies the bind check accepts as answers; anything else,
     * including null or empty, counts as a failed attempt.
     */
    private boolean isKnownAuthResult(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (content.equals("unmatched") || content.equals("no_detection") || content.equals("success")) {
            return true;
        }
        return false;
    }

    /**
     * Posts to CheckAppAuth on the host chosen by ntp and the stored country, first with the
     * normal key and again with the ntp key when the reply is not a known result. Maps success and
     * no_detection to true, unmatched to false, and anything else, including an empty reply, to
     * null so checkBind can try the other host.
     */
    private Boolean checkBindInternal(boolean ntp, String deviceID, String authCode) {
        String original = "https://%1$s/Client/CheckAppAuth";
        String url = buildNetConfigUrl(ntp, original, country);

        String param = buildMacParam(deviceID, authCode, false);
        String content = HttpClient.postHttpsContent(url, param);
        if (!isKnownAuthResult(content)) {
            param = buildMacParam(deviceID, authCode, true);
            content = HttpClient.postHttpsContent(url, param);
        }

        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (null != logger) {
            logger.log("@checkBind url:{} content:{}", url, content);
        }
        if (isKnownAuthResult(content)) {
            Integer error = null;
            if (content.equals("unmatched")) {
                error = 1;
            } else if (content.equals("no_detection")) {
                error = 2;
            } else if (content.equals("success")) {
                error = 0;
            }
            // error is always set here because isKnownAuthResult passed; e.g. "unmatched" becomes
            // 1 and so false, "no_detection" becomes 2 and so true.
            return error != null ? (error == 0 || error == 2) : null;
        }
        return null;
    }


    /**
     * Parses the reply as a JSON object and keeps it only if its result field is one of the three
     * known values; empty text, bad JSON or a missing result field give null.
     */
    private JSONObject parseBindJump(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            LogPrinter.debug("CheckBind", "@checkBindJumpContent " + content);
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.getString("result").equals("unmatched") && !jsonObject.getString("result").equals("no_detection") && !jsonObject.getString("result").equals("success")) {
                return null;
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Same two-key attempt as checkBindInternal, but against CheckAppAuthWithJump, where the reply
     * is JSON judged by its result field. Returns true for success or no_detection, false for
     * unmatched, and null when neither attempt gave a parseable known result.
     */
    private Boolean checkBindJumpInternal(boolean ntp, String deviceID, String authCode) {
        String url = buildNetConfigUrl(ntp, "https://%1$s/Client/CheckAppAuthWithJump", country);

        String param = buildMacParam(deviceID, authCode, false);
        String content = HttpClient.postHttpsContent(url, param);


        LogPrinter.debug("BindFunc", "===postHttpsContent after!!=== url:" + url + " content:" + content);


        if (null != logger) {
            logger.log("@checkBindWithJump url:{} content:{}", url, content);
        }

        JSONObject jsonObject = parseBindJump(content);

        if (jsonObject == null) {
            param = buildMacParam(deviceID, authCode, true);
            content = HttpClient.postHttpsContent(url, param);
            LogPrinter.debug("BindFunc", "===checkBindWithJump ntp postHttpsContent\u3000url " + url + " content:" + content);
            jsonObject = parseBindJump(content);
        }

        if (jsonObject == null) {
            return null;
        }

        try {
            String result = jsonObject.getString("result");
            Integer error = null;
            if (result.equals("unmatched")) {
                error = 1;
            } else if (result.equals("no_detection")) {
                error = 2;
            } else if (result.equals("success")) {
                error = 0;
            }
            return error != null ? (error == 0 || error == 2) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks only the host picked with ntp false; unlike checkBind, a null result is returned
     * without trying the other host.
     */
    @Override
    public Boolean checkBindWithJump(String deviceID, String authCode) {
        return checkBindJumpInternal(false, deviceID, authCode);
    }

    /**
     * Country code last passed to updateContext; the bind checks use it to pick the host and
     * getServerCode to pick the cached domain key.
     */
    private String country;

    /**
     * Looks up the field named udpip in the cached net_type object; returns null when nothing is
     * cached, when the cache is not JSON or when the field is missing.
     */
    @Override
    public String getNetIp(String udpip) {
        SharedPreferences ps = get__Shared(appContext);
        String netType = "";
        synchronized (lock) {
            netType = ps.getString("__XM_SDK_NETTYPE_SP", "");
        }
        String mIp = null;
        if (!TextUtils.isEmpty(netType)) {
            try {
                JSONObject jsonObjectip = new JSONObject(netType);
                mIp = jsonObjectip.getString(udpip);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mIp;


    }

    /**
     * Tries the host picked with ntp false and falls back to the other host only on null; a
     * definite false is returned without the second try.
     */
    @Override
    public Boolean checkBind(String deviceID, String authCode) {
        Boolean bind = checkBindInternal(false, deviceID, authCode);
        return bind != null ? bind : checkBindInternal(true, deviceID, authCode);
    }

    /**
     * Downloads Initconfig from the host picked by ntp and the given country and saves it through
     * saveConfig. Returns true only when a valid JSON object was saved; exceptions are swallowed
     * and give false, which makes ConfigUpdateTask try the other host.
     */
    boolean updateConfig(boolean ntp, String country) {
        try {
            String netConfigUrl = "https://%1$s/Client/Initconfig";
            String url = buildNetConfigUrl(ntp, netConfigUrl, country);
            String param = buildVersionParam(country, false);

            LogPrinter.debug("AAAAAXmNetConfig", "asyncUpdateConfig url:" + url);

            String contentString = HttpClient.postHttpsContent(url, param);

            LogPrinter.debug("AAAAAXmNetConfig", "asyncUpdateConfig postHttpsContent:" + contentString);

            // A reply that is not a JSON object, including an empty or failed one, triggers one
            // retry on the same URL with the ntp key.
            if (!isJsonValid(contentString)) {
                param = buildVersionParam(country, true);
                contentString = HttpClient.postHttpsContent(url, param);
            }

            if (!TextUtils.isEmpty(contentString)) {
                if (null != logger) {
                    logger.log("@asyncUpdateConfig url:{} content:{}", url, contentString);
                }
                if (isJsonValid(contentString)) {
                    saveConfig(contentString, country);
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces task with the newly scheduled download, so getServerCode waits on the update for
     * the latest country.
     */
    private void scheduleUpdate(String country) {
        this.task = TaskScheduler.schedule(new ConfigUpdateTask(this, country));
    }

    /**
     * Always replaces the context; the country comparison uses equals, which is case-sensitive, so
     * "us" followed by "US" schedules another download.
     */
    @Override
    public void updateContext(Context appContext, String country) {
        this.appContext = appContext;
        // schedule update configs only when the country changes
        if (this.country == null || !this.country.equals(country)) {
            this.country = country;
            scheduleUpdate(this.country);
        }
    }

    /**
     * The domain cached for the current country; with none cached yet, waits for the download that
     * updateContext started. Returns "" when that brought none.
     */
    @Override
    public String getServerCode() {
        SharedPreferences ps = get__Shared(appContext);
        String serverCode = "";
        synchronized (lock) {
            serverCode = ps.getString("__XM_SDK_SERVER_SP__" + country.toUpperCase(), "");
        }
        // nothing cached for this country yet: wait for the download updateContext started
        if (TextUtils.isEmpty(serverCode) && task != null && !task.isDone()) {
            // get blocks this thread until the download ends, then the lookup is repeated; once
            // the task is done the recursion stops and returns whatever is cached.
            task.get();
            return getServerCode();
        }
        return serverCode;
    }

    /**
     * Reads the field named lang in lower case from the cached server_ip object, e.g. "EN" reads
     * "en"; returns an empty string when nothing is cached, the JSON is bad or the field is
     * absent.
     */
    @Override
    public String getServerIp(String lang) {
        SharedPreferences ps = get__Shared(appContext);
        String serverIp = "";
        String serverIpstr = "";
        synchronized (lock) {
            serverIpstr = ps.getString("__XM_SDK_IP_SP", "");
        }
        LogPrinter.info("netconMImpl", "xmReLocateCountry getServerIp serverIpstr" + serverIpstr);
        if (!TextUtils.isEmpty(serverIpstr)) {
            try {
                JSONObject jsonObjectip = new JSONObject(serverIpstr);
                serverIp = jsonObjectip.getString(lang.toLowerCase());
            } catch (Exception e) {
            }
        }
        return serverIp;
    }

    /**
     * Flattens the cached func_down_pps array into pairs: entry i's ar goes to index 2i and its ra
     * to 2i+1, so two entries give a four-element array. Returns null when nothing is cached or
     * any entry fails to parse, never a partly filled array.
     */
    @Override
    public String[] getDevModels() {
        SharedPreferences ps = get__Shared(appContext);
        String devModel = "";
        synchronized (lock) {
            devModel = ps.getString("__XM_SDK_MODel_SP", "");
        }
        String[] result = null;
        if (!TextUtils.isEmpty(devModel)) {
            try {
                JSONArray jsonArray = new JSONArray(devModel);
                String[] mList = new String[jsonArray.length() * 2];
                for (int i = 0; i < jsonArray.length(); i++) {
                    mList[i * 2] = jsonArray.getJSONObject(i).getString("ar");
                    mList[i * 2 + 1] = jsonArray.getJSONObject(i).getString("ra");
                }
                result = mList;
            } catch (Exception e) {
            }
        }
        return result;

    }

    /**
     * Builds one StringIntPair per cached camera_type entry from its model and series, in the form
     * getSeriesByModel takes as typeMap; null when nothing is cached or any entry lacks either
     * field.
     */
    @Override
    public StringIntPair[] getDevTypeMap() {
        SharedPreferences ps = get__Shared(appContext);
        String devTypeJsonStr = "";

        synchronized (lock) {
            devTypeJsonStr = ps.getString("__XM_SDK_CAMERATYPE_SP", "");
        }
        LogPrinter.debug("DevModelType", "devTypeJsonStr:" + devTypeJsonStr);
        StringIntPair[] pairs = null;
        if (!TextUtils.isEmpty(devTypeJsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(devTypeJsonStr);
                StringIntPair[] temp = new StringIntPair[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    temp[i] = new StringIntPair(jsonObject.getString("model"), jsonObject.getInt("series"));
                }
                pairs = temp;
            } catch (Exception e) {
            }
        }
        return pairs;
    }

    /**
     * Builds one XmPanoEx per cached lens_config entry; null when nothing is cached or any
     * exception occurs while building, so a partial array is never returned.
     */
    @Override
    public XmPanoEx[] getDevPanoEx() {
        SharedPreferences ps = get__Shared(appContext);
        String devTypeJsonStr = "";

        synchronized (lock) {
            devTypeJsonStr = ps.getString("__XM_SDK_PANOEX_SP", "");
            LogPrinter.info("PanoExDebug", "devTypeJsonStr:" + devTypeJsonStr);
        }
        XmPanoEx[] pairs = null;
        if (!TextUtils.isEmpty(devTypeJsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(devTypeJsonStr);
                XmPanoEx[] temp = new XmPanoEx[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // PanoTypeEx is shifted down by one before storing, so a cached 3 becomes 2;
                    // the byte field is passed through HexCodec.decode.
                    temp[i] = new XmPanoEx(jsonObject.getLong("PanoTypeEx") - 1,jsonObject.getString("sensor"), jsonObject.getString("lens"), HexCodec.decode(jsonObject.getString("byte")));
                    LogPrinter.info("PanoExDebug", "getNet panoEx:" + temp[i].getmPanoTypeEx());
                }
                pairs = temp;
            } catch (Exception e) {
            }
        }
        return pairs;
    }
}
