/* Stand-in for the host's com.yantra.yfc.util.YFCCommon: static helpers; void means null, blank text or nothing inside (a map is void only when null: the code reads an empty map of related invoices as present). */
package com.yantra.yfc.util;

import com.yantra.yfc.dom.YFCNodeList;
import java.util.Collection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class YFCCommon {

	public static boolean isVoid(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return o.toString().trim().length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof NodeList && !(o instanceof Node)) {
			return ((NodeList) o).getLength() == 0;
		}
		if (o instanceof YFCNodeList) {
			return ((YFCNodeList<?>) o).getLength() == 0;
		}
		return false;
	}

	public static boolean isVoid(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isVoid(double d) {
		return d == 0;
	}

	public static boolean isStringVoid(String s) {
		return isVoid(s);
	}

	public static boolean isDoubleVoid(Double d) {
		return d == null || d.doubleValue() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static double floatfromString(String s) {
		return isVoid(s) ? 0 : Double.parseDouble(s.trim());
	}
}
