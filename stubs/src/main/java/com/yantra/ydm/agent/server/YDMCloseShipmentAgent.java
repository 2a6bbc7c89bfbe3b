/* Stand-in for the host's com.yantra.ydm.agent.server.YDMCloseShipmentAgent, the close-shipment agent: a task it is
 * given is printed and recorded like an API call (name YDMCloseShipmentAgent). */
package com.yantra.ydm.agent.server;

import com.yantra.yfs.japi.YFSEnvironment;
import org.w3c.dom.Document;

import standin.Host;

public class YDMCloseShipmentAgent {

	public void executeTask(YFSEnvironment env, Document task) {
		Host.call(env, "executeTask", "YDMCloseShipmentAgent", task);
	}
}
