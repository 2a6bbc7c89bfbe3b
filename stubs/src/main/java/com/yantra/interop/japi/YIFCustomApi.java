/* Stand-in for the host's com.yantra.interop.japi.YIFCustomApi: a custom API that takes its configured properties. */
package com.yantra.interop.japi;

import java.util.Properties;

public interface YIFCustomApi {

	void setProperties(Properties props) throws Exception;
}
