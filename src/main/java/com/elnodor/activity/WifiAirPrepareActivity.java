/*
 * Collects the Wi-Fi name and password a device should join, then opens the setup screen that
 * matches the device type. Each onResume fills the SSID from the current Wi-Fi connection and the
 * password saved for that SSID. It disables Next on a 5 GHz network or when no Wi-Fi is connected.
 * On API 27 and above it first asks for fine location permission, or opens location settings when
 * GPS is off. Next checks the input, saves the password under its SSID and routes on deviceType.
 * The QR icon opens a scanner whose "uid" result fills the UID field after checkUid accepts it.
 */
package com.elnodor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.velrevia.widget.NotCopyAndPaste;
import com.selbenix.sdk.util.ui.SettingManager;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.bean.HiDataValue;
import com.elnodor.main.HiActivity;
import com.elnodor.utils.EmojiFilter;
import com.elnodor.utils.FullCharFilter;
import com.elnodor.zxing.CaptureActivity;

import java.util.List;

public class WifiAirPrepareActivity extends HiActivity {

    private Button setting_wifi_btn;
    private EditText wifi_ssid_et, wifi_psw_et,uid_et;
    /**
     * Replaced in initView by the "DeviceType" extra, which decides whether the UID row shows and
     * which screen Next opens.
     */
    private String deviceType = "KR-N66";
    private Boolean isApConfig;
    private TextView tv_hint;
    /**
     * Set when location settings are opened and cleared once GPS is found on, so repeated onResume
     * calls do not reopen settings while GPS stays off.
     */
    private boolean gpsSettingsShown;
    /** Location permission is asked for once on this screen, so a refusal is not asked again. */
    private boolean locationAsked;

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; runs
        // once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_prepare);

        initView();
    }

    private void initView() {
        Intent get_intent = getIntent();
        if (get_intent != null) {
            deviceType = get_intent.getStringExtra("DeviceType");
        }
        // Only "KR-N66" shows the UID row, though every type that reaches the default branch of
        // the Next switch still sends uid_et's text.
        if (deviceType.equals("KR-N66")){
            findViewById(R.id.ll_uid).setVisibility(View.VISIBLE);
        }

        // Chooses the title and, for "KR-WD3" only, which setup screen Next opens.
        isApConfig=get_intent.getBooleanExtra("isApConfig",false);
        TitleView title = (TitleView) findViewById(R.id.title_top);
        if (isApConfig){
            title.setTitle(getString(R.string.config_ap));
        }else {
            title.setTitle(getString(R.string.config_air));
        }

        title.setButton(0);
        title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {

            @Override
            public void OnNavigationButtonClick(int which) {
                finish();
            }
        });
        ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        uid_et = (EditText) findViewById(R.id.uid_et);
        wifi_ssid_et = (EditText) findViewById(R.id.wifi_ssid_et);
        wifi_psw_et = (EditText) findViewById(R.id.psw_wifi_et);
        // Limits the password to 63 characters and runs it through FullCharFilter and EmojiFilter;
        // the next lines block copy and paste.
        wifi_psw_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63), new FullCharFilter(this), new EmojiFilter()});
        wifi_psw_et.setCustomSelectionActionModeCallback(new NotCopyAndPaste());
        // Shows the password as plain text rather than masked.
        HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
        wifi_psw_et.setTransformationMethod(method);

        setting_wifi_btn = (Button) findViewById(R.id.setting_wifi_btn);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        setting_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下一步
                String ssid = wifi_ssid_et.getText().toString().trim();

                // Only the SSID is trimmed; the password below keeps leading and trailing spaces
                // and is sent exactly as typed.
                if (HiTools.isMaxLength(ssid, 32)) {
                    HiToast.showToast(WifiAirPrepareActivity.this, getString(R.string.toast_ssid_tolong));
                    return;
                }

                String psw = wifi_psw_et.getText().toString();

                // A password of only spaces is refused too. There is
                // no path for an open network.
                if (TextUtils.isEmpty(psw.trim())) {
                    HiToast.showToast(WifiAirPrepareActivity.this, getString(R.string.toast_no_space));
                    return;
                }
                // Saves the password under this SSID, which onResume reads back to prefill the
                // field when the same network is current.
                settingManager.setCustomStringKeyValue(ssid, psw);
                Intent intent = new Intent();
                intent.putExtra("SSID", ssid);
                intent.putExtra("PASSWORD", psw);

                // For example, "KR-N68" goes to WifiConfigActivity with "DevType", and "KR-WD3"
                // goes to WD3_APPrepareActivity when isApConfig is true. Any unlisted type,
                // including "KR-N66", goes to WifiOneKeySettingActivity with "UID".
                switch (deviceType) {
                    case "KR-N65":
                    case "KR-N68":
                    case "KR-N662":
                    case "KR-N663":
                    case "KR-N692":
                        // Logs the CrashApplication SDK object in with the saved username only
                        // when it is not already logged in.
                        if (!CrashApplication.sPuweiSDK.isLogin)
                            CrashApplication.sPuweiSDK.loginAccount(SettingManager.getInstance(WifiAirPrepareActivity.this).getUsername());
                        intent.setClass(WifiAirPrepareActivity.this, com.calviza.config.WifiConfigActivity.class);
                        intent.putExtra("DevType", deviceType);
                        break;
                    case "KR-WD3":
                        if (isApConfig)
                            intent.setClass(WifiAirPrepareActivity.this, WD3_APPrepareActivity.class);
                        else
                            intent.setClass(WifiAirPrepareActivity.this, WifiSmartLinkActivity.class);
                        intent.putExtra("DevType", deviceType);
                        break;
                    case "KR-WSD05":
                        intent.setClass(WifiAirPrepareActivity.this, WSD05_APPrepareActivity.class);
                        intent.putExtra("DevType", deviceType);
                        break;
                    default:
                        // Typed UIDs are not validated here; only scanned ones pass through
                        // checkUid.
                        String uid = uid_et.getText().toString();
                        intent.setClass(WifiAirPrepareActivity.this, WifiOneKeySettingActivity.class);
                        intent.putExtra("UID", uid);
                        break;
                }

                startActivity(intent);
            }
        });
        iv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks the camera permission and never requests it, so without it the user
                // just sees a toast.
                if (!HiTools.checkPermission(WifiAirPrepareActivity.this, Manifest.permission.CAMERA)) {
                    Toast.makeText(WifiAirPrepareActivity.this, getString(R.string.tips_no_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(WifiAirPrepareActivity.this, CaptureActivity.class);
                intent.putExtra("AddType", 2);
                // The scanner's "uid" extra comes back in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which also covers returning from the permission dialog or location
        // settings.
        getLocatePermission();
        String networkName = getWifiConnectedSsid();
        if (networkName != null && !networkName.isEmpty()) {
            wifi_ssid_et.setText(networkName);
            wifi_psw_et.setText(settingManager.getCustomStringKeyValue(wifi_ssid_et.getText().toString().trim()));
            wifi_psw_et.setSelection(wifi_psw_et.getText().length());

            // Recomputed on every resume, so the button and hint follow the current network:
            // disabled with a hint on 5 GHz, enabled with the hint hidden otherwise.
            if (isWifi5G(this)) {
                setting_wifi_btn.setEnabled(false);
                tv_hint.setText(R.string.n65_5g_wifi_hint);
                tv_hint.setVisibility(View.VISIBLE);
            }else{
                setting_wifi_btn.setEnabled(true);
                tv_hint.setVisibility(View.GONE);
            }
        } else {
            // With no Wi-Fi the button is disabled but tv_hint keeps its last visibility.
            wifi_ssid_et.setText("");
            wifi_psw_et.setText("");
            setting_wifi_btn.setEnabled(false);
        }
    }

    /**
     * Returns the connected SSID without its surrounding quotes, or null when Wi-Fi is not
     * connected; for example "\"Home\"" becomes Home.
     */
    public String getWifiConnectedSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null)
            wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && isWifiConnected()) {
            // networkId holds the SSID's length and is used only to cut off the closing quote.
            int networkId = wifiInfo.getSSID().length();
            if (wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")) {
                return wifiInfo.getSSID().substring(1, networkId - 1);
            }
            return wifiInfo.getSSID();
        }
        return null;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null)
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False when the service or the Wi-Fi NetworkInfo is missing.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * 判断定位功能
     */
    public void getLocatePermission() {
        // Below API 27 neither the permission nor GPS is checked.
        if (Build.VERSION.SDK_INT >= 27) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!locationAsked) {
                    locationAsked = true;
                    // Requested at most once per activity instance; a refusal is not asked again.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            } else {
                openGPS();
            }
        }
    }

    /**
     * If the GPS provider is off, opens the system location settings with request code 200, once
     * until the provider is found on again.
     */
    private void openGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A missing LocationManager leaves this false, so GPS is treated as off.
        boolean isOPen = false;
        if (locationManager != null)
            isOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOPen) {
            gpsSettingsShown = false;
        } else if (!gpsSettingsShown) {
            gpsSettingsShown = true;
            Toast.makeText(this, R.string.n65_n65_open_gps, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            intent.setAction(action);
            // Returning from settings triggers onResume, which runs this check again.
            startActivityForResult(intent, 200);
        }
    }
    /**
     * Tells whether the current connection is on the 5 GHz band by reading its frequency in MHz.
     */
    public static boolean isWifi5G(Context context) {
        boolean is5G = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int frequency = 0;

        // Above API 21 the frequency comes from WifiInfo; otherwise it is looked up among the scan
        // results by SSID.
        if (Build.VERSION.SDK_INT > 21) {
            frequency = wifiInfo.getFrequency();
        } else {
            String ssid = wifiInfo.getSSID();
            if (ssid != null && ssid.length() > 2) {
                // Drops the first and last characters as quotes: "\"Cam\"" becomes Cam. With no
                // matching scan result the frequency stays 0.
                String name = ssid.substring(1, ssid.length() - 1);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equals(name)) {
                        frequency = scanResult.frequency;
                        break;
                    }
                }
            }
        }

        // For example, 5180 gives true, while 2437 or 0 gives false.
        if (frequency > 4900 && frequency < 5900) {
            // Connected to a 5G wifi
            is5G = true;
        }

        return is5G;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UID is checked in upper case, but the field shows it in the case it was scanned.
        if (resultCode == RESULT_OK) {
            String uid = data.getStringExtra("uid");
            boolean is = checkUid(uid.toUpperCase());
            if (is) {
                uid_et.setText(uid);
                uid_et.setSelection(uid.length());
            } else {
                uid_et.setText("");
            }
        }
    }

    private boolean checkUid(String uid) {
        // Rejects the UID with a toast if any entry of HiDataValue.zifu occurs in it.
        for (int i = 0; i < HiDataValue.zifu.length; i++) {
            if (uid.contains(HiDataValue.zifu[i])) {
                Toast.makeText(this, getText(R.string.tips_invalid_uid).toString(), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Any UID for which HiTools.handUid returns empty is also refused, with an alert instead
        // of a toast.
        if (TextUtils.isEmpty(HiTools.handUid(uid))) {
            showAlert(getText(R.string.tips_invalid_uid));
            return false;
        }
        return true;
    }
}
