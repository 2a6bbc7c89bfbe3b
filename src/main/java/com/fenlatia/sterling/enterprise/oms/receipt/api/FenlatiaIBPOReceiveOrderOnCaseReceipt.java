/*
 * Handles a case-receipt event by marking the received case as a received container on its
 * shipment through changeShipment, and returns that API's output. receivePOOnCaseReceipt validates
 * the event XML, takes the shipment key and case id, and copies the first ReceiptLine's quantity,
 * shipment line key and net weight into instance fields. getChangeShipmentInput then builds the
 * changeShipment input from those fields, so it must run after they are set. A missing Shipment,
 * ReceiptLines or ReceiptLine element raises a YFSException. A missing shipment key or case id
 * makes the method return the event XML as received.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * Custom API that allows WMS to change a shipment when a case is received
 * 
 * It is designed to service transaction RECEIVE_RECEIPT.0005
 * 
 * Event ON_CASE_RECEIPT
 * 
 * Event Handler Type API
 * 
 * Handler- com.fenlatia.sterling.enterprise.oms.receipt.api.FenlatiaIBPOReceiveOrderOnCaseReceipt
 * 
 * Marks the received case's container on the shipment as received through
 * changeShipment and returns the changeShipment output. When the ShipmentKey
 * or the case id is missing, the event XML is returned unchanged.
 */
public class FenlatiaIBPOReceiveOrderOnCaseReceipt extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaIBPOReceiveOrderOnCaseReceipt.class);

	/**
	 * These fields pass values from receivePOOnCaseReceipt to getChangeShipmentInput. Shipment key
	 * and container number are set on every call, while the four line values are set only on the
	 * changeShipment path, just before they are read.
	 */
	private String strContainerNo = "";
	private String strShipmentKey = "";
	private String strReceiptLineQty = "";
	private String strShipmentLineKey = "";
	private String strReceiptLineNetWeight = "";
	private String strReceiptLineNtWtUOM = "";

	// Method to mark the container of a received case as received on the shipment
	public Document receivePOOnCaseReceipt(YFSEnvironment env, Document inXML)
			throws Exception {

		log.beginTimer("FenlatiaIBPOReceiveOrderOnCaseReceipt.receivePOOnCaseReceipt");
		debug(log, "Started receivePOOnCaseReceipt");

		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = null;

		// A void document is rejected with EXTNCARE005005 before any attribute is read.
		if (!YFCDocument.isVoid(ydInputDoc)) {
			inputElem = ydInputDoc.getDocumentElement();
			verbose(log, new StringBuilder(
					"RECEIVER_ORDER.0005 ON_CASE_RECEIPT event XML:")
					.append(crlf).append(inputElem).toString());

			strShipmentKey = inputElem.getAttribute("ShipmentKey", "");
			strContainerNo = inputElem.getAttribute("CaseId", "");

			YFCElement yeReceiptShipmentElm = inputElem
					.getChildElement("Shipment");

			if (yeReceiptShipmentElm != null
					&& !YFCElement.isVoid(yeReceiptShipmentElm)) {

				// The root ShipmentKey takes precedence; the Shipment element's key is used only
				// when the root one is missing or empty.
				if (strShipmentKey.isEmpty()) {
					strShipmentKey = yeReceiptShipmentElm.getAttribute(
							"ShipmentKey", "");
				}

				YFCElement yeReceiptLinesElm = inputElem
						.getChildElement("ReceiptLines");

				if (yeReceiptLinesElm != null
						&& !YFCElement.isVoid(yeReceiptLinesElm)) {

					// getChildElement takes the first ReceiptLine, so for a receipt with several
					// lines only the first line's quantity, shipment line key and weight reach
					// changeShipment.
					YFCElement yeReceiptLineElm = yeReceiptLinesElm
							.getChildElement("ReceiptLine");
					if (yeReceiptLineElm != null
							&& !YFCElement.isVoid(yeReceiptLineElm)) {

						YFCDocument ydApiOutput = null;

						// The shipment key is checked before the case id, so when both are missing
						// only the shipment key warning is logged. Either missing value returns
						// the input document itself and no API is called.
						if (strShipmentKey.isEmpty()) {
							warn(log,
									"A ShipmentKey was not identified or passed in to the ON_CASE_RECEIPT event of the RECEIVE_RECEIPT.0005 transaction.");
							// We can't proceed without a shipment key
							ydApiOutput = ydInputDoc;
							debug(log, "Missing ShipmentKey, Returning ON_CASE_RECEIPT XML!");
						}
						// Nor without a container number
						else if (strContainerNo.isEmpty()) {
							warn(log,
									"Container Number was not identified or passed in to the ON_CASE_RECEIPT event of the RECEIVE_RECEIPT.0005 transaction.");
							
							ydApiOutput = ydInputDoc;
							debug(log, "Missing ContainerNo, Returning ON_CASE_RECEIPT XML!");
						}
						else {
							// Attributes absent from the line become empty strings and are sent
							// that way in the changeShipment input.
							strShipmentLineKey = yeReceiptLineElm
									.getAttribute("ShipmentLineKey", "");
							strReceiptLineQty = yeReceiptLineElm.getAttribute(
									"Quantity", "");
							strReceiptLineNetWeight = yeReceiptLineElm
									.getAttribute("NetWeight", "");
							strReceiptLineNtWtUOM = yeReceiptLineElm
									.getAttribute("NetWeightUom", "");

							// getChangeShipmentInput reads the fields set just above, so these
							// assignments must come first.
							YFCDocument ydChangeShipmentInput = getChangeShipmentInput();
							Document op = CommonUtil.invokeAPI(env,
									"changeShipment",
									ydChangeShipmentInput.getDocument());
							ydApiOutput = YFCDocument.getDocumentFor(op);
							debug(log, "Returning changeShipment Output XML!");
						}
						log.endTimer("FenlatiaIBPOReceiveOrderOnCaseReceipt.receivePOOnCaseReceipt");
						verbose(log, new StringBuilder(
								"FenlatiaIBPOReceiveOrderOnCaseReceipt API returning: ")
								.append(crlf).append(ydApiOutput.getString()).toString());

						return ydApiOutput.getDocument();
					} else {
						throw new YFSException(
								"Invalid Output Template XML defined for the RECEIVE.RECEIPT ON_CASE_RECEIPT transaction  and event!",
								"EXTNCARE005230",
								"/Receipt/ReceiptLines/ReceiptLine Element"
										+ "missing in the output template for the RECEIVE_RECEIPT.0005/"
										+ "ON_CASE_RECEIPT transaction/event.");
					}
				} else {
					throw new YFSException(
							"Invalid Output Template XML defined for the RECEIVE.RECEIPT ON_CASE_RECEIPT transaction  and event!",
							"EXTNCARE005220",
							"/Receipt/ReceiptLines Element "
									+ "missing in the output template for the RECEIVE_RECEIPT.0005/"
									+ "ON_CASE_RECEIPT transaction/event.");
				}
			} else {
				throw new YFSException(
						"Invalid Output Template XML defined for the RECEIVE.RECEIPT ON_CASE_RECEIPT transaction  and event!",
						"EXTNCARE005210",
						"/Receipt/Shipment Element "
								+ "missing in XML"
								+ "output template for the RECEIVE_RECEIPT.0005/"
								+ "ON_CASE_RECEIPT transaction/event.");
			}
		} else {
			throw new YFSException(
					"Invalid Output Template XML defined for the RECEIVE.RECEIPT ON_CASE_RECEIPT transaction  and event!",
					"EXTNCARE005005",
					"An invalid XML message was received.");
		}

	}

	/**
	 * Builds Shipment/Containers/Container/ContainerDetails/ContainerDetail with the case id as
	 * ContainerNo, IsReceived Y and the line's net weight and UOM on the container, and the line's
	 * quantity and shipment line key on the detail. For example, CaseId C1 with Quantity 12 and
	 * ShipmentLineKey K gives one Container C1 holding one ContainerDetail of quantity 12 for line
	 * K.
	 */
	private YFCDocument getChangeShipmentInput() {

		YFCDocument inputDoc = YFCDocument.createDocument("Shipment");
		YFCElement ipDocElm = inputDoc.getDocumentElement();

		YFCElement containersElm = ipDocElm.createChild("Containers");
		YFCElement containerElm = containersElm.createChild("Container");
		YFCElement containerDtls = containerElm.createChild("ContainerDetails");
		YFCElement containerDtl = containerDtls.createChild("ContainerDetail");

		ipDocElm.setAttribute("ShipmentKey", strShipmentKey);
		// Replace N on Containers, and later on ContainerDetails, asks changeShipment to add to
		// the existing lists rather than replace them, so other containers on the shipment are
		// kept.
		containersElm.setAttribute("Replace", "N");

		containerElm.setAttribute("ContainerNo", strContainerNo);
		containerElm.setAttribute("IsReceived", "Y");
		containerElm.setAttribute("ShipmentKey", strShipmentKey);
		containerElm.setAttribute("ContainerNetWeight", strReceiptLineNetWeight);
		containerElm.setAttribute("ContainerNetWeightUOM", strReceiptLineNtWtUOM);

		containerDtls.setAttribute("Replace", "N");

		containerDtl.setAttribute("Quantity", strReceiptLineQty);
		containerDtl.setAttribute("ShipmentLineKey", strShipmentLineKey);
		verbose(log, new StringBuilder("FenlatiaIBPOReceiveOrderOnCaseReceipt:: getChangeShipmentInput ::Input :: ").append(inputDoc.getString()).toString());
		return inputDoc;
	}
}
