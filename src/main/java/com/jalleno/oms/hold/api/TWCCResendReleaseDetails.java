/*
 * Builds a release document to be sent again. It reads the release through getOrderReleaseDetails
 * with a resend output template, and it reads the order's authorization data through
 * getOrderDetails; both lookups are keyed by the input's EnterpriseCode and OrderNo with document
 * type 0001. Zero-quantity release lines are dropped, and the lines are checked for ES2Home and
 * reship markers: ES2Home blanks the store extension fields, and reship removes ReqDeliveryDate.
 * The authorization expiry and open amount are copied onto a new PaymentDetails under the first
 * payment method. Per-unit net price and tax are stamped on each line before the release document
 * itself is returned.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.DecimalFormat;

import org.w3c.dom.Document;

public class TWCCResendReleaseDetails extends TWCCBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCReleaseDetailsWMS.class);

	/**
	 * Expects ReleaseNo, OrderNo and EnterpriseCode on the input root; the result is the
	 * getOrderReleaseDetails output changed in place, not the input document.
	 */
	public Document getOrderReleaseDetails(YFSEnvironment env, Document inXml) {
		LOGGER.debug("Started getOrderReleaseDetails");
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXml);
		LOGGER.debug("Started getOrderReleaseDetails::" + inputDoc.getDocumentElement());
		String releaseNo = inputDoc.getDocumentElement().getAttribute("ReleaseNo");
		String orderNo = inputDoc.getDocumentElement().getAttribute("OrderNo");
		// Input for getOrderDetails; it is built here but sent only after the release has been
		// read, under its own template.
		YFCDocument getOrderDetails = YFCDocument.createDocument("Order");
		getOrderDetails.getDocumentElement().setAttribute("DocumentType", "0001");
		getOrderDetails.getDocumentElement().setAttribute("EnterpriseCode",
				inputDoc.getDocumentElement().getAttribute("EnterpriseCode"));
		getOrderDetails.getDocumentElement().setAttribute("OrderNo", orderNo);

		YFCDocument getReleaseOrderDetail = YFCDocument.createDocument("OrderReleaseDetail");
		getReleaseOrderDetail.getDocumentElement().setAttribute("DocumentType", "0001");
		getReleaseOrderDetail.getDocumentElement().setAttribute("EnterpriseCode",
				inputDoc.getDocumentElement().getAttribute("EnterpriseCode"));
		getReleaseOrderDetail.getDocumentElement().setAttribute("OrderNo", orderNo);
		getReleaseOrderDetail.getDocumentElement().setAttribute("ReleaseNo", releaseNo);

		LOGGER.debug("getReleaseOrderDetail() = " + getReleaseOrderDetail.toString());
		// The template file decides which release elements come back, and the OrderLine, Order,
		// Extn, PaymentMethods and LinePackListPriceInfo lookups below rely on them being there.
		YFCDocument orderReleaseDetails = YFCDocument
				.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/TWCCgetReleaseDetailsTemplateResend.xml",
						"getOrderReleaseDetails", getReleaseOrderDetail.getDocument()));

		LOGGER.debug(XMLUtil.getXMLString(orderReleaseDetails.getDocument()));

		// Output template that limits getOrderDetails to the header key and the charge transaction
		// authorization fields; it is set on the environment for this call only and cleared right
		// after, so later getOrderDetails calls in the same environment are not shaped by it.
		YFCDocument getOrderDetailsTemplate = YFCDocument.createDocument("Order");
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
		YFCElement chargeTransactionDetails = getOrderDetailsTemplate.getDocumentElement()
				.createChild("ChargeTransactionDetails");
		YFCElement chargeTransactionDetail = chargeTransactionDetails.createChild("ChargeTransactionDetail");
		chargeTransactionDetail.setAttribute("AuthorizationExpirationDate", "");
		chargeTransactionDetail.setAttribute("OpenAuthorizedAmount", "");
		env.setApiTemplate("getOrderDetails", getOrderDetailsTemplate.getDocument());
		YFCDocument orderDetails = YFCDocument
				.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderDetails", getOrderDetails.getDocument()));
		env.clearApiTemplate("getOrderDetails");

		// Searches the whole release document, so an OrderLine element at any depth is visited.
		YFCNodeList<YFCElement> orderReleaseLinesNL = orderReleaseDetails.getElementsByTagName("OrderLine");

		boolean isBossShipToHome = false;
		String BOSSshipToHome = "";
		boolean isReshiprelease = false;
		// A single space trims to length 0, so no reship is flagged until some line carries a
		// ReshipParentLineKey; once read, the key carries over to the lines after it.
		String strReshipParentLineKey = " ";
		for (int i = 0; i < orderReleaseLinesNL.getLength(); i++) {
			YFCNode node = orderReleaseLinesNL.item(i);
			YFCElement orderLineElement = (YFCElement) orderReleaseLinesNL.item(i);
			String orderedQty = orderLineElement.getAttribute("StatusQuantity");
			BOSSshipToHome = orderLineElement.getAttribute("ShipTogetherNo");
			if (orderLineElement.hasAttribute("ReshipParentLineKey")) {
				strReshipParentLineKey = orderLineElement.getAttribute("ReshipParentLineKey");

			}
			// StatusQuantity must be the exact text 0.00 (case ignored), so a line reading 0 or
			// 0.0 is kept; the flags below still use attributes read from a removed line.
			if (orderedQty.equalsIgnoreCase("0.00")) {
				YFCNode removeNote = orderReleaseLinesNL.item(i);
				node.getParentNode().removeChild(removeNote);
				// Decrementing i makes the next pass read index i again, relying on the list
				// shrinking on removal so the following line moves into that slot.
				i--;
			}

			// One ES2Home line anywhere in the release is enough to treat the whole release as
			// ship-to-home.
			if (BOSSshipToHome != null && !BOSSshipToHome.isEmpty() && BOSSshipToHome.equalsIgnoreCase("ES2Home")) {
				isBossShipToHome = true;
			}
			if (strReshipParentLineKey != null && !strReshipParentLineKey.isEmpty()
					&& strReshipParentLineKey.trim().length() > 5) {
				isReshiprelease = true;
			}
		}
		YFCElement order = orderDetails.getDocumentElement();
		YFCElement chargeTransDetails = order.getChildElement("ChargeTransactionDetails");

		String AuthorizationExpirationDate = "";
		String OpenAuthorizedAmount = "";
		// Only the first ChargeTransactionDetail is read; without one, both values stay empty
		// strings and are still stamped below.
		if (!YFCCommon.isVoid(chargeTransDetails) && chargeTransDetails != null) {
			YFCElement chargeTransDetail = chargeTransDetails.getChildElement("ChargeTransactionDetail");
			if (chargeTransDetail != null && chargeTransDetail.getAttribute("AuthorizationExpirationDate") != null) {
				AuthorizationExpirationDate = chargeTransDetail.getAttribute("AuthorizationExpirationDate");
			}
			if (chargeTransDetail != null && chargeTransDetail.getAttribute("OpenAuthorizedAmount") != null) {
				OpenAuthorizedAmount = chargeTransDetail.getAttribute("OpenAuthorizedAmount");
			}
		}

		YFCElement orderRelease = null;
		if (!YFCCommon.isVoid(orderReleaseDetails) && orderReleaseDetails != null) {
			orderRelease = orderReleaseDetails.getDocumentElement();

		}

		YFCElement _order = null;
		if (!YFCCommon.isVoid(orderRelease) && orderRelease != null) {
			_order = orderRelease.getChildElement("Order");
		}
		String strOrderPurpose = " ";
		YFCElement _paymentMethods = null;
		if (!YFCCommon.isVoid(_order) && _order != null) {
			_paymentMethods = _order.getChildElement("PaymentMethods");

			// For ES2Home releases the store order id and store id in the release Extn are set to
			// empty.
			if (isBossShipToHome) {

				LOGGER.debug("BOSS ship to Home");
				YFCElement _extn = null;
				_extn = _order.getChildElement("Extn");
				_extn.setAttribute("ExtnESOrderID", "");
				_extn.setAttribute("ExtnESStoreId", "");
			}

			if (_order.hasAttribute("OrderPurpose")) {
				strOrderPurpose = _order.getAttribute("OrderPurpose");
			}
			// Reship releases and orders whose OrderPurpose is EXCHANGE (case and surrounding
			// spaces ignored) lose ReqDeliveryDate.
			if (isReshiprelease || (!strOrderPurpose.isEmpty() && strOrderPurpose.trim().equalsIgnoreCase("EXCHANGE"))) {
				if (_order.hasAttribute("ReqDeliveryDate")) {
					_order.removeAttribute("ReqDeliveryDate");
				}

			}
		}

		YFCElement _paymentMethod = null;
		if (!YFCCommon.isVoid(_paymentMethods) && _paymentMethods != null) {
			_paymentMethod = _paymentMethods.getChildElement("PaymentMethod");
		}
		YFCElement paymentDetail = null;
		if (!YFCCommon.isVoid(_paymentMethod) && _paymentMethod != null) {
			// PaymentDetails goes under the first PaymentMethod only; nothing is added when the
			// release Order has no payment method.
			paymentDetail = _paymentMethod.createChild("PaymentDetails");

			paymentDetail.setAttribute("AuthorizationExpirationDate", AuthorizationExpirationDate);
			paymentDetail.setAttribute("OpenAuthorizedAmount", OpenAuthorizedAmount);

			_paymentMethod.appendChild(paymentDetail);
		}

		addPackListPriceInfoElems(orderReleaseDetails, inputDoc);

		return orderReleaseDetails.getDocument();
	}

	/**
	 * For each OrderLine under the release's OrderLines, derives NetPricePerUnit as (LineTotal -
	 * Tax) / StatusQty and NetTaxPerUnit as Tax / StatusQty from LinePackListPriceInfo and the
	 * first OrderStatus, and writes both back on LinePackListPriceInfo; blank values count as 0.
	 */
	private void addPackListPriceInfoElems(YFCDocument orderReleaseDetails, YFCDocument inputDoc) {
		LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: begin :: inputDoc"
				+ inputDoc.getDocumentElement());
		LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: begin :: orderReleaseDetails"
				+ orderReleaseDetails.getDocumentElement());

		if (null != orderReleaseDetails) {

			YFCElement orderReleaseDetailsElem = orderReleaseDetails.getDocumentElement();
			if (null != orderReleaseDetailsElem) {

				YFCElement SALinesElem = orderReleaseDetailsElem.getChildElement("OrderLines");
				if (null != SALinesElem) {

					YFCNodeList<YFCElement> SALinesNL = SALinesElem.getElementsByTagName("OrderLine");
					String lineTotal = "";
					String tax = "";

					for (YFCElement eachSALine : SALinesNL) {

						lineTotal = eachSALine.getChildElement("LinePackListPriceInfo").getAttribute("LineTotal");
						tax = eachSALine.getChildElement("LinePackListPriceInfo").getAttribute("Tax");

						LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: Stamping LinePackListInfo");
						YFCElement eachSALineStatus = eachSALine.getChildElement("OrderStatuses")
								.getChildElement("OrderStatus");
						// The ##.## pattern keeps at most two decimals with DecimalFormat's
						// default half-even rounding: LineTotal 25.00, Tax 1.50, StatusQty 2 gives
						// 11.75 and 0.75, while LineTotal 10, Tax 0, StatusQty 3 gives 3.33 and
						// 0.0.
						DecimalFormat decim = new DecimalFormat("##.##");

						String statusQuantity = eachSALineStatus.getAttribute("StatusQty");

						double statusQtydbl = 0.0;
						double lineTotaldbl = 0.0;
						double taxdbl = 0.0;

						if (!(YFCCommon.isVoid(statusQuantity) || "".equalsIgnoreCase(statusQuantity))) {
							statusQtydbl = Double.parseDouble(statusQuantity);
						}

						if (!(YFCCommon.isVoid(lineTotal) || "".equalsIgnoreCase(lineTotal))) {
							lineTotaldbl = Double.parseDouble(lineTotal);
						}

						if (!(YFCCommon.isVoid(tax) || "".equalsIgnoreCase(tax))) {
							taxdbl = Double.parseDouble(tax);
						}

						LOGGER.debug("TWCCReleseDetailsWMS :: CR70 :: ");
						// A zero, negative or blank StatusQty writes 0 for both values instead of
						// dividing.
						if (statusQtydbl > 0) {
							double netPricePerUnitdbl = (lineTotaldbl - taxdbl) / statusQtydbl;
							// Formatting and parsing back does the rounding, and Double.toString
							// writes the result, so a whole value such as 4 appears as 4.0.
							Double netPricePerUnit = Double.parseDouble(decim.format(netPricePerUnitdbl));
							eachSALine.getChildElement("LinePackListPriceInfo").setAttribute("NetPricePerUnit",
									netPricePerUnit.toString());

							double netTaxPerUnitdbl = taxdbl / statusQtydbl;
							Double netTaxPerUnit = Double.parseDouble(decim.format(netTaxPerUnitdbl));
							eachSALine.getChildElement("LinePackListPriceInfo").setAttribute("NetTaxPerUnit",
									netTaxPerUnit.toString());
						} else {
							eachSALine.getChildElement("LinePackListPriceInfo").setAttribute("NetPricePerUnit", "0");
							eachSALine.getChildElement("LinePackListPriceInfo").setAttribute("NetTaxPerUnit", "0");
						}
					}
				}
			}
		}
		LOGGER.debug("TWCCReleaseDetailsWMS :: addPackListPriceInfoElems :: end :: orderReleaseDetails"
				+ orderReleaseDetails.getDocumentElement());
	}
}
