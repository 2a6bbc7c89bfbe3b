/* Stand-in for the host's com.yantra.interop.japi.YIFClientCreationException. */
package com.yantra.interop.japi;

public class YIFClientCreationException extends Exception {

	public YIFClientCreationException(String message) {
		super(message);
	}
}
