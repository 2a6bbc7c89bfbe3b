/*
 * Reads a change-order XML, switches every OrderLine whose Action is SHORT to MODIFY, and gathers
 * those lines into one shortOrder request. For each such line it calls getReceiptList and keeps a
 * closeReceipt input for each returned Receipt, keyed by ReceiptHeaderKey. After the line loop it
 * calls shortOrder and then closeReceipt for each kept receipt. Header values read at the start
 * are held in instance fields, and every builder method reads them, so the builders depend on
 * shortPurchaseOrder having set those fields first. The input document, with its Actions changed,
 * is returned.
 */
package com.fenlatia.sterling.enterprise.oms.po;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;

public class FenlatiaShortPurchaseOrder extends FenlatiaBaseCustomAPI {
	/**
	 * create log object for FenlatiaShortPurchaseOrder Class.
	 */
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaShortPurchaseOrder.class);

	/**
	 * Header values copied from the input root by shortPurchaseOrder; each defaults to an empty
	 * string when the attribute is absent.
	 */
	private String orderNo = "";
	private String documentType = "";
	private String enterpriseCode = "";
	private String buyerOrganizationCode = "";
	private String sellerOrganizationCode = "";
	/**
	 * Falls back to the fixed default given in shortPurchaseOrder when the input has no
	 * ModificationReasonCode.
	 */
	private String modReasonCode = "";
	private String modReasonText = "";
	private String shipmentNo = "";
	/**
	 * closeReceipt inputs keyed by ReceiptHeaderKey, so a receipt returned for two SHORT lines is
	 * stored once, the later put replacing the earlier one.
	 */
	private HashMap<String, YFCDocument> alReceiptsToClose = new HashMap<String, YFCDocument>();

	public Document shortPurchaseOrder(YFSEnvironment env, Document inXML) throws Exception {
		log.beginTimer("shortPurchaseOrder");
		debug(log, "Started shortPurchaseOrder");

		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = null;
		boolean doCallShortOrder = true;
		if (!YFCDocument.isVoid(ydInputDoc)){

			inputElem = ydInputDoc.getDocumentElement();
			verbose(log, "shortPurchaseOrder Input XML:" + crlf + inputElem);

			enterpriseCode = inputElem.getAttribute("EnterpriseCode", "");
			documentType = inputElem.getAttribute("DocumentType", "");
			orderNo = inputElem.getAttribute("OrderNo", "");
			buyerOrganizationCode = inputElem.getAttribute("BuyerOrganizationCode", "");
			sellerOrganizationCode = inputElem.getAttribute("SellerOrganizationCode", "");
			shipmentNo = inputElem.getAttribute("ShipmentNo", "");

			modReasonCode = inputElem.getAttribute("ModificationReasonCode", "JestaModification");
			modReasonText = inputElem.getAttribute("ModificationReasonText", "");

			// Loop through a ChangeOrderInput Order or Shipment
			// 1) Loop through the OrderLine records looking for Action="SHORT"
			// 2) Pull a list of Receipts for each SHORTed line
			// 3) For SHORTed lines, close the corresponding Receipt records.
			// 4) for SHORTed lines, change the Action="MODIFY"

			YFCNodeList<YFCElement> nl = ydInputDoc.getElementsByTagName("OrderLine");

			// Create a single shortOrder input covering all SHORTed lines
			YFCDocument ydShortOrderInputDoc = getShortOrderInput();
			YFCElement yeShortOrderLinesElement = null;
			YFCElement yeShortOrderOrderLine = null;
			// With zero lines the loop below does nothing, so the null OrderLines element is never
			// touched, doCallShortOrder stays true and shortOrder is called with a header-only
			// request.
			if (nl == null || nl.getLength() == 0) {
				warn(log, "Short Change Order Input XML has no Order Lines.");
			} else {
				yeShortOrderLinesElement = ydShortOrderInputDoc.getDocumentElement().createChild("OrderLines");
			}

			for (YFCElement yeCurrOrderLine : nl) {
				// If the Action for the OrderLine is SHORT, then
				// query the Receipts for this OrderLineKey
				String action = yeCurrOrderLine.getAttribute("Action", "");
				// The match ignores case, so "short" also counts. Lines with any other Action are
				// left as they are and are not added to the shortOrder request.
				if (action.equalsIgnoreCase("SHORT")) {

					debug(log,
							"Resetting the OrderLine/@Action to \"" + "MODIFY"
									+ "\" in case the input XML is passed onto the changeOrder API.");
					// This edits the input document in place, and that document is the one
					// returned to the caller.
					yeCurrOrderLine.setAttribute("Action", "MODIFY");

					// Create shortOrder input
					yeShortOrderOrderLine = yeShortOrderLinesElement.createChild("OrderLine");
					// A missing key yields an empty string. The line is still added and its
					// receipts are still looked up, but the flag set below makes the method throw
					// after the loop.
					String olk = yeCurrOrderLine.getAttribute("OrderLineKey", "");
					yeShortOrderOrderLine.setAttribute("OrderLineKey", olk);
					yeShortOrderOrderLine.setAttribute("ReleaseNo", "0");
					
					// shortOrder must not be called when a line has no OrderLineKey
					if (olk.isEmpty())
						doCallShortOrder = false;
					
					// invoke getReceiptList to return the receipts associated
					// to this order line
					YFCDocument inputDoc = getReceiptListInput(yeCurrOrderLine);
					// The template limits the getReceiptList output to the Receipt fields that
					// getCloseReceiptInput later copies.
					YFCDocument opTemplate = getReceiptListOutputTemplate();

					Document getReceiptListOutputDoc = CommonUtil.invokeAPI(env, opTemplate.getDocument(),
							"getReceiptList", inputDoc.getDocument());

					YFCDocument ydGetReceiptListOutput = YFCDocument.getDocumentFor(getReceiptListOutputDoc);
					YFCNodeList<YFCElement> nlOpReceiptLines = ydGetReceiptListOutput.getElementsByTagName("Receipt");

					YFCElement yeOpenReceipt = null;
					// When no receipts come back, nothing is added to the close map for this line.
					if (nlOpReceiptLines == null || nlOpReceiptLines.getLength() == 0) {
						debug(log, "No open receipts found to close for [Order: " + orderNo + " Enterprise: "
								+ enterpriseCode + " DocumentType: " + documentType + " BuyerOrganizationCode: " + buyerOrganizationCode + " ]");
					} else {
						String receiptHeaderKey = null;
						// Append each open receipt onto a private map object
						// (declared) for later use
						for (YFCElement ye : nlOpReceiptLines) {
							yeOpenReceipt = ye;

							YFCDocument ydRctToClose = getCloseReceiptInput(yeOpenReceipt);
							receiptHeaderKey = ydRctToClose.getDocumentElement().getAttribute("ReceiptHeaderKey", "");
							// Receipts without a ReceiptHeaderKey all share the empty-string key,
							// so only the last of them is kept.
							alReceiptsToClose.put(receiptHeaderKey, ydRctToClose);
						}

					}
				}
			}

			// When the flag is false, neither shortOrder nor any closeReceipt runs. The
			// getReceiptList calls made in the loop have still happened.
			if(doCallShortOrder){
				// Call shortOrder after looping through OrderLines
				verbose(log, "shortOrder Input XML:" + crlf + ydShortOrderInputDoc.getString());
	
				debug(log, "Invoking com.yantra.api.omp.order.shortOrder API from method com.fenlatia.sterling.enterprise.oms.po.FenlatiaShortPurchaseOrder.shortPurchaseOrder().");
				Document op = CommonUtil.invokeAPI(env, "shortOrder", ydShortOrderInputDoc.getDocument());
				YFCDocument ydShortOrderOutput = YFCDocument.getDocumentFor(op);
	
				verbose(log, "shortOrder output XML:" + crlf + ydShortOrderOutput.getString());
	
				// Prep to close all open receipts
				Collection<YFCDocument> c = alReceiptsToClose.values();
	
				// Receipts are closed only after shortOrder returns, in HashMap iteration order,
				// which follows no fixed sequence.
				for (YFCDocument yeReceiptToClose : c) {
					// Each close is wrapped separately, so a failing receipt is logged and the
					// remaining receipts are still attempted; the failure is not passed to the
					// caller.
					try {
						closeOpenReceipt(env, yeReceiptToClose);
					} catch (Exception e) {
						error(log, "Failed closeReceipt on ReceiptHeaderKey: "
								+ yeReceiptToClose.getDocumentElement().getAttribute("ReceiptHeaderKey", ""));
						error(log, e.toString());
					}
				}
			}
			else{
				// The short order had an XML orderline without an OrderLine key in its XML
				error(log, "shortOrder XML:" + crlf + ydShortOrderInputDoc.getString());
				// The request text, an error code and a description go into the exception, so the
				// caller sees the exact shortOrder XML that held the blank key.
				throw new YFSException(
						ydShortOrderInputDoc.getString(),
						"EXTNCARE005110",
						"Invalid Change Order Input XML! shortOrder Input XML has an OrderLine with a blank/empty OrderLineKey.");	
			}

		}else{

			// Reached when the incoming document is void, before any field is set or any API is
			// called.
			throw new YFSException(
					"Invalid Change Order Input XML Structure!",
					"EXTNCARE005005",
					"A non XML message was received."
					);
		}

		// Reached only on success, because both throw paths leave the method before the timer is
		// ended.
		log.endTimer("shortPurchaseOrder");
		verbose(log, "Returning XML:" + crlf + ydInputDoc.getString());
		return ydInputDoc.getDocument();
	}

	/**
	 * Uses the header fields, so it must run after shortPurchaseOrder has read them from the
	 * input. OrderLines are appended later by the caller.
	 */
	private YFCDocument getShortOrderInput() {
		// shortOrder Input
		YFCDocument ydShortOrderInputDoc = YFCDocument.createDocument("ShortOrder");
		YFCElement yeShortOrderInputDocElm = ydShortOrderInputDoc.getDocumentElement();

		yeShortOrderInputDocElm.setAttribute("DocumentType", documentType);
		yeShortOrderInputDocElm.setAttribute("EnterpriseCode", enterpriseCode);
		yeShortOrderInputDocElm.setAttribute("ModificationReasonCode", modReasonCode);
		yeShortOrderInputDocElm.setAttribute("ModificationReasonText", modReasonText);
		yeShortOrderInputDocElm.setAttribute("OrderNo", orderNo);
		// Fixed to N, so shortOrder works from the listed lines rather than shorting all available
		// quantity.
		yeShortOrderInputDocElm.setAttribute("ShortForAllAvailableQty", "N");

		verbose(log, "FenlatiaShortPurchaseOrder:: getShortOrderInput ::" + crlf
				+ ydShortOrderInputDoc.getString());

		return ydShortOrderInputDoc;
	}

	/**
	 * The API output is discarded. Exceptions propagate to the per-receipt catch in
	 * shortPurchaseOrder.
	 */
	private void closeOpenReceipt(YFSEnvironment env, YFCDocument inputDoc) throws Exception {
		log.beginTimer("FenlatiaShortPurchaseOrder.closeOpenReceipt");
		verbose(log, "Input to closeReceipt from shortPurchaseOrder API:" + crlf + inputDoc.getString());

		CommonUtil.invokeAPI(env, "closeReceipt", inputDoc.getDocument());

		debug(log, "OrderNo: " + orderNo + " Closed ReceiptNo: "
				+ inputDoc.getDocumentElement().getAttribute("ReceiptNo", "") + crlf + " Closed ReceiptHeaderKey: "
						+ inputDoc.getDocumentElement().getAttribute("ReceiptHeaderKey", ""));

		log.endTimer("FenlatiaShortPurchaseOrder.closeOpenReceipt");
	}

	/**
	 * Combines the receipt's own identifiers with header fields from the input. ShipmentKey is
	 * written both on the Receipt root and on its Shipment child.
	 */
	private YFCDocument getCloseReceiptInput(YFCElement yeReceipt) {
		// closeReceipt Input
		YFCDocument inputDoc = YFCDocument.createDocument("Receipt");
		YFCElement ipDocElm = inputDoc.getDocumentElement();

		ipDocElm.setAttribute("DocumentType", documentType);
		ipDocElm.setAttribute("ReceiptHeaderKey",
				yeReceipt.getAttribute("ReceiptHeaderKey", ""));
		ipDocElm.setAttribute("ReceiptNo",
				yeReceipt.getAttribute("ReceiptNo", ""));
		ipDocElm.setAttribute("ReceivingNode",
				yeReceipt.getAttribute("ReceivingNode", ""));
		ipDocElm.setAttribute("ShipmentKey",
				yeReceipt.getAttribute("ShipmentKey", ""));

		// The Shipment child takes OrderNo, ShipmentNo and the organization code from the input
		// header, not from the receipt.
		YFCElement yeReceiptShipment = ipDocElm.createChild("Shipment");
		yeReceiptShipment.setAttribute("DocumentType", documentType);
		yeReceiptShipment.setAttribute("EnterpriseCode", enterpriseCode);
		yeReceiptShipment.setAttribute("OrderNo", orderNo);
		yeReceiptShipment.setAttribute("SellerOrganizationCode", sellerOrganizationCode);
		yeReceiptShipment.setAttribute("ShipmentNo", shipmentNo);
		yeReceiptShipment.setAttribute("ShipmentKey",
				yeReceipt.getAttribute("ShipmentKey", ""));

		verbose(log, "FenlatiaShortPurchaseOrder:: closeReceipt ::Input ::" + crlf
				+ inputDoc.getString());

		return inputDoc;
	}

	/**
	 * Filters by the line's OrderLineKey and OrderHeaderKey plus the header's OrderNo. Missing
	 * keys are sent as empty strings.
	 */
	private YFCDocument getReceiptListInput(YFCElement yeOrderLine) {
		debug(log, "Creating input to getReceiptList with OrderLine:" + crlf + yeOrderLine);

		// getReceiptList Input
		YFCDocument inputDoc = YFCDocument.createDocument("Receipt");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement ordElm = ipDocElm.createChild("Order");
		YFCElement rctLinesElm = ipDocElm.createChild("ReceiptLines");
		YFCElement rctLineElm = rctLinesElm.createChild("ReceiptLine");

		ipDocElm.setAttribute("DocumentType", documentType);
		ipDocElm.setAttribute("EnterpriseCode", enterpriseCode);
		// N keeps the lookup to current data rather than history tables.
		ipDocElm.setAttribute("ReadFromHistory", "N");

		rctLineElm.setAttribute("OrderLineKey",
				yeOrderLine.getAttribute("OrderLineKey", ""));
		rctLineElm.setAttribute("OrderHeaderKey",
				yeOrderLine.getAttribute("OrderHeaderKey", ""));

		ordElm.setAttribute("OrderNo", orderNo);
		ordElm.setAttribute("OrderHeaderKey",
				yeOrderLine.getAttribute("OrderHeaderKey", ""));

		verbose(log, "FenlatiaShortPurchaseOrder:: getReceiptList ::Input ::" + crlf
				+ inputDoc.getString());

		return inputDoc;
	}

	/**
	 * Attributes with empty values name the output fields to return. DocumentType is written with
	 * the current header value instead of a blank.
	 */
	private YFCDocument getReceiptListOutputTemplate() {
		YFCDocument getReceiptListTemplate = YFCDocument.createDocument("ReceiptList");
		YFCElement yeDocElm = getReceiptListTemplate.getDocumentElement();

		yeDocElm.setAttribute("TotalNumberOfRecords", "");
		YFCElement getReceiptListReceiptElement = yeDocElm.createChild("Receipt");
		getReceiptListReceiptElement.setAttribute("DocumentType", documentType);
		getReceiptListReceiptElement.setAttribute("EnterpriseCode", "");
		getReceiptListReceiptElement.setAttribute("OpenReceiptFlag", "");
		getReceiptListReceiptElement.setAttribute("ReceiptHeaderKey", "");
		getReceiptListReceiptElement.setAttribute("ReceiptNo", "");
		getReceiptListReceiptElement.setAttribute("ReceivingNode", "");
		getReceiptListReceiptElement.setAttribute("ShipmentKey", "");
		getReceiptListReceiptElement.setAttribute("Status", "");

		verbose(log, "FenlatiaShortPurchaseOrder:: getReceiptList ::template ::" + crlf
				+ getReceiptListTemplate.getString());

		return getReceiptListTemplate;
	}
}
