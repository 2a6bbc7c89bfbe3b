/* Stand-in for the host's com.yantra.yfs.japi.YFSUserExitException: a user exit's error, with a code and description. */
package com.yantra.yfs.japi;

public class YFSUserExitException extends Exception {

	private String errorCode;
	private String errorDescription;

	public YFSUserExitException() {
		super();
	}

	public YFSUserExitException(String message) {
		super(message);
		errorDescription = message;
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

	public String getMessage() {
		return errorDescription != null ? errorDescription : super.getMessage();
	}
}
