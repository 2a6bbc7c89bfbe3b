/*
 * Decides during an order modification whether to put a fraud-check hold on the order, and applies
 * it through changeOrder. applyFraudCheckHoldIfReq acts only when the transaction object isFH is
 * Y. It then fetches the stored order through getOrderDetails and compares its GrandTotal with the
 * transaction object CurOrderTot. A non-exchange order is held when the stored total exceeds the
 * current one by at least the threshold read from common code type TWCC_FRDHLD_THRESHLD.
 * applyHoldonOrder resets isFH to N before calling changeOrder. findDeltaAmount checks for the
 * opposite case, a rise, and recomputes the current total from the document's line and header
 * prices, charges and taxes.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCIsFraudHoldNeeded extends TWCCBaseCustomAPI {

	// Initialized log used for debugging
	private static YFCLogCategory log = YFCLogCategory
			.instance(TWCCIsFraudHoldNeeded.class);

	/**
	 * When the "isFH" transaction flag is set, compares the stored order
	 * grand total with the current one and applies the fraud check hold if
	 * needed.
	 * 
	 * @param env
	 * @param inDoc
	 * @return the input document
	 * @throws YFSException
	 */
	public Document applyFraudCheckHoldIfReq(YFSEnvironment env, Document inDoc)
			throws YFSException {
		log.debug("Inside TWCCIsFraudHoldNeeded:: TWCCIsFraudHoldNeeded");

		// The flag is read from the transaction environment, so an earlier step of the same
		// transaction must set it. An absent flag, or any value other than Y (case-insensitive),
		// skips the whole check.
		boolean isFH = checkForIsFHHold(env, inDoc);
		if (isFH) {
			// The returned stored total is discarded; the call is made for its side effect of
			// applying the hold. inDoc is returned unchanged either way.
			getOrderGrandTotal(env, inDoc);
		}

		return inDoc;

	}

	public void applyHoldonOrder(YFSEnvironment env, Document inDoc) {
		log.debug("Inside applyHoldonOrder,**************************************");
		log.debug("inDoc XML for TWCCIsFraudHoldNeeded -"
				+ XMLUtil.getXMLString(inDoc));
		// Only these three order identifiers are taken from the input; the rest of inDoc is used
		// just for logging.
		String strOrderHeaderKey = inDoc.getDocumentElement().getAttribute(
				"OrderHeaderKey");

		String strEntCode = inDoc.getDocumentElement().getAttribute(
				"EnterpriseCode");

		String strDocType = inDoc.getDocumentElement().getAttribute(
				"DocumentType");

		Document createFCHoldinput = XMLUtil.createDocument("Order");
		Element eleFraudHoldinput = createFCHoldinput.getDocumentElement();

		eleFraudHoldinput.setAttribute("Action", "MODIFY");
		eleFraudHoldinput.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		eleFraudHoldinput.setAttribute("EnterpriseCode", strEntCode);
		eleFraudHoldinput.setAttribute("DocumentType", strDocType);

		Element resOrderHoldTypesEle = XMLUtil.createChild(
				eleFraudHoldinput, "OrderHoldTypes");
		Element orderHoldTypeEle = XMLUtil.createChild(resOrderHoldTypesEle,
				"OrderHoldType");
		orderHoldTypeEle.setAttribute("HoldType", "FRAUD_CHECK_ORD_MOD");
		orderHoldTypeEle.setAttribute("ReasonText",
				"Price Increased Beyond Threshold");
		// HoldType, reason text and status are constants, so only the order identifiers vary from
		// call to call.
		orderHoldTypeEle.setAttribute("Status", "1100");

		log.debug("************** XML For changeOrder For FraudCheckHold API Call : "
				+ XMLUtil.getXMLString(createFCHoldinput));
		Document outDoc;

		try {

			// isFH is cleared before changeOrder, so any later applyFraudCheckHoldIfReq on this
			// environment finds checkForIsFHHold false and attempts no second hold.
			env.setTxnObject("isFH", "N");

			outDoc = CommonUtil.invokeAPI(env, "changeOrder",
					createFCHoldinput);
			log.debug("************** output XML From getCommonList API Call : "
					+ XMLUtil.getXMLString(outDoc));
		} catch (YFSException e) {
			// Any changeOrder failure is rethrown as a new YFSException that carries the original
			// message as its description.
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Unable to apply hold");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}

	}

	private boolean checkForIsFHHold(YFSEnvironment env, Document inDoc) {

		boolean isFH = false;
		// The null test comes before toString because the flag may never have been set on the
		// environment.
		if (env.getTxnObject("isFH") != null
				&& env.getTxnObject("isFH").toString()
						.equalsIgnoreCase("Y")) {
			isFH = true;
		} else {
			isFH = false;
		}

		return isFH;
	}

	private Document findDeltaAmount(YFSEnvironment env, Document inDoc)
			throws YFSException {
		log.debug("Inside findDeltaAmount");
		NodeList orderLineList = inDoc.getDocumentElement()
				.getElementsByTagName("OrderLine");
		Double dSubLineTotal = 0.0, dOrderHeaderTotal = 0.0, currentGrandTotal = 0.0, dthresholdAmt = 0.0, dOldGrandTotal = 0.0, diffTotal = 0.0;
		dSubLineTotal = computeSublineTotal(inDoc);
		log.debug("findDeltaAmount :: dSubLineTotal :: " + dSubLineTotal);

		dOrderHeaderTotal = dcomputeHeaderTotal(inDoc);
		log.debug("findDeltaAmount :: dOrderHeaderTotal :: "
				+ dOrderHeaderTotal);

		// The current total is recomputed from the document. For example, lines totalling 67.8
		// plus a header total of 7.0 give 74.8.
		currentGrandTotal = dSubLineTotal + dOrderHeaderTotal;
		log.debug("findDeltaAmount :: currentGrandTotal :: "
				+ currentGrandTotal);
		dthresholdAmt = getFraudHoldThresholdAmount(env);
		log.debug("findDeltaAmount :: dthresholdAmt :: " + dthresholdAmt);
		// getOrderGrandTotal may itself apply the hold when the stored total exceeds CurOrderTot,
		// so a hold can already be placed before the increase check below runs.
		dOldGrandTotal = getOrderGrandTotal(env, inDoc);
		log.debug("findDeltaAmount :: dOldGrandTotal :: " + dOldGrandTotal);

		if (dOldGrandTotal != currentGrandTotal) {
			// Only increases are handled here. For example, stored 100, current 150 and threshold
			// 25 give a difference of 50, which meets the threshold and applies the hold; a
			// difference exactly equal to the threshold also qualifies.
			if (currentGrandTotal > dOldGrandTotal) {
				log.debug("findDeltaAmount :: entered 1st if");

				diffTotal = currentGrandTotal - dOldGrandTotal;

				if (diffTotal >= dthresholdAmt) {
					log.debug("Apply fraudCheckHold");

					applyReqFraudCheckHold(env, inDoc);

				}
			}
		}
		return inDoc;
	}

	private void applyReqFraudCheckHold(YFSEnvironment env, Document inDoc) {
		log.debug("Inside applyReqFraudCheckHold");
		try {
			// Failures are rewrapped again under the same error code, so the description becomes
			// the message of the exception already wrapped by applyHoldonOrder.
			applyHoldonOrder(env, inDoc);
		} catch (YFSException e) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Unable to apply hold");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		
	}

	/**
	 * Reads the stored grand total of the order and applies the hold when the
	 * current order total dropped by at least the threshold amount.
	 */
	private Double getOrderGrandTotal(YFSEnvironment env, Document inDoc) {

		log.debug("Inside getOrderGrandTotal");

		String strOHK = inDoc.getDocumentElement().getAttribute(
				"OrderHeaderKey");
		String strEnterpriseCode = inDoc.getDocumentElement().getAttribute(
				"EnterpriseCode");
		String strDocumentType = inDoc.getDocumentElement().getAttribute(
				"DocumentType");

		Document inDocGetOrderDet = XMLUtil.createDocument("Order");
		Element eleOrderDet = inDocGetOrderDet.getDocumentElement();
		eleOrderDet.setAttribute("OrderHeaderKey", strOHK);
		eleOrderDet.setAttribute("DocumentType", strDocumentType);
		eleOrderDet.setAttribute("EnterpriseCode", strEnterpriseCode);

		Document outDocGetOrderDet = null;

		// Stays 0.0 when the response has no OverallTotals element; a positive CurOrderTot can
		// then never look like a drop.
		Double dOldGrandTotal = 0.0;

		log.debug("************** XML For getOrderDetails API Call : "
				+ XMLUtil.getXMLString(inDocGetOrderDet));
		try {
			outDocGetOrderDet = CommonUtil.invokeAPI(env,
					"getOrderDetails", inDocGetOrderDet);

			// Extracting OverallTotals Node
			if (!YFCCommon.isVoid(outDocGetOrderDet)) {
				Element eleOverallTotals = (Element) outDocGetOrderDet
						.getDocumentElement().getElementsByTagName(
								"OverallTotals").item(0);
				if (!YFCCommon.isVoid(eleOverallTotals)) {
					// An empty GrandTotal attribute makes parseDouble throw NumberFormatException,
					// which the YFSException handler below does not catch.
					dOldGrandTotal = Double.parseDouble(eleOverallTotals
							.getAttribute("GrandTotal"));
				}
			}
			
			// Exchange orders are not put on hold
			boolean isExchangeOrder = false;
			if(outDocGetOrderDet != null){
				// A non-empty ReturnOrderHeaderKeyForExchange marks the order as an exchange, and
				// exchange orders are excluded from the hold below.
				String returnOHKForExchange = outDocGetOrderDet.getDocumentElement().getAttribute("ReturnOrderHeaderKeyForExchange");
				if(!YFCCommon.isVoid(returnOHKForExchange)){
					isExchangeOrder = true;
				}
			}
			

			log.debug("dOldGrandTotal:::" + dOldGrandTotal);
			// CurOrderTot must be set on the environment by an earlier step; its text is parsed as
			// the current order total.
			String strCurrentOrderTotal = env.getTxnObject("CurOrderTot").toString();
			if (!YFCCommon.isStringVoid(strCurrentOrderTotal)) {
				Double dCurrentOrderTotal = Double.parseDouble(strCurrentOrderTotal);
				Double dThresholdAmount = 0.0;
				Double diffTotal = 0.0;

				log.debug("dCurrentOrderTotal:::" + dCurrentOrderTotal);

				// The comparison is strict, so equal totals never cause a hold. For example,
				// stored 500, current 420 and threshold 50 give a drop of 80, which is at least
				// 50, so the hold is applied; with a threshold of 0, any drop causes a hold.
				if (!isExchangeOrder && dOldGrandTotal > dCurrentOrderTotal) {
					dThresholdAmount = getFraudHoldThresholdAmount(env);

					
					diffTotal = dOldGrandTotal - dCurrentOrderTotal;

					if (diffTotal >= dThresholdAmount) {
						log.debug("Apply Hold on the Order");
						applyHoldonOrder(env, inDoc);
					}
				}
			}
		} catch (YFSException e) {
			// This handler also wraps failures from applyHoldonOrder and
			// getFraudHoldThresholdAmount, so they surface under the getOrderDetails error code.
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Error in getOrderDetails API,Unable get the DB GrandTotal");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		return dOldGrandTotal;
	}

	private Double getFraudHoldThresholdAmount(YFSEnvironment env) {

		log.debug("Inside getFraudHoldThresholdAmount::getFraudHoldThresholdAmount");
		Document inCommonCode = XMLUtil.createDocument("CommonCode");
		Element eleCommonCode = inCommonCode.getDocumentElement();
		eleCommonCode.setAttribute("CodeType", "TWCC_FRDHLD_THRESHLD");
		Document outDoc = null;
		// Remains 0.0 when no CommonCode of this type exists, so any difference then meets the
		// threshold.
		Double dCodeValue = 0.0;

		log.debug("************** Input XML For getCommonList API Call for FraudHold Threshold : "
				+ XMLUtil.getXMLString(inCommonCode));
		try {
			outDoc = CommonUtil.invokeAPI(env, "getCommonCodeList",
					inCommonCode);

			log.debug("************** output XML From getCommonList API Call : "
					+ XMLUtil.getXMLString(outDoc));

			// Extracting CommonCodeList Node
			Element eleCommonCodeList = outDoc.getDocumentElement();
			NodeList n1CommonCode = eleCommonCodeList
					.getElementsByTagName("CommonCode");

			if (!YFCCommon.isVoid(eleCommonCodeList)) {
				if (!YFCCommon.isVoid(n1CommonCode)) {
					// Every returned code must be described as Amount (case-insensitive); when
					// there are several, the last one's CodeValue wins.
					for (int i = 0; i < n1CommonCode.getLength(); i++) {
						// Extracting CommonCode Node
						Element eleCommonCodeOp = (Element) n1CommonCode
								.item(i);

						String strCodeDesc = eleCommonCodeOp
								.getAttribute("CodeShortDescription");

						if (strCodeDesc.equalsIgnoreCase("Amount")) {
							dCodeValue = Double.parseDouble(eleCommonCodeOp
									.getAttribute("CodeValue"));
						} else {
							// A code with any other description stops the lookup. This exception
							// is caught just below and rewrapped under the getCommonCodeList error
							// code, and its message becomes the description.
							YFSException yfse = new YFSException();
							yfse.setErrorCode("CommonCodeList or commonCode is missing");
							yfse.setErrorDescription("****** getFraudHoldThreshold : CommonCodeList or commonCode is missing ******* ");
							throw yfse;
						}
					}
				}
			}

		} catch (YFSException e) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Unable to resolve the getCommonCodeList API Call");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}

		return dCodeValue;
	}

	private Double dcomputeHeaderTotal(Document inDoc) {
		log.debug("Inside dcomputeHeaderTotal");

		Double dOrderHeaderChargeTotal = 0.0, dOrderHeaderTotal = 0.0;

		// getElementsByTagName searches all descendants of the root, so HeaderCharge elements
		// anywhere in the document are counted.
		NodeList nlHeaderCharges = inDoc.getDocumentElement()
				.getElementsByTagName("HeaderCharge");
		int lenHeaderCharges = nlHeaderCharges.getLength();

		if (lenHeaderCharges > 0) {
			for (int iheaderCharge = 0; iheaderCharge < lenHeaderCharges; iheaderCharge++) {
				Element eleHeaderCharge = (Element) nlHeaderCharges
						.item(iheaderCharge);

				log.debug("eleHeaderCharge::"
						+ XMLUtil.getElementXMLString(eleHeaderCharge));

				// Unlike taxes, an empty ChargeAmount is not skipped, and it makes parseDouble
				// throw NumberFormatException.
				Double dChargeAmount = Double.parseDouble(eleHeaderCharge
						.getAttribute("ChargeAmount"));

				String strChargeCategory = eleHeaderCharge
						.getAttribute("IsDiscount");

				// IsDiscount is compared case-insensitively here. Discount charges are subtracted
				// and all others are added.
				if (strChargeCategory.equalsIgnoreCase("Y")) {
					dOrderHeaderChargeTotal = dOrderHeaderChargeTotal
							- dChargeAmount;
				} else {
					dOrderHeaderChargeTotal = dOrderHeaderChargeTotal
							+ dChargeAmount;
				}
			}

		}
		log.debug("dOrderHeaderChargeTotal::" + dOrderHeaderChargeTotal);

		Double dOrderHeaderTaxTotal = 0.0;

		NodeList nlHeaderTaxe = inDoc.getDocumentElement()
				.getElementsByTagName("HeaderTax");
		int lenHeaderTax = nlHeaderTaxe.getLength();

		if (lenHeaderTax > 0) {
			for (int iHeaderTax = 0; iHeaderTax < lenHeaderTax; iHeaderTax++) {
				Element eleHeaderTax = (Element) nlHeaderTaxe.item(iHeaderTax);

				log.debug("eleHeaderTax::"
						+ XMLUtil.getElementXMLString(eleHeaderTax));

				if (!YFCCommon.isVoid(eleHeaderTax)) {

					String strTaxAmount = eleHeaderTax.getAttribute("Tax");
					if (!YFCCommon.isStringVoid(strTaxAmount)) {
						Double dTaxAmount = Double.parseDouble(strTaxAmount);
						dOrderHeaderTaxTotal = dOrderHeaderTaxTotal
								+ dTaxAmount;
					}
				}
			}
		}
		// For example, a 10.0 charge, a 5.0 discount charge and a 2.0 HeaderTax give 10 - 5 + 2 =
		// 7.0.
		dOrderHeaderTotal = dOrderHeaderChargeTotal + dOrderHeaderTaxTotal;
		return dOrderHeaderTotal;
	}

	private Double computeSublineTotal(Document inDoc) {
		log.debug("Inside computeSublineTotal");
		// Only the first OrderLines element is read, and the document must contain one, since
		// otherwise OrderLinesele is null.
		Element OrderLinesele = (Element) inDoc.getDocumentElement()
				.getElementsByTagName("OrderLines").item(0);
		NodeList orderLineList = OrderLinesele
				.getElementsByTagName("OrderLine");

		int nOrderLines = orderLineList.getLength();
		Element eleOrderLine = null, eleLinePriceInfo = null;
		Double dUnitPrice = 0.0;
		double dChargePerLine = 0.0, dTaxPerLine = 0.0, dLineQty = 0.0, extendedPriceLineTotal = 0.0, dSubLineTotal = 0.0;
		if (nOrderLines > 0) {
			for (int i = 0; i < nOrderLines; i++) {
				// The per-line sums are reset on each pass, so a line lacking a price or quantity
				// adds only its charges and taxes.
				dChargePerLine = 0;
				dTaxPerLine = 0;
				extendedPriceLineTotal = 0;
				eleOrderLine = (Element) orderLineList.item(i);

				// Extracting LinePriceInfo Node
				eleLinePriceInfo = (Element) eleOrderLine
						.getElementsByTagName("LinePriceInfo").item(0);

				log.debug("LinePriceInfo element::"
						+ XMLUtil.getElementXMLString(eleLinePriceInfo));

				String strLineQty = eleLinePriceInfo
						.getAttribute("OrderedPricingQty");
				String strUnitPrice = eleLinePriceInfo
						.getAttribute("UnitPrice");

				if (!YFCCommon.isStringVoid(strUnitPrice)
						&& !YFCCommon.isStringVoid(strLineQty)) {
					dUnitPrice = Double.parseDouble(strUnitPrice);
					dLineQty = Double.parseDouble(strLineQty);

					// The extended price uses OrderedPricingQty and is computed only when both it
					// and UnitPrice are present.
					extendedPriceLineTotal = dUnitPrice * dLineQty;

					log.debug("extendedPriceLineTotal::"
							+ extendedPriceLineTotal);

				}
				NodeList lineChargesList = eleOrderLine
						.getElementsByTagName("LineCharge");
				int iLineCharges = lineChargesList.getLength();
				if (iLineCharges > 0) {
					for (int lineCharge = 0; lineCharge < iLineCharges; lineCharge++) {
						// Extracting LineCharge Node
						Element eleLineCharge = (Element) lineChargesList
								.item(lineCharge);

						log.debug("LineCharge element::"
								+ XMLUtil.getElementXMLString(eleLineCharge));

						if (!YFCCommon.isVoid(eleLineCharge)) {
							String strChargePerLine = eleLineCharge
									.getAttribute("ChargeAmount");
							String isDiscount = eleLineCharge
									.getAttribute("IsDiscount");
							if (!YFCCommon.isStringVoid(strChargePerLine)) {
								// Here IsDiscount must be exactly Y, whereas header charges accept
								// any case.
								if (!YFCCommon.isVoid(isDiscount)
										&& isDiscount.equals("Y")) {
									dChargePerLine = dChargePerLine
											- Double.parseDouble(strChargePerLine);
								} else {
									dChargePerLine = dChargePerLine
											+ Double.parseDouble(strChargePerLine);
								}

							}
						}
					}
				}

				NodeList lineTaxesList = eleOrderLine
						.getElementsByTagName("LineTax");
				int iLineTaxes = lineTaxesList.getLength();
				if (iLineTaxes > 0) {
					for (int lineTax = 0; lineTax < iLineTaxes; lineTax++) {
						// Extracting LineTax Node
						Element eleLineTax = (Element) lineTaxesList
								.item(lineTax);
						if (!YFCCommon.isVoid(eleLineTax)) {

							log.debug("eleLineTax element::"
									+ XMLUtil.getElementXMLString(eleLineTax));

							String strTaxPerLine = ((Element) lineTaxesList
									.item(lineTax)).getAttribute("Tax");
							if (!YFCCommon.isStringVoid(strTaxPerLine)) {
								dTaxPerLine = dTaxPerLine
										+ Double.parseDouble(strTaxPerLine);
							}
						}
					}
				}
				// For example, a unit price of 20 at quantity 3 gives 60; adding a 5.0 charge,
				// subtracting a 2.0 discount and adding 4.8 tax puts 67.8 into the running total.
				dSubLineTotal = dSubLineTotal + extendedPriceLineTotal
						+ dChargePerLine + dTaxPerLine;
				log.debug("dSublineTotal::" + dSubLineTotal);
			}
		}
		return dSubLineTotal;
	}
}
