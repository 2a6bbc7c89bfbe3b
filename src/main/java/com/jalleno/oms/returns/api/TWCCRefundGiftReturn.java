/*
 * Adds a gift card payment method for the gift recipient to a return order, or to an exchange
 * sales order whose money came from a gift recipient return, by calling changeOrder.
 * prepareGiftReturnRefund reads the header attributes from the input and calls getOrderList for
 * the order's purpose, payment methods and transfer-from orders. It then decides whether the order
 * qualifies and passes the result on through instance fields. prepareChangeOrderInput reads those
 * fields, so it depends on prepareGiftReturnRefund having filled them first. The input document is
 * returned unchanged either way.
 */
package com.jalleno.oms.returns.api;

import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds a gift recipient gift card payment method to return orders returned by the gift recipient, and to exchange
 * orders created from such returns.
 */

public class TWCCRefundGiftReturn extends TWCCBaseCustomAPI {

	/**
	 * Per-instance logger used only for debug tracing of inputs, decisions and built documents.
	 */
	private YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCRefundGiftReturn.class);

	/**
	 * OrderHeaderKey from the input root; it is both the getOrderList filter and the changeOrder
	 * target.
	 */
	private String inputOHK = null;
	private String inputOrderNo = null;
	private String inputDocumentType = null;
	private String inputEnterpriseCode = null;
	/**
	 * Input ReturnByGiftRecipient flag; "Y" here qualifies a return order directly, without
	 * looking at transfer sources.
	 */
	private String inputReturnByGiftRecipientFlag = null;
	/**
	 * OrderPurpose taken from the getOrderList output, not the input; the exchange checks compare
	 * it against TWCCConstants.EXCHANGE_ORDER_PURPOSE.
	 */
	private String inputOrderPurpose = null;
	/**
	 * ReturnByGiftRecipient of the transfer-from order that funded an exchange; set only on the
	 * exchange path.
	 */
	private String strTransferFromGR = null;
	/**
	 * The payment type, key, card number and suspend flag of the credit card method chosen for
	 * suspension, copied into the changeOrder input.
	 */
	private String strPaymentType = null;
	private String strPaymentKey = null;
	private String strCreditCardNo = null;
	private String strSuspendAnyCharges = null;

	/**
	 * Set true once a credit card method without SuspendAnyMoreCharges "B" is found; only then
	 * does prepareChangeOrderInput add a suspension element.
	 */
	private boolean strSuspendPaymentMethod = false;

	public Document prepareGiftReturnRefund(YFSEnvironment env, Document inputXML) {
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Started");
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input XML is :: "
				+ XMLUtil.getXMLString(inputXML));
		// A null input skips the lookup entirely and goes straight to the qualification checks
		// with the fields as they already stand.
		if (inputXML != null) {
			Element inputEle = inputXML.getDocumentElement();
			this.inputOHK = inputEle.getAttribute("OrderHeaderKey");
			this.inputOrderNo = inputEle.getAttribute("OrderNo");
			this.inputDocumentType = inputEle.getAttribute("DocumentType");
			this.inputEnterpriseCode = inputEle.getAttribute("EnterpriseCode");
			this.inputReturnByGiftRecipientFlag = inputEle.getAttribute("ReturnByGiftRecipient");

			// The output template limits getOrderList to the record count, the listed payment
			// method attributes and the TransferFromOrder under each charge transaction detail.
			Document getOrderListTemplateDoc = XMLUtil.createDocument("OrderList");
			Element getOrderListTemplateEle = getOrderListTemplateDoc.getDocumentElement();
			getOrderListTemplateEle.setAttribute("TotalNumberOfRecords", "");
			Element getOrderListTempOrderEle = XMLUtil.createChild(getOrderListTemplateEle, "Order");

			Element getOrderListTempPaymentMethodsEle = XMLUtil.createChild(getOrderListTempOrderEle, "PaymentMethods");
			Element getOrderListTempPaymentMethodEle = XMLUtil.createChild(getOrderListTempPaymentMethodsEle,
					"PaymentMethod");
			getOrderListTempPaymentMethodEle.setAttribute("PaymentKey", "");
			getOrderListTempPaymentMethodEle.setAttribute("PaymentType", "");
			getOrderListTempPaymentMethodEle.setAttribute("CreditCardType", "");
			getOrderListTempPaymentMethodEle.setAttribute("CreditCardNo", "");
			getOrderListTempPaymentMethodEle.setAttribute("SuspendAnyMoreCharges", "");

			Element getOrderListTempChargeTransEle = XMLUtil.createChild(getOrderListTempOrderEle,
					"ChargeTransactionDetails");
			Element getOrderListTempChargeTranEle = XMLUtil.createChild(getOrderListTempChargeTransEle,
					"ChargeTransactionDetail");
			XMLUtil.createChild(getOrderListTempChargeTranEle, "TransferFromOrder");

			Document getOrderListInputDoc = XMLUtil.createDocument("Order");
			Element getOrderListInputEle = getOrderListInputDoc.getDocumentElement();
			getOrderListInputEle.setAttribute("OrderHeaderKey", this.inputOHK);

			Document getOrderListOutputDoc = CommonUtil.invokeAPI(env, getOrderListTemplateDoc, "getOrderList",
					getOrderListInputDoc);
			Element exgOrderDetailsOutputEle = getOrderListOutputDoc.getDocumentElement();
			NodeList nlOrder = exgOrderDetailsOutputEle.getElementsByTagName("Order");

			// If several orders come back, the purpose of the last one is kept; if none come back,
			// inputOrderPurpose keeps its earlier value.
			for (int i = 0; i < nlOrder.getLength(); i++) {
				Element eleOrder = (Element) nlOrder.item(i);
				this.inputOrderPurpose = eleOrder.getAttribute("OrderPurpose");
			}

			this.LOGGER.debug("TWCCRefundGiftReturn ::  :: " + "inputDocumentType1" + " :: " + this.inputDocumentType);
			this.LOGGER.debug("TWCCRefundGiftReturn ::  :: " + "inputOrderPurpose1" + " :: " + this.inputOrderPurpose);
			// Only exchange sales orders (document type 0001 with the exchange purpose) need the
			// transfer-source and credit card checks.
			if (!YFCCommon.isStringVoid(this.inputDocumentType) && this.inputDocumentType.equalsIgnoreCase("0001")
					&& this.inputOrderPurpose.equalsIgnoreCase(TWCCConstants.EXCHANGE_ORDER_PURPOSE)) {
				LOGGER.debug("TWCCRefundGiftReturn ::  :: Inside the First loop :: ");
				Element eleChargeTransactionDetails = (Element) getOrderListOutputDoc
						.getElementsByTagName("ChargeTransactionDetails").item(0);
				NodeList nlChargeTransactionDetail = eleChargeTransactionDetails
						.getElementsByTagName("ChargeTransactionDetail");

				// The i-th TransferFromOrder in the whole section is paired with the i-th detail.
				// The loop stops at the first one flagged "Y", so strTransferFromGR keeps that
				// value.
				for (int i = 0; i < nlChargeTransactionDetail.getLength(); i++) {
					NodeList ndlTransferFromOrders = eleChargeTransactionDetails
							.getElementsByTagName("TransferFromOrder");
					int iTranFromOrdLen = ndlTransferFromOrders.getLength();
					Element eleTranFromOrder = null;
					if (iTranFromOrdLen > 0) {
						eleTranFromOrder = (Element) ndlTransferFromOrders.item(i);
					}
					if (!YFCCommon.isVoid(eleTranFromOrder)) {
						this.strTransferFromGR = eleTranFromOrder.getAttribute("ReturnByGiftRecipient");
						// A transfer source from this enterprise code is forced to "N". For
						// example, ReturnByGiftRecipient="Y" with that code still counts as not a
						// gift recipient return, and the loop goes on.
						if ("FENLATIA_CAN_ECOM".equals(eleTranFromOrder.getAttribute("EnterpriseCode"))) {
							this.strTransferFromGR = "N";
						}
						this.LOGGER.debug("TWCCRefundGiftReturn ::  :: " + "strTransferFromGR1" + " :: "
								+ this.strTransferFromGR);
					}
					if ("Y".equalsIgnoreCase(this.strTransferFromGR)) {
						break;
					}
				}

				// A credit card is only looked for once a gift recipient transfer source has been
				// found.
				if ("Y".equalsIgnoreCase(this.strTransferFromGR)) {
					Element elePaymentMethodsDetails = (Element) getOrderListOutputDoc
							.getElementsByTagName("PaymentMethods").item(0);
					NodeList nlPaymentMethodDetail = elePaymentMethodsDetails.getElementsByTagName("PaymentMethod");

					for (int i = 0; i < nlPaymentMethodDetail.getLength(); i++) {
						int iTranPaymentMethodLen = nlPaymentMethodDetail.getLength();
						Element elePaymentMethod = null;
						if (iTranPaymentMethodLen > 0) {
							elePaymentMethod = (Element) nlPaymentMethodDetail.item(i);
						}
						if (!YFCCommon.isVoid(elePaymentMethod)) {
							this.strPaymentType = elePaymentMethod.getAttribute("PaymentType");
							this.strPaymentKey = elePaymentMethod.getAttribute("PaymentKey");

							this.strCreditCardNo = elePaymentMethod.getAttribute("CreditCardNo");
							this.strSuspendAnyCharges = elePaymentMethod.getAttribute("SuspendAnyMoreCharges");
							this.LOGGER.debug(
									"TWCCRefundGiftReturn ::  :: " + "strPaymentType" + " :: " + this.strPaymentType);
							this.LOGGER.debug(
									"TWCCRefundGiftReturn ::  :: " + "strPaymentKey" + " :: " + this.strPaymentKey);

							this.LOGGER.debug("TWCCRefundGiftReturn ::  :: " + "strSuspendAnyCharges" + " :: "
									+ this.strSuspendAnyCharges);
						}
						// The first credit card method not already at "B" is chosen, and its
						// values stay in the fields. For example, [GIFT_CARD, CREDIT_CARD with
						// "N"] picks the second method, sets the flag and ends the loop.
						if (this.strPaymentType.equalsIgnoreCase("CREDIT_CARD")
								&& !this.strSuspendAnyCharges.equalsIgnoreCase("B")) {
							this.strSuspendPaymentMethod = true;
							break;
						}
					}
				}
			}
		}

		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input OHK is :: " + this.inputOHK);
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input OrderNo is :: " + this.inputOrderNo);
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input DocumentType is :: "
				+ this.inputDocumentType);
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input EnterpriseCode is :: "
				+ this.inputEnterpriseCode);
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input ReturnByGiftRecipient is :: "
				+ this.inputReturnByGiftRecipientFlag);
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input OrderPurpose is :: "
				+ this.inputOrderPurpose);
		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareGiftReturnRefund :: Input EXGReturnByGiftRecipient is :: "
				+ this.strTransferFromGR);

		// Return orders (0003) always pass this gate; sales orders (0001) pass only with the
		// exchange purpose.
		if ((!YFCCommon.isStringVoid(this.inputDocumentType) && this.inputDocumentType.equalsIgnoreCase("0003"))
				|| ((!YFCCommon.isStringVoid(this.inputDocumentType) && this.inputDocumentType.equalsIgnoreCase("0001"))
						&& this.inputOrderPurpose.equalsIgnoreCase(TWCCConstants.EXCHANGE_ORDER_PURPOSE))) {
			LOGGER.debug("TWCCRefundGiftReturn :: Inside First Block ::  ");
			// The gift recipient condition can come from the input flag on a return or from the
			// transfer source found for an exchange.
			if ((!YFCCommon.isStringVoid(this.inputReturnByGiftRecipientFlag)
					&& this.inputReturnByGiftRecipientFlag.equalsIgnoreCase("Y"))
					|| (!YFCCommon.isStringVoid(this.strTransferFromGR)
							&& this.strTransferFromGR.equalsIgnoreCase("Y"))) {
				LOGGER.debug("TWCCRefundGiftReturn :: Inside Second Block ::  ");
				// Orders of this one enterprise code never get the gift card added, even when
				// every earlier condition holds.
				if (!YFCCommon.isStringVoid(this.inputDocumentType)
						&& !"FENLATIA_CAN_ECOM".equalsIgnoreCase(this.inputEnterpriseCode)) {

					Document changeOrderInput = prepareChangeOrderInput();
					callChangeOrder(env, changeOrderInput);
				}
			}
		}

		// The caller always gets back its own input; the changeOrder output is not merged into it.
		return inputXML;
	}

	/**
	 * Builds a changeOrder document for inputOHK from the fields set by prepareGiftReturnRefund.
	 */
	private Document prepareChangeOrderInput() {
		Document answer = null;

		this.LOGGER.debug("TWCCRefundGiftReturn :: prepareChangeOrderInput :: Started");

		answer = XMLUtil.createDocument("Order");
		Element answerEle = answer.getDocumentElement();

		answerEle.setAttribute("OrderHeaderKey", this.inputOHK);

		Element paymentMethodsEle = XMLUtil.createChild(answerEle, "PaymentMethods");
		// For an exchange with a chosen credit card, that method is sent back with
		// SuspendAnyMoreCharges "B", in the same call that adds the gift card.
		if (this.inputOrderPurpose.equalsIgnoreCase(TWCCConstants.EXCHANGE_ORDER_PURPOSE)
				&& this.strSuspendPaymentMethod) {
			Element paymentMethodEle1 = XMLUtil.createChild(paymentMethodsEle, "PaymentMethod");
			paymentMethodEle1.setAttribute("PaymentKey", this.strPaymentKey);
			paymentMethodEle1.setAttribute("PaymentType", this.strPaymentType);
			paymentMethodEle1.setAttribute("CreditCardNo", this.strCreditCardNo);
			paymentMethodEle1.setAttribute("SuspendAnyMoreCharges", "B");
		}
		// The gift card method is built only from fixed literal values, so every qualifying order
		// receives identical card and name attributes.
		Element paymentMethodEle = XMLUtil.createChild(paymentMethodsEle, "PaymentMethod");

		paymentMethodEle.setAttribute("FirstName", "Gift");
		paymentMethodEle.setAttribute("LastName", "Recipient");
		paymentMethodEle.setAttribute("ChargeSequence", "0");
		paymentMethodEle.setAttribute("PaymentType", "GIFT_CARD");
		paymentMethodEle.setAttribute("SvcNo", "1111111111111111");
		paymentMethodEle.setAttribute("PaymentReference1", "2222");
		paymentMethodEle.setAttribute("MaxChargeLimit", "0.0");
		paymentMethodEle.setAttribute("UnlimitedCharges", "N");

		// The bill-to details are fixed literals too, so nothing from the order's own addresses is
		// copied.
		Element paymentMethodBillToEle = XMLUtil.createChild(paymentMethodEle, "PersonInfoBillTo");

		paymentMethodBillToEle.setAttribute("AddressLine1", "123 Placeholder St.");
		paymentMethodBillToEle.setAttribute("City", "Placeholder City");
		paymentMethodBillToEle.setAttribute("Country", "US");
		paymentMethodBillToEle.setAttribute("DayPhone", "1112223333");
		paymentMethodBillToEle.setAttribute("FirstName", "Gift");
		paymentMethodBillToEle.setAttribute("LastName", "Recipient");
		paymentMethodBillToEle.setAttribute("State", "Gift State");
		paymentMethodBillToEle.setAttribute("ZipCode", "00000");
		paymentMethodBillToEle.setAttribute("Currency", "USD");

		this.LOGGER.debug(
				"TWCCRefundGiftReturn :: prepareChangeOrderInput :: Output Doc is :: " + XMLUtil.getXMLString(answer));
		return answer;
	}

	/**
	 * Sends the document to changeOrder and returns its output, which prepareGiftReturnRefund does
	 * not use.
	 */
	private Document callChangeOrder(YFSEnvironment env, Document inputDoc) {
		Document answer = null;

		this.LOGGER
				.debug("TWCCRefundGiftReturn :: callChangeOrder :: Input Doc is :: " + XMLUtil.getXMLString(inputDoc));

		answer = CommonUtil.invokeAPI(env, "changeOrder", inputDoc);

		return answer;
	}
}
