/*
 * Offers a manual entry point that runs CustomScheduleAPI's scheduling logic on an input order
 * document and returns that same document. Properties supplied by the framework are kept only when
 * not null.
 */
package com.fenlatia.sterling.enterprise.oms.allocation;

import com.fenlatia.sterling.enterprise.oms.allocation.agent.CustomScheduleAPI;
import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

public class ManualCustomScheduleProcess extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(ManualCustomScheduleProcess.class);
	private Properties entprop;

	/**
	 * This method is used to set the properties variables.
	 *
	 * @param properties
	 */

	@Override
	public void setProperties(Properties properties) {
		// A null argument leaves any earlier properties in place.
		if (properties != null)
			this.entprop = properties;

	}

	/**
	 * This method is used to schedule the order
	 *
	 * @param env
	 * @param docInXML
	 */

	public Document callScheduleOrderApi(YFSEnvironment env, Document docInXML) throws Exception {
		log.beginTimer("ManualCustomScheduleProcess callScheduleOrderApi method started");

		log.debug("ManualCustomScheduleProcess:callScheduleOrderApi:input xml" + XmlUtils.getString(docInXML));

		// Any exception from the scheduling call propagates to the caller, so the timer begun
		// above is not ended.
		CustomScheduleAPI.performScheduleOrder(env, docInXML, true);

		log.endTimer("ManualCustomScheduleProcess callScheduleOrderApi method Done");
		// The input document is returned, not any scheduling output.
		return docInXML;
	}

}
