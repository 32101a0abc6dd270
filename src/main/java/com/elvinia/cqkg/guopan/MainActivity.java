/*
 * Bridges a Unity game to the GP game SDK. onCreate starts SDK initialization, and the
 * underscore-prefixed methods are entry points that drive login, purchase, exit and device-info
 * steps, sending results back to the Unity object MyMsgObj through UnitySendMessage. Init, login,
 * payment and exit results arrive asynchronously in the observer fields. mIsInitSuc, set by the
 * init observer, decides whether _loginTGameSDK actually calls login. Multi-value results go out
 * as a start message, one set message per key and a done message, each made of three fields joined
 * by SPLITSTR.
 */
package com.elvinia.cqkg.guopan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity {

	private static final String TAG = "CQKG_GP";

	/* serverURL地址 */
	private String SdkVersion = "2.1.0";
	/**
	 * Version, PartnerId and MainServerURL are passed to Unity unchanged by _initTGameSDK,
	 * together with SdkVersion, which _getDeviceInfo also reports.
	 */
	private String Version = "1.0.1.CN.AN.GP";
	private String PartnerId = "androidguopan";
	private String MainServerURL = "http://api.studio.example/api2/";
	
	/**
	 * Only onInitFinish sets this, and only on result code 0; until then _loginTGameSDK does
	 * nothing.
	 */
	private boolean mIsInitSuc = false;

	private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Separator between the three fields of every TokenArr and DeviceInfoArr message, so a value
	 * containing it would not split into the intended three fields.
	 */
	private static final String SPLITSTR = "IUU1024IUU"; 
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/***游戏SDK封装 重要步骤 开始***/
		GPApiFactory.getGPApi().setLogOpen( false );			
		// Initialization finishes asynchronously in mInitObsv.
		GPApiFactory.getGPApi().initSdk( this, APP_ID, APP_KEY, mInitObsv );
		/***游戏SDK封装 重要步骤 结束***/

    }

    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {

		@Override
		public void onInitFinish(GPSDKInitResult result) {
			Log.i(TAG, "GPSDKInitResult mInitErrCode: " + result.mInitErrCode);
			Log.i(TAG, "loginToken" + GPApiFactory.getGPApi().getLoginToken());//登陆的证书
			
			// Code 0 marks success; codes 1 and 2 start another initSdk through retryInit, and any
			// other code is ignored, leaving mIsInitSuc false.
			switch (result.mInitErrCode) {
			case 0://初始化错误码
				mIsInitSuc = true;				
				break;
			case 1://初始化错误码
				retryInit();				
				break;
			case 2://初始化错误码
				retryInit();				
				break;
			}
		}
	};

	/**
	 * Counts retries for the activity's lifetime and is not reset in this class, so at most three
	 * extra initSdk calls are made; after that, retryInit returns without calling.
	 */
	private int mInitCount = 0;
	public void retryInit() {

		if (mInitCount < 3) {
			mInitCount++;
			GPApiFactory.getGPApi().initSdk(this, APP_ID, APP_KEY, mInitObsv);
		}
	}

	/**
	 * 登陆流程 STEP 1：初始化 初始化SDK	
	 */
	@SuppressLint("NewApi")
	protected void _initTGameSDK() {
	    // Sends the configuration and device values to Unity one message each, then InitFinished,
	    // then tries to log in. If getDeviceId or getLocalMacAddress returns null, appending ""
	    // turns it into the text null.
	    TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		UnityPlayer.UnitySendMessage("MyMsgObj", "MainServerURL", this.MainServerURL);
		UnityPlayer.UnitySendMessage("MyMsgObj", "SdkVersion", this.SdkVersion);
		UnityPlayer.UnitySendMessage("MyMsgObj", "Version", this.Version);
		UnityPlayer.UnitySendMessage("MyMsgObj", "PartnerId", this.PartnerId);
		UnityPlayer.UnitySendMessage("MyMsgObj", "IDFA", tm.getDeviceId()+"");
		UnityPlayer.UnitySendMessage("MyMsgObj", "MACAddress", getLocalMacAddress()+"");
		UnityPlayer.UnitySendMessage("MyMsgObj", "Device", Build.BRAND+"");
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceVersion", Build.MODEL+"");

		UnityPlayer.UnitySendMessage("MyMsgObj", "InitFinished", "");
		
		// Login runs only if initialization has already reported success; an earlier call still
		// sends every message but skips login.
		_loginTGameSDK();
	}

	/*-------------------------------------------------------
     * Step 2: 登录账号                                    |
     * -----------------------------------------------------
     */
	@SuppressLint("NewApi")
	protected void _loginTGameSDK() {
		if( mIsInitSuc ) {
			GPApiFactory.getGPApi().login(getApplication(), mUserObsv);
		}
	}	
	
	private IGPUserObsv mUserObsv = new IGPUserObsv() {
		
		@Override
		public void onFinish(GPUserResult result) {
			switch (result.mErrCode) {
				case 0:
					// uid and token are read from the SDK after a successful login, not from
					// result; Unity then gets start, set uid, set token and done in that order.
					String mStr_uid   = GPApiFactory.getGPApi().getLoginUin();
					String mStr_token = GPApiFactory.getGPApi().getLoginToken();
					UnityPlayer.UnitySendMessage("MyMsgObj", "TokenArr", "start"+SPLITSTR+"0"+SPLITSTR+"0");
					UnityPlayer.UnitySendMessage("MyMsgObj", "TokenArr", "set"+SPLITSTR+"uid"+SPLITSTR+mStr_uid);
					UnityPlayer.UnitySendMessage("MyMsgObj", "TokenArr", "set"+SPLITSTR+"token"+SPLITSTR+mStr_token);
					UnityPlayer.UnitySendMessage("MyMsgObj", "TokenArr", "done"+SPLITSTR+"0"+SPLITSTR+"0");
					
					break;
				// Non-zero login codes send nothing to Unity.
				default:
					break;
			}
		}
	};
	
	protected void _logoutTGameSDK() {
		Log.v(TAG, "_logoutTGameSDK");

		// Only notifies Unity; no SDK logout call is made here.
		UnityPlayer.UnitySendMessage("MyMsgObj", "Logout", "");
	}
	
    /*-------------------------------------------------------
     * Step 3: 购买游戏货币                                |
     * -----------------------------------------------------
     */
    protected void _buyTGameSDK( String _json ) {
		invokeBuy( _json );
	}

    private void invokeBuy(String _json){
    	String amount = "1";//元
    	String product_count = "1";//数量
    	String serial_number = "1";//订单编号
    	String product_id = "1";//物品ID
    	try {
			// Fields are read in order, so a failure keeps the values already parsed: if "price",
			// "nums" and "id" are present but "product_id" is missing, getString throws at the
			// last read and the item ID stays "1".
			JSONObject rechargeJson = new JSONObject(_json);
			amount = rechargeJson.getString("price");
			product_count = rechargeJson.getString("nums");
			serial_number = rechargeJson.getString("id");
			product_id = rechargeJson.getString("product_id");
		} catch (Exception e) {
			System.out.println("rechargeJson Exception");
		} 
		GPSDKGamePayment mGamePayment = new GPSDKGamePayment();
		mGamePayment.mItemName = "商品名称";
		mGamePayment.mPaymentDes = "订单描述信息";
		// Float.valueOf sits outside any try, so a non-numeric price throws out of invokeBuy,
		// while a bad count only skips the mItemCount assignment.
		mGamePayment.mItemPrice = Float.valueOf(amount);
		try {
			mGamePayment.mItemCount =Integer.valueOf(product_count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGamePayment.mCurrentActivity = this;
		mGamePayment.mSerialNumber = serial_number;
		mGamePayment.mItemId = product_id;
		
		mGamePayment.mReserved = "保留字段";
		Log.e(TAG, mGamePayment.mReserved);		
		// The outcome arrives in mPayObsv, which drops a null result before calling showPayResult.
		GPApiFactory.getGPApi().buy(mGamePayment, mPayObsv);
        
	}
    
	private IGPPayObsv mPayObsv = new IGPPayObsv() {
		@Override
		public void onPayFinish(GPPayResult payResult) {
			if (payResult != null) {
				showPayResult(payResult);
			}
		}
	};

	/**
	 * Every error code falls to default, so a payment result triggers no further action or Unity
	 * message.
	 */
	void showPayResult(GPPayResult result) {		
		switch (result.mErrCode) {
		default:
			break;
		}
	}

	
    /*-------------------------------------------------------
     * Step 4: 显示SDK 专用                                |
     * -----------------------------------------------------
     */    
	protected void _showCenterTGameSDK() {
	}
	
    /*-------------------------------------------------------
     * Step 5: 打开官方网站                                   |
     * -----------------------------------------------------
     */    
	@SuppressLint("NewApi")
	protected void _openOfficeUrl() {
		Uri uri = Uri.parse("http://www.studio.example");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}	
	
	protected void _setUserInfo(String _userInfo) {
		return;
	}
	
	/*
	 * 友盟统计标签
	 */
	protected void _setUmengTag() {
	}	
	
    /*-------------------------------------------------------
     * Step 6: 退出游戏                                    |
     * -----------------------------------------------------
     */
	protected void _escapeTGameSDK() {
		// Exit is asynchronous; the process ends only inside onExitFinish.
		GPApiFactory.getGPApi().exit(mExitObsv);
	}
	
	private IGPExitObsv mExitObsv = new IGPExitObsv() {

		@Override
		public void onExitFinish( GPExitResult result ) {
			// Code 1 shows a toast, starts the home screen as a new task and then ends the process
			// with System.exit(0); any other code leaves the game running.
			switch(result.mResultCode) {
			case 1:
				
				Toast.makeText( MainActivity.this,"GPSDKExitResultCodeExitGame",Toast.LENGTH_SHORT).show();				
				// 执行退出游戏操作
				Intent intent = new Intent(Intent.ACTION_MAIN);  
				intent.addCategory(Intent.CATEGORY_HOME);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(intent);  
				System.exit(0);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 获取备案数据
	 */
	@SuppressLint("NewApi")
	protected void _getDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns null device or SIM values into the text null, so hashCode is
        // never called on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // 由ANDROID_ID、设备号和SIM序列号组合生成设备唯一标识
        UUID deviceUuid = new UUID(androidId.hashCode(), (long)tmDevice.hashCode() << 32 | (tmSerial.hashCode() & 0xffffffffL));
        // The UUID's high 64 bits are androidId's hash, sign-extended; the low 64 bits hold
        // tmDevice's hash in the top half and tmSerial's in the bottom half. The 0xffffffffL mask
        // stops sign extension: with hashes 1 and -1 the low half is 0x00000001FFFFFFFF, whereas
        // an unmasked -1 would set all 64 bits and erase the device hash.
        String uniqueId = deviceUuid.toString();
		// Device info goes to Unity as start, seven set messages and done; mac carries the text
		// null when no Wi-Fi info is available.
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "start"+SPLITSTR+"0"+SPLITSTR+"0");
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"deviceid"+SPLITSTR+uniqueId);
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"mac"+SPLITSTR+getLocalMacAddress());
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"device"+SPLITSTR+Build.BRAND);		
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"deviceversion"+SPLITSTR+Build.MODEL);
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"os"+SPLITSTR+"Android");
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"osversion"+SPLITSTR+Build.VERSION.RELEASE);
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "set"+SPLITSTR+"sdkversion"+SPLITSTR+this.SdkVersion);
		UnityPlayer.UnitySendMessage("MyMsgObj", "DeviceInfoArr", "done"+SPLITSTR+"0"+SPLITSTR+"0");
		
	}
	
	/**
	 * Returns null when the Wi-Fi service or its connection info is missing, otherwise the address
	 * WifiInfo reports.
	 */
	@SuppressLint("NewApi")
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		return (info == null) ? null : info.getMacAddress();
	}

}
