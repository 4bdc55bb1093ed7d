/*
 * Stand-in for the app store's billing service (see README.md, "Stand-ins"): no course is
 * bought. Only a test's own call to setBoughtForTest marks one as bought.
 */
package com.obvovik.yasi2;

import java.util.HashSet;
import java.util.Set;

public class Billing {

	private static final Set<String> bought = new HashSet<String>();

	// 课程是否已购买
	public static boolean isBought(String cid) {
		return bought.contains(cid);
	}

	public static void setBoughtForTest(String cid, boolean isBought) {
		if (isBought) {
			bought.add(cid);
		} else {
			bought.remove(cid);
		}
	}
}
