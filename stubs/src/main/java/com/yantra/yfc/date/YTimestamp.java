/* Stand-in for the host's com.yantra.yfc.date.YTimestamp: a timestamp made now or from the host's date text. */
package com.yantra.yfc.date;

import com.yantra.yfc.util.YFCDate;

public class YTimestamp extends YFCDate {

	private YTimestamp(long time) {
		super(time);
	}

	public static YTimestamp newTimestamp() {
		return new YTimestamp(System.currentTimeMillis());
	}

	public static YTimestamp newTimestamp(String text) {
		return new YTimestamp(YFCDate.parseDate(text).getTime());
	}
}
