// Stand-in for Fabric's Fabric: starting the kits does nothing (no crash reports, no network).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
