/*
 * Stand-in for the ad service's AdListener (play-services-ads is not served here).
 * It only receives callbacks; since no ad ever loads, none is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
