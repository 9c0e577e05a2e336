/*
 * Stand-in for the ad service's start-up call: there is no ad service here, so initialize does
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
