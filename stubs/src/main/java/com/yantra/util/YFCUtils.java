/* Stand-in for the host's com.yantra.util.YFCUtils. */
package com.yantra.util;

import com.yantra.yfc.util.YFCCommon;

public class YFCUtils {

	public static boolean equals(String a, String b) {
		return YFCCommon.equals(a, b);
	}
}
