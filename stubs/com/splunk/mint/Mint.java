// Stand-in for the Mint crash-report SDK, which no registry serves. It starts no session
// anywhere and sends nothing: it only logs that the app asked for one.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
	/**
	 * Here apiKey is ignored and nothing is sent, unlike the real SDK, which starts a crash-report
	 * session under that key.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("Mint", "crash-report session started (stand-in) for " + context.getPackageName());
	}
}
