// Stand-in for a channel SDK observer (see GPApiFactory).
package com.flamingo.sdk.access;

public interface IGPUserObsv {
	void onFinish(GPUserResult result);
}
