// Stand-in for the ad SDK, which no registry serves and which is not rebuilt: it shows no ad
// and answers every request that no ad is available.
package com.yrkfgo.assxqx4;

import android.app.Activity;
import android.util.Log;

public class Prm {
	private final AdListener listener;

	public Prm(Activity activity, AdListener listener, boolean caching) {
		this.listener = listener;
	}

	public void runOverlayAd() {
		Log.i("Prm", "overlay ad asked for: no ad available (stand-in)");
		listener.noAdAvailableListener();
	}
}
