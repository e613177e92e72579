/*
 * Stand-in of Facebook's audience network native ad, which has no package to
 * be had. WAMS's stand-in never hands one out.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAd {

	public String getAdTitle() {
		return "";
	}

	public String getAdCallToAction() {
		return "";
	}

	public void registerViewForInteraction(View view) {
	}
}
