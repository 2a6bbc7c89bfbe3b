/*
 * Turns an order release input into an OrderRelease message addressed to Jesta and posts it
 * through FenlatiaEntPostChangeReleaseToJestaSync. In the message, each order line carries an
 * OrderStatus whose StatusQty is the negated total of its BackOrderedFrom quantities. A
 * transaction object keyed by ENT_CAN_RELEASE_EVENT_ plus the OrderReleaseKey stops the post when
 * it is set to Y. In every path the method returns the input document, not the message it built.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessChangeRelease extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(ProcessChangeRelease.class);


	/**
	 * Builds an OrderRelease message from the input order, sets the back ordered quantity as a negative StatusQty on
	 * each order line and posts it to Jesta.
	 */
	public Document processChangeRelease(YFSEnvironment env, Document inXML) throws Exception {
		log.beginTimer("processChangeRelease");

		Element inputElem = inXML.getDocumentElement();

		log.debug("processChangeRelease Input XML: " + XMLUtil.getElementXMLString(inputElem));
		Document docOrderRelease = null;

		// getDocumentElement gives null only for a document without a root, and such input is
		// rejected with error code CRIERR005005.
		if (inputElem == null) {
			throw new YFSException("Invalid ON_SUCCESS Input XML Structure!", "CRIERR005005",
					"A non XML message was received.");
		} else {
			docOrderRelease = XMLUtil.createDocument("OrderRelease");

			Element eleOrderRelease = docOrderRelease.getDocumentElement();

			String	ork = inputElem.getAttribute("OrderReleaseKey");
			// The flag is read from the transaction environment; a missing entry or any value
			// other than the exact string Y lets the message be built and posted.
			String	obj = (String) env.getTxnObject(new StringBuilder("ENT_CAN_RELEASE_EVENT_").append(ork).toString());
			if ((null == obj) || (!obj.equals("Y"))) {
				eleOrderRelease.setAttribute("MessageDestination", "Jesta");

				Element eleOrder = docOrderRelease.createElement("Order");
				eleOrderRelease.appendChild(eleOrder);
				// The new Order element takes the attributes of the input root, so the Jesta
				// message carries the order header values.
				XMLUtil.copyAttributes(eleOrder, inputElem);

				// get the OrderLine List Node whose each node is to be inserted under the xml
				Element eleOrderLinesSRC = (Element) inputElem.getElementsByTagName("OrderLines").item(0);
				Element eleOrderLinesDST = docOrderRelease.createElement("OrderLines");
				eleOrderRelease.appendChild(eleOrderLinesDST);
				XMLUtil.copyElement(docOrderRelease, eleOrderLinesSRC, eleOrderLinesDST);

				// Obtain all order lines
				NodeList nlOrderLine = eleOrderRelease.getElementsByTagName("OrderLine");
				Element eleOrderLine = null;
				NodeList nlBackOrderedFrom = null;
				Element eleBackOrderedFrom = null;
				String strBackOrderedQty = "";
				Element eleStatusBrkUpForBackOrderedQty = null;
				int iOrderLine = nlOrderLine.getLength();
				int iBackOrderedFromLength = 0;
				for (int iLoopCntrl = 0; iLoopCntrl < iOrderLine; iLoopCntrl++) {
					// Both quantities are reset for each line so one line's back orders never add
					// into the next.
					double dBackOrderedQtyNew = 0;
					double dBackOrderedQtyOld = 0;
					eleOrderLine = (Element) nlOrderLine.item(iLoopCntrl);

					// get all BackOrderedFrom nodes to obtain the sum of BackOrderedQuantity
					nlBackOrderedFrom = eleOrderLine.getElementsByTagName("BackOrderedFrom");
					iBackOrderedFromLength = nlBackOrderedFrom.getLength();
					// create OrderStatuses node
					Element eleOrderStatuses = XMLUtil.createChild(eleOrderLine, "OrderStatuses");
					// create child for Order Statuses
					Element eleOrderStatus = XMLUtil.createChild(eleOrderStatuses, "OrderStatus");

					// Sums each BackOrderedFrom quantity of the line, for example 2 and 3.5 give
					// 5.5; a line with none keeps a total of 0.
					for (int iInnerLoopCntrl = 0; iBackOrderedFromLength > iInnerLoopCntrl; iInnerLoopCntrl++) {
						eleBackOrderedFrom = (Element) nlBackOrderedFrom.item(iInnerLoopCntrl);
						strBackOrderedQty = eleBackOrderedFrom.getAttribute("BackOrderedQuantity");
						dBackOrderedQtyOld = Double.parseDouble(strBackOrderedQty);
						dBackOrderedQtyNew = dBackOrderedQtyNew + dBackOrderedQtyOld;
					}
					// convert double to string

					strBackOrderedQty = "-" + String.valueOf(dBackOrderedQtyNew);

					// set StatusQty on OrderStatus
					eleOrderStatus.setAttribute("StatusQty", strBackOrderedQty);

					// remove the StatusBreakupForBackOrderedQty node
					eleStatusBrkUpForBackOrderedQty = (Element) eleOrderLine.getElementsByTagName("StatusBreakupForBackOrderedQty").item(0);
					// The first StatusBreakupForBackOrderedQty under the line is detached from the
					// outgoing line once its quantities have been summed.
					eleOrderLine.removeChild(eleStatusBrkUpForBackOrderedQty);

				}
				CommonUtil.invokeService(env, "FenlatiaEntPostChangeReleaseToJestaSync", docOrderRelease);
			} else {
				eleOrderRelease.setAttribute("ReleaseEventNestedInvocation", "Y");
				// When the flag is Y nothing is posted and the input goes back unchanged.
				return inXML;
			}

			log.debug("processChangeRelease output: " + XMLUtil.getXMLString(docOrderRelease));

			log.endTimer("processChangeRelease");
		}

		return inXML;
	}
}
