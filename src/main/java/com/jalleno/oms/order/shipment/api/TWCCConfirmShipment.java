/*
 * Splits an incoming shipment confirmation into a cancellation of short quantities on the order
 * release and a confirmation of the quantities actually shipped. confirmShipment takes the first
 * Shipment and its first ShipmentLines, and determineAPIsToBeInvoked scans the lines to set the
 * two instance flags. With both short and shipped quantity, it sets a transaction object and sends
 * changeRelease an OrderRelease document built by prepareChangeReleaseInput,
 * appendShipLineLevelDetails, createReleaseLines and createReleaseLine; with only short quantity,
 * that same document goes to a service instead. If any quantity was shipped,
 * updateConfirmShipmentXML then trims the caller's document in place before it is passed to
 * confirmShipment.
 */
package com.jalleno.oms.order.shipment.api;

import com.jalleno.oms.util.TWCCBaseApi;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Document;

public class TWCCConfirmShipment extends TWCCBaseApi {
	
	/** The LOG for this class */
	private static final YFCLogCategory LOG = YFCLogCategory.instance(TWCCConfirmShipment.class);
	
	/** Determine if changeRelease API has to be invoked */
	private boolean invokeChangeRelease = false;
	
	/** Determine if confirmShipment API has to be invoked */  
	private boolean invokeConfirmShipment = false;

	/**
	 * Transaction object key, set to YES just before changeRelease runs when a shipment has both
	 * short and shipped quantities.
	 */
	private static final String CONFIRM_SHIPMENT_TXN_OBJECT_KEY = "WMSCancel";
	private static final String TWCC_SET_WMS_CANCEL_HOLD = "TWCCSetWMSCancelHold";
	private static final String SHORTAGE_QTY_ATTRIBUTE = "ShortageQty";
	private static final String QUANTITY_ATTRIBUTE = "Quantity";
	private static final String CHANGE_RELEASE_API = "changeRelease";
	private static final String CONFIRM_SHIPMENT_API = "confirmShipment";
	private static final String SELECT_METHOD_WAIT = "WAIT";
	private static final String MODIFICATION_REASON_TEXT = "ModificationReasonText";
	private static final String OUT_OF_STOCK = "Out of Stock";
	private static final String MODIFICATION_REASON_CODE = "ModificationReasonCode";
	private static final String AUTO_404 = "AUTO_404";
	private static final String CURRENCY_ATTRIBUTE = "Currency";
	private static final String CARRIER_SERVICE_CODE_ATTRIBUTE = "CarrierServiceCode";
	private static final String CARRIER_ACCOUNT_NO_ATTRIBUTE = "CarrierAccountNo";
	private static final String SHIP_NODE_ATTRIBUTE = "ShipNode";
	private static final String SELLER_ORGANIZATION_CODE_ATTRIBUTE = "SellerOrganizationCode";
	private static final String ENTERPRISE_CODE_ATTRIBUTE = "EnterpriseCode";
	private static final String YES = "Yes";
	private static final String Y = "Y";
	private static final String DOCUMENT_TYPE_ATTRIBUTE = "DocumentType";
	private static final String CANCEL = "CANCEL";
	private static final String MODIFY = "MODIFY";
	private static final String ACTION_ATTRIBUTE = "Action";
	private static final String ORDER_RELEASE_ELEMENT = "OrderRelease";
	private static final String SHIPMENT_LINE = "ShipmentLine";
	private static final String SHIPMENT_LINES = "ShipmentLines";
	private static final String SHIPMENT = "Shipment";

	/**
	 * Cancels shortage quantities on the release and confirms the shipped
	 * quantities.
	 * 
	 * @param env
	 * @param inDoc
	 * @return always null
	 */
	public Document confirmShipment(final YFSEnvironment env, final Document inDoc) {
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Confirm Shipment Input " 
					+ XMLUtil.getXMLString(inDoc));
		}
		
		final YFCDocument inXML = YFCDocument.getDocumentFor(inDoc);
		
		// Input without a Shipment element skips all calls and falls through to the null return.
		if (!YFCCommon.isVoid(inXML) 
				&& inXML.getElementsByTagName(SHIPMENT) != null 
				&& inXML.getElementsByTagName(SHIPMENT).getLength() > 0) {
			
			// getElementsByTagName searches all descendants, so only the first Shipment in
			// document order is handled; any further Shipment elements are ignored.
			final YFCElement shpElement = (YFCElement) inXML.getElementsByTagName(SHIPMENT).item(0);
			
			if(!YFCCommon.isVoid(shpElement) 
					&& shpElement.getElementsByTagName(SHIPMENT_LINES) != null
					&& shpElement.getElementsByTagName(SHIPMENT_LINES).getLength() > 0) {
				
				// Only the first ShipmentLines block feeds both the flag scan and the later line
				// trimming.
				final YFCElement shpLinesElement = (YFCElement) shpElement.getElementsByTagName(SHIPMENT_LINES).item(0);
				/*
				 * Invoke changeRelease and confirmShipment only if shortage and 
				 * regular quantities are present respectively 
				 */
				determineAPIsToBeInvoked(shpLinesElement);
				
				// changeRelease must run before updateConfirmShipmentXML, because
				// prepareChangeReleaseInput reads every ShipmentLine, including those the trimming
				// step later removes.
				if(invokeChangeRelease) { 
					if(invokeConfirmShipment) {
						// The value is read back at once only for the debug log; it is set on this
						// path alone, not when only short quantity exists.
						env.setTxnObject(CONFIRM_SHIPMENT_TXN_OBJECT_KEY , YES);
						LOG.debug("WMS Shipment Cancel Env Object Value :" + (String) env.getTxnObject(CONFIRM_SHIPMENT_TXN_OBJECT_KEY));
						invokeAPI(env, CHANGE_RELEASE_API, prepareChangeReleaseInput(shpElement).getDocument());
					} else { // If there's no regular quantity, invoke a service to set the WMS cancel hold
						// With short quantity but nothing shipped, the same OrderRelease document
						// goes to the named service rather than to the changeRelease API.
						invokeService(env, TWCC_SET_WMS_CANCEL_HOLD, prepareChangeReleaseInput(shpElement).getDocument());
					}
				}
				// Runs after any changeRelease call, on the caller's own document, which
				// updateConfirmShipmentXML changes in place.
				if(invokeConfirmShipment) {
					updateConfirmShipmentXML(shpLinesElement);
					invokeAPI(env, CONFIRM_SHIPMENT_API, inXML.getDocument()); 
				}
			}
		}
		
		// Results of the invoked APIs and service are discarded.
		return null;
	}
	
	/**
	 * Sets the flags for the APIs to invoke from the line quantities.
	 * 
	 * @param shpLinesElement
	 */
	private void determineAPIsToBeInvoked(final YFCElement shpLinesElement) {
		
		final YFCNodeList<YFCElement> shpLines = shpLinesElement.getElementsByTagName(SHIPMENT_LINE);
		
		if(!YFCCommon.isVoid(shpLines) && shpLines.getLength() > 0) {
			for(int i=0; i<shpLines.getLength(); i++) {
				final YFCElement shpLineElement = (YFCElement) shpLines.item(i);
				final String shortageQty = shpLineElement.getAttribute(SHORTAGE_QTY_ATTRIBUTE);
				final String quantity = shpLineElement.getAttribute(QUANTITY_ATTRIBUTE);
				
				// isNumber is checked before createDouble so malformed text is skipped instead of
				// throwing. The flags only ever get switched on here, so one qualifying line is
				// enough: lines (Quantity 3, ShortageQty 0) and (Quantity 0, ShortageQty 2) set
				// both flags.
				if(shortageQty != null && NumberUtils.isNumber(shortageQty) 
						&& NumberUtils.createDouble(shortageQty) > 0) {
					invokeChangeRelease = true; 
				} 
				if(quantity != null && NumberUtils.isNumber(quantity) 
						&& NumberUtils.createDouble(quantity) > 0) {
					invokeConfirmShipment = true;
				}
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Invoke changeRelease: " + invokeChangeRelease
					+ "Invoke confirmShipment: " + invokeConfirmShipment);
		}
	}
	
	/**
	 * Builds the changeRelease input that cancels the shortage quantities.
	 * 
	 * @param shipmentElement
	 * @return the OrderRelease document
	 */
	private YFCDocument prepareChangeReleaseInput(final YFCElement shipmentElement) {
		
		final YFCDocument orderRelease = YFCDocument.createDocument(ORDER_RELEASE_ELEMENT);
		// MODIFY action with Override Y on the release header; each line then carries its own
		// CANCEL action.
		orderRelease.getDocumentElement().setAttribute(ACTION_ATTRIBUTE, MODIFY);
		orderRelease.getDocumentElement().setAttribute(DOCUMENT_TYPE_ATTRIBUTE, shipmentElement.getAttribute(DOCUMENT_TYPE_ATTRIBUTE));
		orderRelease.getDocumentElement().setAttribute("Override", Y);
		orderRelease.getDocumentElement().setAttribute(ENTERPRISE_CODE_ATTRIBUTE, shipmentElement.getAttribute(ENTERPRISE_CODE_ATTRIBUTE));
		orderRelease.getDocumentElement().setAttribute(SELLER_ORGANIZATION_CODE_ATTRIBUTE, 
				shipmentElement.getAttribute(SELLER_ORGANIZATION_CODE_ATTRIBUTE));
		orderRelease.getDocumentElement().setAttribute(SHIP_NODE_ATTRIBUTE, shipmentElement.getAttribute(SHIP_NODE_ATTRIBUTE));
		orderRelease.getDocumentElement().setAttribute(CARRIER_ACCOUNT_NO_ATTRIBUTE, 
				shipmentElement.getAttribute(CARRIER_ACCOUNT_NO_ATTRIBUTE));
		orderRelease.getDocumentElement().setAttribute(CARRIER_SERVICE_CODE_ATTRIBUTE, 
				shipmentElement.getAttribute(CARRIER_SERVICE_CODE_ATTRIBUTE));
		orderRelease.getDocumentElement().setAttribute(CURRENCY_ATTRIBUTE, shipmentElement.getAttribute(CURRENCY_ATTRIBUTE));
		// Every cancellation built here carries the same fixed reason code and text.
		orderRelease.getDocumentElement().setAttribute(MODIFICATION_REASON_CODE, AUTO_404);
		orderRelease.getDocumentElement().setAttribute(MODIFICATION_REASON_TEXT, OUT_OF_STOCK);
		orderRelease.getDocumentElement().setAttribute("SelectMethod", SELECT_METHOD_WAIT);
		
		if(!YFCCommon.isVoid(shipmentElement) 
				&& shipmentElement.getElementsByTagName(SHIPMENT_LINES) != null
				&& shipmentElement.getElementsByTagName(SHIPMENT_LINES).getLength() > 0) {
			
			final YFCElement shipmentLinesElement = (YFCElement) shipmentElement.getElementsByTagName(SHIPMENT_LINES).item(0);
			/* 
			 * Append Order Detail Attributes from Shipment Lines (any one) 
			 */
			appendShipLineLevelDetails(orderRelease, shipmentLinesElement);
			// OrderLines is created only when a ShipmentLines block exists, so a shipment without
			// lines yields a header-only release.
			createReleaseLines(orderRelease.getDocumentElement().createChild("OrderLines"), shipmentLinesElement);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Generated Input XML for changeReleaseAPI " 
					+ XMLUtil.getXMLString(orderRelease.getDocument()));
		}
		return orderRelease;
	}
	
	/**
	 * Copies the order and release keys of the first shipment line to the
	 * release header.
	 * 
	 * @param orderRelease
	 * @param shpLinesElement
	 */
	private void appendShipLineLevelDetails(final YFCDocument orderRelease, final YFCElement shpLinesElement) {
		
		if(!YFCCommon.isVoid(shpLinesElement) 
				&& shpLinesElement.getElementsByTagName(SHIPMENT_LINE) != null 
				&& shpLinesElement.getElementsByTagName(SHIPMENT_LINE).getLength() > 0) {
			
			// Only the first ShipmentLine in document order supplies the order and release keys
			// for the whole release header.
			final YFCElement shpLineElement = (YFCElement) shpLinesElement.getElementsByTagName(SHIPMENT_LINE).item(0);
			orderRelease.getDocumentElement().setAttribute("OrderNo", shpLineElement.getAttribute("OrderNo"));
			orderRelease.getDocumentElement().setAttribute("ReleaseNo", shpLineElement.getAttribute("ReleaseNo"));
			orderRelease.getDocumentElement().setAttribute("ShipAdviceNo", shpLineElement.getAttribute("ShipAdviceNo"));
			orderRelease.getDocumentElement().setAttribute("OrderHeaderKey", shpLineElement.getAttribute("OrderHeaderKey"));
			orderRelease.getDocumentElement().setAttribute("OrderReleaseKey", shpLineElement.getAttribute("OrderReleaseKey"));
			
		}
	}
	
	/**
	 * Creates one release line per shipment line.
	 * 
	 * @param releaseLinesElement
	 * @param shpLinesElement
	 */
	private void createReleaseLines(final YFCElement releaseLinesElement, final YFCElement shpLinesElement) {
		
		final YFCNodeList<YFCElement> shpLines = shpLinesElement.getElementsByTagName(SHIPMENT_LINE);
		if(!YFCCommon.isVoid(shpLines) && shpLines.getLength() > 0) {
			for(int i=0; i<shpLines.getLength(); i++) {
				// Every ShipmentLine becomes an OrderLine, including lines with no shortage, which
				// are given ChangeInQuantity 0.
				createReleaseLine(releaseLinesElement.createChild("OrderLine"), (YFCElement) shpLines.item(i));
			}
		}
	}
	
	/**
	 * Fills a release line that cancels the shortage quantity of the shipment
	 * line.
	 * 
	 * @param releaseLine
	 * @param shpLineElement
	 */
	private void createReleaseLine(final YFCElement releaseLine, final YFCElement shpLineElement) {
		
		releaseLine.setAttribute(ACTION_ATTRIBUTE, CANCEL);
		/* 
		 * Attributes copied from Shipment/ShipmentLines/ShipmentLine
		 */
		releaseLine.setAttribute("OrderHeaderKey", shpLineElement.getAttribute("OrderHeaderKey"));
		releaseLine.setAttribute("OrderLineKey", shpLineElement.getAttribute("OrderLineKey"));
		releaseLine.setAttribute("PrimeLineNo", shpLineElement.getAttribute("PrimeLineNo"));
		releaseLine.setAttribute("SubLineNo", shpLineElement.getAttribute("SubLineNo"));
		final String shortageQty = shpLineElement.getAttribute(SHORTAGE_QTY_ATTRIBUTE);
		if(shortageQty != null && NumberUtils.isNumber(shortageQty) 
				&& NumberUtils.createDouble(shortageQty) > 0) {
			// The raw attribute text is prefixed with a minus sign rather than negating the parsed
			// number, so ShortageQty "2" gives "-2" and "2.0" gives "-2.0".
			releaseLine.setAttribute("ChangeInQuantity", 
					("-" + shpLineElement.getAttribute(SHORTAGE_QTY_ATTRIBUTE)));
		} else {
			// Missing, non-numeric, zero or negative shortage all yield a change of 0.
			releaseLine.setAttribute("ChangeInQuantity", 0L);
		}
		
		// The Item child identifies the product by ItemID, UnitOfMeasure and ProductClass copied
		// from the shipment line.
		final YFCElement releaseOrderLineItem = releaseLine.createChild("Item");
		releaseOrderLineItem.setAttribute("ItemID", shpLineElement.getAttribute("ItemID"));
		releaseOrderLineItem.setAttribute("UnitOfMeasure", shpLineElement.getAttribute("UnitOfMeasure"));
		releaseOrderLineItem.setAttribute("ProductClass", shpLineElement.getAttribute("ProductClass"));
	}
	
	/**
	 * Removes the shipment lines without a positive quantity.
	 * 
	 * @param shpLinesElement
	 */
	private void updateConfirmShipmentXML(final YFCElement shpLinesElement) {
		
		// The descendant list is used only to confirm at least one ShipmentLine exists; the
		// removal loop below walks direct children instead.
		final YFCNodeList<YFCElement> shipmentLineList = shpLinesElement.getElementsByTagName(SHIPMENT_LINE);
		if(!YFCCommon.isVoid(shipmentLineList) && shipmentLineList.getLength() > 0) {
			// Every direct child element is checked, whatever its tag name.
			final YFCIterable<YFCElement> children = shpLinesElement.getChildren();
			while (children.hasNext()) {
				final YFCElement shipmentLine = (YFCElement) children.next();
				final String quantity = shipmentLine.getAttribute(QUANTITY_ATTRIBUTE);
				// A line is dropped when Quantity is null or parses to zero or less; non-numeric
				// text is kept. For example "0" and "-1" are removed, "3" and "abc" stay.
				if(quantity == null || (NumberUtils.isNumber(quantity) 
						&& NumberUtils.createDouble(quantity) <= 0)) {
					shpLinesElement.removeChild(shipmentLine);
					LOG.debug("removing shipmentLine from its parent");
				}
			}
		}
	}
	
}
