/*
 * Prepares a purchase order change document before it is applied by matching each OrderLine in the
 * input against existing lines of the same order through the getOrderLineList API, keyed by line
 * number, SKU counter and item ID. beforeEnterpriseOrderChange validates the input, stores the
 * header's EnterpriseCode, DocumentType, OrderNo and BuyerOrganizationCode in instance fields,
 * then hands the line list to updateEnterpiseOrderLines. A line with Action Create must have no
 * matching line with positive OrderedQty. Every other line must have exactly one such match, whose
 * OrderHeaderKey and OrderLineKey are copied onto it. The header fields must be set before the
 * helpers run, since the query builder and the error messages read them.
 */
package com.fenlatia.sterling.enterprise.oms.po;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaBeforeModifyPurchaseOrderAPI extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaBeforeModifyPurchaseOrderAPI.class);
	/**
	 * Header values copied from the current input's root element. They are overwritten on each
	 * call and read by getOrderLineListInput and the error messages, so they describe only the
	 * document most recently passed in.
	 */
	private String orderNo = "";
	private String documentType = "";
	private String buyerOrganizationCode = "";
	private String enterpriseCode = "";

	/**
	 * Throws YFSException before touching anything if the input is null or cannot be wrapped.
	 * Otherwise it edits the OrderLine elements in place and returns the wrapped document, which
	 * now carries the added keys and lacks the removed line numbering attributes.
	 */
	public Document beforeEnterpriseOrderChange(YFSEnvironment env, Document inXML) throws Exception {
		log.beginTimer("FenlatiaBeforeModifyPurchaseOrderAPI.beforeEnterpriseOrderChange");
		debug(log, "Started beforeEnterpriseOrderChange");

		YFCDocument ydInputDoc = null;
		YFCElement inputElem = null;

		if (YFCObject.isNull(inXML)) {
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005005",
					"A non XML message was received.");
		}

		ydInputDoc = YFCDocument.getDocumentFor(inXML);
		if (YFCDocument.isVoid(ydInputDoc)) {
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005005",
					"Unable to create YFCDocument for" + "given input org.w3c.dom.Document object.");
		}
		inputElem = ydInputDoc.getDocumentElement();
		verbose(log, "FenlatiaBeforeModifyPurchaseOrderAPI.beforeEnterpriseOrderChange Input XML: " + crlf + inputElem);
		// Read before any line is processed, because the lookup query for every line is built from
		// these values.
		enterpriseCode = inputElem.getAttribute("EnterpriseCode");
		documentType = inputElem.getAttribute("DocumentType");
		orderNo = inputElem.getAttribute("OrderNo");
		buyerOrganizationCode = inputElem.getAttribute("BuyerOrganizationCode");
		// Collects OrderLine elements at any depth under the root, not only direct children.
		YFCNodeList<YFCElement> ynlOrderLineList = ydInputDoc.getElementsByTagName("OrderLine");
		// An empty list is not an error: after a warning, the document is returned without edits.
		if (ynlOrderLineList.getLength() != 0) {
			updateEnterpiseOrderLines(env, ynlOrderLineList);
		} else {
			warn(log, "Change Order XML has no Order Lines.");
		}
		verbose(log, "FenlatiaBeforeModifyPurchaseOrderAPI.beforeEnterpriseOrderChange output XML" + crlf
				+ ydInputDoc.getDocumentElement());
		log.endTimer("FenlatiaBeforeModifyPurchaseOrderAPI.beforeEnterpriseOrderChange");
		return ydInputDoc.getDocument();
	}

	/**
	 * Walks the lines in document order and stops at the first failure. Lines before a failing one
	 * may already have been edited when the exception propagates.
	 */
	private void updateEnterpiseOrderLines(YFSEnvironment env, YFCNodeList<YFCElement> ynlOrderLineList)
			throws Exception {

		String strOrderLineAction = "";

		for (YFCElement yeOrderLine : ynlOrderLineList) {
			strOrderLineAction = yeOrderLine.getAttribute("Action", "");
			// Create is matched without regard to case. An absent Action defaults to an empty
			// string and takes the update path below.
			if (strOrderLineAction.equalsIgnoreCase("Create")) {
				int numberOfActiveLines = checkForActiveLines(env,yeOrderLine);
				// A new line is accepted only if no matching line with quantity exists. It then
				// skips updateOrderLine and receives no OrderHeaderKey or OrderLineKey.
				if(numberOfActiveLines == 0) {
					continue;
				} else {
					throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005010",
							"Duplicate OrderLine Element Present with same ItemId,JestaSku,JestaLineNo");
				}
			}
			updateOrderLine(env, yeOrderLine);
		}
	}

	/**
	 * Returns how many existing lines of this order match the line's keys and have OrderedQty
	 * above zero. As a side effect, it strips the line numbering attributes from the input line.
	 */
	private int checkForActiveLines(YFSEnvironment env, YFCElement yeOrderLine) {
		YFCElement yeOrderLineExtn = yeOrderLine.getChildElement("Extn");
		if (YFCObject.isNull(yeOrderLineExtn) || YFCElement.isVoid(yeOrderLineExtn)) {
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005010",
					"Extn child element not found for OrderLine");
		}

		// These attributes are removed before the validation below, so even a line that is later
		// rejected has already lost them.
		yeOrderLine.removeAttribute("PrimeLineNo");
		yeOrderLine.removeAttribute("ShipmentLineNo");
		yeOrderLine.removeAttribute("ShipmentSubLineNo");
		yeOrderLine.removeAttribute("SubLineNo");

		String erpLineNo = yeOrderLineExtn.getAttribute("ExtnJestaLineNo", "");
		// Falls back to CustomerLinePONo when ExtnJestaLineNo is absent or empty. The check below
		// fails only if both are empty or the SKU counter is empty.
		if (erpLineNo.isEmpty()) {
			erpLineNo = yeOrderLine.getAttribute("CustomerLinePONo", "");
		}
		String erpSKUCounter = yeOrderLineExtn.getAttribute("ExtnJestaSKUCounter", "");
		if (erpLineNo.isEmpty() || erpSKUCounter.isEmpty()) {
			String logString = "Jesta Line Number or SKU Counter not provided on /OrderLine/Extn as ExtnJestaLineNo and ExtnJestaSKUCounter !";
			error(log,logString);
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005010",
					"Missing required Extn attributes for OrderLine element."
							+ crlf + logString);
		}

		YFCElement yeOrderLineItem = yeOrderLine.getChildElement("Item");
		if (yeOrderLineItem == null || YFCElement.isVoid(yeOrderLineItem)) {
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005020",
					"Item child element not found for OrderLine!");
		}
		// A missing ItemID becomes an empty string and is still sent in the query.
		String itemID = yeOrderLineItem.getAttribute("ItemID", "");

		//Check for existing OrderLine with provided Jesta Line, SKU Sequence, and Item ID
		YFCDocument getOrderLineListTemplate = getOrderLineListOutputTemplate();
		YFCDocument getOrderListInputDoc = getOrderLineListInput(erpLineNo, erpSKUCounter, itemID);
		Document op = CommonUtil.invokeAPI(env, getOrderLineListTemplate.getDocument(),
				"getOrderLineList", getOrderListInputDoc.getDocument());
		YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
		ydApiOutput.getElementsByTagName("OrderLine");
		Element eleIpXml = op.getDocumentElement();
		// Only lines whose OrderedQty is greater than '0.00' count, so zero-quantity lines are
		// ignored. For example, returned quantities of 0.00 and 5.00 give a count of 1.
		NodeList nlOLStatus = FenlatiaXpathUtil.getNodeList(eleIpXml, "//OrderLineList/OrderLine[@OrderedQty>'0.00']");
		int numberOfActiveLines = nlOLStatus.getLength();

		return numberOfActiveLines;
	}

	/**
	 * Resolves a non-Create line to the single existing line that matches its keys and has
	 * positive OrderedQty, then writes that line's keys onto it. Zero or several matches throw
	 * YFSException with code EXTNCARE005030.
	 */
	private void updateOrderLine(YFSEnvironment env, YFCElement yeOrderLine) throws Exception {
		YFCElement yeOrderLineExtn = yeOrderLine.getChildElement("Extn");
		if (YFCObject.isNull(yeOrderLineExtn) || YFCElement.isVoid(yeOrderLineExtn)) {
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005010",
					"Extn child element not found for OrderLine");
		}

		yeOrderLine.removeAttribute("PrimeLineNo");
		yeOrderLine.removeAttribute("ShipmentLineNo");
		yeOrderLine.removeAttribute("ShipmentSubLineNo");
		yeOrderLine.removeAttribute("SubLineNo");

		String erpLineNo = yeOrderLineExtn.getAttribute("ExtnJestaLineNo", "");
		if (erpLineNo.isEmpty()) {
			erpLineNo = yeOrderLine.getAttribute("CustomerLinePONo", "");
		}
		String erpSKUCounter = yeOrderLineExtn.getAttribute("ExtnJestaSKUCounter", "");
		if (erpLineNo.isEmpty() || erpSKUCounter.isEmpty()) {
			String logString = "Jesta Line Number or SKU Counter not provided on /OrderLine/Extn as ExtnJestaLineNo and ExtnJestaSKUCounter !";
			error(log,logString);
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005010",
					"Missing required Extn attributes for OrderLine element."
							+ crlf + logString);
		}

		YFCElement yeOrderLineItem = yeOrderLine.getChildElement("Item");
		if (yeOrderLineItem == null || YFCElement.isVoid(yeOrderLineItem)) {
			throw new YFSException("Invalid Change Order Input XML Structure!", "EXTNCARE005020",
					"Item child element not found for OrderLine!");
		}
		String itemID = yeOrderLineItem.getAttribute("ItemID", "");

		// Same lookup as in checkForActiveLines, repeated here because non-Create lines never pass
		// through that method.
		YFCDocument getOrderLineListTemplate = getOrderLineListOutputTemplate();
		YFCDocument getOrderListInputDoc = getOrderLineListInput(erpLineNo, erpSKUCounter, itemID);
		Document op = CommonUtil.invokeAPI(env, getOrderLineListTemplate.getDocument(),
				"getOrderLineList", getOrderListInputDoc.getDocument());
		YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
		YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput.getElementsByTagName("OrderLine");
		Element eleIpXml = op.getDocumentElement();
		NodeList nlOLStatus = FenlatiaXpathUtil.getNodeList(eleIpXml, "//OrderLineList/OrderLine[@OrderedQty>'0.00']");
		int numberLinesFound = 0;
		if(nlOutputOrderLines!=null) {numberLinesFound = nlOLStatus.getLength();}

		// With no live match, the change has no line to target, so the whole document is rejected.
		if(numberLinesFound==0) {
			verbose(log,"No existing OrderLine's found for: DocumentType["+this.documentType+"]," +
					"EnterpriseCode["+this.enterpriseCode+"],"+
					"OrderNo["+this.orderNo+"],"+
					"ItemID["+itemID+"],"+
					"ExtnJestaLineNo["+erpLineNo+"],"+
					"ExtnJestaSKUSequenceNo["+erpSKUCounter+"]");
			String logString = "No existing OrderLine's found for: DocumentType["+this.documentType+"],"+
					"EnterpriseCode["+this.enterpriseCode+"],"+
					"OrderNo["+this.orderNo+"],"+
					"ItemID["+itemID+"],"+
					"ExtnJestaLineNo["+erpLineNo+"],"+
					"ExtnJestaSKUSequenceNo["+erpSKUCounter+"]";
			error(log,logString);
			throw new YFSException("No existing OrderLine's found for"+itemID, "EXTNCARE005030",logString);
		} else if(numberLinesFound>1) {
			// Two or more live lines sharing line number, SKU counter and item ID make the target
			// ambiguous, so the change is refused rather than applied to one of them.
			String logString = "Unable to find a PO Order Line for the given input attributes: "
					+ "DocumentType[" + documentType + "], "
					+ "EnterpriseCode[" + enterpriseCode + "], "
					+ "OrderNo[" + orderNo + "], "
					+ "ItemID[" + itemID + "], "
					+ "JestaLineNo[" + erpLineNo + "], "
					+ "JestaSKUCounter[" + erpSKUCounter + "]";
			error(log, logString);
			throw new YFSException("Invalid Change Order Input XML!",
					"EXTNCARE005030", numberLinesFound+" OrderLines found for the given Order input." + crlf + logString);
		} else {

			// Set required attributes to yeOrderLine
			Element yeOutputOrderLine = (Element) nlOLStatus.item(0);
			// The single filtered match supplies both keys. Lines whose OrderedQty is zero were
			// excluded by the XPath, so they can never be chosen here.
			yeOrderLine.setAttribute("OrderHeaderKey",yeOutputOrderLine.getAttribute("OrderHeaderKey"));
			yeOrderLine.setAttribute("OrderLineKey",yeOutputOrderLine.getAttribute("OrderLineKey"));
		}
	}

	//Input - getOrderLineList API
	private YFCDocument getOrderLineListInput(String erpLineNo, String erpSKUSequenceLineNo, String itemID) {
		// Builds the query as an OrderLine with Extn, Item and Order children. Matches are limited
		// to this order's DocumentType, EnterpriseCode and OrderNo, the given line number, SKU
		// counter and item ID, and the fixed ItemGroupCode, ProductClass and UnitOfMeasure values.
		YFCDocument inputDoc   = YFCDocument.createDocument("OrderLine");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement extnElm = ipDocElm.createChild("Extn");
		YFCElement itemElm = ipDocElm.createChild("Item");
		YFCElement ordElm = ipDocElm.createChild("Order");

		ipDocElm.setAttribute("DocumentType", this.documentType);
		ipDocElm.setAttribute("EnterpriseCode", this.enterpriseCode);
		//TODO Update logic for determining PROD/NONPROD item groups
		ipDocElm.setAttribute("ItemGroupCode", "PROD");
		extnElm.setAttribute("ExtnJestaLineNo", erpLineNo);
		extnElm.setAttribute("ExtnJestaSKUCounter", erpSKUSequenceLineNo);
		itemElm.setAttribute("ItemID", itemID);
		//TODO Confirm whether Product Class is required or not
		itemElm.setAttribute("ProductClass","1stQuality");
		itemElm.setAttribute("UnitOfMeasure","EACH");
		ordElm.setAttribute("DocumentType", this.documentType);
		ordElm.setAttribute("EnterpriseCode", this.enterpriseCode);
		ordElm.setAttribute("OrderNo", this.orderNo);

		return inputDoc;
	}

	//Input - Template for getOrderLineList API
	private YFCDocument getOrderLineListOutputTemplate() {

		// The output template limits the API response to the key attributes and OrderedQty, which
		// are the only values read from the result.
		YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
		YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderedQty", "");

		debug(log, "FenlatiaBeforeModifyPurchaseOrder:: getOrderLineList ::template :: " + crlf
				+ getOrderLineListTemplate.getString());

		return getOrderLineListTemplate;
	}
}
