/* Stand-in for the host's com.yantra.yfc.util.YFCLocale: the default locale only. */
package com.yantra.yfc.util;

import java.util.Locale;

public class YFCLocale {

	private final Locale locale;

	private YFCLocale(Locale locale) {
		this.locale = locale;
	}

	public static YFCLocale getDefaultLocale() {
		return new YFCLocale(Locale.getDefault());
	}

	public Locale getLocale() {
		return locale;
	}
}
