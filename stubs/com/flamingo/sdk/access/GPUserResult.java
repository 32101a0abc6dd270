// Stand-in for a channel SDK result (see GPApiFactory).
package com.flamingo.sdk.access;

public class GPUserResult {
	public int mErrCode;
}
