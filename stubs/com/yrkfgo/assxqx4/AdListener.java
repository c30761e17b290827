// Stand-in for the ad SDK's listener, which no registry serves: the calls the app implements.
package com.yrkfgo.assxqx4;

public interface AdListener {
	enum AdType {
	}

	void onAdError(String error);

	void onAdCached(AdType adType);

	void noAdAvailableListener();

	void onSDKIntegrationError(String error);

	void onSmartWallAdClosed();

	void onSmartWallAdShowing();
}
