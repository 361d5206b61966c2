package com.selbenix.cloud.biz.wechatbiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velrevia.R;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.ui.SettingManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat sign-in and WeChat Pay. Sign-in asks the WeChat app for a code (WXEntryActivity brings
 * it back), trades it for a token at WeChat's sign-in service and broadcasts WX_GET_TOKEN_OK.
 * Pay fetches the order from the recharge server and hands it to the WeChat app, whose answer
 * reaches WXPayEntryActivity.
 */
public class WXBiz {
	private static final String TAG = "WXBiz";

	/** WeChat's sign-in service (setting selbenix.wx.api). */
	public static String API_URL = System.getProperty("selbenix.wx.api", "https://api.weixin.qq.com");
	/**
	 * Scheme and host put in place of the order URL's own (setting selbenix.pay.server); null
	 * keeps the URL as the recharge screen builds it.
	 */
	public static String PAY_SERVER = System.getProperty("selbenix.pay.server");

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	/** WeChat keeps a refresh token 30 days. */
	private static final long REFRESH_TOKEN_LIFE = 30L * 24 * 3600 * 1000;

	private static WXBiz sInstance;

	private final Context mContext;
	private final IWXAPI mApi;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private WXBiz(Context context) {
		mContext = context.getApplicationContext();
		mApi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
		mApi.registerApp(APP_ID);
	}

	public static synchronized WXBiz getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WXBiz(context);
		}
		return sInstance;
	}

	/** Asks the WeChat app to sign the user in. */
	public void loginWeixin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login_" + System.currentTimeMillis();
		if (!mApi.sendReq(req)) {
			toast(mContext.getString(R.string.selui_wx_unavailable));
		}
	}

	/**
	 * Trades the code WeChat gave for an access token; saves token, open id, refresh token and
	 * their expiry times, then broadcasts WX_GET_TOKEN_OK.
	 */
	public void getAccessToken(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = API_URL
							+ "/sns/oauth2/access_token?appid=" + APP_ID
							+ "&secret=" + APP_SECRET
							+ "&code=" + URLEncoder.encode(code, "UTF-8")
							+ "&grant_type=authorization_code";
					JSONObject json = new JSONObject(get(url));
					if (json.has("errcode") || !json.has("access_token")) {
						Log.e(TAG, "access_token: " + json);
						toast(mContext.getString(R.string.selui_wx_login_failed));
						return;
					}
					long now = System.currentTimeMillis();
					SettingManager settings = SettingManager.getInstance(mContext);
					settings.setWXTokenAndOpenID(json.getString("access_token"), json.getString("openid"));
					settings.setWXRefreshToken(json.optString("refresh_token"));
					settings.setWXAccessTokenExpiryTime(now + json.optLong("expires_in", 7200) * 1000);
					settings.setWXRefreshTokenExpiryTime(now + REFRESH_TOKEN_LIFE);
					Intent intent = new Intent(SelbenixWifiSDK.WX_GET_TOKEN_OK);
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
					Log.e(TAG, "access_token", e);
					toast(mContext.getString(R.string.selui_wx_login_failed));
				}
			}
		}).start();
	}

	/** Orders the payment the URL describes and opens WeChat Pay with it. */
	public void appPayFromWX(final Activity activity, final String orderUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(get(payServerUrl(orderUrl)));
					if (json.optInt("code", 0) != 0) {
						Log.e(TAG, "order refused: " + json);
						toast(activity.getString(R.string.kr_wd3_order_pay_failed));
						return;
					}
					PayReq req = new PayReq();
					req.appId = json.optString("appid", APP_ID);
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					if (!mApi.sendReq(req)) {
						toast(activity.getString(R.string.selui_wx_unavailable));
					}
				} catch (Exception e) {
					Log.e(TAG, "order " + orderUrl, e);
					toast(activity.getString(R.string.kr_wd3_order_pay_failed));
				}
			}
		}).start();
	}

	private String payServerUrl(String orderUrl) {
		if (PAY_SERVER == null) {
			return orderUrl;
		}
		Uri uri = Uri.parse(orderUrl);
		return PAY_SERVER + orderUrl.substring((uri.getScheme() + "://" + uri.getEncodedAuthority()).length());
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private void toast(final String text) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
