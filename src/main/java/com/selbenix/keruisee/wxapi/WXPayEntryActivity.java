/*
 * Receives the WeChat open SDK's callback after a payment and then closes itself. Each intent,
 * whether at launch or on reuse, is handed to the SDK, which calls onReq or onResp. onReq finishes
 * at once. onResp reacts only to pay responses: it builds a localized success text or a failure
 * text with the error code in parentheses, then finishes.
 */
package com.selbenix.keruisee.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velrevia.R;
import com.selbenix.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
	private static final String TAG = "TAG_WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent just handed to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Responses of any other type are ignored, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			String result = "";
			switch (resp.errCode)
			{
			case BaseResp.ErrCode.ERR_OK:
				Log.e(TAG, "onPayFinish...用户同意授权");
				result = getString(R.string.kr_wd3_order_pay_success);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.e(TAG, "onPayFinish...用户取消授权");
				// For example, a user cancel yields the failure string followed by "(-2)".
				result = getString(R.string.kr_wd3_order_pay_failed) + "(" + -2 + ")";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.e(TAG, "onPayFinish...用户拒绝授权");
				result = getString(R.string.kr_wd3_order_pay_failed) + "(" + -4 + ")";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				Log.e(TAG, "onPayFinish...可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
				result = getString(R.string.kr_wd3_order_pay_failed) + "(" + -1 + ")";
				break;
			default:
				Log.i(TAG, "onPayFinish, resp.errCode=" + resp.errCode);
				// Unlisted codes embed the raw errCode, so an errCode of -3 gives the failure
				// string plus "(-3)".
				result = getString(R.string.kr_wd3_order_pay_failed) + "(" + resp.errCode + ")";
				break;
			}
			finish();

		}
	}
}
