// Stand-in for the channel SDK (sign-in, billing, exit dialog), which no registry serves. Each
// call answers through the observer it is handed, with the outcome that the SDK's own screens
// would give, chosen by system properties: gp.initCode (default 0), gp.uid and gp.token (the
// account that signs in; without gp.uid login fails) and gp.exitCode (the exit dialog's choice,
// default 0). As a billing stand-in, buy logs the payment under the tag "GPSDK" and answers unpaid.
package com.flamingo.sdk.access;

import android.content.Context;
import android.util.Log;

public class GPApiFactory {
	private static final Api API = new Api();

	public static Api getGPApi() {
		return API;
	}

	public static class Api {
		private String uin, token;

		public void setLogOpen(boolean open) {
		}

		public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv obsv) {
			GPSDKInitResult result = new GPSDKInitResult();
			result.mInitErrCode = Integer.getInteger("gp.initCode", 0);
			obsv.onInitFinish(result);
		}

		public String getLoginToken() {
			return token;
		}

		public String getLoginUin() {
			return uin;
		}

		public void login(Context context, IGPUserObsv obsv) {
			uin = System.getProperty("gp.uid");
			token = uin == null ? null : System.getProperty("gp.token");
			GPUserResult result = new GPUserResult();
			result.mErrCode = uin == null ? 1 : 0;
			obsv.onFinish(result);
		}

		public void buy(GPSDKGamePayment p, IGPPayObsv obsv) {
			Log.i("GPSDK", "buy id=" + p.mItemId + " name=" + p.mItemName + " price=" + p.mItemPrice
					+ " count=" + p.mItemCount + " serial=" + p.mSerialNumber + " des=" + p.mPaymentDes);
			GPPayResult result = new GPPayResult();
			result.mErrCode = 1; // unpaid
			obsv.onPayFinish(result);
		}

		public void exit(IGPExitObsv obsv) {
			GPExitResult result = new GPExitResult();
			result.mResultCode = Integer.getInteger("gp.exitCode", 0);
			obsv.onExitFinish(result);
		}
	}
}
