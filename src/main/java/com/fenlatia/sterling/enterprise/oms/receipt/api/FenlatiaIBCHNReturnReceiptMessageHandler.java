/*
 * Handles an inbound return-receipt message. It validates the Receipt structure and turns each
 * ReceiptLine into an adjustInventory Item that adds HELD supply at the receiving node. All lines
 * are applied in one adjustInventory call, and then one HELD Supply adjustment message per line is
 * published through the FenlatiaEntOBCANGLSync service. The reason code for both comes from a
 * common-code lookup made before validation. Per-line values pass from the loop to
 * getAdjustInventoryInput through instance fields, and the input document is returned after being
 * stored in the transaction under OriginalReceiptMessage.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class FenlatiaIBCHNReturnReceiptMessageHandler extends
		FenlatiaBaseCustomAPI {
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaIBCHNReturnReceiptMessageHandler.class);

	/**
	 * Per-line working fields; after the loop they hold the last line's values, except
	 * receivingNode and shipNode, which are set once per message.
	 */
	private String itemID = "";
	private String receivingNode = "";
	private String shipNode = "";
	private String uom = "";
	private String receiptLineQty = "";
	private String rmaNumber = "";
	private String wmsTranDate = "";
	private String wmsTranNumber = "";

	public Document handleIBReturnReceipt(YFSEnvironment env, Document inXML)
			throws Exception {
		log.beginTimer("FenlatiaIBReturnReceiptMessageHandler.handleIBReturnReceipt");
		debug(log, "Started handleIBReturnReceipt");
		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = null;
		List<String> lineItemIDs = new ArrayList<String>();
		List<String> lineQtys = new ArrayList<String>();
		// The trimmed result is the ReasonCode in both the adjustInventory input and the published
		// messages.
		String style_Release_Hold = FenlatiaEntReleaseUtil
				.prepIpNCallCommonCodeList(env, "RETURN_ADJUSTMENT_RC",
						"DEFAULT", "RETURN_ADJUSTMENT").trim();
		if (!YFCDocument.isVoid(ydInputDoc)) {
			inputElem = ydInputDoc.getDocumentElement();
			verbose(log, "handleIBReturnReceipt Input XML:" + crlf
					+ inputElem);

			// A clone is stored first; after publishing, the same key is overwritten with the
			// input document itself.
			env.setTxnObject("OriginalReceiptMessage",
					FenlatiaXMLUtil.cloneDocument(ydInputDoc));

			receivingNode = inputElem.getAttribute("ReceivingNode", "");

			YFCElement yeReceiptShipmentElm = inputElem
					.getChildElement("Shipment");

			if (yeReceiptShipmentElm != null
					&& !YFCElement.isVoid(yeReceiptShipmentElm)) {

				shipNode = yeReceiptShipmentElm.getAttribute("ShipNode",
						"");

				// A ReceivingNode on the Receipt root wins; the Shipment's ReceivingNode is used
				// only when the root one is missing or empty.
				if (receivingNode.isEmpty()) {
					receivingNode = yeReceiptShipmentElm.getAttribute(
							"ReceivingNode", "");
				}

			} else {
				throw new YFSException("Invalid Receipt Input XML Structure!",
						"EXTNCARE005210",
						"/Receipt/Shipment Element missing in XML message received.");
			}

			YFCElement yeReceiptLinesElm = inputElem
					.getChildElement("ReceiptLines");
			if (yeReceiptLinesElm != null
					&& !YFCElement.isVoid(yeReceiptLinesElm)) {

				YFCElement receiptLines = YXPath.getYFCElement(
						"/Receipt/ReceiptLines", inputElem);
				YFCNodeList<YFCElement> nlRLs = YXPath.getYFCNodeList(
						"//ReceiptLine", receiptLines);
				YFCElement yeReceiptLineElm;

				// Each line's Item XML is appended as text, and the whole Items string is parsed
				// once after the loop, so every line is validated before any inventory is
				// adjusted.
				StringBuffer sBuffer = new StringBuffer("<Items>");
				
				for (Iterator iterator = nlRLs.iterator(); iterator.hasNext();) {

					yeReceiptLineElm = (YFCElement) iterator.next();
					if (yeReceiptLineElm != null
							&& !YFCElement.isVoid(yeReceiptLineElm)) {

						YFCElement yeReceiptLineExtnElm = yeReceiptLineElm
								.getChildElement("Extn");
						if (yeReceiptLineExtnElm == null
								|| YFCElement.isVoid(yeReceiptLineExtnElm)) {

							throw new YFSException(
									"Invalid Receipt Input XML Structure!",
									"EXTNCARE005230",
									"/Receipt/ReceiptLines/ReceiptLine/Extn Element missing in XML message received.");
						}

						itemID = yeReceiptLineElm.getAttribute("ItemID",
								"");

						rmaNumber = yeReceiptLineExtnElm.getAttribute(
								"ExtnRMANumber", "");
						wmsTranDate = yeReceiptLineExtnElm.getAttribute(
								"ExtnWMSTransactionDate", "");
						wmsTranNumber = yeReceiptLineExtnElm.getAttribute(
								"ExtnWMSTransactionNumber", "");

						receiptLineQty = yeReceiptLineElm.getAttribute(
								"Quantity", "");
						// A missing UnitOfMeasure defaults to EACH for adjustInventory; the
						// published message always uses EACH.
						uom = yeReceiptLineElm.getAttribute(
								"UnitOfMeasure", "EACH");
						
						// Add the HELD supply adjustment for this line to the adjustInventory input
						
						if(itemID.contains("WMS"))
						{
							throw new YFSException(
								"Invalid Change Adjustment XML !",
								"EXTNCARE005005",
								"Adjustment XML having either blank ReasonCode"
										+ " or Item with WMS_");
						}
						
						// Reads itemID, receiptLineQty, uom, receivingNode and the WMS fields just
						// set above, so those assignments must come first.
						YFCDocument getAdjustInventoryInputDoc = getAdjustInventoryInput(style_Release_Hold);
						String rmaReceiptLine = getAdjustInventoryInputDoc.toString();
						// Removes the XML declaration so the fragment can sit inside the Items
						// wrapper.
						rmaReceiptLine = rmaReceiptLine.replaceAll(
								"\\<\\?xml(.+?)\\?\\>", "").trim();
						sBuffer.append(rmaReceiptLine);
						// The lists keep each line's item and quantity because the fields are
						// overwritten by the next line.
						lineItemIDs.add(itemID);
						lineQtys.add(receiptLineQty);

					} else {
						throw new YFSException(
								"Invalid Receipt Input XML Structure!",
								"EXTNCARE005230",
								"/Receipt/ReceiptLines/ReceiptLine Element missing in XML message received.");
					}
				}
				sBuffer.append("</Items>");
				String adjustmentInputRMA = sBuffer.toString();
				Document docadjustmentInputRMA = XmlUtils.createFromString(adjustmentInputRMA);
				// A single adjustInventory call covers every receipt line.
				CommonUtil.invokeAPI(env, "adjustInventory",
						docadjustmentInputRMA);

			} else {
				throw new YFSException("Invalid Receipt Input XML Structure!",
						"EXTNCARE005220",
						"/Receipt/ReceiptLines Element missing in XML message received.");
			}
		} else {
			throw new YFSException("Invalid Receipt Input XML Structure!",
					"EXTNCARE005005", "A non XML message was received.");
		}

		YFCDocument ydAdjInvOp = null;

		// Publish the supply adjustment message through the sync service
		for (int i = 0; i < lineItemIDs.size(); i++) {
		// Publishing runs only after adjustInventory has returned, with one service call per
		// receipt line; the ship node is the same receivingNode for all lines.
		itemID = lineItemIDs.get(i);
		receiptLineQty = lineQtys.get(i);
		// The message is built by concatenation, so the item ID, quantity, reason code and node go
		// through escapeAttr to keep the single-quoted attributes well formed.
		String strToJestaMessage = "<Supply AccountNo='' "
				+ "AdjustmentType='ADJUSTMENT' " + "BuyerOrganizationCode='' "
				+ "ConfirmShipment='N' "
				+ "EnterpriseCode='' "
				+ "InventoryItemKey='' "
				+ "InventoryOrganizationCode='FENLATIA_CHN' "
				+ "ItemID='"
				+ escapeAttr(itemID) + "' "
				+ "OrderHeaderKey='' "
				+ "OrderLineKey='' "
				+ "OrderNo='' "
				+ "OwnerKey='' "
				+ "PrimeLineNo='' "
				+ "ProductClass='1stQuality' "
				+ "Quantity='"
				+ escapeAttr(receiptLineQty)
				+ "' "
				+ "ReasonCode='"
				+ escapeAttr(style_Release_Hold)
				+ "' "
				+ "ReasonText='' "
				+ "Reference_1='' "
				+ "Reference_2='' "
				+ "Reference_3='' "
				+ "Reference_4='' "
				+ "Reference_5='' "
				+ "Segment='' "
				+ "SegmentType='' "
				+ "SellerOrganizationCode='' "
				+ "SequenceNo='0' "
				+ "ShipNode='"
				+ escapeAttr(receivingNode)
				+ "' "
				+ "SubLineNo='' "
				+ "SupplyReference='' "
				+ "SupplyReferenceType='' "
				+ "SupplyType='HELD' "
				+ "UnitOfMeasure='EACH'"
				+ "/>";

		YFCDocument docToJestaMessage = YFCDocument
				.parse(strToJestaMessage);

		CommonUtil.invokeService(env, "FenlatiaEntOBCANGLSync",
				docToJestaMessage.getDocument());
		}
		//Set input XML document within the TxnObject
				env.setTxnObject("OriginalReceiptMessage", ydInputDoc);

		log.endTimer("FenlatiaIBReturnReceiptMessageHandler.handleIBReturnReceipt");
		verbose(log, "Returning XML:" + crlf + ydInputDoc.getString());
		// With ydAdjInvOp still null here, the input document is returned.
		return ydAdjInvOp == null ? ydInputDoc.getDocument() : ydAdjInvOp
				.getDocument();
	}

	// Escapes a value for use inside a single-quoted XML attribute
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again; for example A&B's becomes A&amp;B&apos;s. A null value is returned as
		// null.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	private YFCDocument getAdjustInventoryInput(String style_Release_Hold) {

		YFCDocument inputDoc = YFCDocument.createDocument("Item");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		ipDocElm.setAttribute("AdjustmentType", "ADJUSTMENT");
		ipDocElm.setAttribute("ItemID", itemID);
		ipDocElm.setAttribute("Quantity", receiptLineQty);
		ipDocElm.setAttribute("ProductClass", "1stQuality");
		ipDocElm.setAttribute("UnitOfMeasure", uom);
		ipDocElm.setAttribute("ShipNode", receivingNode);
		ipDocElm.setAttribute("SupplyType", "HELD");

		// Reference_5 joins the WMS transaction number and date with a semicolon, so number 123
		// and an empty date give "123;".
		StringBuffer sb = new StringBuffer(wmsTranNumber);
		sb.append(";");
		sb.append(wmsTranDate);
		ipDocElm.setAttribute("Reference_5",
				sb.toString());
		ipDocElm.setAttribute("ReasonCode", style_Release_Hold);
		verbose(
				log,
				"FenlatiaIBReturnReceiptMessageHandler:: getAdjustInventoryInput ::Input :: "
						+ crlf + inputDoc.getString());
		return inputDoc;

	}

}
