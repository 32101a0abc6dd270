// Stand-in for the channel SDK's payment (see GPApiFactory).
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
	public String mItemName, mPaymentDes, mSerialNumber, mItemId, mReserved;
	public float mItemPrice;
	public int mItemCount;
	public Activity mCurrentActivity;
}
