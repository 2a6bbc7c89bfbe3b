/*
 * Decides how to collect a charge or refund for payment types other than credit cards, and returns
 * the output struct the platform uses to record the outcome. ACH and STORE_TENDER requests are
 * approved at once, and ALIPAY types go to TWCCAlipayPaymentProcess. A CHARGE with a negative
 * amount on PAYPAL or PAYPAL_CA is sent as XML to a synchronous refund web service, and
 * prepareLocalOutputStruct maps the reply. Every other request, along with SOAP faults, exceptions
 * and rejected or errored replies, fills the struct with failure flags. It also passes an event
 * document from prepareEventDoc to raiseEvent, which raises COLLECTION_FAILED against the order
 * header from the foundation bridge. Service failures are retried at a collection date shifted by
 * hours read from the PYMNT_RETRY_OFFSET common code.
 */
package com.jalleno.oms.payment.userexit;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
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
import com.yantra.yfs.japi.ue.YFSCollectionOthersUE;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/****************************************************
 *   Implements Collection for other payment types
 *         
 *****************************************************/

public class TWCCCollectionOthersUEImpl extends TWCCBaseCustomAPI implements YFSCollectionOthersUE {
	private YFCLogCategory log = YFCLogCategory.instance(TWCCCollectionCreditCardUEImpl.class);

	/**
	 * Shared bridge singleton, used both to load the order header and to check for and raise the
	 * COLLECTION_FAILED event.
	 */
	private YCDFoundationBridge bridge = YCDFoundationBridge.getInstance();
	private boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Payment types are tested in a fixed order, and the first two groups return early with no
	 * event or web service call. A null input struct fails all three type checks and falls into
	 * the else branch below.
	 */
	public YFSExtnPaymentCollectionOutputStruct collectionOthers(YFSEnvironment env, YFSExtnPaymentCollectionInputStruct paymentInStruct) throws YFSUserExitException {
		// ACH and STORE_TENDER are matched ignoring case and approved with no external call.
		if ((paymentInStruct != null)
				&& ("ACH".equalsIgnoreCase(paymentInStruct.paymentType) || "STORE_TENDER".equalsIgnoreCase(paymentInStruct.paymentType))) {
			YFSExtnPaymentCollectionOutputStruct paymentOutputInfo = constructCollectionOutputForRefundCheck(paymentInStruct);
			return paymentOutputInfo;
		}
		// ALIPAY and ALIPAY_CA are handed off whole, and the delegate's result is returned
		// unchanged.
		if ((paymentInStruct != null)
				&& ("ALIPAY".equalsIgnoreCase(paymentInStruct.paymentType) || "ALIPAY_CA".equalsIgnoreCase(paymentInStruct.paymentType))) {
			YFSExtnPaymentCollectionOutputStruct paymentOutputInfo = TWCCAlipayPaymentProcess.alipayPaymentProcess(env, paymentInStruct);
			return paymentOutputInfo;
		}

		log.debug("**************TWCCCollectionOthersUE Invoked**************");
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
		Document docToWS = null;
		Document docFromWS = null;

		//Raising Alerts for PayPal Implimentation
		YFSContext oCtx = (YFSContext) env;

		// Only a negative CHARGE counts as a refund. For example, PAYPAL with requestAmount -25.0
		// calls the service, while +25.0 takes the else branch and is marked failed.
		if ((paymentInStruct != null)
				&& ("PAYPAL".equalsIgnoreCase(paymentInStruct.paymentType) || "PAYPAL_CA".equalsIgnoreCase(paymentInStruct.paymentType))
				&& "CHARGE".equalsIgnoreCase(paymentInStruct.chargeType) && (paymentInStruct.requestAmount < 0)) {
			// The request is stamped with the current time in this pattern as
			// CaptureRequestTimeStamp on the root element.
			String formatString = "yyyy-MM-dd'T'HH:mm:ss";
			String currentTime = CommonUtil.getCurrentTime(formatString);
			docToWS = this.paymentInStructToDoc(paymentInStruct);
			docToWS.getDocumentElement().setAttribute("CaptureRequestTimeStamp", currentTime);
			// docFromWS is set only here, so the reply-handling block below runs only for PayPal
			// refunds.
			docFromWS = CommonUtil.invokeService(env, "TWCCPayPalRefundSyncWebService", docToWS);
		} else {

			// Every request that is not a negative PayPal CHARGE, PayPal charges included, ends up
			// here as a failure that holds the order and is not retried.
			log.debug("******** In non PayPal-Refund condition *********");
			String sTranID = "PAYMENT_EXECUTION";
			String sOrderHeaderKey = paymentInStruct.orderHeaderKey;
			String sOrderNo = paymentInStruct.orderNo;
			String sEnterpriseCode = paymentInStruct.enterpriseCode;
			String sDocumentType = paymentInStruct.documentType;
			// The order header is loaded so raiseEvent can key the event to the order's header
			// buffer.
			YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);

			// Outcome fields are set before the event document is built, because prepareEventDoc
			// copies holdReason, tranRequestTime and holdOrderAndRaiseEvent from this struct.
			// suspendPayment "Y" with retryFlag "N" leaves no retry date.
			localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "PAYPAL_NON_RE_FAILED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "Y";
			localOutputStruct.tranRequestTime = "25000101000000";
			localOutputStruct.authTime = "25000101000000";
			String sResponseCode = "PAYPAL_NON_RE_FAILED";
			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, paymentInStruct, localOutputStruct, sResponseCode, sTranID);
			raiseEvent(oCtx, oOrder, paymentInStruct, localOutputStruct, eventDoc, sTranID);
		}

		// A null reply, which includes every non-refund request, skips straight to returning the
		// struct filled in above.
		if (docFromWS != null)

		{
			try {
				log.debug("TWCCCollectionOthersUEImpl :" + "PayPal Refund SyncWebservice: " + docFromWS.getDocumentElement());

				Element docFromWSEle = docFromWS.getDocumentElement();
				if (docFromWSEle != null) {
					log.debug("TWCCCollectionOthersUEImpl:PayPal Refund SyncWebservice:docFromWSEle is not null");
					String docFromWSEleName = docFromWSEle.getNodeName();
					log.debug("TWCCCollectionOthersUEImpl:PayPal Refund SyncWebservice: " + "docFromWSEleName :: " + docFromWSEleName);
					// A root element named SOAPFault, matched ignoring case, means the service
					// could not be reached. The fault's code and string travel in its attributes.
					if ((docFromWSEleName != null) && "SOAPFault".equalsIgnoreCase(docFromWSEleName)) {
						String faultCode = docFromWSEle.getAttribute("SOAPFaultCode");
						String faultString = docFromWSEle.getAttribute("SOAPFaultString");
						String sResponseCode = "PAYPAL_SERV_UNAVAIL";
						String sTranID = "PAYMENT_EXECUTION";
						String sOrderHeaderKey = paymentInStruct.orderHeaderKey;
						String sOrderNo = paymentInStruct.orderNo;
						String sEnterpriseCode = paymentInStruct.enterpriseCode;
						String sDocumentType = paymentInStruct.documentType;
						// The retry date is now plus the configured offset in hours. It is paired
						// with retryFlag "Y" below so that collection is attempted again.
						Date collectionDate = getCollectionRetryDate(env);
						localOutputStruct.collectionDate = collectionDate;

						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: faultCode :: " + faultCode);
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: faultString :: " + faultString);
						localOutputStruct.holdOrderAndRaiseEvent = true;
						localOutputStruct.holdReason = "";
						localOutputStruct.internalReturnCode = "PAYPAL_SERV_UNAVAIL";
						localOutputStruct.internalReturnFlag = "F";
						// Unlike the non-refund branch, this sets retry "Y" and suspendPayment
						// "B", and fills in a collectionDate.
						localOutputStruct.retryFlag = "Y";
						localOutputStruct.suspendPayment = "B";
						YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);
						YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, paymentInStruct, localOutputStruct, sResponseCode, sTranID);
						// The fault details go on the CollectionFailureDetails child that
						// prepareEventDoc creates. Each null check skips the enrichment but still
						// leaves the event to be raised.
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
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: EventDoc :: " + eventDoc.getDocumentElement());
						raiseEvent(oCtx, oOrder, paymentInStruct, localOutputStruct, eventDoc, sTranID);
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: Finished raising alerts");

					} else if (!YFCCommon.isVoid(docFromWS)) {
						//call prepareLocalOutputStruct() method to prepare an output instance from the WS doc 
						log.debug("*********XML after Ws call: " + XMLUtil.getXMLString(docFromWS));
						// The struct is replaced by a new one built from the reply, so its outcome
						// flags come entirely from prepareLocalOutputStruct.
						localOutputStruct = prepareLocalOutputStruct(env, paymentInStruct, docFromWS);

					}
				}

			} catch (Exception e) {

				// Any exception thrown while reading the reply, mapping it or raising the fault
				// event ends here. It gets the same service-unavailable retry settings as the
				// SOAPFault branch. An exception thrown inside this block is not caught and leaves
				// the method.
				log.debug("Entered a catch block");
				//Setting the parameters to Raise Hold and to reinvoke the payment
				localOutputStruct.holdOrderAndRaiseEvent = true;
				localOutputStruct.holdReason = "";
				localOutputStruct.internalReturnCode = "PAYPAL_SERV_UNAVAIL";
				localOutputStruct.internalReturnFlag = "F";
				localOutputStruct.retryFlag = "Y";
				localOutputStruct.suspendPayment = "B";
				Date collectionDate = getCollectionRetryDate(env);
				localOutputStruct.collectionDate = collectionDate;

				String sResponseCode = "PAYPAL_SERV_UNAVAIL";
				String sTranID = "PAYMENT_EXECUTION";
				String sOrderHeaderKey = paymentInStruct.orderHeaderKey;
				String sOrderNo = paymentInStruct.orderNo;
				String sEnterpriseCode = paymentInStruct.enterpriseCode;
				String sDocumentType = paymentInStruct.documentType;
				YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);
				YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, paymentInStruct, localOutputStruct, sResponseCode, sTranID);
				raiseEvent(oCtx, oOrder, paymentInStruct, localOutputStruct, eventDoc, sTranID);
			}
		}
		log.debug("**************TWCCCollectionOthersUE Exiting**************");
		// For the non-refund and fault paths this is the struct filled in above. For a mapped
		// reply it is the new struct from prepareLocalOutputStruct.
		return localOutputStruct;
	}

	/* *************************
	 *Description: PayPal Refund Payment request document
	 *Parms       : YFSExtnPaymentCollectionInputStruct  inStruct
	 *Return      : Document
	 *
	 ***************************/

	private Document paymentInStructToDoc(YFSExtnPaymentCollectionInputStruct inStruct) {
		//Mapping required fields for PayPal Refund
		log.debug("*************Creating the request XML from YFSExtnPaymentCollectionInputStruct **********");

		// Builds the refund request. Order-level fields go on a root named
		// YFSExtnPaymentCollectionInputStruct, and payment fields go on a single PaymentMethod
		// child.
		Document docfromInStruct = null;
		Element elePaymentMethod;
		docfromInStruct = XMLUtil.createDocument("YFSExtnPaymentCollectionInputStruct");
		if (!YFCCommon.isVoid(docfromInStruct)) {
			Element eleYFSExtnPaymentCollectionInputStruct = docfromInStruct.getDocumentElement();
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("OrderHeaderKey", inStruct.orderHeaderKey);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("OrderNo", inStruct.orderNo);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("DocumentType", inStruct.documentType);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("EnterpriseCode", inStruct.enterpriseCode);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("BillToId", inStruct.billToId);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("ChargeType", inStruct.chargeType);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("ShipToId", inStruct.shipToId);

			elePaymentMethod = XMLUtil.createChild(eleYFSExtnPaymentCollectionInputStruct, "PaymentMethod");
			elePaymentMethod.setAttribute("OrderNo", inStruct.orderNo);
			elePaymentMethod.setAttribute("Currency", inStruct.currency);
			elePaymentMethod.setAttribute("FirstName", inStruct.firstName);
			elePaymentMethod.setAttribute("LastName", inStruct.lastName);
			elePaymentMethod.setAttribute("PaymentReference1", inStruct.paymentReference1);
			elePaymentMethod.setAttribute("PaymentReference2", inStruct.paymentReference2);
			// The service receives the input's paymentReference3 under the name TransactionID.
			elePaymentMethod.setAttribute("TransactionID", inStruct.paymentReference3);
			elePaymentMethod.setAttribute("PaymentType", inStruct.paymentType);
			// The amount is written with Double.toString, so a refund of -25 is sent as "-25.0".
			elePaymentMethod.setAttribute("RequestAmount", Double.toString(inStruct.requestAmount));
			log.debug("************** Request XML ****************" + XMLUtil.getXMLString(docfromInStruct));
		}
		return docfromInStruct;
	}

	/**
	 * The event is raised only when the bridge reports that COLLECTION_FAILED is needed for this
	 * transaction ID. The order header buffer serves as the event's key data, so oOrder must be
	 * non-null in that case.
	 */
	private void raiseEvent(YFSContext oCtx, YFS_Order_Header oOrder, YFSExtnPaymentCollectionInputStruct paymentInputStruct,
			YFSExtnPaymentCollectionOutputStruct paymentOutputStruct, YFCDocument eventDoc, String sTranID) {
		//Raise event
		boolean bEventReqd = bridge.isRaiseEventRequired(oCtx, sTranID, "COLLECTION_FAILED");
		if (bEventReqd) {
			YFCDataBuf sKeyData = oOrder.getOrderHeaderBuf(oCtx);
			bridge.raiseEvent(oCtx, sKeyData, eventDoc, sTranID, "COLLECTION_FAILED"); //raise the event.
		}
		//Finished raising event
	}

	/**
	 * Builds an Order document holding the order keys and a CollectionFailureDetails child. Fields
	 * are copied from both the input struct and the output struct, so callers set the output
	 * struct's outcome fields before calling. sResponseCode becomes FailureReasonCode.
	 */
	private YFCDocument prepareEventDoc(YFSContext oCtx, YFS_Order_Header oOrder, YFSExtnPaymentCollectionInputStruct paymentInputStruct,
			YFSExtnPaymentCollectionOutputStruct paymentOutputStruct, String sResponseCode, String sTranID) {

		log.debug("TWCCCollectionOthersUEImpl :: prepareEventDoc :: input sResponseCode :: " + sResponseCode);
		//Preparing EventDoc for Payment Collection Failure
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

			Element failureDetails = XMLUtil.createChild(root, "CollectionFailureDetails");
			failureDetails.setAttribute("FailureReasonCode", sResponseCode);
			failureDetails.setAttribute("ChargeType", paymentInputStruct.chargeType);
			failureDetails.setAttribute("HoldReason", paymentOutputStruct.holdReason);
			failureDetails.setAttribute("PaymentReference1", paymentInputStruct.paymentReference1);
			failureDetails.setAttribute("PaymentReference2", paymentInputStruct.paymentReference2);
			failureDetails.setAttribute("PaymentReference3", paymentInputStruct.paymentReference3);
			failureDetails.setAttribute("PaymentType", paymentInputStruct.paymentType);
			// Amounts are written with Double.toString. For example, a requestAmount of -25
			// appears as "-25.0".
			failureDetails.setAttribute("RequestAmount", Double.toString(paymentInputStruct.requestAmount));
			//Setting attributes from Payment Output Stucture
			failureDetails.setAttribute("TranAmount", Double.toString(paymentOutputStruct.tranAmount));
			failureDetails.setAttribute("TranRequestTime", paymentOutputStruct.tranRequestTime);
			failureDetails.setAttribute("TranReturnCode", paymentOutputStruct.tranReturnCode);
			failureDetails.setAttribute("TranReturnFlag", paymentOutputStruct.tranReturnFlag);
			failureDetails.setAttribute("TranReturnMessage", paymentOutputStruct.tranReturnMessage);
			failureDetails.setAttribute("tranType", paymentOutputStruct.tranType);
			String strholdOrderAndRaiseEvent;
			// The boolean is written as the literal string "true" or "false".
			if (paymentOutputStruct.holdOrderAndRaiseEvent) {
				strholdOrderAndRaiseEvent = "true";
			} else {
				strholdOrderAndRaiseEvent = "false";
			}
			failureDetails.setAttribute("HoldOrderAndRaiseEvent", strholdOrderAndRaiseEvent);
		}
		// The DOM is wrapped as a YFCDocument, the type that the bridge's raiseEvent takes.
		YFCDocument yfcEventDoc = YFCDocument.getDocumentFor(eventDoc);
		log.debug("TWCCCollectionOthersUEImpl :: prepareEventDoc :: output :: " + yfcEventDoc.getDocumentElement());
		return yfcEventDoc;

	}

	/* *************************
	 *Description: get the date at the collection retry offset
	 *Parms       : YFSEnvironment  env
	 *Return      : Date
	 *
	 ***************************/
	private Date getCollectionRetryDate(YFSEnvironment env) {
		Date collRetryDate = new Date();
		// The offset is in hours and is converted with int arithmetic to milliseconds. For
		// example, an offset of 4 gives 4*1000*60*60 = 14,400,000 ms, so the date is four hours
		// from now. An offset of 0 returns the current time.
		int iCollRetryOffset = getCollectionRetryOffset(env);
		// new date = now + x hours in milliseconds where x is the collection retry offset
		collRetryDate.setTime(collRetryDate.getTime() + (iCollRetryOffset * 1000 * 60 * 60));
		return collRetryDate;
	}


	/* *************************
	 *Description: retrieves the collection retry offset property
	 *Parms       : YFSEnvironment  env
	 *Return      : int
	 *
	 ***************************/
	private int getCollectionRetryOffset(YFSEnvironment env) {
		// Stays 0 when no matching common code is found or its short description is blank.
		int iCollRetryOffset = 0;
		Document commonCodeInDoc = prepareCommonCodeInDoc("PYMNT_RETRY_OFFSET");
		// Asks for all common codes of type PYMNT_RETRY_OFFSET and scans the CommonCode elements
		// in the reply.
		Document commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commonCodeInDoc);
		NodeList ndlCommonCode = commonCodeOutDoc.getElementsByTagName("CommonCode");
		int iCommonCodeLen = ndlCommonCode.getLength();
		for (int iCounter = 0; iCounter < iCommonCodeLen; iCounter++) {
			Element eleCommonCode = (Element) ndlCommonCode.item(iCounter);
			String strCodeValue = eleCommonCode.getAttribute("CodeValue");
			// Only the first entry whose CodeValue is COLLECTION (ignoring case) is used, and its
			// CodeShortDescription holds the hour count. Integer.parseInt throws
			// NumberFormatException on a non-numeric description.
			if ("COLLECTION".equalsIgnoreCase(strCodeValue)) {
				String strCodeShortDesc = eleCommonCode.getAttribute("CodeShortDescription");
				if (!YFCCommon.isVoid(strCodeShortDesc)) {
					iCollRetryOffset = Integer.parseInt(strCodeShortDesc);
				}
				// The loop stops at the first COLLECTION entry even when its description is blank,
				// so any later duplicates are ignored.
				break;
			}
		}
		return iCollRetryOffset;
	}


	/* *************************
	 *Description: creates a common code input doc for the given code type
	 *Parms       : String strCodeType
	 *Return      : Document
	 *
	 ***************************/
	private Document prepareCommonCodeInDoc(String strCodeType) {
		// The input holds only CodeType, which selects every common code of that type.
		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commonCodeInDoc.getDocumentElement();
		eleCommonCodeIn.setAttribute("CodeType", strCodeType);
		return commonCodeInDoc;
	}

	/* *************************
	 *Description: Sets all the data to local output instance, which will be returned later to YNC
	 *Parms       : YFSEnvironment  env  , YFSExtnPaymentCollectionInputStruct localinStruct, Document inDocFromWS
	 *Return      : YFSExtnPaymentCollectionOutputStruct
	 *Called from      : collectionOthers()
	 ***************************/
	private YFSExtnPaymentCollectionOutputStruct prepareLocalOutputStruct(YFSEnvironment env, YFSExtnPaymentCollectionInputStruct localinStruct,
			Document inDocFromWS) {
		// Maps the web service reply's root attributes onto a fresh output struct. The reply's
		// TranReturnFlag then picks the outcome. ACCEPT approves, REJECT holds without retry, and
		// ERROR retries later. Any other value leaves only the mapped fields set and raises no
		// event.
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
		log.debug("************* in prepareLocalOutputStruct() *********");
		YFSContext oCtx = (YFSContext) env;
		String sOrderHeaderKey = localinStruct.orderHeaderKey;
		String sOrderNo = localinStruct.orderNo;
		String sEnterpriseCode = localinStruct.enterpriseCode;
		String sDocumentType = localinStruct.documentType;
		// Loaded up front because the REJECT and ERROR branches raise events keyed to this order
		// header.
		YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);
		String sTranID = "PAYMENT_EXECUTION";
		Element inDocEle = inDocFromWS.getDocumentElement();
		// The expiration is a fixed timestamp, stored in the format produced by YTimestamp's
		// toString.
		Date startAuthExpirationDate = YTimestamp.newTimestamp("2500-01-01T00:00:00");
		localOutputStruct.authorizationExpirationDate = startAuthExpirationDate.toString();
		localOutputStruct.authorizationId = localinStruct.paymentReference3;
		localOutputStruct.authReturnCode = inDocEle.getAttribute("TranReturnCode");
		localOutputStruct.authReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		// The reply's CorrelationID is stored as the return message for both the auth and the
		// transaction.
		localOutputStruct.authReturnMessage = inDocEle.getAttribute("CorrelationID");
		localOutputStruct.tranReturnCode = inDocEle.getAttribute("TranReturnCode");
		localOutputStruct.tranReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		localOutputStruct.tranReturnMessage = inDocEle.getAttribute("CorrelationID");
		localOutputStruct.tranType = inDocEle.getAttribute("ChargeType");
		// This overwrites chargeType on the caller's input struct, so the event documents built
		// below record the reply's charge type.
		localinStruct.chargeType = inDocEle.getAttribute("ChargeType");
		String strTranReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		localOutputStruct.asynchRequestProcess = false;
		localOutputStruct.requestID = inDocEle.getAttribute("RequestId");

		// Fetching RefundTransaction ID and populate internal return message
		String strRefundTranID = inDocEle.getAttribute("RefundTranID");
		// Only a value whose trimmed length is more than one is kept. For example, "R7" is copied,
		// while "7" or blank leaves internalReturnMessage unset.
		if ((strRefundTranID != null) && (strRefundTranID.trim().length() > 1)) {
			localOutputStruct.internalReturnMessage = strRefundTranID;
		}

		if ("ACCEPT".equalsIgnoreCase(strTranReturnFlag)) {
			log.debug("****** In Accept Case ******");
			String strTranAmnt = inDocEle.getAttribute("TranAmount");
			if (YFCCommon.isStringVoid(strTranAmnt)) {
				strTranAmnt = "0.00";
			}
			// On approval, both amounts come from the request amount, not from the reply.
			localOutputStruct.tranAmount = localinStruct.requestAmount;
			localOutputStruct.authorizationAmount = localinStruct.requestAmount;
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "APPROVED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "N";
		} else if ("REJECT".equalsIgnoreCase(strTranReturnFlag)) {
			log.debug("******** In Reject Case *********");
			// A rejected refund holds the order, does not retry, and offers a COLLECTION_FAILED
			// event with reason PAYPAL_REFUND_FAILED.
			localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "PAYPAL_REFUND_FAILED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "B";
			localOutputStruct.tranRequestTime = "25000101000000";
			localOutputStruct.authTime = "25000101000000";
			String sResponseCode = "PAYPAL_REFUND_FAILED";
			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localinStruct, localOutputStruct, sResponseCode, sTranID);
			raiseEvent(oCtx, oOrder, localinStruct, localOutputStruct, eventDoc, sTranID);
		} else if ("ERROR".equalsIgnoreCase(strTranReturnFlag)) {
			log.debug("******** In Error Case *********");

			// A service error does not hold the order, but it sets retryFlag "Y" and a
			// collectionDate so collection runs again after the offset.
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "PAYPAL_SERV_UNAVAIL";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "Y";
			localOutputStruct.tranRequestTime = "25000101000000";
			localOutputStruct.authTime = "25000101000000";

			// The collectionDate is set before the event document is built, although
			// prepareEventDoc does not copy it.
			Date collectionDate = getCollectionRetryDate(env);
			localOutputStruct.collectionDate = collectionDate;

			// Raise an alert carrying the failure reason code
			String sResponseCode = "PAYPAL_SERV_UNAVAIL";
			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localinStruct, localOutputStruct, sResponseCode, sTranID);
			raiseEvent(oCtx, oOrder, localinStruct, localOutputStruct, eventDoc, sTranID);
		}
		log.debug("*************prepareLocalOutputStruct Completed**********");
		return localOutputStruct;
	}


	//This method is used for setting the collection UE Output parameters for ACH and store tender payments

	private YFSExtnPaymentCollectionOutputStruct constructCollectionOutputForRefundCheck(YFSExtnPaymentCollectionInputStruct paymentInStruct) {
		// Builds an approved result that echoes the request amount, references and charge type,
		// with most return fields set to empty strings.
		YFSExtnPaymentCollectionOutputStruct paymentOutputInfo = new YFSExtnPaymentCollectionOutputStruct();
		paymentOutputInfo.asynchRequestProcess = false;
		paymentOutputInfo.authCode = "";
		paymentOutputInfo.authorizationAmount = paymentInStruct.requestAmount;

		//Use a dummy authorization ID when none is given
		String strAuthorizationID = paymentInStruct.authorizationId;
		// A null or empty authorizationId is replaced by the literal "DummyId", so the output
		// always carries a non-empty ID.
		if (YFCCommon.isStringVoid(strAuthorizationID)) {
			strAuthorizationID = "DummyId";
		}
		paymentOutputInfo.authorizationId = strAuthorizationID;
		paymentOutputInfo.authReturnMessage = "";
		paymentOutputInfo.authReturnCode = "";
		paymentOutputInfo.authReturnFlag = "";
		paymentOutputInfo.holdOrderAndRaiseEvent = false;
		paymentOutputInfo.holdReason = "";
		paymentOutputInfo.DisplayPaymentReference1 = "";
		paymentOutputInfo.PaymentReference1 = paymentInStruct.paymentReference1;
		paymentOutputInfo.PaymentReference2 = paymentInStruct.paymentReference2;
		paymentOutputInfo.PaymentReference3 = paymentInStruct.paymentReference3;
		paymentOutputInfo.tranAmount = paymentInStruct.requestAmount;
		paymentOutputInfo.tranReturnCode = "";
		paymentOutputInfo.tranReturnMessage = "";
		paymentOutputInfo.tranType = paymentInStruct.chargeType;
		// Same far-future timestamp as the failure paths, written in compact digit form.
		paymentOutputInfo.authorizationExpirationDate = "25000101000000";
		paymentOutputInfo.authTime = "";
		paymentOutputInfo.authAVS = "";
		// APPROVED with retry "N" and suspend "N" marks the collection as complete, with no hold
		// and no event.
		paymentOutputInfo.internalReturnCode = "APPROVED";
		paymentOutputInfo.internalReturnFlag = "F";
		paymentOutputInfo.retryFlag = "N";
		paymentOutputInfo.suspendPayment = "N";
		paymentOutputInfo.internalReturnMessage = "";
		paymentOutputInfo.requestID = "";
		paymentOutputInfo.tranReturnFlag = "";

		return paymentOutputInfo;
	}

}
