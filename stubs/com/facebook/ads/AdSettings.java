/*
 * Stand-in of Facebook's audience network settings: there are no ads to test.
 */
package com.facebook.ads;

import java.util.List;

public class AdSettings {

	public static void addTestDevices(List<String> devices) {
	}
}
