/* Stand-in for the host's com.yantra.yfs.japi.YFSException: unchecked, with an error code and description. */
package com.yantra.yfs.japi;

public class YFSException extends RuntimeException {

	private String errorCode;
	private String errorDescription;

	public YFSException() {
		super();
	}

	public YFSException(String message) {
		super(message);
		errorDescription = message;
	}

	public YFSException(String message, String errorCode, String moreInfo) {
		super(message);
		this.errorCode = errorCode;
		this.errorDescription = moreInfo == null || moreInfo.length() == 0 ? message : message + ": " + moreInfo;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * Gives the plain description here, whereas the host's YFSException gives its errors as an XML
	 * string.
	 */
	public String getMessage() {
		return errorDescription != null ? errorDescription : super.getMessage();
	}
}
