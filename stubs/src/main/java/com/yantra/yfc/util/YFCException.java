/* Stand-in for the host's com.yantra.yfc.util.YFCException: unchecked, with an error description and attributes. */
package com.yantra.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {

	private String errorDescription;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public YFCException(String message) {
		super(message);
		errorDescription = message;
	}

	public YFCException(Throwable cause) {
		super(cause);
		errorDescription = String.valueOf(cause.getMessage());
	}

	public void setErrorDescription(String description) {
		errorDescription = description;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttributes(Map map) {
		attributes.putAll(map);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getMessage() {
		return errorDescription + (attributes.isEmpty() ? "" : " " + attributes);
	}
}
