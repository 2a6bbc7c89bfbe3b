/*
 * Builds a Shipment document for a return of the quantities an order holds in status 3700.1,
 * without calling any API. The order's lines are read from the input, and each line's quantities
 * in that status are summed across its OrderStatus elements. Every line with a positive total
 * becomes a ShipmentLine carrying the order number, item key and line numbers. Header fields come
 * from the order root and from fixed values.
 */
package com.jalleno.oms.returns.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * Creating Return order (RO) for the items in Order Status 3700.1
 */
public class TWCCCreateROForAbandonedOrder {
	
	/** The Constant YFCLogCategory instance for logging */
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCCreateROForAbandonedOrder.class);
	
	public Document createROForAbandonedOrder(YFSEnvironment env, Document inXMl) throws XPathExpressionException {
		logger.debug("createROForAbandonedOrder inpDoc " + YFCDocument.getDocumentFor(inXMl).toString());
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMl);
		
		double statusQty = 0;
		String shipNode = "";
		String status = "";
		String statusQtyStr = "";
		
		YFCElement orderLineEle = null;
		YFCElement eleOrder = null;
		YFCElement shipmentLineEle = null;
		
		YFCNodeList<YFCElement> orderLineNodeList = null;
		YFCNodeList<YFCElement> orderLineStatus = null;
		
		YFCElement shipmentLinesEle = null;
		
		YFCDocument shipmentDocToCreateRO = YFCDocument.createDocument("Shipment");
		shipmentDocToCreateRO.getDocumentElement().setAttribute("DocumentType", "0003");
		shipmentDocToCreateRO.getDocumentElement().setAttribute("EnterpriseCode", inpDoc.getDocumentElement().getAttribute("EnterpriseCode"));
		// Fixed return reason and document type for every document built here; enterprise and
		// gift-recipient flag are copied from the order root.
		shipmentDocToCreateRO.getDocumentElement().setAttribute("ReturnReason", "007");
		shipmentDocToCreateRO.getDocumentElement().setAttribute("ReturnByGiftRecipient", inpDoc.getDocumentElement().getAttribute("ReturnByGiftRecipient"));
		
		eleOrder = inpDoc.getDocumentElement();
		// Lines are selected by the path /Order/OrderLines/OrderLine, so OrderLine elements
		// elsewhere in the input are not picked up.
		orderLineNodeList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",eleOrder);
		orderLineEle = (YFCElement) orderLineNodeList.item(0);
		logger.debug("orderLineNodeList length="+orderLineNodeList.getLength());
		if(orderLineNodeList.getLength()>0){
			// The ship node of the first line is used for the whole shipment; lines with other
			// nodes are not checked.
			shipmentDocToCreateRO.getDocumentElement().setAttribute("ShipNode", orderLineEle.getAttribute("ShipNode"));
			shipmentLinesEle = shipmentDocToCreateRO.getDocumentElement().createChild("ShipmentLines");
			
			for(YFCElement orderLineElement : orderLineNodeList) {
				logger.debug("orderLineEle="+orderLineElement.getString());
				//Get all OrderStatuses of the line; only Status 3700.1 is counted below
				orderLineStatus =  YXPath.getYFCNodeList("OrderStatuses/OrderStatus",orderLineElement);
				logger.debug("orderLineStatus length="+orderLineStatus.getLength());
				// Reset for each line so totals do not carry over between lines.
				statusQty = 0;
				for(YFCElement statusEle : orderLineStatus){
					status = statusEle.getAttribute("Status");
					logger.debug("status=="+status);
					// Exact string match, so a status such as 3700.10 is not counted; a matching
					// status with an empty or non-numeric StatusQty makes parseDouble throw.
					if(status.equals("3700.1")){
						statusQtyStr = statusEle.getAttribute("StatusQty");
						statusQty = statusQty + Double.parseDouble(statusQtyStr);
					}
					logger.debug("statusQty=="+statusQty);
				}
				if(statusQty > 0){
					shipmentLineEle = shipmentLinesEle.createChild("ShipmentLine");
					shipmentLineEle.setAttribute("OrderNo", inpDoc.getDocumentElement().getAttribute("OrderNo"));
					shipmentLineEle.setAttribute("ItemID", YXPath.getAttribute("Item/@ItemID",orderLineElement));
					shipmentLineEle.setAttribute("UnitOfMeasure", YXPath.getAttribute("Item/@UnitOfMeasure",orderLineElement));
					shipmentLineEle.setAttribute("ProductClass", YXPath.getAttribute("Item/@ProductClass",orderLineElement));
					// The cast truncates the summed total: StatusQty 2 and 1.5 give 3.5, written
					// as 3.
					shipmentLineEle.setAttribute("Quantity", (int)statusQty);
					shipmentLineEle.setAttribute("PrimeLineNo", orderLineElement.getAttribute("PrimeLineNo"));
					shipmentLineEle.setAttribute("SubLineNo", orderLineElement.getAttribute("SubLineNo"));
				}
			}
		}
		// With no order lines the result holds only header attributes; with lines but no positive
		// totals it also has an empty ShipmentLines element.
		logger.debug("shipmentDocToCreateRO="+shipmentDocToCreateRO.getString());
		return shipmentDocToCreateRO.getDocument();
	}

}
