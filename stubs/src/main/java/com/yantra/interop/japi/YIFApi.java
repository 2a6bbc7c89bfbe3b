/* Stand-in for the host's com.yantra.interop.japi.YIFApi: every API and service call is printed to standard error and
 * answered from the host folder (<name>.xml, or <name>.<n>.xml for the n-th call of that name), else with a copy of
 * the input; getProperty answers from the folder's yfs.properties; findInventory first calls the supply and demand
 * correction user exits that yfs.properties names (see Host.userExit). */
package com.yantra.interop.japi;

import com.yantra.yfs.japi.YFSEnvironment;
import org.w3c.dom.Document;

import standin.Host;

public class YIFApi {

	public Document invoke(YFSEnvironment env, String apiName, Document input) {
		return Host.call(env, "invoke", apiName, input);
	}

	public Document executeFlow(YFSEnvironment env, String serviceName, Document input) {
		return Host.call(env, "executeFlow", serviceName, input);
	}

	public Document changeOrder(YFSEnvironment env, Document input) {
		return invoke(env, "changeOrder", input);
	}

	public Document findInventory(YFSEnvironment env, Document input) {
		// the host corrects its supplies and demands through the configured user exits before it promises
		Host.userExit(env, "INVGetSupplyCorrectionsUE", "getSupplyCorrections");
		Host.userExit(env, "INVGetDemandCorrectionsUE", "getDemandCorrections");
		return invoke(env, "findInventory", input);
	}

	public Document getCommonCodeList(YFSEnvironment env, Document input) {
		return invoke(env, "getCommonCodeList", input);
	}

	public YFSEnvironment createEnvironment(Document input) {
		return Host.environment(input.getDocumentElement().getAttribute("userId"), input.getDocumentElement().getAttribute("progId"));
	}
}
