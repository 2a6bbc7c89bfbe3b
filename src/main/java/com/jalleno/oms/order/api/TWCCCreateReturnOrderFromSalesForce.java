/*
 * Passes the incoming order XML unchanged to the createOrder API and returns its output, or null
 * when the input cannot be wrapped.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class TWCCCreateReturnOrderFromSalesForce extends TWCCBaseCustomAPI {
	
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCreateReturnOrderFromSalesForce.class);
	
	public Document createReturnOrderFromSF(YFSEnvironment env, Document inXML) 
	{
		LOGGER.debug("Started createReturnOrderFromSF");
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML); 
		Document docOut = null;
		if (inputDoc != null)
		{
			YFCElement orderEle = inputDoc.getDocumentElement();
			// The input must already be a complete createOrder request, including the return
			// order's document type, since nothing is added here.
			docOut = CommonUtil.invokeAPI(env, "createOrder", inXML);
		}
		return docOut;
	}
}
