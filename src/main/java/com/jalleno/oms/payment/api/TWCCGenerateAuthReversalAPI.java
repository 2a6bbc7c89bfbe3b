/*
 * Reverses open card authorizations for an order by posting negative external charges.
 * generateAuthReversal hands a non-empty input to processChargeTranDetails, which groups the
 * qualifying ChargeTransactionDetail elements by PaymentKey. createAuthReversal then turns each
 * group into one RecordExternalCharges document through prepareDoc and sends it to
 * recordExternalCharges. The input document is returned unchanged, so the caller sees no result of
 * the reversals.
 */
package com.jalleno.oms.payment.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCGenerateAuthReversalAPI extends TWCCBaseCustomAPI {
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCGenerateAuthReversalAPI.class);
	
	/**
	 * Does nothing and returns the input as-is when inDoc is void.
	 */
	public Document generateAuthReversal(YFSEnvironment env, Document inDoc) {
		
		if(!YFCCommon.isVoid(inDoc)) {	
			logger.debug("TWCCGenerateAuthReversalAPI Input:" + XMLUtil.getXMLString(inDoc));
			processChargeTranDetails(env, inDoc);			
		}
		
		return inDoc;
	}
	
	private void processChargeTranDetails(YFSEnvironment env, Document inDoc) {
		
		Element eleIn = inDoc.getDocumentElement();
		HashMap<String, ArrayList<Element>> hmPaymentDet = new HashMap<String, ArrayList<Element>>();
		// getElementsByTagName matches ChargeTransactionDetail elements at any depth under the
		// root, not only direct children.
		NodeList ndlChargeTranDet = eleIn.getElementsByTagName("ChargeTransactionDetail");
		int iChargeTranDet = ndlChargeTranDet.getLength();
		String strOrderHeaderKey = eleIn.getAttribute("OrderHeaderKey");
		
		for(int i=0; i<iChargeTranDet; i++) {
			Element eleChargeTranDet = (Element) ndlChargeTranDet.item(i);
			logger.debug("ChargeTransactionDetail Element::" + XMLUtil.getElementXMLString(eleChargeTranDet));
			String strChargeType = eleChargeTranDet.getAttribute("ChargeType");
			String strStatus = eleChargeTranDet.getAttribute("Status");
			
			// Only authorizations whose status is CHECKED or equals STRING_CLOSED, ignoring case,
			// are reversed; charges and other statuses are skipped.
			if("AUTHORIZATION".equalsIgnoreCase(strChargeType) && 
					("CHECKED".equalsIgnoreCase(strStatus) || STRING_CLOSED.equalsIgnoreCase(strStatus))) {
				
				String strPaymentKey = eleChargeTranDet.getAttribute("PaymentKey");
				
				// The fresh list is used only for the first detail of a payment key; later details
				// reuse the stored list, so each key ends with all its details in document order.
				ArrayList<Element> alPymntDet = new ArrayList<Element>();
				if(hmPaymentDet.containsKey(strPaymentKey)) {
					logger.debug("Inside If::paymentKey::" + strPaymentKey);
					alPymntDet = hmPaymentDet.get(strPaymentKey);
				}
				alPymntDet.add(eleChargeTranDet);
				hmPaymentDet.put(strPaymentKey, alPymntDet);
			}
		}
		createAuthReversal(env, hmPaymentDet, strOrderHeaderKey);
	}
	
	/**
	 * HashMap iteration order is unspecified, so the recordExternalCharges calls for different
	 * payment keys run in no fixed order. An empty map makes no calls.
	 */
	private void createAuthReversal(YFSEnvironment env, HashMap<String, ArrayList<Element>> hmPaymentDet, String strOrderHeaderKey) {
		Set<String> paymentKeys = hmPaymentDet.keySet();
		for(String strPymntKey : paymentKeys) {			
			ArrayList<Element> alPymntDet = hmPaymentDet.get(strPymntKey);
			Document recordExternalChargeInDoc = prepareDoc(alPymntDet, strPymntKey, strOrderHeaderKey);
			logger.debug("recordExternalCharges Input:" + XMLUtil.getXMLString(recordExternalChargeInDoc));
			CommonUtil.invokeAPI(env, "recordExternalCharges", recordExternalChargeInDoc);
		}
	}
	
	/**
	 * Builds one request per payment key, with one PaymentDetails entry per grouped authorization,
	 * copying its AuthorizationID, ChargeType and PaymentKey.
	 */
	private Document prepareDoc(ArrayList<Element> alPymntDet, String strPymntKey, String strOrderHeaderKey) {
		
		Document recordExternalChargeInDoc = XMLUtil.createDocument("RecordExternalCharges");
		Element eleRECIn = recordExternalChargeInDoc.getDocumentElement();
		eleRECIn.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		Element elePaymentMethod = XMLUtil.createChild(eleRECIn, "PaymentMethod");
		elePaymentMethod.setAttribute("PaymentKey", strPymntKey);
		Element elePaymentDetailsList = XMLUtil.createChild(elePaymentMethod, "PaymentDetailsList");
		int iChargeDetLength=alPymntDet.size();
		for(int k=0; k<iChargeDetLength; k++) {
			Element eleChargeTranDet = alPymntDet.get(k);
			Element elePaymentDet = XMLUtil.createChild(elePaymentDetailsList, "PaymentDetails");
			elePaymentDet.setAttribute("AuthorizationID", eleChargeTranDet.getAttribute("AuthorizationID"));
			elePaymentDet.setAttribute("ChargeType", eleChargeTranDet.getAttribute("ChargeType"));
			elePaymentDet.setAttribute("PaymentKey", eleChargeTranDet.getAttribute("PaymentKey"));
			elePaymentDet.setAttribute("Status", "OPEN");
			// The amount is negated by prefixing a minus sign to the text, so an
			// OpenAuthorizedAmount of "25.00" becomes a RequestAmount of "-25.00".
			elePaymentDet.setAttribute("RequestAmount", new StringBuilder("-").append(eleChargeTranDet.getAttribute("OpenAuthorizedAmount")).toString());
		}			
		return recordExternalChargeInDoc;
	}
}
