/*
 * Enriches an inbound Receipt message so that each ReceiptLine carries the OrderHeaderKey and
 * OrderLineKey of its order line. handleInboundReceiptMessage looks up the order with
 * getOrderDetails and stamps its SellerOrganizationCode and ShipNode onto the Shipment. It then
 * stores a clone in the transaction under OriginalReceiptMessage, where
 * FenlatiaIBPOReceiveOrderOnSuccess later reads it, and resolves each line with getOrderLineList.
 * Header and line values reach the two private builders through instance fields, so the builders
 * must be called after the fields for the current line are set. A missing element or attribute, or
 * a line that matches anything other than exactly one order line, raises a YFSException and stops
 * the whole message.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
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

/*
 * Custom API to process the inbound Receipt messages
 * 
 * Sets the order's SellerOrganizationCode and ShipNode on the Receipt's Shipment,
 * stores a copy of the message in the transaction, and populates the OrderHeaderKey
 * and OrderLineKey on each ReceiptLine from getOrderLineList.
 * 
 * Designed to service the RECEIVE_RECEIPT.0005 transaction
 */
public class FenlatiaIBReceiptMessageHandler extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaIBReceiptMessageHandler.class);

	// Fields used in this API
	private String buyerOrganizationCode = "";
	/**
	 * documentType, enterpriseCode, orderNo, buyerOrganizationCode, sellerOrganizationCode and
	 * shipNode are set once per message and reused for every ReceiptLine lookup.
	 */
	private String documentType = "";
	private String enterpriseCode = "";
	/**
	 * itemID, primeLineNo and uom are overwritten for each ReceiptLine just before
	 * getOrderLineListInput reads them.
	 */
	private String itemID = "";
	private String orderNo = "";
	private String primeLineNo = "";
	private String receivingNode = "";
	private String sellerOrganizationCode = "";
	private String shipmentNo = "";
	private String shipNode = "";
	private String uom = "";

	// Process the Inbound receipt message, to set the orderheaderkey and orderlinekeys into the receipt message.
	public Document handleInboundReceiptMessage(YFSEnvironment env, Document inXML) throws Exception {

		log.beginTimer("FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage");
		debug(log, "Started FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage");
		YFCDocument ydInputDoc = null;
		YFCElement inputElem = null;

		// A null document is rejected before wrapping, and a void wrapper is rejected afterwards;
		// both cases use EXTNCARE005005.
		if (YFCObject.isNull(inXML)) {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005",
					"A non XML message was received.");
		}

		ydInputDoc = YFCDocument.getDocumentFor(inXML);
		if (YFCDocument.isVoid(ydInputDoc)) {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005",
					"Unable to create YFCDocument for given input org.w3c.dom.Document object.");
		}
		else {
			inputElem = ydInputDoc.getDocumentElement();
			verbose(log, new StringBuilder("FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage Input XML: ")
					.append(crlf).append(inputElem).toString());
		}

		// Get the minimum attributes required to identify an OrderLine 
		this.documentType = inputElem.getAttribute("DocumentType", "");
		this.shipmentNo = inputElem.getAttribute("ShipmentNo", "");

		// Get the Shipment element and attributes
		YFCElement yeReceiptShipmentElm = inputElem.getChildElement("Shipment");
		// The Shipment element is required because the order lookup keys come from it; without it
		// EXTNCARE005210 is thrown.
		if (yeReceiptShipmentElm != null && !YFCElement.isVoid(yeReceiptShipmentElm)) {
			this.buyerOrganizationCode      = yeReceiptShipmentElm.getAttribute("BuyerOrganizationCode", "");
			this.orderNo      				= yeReceiptShipmentElm.getAttribute("OrderNo", "");
			this.enterpriseCode             = yeReceiptShipmentElm.getAttribute("EnterpriseCode", "");
			
			log.debug("enterpriseCode-- "+this.enterpriseCode);
			
			log.debug("orderNo-- "+this.orderNo);
			
			log.debug("documentType-- "+this.documentType);

			YFCDocument inpgetOrDoc = YFCDocument.createDocument("Order");
			YFCElement inpgetOrElm = inpgetOrDoc.getDocumentElement();
			inpgetOrElm.setAttribute("EnterpriseCode", this.enterpriseCode);
			inpgetOrElm.setAttribute("OrderNo", this.orderNo);
			inpgetOrElm.setAttribute("DocumentType", this.documentType);
			// The template limits getOrderDetails output to the two attributes that are copied
			// onto the Shipment below.
			String tmpgetOrdXML = "<Order SellerOrganizationCode='' ShipNode=''/>";

			YFCDocument orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil
					.invokeAPI(env,
							YFCDocument.getDocumentFor(tmpgetOrdXML).getDocument(),
							"getOrderDetails", inpgetOrDoc.getDocument()));

			YFCElement orderEle = orderDoc.getDocumentElement();
			String stlSellOrg = orderEle.getAttribute("SellerOrganizationCode");
			String stlShipNode = orderEle.getAttribute("ShipNode");
			
			log.debug("stlSellOrg-- "+stlSellOrg);
			
			log.debug("stlShipNode-- "+stlShipNode);

			// These values overwrite any SellerOrganizationCode and ShipNode the sender put on the
			// Shipment.
			yeReceiptShipmentElm.setAttribute("SellerOrganizationCode",
					stlSellOrg);
			yeReceiptShipmentElm.setAttribute("ShipNode", stlShipNode);

			log.debug("Updated XML: " + ydInputDoc.toString());

			// The clone is taken after the Shipment is updated but before the ReceiptLines are
			// edited. It therefore still holds PrimeLineNo and the other line-number attributes,
			// and lacks the keys added later.
			env.setTxnObject("OriginalReceiptMessage",
					FenlatiaXMLUtil.cloneDocument(ydInputDoc));

			// Read back from the Shipment so the fields match the values just set from the order.
			this.sellerOrganizationCode = yeReceiptShipmentElm.getAttribute("SellerOrganizationCode", "");
			
			this.shipNode = yeReceiptShipmentElm.getAttribute("ShipNode", "");
			// Take the ShipmentNo from the Shipment element if the Receipt has none
			if (this.shipmentNo.isEmpty()){
				this.shipmentNo = yeReceiptShipmentElm.getAttribute("ShipmentNo", "");
			}
		}
		else {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005210",
					"/Receipt/Shipment Element missing in XML message received.");
		}

		// Receipt Line Processing
		YFCElement yeReceiptLinesElm = inputElem.getChildElement("ReceiptLines");
		if (yeReceiptLinesElm != null && !YFCElement.isVoid(yeReceiptLinesElm)) {
			// getElementsByTagName finds ReceiptLine elements at any depth under ReceiptLines, and
			// each one is resolved with its own getOrderLineList call.
			YFCNodeList<YFCElement> receiptLineList = yeReceiptLinesElm.getElementsByTagName("ReceiptLine");
			for (YFCElement yeReceiptLineElm : receiptLineList) {
				if (yeReceiptLineElm != null && !YFCElement.isVoid(yeReceiptLineElm)) {
					// Get the minimum attributes required to identify an OrderLine
					this.itemID          	= yeReceiptLineElm.getAttribute("ItemID", "");
					this.primeLineNo        = yeReceiptLineElm.getAttribute("PrimeLineNo", "");
					// UOM defaults to EACH when not given
					this.uom        		= yeReceiptLineElm.getAttribute("UnitOfMeasure", "EACH");
					// Validate attributes
					if (this.primeLineNo.isEmpty()) {
						// PrimeLineNo is mandatory because it is sent as ExtnJestaLineNo to match
						// the order line.
						throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005230",
								"/Receipt/ReceiptLines/ReceiptLine/@PrimeLineNo attribute missing in XML message received.");
					}
					// Remove the line number attributes before receiving
					yeReceiptLineElm.removeAttribute("PrimeLineNo");
					// PrimeLineNo was copied into the field above, so dropping these attributes
					// from the line does not affect the lookup that follows.
					yeReceiptLineElm.removeAttribute("ShipmentLineNo");	
					yeReceiptLineElm.removeAttribute("ShipmentSubLineNo");	
					yeReceiptLineElm.removeAttribute("SubLineNo");	
						
				}
				else {
					throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005230",
							"/Receipt/ReceiptLines/ReceiptLine Element missing in XML message received.");
				}
			    // Get the OrderLineKey for the ReceiptLine from OMS
				YFCDocument getOrderLineListTemplate = getOrderLineListOutputTemplate();
				// Both builders read the fields set for this line, so these calls must stay after
				// the attribute reads above.
				YFCDocument getOrderListInputDoc = getOrderLineListInput();
				Document op = CommonUtil.invokeAPI(env, getOrderLineListTemplate.getDocument(), "getOrderLineList", getOrderListInputDoc.getDocument());
				YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
				YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput.getElementsByTagName("OrderLine");
				// Only order lines with an ordered quantity greater than 0.00
				Element eleIpXml = op.getDocumentElement();
				// XPath 1.0 compares the attribute and the string literal as numbers, so a line
				// with OrderedQty 0.00 or 0 is excluded and one with 5.00 is kept.
				NodeList nlOLStatus=FenlatiaXpathUtil.getNodeList(eleIpXml, "//OrderLineList/OrderLine[@OrderedQty>'0.00']");
				int numberLinesFound = 0;
				// The count comes from the filtered list; if the unfiltered list is null, the
				// count stays 0 and the line is rejected.
				if (nlOutputOrderLines != null) {
					numberLinesFound = nlOLStatus.getLength();
				}
				// Exactly one positive-quantity line must match. For example, two open lines with
				// the same ExtnJestaLineNo and item give a count of 2 and throw EXTNCARE005240, as
				// does a count of 0.
				if (numberLinesFound != 1) {
					String logString = new StringBuilder(
							"Unable to find an OrderLine for the given input attributes: DocumentType[").append(this.documentType).append("], ").
							append("EnterpriseCode[").append(this.enterpriseCode).append("], OrderNo[").append(this.orderNo).append("], ").
							append("ItemID[").append(this.itemID).append("], ShipNode[").append(this.shipNode).append("], ExtnJestaLineNo/").
							append("PrimeLineNo[").append(this.primeLineNo).append("]")
							.toString();
					error(log, logString);
					throw new YFSException("Invalid Receipt Input XML!", "EXTNCARE005240", numberLinesFound +" OrderLines found for the given Receipt input." + crlf + logString);
				}
				Element yeOutputOrderLine = (Element) nlOLStatus.item(0);
				yeReceiptLineElm.setAttribute("OrderHeaderKey", yeOutputOrderLine.getAttribute("OrderHeaderKey"));
				yeReceiptLineElm.setAttribute("OrderLineKey", yeOutputOrderLine.getAttribute("OrderLineKey"));
			}
		}
		else {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005220",
					"/Receipt/ReceiptLines Element missing in XML message received.");
		}
		log.endTimer("FenlatiaIBReceiptMessageHandler.handleInboundReceiptMessage");
		verbose(log, new StringBuilder("Returning XML:").append(crlf).append(ydInputDoc.getString()).toString());
		return ydInputDoc.getDocument();
	}

	// Create a generic input xml for getOrderLineList.
	 
	private YFCDocument getOrderLineListInput() {
		// Set the input for the API call
		YFCDocument inputDoc = YFCDocument.createDocument("OrderLine");
		// Builds a getOrderLineList query that matches on the line's ExtnJestaLineNo, ItemID and
		// UnitOfMeasure, the fixed ProductClass 1stQuality and ItemGroupCode PROD, and the ship
		// node and order identifiers on both the OrderLine and its Order child. For example,
		// PrimeLineNo 3, ItemID A1 and no UnitOfMeasure query ExtnJestaLineNo 3, ItemID A1 and
		// UnitOfMeasure EACH.
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement extnElm = ipDocElm.createChild("Extn");
		YFCElement itemElm = ipDocElm.createChild("Item");
		YFCElement ordElm = ipDocElm.createChild("Order");
		// Document Level attributes
		ipDocElm.setAttribute("DocumentType", this.documentType);
		ipDocElm.setAttribute("EnterpriseCode", this.enterpriseCode);
		ipDocElm.setAttribute("ItemGroupCode","PROD");
		ipDocElm.setAttribute("ShipNode", this.shipNode);
		// Extn element attributes
		extnElm.setAttribute("ExtnJestaLineNo", this.primeLineNo);
		// Item element attributes
		itemElm.setAttribute("ItemID", this.itemID);
		// Product class defaults to 1stQuality
		itemElm.setAttribute("ProductClass", "1stQuality");
		itemElm.setAttribute("UnitOfMeasure", this.uom);
		// Order element attributes
		ordElm.setAttribute("BuyerOrganizationCode", this.buyerOrganizationCode);
		ordElm.setAttribute("DocumentType", this.documentType);
		ordElm.setAttribute("EnterpriseCode", this.enterpriseCode);
		ordElm.setAttribute("OrderNo", this.orderNo);
		ordElm.setAttribute("ShipNode", this.shipNode);
		ordElm.setAttribute("SellerOrganizationCode", this.sellerOrganizationCode);
		verbose(log, new StringBuilder("FenlatiaIBReceiptMessageHandler:: getOrderLineListInput ::Input :: ").append(crlf).append(inputDoc.getString()).toString());
		return inputDoc;
	} 
	
	// Create a generic output template for getOrderLineList.
	private YFCDocument getOrderLineListOutputTemplate() {
		// Restricts getOrderLineList output to the two keys copied onto the ReceiptLine and to
		// OrderedQty, which the XPath filter in handleInboundReceiptMessage needs.
		YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
		YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderedQty", "");
		verbose(log, new StringBuilder("FenlatiaIBReceiptMessageHandler:: getOrderLineListTemplate ::template :: ").append(getOrderLineListTemplate.getString()).toString());
		return getOrderLineListTemplate;
	}
}
