// Stand-in for a channel SDK observer (see GPApiFactory).
package com.flamingo.sdk.access;

public interface IGPExitObsv {
	void onExitFinish(GPExitResult result);
}
