/* Stand-in for the host's com.yantra.yfc.util.YFCDateUtils: date comparison. */
package com.yantra.yfc.util;

import com.yantra.yfc.date.YTimestamp;

public class YFCDateUtils {

	/** true when first is before second; with considerTime false only the days are compared */
	public static boolean LT(YTimestamp first, YTimestamp second, boolean considerTime) {
		if (considerTime) {
			return first.before(second);
		}
		return first.getString("yyyyMMdd").compareTo(second.getString("yyyyMMdd")) < 0;
	}
}
