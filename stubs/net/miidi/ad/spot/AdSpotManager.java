/*
 * Stand-in for the spot-ad SDK (an ad service, not rebuilt here). Once initialised it allows a
 * spot ad, and showing one shows a short "Spot ad" toast in its place.
 */
package net.miidi.ad.spot;

import android.content.Context;
import android.widget.Toast;

public class AdSpotManager {
	private static boolean initialised = false;

	public static void init(Context ctx, String appId, String appSecret) {
		initialised = true;
	}

	public static boolean isAllowShow(Context ctx) {
		return initialised;
	}

	public static void showSpotAd(Context ctx) {
		Toast.makeText(ctx, "Spot ad", Toast.LENGTH_SHORT).show();
	}
}
