/* Stand-in for the host's com.yantra.yfc.core.YFCObject: the static void/null checks the project calls. */
package com.yantra.yfc.core;

import com.yantra.yfc.util.YFCCommon;

public class YFCObject {

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean isVoid(Object o) {
		return YFCCommon.isVoid(o);
	}
}
