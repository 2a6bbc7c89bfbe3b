/*
 * Acts as the stored value card collection user exit: it turns a payment collection request into a
 * charge or refund call on a synchronous service, reads the amounts in the reply, and fills the
 * output struct the payment engine reads. collectionStoredValueCard builds and sends the request
 * with prepareDocForWSCallAndCallActivationService, then passes the reply to
 * twccSettlementGiftCard, and turns any exception on that path into a retry. On failure,
 * prepareEventDoc builds an event document and raiseEvent sends it as COLLECTION_FAILED, but only
 * when the bridge reports that event is needed for the PAYMENT_EXECUTION transaction. Retry dates
 * come from getCollectionRetryDate, which adds an hour offset read from the PYMNT_RETRY_OFFSET
 * common codes.
 */
package com.jalleno.oms.payment.userexit;

import com.ibm.icu.text.SimpleDateFormat;
import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.pca.bridge.YCDFoundationBridge;
import com.yantra.shared.dbi.YFS_Order_Header;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDataBuf;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionInputStruct;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionOutputStruct;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSCollectionStoredValueCardUE;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is used for doing the stored value card collection of money.
 * 
 *
 */
public class TWCCCollectionStoredValueCardUEImpl extends TWCCBaseCustomAPI
		implements YFSCollectionStoredValueCardUE {

	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCCollectionStoredValueCardUEImpl.class);
	
	/**
	 * Shared foundation bridge, used to load the order header and to check for and raise events.
	 */
	private YCDFoundationBridge bridge = YCDFoundationBridge.getInstance();
	
	/**
	 * Transaction id passed both to the event-required check and to the event raise, so the two
	 * calls always refer to the same transaction.
	 */
	private String sTranID = "PAYMENT_EXECUTION";

	/*
	 * This method is used for charging the stored value card.
	 * 
	 * @see
	 * com.yantra.yfs.japi.ue.YFSCollectionStoredValueCardUE#collectionStoredValueCard
	 * (com.yantra.yfs.japi.YFSEnvironment,
	 * com.yantra.yfs.japi.YFSExtnPaymentCollectionInputStruct)
	 */
	public YFSExtnPaymentCollectionOutputStruct collectionStoredValueCard(
			YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct inStruct)
			throws YFSUserExitException {

		// Returned with its defaults when the request amount is zero, since then no service is
		// called and no settlement runs.
		YFSExtnPaymentCollectionOutputStruct localOutStruct = new YFSExtnPaymentCollectionOutputStruct();
		YFSContext oCtx = (YFSContext) env;
		
		// Get Order Header Details
		String sOrderHeaderKey = inStruct.orderHeaderKey;
		String sOrderNo = inStruct.orderNo;
		String sEnterpriseCode = inStruct.enterpriseCode;
		String sDocumentType = inStruct.documentType;
		// Loaded up front because the failure event paths here and in settlement need its header
		// buffer as event key data.
		YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, 
				sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);
		
		Document docAfterActivationCall = null;
		try {
			docAfterActivationCall = prepareDocForWSCallAndCallActivationService(env, inStruct);
			// A null reply, which happens when the amount is zero, skips settlement.
			if (!YFCCommon.isVoid(docAfterActivationCall)) {
				localOutStruct = twccSettlementGiftCard(env, inStruct, docAfterActivationCall, oOrder);
			}
		} catch (Exception e) {
			log.debug(e.getMessage());
			localOutStruct.retryFlag = "Y";
			localOutStruct.suspendPayment = "N";
			Date collectionDate = getCollectionRetryDate(env);
			localOutStruct.collectionDate = collectionDate;
			
			String sResponseCode = "SERVICE_UNAVAILABLE";
			// The event document reads the output struct at call time, so the retry fields must be
			// set before this call.
			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, inStruct, localOutStruct, sResponseCode, sTranID);
			raiseEvent(oCtx, oOrder, inStruct, localOutStruct, eventDoc, sTranID);
		}
		return localOutStruct;
	}

	/**
	 * Picks the request by the sign of requestAmount. A negative amount builds a refund request
	 * keyed by the order header. A positive amount builds a charge request with the card details.
	 * Zero builds nothing and returns null.
	 */
	private Document prepareDocForWSCallAndCallActivationService(
			YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct localInStruct) throws Exception {
		Document docAfterActivationCall = null;
		if (!YFCCommon.isVoid(localInStruct.requestAmount)
				&& localInStruct.requestAmount < 0) {
			Document docforRefund = XMLUtil
					.createDocument("GiftCardChargeRequest");
			Element eleDocForRefund = docforRefund.getDocumentElement();
			eleDocForRefund.setAttribute("OrderHeaderKey",
					localInStruct.orderHeaderKey);
			// Drops the leading minus sign so the service gets a positive amount; for example
			// -12.5 becomes the string "-12.5" and then "12.5".
			eleDocForRefund.setAttribute("RequestAmount", Double
					.toString(localInStruct.requestAmount).substring(1));
			docAfterActivationCall = chargeWebserviceCall(env, docforRefund);
		} else if (!YFCCommon.isVoid(localInStruct.requestAmount)
				&& localInStruct.requestAmount > 0) {
			Document docforWSCall = XMLUtil
					.createDocument("GiftCardChargeRequest");
			Element eleDocforWSCall = docforWSCall.getDocumentElement();
			eleDocforWSCall.setAttribute("OrderNo", localInStruct.orderNo);
			eleDocforWSCall.setAttribute("Transaction", localInStruct.chargeType);
			eleDocforWSCall.setAttribute("GiftCardNo", localInStruct.svcNo);
			// Sent as Double.toString output, so a request of 25 is sent as "25.0".
			eleDocforWSCall.setAttribute("AmountCharge", Double
					.toString(localInStruct.requestAmount));
			eleDocforWSCall
					.setAttribute("GiftCardType", localInStruct.paymentType);
			eleDocforWSCall.setAttribute("PaymentReference3",
					localInStruct.paymentReference3);
			// Refund and charge go through the same service; only the attributes of the request
			// differ.
			docAfterActivationCall = chargeWebserviceCall(env, docforWSCall);
		}

		log.debug("Class:TWCCCollectionStoredValueCardUEImpl ---- Method:prepareDocForWSCall ---  the Doc for webservice call: "
				+ XMLUtil.getXMLString(docAfterActivationCall));
		return docAfterActivationCall;
	}

	/**
	 * Any failure of the service call is logged and rethrown as a YFSException with the original
	 * message as its description. The caller's catch then turns it into a retry.
	 */
	private Document chargeWebserviceCall(YFSEnvironment env, Document inDoc) {
		Document docAfterWSCall = null;
		try {
			docAfterWSCall = CommonUtil.invokeService(env, "TWCCChargeRequestForSVCSyncService",
					inDoc);
			return docAfterWSCall;
		} catch (Exception e) {
			log.error(e);
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCCollectionStoredValueCardUEImpl --- Method: chargeWebservicecall --- Failed to get the response from the webservice call");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}

	}

	/**
	 * Maps the service reply onto a new output struct. A reply with a nonzero charged or refunded
	 * amount counts as success; anything else is a hard decline. A null reply throws a
	 * YFSException.
	 */
	private YFSExtnPaymentCollectionOutputStruct twccSettlementGiftCard(
			YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct localInStruct,
			Document inDocFromWS, YFS_Order_Header oOrder) {
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
		YFSContext oCtx = (YFSContext) env;
		if (!YFCCommon.isVoid(inDocFromWS)) {
			String strResponseCode = responseCode(inDocFromWS);
			Element inDocEle = inDocFromWS.getDocumentElement();
			// Formats the current time as yyyyMMddHHmmss and parses it back, which truncates it to
			// whole seconds; for example 10:15:30.789 becomes 10:15:30.000. On success this value
			// serves as both collection and execution date.
			Date today = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String strDate = formatter.format(new Timestamp(today.getTime()));
			Date newDate = null;
			try {
				newDate = formatter.parse(strDate);
			} catch (ParseException e) {
				log.debug("Class:TWCCCollectionStoredValueCardUEImpl --- Method:twccSettlementGiftCard --- Not able to format the Date");
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Not able to format the Date");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
			}
			// Set before branching, so each returned struct carries the input references and
			// charge type and is marked as processed synchronously.
			localOutputStruct.asynchRequestProcess = false;
			localOutputStruct.PaymentReference1 = localInStruct.paymentReference1;
			localOutputStruct.PaymentReference2 = localInStruct.paymentReference2;
			localOutputStruct.tranType = localInStruct.chargeType;
			log.debug("The Response code : " + strResponseCode);
			if ("01".equalsIgnoreCase(strResponseCode)) {
				localOutputStruct.collectionDate = newDate;
				localOutputStruct.executionDate = newDate;
				if (localInStruct.requestAmount < 0) {
					// This is for doing the refund
					if (!YFCCommon.isVoid(inDocFromWS)) {
						// On a refund, the card number and the pin attribute are taken from the
						// reply, not from the input.
						localOutputStruct.SvcNo = inDocEle
								.getAttribute("GiftCardNo");
						localOutputStruct.PaymentReference3 = inDocEle
								.getAttribute("GiftCardPinNo");
						String strAmountRefunded = inDocEle
								.getAttribute("AmountRefund");
						// The reply holds a positive refunded amount, so a minus sign is prefixed
						// to record it as negative; for example "12.50" becomes -12.5. A blank
						// attribute leaves just "-", and parseDouble throws NumberFormatException,
						// which the outer catch handles as a retry.
						localOutputStruct.authorizationAmount = Double
								.parseDouble("-".concat(strAmountRefunded));
						localOutputStruct.retryFlag = "N";
						localOutputStruct.suspendPayment = "N";
					} else {
						localOutputStruct.retryFlag = "Y";
						localOutputStruct.suspendPayment = "N";
						
						// Raise Event for Failure
						String sResponseCode = "SERVICE_UNAVAILABLE";
						YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localInStruct, localOutputStruct, sResponseCode, sTranID);
						raiseEvent(oCtx, oOrder, localInStruct, localOutputStruct, eventDoc, sTranID);
					}

				} else if (localInStruct.requestAmount > 0) {
					String strAmountCharged = inDocEle
							.getAttribute("AmountCharged");
					// A blank charged amount falls back to "0.00", so both amounts become 0.0
					// instead of failing to parse.
					if (YFCCommon.isStringVoid(strAmountCharged)) {
						strAmountCharged = "0.00";
					}
					localOutputStruct.authorizationAmount = Double
							.parseDouble(strAmountCharged);
					localOutputStruct.tranAmount = Double
							.parseDouble(strAmountCharged);
					localOutputStruct.SvcNo = localInStruct.svcNo;
					localOutputStruct.PaymentReference3 = localInStruct.paymentReference3;
					localOutputStruct.retryFlag = "N";
					localOutputStruct.suspendPayment = "N";
				}
			} else if ("00".equalsIgnoreCase(strResponseCode)) {
				// Reached when neither amount is present and nonzero. The payment is held with
				// HARD_DECLINED codes, retry is off, suspendPayment is set to B and the collection
				// date is now plus the offset. The HARD_DECLINED event is raised only after all of
				// these fields are set, so the event carries them.
				localOutputStruct.authorizationAmount = 0.00d;
				localOutputStruct.tranAmount = 0.00d;
				localOutputStruct.holdOrderAndRaiseEvent = true;
				localOutputStruct.internalReturnFlag = "F";
				localOutputStruct.internalReturnCode = "HARD_DECLINED";
				localOutputStruct.authReturnCode = "HARD_DECLINED";
				localOutputStruct.tranReturnCode = "HARD_DECLINED";
				localOutputStruct.retryFlag = "N";
				localOutputStruct.suspendPayment = "B";
				localOutputStruct.PaymentReference3 = localInStruct.paymentReference3;
				localOutputStruct.SvcNo = localInStruct.svcNo;
				Date collectionDate = getCollectionRetryDate(env);
				localOutputStruct.collectionDate = collectionDate;
				
				// Raise Event for Failure
				String sResponseCode = "HARD_DECLINED";
				YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localInStruct, localOutputStruct, sResponseCode, sTranID);
				raiseEvent(oCtx, oOrder, localInStruct, localOutputStruct, eventDoc, sTranID);
			} else {
				localOutputStruct.authorizationAmount = 0.00d;
				localOutputStruct.tranAmount = 0.00d;
				localOutputStruct.retryFlag = "Y";
				localOutputStruct.suspendPayment = "N";
				localOutputStruct.PaymentReference3 = localInStruct.paymentReference3;
				
				// Raise Event for Failure
				String sResponseCode = "SERVICE_UNAVAILABLE";
				YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localInStruct, localOutputStruct, sResponseCode, sTranID);
				raiseEvent(oCtx, oOrder, localInStruct, localOutputStruct, eventDoc, sTranID);
			}
		} else {
			// A null reply is treated as an error rather than a retry here; the caller's catch
			// decides what follows.
			log.debug("Class:TWCCCollectionStoreValueCardUEImpl----Method: twccSettlementGiftCard ----- No XML received");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCCollectionStoreValueCardUEImpl----Method: twccSettlementGiftCard ----- No XML received");
			yfse.setErrorDescription("Class:TWCCCollectionStoreValueCardUEImpl----Method: twccSettlementGiftCard ----- No XML received");
			throw yfse;
		}
		return localOutputStruct;
	}

	/**
	 * Returns "01" when AmountCharged or AmountRefund is present and is not exactly the string
	 * "0.00", otherwise "00". For example, AmountCharged "0.00" with no AmountRefund gives "00",
	 * while "0" or "0.0" counts as a nonzero amount.
	 */
	private String responseCode(Document inDoc) {
		Element inDocEle = inDoc.getDocumentElement();
		String strResponseCode;
		if ((!YFCCommon.isVoid(inDocEle.getAttribute("AmountCharged")) && !"0.00"
				.equalsIgnoreCase(inDocEle.getAttribute("AmountCharged")))
				|| (!YFCCommon.isVoid(inDocEle.getAttribute("AmountRefund")) && !"0.00"
						.equalsIgnoreCase(inDocEle.getAttribute("AmountRefund")))) {
			strResponseCode = "01";
		} else {
			strResponseCode = "00";
		}
		return strResponseCode;
	}

	
	/**
	 * Raises COLLECTION_FAILED for the order only when the bridge says it is needed for the given
	 * transaction. The order header buffer serves as the event key data.
	 */
	private void raiseEvent(YFSContext oCtx, YFS_Order_Header oOrder, 
			YFSExtnPaymentCollectionInputStruct paymentInputStruct, 
			YFSExtnPaymentCollectionOutputStruct paymentOutputStruct, YFCDocument eventDoc, String sTranID) {
		
		// Check if event required
		boolean bEventReqd = bridge.isRaiseEventRequired(oCtx, sTranID, "COLLECTION_FAILED");
		if (bEventReqd) {
			YFCDataBuf sKeyData = oOrder.getOrderHeaderBuf(oCtx);
			bridge.raiseEvent(oCtx, sKeyData, eventDoc, sTranID, "COLLECTION_FAILED");
		}
		
	}
	
	/**
	 * Builds an Order element with the order identity and a CollectionFailureDetails child. The
	 * child copies the output struct's return codes and references plus the input's card and
	 * amount fields. Values are read at call time, so callers set the struct first.
	 */
	private YFCDocument prepareEventDoc(YFSContext oCtx, YFS_Order_Header oOrder, 
			YFSExtnPaymentCollectionInputStruct paymentInputStruct, 
			YFSExtnPaymentCollectionOutputStruct paymentOutputStruct, 
			String sResponseCode, String sTranID) {
		
		Document eventDoc = null;
		try {
			eventDoc = XMLUtil.createDocument("Order");
		} catch (Exception e) {
			log.error(e);
			log.debug("prepareEventDoc: Doc Creation failed");
		}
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
			failureDetails.setAttribute("AuthReturnCode", paymentOutputStruct.authReturnCode);
			failureDetails.setAttribute("AuthReturnFlag", paymentOutputStruct.authReturnFlag);
			failureDetails.setAttribute("AuthReturnMessage", paymentOutputStruct.authReturnMessage);
			failureDetails.setAttribute("ChargeType", paymentOutputStruct.tranType);
			failureDetails.setAttribute("CreditCardExpDate", paymentInputStruct.creditCardExpirationDate);
			failureDetails.setAttribute("CreditCardName", paymentInputStruct.creditCardName);
			failureDetails.setAttribute("CreditCardNo", paymentInputStruct.creditCardNo);
			failureDetails.setAttribute("CreditCardType", paymentInputStruct.creditCardType);
			String strholdOrderAndRaiseEvent;
			// The boolean is written as the text "true" or "false".
			if (paymentOutputStruct.holdOrderAndRaiseEvent) {
				strholdOrderAndRaiseEvent = "true";
			}else {
				strholdOrderAndRaiseEvent = "false";
			}
			failureDetails.setAttribute("HoldOrderAndRaiseEvent", strholdOrderAndRaiseEvent);
			failureDetails.setAttribute("HoldReason", paymentOutputStruct.holdReason);
			failureDetails.setAttribute("InternalReturnCode", paymentOutputStruct.internalReturnCode);
			failureDetails.setAttribute("InternalReturnFlag", paymentOutputStruct.internalReturnFlag);
			failureDetails.setAttribute("InternalReturnMessage", paymentOutputStruct.internalReturnMessage);
			failureDetails.setAttribute("PaymentReference1", paymentOutputStruct.PaymentReference1);
			failureDetails.setAttribute("PaymentReference2", paymentOutputStruct.PaymentReference2);
			failureDetails.setAttribute("PaymentReference3", paymentOutputStruct.PaymentReference3);
			failureDetails.setAttribute("PaymentType", paymentInputStruct.paymentType);
			// Amounts are written with Double.toString, so a refund request shows as a negative
			// value such as "-12.5".
			failureDetails.setAttribute("RequestAmount", Double.toString(paymentInputStruct.requestAmount));
			failureDetails.setAttribute("TranAmount", Double.toString(paymentOutputStruct.tranAmount));
			failureDetails.setAttribute("TranRequestTime", paymentOutputStruct.tranRequestTime);
			failureDetails.setAttribute("TranReturnCode", paymentOutputStruct.tranReturnCode);
			failureDetails.setAttribute("TranReturnFlag", paymentOutputStruct.tranReturnFlag);
			failureDetails.setAttribute("TranReturnMessage", paymentOutputStruct.tranReturnMessage);
			failureDetails.setAttribute("tranType", paymentOutputStruct.tranType);
		}
		
		YFCDocument yfcEventDoc = YFCDocument.getDocumentFor(eventDoc);
		return yfcEventDoc;
			
	}
	
	  /**
	   * Adds the offset in hours to the current time; for example an offset of 4 adds 4 × 1000 ×
	   * 60 × 60 = 14,400,000 ms. The product is computed in int before the addition, so it stays
	   * exact for offsets up to 596 hours.
	   */
	  private Date getCollectionRetryDate(YFSEnvironment env) {
		  
		    Date collRetryDate = new Date();
		    // Get the Collection Retry Offset
		    int iCollRetryOffset = getCollectionRetryOffset(env);
		    // Set the collection retry date
		    collRetryDate.setTime(collRetryDate.getTime() + (iCollRetryOffset * 1000 * 60 * 60));
		    
		    return collRetryDate;
	  }
			  
	/**
	 * Looks up common codes of type PYMNT_RETRY_OFFSET and uses the CodeShortDescription of the
	 * first one whose CodeValue is COLLECTION, ignoring case. No match or a blank description
	 * leaves 0, so the retry date is the current time. A non-numeric description throws
	 * NumberFormatException.
	 */
	private int getCollectionRetryOffset(YFSEnvironment env) {
		// default offset in hours
		int iCollRetryOffset = 0;
		
		    Document commonCodeInDoc = prepareCommonCodeInDoc("PYMNT_RETRY_OFFSET");
		    // Call getCommonCodeList
		    Document commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commonCodeInDoc);
		    // Loop through each of the CommonCode to find the CollectionRetryOffSet
		    NodeList ndlCommonCode = commonCodeOutDoc.getElementsByTagName("CommonCode");
		    int iCommonCodeLen = ndlCommonCode.getLength();
		    for (int iCounter = 0; iCounter < iCommonCodeLen; iCounter ++) {
		      Element eleCommonCode = (Element) ndlCommonCode.item(iCounter);
		      String strCodeValue = eleCommonCode.getAttribute("CodeValue");
		      if ("COLLECTION".equalsIgnoreCase(strCodeValue)) {
		    	// Offset is specified in CodeShortDescription
		        String strCodeShortDesc = eleCommonCode.getAttribute("CodeShortDescription");
		        if (!YFCCommon.isVoid(strCodeShortDesc)) {
		          iCollRetryOffset = Integer.parseInt(strCodeShortDesc);
		        }
		        // Stops at the first match, even when its description was blank.
		        break;
		      }
		    }
		    return iCollRetryOffset;
		  }
	
	/**
	 * Only CodeType is set, so the list call filters on the code type alone.
	 */
	private Document prepareCommonCodeInDoc(String strCodeType) {
		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commonCodeInDoc.getDocumentElement();
		eleCommonCodeIn.setAttribute("CodeType", strCodeType);
		return commonCodeInDoc;
	}

}
