/* Stand-in for the host's com.sterlingcommerce.baseutil.SCUtil. */
package com.sterlingcommerce.baseutil;

import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.util.YFCCommon;

public class SCUtil {

	public static boolean isVoid(Object o) {
		return YFCCommon.isVoid(o);
	}

	public static boolean equals(String a, String b) {
		return YFCCommon.equals(a, b);
	}

	public static boolean equals(YTimestamp a, YTimestamp b) {
		return a == null ? b == null : b != null && a.getTime() == b.getTime();
	}
}
