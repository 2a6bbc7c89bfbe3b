/*
 * Builds a fixed getOrderList input for draft orders. The environment and input document are
 * ignored, so every call returns a new Order element with the same document type, enterprise code
 * and DraftOrderFlag "Y".
 */
package com.fenlatia.sterling.enterprise.oms.hkg.order.api;

import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

public class PrepareGetOrderListInput implements YIFCustomApi {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(PrepareGetOrderListInput.class); 
	
	/**
	 * Properties are accepted and discarded; nothing in this class reads configuration.
	 */
	@Override
	public void setProperties(Properties arg0) throws Exception {
		
	}
		
	public Document prepareGetOrderListInput(YFSEnvironment env, Document docInXML) {

		LOGGER.debug("Started prepareGetOrderListInput");
		
		Document docGetOrderList = XMLUtil.createDocument("Order");
		docGetOrderList.getDocumentElement().setAttribute("DocumentType", "0001");
		docGetOrderList.getDocumentElement().setAttribute("EnterpriseCode", "FENLATIA_HKG_ENT");
		docGetOrderList.getDocumentElement().setAttribute("DraftOrderFlag", "Y");
			
		LOGGER.debug("End of prepareGetOrderListInput method");
		
		return docGetOrderList;
	}
}
