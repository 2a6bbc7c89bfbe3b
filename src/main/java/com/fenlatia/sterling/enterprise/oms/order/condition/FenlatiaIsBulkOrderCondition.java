/*
 * Looks up the order whose OrderHeaderKey comes from the condition's map data, calling
 * getOrderDetails with a template limited to OrderNo, OrderHeaderKey and Extn. It returns true
 * only when the Extn element's ExtnBulkInd is exactly "Y".
 */
package com.fenlatia.sterling.enterprise.oms.order.condition;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class FenlatiaIsBulkOrderCondition implements YCPDynamicConditionEx{
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIsBulkOrderCondition.class);
	private Map _properties;
	
	@Override
	public boolean evaluateCondition(YFSEnvironment env, String name, Map mapData, Document doc) {
		log.beginTimer("FenlatiaIsBulkOrderCondition");
		
		// The key is read from mapData, not from the document passed in, and is placed directly
		// into the input XML.
		String orderHeaderKey = (String) mapData.get("OrderHeaderKey");
		
		String docStr =  "<Order OrderHeaderKey='"+orderHeaderKey+"'/>";
		
		String template = "<Order OrderNo='' OrderHeaderKey=''>"
				+ "<Extn/>"
				+ "</Order>";
		YFCDocument tempDoc = YFCDocument.getDocumentFor(template);
		Document orderDoc = YFCDocument.getDocumentFor(docStr).getDocument();
		
		
		Document outputDoc = FenlatiaCommonUtil.invokeAPI(env,tempDoc.getDocument(),"getOrderDetails",orderDoc);		
		
		YFCDocument inputDoc = YFCDocument.getDocumentFor(outputDoc);
		YFCElement docEle = inputDoc.getDocumentElement();
		// Relies on the output carrying an Extn child, which the template above requests.
		String extnBulkInd = docEle.getChildElement("Extn").getAttribute("ExtnBulkInd");
		
		log.endTimer("FenlatiaIsBulkOrderCondition");
		
		// The match is case-sensitive: "y", an empty value or a missing attribute all give false.
		if(extnBulkInd!=null && extnBulkInd.equals("Y"))
			return true;
		else
			return false;
		
	}

	@Override
	public void setProperties(Map arg0) {
		// Stored here but not read by evaluateCondition.
		_properties = arg0;
	}

}
