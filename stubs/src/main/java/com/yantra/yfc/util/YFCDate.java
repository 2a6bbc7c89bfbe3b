/* Stand-in for the host's com.yantra.yfc.util.YFCDate: a Date that reads and writes the host's XML date forms. */
package com.yantra.yfc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YFCDate extends Date {

	public static final String XML_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String[] FORMS = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
			XML_DATE_TIME, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd", "MM/dd/yyyy" };

	public YFCDate() {
		super();
	}

	public YFCDate(Date date) {
		super(date.getTime());
	}

	public YFCDate(long time) {
		super(time);
	}

	public YFCDate(String text) {
		super(parseDate(text).getTime());
	}

	public static Date parseDate(String text) {
		String s = text.trim();
		for (String form : FORMS) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(form);
				f.setLenient(false);
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && pos.getIndex() == s.length()) {
					return d;
				}
			} catch (IllegalArgumentException e) {
				// try the next form
			}
		}
		throw new YFCException("Invalid date: " + text);
	}

	public int compareTo(YFCDate other) {
		return super.compareTo(other);
	}

	/** the whole days from this date to the other, positive when the other is later */
	public int diffDays(YFCDate other) {
		return (int) ((other.getTime() - getTime()) / (24L * 60 * 60 * 1000));
	}

	public String getString() {
		return new SimpleDateFormat(XML_DATE_TIME).format(this);
	}

	public String getString(String pattern) {
		return new SimpleDateFormat(pattern).format(this);
	}

	public String getDateTimeString(YFCLocale locale) {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", locale.getLocale()).format(this);
	}

	/** the host's own form, digits only (callers read it as a number) */
	public String toString() {
		return getString("yyyyMMddHHmmss");
	}
}
