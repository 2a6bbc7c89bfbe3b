package com.jalleno.oms.payment.userexit;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetFundsAvailableUE;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used for checking the balance amount of the giftCard.
 * 
 *
 */
public class TWCCGetFundsAvailableUEImpl extends TWCCBaseCustomAPI implements
		YFSGetFundsAvailableUE {

	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCGetFundsAvailableUEImpl.class);
	private boolean isDebugEnabled = log.isDebugEnabled();

	/*
	 * This Method is used for getting the Balance of the gift card. The input
	 * document is used for making a WebService call and the output of the web
	 * service is transformed into the funds available document.
	 * 
	 * @see com.yantra.yfs.japi.ue.YFSGetFundsAvailableUE#getFundsAvailable(com
	 * .yantra.yfs.japi.YFSEnvironment, org.w3c.dom.Document)
	 */
	public Document getFundsAvailable(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException {
		// Document for webService Call
		Document docForWSCall = null;
		try {
			// A failure while building the request is rethrown as a YFSException that carries the
			// original message as its description.
			docForWSCall = prepareDocForWSCall(inDoc);
		} catch (Exception e) {
			log.debug("Class:TWCCGetFundsAvailableUEImpl ---- Method:getFundsAvailable ----failed to prepare the XML For WebService Call");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCGetFundsAvailableUEImpl ---- Method:getFundsAvailable ---- failed to prepare the XML For WebService Call");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		// Document after calling a webservice
		Document docAfterWSCall = callWebService(env, docForWSCall);
		// Document for the Transformed Document
		Document outDoc;
		try {
			outDoc = transformTheResponse(docAfterWSCall);
		} catch (Exception e) {
			log.debug("Class:TWCCGetFundsAvailableUEImpl ---- Method:getFundsAvailable ---- failed to transform the XML From WebService Call");
			log.debug(e);
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCGetFundsAvailableUEImpl ---- Method:getFundsAvailable ---- failed to transform the XML From WebService Call");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		return outDoc;
	}

	private Document prepareDocForWSCall(Document inDoc) throws Exception {
		// Document for the webservice call
		Document docForWSCall = XMLUtil.createDocument("PaymentMethod");
		Element elePaymentMethod = docForWSCall.getDocumentElement();
		// DOM getAttribute returns "" for missing attributes, so an input without a card number or
		// pin still produces a request and the service decides.
		elePaymentMethod.setAttribute("PaymentReference3", inDoc
				.getDocumentElement().getAttribute("PaymentReference3"));
		// The currency is always sent as USD, whatever the input holds.
		elePaymentMethod.setAttribute("Currency", "USD");
		elePaymentMethod.setAttribute("SvcNo", inDoc.getDocumentElement()
				.getAttribute("SvcNo"));

		// The document holds the card number and pin, so it is not logged
		log
				.debug("Class:TWCCGetFundsAvailableUEImpl ---- Method:prepareDocForWSCall ---- The Document Before the WebService Call prepared");

		return docForWSCall;
	}

	private Document transformTheResponse(Document inDoc) throws Exception {
		String strReturnCode = null;
		if (!YFCCommon.isVoid(inDoc)) {
			Element eleInDoc = inDoc.getDocumentElement();
			strReturnCode = eleInDoc.getAttribute("ReturnCode");
		}
		Document outDoc = null;
		// Only a ReturnCode of exactly "1" is accepted. A missing response document or any other
		// code throws a YFSException, so no balance is reported.
		if ("1".equalsIgnoreCase(strReturnCode)) {
			outDoc = XMLUtil.createDocument("PaymentMethod");
			Element eleOutDoc = outDoc.getDocumentElement();
			// Only FundsAvailable is copied, as the same text the service returned. It becomes ""
			// if the service omits it.
			eleOutDoc.setAttribute("FundsAvailable", inDoc.getDocumentElement()
					.getAttribute("FundsAvailable"));
			log
					.debug("The Document for getFundsAvailable UserExit "
							+ XMLUtil.getXMLString(outDoc));
		} else {
			log
					.debug("Class:TWCCGetFundsAvailableUEImpl ---- Method:transformTheResponse Failed --- Invalid Response or response code is not Acceptable");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCGetFundsAvailableUEImpl ---- Method:transformTheResponse Failed ---Invalid Response or response code is not Acceptable");
			yfse.setErrorDescription("Class:TWCCGetFundsAvailableUEImpl ---- Method:transformTheResponse Failed --- response code is not Acceptable");
			throw yfse;
		}
		return outDoc;
	}

	/**
	 * This method is used for getting the outDoc from the WebService call.
	 */
	private Document callWebService(YFSEnvironment env, Document inDoc) {
		Document outDoc = null;
		try {
			// A service failure is rethrown as a YFSException, so the balance check fails rather
			// than returning a zero balance.
			outDoc = CommonUtil.invokeService(env, "TWCC_GetGiftCardBalance_1.0", inDoc);
		} catch (Exception e) {
			log
					.debug("Class:TWCCGetFundsAvailableUEImpl ---- Method:callWebService Failed --- Unable to get the Gift Card Balance");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCGetFundsAvailableUEImpl ---- Method:callWebService Failed --- Unable to get the Gift Card Balance");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		log
				.debug("Class:TWCCGetFundsAvailableUEImpl ---- Method:callWebService Failed ---The Document After WebService Call "
						+ XMLUtil.getXMLString(outDoc));
		return outDoc;
	}
}
