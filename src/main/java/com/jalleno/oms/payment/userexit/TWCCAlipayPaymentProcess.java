/*
 * Decides the payment collection result for Alipay payment types, turning a negative CHARGE into a
 * refund call and treating every other Alipay request as a non-refund failure. The refund path
 * first builds a request document, which reserves a new per-order refund sequence through
 * getOrderList and changeOrder. It then calls a synchronous web service and maps the reply into
 * the output struct. A SOAPFault root or any exception while reading the reply is treated as
 * service unavailable, with a retry date computed from a common code offset in hours. Failure
 * branches build an Order event document and raise COLLECTION_FAILED only when the bridge says the
 * transaction needs it.
 */
package com.jalleno.oms.payment.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.pca.bridge.YCDFoundationBridge;
import com.yantra.shared.dbi.YFS_Order_Header;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDataBuf;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionInputStruct;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionOutputStruct;
import com.yantra.yfs.japi.YFSUserExitException;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static members, so the logger and bridge below are shared by every call and no state
 * is kept per instance.
 */
public class TWCCAlipayPaymentProcess extends TWCCConstants implements TWCCXMLLiterals {
	private static YFCLogCategory log = YFCLogCategory.instance(TWCCAlipayPaymentProcess.class);
	/**
	 * One bridge instance serves order header lookups, the event-required check and event raising
	 * for all calls.
	 */
	private static YCDFoundationBridge bridge = YCDFoundationBridge.getInstance();
	/**
	 * Captured once when the class loads, so a later change of log level does not change this
	 * flag.
	 */
	private static boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Returns a fresh output struct in every case; when the input is null or the payment type is
	 * not an Alipay type, the struct is returned untouched with its default values.
	 */
	public static YFSExtnPaymentCollectionOutputStruct alipayPaymentProcess(YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct paymentInStruct) throws YFSUserExitException {

		log.debug("**************TWCCAlipayPaymentProcess Invoked**************");

		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();		
		
		Document docToWS = null;
		Document docFromWS = null;

		// The environment is cast to YFSContext because the bridge's order header lookup and event
		// calls take a context, not the environment.
		YFSContext oCtx = (YFSContext) env;
		
		if (paymentInStruct != null)
		{
			// The match ignores case, so "alipay" and "Alipay_Ca" are both handled; any other type
			// skips all the processing below because docFromWS stays null.
			if ("ALIPAY_CA".equalsIgnoreCase(paymentInStruct.paymentType) || "ALIPAY".equalsIgnoreCase(paymentInStruct.paymentType))
			{
				
				// Only a CHARGE below zero counts as a refund; for example a CHARGE of -25.5 is
				// sent for refund, while a CHARGE of 0 or 25.5, or any non-CHARGE type, takes the
				// else branch.
				if ("CHARGE".equalsIgnoreCase(paymentInStruct.chargeType)
						&& paymentInStruct.requestAmount < 0.0)
				{

					String formatString = "yyyy-MM-dd'T'HH:mm:ss";				  

					String currentTime = CommonUtil.getCurrentTime(formatString);

					// a CHARGE with a negative amount is a refund request
					docToWS = paymentInStructToAlipayDoc(env, paymentInStruct);
					// The timestamp is added after the request document is built, so it sits on
					// the root element beside the struct fields.
					docToWS.getDocumentElement().setAttribute("CaptureRequestTimeStamp", currentTime);
					// Only this call sets docFromWS, so the response handling below runs for
					// refunds alone; an exception thrown by this call is outside the try block
					// further down.
					docFromWS = CommonUtil.invokeService(env, "TWCCAliPayRefundSyncWebService", docToWS);

				} 
				
				else
				{
					log.debug("******** In non Alipay-Refund condition *********");
					String sTranID = "PAYMENT_EXECUTION";

					String sOrderHeaderKey = paymentInStruct.orderHeaderKey;
					String sOrderNo = paymentInStruct.orderNo;
					String sEnterpriseCode = paymentInStruct.enterpriseCode;
					String sDocumentType = paymentInStruct.documentType;


					// The order header is loaded here because raiseEvent needs its key buffer when
					// an event is required.
					YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo,
							sDocumentType, "WAIT", false);

					// Non-refund Alipay requests are suspended with no retry, and the order is
					// held so the failure is raised as an event.
					localOutputStruct.holdOrderAndRaiseEvent = true;
					localOutputStruct.holdReason = "";
					localOutputStruct.internalReturnCode = "ALIPAY_NON_RE_FAILED";
					localOutputStruct.internalReturnFlag = "F";
					localOutputStruct.retryFlag = "N";
					localOutputStruct.suspendPayment = "Y";
					localOutputStruct.tranRequestTime = "25000101000000";
					localOutputStruct.authTime = "25000101000000";

					String sResponseCode = "ALIPAY_NON_RE_FAILED";

					// The output struct fields are set before the event document is built, because
					// prepareEventDoc copies their current values into the failure details.
					YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, paymentInStruct, localOutputStruct,
							sResponseCode, sTranID);

					raiseEvent(oCtx, oOrder, paymentInStruct, localOutputStruct, eventDoc, sTranID); 
				}
			}

			if (docFromWS != null) {
				try {
					log.debug("TWCCAlipayPaymentProcess :Alipay Refund SyncWebservice: " + docFromWS.getDocumentElement());

					Element docFromWSEle = docFromWS.getDocumentElement();
					if (docFromWSEle != null) {
						log.debug("TWCCAlipayPaymentProcess:Alipay Refund SyncWebservice:docFromWSEle is not null");
						String docFromWSEleName = docFromWSEle.getNodeName();
						
						log.debug( "TWCCAlipayPaymentProcess:Alipay Refund SyncWebservice: docFromWSEleName :: " + docFromWSEleName);

						// A root element named SOAPFault, in any case, marks a failed service call
						// rather than a normal refund reply.
						if (docFromWSEleName != null && ("SOAPFault".equalsIgnoreCase(docFromWSEleName))) {

							String faultCode = docFromWSEle.getAttribute("SOAPFaultCode");
							String faultString = docFromWSEle.getAttribute("SOAPFaultString");

							String sResponseCode = "ALIPAY_SERV_UNAVAIL";

							String sTranID = "PAYMENT_EXECUTION";

							String sOrderHeaderKey = paymentInStruct.orderHeaderKey;
							String sOrderNo = paymentInStruct.orderNo;
							String sEnterpriseCode = paymentInStruct.enterpriseCode;
							String sDocumentType = paymentInStruct.documentType;

							// The retry date is now plus the PYMNT_RETRY_OFFSET hours, so the
							// collection is tried again later while the order is held.
							Date collectionDate = getCollectionRetryDate(env);
							localOutputStruct.collectionDate = collectionDate;
							log.debug("TWCCAlipayPaymentProcess :: Alipay Refund :: faultCode :: " + faultCode);
							log.debug("TWCCAlipayPaymentProcess :: Alipay Refund :: faultString :: " + faultString);

							localOutputStruct.holdOrderAndRaiseEvent = true;
							localOutputStruct.holdReason = "";
							localOutputStruct.internalReturnCode = "ALIPAY_SERV_UNAVAIL";
							localOutputStruct.internalReturnFlag = "F";
							// This branch asks for a retry, unlike the non-refund branch, because
							// the failure is treated as a temporary service outage.
							localOutputStruct.retryFlag = "Y";
							localOutputStruct.suspendPayment = "B";




							YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode,
									sOrderNo, sDocumentType, "WAIT", false);

							YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, paymentInStruct, localOutputStruct,
									sResponseCode, sTranID);

							// prepareEventDoc creates the CollectionFailureDetails child, so the
							// fault code and string are added to it here after the document
							// exists.
							if (eventDoc != null) {

								YFCElement eventDocEle = eventDoc.getDocumentElement();
								if (eventDocEle != null) {
									YFCElement CollectionFailureDetailsEle = eventDocEle.getChildElement("CollectionFailureDetails");
									if (CollectionFailureDetailsEle != null) {
										CollectionFailureDetailsEle.setAttribute("SOAPFaultCode", faultCode);
										CollectionFailureDetailsEle.setAttribute("SOAPFaultString", faultString);
									}

								}
							}
							log.debug( "TWCCAlipayPaymentProcess :: AliPay Refund :: EventDoc :: "
									+ eventDoc.getDocumentElement());
                           
							raiseEvent(oCtx, oOrder, paymentInStruct, localOutputStruct, eventDoc, sTranID);

							log.debug("TWCCAlipayPaymentProcess :: Alipay Refund :: Finished raising alerts");

						} 
						else if (!YFCCommon.isVoid(docFromWS)) {
							log.debug( "*********XML after Ws call: " + XMLUtil.getXMLString(docFromWS));
							localOutputStruct = prepareLocalOutputStruct(env, paymentInStruct, docFromWS);
						}
					}
				} 
				
				catch (Exception e)
				{

					log.debug("Entered a catch block");

					localOutputStruct.holdOrderAndRaiseEvent = true;
					localOutputStruct.holdReason = "";
					localOutputStruct.internalReturnCode = "ALIPAY_SERV_UNAVAIL";
					localOutputStruct.internalReturnFlag = "F";
					localOutputStruct.retryFlag = "Y";
					localOutputStruct.suspendPayment = "B";


					Date collectionDate = getCollectionRetryDate(env);
					localOutputStruct.collectionDate = collectionDate;

					String sResponseCode = "ALIPAY_SERV_UNAVAIL";

					String sTranID = "PAYMENT_EXECUTION";

					String sOrderHeaderKey = paymentInStruct.orderHeaderKey;
					String sOrderNo = paymentInStruct.orderNo;
					String sEnterpriseCode = paymentInStruct.enterpriseCode;
					String sDocumentType = paymentInStruct.documentType;

					YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo,
							sDocumentType, "WAIT", false);

					YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, paymentInStruct, localOutputStruct,
							sResponseCode, sTranID);

					raiseEvent(oCtx, oOrder, paymentInStruct, localOutputStruct, eventDoc, sTranID);

				}
			}


		}
		return localOutputStruct;

	}

	/**
	 * Flattens the input struct into a root element and a PaymentMethod child, which is the
	 * request shape sent to the refund web service.
	 */
	private static Document paymentInStructToAlipayDoc(YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct localInStruct) {

		log.debug("*************Creating the request XML from AliPay refund request **********");
		Document docfromInStruct = null;
		docfromInStruct = XMLUtil.createDocument("YFSExtnPaymentCollectionInputStruct");

		if (!YFCCommon.isVoid(docfromInStruct)) {

			Element eleYFSExtnPaymentCollectionInputStruct = docfromInStruct.getDocumentElement();
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("OrderHeaderKey", localInStruct.orderHeaderKey);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("OrderNo", localInStruct.orderNo);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("DocumentType", localInStruct.documentType);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("EnterpriseCode", localInStruct.enterpriseCode);

			eleYFSExtnPaymentCollectionInputStruct.setAttribute("BillToId", localInStruct.billToId);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("ChargeType", localInStruct.chargeType);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("ShipToId", localInStruct.shipToId);

			Element elePaymentMethod = XMLUtil.createChild(eleYFSExtnPaymentCollectionInputStruct,
					"PaymentMethod");
			elePaymentMethod.setAttribute("OrderNo", localInStruct.orderNo);
			elePaymentMethod.setAttribute("Currency", localInStruct.currency);
			elePaymentMethod.setAttribute("FirstName", localInStruct.firstName);
			elePaymentMethod.setAttribute("LastName", localInStruct.lastName);
			elePaymentMethod.setAttribute("PaymentReference1", localInStruct.paymentReference1);
			elePaymentMethod.setAttribute("PaymentReference2", localInStruct.paymentReference2);
			// genOrderRefundSeq also writes the new sequence to the order, so every request built
			// here consumes a sequence number even if the service call later fails.
			elePaymentMethod.setAttribute("TransactionID", genOrderRefundSeq(env, localInStruct.orderHeaderKey));
			elePaymentMethod.setAttribute("PaymentType", localInStruct.paymentType);
			// Double.toString keeps the sign, so a refund of -25.5 is sent as "-25.5".
			elePaymentMethod.setAttribute("RequestAmount", Double.toString(localInStruct.requestAmount));

			log.debug("************** AliPay Refund Request XML ****************"
					+ XMLUtil.getXMLString(docfromInStruct));

		}
		return docfromInStruct;
	}

	/**
	 * Builds an Order document for the COLLECTION_FAILED event from the input struct and whatever
	 * values the output struct holds at the time of the call.
	 */
	private static YFCDocument prepareEventDoc(YFSContext oCtx, YFS_Order_Header oOrder,
			YFSExtnPaymentCollectionInputStruct paymentInputStruct,
			YFSExtnPaymentCollectionOutputStruct paymentOutputStruct, String sResponseCode, String sTranID) {
		log.debug("TWCCAlipayPaymentProcess :: prepareEventDoc :: input sResponseCode :: " + sResponseCode);

		Document eventDoc = null;
		eventDoc = XMLUtil.createDocument("Order");

		Element root = null;
		if (!YFCCommon.isVoid(eventDoc)) {
			root = eventDoc.getDocumentElement();
		}

		if (root != null) {
			root.setAttribute("OrderHeaderKey", paymentInputStruct.orderHeaderKey);
			root.setAttribute("OrderNo", paymentInputStruct.orderNo);
			root.setAttribute("EnterpriseCode", paymentInputStruct.enterpriseCode);
			root.setAttribute("DocumentType", paymentInputStruct.documentType);

			// The failure details element is the child that callers look up by name to add SOAP
			// fault attributes.
			Element failureDetails = XMLUtil.createChild(root, "CollectionFailureDetails");

			failureDetails.setAttribute("FailureReasonCode", sResponseCode);
			failureDetails.setAttribute("ChargeType", paymentInputStruct.chargeType);
			failureDetails.setAttribute("HoldReason", paymentOutputStruct.holdReason);
			failureDetails.setAttribute("PaymentReference1", paymentInputStruct.paymentReference1);
			failureDetails.setAttribute("PaymentReference2", paymentInputStruct.paymentReference2);
			failureDetails.setAttribute("PaymentReference3", paymentInputStruct.paymentReference3);
			failureDetails.setAttribute("PaymentType", paymentInputStruct.paymentType);
			failureDetails.setAttribute("RequestAmount",
					Double.toString(paymentInputStruct.requestAmount));

			failureDetails.setAttribute("TranAmount", Double.toString(paymentOutputStruct.tranAmount));
			failureDetails.setAttribute("TranRequestTime", paymentOutputStruct.tranRequestTime);
			failureDetails.setAttribute("TranReturnCode", paymentOutputStruct.tranReturnCode);
			failureDetails.setAttribute("TranReturnFlag", paymentOutputStruct.tranReturnFlag);
			failureDetails.setAttribute("TranReturnMessage", paymentOutputStruct.tranReturnMessage);
			failureDetails.setAttribute("tranType", paymentOutputStruct.tranType);
			String strholdOrderAndRaiseEvent;
			// The boolean is written as the text true or false so it can be stored as an XML
			// attribute.
			if (paymentOutputStruct.holdOrderAndRaiseEvent)
				strholdOrderAndRaiseEvent = "true";
			else
				strholdOrderAndRaiseEvent = "false";
			failureDetails.setAttribute("HoldOrderAndRaiseEvent", strholdOrderAndRaiseEvent);

		}

		// The DOM document is wrapped as a YFCDocument because the bridge raises events with that
		// type.
		YFCDocument yfcEventDoc = YFCDocument.getDocumentFor(eventDoc);
		log.debug( "TWCCAlipayPaymentProcess :: prepareEventDoc :: output :: " + yfcEventDoc.getDocumentElement());
		return yfcEventDoc;

	}

	/**
	 * Raises COLLECTION_FAILED only when the bridge reports the event is required for the given
	 * transaction id; otherwise nothing happens and the order is not read.
	 */
	private static void raiseEvent(YFSContext oCtx, YFS_Order_Header oOrder,
			YFSExtnPaymentCollectionInputStruct paymentInputStruct,
			YFSExtnPaymentCollectionOutputStruct paymentOutputStruct, YFCDocument eventDoc, String sTranID) {

		boolean bEventReqd = bridge.isRaiseEventRequired(oCtx, sTranID, "COLLECTION_FAILED");

		if (bEventReqd) {
			// The order header buffer supplies the key data for the event, so the order lookup
			// must have found an order whenever the event is required.
			YFCDataBuf sKeyData = oOrder.getOrderHeaderBuf(oCtx);
			bridge.raiseEvent(oCtx, sKeyData, eventDoc, sTranID, "COLLECTION_FAILED");
		}

	}

	/**
	 * Maps a refund reply into a new output struct by its TranReturnFlag: ACCEPT approves, REJECT
	 * fails with no retry and raises an event, and ERROR asks for a retry and raises an event.
	 */
	private static YFSExtnPaymentCollectionOutputStruct prepareLocalOutputStruct(YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct localinStruct, Document inDocFromWS) {
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();

		log.debug( "************* in Alipay prepareLocalOutputStruct() *********");
        
		YFSContext oCtx = (YFSContext) env;
		String sOrderHeaderKey = localinStruct.orderHeaderKey;
		String sOrderNo = localinStruct.orderNo;
		String sEnterpriseCode = localinStruct.enterpriseCode;
		String sDocumentType = localinStruct.documentType;

		Element inDocEle = inDocFromWS.getDocumentElement();
		YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType,
				"WAIT", false);

		String sTranID = "PAYMENT_EXECUTION";

		// The authorization expiry is a fixed timestamp, not one taken from the reply.
		Date startAuthExpirationDate = YTimestamp.newTimestamp("2500-01-01T00:00:00");

		localOutputStruct.authorizationExpirationDate = startAuthExpirationDate.toString();
		localOutputStruct.authReturnCode = inDocEle.getAttribute("TranReturnCode");
		localOutputStruct.authReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		// RequestId from the reply is stored both as the return messages and as the request id.
		localOutputStruct.authReturnMessage = inDocEle.getAttribute("RequestId");
		localOutputStruct.tranReturnCode = inDocEle.getAttribute("TranReturnCode");
		localOutputStruct.tranReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		localOutputStruct.tranReturnMessage = inDocEle.getAttribute("RequestId");
		localOutputStruct.tranType = inDocEle.getAttribute("ChargeType");
		// The input struct's charge type is replaced by the reply's ChargeType, so event documents
		// built later in this method carry the reply value.
		localinStruct.chargeType = inDocEle.getAttribute("ChargeType");

		String strTranReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		localOutputStruct.asynchRequestProcess = false;
		
		localOutputStruct.requestID = inDocEle.getAttribute("RequestId");
		String strRefundTranID = inDocEle.getAttribute("RefundTranID");
		
		// A RefundTranID is kept only when its trimmed length is above one, so an empty or
		// one-character value leaves internalReturnMessage unset.
		if (strRefundTranID != null && strRefundTranID.trim().length() > 1) {
			localOutputStruct.internalReturnMessage = strRefundTranID;
		}

		// A flag that is none of ACCEPT, REJECT or ERROR leaves the struct with the reply fields
		// copied above and no codes or event.
		if ("ACCEPT".equalsIgnoreCase(strTranReturnFlag)) {
			log.debug( "****** In Accept Case (Alipay) ******");

			// Only an accepted refund records an amount, taken from the requested amount, because
			// the reply carries none.
			localOutputStruct.tranAmount = localinStruct.requestAmount;
			localOutputStruct.authorizationAmount = localinStruct.requestAmount;

			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "APPROVED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "N";

		} else if ("REJECT".equalsIgnoreCase(strTranReturnFlag)) {
			log.debug( "******** In Reject Case (AliPay)*********");

			localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "ALIPAY_REFUND_FAILED";
			localOutputStruct.internalReturnFlag = "F";

			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "B";
			localOutputStruct.tranRequestTime = "25000101000000";
			localOutputStruct.authTime = "25000101000000";

			// Only the first PaymentTransactionError under the first PaymentTransactionErrorList
			// is read, and its Message replaces the RequestId as the return message when its
			// trimmed length is above one.
			if (inDocEle.getElementsByTagName("PaymentTransactionErrorList") != null) {
				NodeList tranErrorListNL = inDocEle.getElementsByTagName("PaymentTransactionErrorList");
				Element tranErrorListEle = (Element) tranErrorListNL.item(0);
				
				if (tranErrorListEle != null && tranErrorListEle.getElementsByTagName("PaymentTransactionError") != null) {
					NodeList tranErrorNL = tranErrorListEle.getElementsByTagName("PaymentTransactionError");
					Element tranErrorEle = (Element) tranErrorNL.item(0);
					
					if (tranErrorEle != null && tranErrorEle.getAttribute("Message") != null
							&& tranErrorEle.getAttribute("Message").trim().length() > 1) {
						localOutputStruct.tranReturnMessage = tranErrorEle.getAttribute("Message").trim();
					}
				}
			}
			
			String sResponseCode = "ALIPAY_REFUND_FAILED";
			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localinStruct, localOutputStruct,
					sResponseCode, sTranID);
			raiseEvent(oCtx, oOrder, localinStruct, localOutputStruct, eventDoc, sTranID);
		} 
		else if ("ERROR".equalsIgnoreCase(strTranReturnFlag)) {
			log.debug( "******** In Error Case (Alipay)*********");

			// Unlike the SOAPFault and exception paths, this error does not hold the order, yet it
			// still sets a retry date and raises the event.
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "ALIPAY_SERV_UNAVAIL";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "Y";
			localOutputStruct.suspendPayment = "B";
			localOutputStruct.tranRequestTime = "25000101000000";
			localOutputStruct.authTime = "25000101000000";

			Date collectionDate = getCollectionRetryDate(env);

			localOutputStruct.collectionDate = collectionDate;
			
			String sResponseCode = "ALIPAY_SERV_UNAVAIL";

			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localinStruct, localOutputStruct,
					sResponseCode, sTranID);

			raiseEvent(oCtx, oOrder, localinStruct, localOutputStruct, eventDoc, sTranID);

		}
		log.debug("*************prepareLocalOutputStruct Completed (Alipay)**********");

		return localOutputStruct;
	}

	/**
	 * Returns the current time moved forward by the configured offset in hours; with an offset of
	 * 4, 4 * 1000 * 60 * 60 = 14,400,000 milliseconds are added.
	 */
	private static Date getCollectionRetryDate(YFSEnvironment env) {
		Date collRetryDate = new Date();
		int iCollRetryOffset = getCollectionRetryOffset(env);
		// Multiplying 60*60*1000 to retrieve an epoch value offset from the current server time not in minutes but in hours.
		collRetryDate.setTime(collRetryDate.getTime() + iCollRetryOffset * 1000 * 60 * 60);
		return (collRetryDate);
	}

	/**
	 * Reads the PYMNT_RETRY_OFFSET common codes and returns the hours stored in the short
	 * description of the first one whose CodeValue is COLLECTION, ignoring case.
	 */
	private static int getCollectionRetryOffset(YFSEnvironment env) {
		int iCollRetryOffset = 0;
		Document commonCodeInDoc = prepareCommonCodeInDoc("PYMNT_RETRY_OFFSET");		
		Document commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commonCodeInDoc);
		NodeList ndlCommonCode = commonCodeOutDoc.getElementsByTagName("CommonCode");
		int iCommonCodeLen = ndlCommonCode.getLength();
		// The loop stops at the first COLLECTION entry, so a later duplicate is never read.
		for (int iCounter = 0; iCounter < iCommonCodeLen; ++iCounter) {
			Element eleCommonCode = (Element) ndlCommonCode.item(iCounter);
			String strCodeValue = eleCommonCode.getAttribute("CodeValue");
			if (!"COLLECTION".equalsIgnoreCase(strCodeValue)) {
				continue;
			}
			String strCodeShortDesc = eleCommonCode.getAttribute("CodeShortDescription");
			// An empty short description or no matching code leaves the offset at 0, so the retry
			// date becomes the current time; a non-numeric value throws NumberFormatException.
			if (!YFCCommon.isVoid(strCodeShortDesc)) {
				iCollRetryOffset = Integer.parseInt(strCodeShortDesc);
			}
			break;
		}
		return (iCollRetryOffset);
	}

	/**
	 * Builds the getCommonCodeList input that filters by code type only.
	 */
	private static Document prepareCommonCodeInDoc(String strCodeType) {
		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commonCodeInDoc.getDocumentElement();
		eleCommonCodeIn.setAttribute("CodeType", strCodeType);
		return (commonCodeInDoc);
	}

	// Builds the next refund transaction id (OrderNo_n) and stores the new sequence on the order extension.
	private static String genOrderRefundSeq(YFSEnvironment env, String OHK) {
		// Reads the current sequence through getOrderList with a template limited to the order
		// keys and the extension field.
		log.debug("TWCCAlipayPaymentProcess : genOrderRefundSeq : Start");

		 String orderRefundSeq = "";
		 String refundSequence = "0";

		 /*GetOrderList Input XML*/
		 Document getOrderListInput = XMLUtil.createDocument("Order");
		 Element orderEle = getOrderListInput.getDocumentElement();
		 orderEle.setAttribute("OrderHeaderKey", OHK);

		 /*GetOrderList Template XML*/
		 Document getOrderListTem = XMLUtil.createDocument("OrderList");
		 Element orderListEleTem = getOrderListTem.getDocumentElement();
		 Element orderEleTem = XMLUtil.createChild(orderListEleTem, "Order");
		 orderEleTem.setAttribute("OrderHeaderKey", "");
		 orderEleTem.setAttribute("OrderNo", "");
		 orderEleTem.setAttribute("EnterpriseCode",	"");

		 Element extnEleTem = XMLUtil.createChild(orderEleTem, "Extn");
		 extnEleTem.setAttribute("ExtnAlipayRefundSeq", "");

		 Document getOrderListOut = CommonUtil.invokeAPI(env, getOrderListTem, "getOrderList", getOrderListInput);

		 Element orderListEle = getOrderListOut.getDocumentElement();
		 NodeList orderListNl = orderListEle.getElementsByTagName("Order");		 
		 // Only the first returned order is used, since the query is by a single OrderHeaderKey.
		 Element orderEl = (Element)orderListNl.item(0);

		 // When no order is returned, the method returns an empty string and does not call
		 // changeOrder.
		 if (orderEl != null && orderEl.getAttribute("OrderNo") != null)
	  	 {
			 String strOrderNo = orderEl.getAttribute("OrderNo");

			 if (orderEl.getElementsByTagName("Extn") != null)
		  	 {
				 NodeList extnListNl = orderEl.getElementsByTagName("Extn");				
				 Element extnEl =   (Element)extnListNl.item(0);
				 if (extnEl != null && extnEl.getAttribute("ExtnAlipayRefundSeq") != null &&
						 !extnEl.getAttribute("ExtnAlipayRefundSeq").trim().isEmpty())
					{
						String strRefSeq = extnEl.getAttribute("ExtnAlipayRefundSeq");
						// The stored sequence is read as an int and incremented; for order 100234
						// with a stored value of 2 the id becomes 100234_3 and 3 is written back,
						// while a non-numeric value throws NumberFormatException.
						int currentRefSeq = Integer.parseInt(strRefSeq);

						log.debug("TWCCAlipayPaymentProcess : genOrderRefundSeq : Current Sequence :"+strRefSeq);

						orderRefundSeq = strOrderNo + "_" +(currentRefSeq+1);

						refundSequence = String.valueOf(currentRefSeq+1);

					}
					else
					{
						// A missing or blank sequence starts the count at 1, so the first refund
						// of order 100234 gets the id 100234_1.
						orderRefundSeq = strOrderNo + "_" + "1";
						refundSequence = "1";
					}
				}
				else
				{
					orderRefundSeq = strOrderNo + "_" + "1";
					refundSequence = "1";

				}


				Document changeOrderInput = XMLUtil.createDocument("Order");

				Element orderChangeEle = changeOrderInput.getDocumentElement();
				Element extnChangeOrderEle = XMLUtil.createChild(orderChangeEle, "Extn");
				extnChangeOrderEle.setAttribute("ExtnAlipayRefundSeq", refundSequence);
				orderChangeEle.setAttribute("OrderHeaderKey", OHK);
				// The new value is saved before the refund request is sent, so the next call reads
				// it and issues the following number.
				CommonUtil.invokeAPI(env, "changeOrder", changeOrderInput);
		 }




		 log.debug("TWCCAlipayPaymentProcess : genOrderRefundSeq : Refund Sequence :"+orderRefundSeq);

		 return orderRefundSeq;

	}
}
