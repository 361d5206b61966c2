/*
 * Handles the WeChat open SDK's callback after a login authorization and broadcasts the outcome
 * within the app. The SDK receives each intent from onCreate or onNewIntent and calls onReq or
 * onResp. onResp turns the error code into a string, sends it as the "code" extra under
 * SelbenixWifiSDK.WX_GET_CODE_OK, and finishes.
 */
package com.selbenix.kriot.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private final String TAG = "TAG_WXEntryActivity";
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent reflects the one being handled, not the
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		Log.e(TAG, "onReq...");
		// With only a default branch, each request is logged and nothing more happens.
		switch (req.getType())
		{
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp)
	{
		String code = "";
		
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			Log.e(TAG, "onResp...用户同意授权OK");
			// The cast relies on a successful response being a SendAuth response; any other ERR_OK
			// response throws ClassCastException.
			code = ((SendAuth.Resp) resp).code;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.e(TAG, "onResp...用户取消授权");
			code = "-2";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.e(TAG, "onResp...用户拒绝授权");
			code = "-4";
			break;
		case BaseResp.ErrCode.ERR_COMM:
			Log.e(TAG, "onResp...可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
			code = "-1";
			break;
		// Codes not listed keep code empty, so the broadcast carries "".
		default:
			Log.i(TAG, "resp.errCode=" + resp.errCode);
			break;
		}
		
		Intent i = new Intent(SelbenixWifiSDK.WX_GET_CODE_OK);
		// Restricts the broadcast to this app's package.
		i.setPackage(getPackageName());
		i.putExtra("code", code);
		sendBroadcast(i);
		
		finish();
	}

}
