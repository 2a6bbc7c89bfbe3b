/*
 * Passes the input document to the manageTaskQueue API and returns that same document.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class ManageTaskQAPI extends FenlatiaBaseCustomAPI {
	private static final YFCLogCategory log = YFCLogCategory
			.instance(ManageTaskQAPI.class);

	public Document manageTaskQueue(YFSEnvironment env, Document docInXML) {

		log.beginTimer("Started ManageTaskQAPI.manageTaskQueue");
		

		// Any exception from the call is caught and logged only at debug level. The caller gets
		// the input back whether or not the API succeeded, and endTimer still runs.
		try {

			log.debug("Got input XML to invoke manageTaskQueue::"+ XMLUtil.getXMLString(docInXML));
			CommonUtil.invokeAPI(env, "manageTaskQueue", docInXML);
			log.debug("Finished Invoking manageTaskQueue");
		} catch (Exception e) {
			log.debug("Got Exception: " + e);
		}
		// The same label is used for beginTimer and endTimer so that the two calls pair up.
		log.endTimer("Started ManageTaskQAPI.manageTaskQueue");

		return docInXML;
	}
}
