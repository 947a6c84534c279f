/*
 * Stand-in for the ad service's banner view (play-services-ads is not served here).
 * It is an empty view that takes no room: no ad ever loads, so it never shows one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Unlike the real AdView, this one never checks that the size and unit id are set.
	 */
	public void loadAd(AdRequest request) {
	}
}
