/*
 * Passes the incoming order XML unchanged to the changeOrder API and returns that API's output, or
 * null when the input cannot be wrapped.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class TWCCChangeOrderAddressFromSalesForce extends TWCCBaseCustomAPI {
	
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCChangeOrderAddressFromSalesForce.class);
	
	public Document changeOrderFromSF(YFSEnvironment env, Document inXML) 
	{
		LOGGER.debug("Started changeOrderFromSF");
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML); 
		Document docOut = null;
		if (inputDoc != null)
		{
			YFCElement orderEle = inputDoc.getDocumentElement();
			// The raw input is sent as is, so it must already be a valid changeOrder request that
			// identifies the order.
			docOut = CommonUtil.invokeAPI(env, "changeOrder", inXML);
		}
		return docOut;
	}
}
