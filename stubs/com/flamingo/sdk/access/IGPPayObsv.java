// Stand-in for a channel SDK observer (see GPApiFactory).
package com.flamingo.sdk.access;

public interface IGPPayObsv {
	void onPayFinish(GPPayResult result);
}
