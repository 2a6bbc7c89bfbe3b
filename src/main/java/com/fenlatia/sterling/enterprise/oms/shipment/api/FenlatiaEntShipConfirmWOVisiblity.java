/*
 * Applies the receipt flow's two-pass approach to shipments. ShipmentLine elements are grouped by
 * order number, each order's details are fetched, and the repackage sequence number is taken from
 * the matching order line. A SHIPPED visibility record is then sent to
 * FenlatiaCreateWOVisiblityRecord. Every order on the shipment produces a record. TRSFR_CONV_TRSFR
 * orders carry the sequence number in the action, and every other order type gets a plain SHIPPED
 * action. Fields like orderDetailEle, documentType and entCode are rewritten for each order and
 * hold the last order's values afterwards.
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

public class FenlatiaEntShipConfirmWOVisiblity extends FenlatiaBaseCustomAPI {

	private YFCLogCategory					  log				  = YFCLogCategory.instance(FenlatiaEntShipConfirmWOVisiblity.class);
	String							 documentType;
	String							 shipNode;
	String							 entCode;
	String							 orderNo;
	HashMap<String, YFCElement>		orderDetailsMap	  = new HashMap<String, YFCElement>();

	YFCDocument						orderDoc;
	YFCElement						 orderEle;
	YFCDocument						newShipDoc;
	YFCElement						 newShipEle;
	YFCElement						 inEle;
	YFCElement						 inEleExtn;
	YFCElement						 inEleLine;
	YFCElement						 orderDetailEle;
	YFCDocument						rcvOrderDoc;
	YFCElement						 rcvOrderEle;

	/**
	 *
	 * This method will create work order visiblity record based on the shipment.
	 *
	 */
	public void fenlatiaEntShipConfirmWOVisiblity(YFSEnvironment env, Document docInXML) throws Exception {

		log.beginTimer("fenlatiaEntShipConfirmWOVisiblity");
		newShipDoc											  = YFCDocument.getDocumentFor(docInXML);
		newShipEle											  = newShipDoc.getDocumentElement();
		log.debug("::Input xml for confirmAndReceivePPK is::" + newShipEle);

		// Only ShipmentLine elements under a Shipment root are picked up; an empty list means no
		// order is looked up and no record is sent.
		YFCNodeList<YFCElement> shipmentLines		   = YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine", newShipEle);
		ArrayList<String> orderShip						   = new ArrayList<String>();
		String prmNo										= null;
		String rpkSeqNo									 = null;
		HashMap<String, ArrayList<String>> orderPrimeLines = new HashMap<String, ArrayList<String>>();
		YFCElement shipmentLine;
		for (Iterator<YFCElement> iterator = shipmentLines.iterator(); iterator.hasNext();) {
			shipmentLine							= iterator.next();
			String orNo									 = shipmentLine.getAttribute("OrderNo");
			// Keeps orders unique and in first-seen order, so lines for orders X, X, Y leave [X,
			// Y].
			boolean doesOrderExist						= orderShip.size() == 0 ? false : orderShip.contains(orNo);
			if (!doesOrderExist) {
				orderShip.add(orNo);
			}
			prmNo											   = shipmentLine.getAttribute("PrimeLineNo");
			if (!orderPrimeLines.containsKey(orNo)) {
				orderPrimeLines.put(orNo, new ArrayList<String>());
			}
			orderPrimeLines.get(orNo).add(prmNo);
		}
		for (String orn : orderShip) {
			// Cleared for each order so a later order with no matching line does not inherit the
			// previous order's number.
			rpkSeqNo = null;

			String entcode										= newShipEle.getAttribute("EnterpriseCode");
			String docType										= newShipEle.getAttribute("DocumentType");
			// The shipment header's EnterpriseCode and DocumentType are used for every order on
			// the shipment.
			orderDetailEle										= RepackageOrderHelper.getOrderDetailsByOrderNo(env, orn, entcode, docType);
			YFCNodeList<YFCElement> olines						= YXPath.getYFCNodeList("//Order/OrderLines/OrderLine", orderDetailEle);
			for (Iterator<YFCElement> iterator = olines.iterator(); iterator.hasNext();) {
				YFCElement olEle									= iterator.next();

				/**
				 * Prime line no from the shipment line and the order line (without sub line) is compared. If matches pick the rpk seq no
				 *
				 */
				String primeLine									= olEle.getAttribute("PrimeLineNo");
				boolean checkSubLineNo								= primeLine.contains(".");
				if (checkSubLineNo) {
					String parts										= primeLine.split("\\.")[0];
					String prMNo										= parts;
					primeLine										= prMNo;
				}
				// A later matching order line overwrites rpkSeqNo, so the last match in document
				// order wins.
				if (orderPrimeLines.get(orn).contains(primeLine)) {
					YFCElement olineExtn								= olEle.getChildElement("Extn");
					rpkSeqNo											= olineExtn.getAttribute("ExtnRpkSeqNo");
				}
			}
			String orderType									= orderDetailEle.getAttribute("OrderType");
			log.debug("::Input xml for confirmAndReceivePPK is::" + newShipEle);
			documentType								   = newShipEle.getAttribute("DocumentType");
			entCode										= newShipEle.getAttribute("EnterpriseCode");

			String woVisibilitIPTemp;

			/**
			 *
			 * Scenario to create work order visibility upon store shipments
			 *
			 */
			if (orderType.equals("TRSFR_CONV_TRSFR")) {
				// The sequence number is added to the action, for example rpkSeqNo 1 gives
				// Action='SHIPPED:1'.
				woVisibilitIPTemp = new StringBuilder("<EXTNWorkOrderVisiblity Action='SHIPPED:").append(escapeXmlAttribute(rpkSeqNo))
						.append("' OrderNo='")
						.append(escapeXmlAttribute(orn))
						.append("' EnterpriseCode='")
						.append(escapeXmlAttribute(entCode))
						.append("' ProcessedFlag='N' ReasonCode='WO SHIPPED'/>")
						.toString();
			} else {
				// Every other order type, including an unrecognised one, gets a plain SHIPPED
				// record.
				woVisibilitIPTemp = new StringBuilder("<EXTNWorkOrderVisiblity Action='SHIPPED' OrderNo='").append(escapeXmlAttribute(orn))
						.append("' EnterpriseCode='")
						.append(escapeXmlAttribute(entCode))
						.append("' ProcessedFlag='N' ReasonCode='WO SHIPPED'/>")
						.toString();
			}
			// The string is built for every order on both branches, so a request is parsed and
			// sent once per distinct order number.
			YFCDocument createWoVisiTemp				= YFCDocument.parse(woVisibilitIPTemp);
			Document createWoVisiTempDoc				= createWoVisiTemp.getDocument();
			CommonUtil.invokeService(env, "FenlatiaCreateWOVisiblityRecord", createWoVisiTempDoc);

		}

	}

	/**
	 * Escapes a value so it can be placed inside a single-quoted XML attribute.
	 */
	private static String escapeXmlAttribute(String value) {
		// Null is returned unchanged.
		if (value == null) {
			return null;
		}
		// Ampersand is escaped first so the entities produced by the later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

}
