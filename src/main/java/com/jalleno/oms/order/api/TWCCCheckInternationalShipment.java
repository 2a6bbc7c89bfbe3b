/*
 * Dynamic condition that is true when the order behind a shipment is flagged international. It
 * takes the OrderNo from the first ShipmentLine in the input. It calls getOrderDetails with a
 * fixed document type and enterprise code, using a template that returns only the Order element
 * and its Extn. It then checks whether ExtnIsIntlOrder is "Y".
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCCheckInternationalShipment implements YCPDynamicConditionEx{
	
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCheckInternationalShipment.class);	
	
	@Override
	public boolean evaluateCondition(YFSEnvironment env, String conditionName, Map conditionParams, Document inXML) 
	{
		if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Started checkInternationalShipment ");
        }
		boolean internationalShipment = false;
        YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
        
        YFCNodeList<YFCElement> ShipmentLineNodeList = inputDoc.getElementsByTagName("ShipmentLine");
        
        YFCElement ShipmentLineEle = null;
        // Only the first ShipmentLine is consulted; all lines of a shipment are taken to belong to
        // one order.
        if (!YFCCommon.isVoid(ShipmentLineNodeList)
				&& ShipmentLineNodeList != null
				&& ShipmentLineNodeList.getLength() > 0)
		{
        	ShipmentLineEle = (YFCElement) ShipmentLineNodeList.item(0);
		}
        
        YFCDocument getOrdDetlIP = YFCDocument.createDocument("Order");
        getOrdDetlIP.getDocumentElement().setAttribute("OrderNo", ShipmentLineEle.getAttribute("OrderNo"));
        getOrdDetlIP.getDocumentElement().setAttribute("DocumentType", "0001");
        getOrdDetlIP.getDocumentElement().setAttribute("EnterpriseCode", "FENLATIA.COM");
        
		YFCDocument getOrdDetTmp = YFCDocument.createDocument("Order");
		getOrdDetTmp.getDocumentElement().createChild("Extn");
		// The template narrows the output to the order's Extn attributes. It is set just before
		// the call and cleared right after, so other getOrderDetails calls on this environment get
		// their usual output.
		env.setApiTemplate("getOrderDetails", getOrdDetTmp.getDocument());
		YFCDocument retOrdDetl = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderDetails", getOrdDetlIP.getDocument()));
	    
		YFCElement extnElement = retOrdDetl.getDocumentElement().getChildElement("Extn");       

		env.clearApiTemplate("getOrderDetails");

        // The match ignores case, so "y" also counts; a missing Extn or any other value leaves the
        // result false.
        if(!YFCCommon.isVoid(extnElement) && extnElement!=null && "Y".equalsIgnoreCase(extnElement.getAttribute("ExtnIsIntlOrder"))){
        	internationalShipment = true;
        }
        
      if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("End checkInternationalShipment"+ YFCDocument.getDocumentFor(inXML).toString());
        }
		return internationalShipment;
	}

	@Override
	public void setProperties(Map properties) {
	}
	

}
