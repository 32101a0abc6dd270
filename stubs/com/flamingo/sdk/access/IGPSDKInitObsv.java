// Stand-in for a channel SDK observer (see GPApiFactory).
package com.flamingo.sdk.access;

public interface IGPSDKInitObsv {
	void onInitFinish(GPSDKInitResult result);
}
