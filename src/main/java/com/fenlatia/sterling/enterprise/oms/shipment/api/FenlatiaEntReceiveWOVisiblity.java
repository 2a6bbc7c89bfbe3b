/*
 * For each order named on a receipt, this code looks up the order, takes the repackage sequence
 * number from the order line that matches a received prime line, and may send a RECEIVED work
 * order visibility record to FenlatiaCreateWOVisiblityRecord. A first pass over the ReceiptLine
 * elements groups prime line numbers by order number and keeps the orders in first-seen order. A
 * second pass handles the orders one at a time. An order whose type matches none of the branches
 * produces no record. Instance fields such as orderDetailEle, documentType and entCode are
 * rewritten for each order and keep the last order's values.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.repackage.api.RepackageOrderHelper;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;

public class FenlatiaEntReceiveWOVisiblity extends FenlatiaBaseCustomAPI {

	private YFCLogCategory					log					= YFCLogCategory.instance(FenlatiaEntReceiveWOVisiblity.class);
	String						 documentType;
	String						 orderNo;
	String						 shipNode;
	String						 entCode;
	String						 orderType;
	String						 rpkSeqNo;
	HashMap<String, YFCElement> orderDetailsMap = new HashMap<String, YFCElement>();

	YFCDocument orderDoc;
	YFCElement  orderEle;
	YFCDocument newShipDoc;
	YFCElement  newReceiveElm;
	YFCElement  receiveOrderEle;
	YFCElement  inEle;
	YFCElement  inEleExtn;
	YFCElement  inEleLine;
	YFCElement  orderDetailEle;
	YFCDocument rcvOrderDoc;
	YFCElement  rcvOrderEle;

	/**
	 *
	 * This method will create work order visiblity record based on the receipt.
	 *
	 */
	public void fenlatiaEntReceiveWOVisiblity(YFSEnvironment env, Document docInXML) throws Exception {

		log.beginTimer("fenlatiaEntReceiveWOVisiblity");
		newShipDoc									  = YFCDocument.getDocumentFor(docInXML);
		newReceiveElm									= newShipDoc.getDocumentElement();
		// The absolute path selects receipt lines under a Receipt root; if there are none, both
		// passes do nothing and no service is called.
		YFCNodeList<YFCElement> shipmentLines				= YXPath.getYFCNodeList("/Receipt/ReceiptLines/ReceiptLine", newReceiveElm);
		ArrayList<String>	   orderShip					= new ArrayList<String>();
		String				  prmNo						= null;
		HashMap<String, ArrayList<String>> orderPrimeLines = new HashMap<String, ArrayList<String>>();
		String				  rpkSeqNo					 = null;
		YFCElement			  shipmentLine;
		for (Iterator<YFCElement> iterator = shipmentLines.iterator(); iterator.hasNext();) {
			shipmentLine				= iterator.next();
			String orNo				 = shipmentLine.getAttribute("OrderNo");
			// Keeps orderShip free of duplicates and in first-seen order, for example lines for
			// orders A, B, A give the list [A, B].
			boolean doesOrderExist	  = orderShip.size() == 0 ? false : orderShip.contains(orNo);
			if (!doesOrderExist) {
				orderShip.add(orNo);
			}
			prmNo					   = shipmentLine.getAttribute("PrimeLineNo");
			// Prime lines are grouped by order, so lines A/1, A/2, B/1 give A -> [1, 2] and B ->
			// [1]; a repeated prime line is simply listed twice, which the later contains check
			// tolerates.
			if (!orderPrimeLines.containsKey(orNo)) {
				orderPrimeLines.put(orNo, new ArrayList<String>());
			}
			orderPrimeLines.get(orNo).add(prmNo);
		}
		for (String orn : orderShip) {
			// Reset for each order so a sequence number found for one order is not carried into
			// the next.
			rpkSeqNo = null;

			String entcode				   = newReceiveElm.getAttribute("EnterpriseCode");
			String docType				   = newReceiveElm.getAttribute("DocumentType");
			// Every order is fetched with the receipt header's EnterpriseCode and DocumentType,
			// not with values from its receipt lines.
			orderDetailEle				   = RepackageOrderHelper.getOrderDetailsByOrderNo(env, orn, entcode, docType);
			YFCNodeList<YFCElement> olines   = YXPath.getYFCNodeList("//Order/OrderLines/OrderLine", orderDetailEle);
			for (Iterator<YFCElement> iterator = olines.iterator(); iterator.hasNext();) {
				YFCElement olEle			= iterator.next();

				/**
				 * Prime line no from the receipt line and the order line (without sub line) is compared. If matches pick the rpk seq no
				 *
				 */
				String  primeLine	   = olEle.getAttribute("PrimeLineNo");
				// An order line number with a sub line, such as 2.1, is cut to 2 so it can match
				// the receipt's prime line number 2.
				boolean checkSubLineNo  = primeLine.contains(".");
				if (checkSubLineNo) {
					String[] parts	  = primeLine.split("\\.");
					String   prMNo	  = parts[0];
					primeLine		   = prMNo;
				}
				// If several order lines match, the last one in document order supplies rpkSeqNo.
				if (orderPrimeLines.get(orn).contains(primeLine)) {
					YFCElement olineExtn = olEle.getChildElement("Extn");
					rpkSeqNo			= olineExtn.getAttribute("ExtnRpkSeqNo");
				}
			}
			String orderType			   = orderDetailEle.getAttribute("OrderType");
			log.debug("::Input xml for confirmAndReceivePPK is::" + newReceiveElm);
			documentType				   = newReceiveElm.getAttribute("DocumentType");
			entCode						= newReceiveElm.getAttribute("EnterpriseCode");

			String woVisibilitIPTemp = null;
			/**
			 * scenarios to update the WO
			 *
			 */
			if (orderType.equals("TRSFR_CONV_TRSFR")) {
				// For this order type the sequence number is part of the action, for example
				// rpkSeqNo 2 gives Action='RECEIVED:2'.
				woVisibilitIPTemp = new StringBuilder("<EXTNWorkOrderVisiblity Action='RECEIVED:").append(escapeXmlAttribute(rpkSeqNo))
						.append("' OrderNo='")
						.append(escapeXmlAttribute(orn))
						.append("' EnterpriseCode='")
						.append(escapeXmlAttribute(entCode))
						.append("' ProcessedFlag='N' ReasonCode='WO RECEIVED'/>")
						.toString();
			} else if (orderType.equals("CONV_TRSFR") && "3".equals(rpkSeqNo)) {
				// CONV_TRSFR orders get a record only when the matched sequence number is exactly
				// 3; putting the literal first keeps the test false, not failing, when no line
				// matched.
				woVisibilitIPTemp = new StringBuilder("<EXTNWorkOrderVisiblity Action='RECEIVED' OrderNo='").append(escapeXmlAttribute(orn))
						.append("' EnterpriseCode='")
						.append(escapeXmlAttribute(entCode))
						.append("' ProcessedFlag='N' ReasonCode='WO RECEIVED'/>")
						.toString();
			} else if (orderType.equals("BASIC_TRSFR") || orderType.equals("CONVERT")) {
				// Basic transfer and convert orders get a record whatever their sequence number.
				woVisibilitIPTemp = new StringBuilder("<EXTNWorkOrderVisiblity Action='RECEIVED' OrderNo='").append(escapeXmlAttribute(orn))
						.append("' EnterpriseCode='")
						.append(escapeXmlAttribute(entCode))
						.append("' ProcessedFlag='N' ReasonCode='WO RECEIVED'/>")
						.toString();
			}

			// A null string here means the order type fell through every branch, so nothing is
			// sent for that order.
			if (woVisibilitIPTemp != null) {
				YFCDocument createWoVisiTemp	= YFCDocument.parse(woVisibilitIPTemp);
				Document	createWoVisiTempDoc = createWoVisiTemp.getDocument();
				CommonUtil.invokeService(env, "FenlatiaCreateWOVisiblityRecord", createWoVisiTempDoc);
				log.endTimer("fenlatiaEntShipConfirmWOVisiblity");
			}
		}
	}

	/**
	 * Escapes a value so it can be placed inside a single-quoted XML attribute.
	 */
	private static String escapeXmlAttribute(String value) {
		// Null input is passed straight back.
		if (value == null) {
			return null;
		}
		// The order of replacements matters: ampersand goes first so entities added by the later
		// replacements stay intact.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

}
