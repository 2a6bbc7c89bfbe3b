/*
 * Prepares an inbound shipment message before it is created. It checks that the document has
 * shipment lines, switches the shipment action to create-or-modify, and links every ShipmentLine
 * to the single order line it belongs to. The header attributes read in
 * beforeEnterpriseCreateInboundShipment are kept in instance fields. updateShipmentLine also
 * stores the per-line order number, product class and unit of measure in fields, so
 * getOrderLineListInput must run only after both sets have been filled for the current line. Each
 * line costs one getOrderLineList call, and the OrderHeaderKey and OrderLineKey it returns are
 * written back onto the line in place.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaBeforeCreateTOInboundShipmentFromeSPS extends FenlatiaBaseCustomAPI {
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaBeforeCreateTOInboundShipmentFromeSPS.class);
	private String strOrderNo = "";
	private String strDocumentType = "";
	private String strBuyerOrganizationCode = "";
	private String strEnterpriseCode = "";
	private String strShipNode = "";
	private String strSellerOrganizationCode = "";
	private String strReceivingNode = "";
	private String strOrderHeaderKey = "";
	private String strProductClass = "";
	private String strUnitOfMeasure = "";
	private HashMap<String, String> itemToOLKmap = new HashMap<String, String>();

	/**
	 * Edits docInXML in place and returns the same document. A void input fails with
	 * EXTNCARE005330, and an input without any ShipmentLine fails with EXTNCARE005310, so no order
	 * lookup happens in either case.
	 */
	public Document beforeEnterpriseCreateInboundShipment(
			YFSEnvironment env, Document docInXML) throws Exception {
		int iShipLineLength = 0;

		log.beginTimer("beforeEnterpriseCreateInboundShipment");
		debug(log, "Started beforeEnterpriseCreateInboundShipment");
		Element eleInXML = null;

		if (!YFCCommon.isVoid(docInXML)) {

			eleInXML = docInXML.getDocumentElement();
			verbose(log, "beforeEnterpriseCreateInboundShipment Input XML: "
					+ crlf + eleInXML);

			// These header values are kept in fields because getOrderLineListInput copies them
			// into every order line query and the error message in updateShipmentLine reports
			// them.
			strDocumentType = eleInXML.getAttribute("DocumentType");
			strEnterpriseCode = eleInXML.getAttribute("EnterpriseCode");
			strBuyerOrganizationCode = eleInXML
					.getAttribute("BuyerOrganizationCode");
			strSellerOrganizationCode = eleInXML
					.getAttribute("SellerOrganizationCode");
			strReceivingNode = eleInXML.getAttribute("ReceivingNode");
			strShipNode = eleInXML.getAttribute("ShipNode");
			// Removes / Unsets Confirm Ship Flag
			eleInXML.setAttribute("Action", "Create-Modify");
			eleInXML.removeAttribute("ConfirmShip");

			// getElementsByTagName matches ShipmentLine elements at any depth, not just under
			// /Shipment/ShipmentLines, so every such element in the message is resolved.
			NodeList nl = docInXML.getElementsByTagName("ShipmentLine");
			iShipLineLength = nl.getLength();

			if (iShipLineLength != 0) {
				// Any line whose order line cannot be resolved throws out of here, so the shipment
				// is rejected as a whole rather than passed on with some lines unlinked.
				updateEnterpiseInboundShipmentLines(env, nl);
				
				NodeList containerList = docInXML.getElementsByTagName("Container");
				// A shipment without containers is still returned; only a warning is logged.
				if(containerList == null || containerList.getLength() == 0)
				{
					warn(log, "Create Inbound Shipment XML has no Containers!");
				}
				
				verbose(log,
						"beforeEnterpriseCreateInboundShipment output: " + crlf
								+ docInXML);

			} else {
				error(log,
						"Create Inbound Shipment XML has no Shipment Lines.");
				YFSException mainYFSE = new YFSException(
						"Invalid Create Shipment Input XML Structure!",
						"EXTNCARE005310",
						"Input XML does not have any /Shipment/ShipmentLines/ShipmentLine elements.");
				throw mainYFSE;
			}

		} else {
			
			YFSException mainYFSE = new YFSException(
					"Invalid Create Shipment Input XML Structure!",
					"EXTNCARE005330",
					"A non XML message was received.");
			throw mainYFSE;
		}

		debug(log, "End beforeEnterpriseCreateInboundShipment");
		log.endTimer("beforeEnterpriseCreateInboundShipment");
		log.debug("Final Input to confirmShipment API is "
				+ XMLUtil.getXMLString(docInXML));
		return docInXML;
	}

	/**
	 * The updateEnterpiseInboundShipmentLines method iterates and processes each
	 * ShipmentLine element, removes ShipmentLineNo and sets OrderHeaderKey and
	 * OrderLineKey attributes
	 * 
	 * @param env
	 * @param nl
	 * @throws Exception
	 */
	private void updateEnterpiseInboundShipmentLines(YFSEnvironment env,
			NodeList nl) throws Exception {
		// Lines are handled in document order, and an exception on one line stops the loop with
		// the earlier lines already modified in the document.
		int iShipLineLength = nl.getLength();
		Element eleShipmentLine = null;

		log.debug("Number of shipment lines is:" + iShipLineLength);

		// Goes through each ShipmentLine
		for (int i = 0; i < iShipLineLength; ++i) {
			eleShipmentLine = ((Element) nl.item(i));
			updateShipmentLine(env, eleShipmentLine);
		}
	}

	/**
	 * Updates each shipment line
	 * 
	 * @param env
	 * @param eleShipmentLine
	 * @throws Exception
	 */
	private void updateShipmentLine(YFSEnvironment env, Element eleShipmentLine)
			throws Exception {

		log.debug("Inside #&^*&^*^(*&(*&(*&(^*&^%&^(*&(*)(*)(*)*)*)(*^*&%&%^$^%$^%$^%$^%&^*&(*&)(*)(*)&(*^%^$^%#$%#@$%#%$^");
		// strOrderNo is overwritten for every line, so each query and error message uses the order
		// number of the line being processed.
		String strItemID = eleShipmentLine.getAttribute("ItemID");
		strOrderNo = eleShipmentLine.getAttribute("OrderNo");
		// Line numbering and customer attributes from the incoming message are dropped, because
		// the line is matched to an order line by item, order and node attributes instead.
		eleShipmentLine.removeAttribute("ShipmentLineNo");
		eleShipmentLine.removeAttribute("ShipmentSubLineNo");
		eleShipmentLine.removeAttribute("ShipToCustomerId");
		// Defaults ProductClass and UnitOfMeasure when missing
		if (YFCCommon.isVoid(eleShipmentLine
				.getAttribute("ProductClass"))) {
			eleShipmentLine.setAttribute("ProductClass",
					"1stQuality");
		}

		if (YFCCommon.isVoid(eleShipmentLine
				.getAttribute("UnitOfMeasure"))) {
			eleShipmentLine.setAttribute(
					"UnitOfMeasure", "EACH");
		}

		// These are read after defaulting, so the order line query always carries a product class
		// and unit of measure; for example, a line without ProductClass searches with 1stQuality.
		strProductClass = eleShipmentLine.getAttribute("ProductClass");
		strUnitOfMeasure = eleShipmentLine.getAttribute("UnitOfMeasure");

		// Get Order Line List template
		YFCDocument getOrderLineListTemplate = getOrderLineListOutputTemplate();

		// Get Order Line list prepared
		YFCDocument getOrderListInputDoc = getOrderLineListInput(strItemID);

		// Call getOrderLineList API
		Document op = CommonUtil.invokeAPI(env,
				getOrderLineListTemplate.getDocument(), "getOrderLineList",
				getOrderListInputDoc.getDocument());
		YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);

		// Get Order Line List
		YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput
				.getElementsByTagName("OrderLine");

		int numberLinesFound = 0;

		// Get length of Order Lines
		if (nlOutputOrderLines != null) {
			numberLinesFound = nlOutputOrderLines.getLength();
		}

		// Exactly one match is required. Zero means nothing fits the item, order and node
		// combination, and two or more means the match is ambiguous; either way the count goes
		// into the exception, for example "2 OrderLines found for the given Order input."
		if (numberLinesFound != 1) {
			error(log,
					"Unable to determine an OrderLine for the given input attributes: DocumentType["
							+ strDocumentType + "]," + "EnterpriseCode["
							+ strEnterpriseCode + "],strOrderNo[" + strOrderNo
							+ "],ItemID[" + strItemID + "],ShipNode["
							+ strShipNode + "],ReceivingNode["
							+ strReceivingNode + "]");

			YFSException mainYFSE = new YFSException(
					"Invalid Create Shipment Input XML!", "EXTNCARE005330",
					numberLinesFound + " OrderLines found for the given Order input.");

			throw mainYFSE;
		}

		// Get First order line element from list
		YFCElement yeOutputOrderLine = nlOutputOrderLines.item(0);

		// The empty-string default means a missing key is written to the line as an empty
		// attribute instead of being left absent.
		strOrderHeaderKey = yeOutputOrderLine.getAttribute("OrderHeaderKey", "");
		String strOrderLineKey = yeOutputOrderLine.getAttribute("OrderLineKey", "");

		eleShipmentLine.setAttribute("OrderHeaderKey",
				strOrderHeaderKey);

		// Sets OrderLineKey
		eleShipmentLine.setAttribute("OrderLineKey",
				strOrderLineKey);
		// Records the resolved key per item ID; a later line with the same item replaces the
		// earlier entry.
		itemToOLKmap.put(strItemID, strOrderLineKey);
	}

	/**
	 * Prepares input for getOrderLineList
	 * 
	 * @param strItemID
	 * @return YFCDocument
	 */
	private YFCDocument getOrderLineListInput(String strItemID) {
		// Create input for fetching Order Line from matching data
		YFCDocument inputDoc = YFCDocument.createDocument("OrderLine");

		// The query nests Item and Order elements under OrderLine, so a match must fit the
		// line-level nodes, the item's identity and the order's header organizations together.
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement itemElm = ipDocElm.createChild("Item");
		YFCElement ordElm = ipDocElm.createChild("Order");

		// Adds OrderLine and Item Attributes
		ipDocElm.setAttribute("DocumentType",
				strDocumentType);
		ipDocElm.setAttribute("EnterpriseCode",
				strEnterpriseCode);
		// Only order lines in the PROD item group are searched.
		ipDocElm.setAttribute("ItemGroupCode", "PROD");
		ipDocElm.setAttribute("ReceivingNode", strReceivingNode);
		ipDocElm.setAttribute("ShipNode", strShipNode);
		itemElm.setAttribute("ItemID", strItemID);
		itemElm.setAttribute("ProductClass",
				strProductClass);
		itemElm.setAttribute("UnitOfMeasure",
				strUnitOfMeasure);

		// Adds Order Attributes
		ordElm.setAttribute("DocumentType", strDocumentType);
		ordElm.setAttribute("EnterpriseCode",
				strEnterpriseCode);
		ordElm.setAttribute("OrderNo", strOrderNo);

		ordElm.setAttribute("SellerOrganizationCode",
				strSellerOrganizationCode);

		ordElm.setAttribute("BuyerOrganizationCode",
				strBuyerOrganizationCode);

		verbose(log,
				"FenlatiaBeforeCreateInboundShipment:: getOrderLineList ::Input :: "
						+ crlf + inputDoc.getString());

		log.debug("getOrderList input XML::"
				+ XMLUtil.getXMLString(inputDoc.getDocument()));

		return inputDoc;
	}

	/**
	 * Prepares template for getOrderLineList
	 * 
	 * @return YFCDocument
	 */
	private YFCDocument getOrderLineListOutputTemplate() {
		// setup template for getOrderLineList
		YFCDocument getOrderLineListTemplate = YFCDocument
				.createDocument("OrderLineList");
		// The template limits the getOrderLineList output to the keys that updateShipmentLine
		// copies back onto the shipment line.
		YFCElement getLineListOrderLineElement = getOrderLineListTemplate
				.getDocumentElement().createChild("OrderLine");
		// setting getOrderLineList API Dependency
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");

		verbose(log,
				"FenlatiaBeforeCreateInboundShipment:: getOrderLineList ::template :: "
						+ crlf + getOrderLineListTemplate.getString());

		return getOrderLineListTemplate;
	}
}
