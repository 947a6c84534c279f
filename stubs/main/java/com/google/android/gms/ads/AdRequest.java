/*
 * Stand-in for the ad service's AdRequest (play-services-ads is not served here).
 * A request carries nothing: there is no ad server to send it to.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
