/*
 * Returns true when the input Order contains at least one OrderLine under OrderLines.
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

public class TWCCIsOrderHaveOrderLine implements YCPDynamicConditionEx{

	private static final YFCLogCategory logger = YFCLogCategory
			.instance(TWCCIsOrderHaveOrderLine.class); 
	

	@Override
	public boolean evaluateCondition(YFSEnvironment env,
			String name, 
			Map mapData, 
			Document inXML)
	{
		

		YFCNodeList<YFCElement> orderLineList = null;

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to the evaluateCondition:::::"+inputDoc.toString());

		YFCElement eleOrder = inputDoc.getDocumentElement();

		try {

			// Lines are counted without any attribute filter, so any OrderLine element under
			// OrderLines is enough.
			orderLineList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",
					eleOrder);
			logger.debug("orderLineList.getLength()=="
					+ orderLineList.getLength());

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		// An order with an empty or missing OrderLines element gives false.
		if(orderLineList.getLength() > 0){
			return true;
		}

		return false;

	}

	@Override
	public void setProperties(Map props) {
		
	}


}
