/* Stand-in for the host's com.yantra.interop.client.ClientVersionSupport: the calling client's properties. */
package com.yantra.interop.client;

import java.util.HashMap;

public interface ClientVersionSupport {

	HashMap getClientProperties();
}
