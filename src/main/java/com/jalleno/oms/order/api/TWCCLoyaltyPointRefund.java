/*
 * Turns the loyalty awards on an order's changed lines into a number of loyalty points to credit
 * back. processLoyaltyRefund sums a money amount over the lines. For each line it takes the
 * per-unit value of the first award whose id begins with Loyalty and multiplies it by the number
 * of units that changed. It multiplies the sum by a conversion factor that
 * getLoyaltyRewardConversion reads through a common-code service, rounds the result up to a whole
 * number, and writes it into an Order document with the customer's e-mail id and the order number.
 * Missing lines, missing award attributes or a missing conversion value end the call with a
 * YFSException coded LOYALTY_REFUND_EXCEPTION.
 */
package com.jalleno.oms.order.api;

import com.ibm.icu.math.BigDecimal;
import com.jalleno.oms.util.TWCCBaseApi;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCLoyaltyPointRefund {
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCLoyaltyPointRefund.class);
	/**
	 * Both level flags are read once, when an instance is built, so a log level changed later does
	 * not affect an existing instance.
	 */
	private boolean isDebugEnabled = logger.isDebugEnabled();
	private boolean isVerboseEnabled = logger.isVerboseEnabled();

	public Document processLoyaltyRefund(YFSEnvironment env, Document inDoc)
			throws YFSException {

		if (this.isVerboseEnabled) {
			logger.debug("Inside processLoyaltyRefund method ... input is : "
					+ XMLUtil.getXMLString(inDoc));
			logger.verbose("Fetching the list of OrderRelease Nodes from the input");
		}

		// Both return paths hand back this document; when no points are earned it comes back as a
		// bare Order element with no attributes.
		Document outDoc = XMLUtil.createDocument("Order");
		Element orderElement = inDoc.getDocumentElement();
		// getElementsByTagName searches all descendants, so OrderLine elements at any depth under
		// the root are picked up, not only direct children.
		NodeList orderLineList = orderElement
				.getElementsByTagName("OrderLine");
		if ((orderLineList == null) || (orderLineList.getLength() <= 0)) {
			YFSException yfsException = new YFSException();
			yfsException.setErrorCode("LOYALTY_REFUND_EXCEPTION");
			yfsException
					.setErrorDescription("Order lines not found in the input XML. Cannot proceed. Input XML is: "
							+ XMLUtil.getXMLString(inDoc));
			throw yfsException;
		}

		// Running money total over all lines, before the conversion factor is applied.
		BigDecimal refundAmount = new BigDecimal("0.00");

		// go through order lines
		for (int counter = 0; counter < orderLineList.getLength(); counter++) {
			Element orderLineElement = (Element) orderLineList.item(counter);

			if (this.isVerboseEnabled) {
				logger.verbose("Iterating Order Line key: "
						+ orderLineElement.getAttribute("OrderLineKey"));
				logger.verbose("Iterating Prime Line No: "
						+ orderLineElement.getAttribute("PrimeLineNo"));
			}

			// Award elements are also found at any depth under the line; a line without any is
			// skipped and adds nothing.
			NodeList awardList = orderLineElement.getElementsByTagName("Award");
			if ((awardList == null) || (awardList.getLength() <= 0)) {
				continue;
			}
			for (int awardCounter = 0; awardCounter < awardList.getLength(); awardCounter++) {
				Element awardElement = (Element) awardList.item(awardCounter);

				if (awardElement != null) {
					String awardId = awardElement.getAttribute("AwardId");
					String awardAmount = awardElement
							.getAttribute("AwardAmount");

					// DOM getAttribute returns an empty string for an absent attribute, so the
					// empty checks are what catch missing values. Every award is checked here,
					// before the Loyalty prefix test, so a malformed non-loyalty award still
					// aborts the whole call.
					if ((awardId == null) || (awardId.equals(""))
							|| (awardAmount == null)
							|| (awardAmount.equals(""))) {
						YFSException yfsException = new YFSException();
						yfsException.setErrorCode("LOYALTY_REFUND_EXCEPTION");
						yfsException
								.setErrorDescription("AwarId or AwardAmount attribute missing in the input Award element of Order line: "
										+ orderLineElement
												.getAttribute("OrderLineKey"));
						throw yfsException;
					}

					if (this.isVerboseEnabled) {
						logger.verbose("AwardId = " + awardId
								+ ". AwardAmount = " + awardAmount);
					}

					// The prefix match is case-sensitive; awards with any other id are validated
					// but contribute nothing.
					if (!awardId.startsWith("Loyalty"))
						continue;

					// Math.abs drops the sign, so a change of -2 and a change of 2 refund the same
					// amount; a missing ChangeInOrderedQty makes parseDouble throw
					// NumberFormatException.
					String strChangeInOrderedQty = orderLineElement
							.getAttribute("ChangeInOrderedQty");
					double doubleChangeInOrdQty = Math.abs(Double
							.parseDouble(strChangeInOrderedQty));
					BigDecimal bdAwardAmount = new BigDecimal(awardAmount);
					// Per-unit award value. Example: AwardAmount 10.00 over OriginalOrderedQty 4
					// gives 2.5. A missing quantity makes the BigDecimal constructor throw, and a
					// quantity of 0 makes divide throw.
					BigDecimal unitAwardAmount = bdAwardAmount
							.divide(new BigDecimal(orderLineElement
									.getAttribute("OriginalOrderedQty")));
					// Continuing the example: a ChangeInOrderedQty of -2 becomes 2 units, so 2.5 ×
					// 2 = 5.00 is added to the total.
					BigDecimal deltaAmount = unitAwardAmount
							.multiply(new BigDecimal(doubleChangeInOrdQty));
					refundAmount = refundAmount.add(deltaAmount);

					if (this.isVerboseEnabled) {
						logger.verbose("changeInOrderedQty = "
								+ doubleChangeInOrdQty);
						logger.verbose("bdAwardAmount = " + bdAwardAmount);
						logger.verbose("unitAwardAmount = " + unitAwardAmount);
						logger.verbose("deltaAmount = " + deltaAmount);
						logger.verbose("refundAmount = " + refundAmount);
						logger.verbose("AwardId starts with Loyalty. Hence we will add the amount to refund total.");
					}

					// Only the first loyalty award on a line is counted; any later loyalty awards
					// on the same line are ignored, and the loop moves on to the next line.
					break;
				}
			}

		}

		if (this.isVerboseEnabled) {
			logger.verbose("Refund Amount has been Rounded off to ceiling: "
					+ refundAmount);
			logger
					.verbose("Fetching Conversion factor from common code api...");
		}

		// The common-code value is text parsed as a double, so a non-numeric value throws
		// NumberFormatException. Example: a factor of 10 turns a 5.00 total into 50.
		BigDecimal rewardConversionFactor = BigDecimal.valueOf(Double
				.parseDouble(getLoyaltyRewardConversion(env)));

		if (this.isVerboseEnabled) {
			logger
					.verbose("Conversion factor from common codes is :  "
							+ rewardConversionFactor);
		}

		refundAmount = refundAmount.multiply(rewardConversionFactor);

		if (this.isVerboseEnabled) {
			logger.verbose("Refund amount after applying the conversion factor:  "
					+ refundAmount);
		}

		// round up to whole points
		refundAmount = refundAmount.setScale(0, 2);

		if (this.isVerboseEnabled) {
			logger.verbose("Refund amount after rounding off :  "
					+ refundAmount);
		}

		// The ceiling rounding just above already made the value whole, for example 50.2 becomes
		// 51, so intValue drops no fraction here. A total of 0, from no loyalty awards or no
		// changed units, yields 0 points.
		int loyaltyPointToRefund = refundAmount.intValue();

		if (this.isVerboseEnabled) {
			logger.verbose("Conversion factor used:"
					+ rewardConversionFactor);
			logger.verbose("Amount X conversion factor = "
					+ refundAmount);
			logger.verbose("Loyalty points to be refunded = "
					+ loyaltyPointToRefund);
		}

		// Only a positive point count fills in the output; zero leaves the bare Order root.
		if (loyaltyPointToRefund > 0) {
			Element outDocRoot = outDoc.getDocumentElement();
			Element inRoot = inDoc.getDocumentElement();
			// The input attribute CustomerEMailID is copied to the output as CustomerEmailID, with
			// different casing.
			String customerEmailId = inRoot.getAttribute("CustomerEMailID");
			String orderNo = inRoot.getAttribute("OrderNo");

			outDocRoot.setAttribute("CustomerEmailID", customerEmailId);
			outDocRoot.setAttribute("LoyaltyPoints", Integer
					.toString(loyaltyPointToRefund));
			outDocRoot.setAttribute("Description",
					"Credit for cancelled order # " + orderNo);
			outDocRoot.setAttribute("OrderNo", orderNo);

			if (this.isDebugEnabled)
				logger.debug("Output returned from processLoyaltyRefund method is : "
						+ XMLUtil.getXMLString(outDoc));

			return outDoc;
		}
		if (this.isVerboseEnabled)
			logger
					.verbose("There is no award tag detected. Hence output returned from processLoyaltyRefund method empty document");

		return outDoc;
	}

	/**
	 * Queries common code type LOYALTY_REWARD_CONV under organization DEFAULT through the named
	 * service and returns the CodeValue text. It runs on every processLoyaltyRefund call, even
	 * when the total is zero. It throws LOYALTY_REFUND_EXCEPTION if the service returns null, has
	 * no CommonCode element, or has an empty CodeValue.
	 */
	private String getLoyaltyRewardConversion(YFSEnvironment env)
			throws YFSException {
		if (this.isDebugEnabled)
			logger
					.verbose("Inside getLoyaltyRewardConversion method ...");

		String serviceName = "TWCCFetchLoyaltyRewardConversion";

		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element root = commonCodeInDoc.getDocumentElement();

		root.setAttribute("CodeType", "LOYALTY_REWARD_CONV");
		root.setAttribute("OrganizationCode", "DEFAULT");

		if (this.isDebugEnabled) {
			logger.debug("Invoking TWCCFetchLoyaltyRewardConversion service with input: "
					+ XMLUtil.getXMLString(commonCodeInDoc));
		}

		Document outDoc = TWCCBaseApi.invokeService(env, serviceName,
				commonCodeInDoc);
		// A null result from the service is treated as a failed invocation.
		if (outDoc == null) {
			YFSException yfsException = new YFSException();
			yfsException.setErrorCode("LOYALTY_REFUND_EXCEPTION");
			yfsException
					.setErrorDescription("TWCCFetchLoyaltyRewardConversion service invocation failed. Input to service is : "
							+ XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsException;
		}

		if (this.isVerboseEnabled) {
			logger
					.verbose("Output XML from TWCCFetchLoyaltyRewardConversion invocation is: "
							+ XMLUtil.getXMLString(outDoc));
		}

		Element outDocRoot = outDoc.getDocumentElement();
		NodeList commonCodeList = outDocRoot
				.getElementsByTagName("CommonCode");
		if ((commonCodeList == null) || (commonCodeList.getLength() <= 0)) {
			YFSException yfsException = new YFSException();
			yfsException.setErrorCode("LOYALTY_REFUND_EXCEPTION");
			yfsException
					.setErrorDescription("*****Could not find Common Code value in the output of service TWCCFetchLoyaltyRewardConversion. Input to service is : "
							+ XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsException;
		}

		if (this.isVerboseEnabled) {
			logger
					.verbose("Common Code element is present in the output from the common code service.");
		}

		// If the service returns several CommonCode rows, the first one wins.
		Element commonCode = (Element) commonCodeList.item(0);
		String codeValue = commonCode.getAttribute("CodeValue");

		if ((codeValue == null) || (codeValue.equals(""))) {
			YFSException yfsException = new YFSException();
			yfsException.setErrorCode("LOYALTY_REFUND_EXCEPTION");
			yfsException
					.setErrorDescription("****Could not find Common Code value in the output of service TWCCFetchLoyaltyRewardConversion. Input to service is : "
							+ XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsException;
		}

		if (this.isVerboseEnabled) {
			logger
					.verbose("Leaving getLoyaltyRewardConversion method. CodeValue = "
							+ codeValue);
		}

		return codeValue;
	}
}
