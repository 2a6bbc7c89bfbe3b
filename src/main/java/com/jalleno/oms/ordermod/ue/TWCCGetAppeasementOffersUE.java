package com.jalleno.oms.ordermod.ue;

import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.pca.ycd.japi.ue.YCDGetAppeasementOffersUE;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * This class contains code to get Appeasement Offers for the OrderLine
 * 
 */

public class TWCCGetAppeasementOffersUE extends TWCCConstants implements
		YCDGetAppeasementOffersUE, TWCCXMLLiterals {

	/**
	 * Initialize logger
	 * */
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCGetAppeasementOffersUE.class);
	private static boolean isDebugEnabled = logger.isDebugEnabled();
	private double dblTotal2Consider;

	/**
	 * Synchronized because dblTotal2Consider is an instance field written across helper calls.
	 * Concurrent calls on one instance would otherwise mix their totals.
	 */
	public synchronized Document getAppeasementOffers(YFSEnvironment yfsEnv, Document docInXML)
			throws YFSUserExitException {
		boolean isAll = true;
		// Must be reset before getAppeasementOfferOrderDetails runs, because that method adds each
		// checked line's LineTotal to this field.
		dblTotal2Consider = 0;
		logger.beginTimer("getAppeasementOffers");
		logger.debug(new StringBuilder(
				"TWCCGetAppeasementOffersUE input XML : ").append(
				XMLUtil.getXMLString(docInXML)).toString());
		Document docOutXML = null;
		// These reads sit outside the try block, so failures while reading Order or
		// AppeasementReason are not wrapped in YFSUserExitException.
		Element eleAppeasementOffers = docInXML.getDocumentElement();
		// Fetch Order details
		Element eleOrder = XMLUtil.getChildElement(eleAppeasementOffers,
				"Order");
		String strOrderHeaderKey = eleOrder.getAttribute("OrderHeaderKey");
		Element eleAppeaseMentReason = XMLUtil.getChildElement(eleOrder,
				"AppeasementReason");
		String strReasonCode = eleAppeaseMentReason
				.getAttribute("ReasonCode");
		try {

			docOutXML = XMLUtil.createDocument("AppeasementOffers");

			// Adding Order Attributes
			Element eleAppsementOffers = docOutXML.getDocumentElement();
			eleAppsementOffers
					.setAttribute("OrderHeaderKey", strOrderHeaderKey);
			eleAppsementOffers.setAttribute("ReasonCode", strReasonCode);
			eleAppsementOffers.setAttribute("ChargeCategory",
					"CUSTOMER_APPEASEMENT");
			eleAppsementOffers.setAttribute("ChargeName", "CUSTOMER_APPEASEMENT");
			// Adding <AppeasementOffer> and its Attributes
			Element eleVarAmtAppOffer = XMLUtil.createChild(eleAppsementOffers,
					"AppeasementOffer");
			eleVarAmtAppOffer.setAttribute("OfferAmount", "");
			eleVarAmtAppOffer.setAttribute("OfferType",
					"VARIABLE_AMOUNT_ORDER");
			eleVarAmtAppOffer.setAttribute("Preferred", "Y");
			// Adding <Order> child element to <AppeasementOffer>
			Element eleOrderDetails = getAppeasementOfferOrderDetails(
					docInXML, docOutXML, eleVarAmtAppOffer);
			logger.debug(new StringBuilder(
					"Input Xml for getAppeasementOfferUE:::").append(
					XMLUtil.getXMLString(docInXML)).toString());

			// When every line is checked, the header TotalAmount replaces the summed line totals
			// instead of adding to them. Example: with lines of 40.00 and 10.00 and only the first
			// checked, the result is "40.0". With both checked and TotalAmount 55.00, it is
			// "55.0".
			isAll = verifyIfAllLinesSelected(yfsEnv, docInXML);
			if (isAll && docInXML != null) {
				// Takes the first PriceInfo anywhere in the input. An absent PriceInfo or a
				// non-numeric TotalAmount ends in YFSUserExitException through the catch below.
				Element elePriceInfo = (Element) docInXML
						.getElementsByTagName("PriceInfo").item(0);
				dblTotal2Consider = Double.parseDouble(elePriceInfo
						.getAttribute("TotalAmount"));

			}
			eleVarAmtAppOffer.setAttribute("TotalToConsider", Double
					.toString(dblTotal2Consider));

			// Adding <AppeasementOffer> and its Attributes...Second time
			Element eleVarPrctAmtAppOffer = XMLUtil.createChild(
					eleAppsementOffers, "AppeasementOffer");
			eleVarPrctAmtAppOffer.setAttribute("OfferAmount", "");
			eleVarPrctAmtAppOffer.setAttribute("OfferType",
					"VARIABLE_PERCENT_AMOUNT_ORDER");
			eleVarPrctAmtAppOffer.setAttribute("IsVariablePercentOffer", "Y");
			// Both offers carry the same TotalToConsider value.
			eleVarPrctAmtAppOffer.setAttribute("TotalToConsider", Double
					.toString(dblTotal2Consider));
			// Import order details to <Order> element of Appeasement Offer
			XMLUtil.importElement(eleVarPrctAmtAppOffer, eleOrderDetails);

		} catch (Exception ex) {
			logger.error(ex);
			throw new YFSUserExitException(
					"Error occurred in TWCCGetAppeasementOffersUE");
		}

		// Log the output XML

		debug(new StringBuilder("TWCCGetAppeasementOffersUE output XML : ")
				.append(XMLUtil.getXMLString(docOutXML)).toString());

		logger.endTimer("getAppeasementOffers");

		return docOutXML;

	}

	/**
	 * Returns true only when every OrderLine, at any depth, has Checked equal to Y, ignoring case.
	 * A missing attribute counts as unchecked. With no OrderLine elements it returns true, so the
	 * header total is used.
	 */
	private boolean verifyIfAllLinesSelected(YFSEnvironment yfsEnv,
			Document docInXML) {

		NodeList ndlOrderLine = docInXML.getElementsByTagName("OrderLine");
		int iOrderLineLength = ndlOrderLine.getLength();
		boolean isAll = true;
		for (int i = 0; i < iOrderLineLength; i++) {
			Element eleOrderLine = (Element) ndlOrderLine.item(i);
			String strChecked = eleOrderLine.getAttribute("Checked");
			if (!"Y".equalsIgnoreCase(strChecked)) {
				isAll = false;
				break;
			}
		}

		return isAll;
	}

	/**
	 * This method adds an Order element with the selected order lines to the
	 * given appeasement offer and adds their line totals to the total to
	 * consider
	 * 
	 * @param docInXML
	 * @param docOutXML
	 * @param eleAppeasementOffer
	 * @return the created Order element
	 */
	private Element getAppeasementOfferOrderDetails(Document docInXML,
			Document docOutXML, Element eleAppeasementOffer) {
		/*
		 * Fetch the order line attributes from InXML and Add all the
		 * OrderLineAttributes to order lines element
		 */
		NodeList ndlOrderLine = docInXML.getElementsByTagName("OrderLine");
		int iOrderLineLength = ndlOrderLine.getLength();
		Element eleOutOrder = XMLUtil.createChild(eleAppeasementOffer,
				"Order");
		// Adding <Order> Attributes
		eleOutOrder.setAttribute("ChargeCategory", "CUSTOMER_APPEASEMENT");
		eleOutOrder.setAttribute("ChargeName", "CUSTOMER_APPEASEMENT");
		eleOutOrder.setAttribute("HeaderOfferAmount", "0.00");
		// Adding <OrderLines> element to any Order
		Element eleOutOrderLines = XMLUtil.createChild(eleOutOrder,
				"OrderLines");
		for (int i = 0; i < iOrderLineLength; i++) {
			Element eleOrderLine = (Element) ndlOrderLine.item(i);
			String strChecked = eleOrderLine.getAttribute("Checked");
			if ("Y".equalsIgnoreCase(strChecked)) {
				// Adding <OrderLine> element any <OrderLines>
				Element eleOutOrderLine = XMLUtil.createChild(
						eleOutOrderLines, "OrderLine");
				// Adding the <Orderline> attributes which are used here
				eleOutOrderLine.setAttribute("OrderLineKey", eleOrderLine
						.getAttribute("OrderLineKey"));
				eleOutOrderLine.setAttribute("ChargeCategory",
						"CUSTOMER_APPEASEMENT");
				eleOutOrderLine
						.setAttribute("ChargeName", "CUSTOMER_APPEASEMENT");
				String strQty = eleOrderLine.getAttribute("OrderedQty");
				eleOutOrderLine.setAttribute("OrderedQty", strQty);
				eleOutOrderLine.setAttribute("LineOfferAmount", "");
				// Copy the LinePriceInfo of the order line
				Element eleLinePriceInfo = XMLUtil.getChildElement(eleOrderLine,
						"LinePriceInfo");
				XMLUtil.importElement(eleOutOrderLine, eleLinePriceInfo);
				// LineTotal must parse as a double. An empty or missing value throws
				// NumberFormatException, which the caller turns into YFSUserExitException.
				dblTotal2Consider += Double.parseDouble(eleLinePriceInfo
						.getAttribute("LineTotal"));
			}
		}
		// Return modified order element
		return eleOutOrder;
	}

	/**
	 * isDebugEnabled is read once when the class loads, so a later change of log level is not seen
	 * here. The message argument is still built before the check.
	 */
	private void debug(String sMsg) {

		if (isDebugEnabled) {
			logger.debug(sMsg);
		}
	}

}
