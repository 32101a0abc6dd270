// Stand-in for a channel SDK result (see GPApiFactory).
package com.flamingo.sdk.access;

public class GPSDKInitResult {
	public int mInitErrCode;
}
