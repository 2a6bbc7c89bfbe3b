/*
 * Acts as a user exit with two flows, chosen by the input's TransactionId. On the remorse-hold
 * resolver transaction it reads the order's carrier service code and hold types. For each
 * REMORSE_HOLD still in status 1100 that is older than a configured number of minutes, it calls
 * changeOrder to move the hold to status 1300. On any other transaction it builds fraud-check
 * input through a flow and sends it to a web service. The ACCEPT, REJECT or REVIEW text of the
 * reply is mapped to a changeOrder document, which is then applied; if the service call throws, an
 * exception record is raised instead.
 */
package com.jalleno.oms.payment.userexit;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCCommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCProcessOrderHoldTypeUE extends TWCCBaseCustomAPI {
	
	private YFCLogCategory log = YFCLogCategory.instance(TWCCProcessOrderHoldTypeUE.class);

	/**
	 * Captured once when the instance is built, so later changes to the log level do not affect
	 * the guarded debug calls.
	 */
	private boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Instance state, overwritten for every hold examined and kept between calls on the same
	 * instance; holds the configured hold duration in minutes as text.
	 */
	private String remorseHoldDuration = "";
	
	String strZero = "0";
	
	/**
	 * Returns inDoc unchanged on the remorse path, the changeOrder output on the fraud path, or
	 * null when the web service fails or returns nothing.
	 */
	public Document processOrderHoldType(YFSEnvironment env, Document inDoc)
            throws YFSUserExitException {
		
		Document inDocRequest = null;
		Document docFromWS = null;
		Document outDoc = null;

		try {
			
			if (isDebugEnabled){
				log.debug("The transaction id entered from --------->>"
						+ YFCDocument.getDocumentFor(inDoc).toString());
			}
			//Checking Here for Remorse Hold Duration
			if("TWCCRemoreHoldResolver.0001.ex".equalsIgnoreCase(inDoc.getDocumentElement().getAttribute("TransactionId"))){
				// getOrderDetails is keyed only on OrderHeaderKey; the template built next limits
				// the output to the key, CarrierServiceCode and the hold types.
				YFCDocument getOrderDetailsInput = YFCDocument.createDocument("Order");
				getOrderDetailsInput.getDocumentElement().setAttribute("OrderHeaderKey", inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
				YFCDocument getOrderDetailOutputTemplate = YFCDocument.createDocument("Order");
				getOrderDetailOutputTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
				getOrderDetailOutputTemplate.getDocumentElement().setAttribute("CarrierServiceCode", "");
				YFCElement orderHoldTypes = getOrderDetailOutputTemplate.getDocumentElement().createChild("OrderHoldTypes");
				orderHoldTypes.createChild("OrderHoldType");
				YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getOrderDetailOutputTemplate.getDocument(),"getOrderDetails",getOrderDetailsInput.getDocument()));
				if (isDebugEnabled) {
					log.debug("Order Details ::" + orderDetails.toString());
				}
				String carrierServiceCode = orderDetails.getDocumentElement().getAttribute("CarrierServiceCode");
				// Collects every OrderHoldType descendant, so each hold on the order is examined
				// in turn.
				YFCNodeList<YFCElement> orderHolds = orderDetails.getDocumentElement().getElementsByTagName("OrderHoldType");
				for(YFCElement orderHold: orderHolds){
					// STANDARD or GROUND (case-insensitive) use RemorseHoldDuration; any other
					// code, including an empty one, uses RemorseHoldDurationForExpedited.
					if((null != carrierServiceCode) && ("STANDARD".equalsIgnoreCase(carrierServiceCode)||("GROUND".equalsIgnoreCase(carrierServiceCode)))){
						remorseHoldDuration = getProperties().getProperty("RemorseHoldDuration");
					}else{
						remorseHoldDuration = getProperties().getProperty("RemorseHoldDurationForExpedited");
					}
					if (isDebugEnabled) {
						log.debug("remorseHold Duration is ::" + remorseHoldDuration);
					}
					// Only remorse holds still in status 1100 are aged; holds of other types or
					// statuses are left alone.
					if("REMORSE_HOLD".equalsIgnoreCase(orderHold.getAttribute("HoldType")) && "1100".equalsIgnoreCase(orderHold.getAttribute("Status"))){
						Date holdCreationDate = null;
						Date currentDate = null;
						SimpleDateFormat productFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						String formatString = "yyyy-MM-dd'T'HH:mm:ss";						
						String holdCreatedDate = orderHold.getAttribute("Createts");
						String strHoldReasonTxt = orderHold.getAttribute("ReasonText");
						// For a remorse hold applied because of a reship line, the age is measured
						// from the last modification rather than from creation.
						if("Remorse hold applied because of reship line".equals(strHoldReasonTxt)){
							holdCreatedDate = orderHold.getAttribute("Modifyts");
						}						
						String currentTime = CommonUtil.getCurrentTime(formatString);
						// Both timestamps are parsed with the same pattern in the JVM default time
						// zone; parse reads only the leading pattern and ignores any trailing
						// text.
						holdCreationDate = productFormat.parse(holdCreatedDate);
						if (isDebugEnabled){log.debug("holdCreatedDate::" + holdCreationDate);}
						currentDate = productFormat.parse(currentTime);
						if (isDebugEnabled){log.debug("currentDate::" + currentDate);}
						// Age in milliseconds; positive when the hold timestamp is in the past.
						long difference = currentDate.getTime()- holdCreationDate.getTime();
						if (isDebugEnabled){log.debug("difference::" + difference);}
						if (difference != 0){
							// Integer division truncates to whole minutes, e.g. 150000 ms becomes
							// 2.
							difference = difference / (1000 * 60);
						}
						if (isDebugEnabled){log.debug("After converting to mins ::" + difference);
						log.debug("STRING_ORDER_HEADER_KEY = "+ inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));}
						// A blank or missing duration skips resolution. The comparison is strict,
						// so with a duration of 60 a hold exactly 60 minutes old stays. A
						// non-numeric value throws NumberFormatException, which the outer catch
						// turns into a YFSException.
						if(null != remorseHoldDuration && !"".equalsIgnoreCase(remorseHoldDuration.trim())&& difference > Long.parseLong(remorseHoldDuration)){
							// Override=Y with a REMORSE_HOLD entry at status 1300 resolves the
							// hold on the order.
							YFCDocument resolveOrder = YFCDocument.createDocument("Order");
							resolveOrder.getDocumentElement().setAttribute("OrderHeaderKey", inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
							resolveOrder.getDocumentElement().setAttribute("Override", "Y");
							YFCElement orderResolveHoldTypes = resolveOrder.getDocumentElement().createChild("OrderHoldTypes");
							YFCElement orderResolveHoldType = orderResolveHoldTypes.createChild("OrderHoldType");
							orderResolveHoldType.setAttribute("HoldType","REMORSE_HOLD");
							orderResolveHoldType.setAttribute("Status","1300");
							orderResolveHoldType.setAttribute("ReasonText","Resolving the Remorse hold since all the quantities are scheduled");
							if (isDebugEnabled) {
								log.debug("Inside IF condition STRING_ORDER_HEADER_KEY = "+ inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
								log.debug("Input to change order ::"+ resolveOrder.toString());
							}
							// The result is discarded; each qualifying hold triggers its own
							// changeOrder call.
							YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder",resolveOrder.getDocument()));
						}
					}
				}
				if (isDebugEnabled){
					log.debug("The transaction id entered from --------->>"
							+ inDoc.getDocumentElement().getAttribute("TransactionId"));
				}
				// Returning here skips the fraud web-service path entirely.
				return inDoc;
			}
			//If not getting invoked from Remorse Hold Duration, then it will continue with Fraud.
			inDocRequest = inputXmlForWsCall(env, inDoc);

		} catch (Exception e) {
			// Any failure while reading the order, resolving holds or building the fraud input is
			// rethrown as a YFSException carrying the original message.
			log.error(e);

			YFSException yfse = new YFSException();
			yfse.setErrorCode("Unable To Form The Input Document");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}

		// Read before the service call so that the exception record created on failure can
		// reference the order.
		String strOHKey = inDoc.getDocumentElement().getAttribute("OrderHeaderKey");
		String strOrdNo = inDoc.getDocumentElement().getAttribute("OrderNo");
		
		try {
			
			log.debug("TWCC_PROCESS_FRAUD_CHK_ORDER_MOD_WEBSERVICE"+YFCDocument.getDocumentFor(inDocRequest).toString()) ;
			docFromWS = CommonUtil.invokeService(env,"TWCCProcessFraudChkOrderModWebService", inDocRequest);
			
		} catch (Exception e) {
			log.error(e);
			log.debug("Creating Cybersource Down Alert for Fraud");
			// On failure an exception record is raised on YCD_FRAUD_QUEUE. docFromWS stays null,
			// so no changeOrder follows and the method returns null. A failure of createException
			// itself propagates to the caller.
			Document createExceptionInput = TWCCCommonUtil.createException("CYBERSOURCE DOWN", "CYBERSOURCE DOWN", "Cybersource", "Fraud Check for Order Mod", "YCD_FRAUD_QUEUE", strOHKey);
			
			Element createExpInp = createExceptionInput.getDocumentElement();
			createExpInp.setAttribute("OrderNo", strOrdNo);
			createExpInp.setAttribute("OrderHeaderKey", strOHKey);
			
			CommonUtil.invokeAPI(env, "createException", createExceptionInput);
			
			log.debug("Created Cybersource Down Alert for Fraud");	
			
		}
		
		if (isDebugEnabled) {
			log
					.debug("*************** XML After The WebService Call :"
							+ XMLUtil.getXMLString(docFromWS));
		}
		// Only a non-empty reply leads to an order change.
		if (!YFCCommon.isVoid(docFromWS)) {
			
			outDoc = chkForResponseMssage(docFromWS);
			
			try {
				// The changeOrder output replaces the request document as the method's return
				// value.
				outDoc = CommonUtil.invokeAPI(env, "changeOrder", outDoc);
			} catch (Exception e) {
				log.error(e);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Modifcation Resolution or Order Cancellation Failed");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
			}
		}

		return outDoc;
	}
	/**
	 * Requires an Order element in the input, the root included. Its OrderHeaderKey feeds the
	 * TWCCGetOrderDetailsFraudHoldResolution flow, whose output is sent unchanged as the
	 * web-service request.
	 */
	private Document inputXmlForWsCall(YFSEnvironment env, Document inDocToConvert)
	throws YFSException, Exception {

		Document outDocConverted = null;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inDocToConvert);
		YFCElement orderEle = (YFCElement)inputDoc.getElementsByTagName("Order").item(0);
		YFCDocument inputGetOrderDetails = YFCDocument.createDocument("Order");
		inputGetOrderDetails.getDocumentElement().setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		outDocConverted = CommonUtil.executeFlow(env, "TWCCGetOrderDetailsFraudHoldResolution", inputGetOrderDetails.getDocument());
		if(isDebugEnabled)
			log.debug("outDocConverted"+YFCDocument.getDocumentFor(outDocConverted).toString());
		
		return outDocConverted;
	}
	
		

	/**
	 * Builds a fresh changeOrder document from four identifying attributes of the reply, with
	 * Action MODIFY and Override=Y, and moves FRAUD_CHECK_ORD_MOD to status 1300. The reassigned
	 * parameter leaves the caller's document untouched.
	 */
	private Document resolveOrderModHold(Document inDocForResolveOrderModHold)throws Exception {

		Element inDocEle = inDocForResolveOrderModHold.getDocumentElement();

		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");
		
		inDocForResolveOrderModHold = XMLUtil.createDocument("Order");
		Element root = inDocForResolveOrderModHold.getDocumentElement();
		
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("OrderNo",strOrderNo);
		root.setAttribute("Action", "MODIFY");
		root.setAttribute("Override", "Y");
		
		Element orderHoldTypes = XMLUtil.createChild(root,"OrderHoldTypes");
		Element orderHoldType = XMLUtil.createChild(orderHoldTypes,"OrderHoldType");
		orderHoldType.setAttribute("HoldType","FRAUD_CHECK_ORD_MOD");
		orderHoldType.setAttribute("Status","1300");
		log.debug("****** Order Modefication Hold Removed ******* ");
	    return inDocForResolveOrderModHold;
	}

	/**
	 * Copies the same identifying attributes but sets Action CANCEL with no hold entries, so the
	 * changeOrder call cancels the order rather than changing a hold.
	 */
	private Document cancelOrderModHold(Document inDocWithOrderModHold)
			throws Exception {

		Element inDocEle = inDocWithOrderModHold.getDocumentElement();

		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");

		Document changeOrderInDoc = XMLUtil.createDocument("Order");
		Element root = changeOrderInDoc.getDocumentElement();
		
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("OrderNo",strOrderNo);
		root.setAttribute("Action", "CANCEL");
		root.setAttribute("Override", "Y");
		
		if (isDebugEnabled) {
			log.debug("*********Order Canceled**********");
		}
		return changeOrderInDoc;

	}

	/**
	 * Reads the Text of the first FraudCheckResponseMessage under the first
	 * FraudCheckResponseMessages element and compares it case-insensitively. Text matching none of
	 * the three values leaves outDoc null.
	 */
	private Document chkForResponseMssage(Document inDoc) {
				
		Element inDocEle = inDoc.getDocumentElement();

		Element fraudCheckResponseMessagesEle = XMLUtil.getChildElement(inDocEle,"FraudCheckResponseMessages");
		Element fraudCheckResponseMessageEle = XMLUtil.getChildElement(fraudCheckResponseMessagesEle,"FraudCheckResponseMessage");
		String strFraudCheckResponseMessage = fraudCheckResponseMessageEle.getAttribute("Text");
		
		Document outDoc = null;
		// ACCEPT lifts the order-modification hold. The builder's failure is wrapped in a
		// YFSException without logging, unlike the other two branches.
		if("ACCEPT".equalsIgnoreCase(strFraudCheckResponseMessage)){
			try {
				outDoc = resolveOrderModHold(inDoc);
			} catch (Exception e) {
		
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Unable to resolve the Order Modification hold.");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
			}
		} else if("REJECT".equalsIgnoreCase(strFraudCheckResponseMessage)){
			try {
				outDoc = cancelOrderModHold(inDoc);
			} catch (Exception e) {
				log.error(e);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Unable to cancel the order.");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
				
			}
			
		} 
		else if("REVIEW".equalsIgnoreCase(strFraudCheckResponseMessage)){
			try {
				outDoc = resolveOrderModHoldAndSetFraudReviewHold(inDoc);
			} catch (Exception e) {
				log.error(e);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Unable to resolve the order modification hold and apply review hold.");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
				
			}
		}
		
		return outDoc;
	}

	/**
	 * Like resolveOrderModHold, but adds a second hold entry, so one changeOrder both resolves
	 * FRAUD_CHECK_ORD_MOD and sets TWCC_FRAUD_REVIEW.
	 */
	private Document resolveOrderModHoldAndSetFraudReviewHold(Document inDoc) throws Exception {
		
		Element inDocEle = inDoc.getDocumentElement();
		
		
		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");
		
		Document outDoc = null;

		outDoc = XMLUtil.createDocument("Order");
		Element root = outDoc.getDocumentElement();
		
		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("OrderNo",strOrderNo);
		root.setAttribute("Action", "MODIFY");
		root.setAttribute("Override", "Y");
		
		Element orderHoldTypes = XMLUtil.createChild(root,"OrderHoldTypes");
		Element orderHoldType = XMLUtil.createChild(orderHoldTypes,"OrderHoldType");
		orderHoldType.setAttribute("HoldType","FRAUD_CHECK_ORD_MOD");
		orderHoldType.setAttribute("Status","1300");
		
		// Status 1100 is the open status, the same value the remorse path treats as an active
		// hold.
		Element orderHoldType1 = XMLUtil.createChild(orderHoldTypes,"OrderHoldType");
		orderHoldType1.setAttribute("HoldType","TWCC_FRAUD_REVIEW");
		orderHoldType1.setAttribute("Status","1100");
		
		
		if (isDebugEnabled) {
			log.debug("****** Removing Order Modefication Hold and Applying The Fraud Review Hold ******* ");
		}
		return outDoc;		
	}
}
