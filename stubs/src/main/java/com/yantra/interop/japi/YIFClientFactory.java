/* Stand-in for the host's com.yantra.interop.japi.YIFClientFactory: hands out the stand-in API. */
package com.yantra.interop.japi;

public class YIFClientFactory {

	private static final YIFClientFactory INSTANCE = new YIFClientFactory();
	private final YIFApi api = new YIFApi();

	public static YIFClientFactory getInstance() throws YIFClientCreationException {
		return INSTANCE;
	}

	public YIFApi getApi() {
		return api;
	}

	public YIFApi getLocalApi() {
		return api;
	}
}
