package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

/**Marks shipments of international orders and sets the E4X order id
 * as the OrderNo on the shipment lines.
 */

public class TWCCIsInternationalOrder implements YIFCustomApi {

	private static final YFCLogCategory LOGGER = YFCLogCategory
			.instance(TWCCIsInternationalOrder.class);

	/**
	 * Only the first shipment line's OrderNo is looked up, yet every shipment line is rewritten
	 * from that order's Extn.
	 */
	public Document isInternationalOrder(YFSEnvironment env, Document inXML) {
		LOGGER.debug("Started isInternationalOrder check");

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);

		YFCNodeList<YFCElement> shipmentLineNodeList = inputDoc.getDocumentElement()
				.getElementsByTagName("ShipmentLine");


		/*Invoke getOrderDetails on the first order no*/
		YFCElement shipmentLineEle = null;

		if (!YFCCommon.isVoid(shipmentLineNodeList)) {
			if (shipmentLineNodeList != null && shipmentLineNodeList.getLength() > 0) {
				shipmentLineEle = shipmentLineNodeList.item(0);
			}
		}

		YFCDocument getOrdDetlIP = YFCDocument.createDocument("Order");
		getOrdDetlIP.getDocumentElement().setAttribute("OrderNo", shipmentLineEle.getAttribute("OrderNo"));
		// The lookup uses a fixed document type and enterprise code, whatever the shipment
		// carries.
		getOrdDetlIP.getDocumentElement().setAttribute("DocumentType", "0001");
		getOrdDetlIP.getDocumentElement().setAttribute("EnterpriseCode", "FENLATIA.COM");


		// The template limits getOrderDetails output to the Extn element, the only part read
		// below.
		YFCDocument getOrdDetTmp = YFCDocument.createDocument("Order");
		getOrdDetTmp.getDocumentElement().createChild("Extn");

		env.setApiTemplate("getOrderDetails", getOrdDetTmp.getDocument());

		YFCDocument retOrdDetl = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderDetails", getOrdDetlIP.getDocument()));

		YFCElement extnElement = retOrdDetl.getDocumentElement().getChildElement("Extn");

		// Cleared after the call so other getOrderDetails calls in this environment get their
		// usual output.
		env.clearApiTemplate("getOrderDetails");

		//Check if the order has this flag marked
		if (!YFCCommon.isVoid(extnElement)) {
			// Only Y, in either case, marks the order as international.
			if (extnElement != null && extnElement.getAttribute("ExtnIsIntlOrder").equalsIgnoreCase("Y")) {

				// Retrieve ExtnIntlE4XOrderID and set it as the OrderNo on the shipment lines
				String extnIntlE4XOrderID = extnElement.getAttribute("ExtnIntlE4XOrderID");
				if (!YFCCommon.isVoid(shipmentLineNodeList)) {
					for (YFCElement shipmentLineElement : shipmentLineNodeList) {
						shipmentLineElement.setAttribute("OrderNo", extnIntlE4XOrderID);
					}
				}
				//Set the flag IsInternationalShipment = Y to be picked up in later logic
				inXML.getDocumentElement().setAttribute("IsInternationalShipment", "Y");
			}
		}


		// Serializes the whole document on every call.
		LOGGER.debug("End isInternationalOrder check" + YFCDocument.getDocumentFor(inXML).toString());

		return inXML;
	}


	@Override
	public void setProperties(Properties arg0) throws Exception {}

}
