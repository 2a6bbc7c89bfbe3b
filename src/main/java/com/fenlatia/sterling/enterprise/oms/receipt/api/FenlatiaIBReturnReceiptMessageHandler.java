/*
 * Turns an inbound return receipt into one adjustInventory call carrying an Item for each receipt
 * line, then passes the result on to follow-up services. handleIBReturnReceipt checks the Receipt
 * structure and copies each line's item, quantity, unit and Extn transaction values into instance
 * fields. getAdjustInventoryInput reads those fields to build that line's Item element, so they
 * must be set before each call, and afterwards they keep the last line's values. Receiving node
 * "50" gets ADJUSTMENT entries with no RMA check, while every other node needs an RMA number on
 * each line. After the API call, other nodes go to the success service, and node "50" sends one
 * Supply message per line to a second service.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class FenlatiaIBReturnReceiptMessageHandler extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIBReturnReceiptMessageHandler.class);

	/**
	 * Per-line working state shared between the receipt loop and getAdjustInventoryInput; nothing
	 * resets these fields between lines or between calls on the same instance.
	 */
	private String itemID = "";
	private String receivingNode = "";
	private String shipNode ="";
	private String uom = "";
	private String receiptLineQty = "";
	private String rmaNumber = "";
	private String wmsTranDate = "";
	private String wmsTranNumber = "";

	/**
	 * Input Doc: Receipt. Output Doc: the adjustInventory output, or the input
	 * document when adjustInventory returned nothing.
	 * 
	 * @throws Exception
	 */

	public Document handleIBReturnReceipt(YFSEnvironment env, Document inXML) throws Exception {

		log.beginTimer("FenlatiaIBReturnReceiptMessageHandler.handleIBReturnReceipt");
		debug(log, "Started handleIBReturnReceipt");
		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = null;
		if (!YFCDocument.isVoid(ydInputDoc)) {

			inputElem = ydInputDoc.getDocumentElement();
			verbose(log,
					new StringBuilder("handleIBReturnReceipt Input XML:").append(crlf).append(inputElem).toString());
			// A clone of the receipt is stored in the transaction under "OriginalReceiptMessage",
			// where receiveTOOnSuccess reads it later instead of its own input.
			env.setTxnObject("OriginalReceiptMessage", FenlatiaXMLUtil.cloneDocument(ydInputDoc));
			receivingNode = inputElem.getAttribute("ReceivingNode", "");
			YFCElement yeReceiptShipmentElm = inputElem.getChildElement("Shipment");
			if (yeReceiptShipmentElm != null && !YFCElement.isVoid(yeReceiptShipmentElm)) {
				
                shipNode = yeReceiptShipmentElm.getAttribute("ShipNode","");
				
				// The receiving node falls back to the Shipment's attribute only when the Receipt
				// element's own value is missing or empty.
				if(receivingNode.isEmpty())
					receivingNode = yeReceiptShipmentElm.getAttribute("ReceivingNode","");
				
			YFCElement yeReceiptLinesElm = inputElem.getChildElement("ReceiptLines");
			
			if (yeReceiptLinesElm != null && !YFCElement.isVoid(yeReceiptLinesElm)) {
				
				YFCElement receiptLines = YXPath.getYFCElement("/Receipt/ReceiptLines",inputElem);
				YFCNodeList<YFCElement> nlRLs = YXPath.getYFCNodeList("//ReceiptLine", receiptLines);
                
				// Each line's Item document is appended as text, and the wrapped result is parsed
				// back into a single multi-item adjustInventory input.
				StringBuffer sBuffer = new StringBuffer("<Items>");
				for (YFCElement yeReceiptLineElm : nlRLs){
			
					if (yeReceiptLineElm != null && !YFCElement.isVoid(yeReceiptLineElm)) {
						YFCElement yeReceiptLineExtnElm = yeReceiptLineElm.getChildElement("Extn");
						if (yeReceiptLineExtnElm != null && !YFCElement.isVoid(yeReceiptLineExtnElm)) {
							// Fields are overwritten on every line before getAdjustInventoryInput
							// runs, so each Item element reflects only its own line.
							itemID = yeReceiptLineElm.getAttribute("ItemID", "");
							
							rmaNumber = yeReceiptLineExtnElm.getAttribute("ExtnRMANumber", "");
							wmsTranDate = yeReceiptLineExtnElm.getAttribute("ExtnWMSTransactionDate", "");
							wmsTranNumber = yeReceiptLineExtnElm.getAttribute("ExtnWMSTransactionNumber", "");
							receiptLineQty = yeReceiptLineElm.getAttribute("Quantity", "");
							// A line with no UnitOfMeasure is adjusted as EACH.
							uom = yeReceiptLineElm.getAttribute("UnitOfMeasure", "EACH");
							YFCDocument getAdjustInventoryInputDoc = getAdjustInventoryInput();
							String rmaReceiptLine = getAdjustInventoryInputDoc.toString();
							// strip the XML declaration so the line can be nested under <Items>
							rmaReceiptLine = (rmaReceiptLine.replaceAll("\\<\\?xml(.+?)\\?\\>", "")).trim();
							sBuffer.append(rmaReceiptLine);
						} else {
							// A single line without Extn rejects the whole receipt, and
							// adjustInventory is not called for any line.
							throw new YFSException("Invalid Receipt Input XML Structure!",
									"EXTNCARE005230",
									"/Receipt/ReceiptLines/ReceiptLine/Extn Element missing in XML message received.");
						}
					} else {

						throw new YFSException("Invalid Receipt Input XML Structure!",
								"EXTNCARE005230",
								"/Receipt/ReceiptLines/ReceiptLine Element missing in XML message received.");
					}
				}

				sBuffer.append("</Items>");
				String adjustmentInputRMA = sBuffer.toString();
				Document docadjustmentInputRMA = XmlUtils.createFromString(adjustmentInputRMA);
				// This call is made only after every line has been built, so an exception from
				// getAdjustInventoryInput stops the handler before any inventory changes.
				Document adjInvOutput = CommonUtil.invokeAPI(env, "adjustInventory", docadjustmentInputRMA);
                String adjuOutPut = "";
				YFCDocument ydAdjInvOp = null;
				// When the API returns nothing, adjuOutPut stays empty, so the text checks below
				// do not throw.
				if (adjInvOutput != null) {
					 adjuOutPut = XMLUtil.getXMLString(adjInvOutput);
					 ydAdjInvOp = YFCDocument.getDocumentFor(adjInvOutput);
				} 
				// Because && binds looser than |, this branch runs when the node is not "50" and
				// the output is absent, contains "Success", or lacks "Error".
				if(adjInvOutput == null | adjuOutPut.contains("Success") | !adjuOutPut.contains("Error") && !receivingNode.equals("50")){
				
					if (!YFCObject.isNull(ydAdjInvOp) && !YFCDocument.isNull(ydAdjInvOp)) {
							debug(log,	new StringBuilder("Adjust Inventory Returned: ").append(crlf).append(ydAdjInvOp.getString()).toString());
					}
					// Replaces the stored clone with the live input document before the success
					// service runs.
					env.setTxnObject("OriginalReceiptMessage", ydInputDoc);
					//call svs here - FenlatiaEntIBCANReceivePOOnSuccessSync
					CommonUtil.invokeService(env, "FenlatiaEntIBCANReceivePOOnSuccessSync",docadjustmentInputRMA);

				} else if(!adjuOutPut.contains("Error") && receivingNode.equals("50")){
					// Reached only for node "50" when the output has no "Error". The item and
					// quantity are re-read from each line, and each line yields its own Supply
					// document for FENLATIA_CAN at the receiving node.
					for (YFCElement yeReceiptLineElm : nlRLs) {
					itemID = yeReceiptLineElm.getAttribute("ItemID", "");
					receiptLineQty = yeReceiptLineElm.getAttribute("Quantity", "");
					YFCDocument docToJestaMessage = YFCDocument.createDocument("Supply");
					YFCElement eleSupply = docToJestaMessage.getDocumentElement();
					eleSupply.setAttribute("AccountNo", "");
					eleSupply.setAttribute("AdjustmentType", "ADJUSTMENT");
					eleSupply.setAttribute("BuyerOrganizationCode", "");
					eleSupply.setAttribute("ConfirmShipment", "N");
					eleSupply.setAttribute("EnterpriseCode", "");
					eleSupply.setAttribute("InventoryItemKey", "");
					eleSupply.setAttribute("InventoryOrganizationCode", "FENLATIA_CAN");
					eleSupply.setAttribute("ItemID", itemID);
					eleSupply.setAttribute("OrderHeaderKey", "");
					eleSupply.setAttribute("OrderLineKey", "");
					eleSupply.setAttribute("OrderNo", "");
					eleSupply.setAttribute("OwnerKey", "");
					eleSupply.setAttribute("PrimeLineNo", "");
					eleSupply.setAttribute("ProductClass", "1stQuality");
					eleSupply.setAttribute("Quantity", receiptLineQty);
					eleSupply.setAttribute("ReasonCode", "NR");
					eleSupply.setAttribute("ReasonText", "");
					eleSupply.setAttribute("Reference_1", "");
					eleSupply.setAttribute("Reference_2", "");
					eleSupply.setAttribute("Reference_3", "");
					eleSupply.setAttribute("Reference_4", "");
					eleSupply.setAttribute("Reference_5", "");
					eleSupply.setAttribute("Segment", "");
					eleSupply.setAttribute("SegmentType", "");
					eleSupply.setAttribute("SellerOrganizationCode", "");
					eleSupply.setAttribute("SequenceNo", "0");
					eleSupply.setAttribute("ShipNode", receivingNode);
					eleSupply.setAttribute("SubLineNo", "");
					eleSupply.setAttribute("SupplyReference", "");
					eleSupply.setAttribute("SupplyReferenceType", "");
					eleSupply.setAttribute("SupplyType", "ONHAND");
					eleSupply.setAttribute("UnitOfMeasure", "EACH");
					// Invoke JESTA service
					CommonUtil.invokeService(env, "FenlatiaEntOBCANGLSync", docToJestaMessage.getDocument());
					}
				}
				
				log.endTimer("FenlatiaIBReturnReceiptMessageHandler.handleIBReturnReceipt");
				verbose(log, new StringBuilder("Returning XML:").append(crlf).append(ydInputDoc.getString()).toString());
				// The caller gets the adjustInventory output when there is one and the original
				// receipt otherwise. When node "50" output contains "Error", neither follow-up
				// service runs.
				return (ydAdjInvOp == null) ? ydInputDoc.getDocument() : ydAdjInvOp.getDocument();
				

			} else {

				// Reached when ReceiptLines is absent, after the Shipment check has passed.
				throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005220",
						"/Receipt/ReceiptLines Element missing in XML message received.");
			}

		} else {

			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005210",
					"/Receipt/Shipment Element missing in XML message received.");
		}
			}else{

				throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005005",
						"A non XML message was received.");
			}

	
	}

	/**
	 * Builds one Item element from the current field values. Node "50" is switched from RECEIPT to
	 * ADJUSTMENT with reason NR; other nodes get reason RV and an RMA-based reason text.
	 */
	private YFCDocument getAdjustInventoryInput() {
		YFCDocument inputDoc = YFCDocument.createDocument("Item");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		ipDocElm.setAttribute("AdjustmentType", "RECEIPT");
		ipDocElm.setAttribute("ItemID", itemID);
		ipDocElm.setAttribute("Quantity", receiptLineQty);
		ipDocElm.setAttribute("ProductClass", "1stQuality");
		ipDocElm.setAttribute("UnitOfMeasure", uom);
		ipDocElm.setAttribute("ShipNode", receivingNode);
		ipDocElm.setAttribute("SupplyType", "ONHAND");
		
		// Joins transaction number and date with a semicolon. For example, "T1" and "D1" give
		// "T1;D1", and two empty values give ";".
		StringBuffer sb = new StringBuffer(wmsTranNumber);
		sb.append(";");
		sb.append(wmsTranDate);
		ipDocElm.setAttribute("Reference_5", sb.toString());
		if(!receivingNode.equals("50"))
		{
			ipDocElm.setAttribute("ReasonCode", "RV");
			if(rmaNumber.isEmpty())
			{
				// An empty RMA number on any line outside node "50" aborts the whole receipt,
				// because this runs inside the caller's line loop.
				throw new YFSException("RMA Number not provided from the WMS", "EXTNCARE001998", "RMA number not Found");
			}
			else 
			{
			ipDocElm.setAttribute("ReasonText", new StringBuilder("Return Receipt RMA Number: ").append(rmaNumber).toString());
			
			}
		}
		else
		{
			ipDocElm.setAttribute("AdjustmentType", "ADJUSTMENT");
			ipDocElm.setAttribute("ReasonCode", "NR");
			ipDocElm.setAttribute("ReasonText", "");
			
			
		}
		verbose(log, new StringBuilder("FenlatiaIBReturnReceiptMessageHandler:: getAdjustInventoryInput ::Input :: ").append(crlf).append(inputDoc.getString()).toString());
		return inputDoc;
	}

}
