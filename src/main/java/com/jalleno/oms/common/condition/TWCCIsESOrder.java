/*
 * Returns true when the input Order has at least one OrderLine under OrderLines whose
 * DeliveryMethod is PICK.
 */
package com.jalleno.oms.common.condition;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCIsESOrder implements YCPDynamicConditionEx{

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsESOrder.class); 
	

	@Override
	public boolean evaluateCondition(YFSEnvironment env,
			String name,
			Map mapData,
			Document inXML)
	{
		

		YFCNodeList<YFCElement> esOrderLineList = null;

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the evaluateCondition:::::"+inputDoc.toString());

		YFCElement eleOrder = inputDoc.getDocumentElement();

		try {

			// The attribute test inside the XPath is an exact match, so PICK in other casing or
			// with spaces is not counted.
			esOrderLineList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[@DeliveryMethod='PICK']",
					eleOrder);
			logger.debug("esOrderLineList.getLength()=="
					+ esOrderLineList.getLength());

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		// Zero matching lines, including an order with no OrderLines element, gives false.
		if(esOrderLineList.getLength() > 0){
			return true;
		}

		return false;

	}

	@Override
	public void setProperties(Map props) {
		
	}		

}
