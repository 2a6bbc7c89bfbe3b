/*
 * Turns a shipment message into an order update for ES. Unless some shipment line's order line has
 * a non-empty ReshipParentLineKey, it reads the OrderNo from the shipment lines and fetches the
 * order with getOrderDetails, using the getOrderDetailsForES template. For JCAR orders the status
 * comes from the BOSS lines only, and that step also removes non-BOSS lines and resets GrandTax;
 * other orders use the header Status. Only a "Shipped" order that is ES or ship2store gets an
 * Action stamped, has charges added by TWCCAddESHdrAndLineCharges, and is posted through
 * TWCCPostOrderUpdateToES.
 */
package com.jalleno.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCShipmentToOrderDetails {
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCShipmentToOrderDetails.class);

	public void shipmentToOrderDetails(YFSEnvironment env, Document inDoc) throws Exception {
		YFCElement shipmentEle = null;
		YFCDocument shipmentDoc = null;

		YFCElement getOrderDetailsIpEle = null;
		YFCDocument getOrderDetailsIpDoc = null;

		YFCDocument getOrderDetailsOPDoc = null;
		YFCNodeList<YFCElement> shipmentLineList = null;
		String orderNo = null;

		shipmentDoc = YFCDocument.getDocumentFor(inDoc);
		shipmentEle = shipmentDoc.getDocumentElement();
		// A reship line anywhere in the shipment stops processing before any order lookup, so
		// nothing is posted for that shipment.
		if (shipmentEle != null && reshipLineExists(shipmentEle)) {
			logger.debug("Reship Line Exists Suppressing Msg posting to ES");
		} else {

			logger.debug("TWCCShipmentToOrderDetails IPDoc" + shipmentDoc.getDocument());
			shipmentLineList = YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine", shipmentEle);
			logger.debug("shipmentLineList.length=" + shipmentLineList.getLength());
			System.out.println("shipmentLineList.length=" + shipmentLineList.getLength());

			getOrderDetailsIpDoc = YFCDocument.createDocument("Order");
			getOrderDetailsIpEle = getOrderDetailsIpDoc.getDocumentElement();
			getOrderDetailsIpEle.setAttribute("EnterpriseCode", shipmentEle.getAttribute("EnterpriseCode"));

			orderNo = YXPath.getAttribute("/Shipment/ShipmentLines/ShipmentLine/@OrderNo", shipmentEle);
			getOrderDetailsIpEle.setAttribute("OrderNo", orderNo);
			getOrderDetailsIpEle.setAttribute("DocumentType", "0001");

			getOrderDetailsOPDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
					"/global/template/getOrderDetailsForES.xml", "getOrderDetails", getOrderDetailsIpDoc.getDocument()));

			logger.debug("getOrderDetailsOPDoc==" + getOrderDetailsOPDoc.toString());

			if (!YFCCommon.isVoid(getOrderDetailsOPDoc)) {
				logger.info(" Processing Order " + orderNo);
				String ordStartsWith = "BCAR";
				// The prefix defaults to "BCAR", so a null or short order number takes the
				// header-status branch. Example: "JCAR12345" (trimmed length 9) yields "JCAR",
				// while "JCAR1234" (length 8) stays "BCAR".
				if (orderNo != null && orderNo.trim().length() > 8) {
					ordStartsWith = orderNo.substring(0, 4);
				}
				String ordStatus = "";
				if (ordStartsWith.equalsIgnoreCase("JCAR")) {
					// This call edits getOrderDetailsOPDoc itself, so later steps and the posted
					// document see only BOSS lines and the recomputed GrandTax.
					ordStatus = getJCARBOSSLineStatusAndRemoveNonBossLines(getOrderDetailsOPDoc);
				} else {
					ordStatus = getOrderDetailsOPDoc.getDocumentElement().getAttribute("Status");
				}
				logger.debug("Order Status is: " + ordStatus);
				// The match is case-sensitive, and a JCAR result of "Cancelled" or "Partially ..."
				// is not posted.
				if (ordStatus.equals("Shipped")) {
					boolean IsESorWebPickOrder = isESorWebPickUpOrder(getOrderDetailsOPDoc);

					if (IsESorWebPickOrder) {

						// Now check ES and web order line count to find out action:
						getOrderDetailsOPDoc = stampActionCode(getOrderDetailsOPDoc);
						// generate the total	line charges, header charges, total charges for logistics and total tax amt:
						try {
							Document getOrderDetailsDoc = getOrderDetailsOPDoc.getDocument();
							
							// The service result replaces the document, so the post sends the
							// version with the charges added.
							getOrderDetailsDoc = CommonUtil.invokeService(env, "TWCCAddESHdrAndLineCharges", getOrderDetailsDoc);
							logger.debug(" ***** Final Result ****:" + XMLUtil.getXMLString(getOrderDetailsDoc));
							//invoke the service
							CommonUtil.invokeService(env, "TWCCPostOrderUpdateToES", getOrderDetailsDoc);
						} catch (Exception e) {
							// A failure in either service is logged and swallowed, so the caller
							// sees normal completion.
							logger.error("Exception while invoking Service TWCCPostOrderUpdatesToES", e);
						}

					}
				}
			}
		}
	}

	/***
	 * 
	 * This is a method to bind the action code to the getOrderDetailsOPDoc.
	 * 
	 * @param getOrderDetailsOPDoc
	 */
	public YFCDocument stampActionCode(YFCDocument getOrderDetailsOPDoc) {
		String actionCode = null;
		YFCNodeList<YFCElement> PickOrdLineList = null;
		YFCNodeList<YFCElement> CancelledOrdLineList = null;
		String entryType = "";
		String strSearchCriteria2 = null;
		double canclCount = 0;
		String RK = null;
		YFCElement cancelStE = null;

		YFCElement eleOrder = getOrderDetailsOPDoc.getDocumentElement();

		entryType = eleOrder.getAttribute("EntryType");
		strSearchCriteria2 = eleOrder.getAttribute("SearchCriteria2");
		logger.debug("entryType=" + entryType);
		try {
			// PICK lines only matter for the ES branch below; ship2store orders ignore them.
			PickOrdLineList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[@DeliveryMethod='PICK']", eleOrder);
			logger.debug("esOrderLineList.getLength()==" + PickOrdLineList.getLength());
			CancelledOrdLineList = YXPath.getYFCNodeList("/Order/OrderStatuses/OrderStatus[@Status='9000']", eleOrder);
			logger.debug("CancelledOrdLineList.getLength()==" + CancelledOrdLineList.getLength());
			if (CancelledOrdLineList != null && CancelledOrdLineList.getLength() > 0) {
				for (int i = 0; i < CancelledOrdLineList.getLength(); i++) {
					cancelStE = CancelledOrdLineList.item(i);

					if (cancelStE != null) {
						RK = cancelStE.getAttribute("OrderReleaseKey");

					}

					// A 9000 status counts when it carries a non-blank OrderReleaseKey, or always
					// when EntryType is exactly "ES".
					if ((RK != null && RK.trim().length() > 0) || (entryType.equals("ES"))) {
						canclCount++;
					}

					// Cleared so that a null status element cannot reuse the previous entry's key.
					RK = null;
				}
			}
			logger.debug(" Cancel Staus Elemet Count ==> " + canclCount);
		} catch (XPathExpressionException e) {

			e.printStackTrace();
		}

		logger.debug("Action Code Validation " + strSearchCriteria2 + " " + entryType + " " + PickOrdLineList.getLength());
		// ship2store is checked first and wins over ES: no counted cancellations gives
		// SHIP_CONFIRM and any gives PARTIAL_INTRANSIT. An ES order uses the same split only when
		// it has no PICK lines. Example: EntryType ES, zero PICK lines and two counted 9000
		// statuses give PARTIAL_INTRANSIT. Any other combination leaves actionCode null.
		if ((strSearchCriteria2 != null && strSearchCriteria2.equalsIgnoreCase("ship2store")) && canclCount <= 0) {
			actionCode = "SHIP_CONFIRM";
		} else if ((strSearchCriteria2 != null && strSearchCriteria2.equalsIgnoreCase("ship2store")) && canclCount > 0) {
			actionCode = "PARTIAL_INTRANSIT";
		} else if (entryType.equals("ES") && PickOrdLineList.getLength() <= 0 && canclCount <= 0) {
			actionCode = "SHIP_CONFIRM";
		} else if (entryType.equals("ES") && PickOrdLineList.getLength() <= 0 && canclCount > 0) {
			actionCode = "PARTIAL_INTRANSIT";
		}

		getOrderDetailsOPDoc.getDocumentElement().setAttribute("Action", actionCode);
		return getOrderDetailsOPDoc;
	}

	/**
	 * 
	 * This is a method to identify Whether an Order is E-Store Order.
	 * 
	 * @param getOrderDetailsOPDoc
	 */
	public boolean isESorWebPickUpOrder(YFCDocument getOrderDetailsOPDoc) {
		String entryType = "";
		String strSearchCriteria2 = null;
		YFCElement eleOrder = getOrderDetailsOPDoc.getDocumentElement();
		entryType = eleOrder.getAttribute("EntryType");
		strSearchCriteria2 = eleOrder.getAttribute("SearchCriteria2");
		logger.debug("entryType=" + entryType + "strSearchCriteria2 = " + strSearchCriteria2);

		// Returns true for SearchCriteria2 "ship2store" or EntryType "ES", both compared ignoring
		// case, whereas stampActionCode compares EntryType with exact case.
		if (entryType != null && ((strSearchCriteria2 != null && strSearchCriteria2.equalsIgnoreCase("ship2store")) || (entryType.equalsIgnoreCase("ES")))) {
			return true;
		}
		return false;
	}

	public boolean reshipLineExists(YFCElement shipEle) throws XPathExpressionException {
		YFCNodeList<YFCElement> lineList = null;
		// Under XPath rules, @ReshipParentLineKey!='' matches only order lines where the attribute
		// is present and non-empty.
		lineList = YXPath.getYFCNodeList("/Shipment/ShipmentLines/ShipmentLine/OrderLine[@ReshipParentLineKey!='']", shipEle);
		if (lineList != null && lineList.getLength() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * Loops through the BOSS order lines to get Min & Max line statuses and removes non-BOSS lines.
	 */
	public String getJCARBOSSLineStatusAndRemoveNonBossLines(YFCDocument getOrderDetailsOPDoc) throws Exception {

		String strLineType = "";
		String strBOSSLineStatus = "Dummy";
		String strLoopLineStatus = "";
		// These are sentinels, 9999 for the minimum and 0 for the maximum, so the first live BOSS
		// line sets both.
		double minStatus = 9999;
		double maxStatus = 0;
		double currentMin = 9999;
		double currentMax = 0;
		String strMaxStatusDesc = "";
		YFCNodeList<YFCElement> lineExtnList = null;
		YFCElement lineEl;
		double lineTaxAmt = 0;
		double totalLineTaxAmt = 0;

		YFCElement ordEl = getOrderDetailsOPDoc.getDocumentElement();
		lineExtnList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine/Extn", ordEl);
		YFCElement linesEl = YXPath.getYFCElement("/Order/OrderLines", ordEl);

		for (YFCElement extnlinEl : lineExtnList) {
			strLineType = "";
			strLineType = extnlinEl.getAttribute("ExtnLineType");
			// The Extn's parent is the OrderLine, which carries the statuses and tax and is the
			// element that gets removed.
			lineEl = extnlinEl.getParentElement();
			if (strLineType != null && strLineType.trim().equalsIgnoreCase("BOSS")) {
				lineTaxAmt = getlineTaxAmt(lineEl);
				totalLineTaxAmt = totalLineTaxAmt + lineTaxAmt;
				currentMin = lineEl.getDoubleAttribute("MinLineStatus");
				currentMax = lineEl.getDoubleAttribute("MaxLineStatus");
				logger.verbose("currentMin " + currentMin + " currentMax " + currentMax);
				if (currentMin == 9000) {
					currentMin = 9999; // Needed to make sure we don't consider cancelled lines in the statuses.
				}
				// A 9000 maximum is zeroed for the same reason the minimum is pushed to 9999, so
				// it never wins the max comparison.
				if (currentMax == 9000) {
					currentMax = 0;
				}
				if (currentMin < minStatus) {
					minStatus = currentMin;
				}
				if (currentMax > maxStatus) {
					maxStatus = currentMax;
					// The description follows the line that first reached the highest status,
					// because an equal maximum does not replace it.
					strMaxStatusDesc = lineEl.getAttribute("MaxLineStatusDesc");
				}
				logger.info("Inside getJCARBOSSLineStatusAndRemoveNonBossLines :BOSS lines : Total Line Tax " + totalLineTaxAmt
						+ " Current line Tax " + lineTaxAmt + " strBOSSLineStatus " + strBOSSLineStatus + " strLoopLineStatus "
						+ strLoopLineStatus);

			} else {
				// Non-Boss Lines need to be removed
				linesEl.removeChild(lineEl);
			}
		}

		// Example: BOSS lines at 3200/3200 and 3700/3700 give min 3200 and max 3700, so the result
		// is "Partially " plus the 3700 line's description. Equal min and max use the description
		// alone. Untouched sentinels, meaning no BOSS lines or only cancelled ones, give
		// "Cancelled".
		if (minStatus == 9999 && maxStatus == 0) {
			strBOSSLineStatus = "Cancelled";
		} else if (minStatus == maxStatus) {
			strBOSSLineStatus = strMaxStatusDesc;
		} else {
			strBOSSLineStatus = "Partially " + strMaxStatusDesc;
		}
		// Set the order tax to the sum of the BOSS line taxes
		YFCElement OrdTotalsEle = (YFCElement) getOrderDetailsOPDoc.getElementsByTagName("OverallTotals").item(0);
		// GrandTax on the first OverallTotals element is overwritten with the sum of BOSS line
		// taxes, cancelled BOSS lines included.
		OrdTotalsEle.setAttribute("GrandTax", totalLineTaxAmt);
		return strBOSSLineStatus;

	}

	/*
	 * Returns the tax of an order line; line taxes are summed to get the order tax.
	 */
	public double getlineTaxAmt(YFCElement OrdLinEle) throws Exception {

		double lineTax = 0.0;
		// Uses the first LineOverallTotals under the line; a missing element or missing Tax
		// attribute counts as 0.
		YFCElement lineTotalEle = (YFCElement) OrdLinEle.getElementsByTagName("LineOverallTotals").item(0);
		if ((lineTotalEle != null) && lineTotalEle.hasAttribute("Tax")) {
			lineTax = lineTotalEle.getDoubleAttribute("Tax");

		}
		return lineTax;

	}
}
