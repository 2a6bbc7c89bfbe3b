/*
 * Turns a fraud-check response carried in an order XML into a changeOrder call. The Text of the
 * FraudCheckResponseMessage element is matched without regard to case. On ACCEPT, getOrderDetails
 * is queried for open holds and a MODIFY document is built that resolves them. On REJECT, a CANCEL
 * document is built instead. Either document then gets an Extn child holding the score and
 * reviewer data before changeOrder runs. Any other text, or a missing one, skips changeOrder
 * entirely.
 */
package com.jalleno.oms.payment.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCCheckFraudReviewHoldAPI extends TWCCBaseCustomAPI {

	private YFCLogCategory log = YFCLogCategory.instance(TWCCCheckFraudReviewHoldAPI.class);

	/** isDebugEnabled */
	private boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Returns the changeOrder output, or null when the response text is neither ACCEPT nor REJECT.
	 * The input root must carry OrderHeaderKey, OrderNo, EnterpriseCode and DocumentType, because
	 * both builders copy them from there.
	 */
	public Document fraudReviewHold(YFSEnvironment env, Document inDoc) throws Exception {

		Document outDoc = null;

		log.debug("*********** Checking For Response Code : FraudCheckResponseMessage ************");

		// Fetch the response Message from CybserSource
		Element inDocEle = inDoc.getDocumentElement();
		Element fraudCheckResponseMessagesEle = XMLUtil.getChildElement(inDocEle, "FraudCheckResponseMessages");
		Element fraudCheckResponseMessageEle = XMLUtil.getChildElement(fraudCheckResponseMessagesEle, "FraudCheckResponseMessage");
		String strFraudCheckResponseMessage = XMLUtil.getAttribute(fraudCheckResponseMessageEle, "Text");

		log.debug("****************** FraudCheckResponseMessage :" + strFraudCheckResponseMessage);

		// equalsIgnoreCase returns false for a null argument, so a missing Text attribute falls
		// through both branches and leaves outDoc null.
		if ("ACCEPT".equalsIgnoreCase(strFraudCheckResponseMessage)) {
			// Follow the Normal Flow and remove the fraud review hold

			log.debug("Cybersource Accept ::");
			outDoc = removeFraudReviewHold(env, inDoc);
			// The Extn is added to the already built hold or cancel document, so a single
			// changeOrder call both changes the order and stores the review data.
			outDoc = addCyberSourceResponse(outDoc, fraudCheckResponseMessageEle);

		} else if ("REJECT".equalsIgnoreCase(strFraudCheckResponseMessage)) {
			log.debug("Cybersource Reject ::");
			outDoc = cancelOrderDoc(inDoc);
			outDoc = addCyberSourceResponse(outDoc, fraudCheckResponseMessageEle);
		}

		// Invoke the Change Order API
		if (outDoc != null) {
			// The built request is replaced by the API output, so callers receive the changeOrder
			// result rather than its input.
			outDoc = CommonUtil.invokeAPI(env, "changeOrder", outDoc);

			log.debug("***************Xml After The Change Order Api Call :" + XMLUtil.getXMLString(outDoc));
		}

		return outDoc;

	}

	/**
	 * This method Adds extra response from Cybersource.
	 * 
	 * @param outDoc
	 * @param cyberSourceResponse
	 * @return
	 * @throws Exception
	 */
	private Document addCyberSourceResponse(Document outDoc, Element cyberSourceResponse) throws Exception {

		log.debug("CR 20::input ::");

		YFCDocument orderDoc = YFCDocument.getDocumentFor(outDoc);

		log.debug("CR 20::input ::" + orderDoc.getString());

		// createChild adds a new Extn element under the root. The three attributes are copied from
		// the response element, and DOM getAttribute yields an empty string for any that are
		// absent, so those are written as empty values.
		YFCElement extnEle = orderDoc.getDocumentElement().createChild("Extn");

		// Append the following response from the cybersource

		extnEle.setAttribute("ExtnFraudScore", cyberSourceResponse.getAttribute("FraudScore"));

		extnEle.setAttribute("ExtnReviewerId", cyberSourceResponse.getAttribute("ReviewerId"));

		extnEle.setAttribute("ExtnReviewerNotes", cyberSourceResponse.getAttribute("ReviewerNotes"));

		log.debug("Adding the extra attributes from cybersource ::" + YFCDocument.getDocumentFor(outDoc).getString());

		return orderDoc.getDocument();
	}

	/**
	 * Builds the changeOrder document that resolves the open fraud review and financial holds of the order.
	 * 
	 * @param env
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	private Document removeFraudReviewHold(YFSEnvironment env, Document inDoc) throws Exception {

		log.debug("*********** Resolving Fraud Review Hold ************");

		Document newDoc = null;
		Element eleInDoc = inDoc.getDocumentElement();

		String strOrderNo = eleInDoc.getAttribute("OrderNo");
		String strEnterpriseCode = eleInDoc.getAttribute("EnterpriseCode");
		String strDocumentType = eleInDoc.getAttribute("DocumentType");
		String strOrderHeaderKey = eleInDoc.getAttribute("OrderHeaderKey");

		// Prepare the getOrderDetails Input

		YFCDocument getOrderDetailsInput = YFCDocument.createDocument("Order");
		// The order is identified by the same four values that the caller passed on the input
		// root.
		getOrderDetailsInput.getDocumentElement().setAttribute("OrderHeaderKey", strOrderHeaderKey);
		getOrderDetailsInput.getDocumentElement().setAttribute("OrderNo", strOrderNo);
		getOrderDetailsInput.getDocumentElement().setAttribute("EnterpriseCode", strEnterpriseCode);
		getOrderDetailsInput.getDocumentElement().setAttribute("DocumentType", strDocumentType);

		// Prepare the getOrderDetails template

		YFCDocument getOrderDetailsTemplate = YFCDocument.createDocument("Order");
		// The template asks only for the header key and each hold's HoldType and Status, which are
		// the only values the loop below reads.
		getOrderDetailsTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");

		YFCElement orderHoldTypesElement = getOrderDetailsTemplate.getDocumentElement().createChild("OrderHoldTypes");
		YFCElement orderHoldTypeTemplate = orderHoldTypesElement.createChild("OrderHoldType");
		orderHoldTypeTemplate.setAttribute("HoldType", "");
		orderHoldTypeTemplate.setAttribute("Status", "");

		log.debug("-----------------getOrderDetailsInput = " + getOrderDetailsInput.toString());

		// Invoke the getOrderDetails
		YFCDocument getOrderDetails = YFCDocument.getDocumentFor(
				CommonUtil.invokeAPI(env, getOrderDetailsTemplate.getDocument(), "getOrderDetails", getOrderDetailsInput.getDocument()));

		boolean isFraudReviewHold = false;
		boolean isGeneralFinancialHold = false;

		if (!YFCCommon.isVoid(getOrderDetails)) {
			// Iterate on Order holds
			YFCNodeList<YFCElement> nlHoldTypes = getOrderDetails.getDocumentElement().getElementsByTagName("OrderHoldType");
			// The loop scans every OrderHoldType in the output and does not stop at the first
			// match. Both flags can therefore become true from a single call.
			for (YFCElement ele : nlHoldTypes) {
				String holdType = ele.getAttribute("HoldType");

				// Only status 1100 counts as an applied hold. For example, TWCC_FRAUD_REVIEW at
				// 1100 together with FINANCIAL_HOLD at 1200 sets only isFraudReviewHold, so only
				// the review hold is resolved below.
				if ("TWCC_FRAUD_REVIEW".equalsIgnoreCase(holdType) && "1100".equalsIgnoreCase(ele.getAttribute("Status"))) {
					isFraudReviewHold = true;
				}

				if ("FINANCIAL_HOLD".equalsIgnoreCase(holdType) && "1100".equalsIgnoreCase(ele.getAttribute("Status"))) {
					isGeneralFinancialHold = true;
				}
			}
		}

		// Prepare the change Order Document To resolve the Hold

		newDoc = XMLUtil.createDocument("Order");
		Element root = newDoc.getDocumentElement();
		root.setAttribute("OrderNo", strOrderNo);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		// MODIFY with Override Y updates the existing order rather than creating one.
		root.setAttribute("Action", "MODIFY");
		root.setAttribute("Override", "Y");
		// OrderHoldTypes is added even when neither flag is set. In that case the later
		// changeOrder call changes no holds and only writes the Extn attributes.
		Element orderHoldTypes = XMLUtil.createChild(root, "OrderHoldTypes");

		if (isFraudReviewHold) {
			// Apply Resolve Hold as FraudReview was Applied already
			Element orderHoldType = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");

			orderHoldType.setAttribute("HoldType", "TWCC_FRAUD_REVIEW");
			// 1300 is the status written to resolve a hold that was found at 1100. The same
			// pattern is used for the financial hold below.
			orderHoldType.setAttribute("Status", "1300");
		}

		if (isGeneralFinancialHold) {
			// Apply Resolve Hold as Financial Hold was Applied already
			Element orderHoldType = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");

			orderHoldType.setAttribute("HoldType", "FINANCIAL_HOLD");
			orderHoldType.setAttribute("Status", "1300");
		}

		log.debug("**************removeFraudReviewHold Document " + XMLUtil.getXMLString(newDoc));

		return newDoc;
	}

	/**
	 * This method returns the changeOrder document that cancels the order.
	 * 
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	private Document cancelOrderDoc(Document inDoc) throws Exception {

		log.debug("*********** Canceling The Order ************");

		Document newDoc = null;
		Element inDocEle = inDoc.getDocumentElement();
		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");

		newDoc = XMLUtil.createDocument("Order");

		Element root = newDoc.getDocumentElement();
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("OrderNo", strOrderNo);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("Action", "CANCEL");
		root.setAttribute("Override", "Y");
		// The fixed reason code and text are recorded on the order as the cause of the
		// cancellation.
		root.setAttribute("ModificationReasonCode", "AUTO_403");
		root.setAttribute("ModificationReasonText", "Fraud Service Rejection");

		return newDoc;
	}

}
