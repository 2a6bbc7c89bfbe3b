package com.jalleno.oms.payment.api;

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

/**
 * Resolves or applies fraud and financial holds on an order based on the authorization response flag.
 */

public class TWCCFraudHoldResolveAPI extends TWCCBaseCustomAPI {

	private YFCLogCategory log = YFCLogCategory.instance(TWCCFraudHoldResolveAPI.class);

	/** isDebugEnabled */
	private boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Always returns the input document unchanged. Hold changes happen only as a side effect
	 * through changeOrder. Holds are read from the getOrderDetails output, and the verdict is read
	 * from AuthReturnFlag on the input.
	 */
	public Document fraudHoldResolve(YFSEnvironment env, Document inDoc) throws Exception {

		Document getOrderDetailsOutDoc = null;

		// Prepare the getOrderDetailsInDoc

		Document getOrdDetInDoc = prepareGetOrderDetailsInDoc(inDoc);

		if (!YFCCommon.isVoid(getOrdDetInDoc)) {

			String strTemplate = "/global/template/getOrderDetails_FraudHoldResolution.xml";
			log.debug("getOrderDetails Input: " + XMLUtil.getXMLString(getOrdDetInDoc));
			getOrderDetailsOutDoc = CommonUtil.invokeAPI(env, strTemplate, "getOrderDetails", getOrdDetInDoc);

			log.debug("******************getOrdDetails Out:" + XMLUtil.getXMLString(getOrderDetailsOutDoc));

			// Apply further Logic on top of the output of getOrderDetails
			validateResponseFromCyberSource(env, getOrderDetailsOutDoc, inDoc);
		}

		return inDoc;
	}

	/**
	 * Returns a four-attribute Order document, or throws YFSException if creation fails. It never
	 * returns null.
	 */
	private Document prepareGetOrderDetailsInDoc(Document inDoc) {

		Document getOrdDetInDoc = null;

		// Prepare the getOrderInDoc

		try {
			getOrdDetInDoc = XMLUtil.createDocument("Order");
			Element eleIn = getOrdDetInDoc.getDocumentElement();
			eleIn.setAttribute("OrderNo", inDoc.getDocumentElement().getAttribute("OrderNo"));
			eleIn.setAttribute("OrderHeaderKey", inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
			eleIn.setAttribute("EnterpriseCode", inDoc.getDocumentElement().getAttribute("EnterpriseCode"));
			eleIn.setAttribute("DocumentType", inDoc.getDocumentElement().getAttribute("DocumentType"));

		} catch (Exception e) {

			log.error(e);
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Document Creation Failed");
			yfse.setErrorDescription("TWCCFraudResolveHold: prepareGetOrderDetailsInDoc - Document Creation Failed");
			throw yfse;
		}

		return getOrdDetInDoc;
	}

	/**
	 * This Method will check whether the given hold type is open on the order or not
	 * 
	 * @param inDoc
	 * @param holdType
	 * @return
	 */
	private Boolean chkOrderHold(Document inDoc, String holdType) {

		// Returns true at the first OrderHoldType anywhere in the document whose type and status
		// 1100 match exactly. The match is case-sensitive, unlike the verdict checks. With no
		// holds it returns false.
		boolean boolFinHold = false;

		Element inDocEle = inDoc.getDocumentElement();
		NodeList nlFinancialHold = inDocEle.getElementsByTagName("OrderHoldType");

		int iCount = nlFinancialHold.getLength();

		for (int i = 0; i < iCount; i++) {

			Element eleOrdHoldType = (Element) nlFinancialHold.item(i);
			if (holdType.equals(eleOrdHoldType.getAttribute("HoldType"))
					&& "1100".equals(eleOrdHoldType.getAttribute("Status"))) {
				boolFinHold = true;
				log.debug("Is there any financial hold : True ");
				break;
			}
			log.debug("Is there any financial hold : False ");
			boolFinHold = false;

		}

		return boolFinHold;

	}

	/**
	 * This method prepares change order document in to resolve any hold on order based on hold Type passed to it
	 * 
	 * @param inDoc
	 * @param holdType
	 * @return
	 * @throws Exception
	 */

	private Document resolveOrderHold(Document inDoc, String holdType) throws Exception {

		// Builds a MODIFY document that moves one hold type to 1300. Override is added later by
		// the caller.
		Document outDoc = null;

		Element inDocEle = inDoc.getDocumentElement();

		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");

		outDoc = XMLUtil.createDocument("Order");
		Element root = outDoc.getDocumentElement();
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("OrderNo", strOrderNo);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("Action", "MODIFY");
		Element orderHoldTypes = XMLUtil.createChild(root, "OrderHoldTypes");
		Element orderHoldType = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");
		orderHoldType.setAttribute("HoldType", holdType);
		orderHoldType.setAttribute("Status", "1300");

		log.debug("************ Fraud Hold Resolved ************ ");

		return outDoc;

	}

	/**
	 * This Method will be use to resolve Both Fraud and Financial hold.
	 * 
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	private Document resolveFraudAndFinancialHold(Document inDoc) throws Exception {
		// Both holds go to 1300 in a single changeOrder call.
		Document outDoc = null;
		Element inDocEle = inDoc.getDocumentElement();

		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");

		outDoc = XMLUtil.createDocument("Order");
		Element root = outDoc.getDocumentElement();
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("OrderNo", strOrderNo);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("Action", "MODIFY");
		Element orderHoldTypes = XMLUtil.createChild(root, "OrderHoldTypes");

		Element orderHoldType = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");
		orderHoldType.setAttribute("HoldType", "YCD_FRAUD_CHECK");
		orderHoldType.setAttribute("Status", "1300");

		Element orderHoldType1 = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");
		orderHoldType1.setAttribute("HoldType", "FINANCIAL_HOLD");
		orderHoldType1.setAttribute("Status", "1300");

		log.debug("************Fraud and Financial hold resolved ");

		return outDoc;
	}

	/**
	 * This method will set the fraud hold review when the response from cybersource is REVIEW
	 * 
	 * @param inDoc
	 * @return
	 */
	private Document setFraudChkReviewHold(Document inDoc) {

		// Mutates and returns the given document. It needs an OrderHoldTypes child, and every
		// REVIEW path builds one before this call.
		Element inDocEle = inDoc.getDocumentElement();
		Element orderHoldTypes = XMLUtil.getChildElement(inDocEle, "OrderHoldTypes");
		Element orderHoldType = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");
		orderHoldType.setAttribute("HoldType", "TWCC_FRAUD_REVIEW");
		orderHoldType.setAttribute("Status", "1100");
		log.debug("************Setting Fraud check review hold**********");

		return inDoc;
	}

	private void validateResponseFromCyberSource(YFSEnvironment env, Document getOrderDetailsOutDoc, Document inDoc) throws Exception {

		Document outDoc = null;

		Element inDocEle = inDoc.getDocumentElement();

		String strAuthReturnFlag = XMLUtil.getAttribute(inDocEle, "AuthReturnFlag");

		log.debug("****************AuthReturnMessage : " + strAuthReturnFlag);

		// A missing or empty AuthReturnFlag makes no change, even though getOrderDetails has
		// already run.
		if (!YFCCommon.isStringVoid(strAuthReturnFlag)) {

			boolean boolFinHoldApplied = chkOrderHold(getOrderDetailsOutDoc, "FINANCIAL_HOLD");
			log.debug("boolFinHoldApplied::::" + boolFinHoldApplied);

			boolean boolFraudHoldApplied = chkOrderHold(getOrderDetailsOutDoc, "YCD_FRAUD_CHECK");
			log.debug("boolFraudHoldApplied::::" + boolFraudHoldApplied);

			// With ACCEPT and neither hold in status 1100, outDoc stays null, so changeOrder is
			// not called.
			if ("ACCEPT".equalsIgnoreCase(strAuthReturnFlag)) {

				/*
				 * If the response is accept, then resolve fraud and FinHold if exist.
				 */

				if (boolFinHoldApplied && boolFraudHoldApplied) {

					log.debug("resolving both the holds::");
					outDoc = resolveFraudAndFinancialHold(getOrderDetailsOutDoc);

				} else if (boolFraudHoldApplied && !boolFinHoldApplied) {

					log.debug("Resolving only fraud hold::");
					outDoc = resolveOrderHold(getOrderDetailsOutDoc, "YCD_FRAUD_CHECK");

				} else if (!boolFraudHoldApplied && boolFinHoldApplied) {

					log.debug("Resolving only financial hold::");
					outDoc = resolveOrderHold(getOrderDetailsOutDoc, "FINANCIAL_HOLD");

				}

			} else if ("REVIEW".equalsIgnoreCase(strAuthReturnFlag)) {

				/*
				 * If the Response is Review and Order has financial Hold and Fraud Hold : Then Resolve the Fraud Hold If the Response is Review and Order does not have financial Hold and has Fraud Hold : Then Resolve fraudHold and Apply fin hold In every Review case the fraud review hold is put as well
				 */

				if (boolFinHoldApplied && boolFraudHoldApplied) {

					log.debug("review ---- Resolving only fraud hold::");
					outDoc = resolveOrderHold(getOrderDetailsOutDoc, "YCD_FRAUD_CHECK");

				} else if (!boolFinHoldApplied && boolFraudHoldApplied) {

					// With only YCD_FRAUD_CHECK open, that hold goes to 1300 and FINANCIAL_HOLD is
					// applied at 1100.
					log.debug("review ---- Resolving  fraud hold and adding general::");
					outDoc = resolveFraudHoldAndPutFinHold(getOrderDetailsOutDoc);

				}

				// Reached when only FINANCIAL_HOLD or neither hold is in status 1100. The
				// identifying attributes here come from the input document, while the other paths
				// copy them from the getOrderDetails output.
				if (null == outDoc && YFCCommon.isVoid(outDoc)) {

					/*
					 * If the output is null and the response is REview in this case, just put review hold
					 */

					String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
					String strOrderNo = inDocEle.getAttribute("OrderNo");
					String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
					String strDocumentType = inDocEle.getAttribute("DocumentType");

					outDoc = XMLUtil.createDocument("Order");
					Element root = outDoc.getDocumentElement();
					root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
					root.setAttribute("OrderNo", strOrderNo);
					root.setAttribute("EnterpriseCode", strEnterpriseCode);
					root.setAttribute("DocumentType", strDocumentType);
					root.setAttribute("Action", "MODIFY");
					XMLUtil.createChild(root, "OrderHoldTypes");

				}

				// Runs on every REVIEW path, so that changeOrder always carries TWCC_FRAUD_REVIEW
				// at 1100, alongside any resolution built above.
				outDoc = setFraudChkReviewHold(outDoc);

			} else if ("ERROR".equalsIgnoreCase(strAuthReturnFlag)) {

				// ERROR and REJECT, like any unrecognised flag, leave outDoc null and change
				// nothing on the order.
				log.debug(" validateResponseFromCyberSource -- eAuthReturnMessage : ERROR ");

			} else if ("REJECT".equalsIgnoreCase(strAuthReturnFlag)) {

				log.debug(" validateResponseFromCyberSource -- eAuthReturnMessage : REJECT ");

			}

			if (!YFCCommon.isVoid(outDoc)) {

				Element eleOut = outDoc.getDocumentElement();
				// Override is set here once for every built document, because the builders leave
				// it out.
				eleOut.setAttribute("Override", "Y");

				// Invoke the changeOrder Api

				log.debug("******** changeOrder Input:" + XMLUtil.getXMLString(outDoc));
				CommonUtil.invokeAPI(env, "changeOrder", outDoc);

			}

		} else {

			log.debug("Authorization Response Message can not be found");
		}

	}

	/**
	 * This Method is used to resolve Fraud Hold and Set financial Hold - When the response from CybserSource is Review and Order has FraudHold already but no Financial hold
	 * 
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	private Document resolveFraudHoldAndPutFinHold(Document inDoc) throws Exception {
		// YCD_FRAUD_CHECK goes to 1300 and FINANCIAL_HOLD to 1100 in the same changeOrder call.
		Document outDoc = null;

		Element inDocEle = inDoc.getDocumentElement();

		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");

		outDoc = XMLUtil.createDocument("Order");
		Element root = outDoc.getDocumentElement();
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("OrderNo", strOrderNo);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("Action", "MODIFY");
		Element orderHoldTypes = XMLUtil.createChild(root, "OrderHoldTypes");
		Element orderHoldType = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");
		orderHoldType.setAttribute("HoldType", "YCD_FRAUD_CHECK");
		orderHoldType.setAttribute("Status", "1300");

		Element orderHoldType1 = XMLUtil.createChild(orderHoldTypes, "OrderHoldType");
		orderHoldType1.setAttribute("HoldType", "FINANCIAL_HOLD");
		orderHoldType1.setAttribute("Status", "1100");

		log.debug("*********** Fraud hold resolved and SetFinancialHold ************* ");
		return outDoc;
	}

}
