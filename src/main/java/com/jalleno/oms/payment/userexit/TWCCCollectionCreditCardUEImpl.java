/*
 * Runs the platform's credit-card collection user exit. The input struct is turned into an XML
 * request, and the charge type and amount pick the web service: authorization, normal settlement
 * or debit-memo settlement. The reply is then mapped back into an output struct. For a non-refund
 * CHARGE, order, shipment, invoice and common-code lookups may first push the collection date
 * back, and then no gateway call is made. SOAP faults, exceptions and ERROR or REJECT replies set
 * the hold, retry and suspend flags and raise COLLECTION_FAILED through prepareEventDoc and then
 * raiseEvent. The logger and the bridge are the only shared state. A separate public method
 * cancels an order through changeOrder when none of its lines is above status 1500.
 */
package com.jalleno.oms.payment.userexit;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.pca.bridge.YCDFoundationBridge;
import com.yantra.shared.dbi.YFS_Order_Header;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDataBuf;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionInputStruct;
import com.yantra.yfs.japi.YFSExtnPaymentCollectionOutputStruct;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSCollectionCreditCardUE;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Class to handle payment executions
 */
public class TWCCCollectionCreditCardUEImpl extends TWCCBaseCustomAPI implements YFSCollectionCreditCardUE {

	/**
	 * Logger shared by every method. It is declared before isDebugEnabled because that field's
	 * initializer reads it, and Java runs field initializers in declaration order.
	 */
	private YFCLogCategory log = YFCLogCategory.instance(TWCCCollectionCreditCardUEImpl.class);
	
	/**
	 * Single bridge instance. It loads order headers, checks whether the COLLECTION_FAILED event
	 * is needed and raises it, for the main method and for both response mappers.
	 */
	private YCDFoundationBridge bridge = YCDFoundationBridge.getInstance();
	
	//Instance variable to hold true if Log has Debug Enabled
    private boolean isDebugEnabled = log.isDebugEnabled();
	
	
	/**
	 * Entry point. The request document is built once and the charge type is read. A non-refund
	 * CHARGE may be postponed and returned early; otherwise non-CHARGE requests go to the
	 * authorization service and CHARGE requests to settlement. The struct returned is the one the
	 * matching branch last assigned. If a service returns null, or a root element that is neither
	 * a fault nor a usable reply, the struct keeps its default field values.
	 */
	@Override
	public YFSExtnPaymentCollectionOutputStruct collectionCreditCard(YFSEnvironment env,
			YFSExtnPaymentCollectionInputStruct inStruct) throws YFSUserExitException {
		log.debug("**************TWCCCollectionCreditCardUE Invoked**************");
		// Creating output Struct
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
		
		//Declaring docToWS which will hold the request xml of the webservice
		Document docToWS=null;
		// Declaring docFromWS which will hold the response of the webservice
		Document docFromWS=null;
		//get the context object
		YFSContext oCtx = (YFSContext) env;
		//Call method to get payment request XML
		docToWS = inStructToDoc(inStruct);
		
		//***********************************************************************
		// Check whether this is a settlement (CHARGE) request
        //*********************************************************************** 
		log.debug("************ Display docToWS : "+docFromWS);
		// chkForSettlementRequest compares chargeType to CHARGE with no regard to case, so
		// "charge" also settles. A null or any other value takes the authorization path.
		boolean isChargeType = chkForSettlementRequest(inStruct);
		// isRefund is only ever changed inside the CHARGE branch, so it stays false for
		// authorizations. In settlement it picks suspendPayment "B" rather than "Y".
		boolean isRefund = false;
		if(isChargeType){//*************Payment settlement implementation **************//
    		//**********************************************************************************************************************************
    		//Method called to Post pone the Charge Collection date based on the value mentioned in the Common Code with TWCC_CHRG_CONS_HRS
			//**********************************************************************************************************************************
    		if(inStruct!=null){
    			// requestAmount is a primitive double boxed into a Double here. The sign alone
    			// marks a refund: -25.0 sets isRefund, while 0.0 and 25.0 do not.
    			Double dblRequestAmount = inStruct.requestAmount;
    			if(dblRequestAmount<0.00){
    				isRefund = true;
    			}else{
    				isRefund = false;
    			}
    		}
    		
    		// Only non-refund charges are checked for postponement. Refunds always go straight to
    		// the settlement service.
    		if(!isRefund){
	    		log.debug("*****************  checkAndPostPoneCollectionDate Is Invoked**************");
				// The helper gets the freshly made struct and returns that same object when it
				// postpones, or null when it does not.
				localOutputStruct = checkAndPostPoneCollectionDate(env,inStruct,localOutputStruct);
				// A non-null result means the collection date was moved. It is returned at once
				// with its retry flags and new date, and no settlement service is called.
				if(localOutputStruct!=null){
					return localOutputStruct;
				}else{
					// The null result replaced the only reference, so a new struct is needed
					// before the settlement branch writes to it.
					localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
				}
    		}
    			
		}
		if(!isChargeType){
		// Any exception from the service call or from mapping the reply lands in the catch below.
		// There the order is flagged AUTH_SERV_UNAVAIL for retry.
		try{
			//************************************************************************
			// Call the Payment gateway using Sync Authorisation SOAP webservice 
			//************************************************************************
			docFromWS = CommonUtil.invokeService(env,"TWCCGetAuthorizationSyncWebService",docToWS);
			// A null reply skips all handling, so the struct goes back with its default field
			// values.
			if(docFromWS!=null)
			{
				log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: TWCC_Response from Get_Authorization_Sync_Webservice :: "+docFromWS.getDocumentElement());
				Element docFromWSEle = docFromWS.getDocumentElement();
				if(docFromWSEle!=null)
				{
					log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: docFromWSEle is not null");
					String docFromWSEleName = docFromWSEle.getNodeName();
					log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: docFromWSEleName :: "+docFromWSEleName);
					// Gateway failures come back as a document whose root element is named
					// SOAPFault, matched with no regard to case, with the fault code and text as
					// attributes. This check must come before normal parsing, because a fault root
					// has none of the Auth* attributes.
					if(docFromWSEleName!=null && "SOAPFault".equalsIgnoreCase(docFromWSEleName))
					{
						// The fault code and text are kept so they can be added to the alert after
						// prepareEventDoc has built it.
						String faultCode = docFromWSEle.getAttribute("SOAPFaultCode");
						String faultString = docFromWSEle.getAttribute("SOAPFaultString");
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: faultCode :: "+faultCode);
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: faultString :: "+faultString);
						
						//setting input to output for the user exit so that order can be put on hold
						
						localOutputStruct.holdOrderAndRaiseEvent = true;
						localOutputStruct.holdReason = "";
						// Fault outcome: hold the order and raise the event, retry later, suspend
						// the payment, and report AUTH_SERV_UNAVAIL with internal flag F.
						localOutputStruct.internalReturnCode = "AUTH_SERV_UNAVAIL";
						localOutputStruct.internalReturnFlag = "F";
						localOutputStruct.retryFlag = "Y";
						localOutputStruct.suspendPayment = "Y";
						
						//Variable Declaration for prepareEventDoc
						String sResponseCode = "AUTH_SERV_UNAVAIL";
						// The same transaction id serves both the check that the event is needed
						// and the raise itself, so the two must match.
						String sTranID = "PAYMENT_EXECUTION";
						String sOrderHeaderKey = inStruct.orderHeaderKey ;
						String sOrderNo = inStruct.orderNo ;
						String sEnterpriseCode = inStruct.enterpriseCode ;
						String sDocumentType = inStruct.documentType ;
						
						//Variable Declaration for raiseEvent
						YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);

						// prepareEventDoc copies the output struct's flags into the alert, so they
						// must be set before this call or the alert would show defaults.
						YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,inStruct,localOutputStruct,sResponseCode,sTranID);
						

						//adding the SOAP fault code and fault string into the alert
						if(eventDoc!=null)
						{
							YFCElement eventDocEle = eventDoc.getDocumentElement();
							if(eventDocEle!=null)
							{
								// prepareEventDoc creates this child, and the fault code and text
								// are added to it so the alert shows why the gateway failed.
								YFCElement CollectionFailureDetailsEle = eventDocEle.getChildElement("CollectionFailureDetails");
								if(CollectionFailureDetailsEle!=null)
								{
									CollectionFailureDetailsEle.setAttribute("SOAPFaultCode", faultCode);
									CollectionFailureDetailsEle.setAttribute("SOAPFaultString", faultString);
								}
							}							
						}
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: EventDoc :: "+eventDoc.getDocumentElement());
						
						// The event is only raised when the platform reports COLLECTION_FAILED as
						// required for PAYMENT_EXECUTION; otherwise the flags alone carry the
						// failure.
						raiseEvent(oCtx,oOrder,inStruct,localOutputStruct,eventDoc,sTranID);
						
						
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: Finished raising alerts");
					}else if (!YFCCommon.isVoid(docFromWS)){
						log.debug("*********XML after Ws call: "+XMLUtil.getXMLString(docFromWS));
						// The mapper builds and returns a new struct that replaces the local one.
						// The same reply document is then stamped with order keys and posted for
						// fraud-hold resolution. That posting changes the document, so it runs
						// after the mapping has read it.
						localOutputStruct = twccAuthorizationCreditCard(env,docFromWS,inStruct);
						//****************************************************************************//
						//Post the fraud hold resolution message                                       //
						//****************************************************************************//
						postMsgToFraudResolutionSyncService(env,docFromWS,inStruct);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Only the exception class name and order key are logged, not the message or stack
			// trace.
			log.error("TWCCCollectionCreditCardUE :: invokeSOAPWebservice output error :: OrderHeaderKey :: "+inStruct.orderHeaderKey+" :: "+e.getClass().getName());
			//setting input to output for the user exit so that order can be put on hold
			localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			// Same flags as the SOAP-fault path, but with no fault details, since no fault
			// document exists here. If the mapper had already returned a struct, that struct
			// receives these flags.
			localOutputStruct.internalReturnCode = "AUTH_SERV_UNAVAIL";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "Y";
			localOutputStruct.suspendPayment = "Y";
			
			//Variable Declaration for prepareEventDoc
			String sResponseCode = "AUTH_SERV_UNAVAIL";
			// From here the order header is loaded and the event is built and raised exactly as in
			// the fault path.
			String sTranID = "PAYMENT_EXECUTION";
			String sOrderHeaderKey = inStruct.orderHeaderKey ;
			String sOrderNo = inStruct.orderNo ;
			String sEnterpriseCode = inStruct.enterpriseCode ;
			String sDocumentType = inStruct.documentType ;
			
			//Variable Declaration for raiseEvent
			YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);

			// The alert reflects whatever the struct holds at this point, including any reply
			// fields the mapper set before the exception.
			YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,inStruct,localOutputStruct,sResponseCode,sTranID);
			
			log.error("Event doc prepared for OrderNo :: "+inStruct.orderNo);
			
			raiseEvent(oCtx,oOrder,inStruct,localOutputStruct,eventDoc,sTranID);
			
		}
		
		}
		else
		{
			// Settlement path. Any exception in the request preparation, the service call or the
			// reply mapping ends in the catch below with SETTLE_SERV_UNAVAIL.
			try{
			//************************************************************************
			// Call the Payment gateway using Sync Settlement SOAP webservice 
			//************************************************************************
			final String formatString = "yyyy-MM-dd'T'HH:mm:ss";
			// The current time, in the pattern yyyy-MM-dd'T'HH:mm:ss, is stamped on the request
			// root as CaptureRequestTimeStamp before either settlement service is called.
			String currentTime = CommonUtil.getCurrentTime(formatString);
			docToWS.getDocumentElement().setAttribute("CaptureRequestTimeStamp", currentTime);
			
			// Starts at 0.00, so an empty RequestAmount sends the request to the normal settlement
			// service.
			Double dSettlementAmount = 0.00;
			//*****************************************************************
			//Debit Memo Settlement: positive amount without authorization id
			//*******************************************************************
			String strAuthId = docToWS.getDocumentElement().getAttribute("AuthorizationId");
			
			// This reads back the PaymentMethod child and the RequestAmount that inStructToDoc
			// wrote with Double.toString. For example, "49.99" parses back to 49.99.
			Element elePaymentMethod =(Element)docToWS.getDocumentElement().getElementsByTagName("PaymentMethod").item(0);
			String strSettleAmount = elePaymentMethod.getAttribute("RequestAmount");
			if(!YFCCommon.isVoid(strSettleAmount)){
				dSettlementAmount = Double.parseDouble(strSettleAmount);
			}
			
			// Debit-memo settlement needs both a positive amount and an empty AuthorizationId.
			// 49.99 with no id goes to the debit-memo service. 49.99 with an id, a refund of
			// -10.0, or 0.0 goes to the normal settlement service.
			if(dSettlementAmount>0.00 && YFCCommon.isVoid(strAuthId)){
				//Invoke Webservice for Debit Memo Settlement
				docFromWS = CommonUtil.invokeService(env, "TWCCDebitMemoSettlementSyncWebservice", docToWS);
			}
			//**************************************************************
			// End of Debit Memo Settlement
			//**************************************************************
			else{
				//Invoke Webservice for settlement
				docFromWS = CommonUtil.invokeService(env,"TWCCSettlementSyncWebService",docToWS);
			}
			
			// A null reply leaves the struct with its default field values.
			if(docFromWS!=null)
			{
				log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: Payment_Settlement Get_Authorization_Sync_Webservice :: "+docFromWS.getDocumentElement());
				Element docFromWSEle = docFromWS.getDocumentElement();
				if(docFromWSEle!=null)
				{
					log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: docFromWSEle is not null");
					String docFromWSEleName = docFromWSEle.getNodeName();
					log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: docFromWSEleName :: "+docFromWSEleName);
					// Same SOAPFault root check as the authorization path, applied to whichever
					// settlement service answered.
					if(docFromWSEleName!=null && "SOAPFault".equalsIgnoreCase(docFromWSEleName))
					{
						String faultCode = docFromWSEle.getAttribute("SOAPFaultCode");
						String faultString = docFromWSEle.getAttribute("SOAPFaultString");
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: faultCode :: "+faultCode);
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: faultString :: "+faultString);
						
						//setting input to output for the user exit so that order can be put on hold
						
						localOutputStruct.holdOrderAndRaiseEvent = true;
						localOutputStruct.holdReason = "";
						// Settlement faults use SETTLE_SERV_UNAVAIL so they can be told apart from
						// authorization faults in the alert and the return code.
						localOutputStruct.internalReturnCode = "SETTLE_SERV_UNAVAIL";
						localOutputStruct.internalReturnFlag = "F";
						localOutputStruct.retryFlag = "Y";
						// Refunds are suspended with "B" and charges with "Y"; nothing else
						// differs between the two here.
						if(isRefund){
							localOutputStruct.suspendPayment ="B";
						}else{
							localOutputStruct.suspendPayment = "Y";
						}
						// The next try is set to now plus the PYMNT_RETRY_OFFSET hours from common
						// codes, or to now when no such code exists.
						Date collectionDate = getCollectionRetryDate(env);
						localOutputStruct.collectionDate = collectionDate;
						
						//Variable Declaration for prepareEventDoc
						String sResponseCode = "SETTLE_SERV_UNAVAIL";
						// Order lookup, alert building with fault details, and event raising
						// follow, mirroring the authorization fault path.
						String sTranID = "PAYMENT_EXECUTION";
						String sOrderHeaderKey = inStruct.orderHeaderKey ;
						String sOrderNo = inStruct.orderNo ;
						String sEnterpriseCode = inStruct.enterpriseCode ;
						String sDocumentType = inStruct.documentType ;
						
						//Variable Declaration for raiseEvent
						YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);

						YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,inStruct,localOutputStruct,sResponseCode,sTranID);
						

						//adding the SOAP fault code and fault string into the alert
						if(eventDoc!=null)
						{
							YFCElement eventDocEle = eventDoc.getDocumentElement();
							if(eventDocEle!=null)
							{
								YFCElement CollectionFailureDetailsEle = eventDocEle.getChildElement("CollectionFailureDetails");
								if(CollectionFailureDetailsEle!=null)
								{
									CollectionFailureDetailsEle.setAttribute("SOAPFaultCode", faultCode);
									CollectionFailureDetailsEle.setAttribute("SOAPFaultString", faultString);
								}
							}							
						}
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: EventDoc :: "+eventDoc.getDocumentElement());
						
						raiseEvent(oCtx,oOrder,inStruct,localOutputStruct,eventDoc,sTranID);
						
						
						log.debug("TWCCCollectionCreditCardUEImpl :: collectionCreditCard :: Finished raising alerts");
					}else if (!YFCCommon.isVoid(docFromWS)){
						log.debug("*********XML after Ws call: "+XMLUtil.getXMLString(docFromWS));
						// The settlement mapper gets isRefund so its ERROR and REJECT branches can
						// choose the suspend flag the same way as here.
						localOutputStruct = twccSettlementCreditCard(env,inStruct,docFromWS,isRefund);
					}
				}
			}
			}
			catch(Exception e)
			{
				// Mirrors the settlement-fault handling without fault attributes. The retry-date
				// lookup and event raising run inside this catch, so any exception they throw
				// leaves the method.
				log.debug("Entered a catch block");
				//setting input to output for the user exit so that order can be put on hold
				localOutputStruct.holdOrderAndRaiseEvent = true;
				localOutputStruct.holdReason = "";
				localOutputStruct.internalReturnCode = "SETTLE_SERV_UNAVAIL";
				localOutputStruct.internalReturnFlag = "F";
				localOutputStruct.retryFlag = "Y";
				if(isRefund){
					localOutputStruct.suspendPayment ="B";
				}else{
					localOutputStruct.suspendPayment = "Y";
				}
				// The retry date is computed here too, so a failed settlement call is also retried
				// after the configured offset.
				Date collectionDate = getCollectionRetryDate(env);
				localOutputStruct.collectionDate = collectionDate;
				
				//Variable Declaration for prepareEventDoc
				String sResponseCode = "SETTLE_SERV_UNAVAIL";
				String sTranID = "PAYMENT_EXECUTION";
				String sOrderHeaderKey = inStruct.orderHeaderKey ;
				String sOrderNo = inStruct.orderNo ;
				String sEnterpriseCode = inStruct.enterpriseCode ;
				String sDocumentType = inStruct.documentType ;
				
				//Variable Declaration for raiseEvent
				YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);

				YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,inStruct,localOutputStruct,sResponseCode,sTranID);
				
				raiseEvent(oCtx,oOrder,inStruct,localOutputStruct,eventDoc,sTranID);
			}

		}
    	log.debug("**************TWCCCollectionCreditCardUE Exiting**************");
		
		// Whatever struct the chosen branch left is returned: mapped, fault-flagged or default.
		return localOutputStruct;
	}
	
	
	//********************************************************************************** 
	/*Postpones the collection date of an open charge on a partially shipped or
	  partially invoiced order, based on the TWCC_CHRG_CONS_HRS common code.
	  Returns null when the collection date is not postponed.
	//********************************************************************************** */
	
	private YFSExtnPaymentCollectionOutputStruct checkAndPostPoneCollectionDate(YFSEnvironment env, YFSExtnPaymentCollectionInputStruct inStruct,YFSExtnPaymentCollectionOutputStruct localOutputStruct) {
		// Loads the order's charge transactions and looks for the OPEN CHARGE that matches this
		// request's authorization id. When the order is partially shipped or invoiced and that
		// charge was due less than the configured hours after its creation, it is pushed back.
		log.debug("*****Inside the checkAndPostPoneCollectionDate Method*****");
		
		
		String sOrderHeaderKey = inStruct.orderHeaderKey;
		// Preparing Input xml for getOrderDetails API
		Document docOrderDetailsInput = XMLUtil.createDocument("Order");
		Element eleOrderDetailsInput = docOrderDetailsInput.getDocumentElement();
		eleOrderDetailsInput.setAttribute("OrderHeaderKey", sOrderHeaderKey);
		String inStructAuthorizationID = inStruct.authorizationId;
		// getOrderDetails runs with the named template so the reply includes
		// ChargeTransactionDetails.
		Document docOrderDetails = CommonUtil.invokeAPI(env,"/global/template/api/getOrderDetails_FullAuthReversal.xml", "getOrderDetails", docOrderDetailsInput);
		Element eleOrderDetails = docOrderDetails.getDocumentElement();
		log.debug("*************** Get order details Element*********** : "+eleOrderDetails);
		
		
		// Only the first ChargeTransactionDetails element is read; every ChargeTransactionDetail
		// under it is scanned in document order.
		Element eleChargeTransactionDetails = (Element)eleOrderDetails.getElementsByTagName("ChargeTransactionDetails").item(0);
		NodeList nlChargeTransactionDetail = eleChargeTransactionDetails.getElementsByTagName("ChargeTransactionDetail");
		for (int i=0;i<nlChargeTransactionDetail.getLength();++i){
			Element eleChargeTrnsactionDetail = (Element)nlChargeTransactionDetail.item(i);
			String sChargeType = eleChargeTrnsactionDetail.getAttribute("ChargeType");
			String sAuthorizationID = eleChargeTrnsactionDetail.getAttribute("AuthorizationID");
			String sStatus =eleChargeTrnsactionDetail.getAttribute("Status");
			// A record matches only with ChargeType CHARGE, the same AuthorizationID as the input,
			// and status OPEN, all compared with case. Records that do not match are skipped.
			if	((sChargeType.equals("CHARGE")) && (inStructAuthorizationID.equals(sAuthorizationID)) && (sStatus.equals("OPEN")))	{
				String sCollectionDate = eleChargeTrnsactionDetail.getAttribute("CollectionDate");
				
				String sCreatets = eleChargeTrnsactionDetail.getAttribute("Createts");
				
				
				// Short-circuit order: the shipment check runs first, and the shipment and invoice
				// lookups in determineIsPartialInvoice only happen when the order is not partially
				// shipped.
				if(determineIsPartialShipment(env,sOrderHeaderKey) || determineIsPartialInvoice(env,sOrderHeaderKey,inStruct.requestAmount)){
				
				
				try{
				// Createts and CollectionDate are both parsed with the same pattern. A
				// ParseException abandons this record and the scan goes on to the next one.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Date dCreatets = format.parse(sCreatets);
				Date dCollectionDate = format.parse(sCollectionDate);
				
				log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: sCreatets ::"+sCreatets);
				log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: dCollectionDate ::"+dCollectionDate);
				
				
				// The TWCC_CHRG_CONS_HRS common codes are fetched again for each record that
				// passes the checks above.
				Document commonCodeInDoc = prepareCommonCodeInDoc("TWCC_CHRG_CONS_HRS");
				Document commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commonCodeInDoc);
				// Defaults to 24 hours when no PostPoneHr code exists or its short description is
				// empty.
				int hrsToPostPone=24;
				
				NodeList ndlCommonCode = commonCodeOutDoc.getElementsByTagName("CommonCode");
				int iCommonCodeLen = ndlCommonCode.getLength();
				
				for(int iCounter = 0; iCounter < iCommonCodeLen; iCounter++)
				{
					Element eleCommonCode = (Element)ndlCommonCode.item(iCounter);
					String strCodeValue = eleCommonCode.getAttribute("CodeValue");
					log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: Code Value :: "+strCodeValue);
					// The first CodeValue equal to PostPoneHr, with no regard to case, wins and
					// the loop stops.
					if("PostPoneHr".equalsIgnoreCase(strCodeValue))
					{
						String strCodeShortDesc = eleCommonCode.getAttribute("CodeShortDescription");
						log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: Code short description :: "+strCodeShortDesc);
						if(!YFCCommon.isVoid(strCodeShortDesc))
						{
							// A non-numeric description throws NumberFormatException. The
							// ParseException catch does not handle it, so it leaves this method.
							hrsToPostPone = Integer.parseInt(strCodeShortDesc);
						}	
						break;
					}
				}
				log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: collection date.get time() ::"+dCollectionDate.getTime());
				log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: createts. get time()"+dCreatets.getTime());
			
				// The millisecond difference is divided by 3,600,000 in long arithmetic, so it is
				// cut to whole hours before it becomes a double. A gap of 23h59m gives 23; a gap
				// of 24h gives 24.
				double hourDifference = (dCollectionDate.getTime() - dCreatets.getTime()) / (60 * 60 * 1000) ;
				log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: hourDifference ::"+hourDifference);
				// With the default 24, a gap of 23 postpones the charge, while 24 or more falls
				// through and the scan continues.
				if(hourDifference<hrsToPostPone){
					log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: entered if :: so (hourDifference < 1) is true");
					// Only the return code and the retry flags are set. Hold and suspend stay at
					// their defaults, and no event is raised for a postponement.
					localOutputStruct.internalReturnCode="SETTLE_SERV_UNAVAIL";
					localOutputStruct.internalReturnFlag = "F";
					localOutputStruct.retryFlag = "Y";

					// Adding hrsToPostPone hours to the createts
					Calendar cal = Calendar.getInstance();
					
					
					// The new date counts from the record's Createts, not from now or from the old
					// CollectionDate.
					cal.setTime(dCreatets);
					
					log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: hrsToPostPone :: "+hrsToPostPone);
					
					// For adding, HOUR works like HOUR_OF_DAY and carries into the date: created
					// at 10:00 plus 24 gives 10:00 the next day, and plus 30 gives 16:00 the next
					// day.
					cal.add(Calendar.HOUR, hrsToPostPone);
					
					Date collectionDate = cal.getTime();
					
					localOutputStruct.collectionDate = collectionDate;
					log.debug("TWCCCollectionCreditCardUEImpl :: checkAndPostPoneCollectionDate :: updated Date :: "+collectionDate.toString());
					// The passed-in struct is returned, and the caller returns it without calling
					// any service.
					return localOutputStruct;
				}
				}catch(ParseException e){
					
				}
				}
			}
			
		}

		// Null tells the caller no postponement happened and normal settlement should go ahead.
		return null;
	}

	/*
	 * Preparing the Request XML Document docToWS to be send to the Web Service
	 *  with the data present in the input struct
	 *  We are passing this document to the service to be invoked
	 */
	
	private Document inStructToDoc(
			YFSExtnPaymentCollectionInputStruct inStruct) {
		// Root attributes hold the order identity and authorization data. A PaymentMethod child
		// holds the card and amount, with bill-to and ship-to children under it. The settlement
		// branch reads AuthorizationId from the root and RequestAmount from PaymentMethod, so
		// renaming either changes debit-memo routing.
		log.debug("*************Creating the request XML from YFSExtnPaymentCollectionInputStruct **********");
		Document docfromInStruct=null ;
		//Preparing the input xml for webservice call
		docfromInStruct = XMLUtil.createDocument("YFSExtnPaymentCollectionInputStruct");	
		if(!YFCCommon.isVoid(docfromInStruct)){
			Element eleYFSExtnPaymentCollectionInputStruct = docfromInStruct.getDocumentElement();
			/*getting all the inStruct elements and setting them to the input of the service*/	
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("OrderHeaderKey", inStruct.orderHeaderKey);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("OrderNo", inStruct.orderNo);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("DocumentType", inStruct.documentType);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("EnterpriseCode", inStruct.enterpriseCode);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("AuthorizationId", inStruct.authorizationId);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("BillToId", inStruct.billToId);
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("ChargeType", inStruct.chargeType);
			// Double.toString gives text such as "100.0" or "1.0E7" for large values.
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("CurrentAuthorizationAmount", Double.toString(inStruct.currentAuthorizationAmount));
			Date currentAuthorizationExpirationDate = inStruct.currentAuthorizationExpirationDate;
			// The expiration date is written only when present, and it uses Date.toString, not the
			// ISO pattern used for the capture timestamp.
			if(!YFCCommon.isVoid(currentAuthorizationExpirationDate))
			{
				eleYFSExtnPaymentCollectionInputStruct.setAttribute("AuthorizationExpirationDate", currentAuthorizationExpirationDate.toString());	
			}
			eleYFSExtnPaymentCollectionInputStruct.setAttribute("ShipToId", inStruct.shipToId);
		
			Element elePaymentMethod = XMLUtil.createChild(eleYFSExtnPaymentCollectionInputStruct, "PaymentMethod");
			elePaymentMethod.setAttribute("MerchantID", inStruct.merchantId);
			elePaymentMethod.setAttribute("OrderNo", inStruct.orderNo);
			elePaymentMethod.setAttribute("CreditCardExpDate", inStruct.creditCardExpirationDate);
			elePaymentMethod.setAttribute("CreditCardNo", inStruct.creditCardNo);
			elePaymentMethod.setAttribute("CreditCardType", inStruct.creditCardType);
			elePaymentMethod.setAttribute("Currency", inStruct.currency);
			elePaymentMethod.setAttribute("FirstName", inStruct.firstName);
			elePaymentMethod.setAttribute("LastName", inStruct.lastName);
			elePaymentMethod.setAttribute("PaymentReference1", inStruct.paymentReference1);
			elePaymentMethod.setAttribute("PaymentReference2", inStruct.paymentReference2);
			elePaymentMethod.setAttribute("PaymentReference3", inStruct.paymentReference3);
			elePaymentMethod.setAttribute("PaymentType", inStruct.paymentType);
			
			// The sign is kept, so a refund of -15.5 becomes "-15.5". The settlement branch parses
			// that back and sends it to normal settlement.
			elePaymentMethod.setAttribute("RequestAmount", Double.toString(inStruct.requestAmount));
			
			Element elePersonInfoBillTo = XMLUtil.createChild(elePaymentMethod, "PersonInfoBillTo");
			elePersonInfoBillTo.setAttribute("AddressLine1", inStruct.billToAddressLine1);
			elePersonInfoBillTo.setAttribute("City", inStruct.billToCity);
			elePersonInfoBillTo.setAttribute("Country", inStruct.billToCountry);
			elePersonInfoBillTo.setAttribute("EMailID", inStruct.billToEmailId);
			elePersonInfoBillTo.setAttribute("DayPhone", inStruct.billToDayPhone);
			elePersonInfoBillTo.setAttribute("FirstName", inStruct.billToFirstName);
			elePersonInfoBillTo.setAttribute("LastName", inStruct.billToLastName);
			elePersonInfoBillTo.setAttribute("State", inStruct.billToState);
			elePersonInfoBillTo.setAttribute("ZipCode", inStruct.billToZipCode);
			
			Element elePersonInfoShipTo = XMLUtil.createChild(elePaymentMethod, "PersonInfoShipTo");
			elePersonInfoShipTo.setAttribute("AddressLine1", inStruct.shipToAddressLine1);
			elePersonInfoShipTo.setAttribute("City", inStruct.shipToCity);
			elePersonInfoShipTo.setAttribute("Country", inStruct.shipToCountry);
			elePersonInfoShipTo.setAttribute("EMailID", inStruct.shipToEmailId);
			elePersonInfoShipTo.setAttribute("DayPhone", inStruct.shipToDayPhone);
			elePersonInfoShipTo.setAttribute("FirstName", inStruct.shipToFirstName);
			elePersonInfoShipTo.setAttribute("LastName", inStruct.shipToLastName);
			elePersonInfoShipTo.setAttribute("State", inStruct.shipToState);
			elePersonInfoShipTo.setAttribute("ZipCode", inStruct.shipToZipCode);	
			
			log.debug("************** Request XML ****************"	+ XMLUtil.getXMLString(docfromInStruct));
		}
		return docfromInStruct;
	}
	

	/*
	 *  Checks to see if this is a Auth or a Capture Request
	 */
	
	private Boolean chkForSettlementRequest(YFSExtnPaymentCollectionInputStruct chkSettlementInStruct) {
		// Returns a boxed Boolean that the caller unboxes. equalsIgnoreCase returns false for a
		// null chargeType, so null is treated as an authorization.
		log.debug(" ********* Checking for Authorization Request *********");
		String strChargeType = chkSettlementInStruct.chargeType;
		
		if("CHARGE".equalsIgnoreCase(strChargeType))
		{
			log.debug("*****************Chargetype : "+strChargeType);
			return true;
		}
		log.debug("*****************Chargetype :  "+strChargeType);
		return false;
	}
	
	/*
	 * Populates the output struct with the data obtained in the Authorization Request
	 * We are parsing documentFromWS to retrieve the values and place them into the struct which is returned by this method 
	 */
	private YFSExtnPaymentCollectionOutputStruct twccAuthorizationCreditCard(YFSEnvironment env,Document inDocFromWS,YFSExtnPaymentCollectionInputStruct localInStruct) {
		// Builds its own struct, separate from the caller's, and fills it from the reply's root
		// attributes. The caller replaces its struct with this one.
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
		log.debug("*************AUTHORIZATION Initiated**********");
		Element inDocEle = inDocFromWS.getDocumentElement();
		//**************** Get the context *******************
    	YFSContext oCtx = (YFSContext) env;
    	String sOrderHeaderKey = localInStruct.orderHeaderKey ;
		String sOrderNo = localInStruct.orderNo ;
		String sEnterpriseCode = localInStruct.enterpriseCode ;
		String sDocumentType = localInStruct.documentType ;
    	// The order header is loaded up front because every failure branch below needs it to raise
    	// the event.
    	YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);
    	String sTranID = "PAYMENT_EXECUTION";
    	
		// The flag and code are read once here. The flag may be rewritten just below, and the
		// later branch choice uses the rewritten value.
		String strAuthReturnFlag = inDocEle.getAttribute("AuthReturnFlag");
		String strAuthReturnCode = inDocEle.getAttribute("AuthReturnCode");
		
		// An ERROR with return code 150 is treated as a REJECT
		if (!YFCCommon.isStringVoid(strAuthReturnFlag)){
			log.debug("TWCCCollectionCreditCardUEImpl :: twccAuthorizationCreditCard :: AuthReturnFlag from WS call is :: "+strAuthReturnFlag);	
			if(strAuthReturnFlag.equalsIgnoreCase("ERROR") && !YFCCommon.isStringVoid(strAuthReturnCode)){
				log.debug("TWCCCollectionCreditCardUEImpl :: twccAuthorizationCreditCard :: AuthReturnCode from WS call is :: "+strAuthReturnCode);	
				// ERROR with code 150 becomes REJECT both in the local variable and on the reply
				// element. The element change also reaches authReturnFlag and the document posted
				// for fraud resolution. For example, ERROR/150 ends as a hard decline, while
				// ERROR/151 stays a retryable error.
				if(strAuthReturnCode.equalsIgnoreCase("150")){
					inDocEle.setAttribute("AuthReturnFlag", "REJECT");
					strAuthReturnFlag = "REJECT";
				}
			}
		}
		
		String strAuthTime = inDocEle.getAttribute("AuthTime");
		
		// With no AuthTime, the auth and transaction times fall back to the current time, and the
		// collection and execution dates are left unset.
		Date dateAuthTime = new Date();
		if (!YFCCommon.isStringVoid(strAuthTime)){
			Date startDate = new Date();
	        try{
	        	   // YTimestamp.newTimestamp parses the reply's time text. When it throws, the
	        	   // struct is flagged AUTH_HARD_DECLINE with no retry and the event is raised
	        	   // before mapping goes on.
	        	   Object obj = YTimestamp.newTimestamp(strAuthTime);
	               if (!YFCCommon.isVoid(obj))
	                   startDate = (Date) obj;
	        }catch(Exception e){
	            log.error(e);
	            localOutputStruct.holdOrderAndRaiseEvent = true;
				localOutputStruct.holdReason = "";
				localOutputStruct.internalReturnCode = "AUTH_HARD_DECLINE";
				localOutputStruct.internalReturnFlag = "F";
				localOutputStruct.retryFlag = "N";
				localOutputStruct.suspendPayment = "Y";

				// Variable Declaration for prepareEventDoc
				String sResponseCode = "AUTH_HARD_DECLINE";
				YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localInStruct, localOutputStruct, sResponseCode,sTranID);

				// raising the AUTH_HARD_DECLINE event with alerts
				raiseEvent(oCtx, oOrder, localInStruct, localOutputStruct, eventDoc, sTranID);
	        }
			// A parsed AuthTime becomes both the collection date and the execution date.
			dateAuthTime = startDate;    
			localOutputStruct.collectionDate = dateAuthTime;
			localOutputStruct.executionDate = dateAuthTime;
		}
		
		// Defining output struct of payment user exit.
		localOutputStruct.asynchRequestProcess = false;
		localOutputStruct.authAVS = inDocEle.getAttribute("AuthAVS");
		localOutputStruct.authCode = inDocEle.getAttribute("AuthCode");
		
		// An empty amount counts as zero. A non-numeric amount throws NumberFormatException, which
		// the caller's catch turns into AUTH_SERV_UNAVAIL.
		String strAuthAmnt = inDocEle.getAttribute("AuthorizationAmount");
		if(YFCCommon.isStringVoid(strAuthAmnt))
		{
			strAuthAmnt = "0.00";
		}
		localOutputStruct.authorizationAmount = Double.parseDouble(strAuthAmnt);
		String strAuthExpirationDate = inDocEle.getAttribute("AuthorizationExpirationDate");
		// The expiration date defaults to now when the reply lacks one. It is only copied out in
		// the ACCEPT and REVIEW branches.
		Date startDate = new Date();
		try{
			if (!YFCCommon.isStringVoid(strAuthExpirationDate)) {
		               Object obj = YTimestamp.newTimestamp(strAuthExpirationDate);
		               if (!YFCCommon.isVoid(obj))
		                   startDate = (Date) obj;
		    }
		}catch(Exception e){
			// A parse failure here gets the same hard-decline flags and event as an AuthTime
			// failure.
			e.printStackTrace();
			log.error(e);
            localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "AUTH_HARD_DECLINE";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "Y";

			// Variable Declaration for prepareEventDoc
			String sResponseCode = "AUTH_HARD_DECLINE";
			YFCDocument eventDoc = prepareEventDoc(oCtx, oOrder, localInStruct, localOutputStruct, sResponseCode,sTranID);

			// raising the AUTH_HARD_DECLINE event with alerts
			raiseEvent(oCtx, oOrder, localInStruct, localOutputStruct, eventDoc, sTranID);
        }
		// These fields are copied as they come from the reply, so an empty attribute becomes an
		// empty string, not null.
		localOutputStruct.authorizationId = inDocEle.getAttribute("AuthorizationID");
		localOutputStruct.authReturnCode = inDocEle.getAttribute("AuthReturnCode");
		localOutputStruct.authReturnFlag = inDocEle.getAttribute("AuthReturnFlag");
		localOutputStruct.authReturnMessage = inDocEle.getAttribute("AuthReturnMessage");
		localOutputStruct.PaymentReference1 = localInStruct.paymentReference1 ;
		localOutputStruct.PaymentReference2 = localInStruct.paymentReference2 ;
		localOutputStruct.PaymentReference3 = localInStruct.paymentReference3 ;
		localOutputStruct.requestID = inDocEle.getAttribute("RequestId");
		
		String strTranAmnt = inDocEle.getAttribute("TranAmount");
		if(YFCCommon.isStringVoid(strTranAmnt))
		{
			strTranAmnt= "0.00";
		}
		localOutputStruct.tranAmount = Double.parseDouble(strTranAmnt);	
		// Both time fields use Date.toString output for dateAuthTime, not the ISO pattern.
		localOutputStruct.tranRequestTime= dateAuthTime.toString();
		localOutputStruct.tranReturnCode = inDocEle.getAttribute("TranReturnCode");
		localOutputStruct.tranReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		localOutputStruct.tranReturnMessage = inDocEle.getAttribute("TranReturnMessage");
		localOutputStruct.tranType = inDocEle.getAttribute("ChargeType");	
		localOutputStruct.authTime = dateAuthTime.toString();
		// Writes the reply's ChargeType back into the caller's input struct, so the struct the
		// platform passed in is changed.
		localInStruct.chargeType = inDocEle.getAttribute("ChargeType");
		
		localOutputStruct.DisplayPaymentReference1 = "";
		
		// Flags are matched with no regard to case. Any other value, including an empty one,
		// matches no branch and leaves hold, retry, suspend and the internal code at their
		// defaults.
		if("ACCEPT".equalsIgnoreCase(strAuthReturnFlag)){
			log.debug("******** I Am In Accept Case *********");
			localOutputStruct.authorizationExpirationDate = startDate.toString();
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "APPROVED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "N";
		}
		else if("ERROR".equalsIgnoreCase(strAuthReturnFlag))
		{
			log.debug("******** I Am In Error Case *********");
			// ERROR is a soft failure: retry, suspend, no hold. The three time fields get the
			// fixed literal that the REJECT branch also uses.
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "AUTH_SERV_UNAVAIL";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "Y";
			localOutputStruct.suspendPayment = "Y";
			localOutputStruct.authorizationExpirationDate ="25000101000000";
			localOutputStruct.tranRequestTime="25000101000000";
			localOutputStruct.authTime="25000101000000";
			
						// Variable Declaration for prepareEventDoc
						String sResponseCode = "AUTH_SERV_UNAVAIL";

						// The alert is built after the flags above are set, so it shows
						// AUTH_SERV_UNAVAIL with retry Y.
						YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,localInStruct,localOutputStruct,sResponseCode,sTranID);
														
						raiseEvent(oCtx,oOrder,localInStruct,localOutputStruct,eventDoc,sTranID);
							
		}
		else if("REVIEW".equalsIgnoreCase(strAuthReturnFlag))
		{
			log.debug("******** I Am In Review Case *********");
			// REVIEW is handled exactly like ACCEPT and reported as APPROVED with no hold or
			// suspension.
			localOutputStruct.authorizationExpirationDate = startDate.toString();
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "APPROVED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "N";
		}
		else if("REJECT".equalsIgnoreCase(strAuthReturnFlag))
		{
			log.debug("******** I Am In Reject Case *********");
			// REJECT, including an ERROR/150 rewritten above, holds the order with no retry,
			// suspends the payment, and raises AUTH_HARD_DECLINE.
			localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "AUTH_HARD_DECLINE";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "Y";
			localOutputStruct.authorizationExpirationDate ="25000101000000";
			localOutputStruct.tranRequestTime="25000101000000";
			localOutputStruct.authTime="25000101000000";
			
			// Variable Declaration for prepareEventDoc
			String sResponseCode = "AUTH_HARD_DECLINE";

			YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,localInStruct,localOutputStruct,sResponseCode,sTranID);
											
			raiseEvent(oCtx,oOrder,localInStruct,localOutputStruct,eventDoc,sTranID);
			
		}
		log.debug("*************AUTHORIZATION COMPLETED**********");
		return localOutputStruct;
	}

	/*
	 * Populates the output struct with the data obtained in the Capture Request
	 * We are parsing documentFromWS to retrieve the values and place them into the struct which is returned by this method  
	 */
	private YFSExtnPaymentCollectionOutputStruct twccSettlementCreditCard(YFSEnvironment env,YFSExtnPaymentCollectionInputStruct localinStruct,Document inDocFromWS,boolean isRefund) {
		// Builds its own struct from the settlement reply and judges it by AuthReturnFlag. There
		// is no 150 rewrite here, unlike authorization.
		YFSExtnPaymentCollectionOutputStruct localOutputStruct = new YFSExtnPaymentCollectionOutputStruct();
		log.debug("*************Settlement Initiated**********");
		
		//**************** Get the context *******************
    	YFSContext oCtx = (YFSContext) env;
    	String sOrderHeaderKey = localinStruct.orderHeaderKey ;
		String sOrderNo = localinStruct.orderNo ;
		String sEnterpriseCode = localinStruct.enterpriseCode ;
		String sDocumentType = localinStruct.documentType ;
    	// The order header is loaded for the failure branches that raise events.
    	YFS_Order_Header oOrder = bridge.getOrderHeader(oCtx, sOrderHeaderKey, sEnterpriseCode, sOrderNo, sDocumentType, "WAIT", false);
    	String sTranID = "PAYMENT_EXECUTION";
    	
		Element inDocEle = inDocFromWS.getDocumentElement();
		
		String strAuthReturnFlag = inDocEle.getAttribute("AuthReturnFlag");
		
		// Defining output struct of payment user exit.
		localOutputStruct.asynchRequestProcess = false;
		localOutputStruct.authAVS = inDocEle.getAttribute("AuthAVS");
		localOutputStruct.authCode = inDocEle.getAttribute("AuthCode");
		String strAuthExpirationDate = inDocEle.getAttribute("AuthorizationExpirationDate");
		// Starts from the literal timestamp, so authorizationExpirationDate is filled even when
		// the reply has no expiration.
		Date startAuthExpirationDate = YTimestamp.newTimestamp("2500-01-01T00:00:00");
		if (!YFCCommon.isStringVoid(strAuthExpirationDate)) {
			try{
		               Object obj = YTimestamp.newTimestamp(strAuthExpirationDate);
		               if (!YFCCommon.isVoid(obj))
		                   startAuthExpirationDate = (Date) obj;
			}catch(Exception e){
				// A parse failure flags SETTLE_SERV_UNAVAIL for retry without hold and raises the
				// event, then mapping goes on with the literal timestamp.
				log.error(e);
				localOutputStruct.holdOrderAndRaiseEvent = false;
				localOutputStruct.holdReason = "";
				localOutputStruct.internalReturnCode = "SETTLE_SERV_UNAVAIL";
				localOutputStruct.internalReturnFlag = "F";
				localOutputStruct.retryFlag = "Y";
				localOutputStruct.suspendPayment = "Y";

				// Variable Declaration for prepareEventDoc
				String sResponseCode = "SETTLE_SERV_UNAVAIL";
												
				YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,localinStruct,localOutputStruct,sResponseCode,sTranID);
												
				raiseEvent(oCtx,oOrder,localinStruct,localOutputStruct,eventDoc,sTranID);
	         }
		}
		// The date is always written through Date.toString, whichever value was kept.
		localOutputStruct.authorizationExpirationDate	= startAuthExpirationDate.toString();
		localOutputStruct.authorizationId = inDocEle.getAttribute("AuthorizationID");
		localOutputStruct.authReturnCode = inDocEle.getAttribute("AuthReturnCode");
		localOutputStruct.authReturnFlag = inDocEle.getAttribute("AuthReturnFlag");
		localOutputStruct.authReturnMessage = inDocEle.getAttribute("AuthReturnMessage");
		localOutputStruct.PaymentReference1 = localinStruct.paymentReference1 ;
		localOutputStruct.PaymentReference2 = localinStruct.paymentReference2 ;
		localOutputStruct.PaymentReference3 = localinStruct.paymentReference3 ;
		localOutputStruct.requestID = inDocEle.getAttribute("RequestId");
		localOutputStruct.tranReturnCode = inDocEle.getAttribute("TranReturnCode");
		localOutputStruct.tranReturnFlag = inDocEle.getAttribute("TranReturnFlag");
		localOutputStruct.tranReturnMessage = inDocEle.getAttribute("TranReturnMessage");
		localOutputStruct.tranType = inDocEle.getAttribute("ChargeType");
		// Like the authorization mapper, this writes the reply's ChargeType back into the caller's
		// input struct.
		localinStruct.chargeType = inDocEle.getAttribute("ChargeType");		
		
		localOutputStruct.DisplayPaymentReference1 = "";
		
		if("ACCEPT".equalsIgnoreCase(strAuthReturnFlag)){
			log.debug("******** I Am In Accept Case *********");
			// On ACCEPT, both amounts repeat the requested amount, not reply values: a refund of
			// -20.0 gives -20.0 for both. The other branches leave both amounts at the struct
			// default.
			localOutputStruct.authorizationAmount = localinStruct.requestAmount;
			localOutputStruct.tranAmount = localinStruct.requestAmount;
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "APPROVED";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			localOutputStruct.suspendPayment = "N";	
		}
		else if("ERROR".equalsIgnoreCase(strAuthReturnFlag))
		{
			log.debug("******** I Am In Error Case *********");
			// ERROR: no hold, retry after the PYMNT_RETRY_OFFSET hours from now, and suspend with
			// "B" for refunds or "Y" for charges.
			localOutputStruct.holdOrderAndRaiseEvent = false;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "SETTLE_SERV_UNAVAIL";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "Y";
			if(isRefund){
				localOutputStruct.suspendPayment ="B";
			}else{
				localOutputStruct.suspendPayment = "Y";
			}
			localOutputStruct.tranRequestTime="25000101000000";
			localOutputStruct.authTime="25000101000000";
			
			// The retry date is set before the alert is built, but prepareEventDoc does not copy
			// collectionDate into the alert.
			Date collectionDate = getCollectionRetryDate(env);
			localOutputStruct.collectionDate = collectionDate;
			
			// Variable Declaration for prepareEventDoc
			String sResponseCode = "SETTLE_SERV_UNAVAIL";
											
			YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,localinStruct,localOutputStruct,sResponseCode,sTranID);
											
			raiseEvent(oCtx,oOrder,localinStruct,localOutputStruct,eventDoc,sTranID);
		}
		else if("REJECT".equalsIgnoreCase(strAuthReturnFlag))
		{
			log.debug("******** I Am In Reject Case *********");
			// REJECT: hold and no retry, reported as SETTLE_HARD_DECLINE. No retry date is set,
			// unlike ERROR.
			localOutputStruct.holdOrderAndRaiseEvent = true;
			localOutputStruct.holdReason = "";
			localOutputStruct.internalReturnCode = "SETTLE_HARD_DECLINE";
			localOutputStruct.internalReturnFlag = "F";
			localOutputStruct.retryFlag = "N";
			if(isRefund){
				localOutputStruct.suspendPayment ="B";
			}else{
				localOutputStruct.suspendPayment = "Y";
			}
			localOutputStruct.tranRequestTime="25000101000000";
			localOutputStruct.authTime="25000101000000";

			// Variable Declaration for prepareEventDoc
			String sResponseCode = "SETTLE_HARD_DECLINE";
												
			YFCDocument eventDoc = prepareEventDoc(oCtx,oOrder,localinStruct,localOutputStruct,sResponseCode,sTranID);
												
			raiseEvent(oCtx,oOrder,localinStruct,localOutputStruct,eventDoc,sTranID);
		}
		log.debug("*************Settlement Completed**********");
		return localOutputStruct;
	}
	
	/*
	 * Service is used to post the Fraud Hold Resolution Message Details
	 * Called by collectionCreditCard after an authorization response
	 */
private void postMsgToFraudResolutionSyncService(YFSEnvironment env,	Document inDoc, YFSExtnPaymentCollectionInputStruct inStruct) {
		
		// Stamps the order identity onto the reply's root element and posts that same document.
		// Failures are only logged, so this posting never changes the collection result.
		String strOrderHeaderKey = inStruct.orderHeaderKey;
		String strOrderNo = inStruct.orderNo;
		String strDocumentType = inStruct.documentType;
		String strEnterpriseCode = inStruct.enterpriseCode;
		
		log.debug("*****************OrderHeaderKey"+strOrderHeaderKey);
		Element eleDoc = inDoc.getDocumentElement();
		// This changes the caller's docFromWS in place, adding four attributes to its root.
		XMLUtil.setAttribute(eleDoc, "OrderHeaderKey", strOrderHeaderKey);
		XMLUtil.setAttribute(eleDoc, "OrderNo", strOrderNo);
		XMLUtil.setAttribute(eleDoc, "DocumentType", strDocumentType);
		XMLUtil.setAttribute(eleDoc, "EnterpriseCode", strEnterpriseCode);
		
		try{
			CommonUtil.invokeService(env, "TWCCPostFraudHoldResolutionSyncService", inDoc);
		}
		catch (Exception e) {
			// Any exception from the service is logged and swallowed, so authorization still
			// returns its mapped struct.
			log.error(e);
			log.info("Fraud Hold Resolution Queue missing");
		}
		
	}
	
	
/**
 * Raises COLLECTION_FAILED against the order's header buffer, but only when the bridge says the
 * event is configured as required for this transaction id. Otherwise the call does nothing.
 */
private void raiseEvent(YFSContext oCtx,YFS_Order_Header oOrder,YFSExtnPaymentCollectionInputStruct paymentInputStruct,YFSExtnPaymentCollectionOutputStruct paymentOutputStruct,YFCDocument eventDoc,String sTranID)
{
	boolean bEventReqd = bridge.isRaiseEventRequired(oCtx, sTranID, "COLLECTION_FAILED");
							
	if(bEventReqd)
	{
		YFCDataBuf sKeyData = oOrder.getOrderHeaderBuf(oCtx);						
		bridge.raiseEvent(oCtx, sKeyData, eventDoc, sTranID, "COLLECTION_FAILED");
	}
}
/**
 * Builds an Order element with identity attributes and a CollectionFailureDetails child that
 * records the failure code next to the current input and output struct values. It reads the output
 * struct as it is now, so callers set the flags first.
 */
private YFCDocument prepareEventDoc(YFSContext oCtx,YFS_Order_Header oOrder,YFSExtnPaymentCollectionInputStruct paymentInputStruct,YFSExtnPaymentCollectionOutputStruct paymentOutputStruct,String sResponseCode,String sTranID)
{
	log.debug("TWCCCollectionCreditCardUEImpl :: prepareEventDoc :: input sResponseCode :: "+sResponseCode);
	Document eventDoc = null;
	
	eventDoc = XMLUtil.createDocument("Order");
	// Root stays null when the created document counts as void; then no attributes are added and
	// an empty document is wrapped.
	Element root = null;
	if(!YFCCommon.isVoid(eventDoc))
	{
		root = eventDoc.getDocumentElement();
	}
	if(root!= null) 
	{
		//Forming document corresponding to root "Order" Element	   	
	  	root.setAttribute("OrderHeaderKey", paymentInputStruct.orderHeaderKey);
	  	root.setAttribute("OrderNo", paymentInputStruct.orderNo);
	  	root.setAttribute("EnterpriseCode", paymentInputStruct.enterpriseCode);
	  	root.setAttribute("DocumentType", paymentInputStruct.documentType);
	  	
	  	//Forming document corresponding to child "CollectionFailureDetails" of root "Order" Element
	  	Element failureDetails = XMLUtil.createChild(root,"CollectionFailureDetails");
	  	// sResponseCode is the failure reason passed in, separate from the struct's
	  	// internalReturnCode, though callers pass the same text.
	  	failureDetails.setAttribute("FailureReasonCode",sResponseCode);
	  	failureDetails.setAttribute("AuthReturnCode",paymentOutputStruct.authReturnCode);
	  	failureDetails.setAttribute("AuthReturnFlag",paymentOutputStruct.authReturnFlag);
	  	failureDetails.setAttribute("AuthReturnMessage",paymentOutputStruct.authReturnMessage);
	  	// ChargeType and the later tranType attribute both take the output struct's tranType.
	  	failureDetails.setAttribute("ChargeType",paymentOutputStruct.tranType);
	  	failureDetails.setAttribute("CreditCardExpDate",paymentInputStruct.creditCardExpirationDate);
	  	failureDetails.setAttribute("CreditCardName",paymentInputStruct.creditCardName);
	  	failureDetails.setAttribute("CreditCardNo",paymentInputStruct.creditCardNo);
	  	failureDetails.setAttribute("CreditCardType",paymentInputStruct.creditCardType);
	  	String strholdOrderAndRaiseEvent;
	  	// The boolean flag is written as the text "true" or "false".
	  	if(paymentOutputStruct.holdOrderAndRaiseEvent)
	  	{
	  		strholdOrderAndRaiseEvent = "true";
	  	}
	  	else
	  	{
	  		strholdOrderAndRaiseEvent = "false";
	  	}
	  	failureDetails.setAttribute("HoldOrderAndRaiseEvent",strholdOrderAndRaiseEvent); 
	  	failureDetails.setAttribute("HoldReason",paymentOutputStruct.holdReason);
	  	failureDetails.setAttribute("InternalReturnCode",paymentOutputStruct.internalReturnCode); 
	  	failureDetails.setAttribute("InternalReturnFlag",paymentOutputStruct.internalReturnFlag); 
	  	failureDetails.setAttribute("InternalReturnMessage",paymentOutputStruct.internalReturnMessage);
	  	failureDetails.setAttribute("PaymentReference1",paymentOutputStruct.PaymentReference1);
		failureDetails.setAttribute("PaymentReference2",paymentOutputStruct.PaymentReference2);
		failureDetails.setAttribute("PaymentReference3",paymentOutputStruct.PaymentReference3);
		failureDetails.setAttribute("PaymentType",paymentInputStruct.paymentType);
		// Amounts are written with Double.toString, so 10 becomes "10.0".
		failureDetails.setAttribute("RequestAmount",Double.toString(paymentInputStruct.requestAmount));
		failureDetails.setAttribute("TranAmount",Double.toString(paymentOutputStruct.tranAmount));  	
		failureDetails.setAttribute("TranRequestTime",paymentOutputStruct.tranRequestTime);
		failureDetails.setAttribute("TranReturnCode",paymentOutputStruct.tranReturnCode);
		failureDetails.setAttribute("TranReturnFlag",paymentOutputStruct.tranReturnFlag);
		failureDetails.setAttribute("TranReturnMessage",paymentOutputStruct.tranReturnMessage);
		failureDetails.setAttribute("tranType",paymentOutputStruct.tranType);
	}
	// The DOM document is wrapped as a YFCDocument because the bridge's raiseEvent and callers'
	// getChildElement work with the YFC API.
	YFCDocument yfcEventDoc = YFCDocument.getDocumentFor(eventDoc);
	log.debug("TWCCCollectionCreditCardUEImpl :: prepareEventDoc :: output :: "+yfcEventDoc.getDocumentElement());
	return yfcEventDoc;
}


	
	/**
	 * Current time plus the offset in hours, in milliseconds: an offset of 4 adds 14,400,000 ms.
	 * With offset 0 the result is now.
	 */
	private Date getCollectionRetryDate(YFSEnvironment env)
	{
		Date collRetryDate = new Date();
		int iCollRetryOffset = getCollectionRetryOffset(env);
		collRetryDate.setTime(collRetryDate.getTime()+ iCollRetryOffset*1000*60*60);
		return collRetryDate;
	}
	
	private int getCollectionRetryOffset(YFSEnvironment env)
	{
		// Defaults to 0 when no COLLECTION entry exists under PYMNT_RETRY_OFFSET or its
		// description is empty.
		int iCollRetryOffset = 0;
		Document commonCodeInDoc = prepareCommonCodeInDoc("PYMNT_RETRY_OFFSET");
		Document commonCodeOutDoc = CommonUtil.invokeAPI(env, "getCommonCodeList", commonCodeInDoc);
			
		NodeList ndlCommonCode = commonCodeOutDoc.getElementsByTagName("CommonCode");
		int iCommonCodeLen = ndlCommonCode.getLength();
			
		for(int iCounter = 0; iCounter < iCommonCodeLen; iCounter++)
		{
			Element eleCommonCode = (Element)ndlCommonCode.item(iCounter);
			String strCodeValue = eleCommonCode.getAttribute("CodeValue");
			// The first CodeValue equal to COLLECTION, with no regard to case, is used and the
			// loop stops. A non-numeric description throws NumberFormatException to the caller.
			if("COLLECTION".equalsIgnoreCase(strCodeValue))
			{
				String strCodeShortDesc = eleCommonCode.getAttribute("CodeShortDescription");
				if(!YFCCommon.isVoid(strCodeShortDesc))
				{
					iCollRetryOffset = Integer.parseInt(strCodeShortDesc);
				}
				break;
			}
		}
		
		return iCollRetryOffset;
	}
	
	/**
	 * Builds the minimal getCommonCodeList input, filtered only by CodeType. It serves both the
	 * postponement-hours lookup and the retry-offset lookup.
	 */
	private Document prepareCommonCodeInDoc(String strCodeType)
	{
		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element eleCommonCodeIn = commonCodeInDoc.getDocumentElement();
		
		eleCommonCodeIn.setAttribute("CodeType", strCodeType);
		
		return commonCodeInDoc;
	}
	/* Checks if any order status with a quantity is below shipped (3700)*/
	private boolean determineIsPartialShipment(YFSEnvironment env, String inputOrderHeaderKey)
	{
		// Returns true when the order's statuses still hold a positive quantity in any status
		// below 3700. It returns false when getOrderList does not find exactly one order.
		boolean answer = false;
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialShipment :: Started");
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialShipment :: Input OHK ::" +inputOrderHeaderKey);
		
		Document getOrderListInputDoc = XMLUtil.createDocument("Order");
		Element getOrderListInputEle = getOrderListInputDoc.getDocumentElement();
		getOrderListInputEle.setAttribute("OrderHeaderKey", inputOrderHeaderKey);
		
		// The output template limits the getOrderList reply to the record count and each order's
		// OrderStatus elements.
		Document getOrderListTemplateDoc = XMLUtil.createDocument("OrderList");
		Element getOrderListTemplateEle = getOrderListTemplateDoc.getDocumentElement();
		getOrderListTemplateEle.setAttribute("TotalNumberOfRecords", "");
		
		Element getOrderListTempOrderEle = XMLUtil.createChild(getOrderListTemplateEle, "Order");
		
		Element getOrderListTempOrderStatusesEle = XMLUtil.createChild(getOrderListTempOrderEle, "OrderStatuses");
		
		XMLUtil.createChild(getOrderListTempOrderStatusesEle, "OrderStatus");
			
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialShipment :: calling getOrderList");
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialShipment :: with Input :: "+getOrderListInputDoc);
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialShipment :: and Template :: "+getOrderListTemplateDoc);
		Document getOrderListOutputDoc = CommonUtil.invokeAPI(env, getOrderListTemplateDoc, "getOrderList", getOrderListInputDoc);
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialShipment :: getOrderList API Output :: "+getOrderListOutputDoc);
		
		if(getOrderListOutputDoc!=null)
		{
			Element getOrderListOutputEle = getOrderListOutputDoc.getDocumentElement();
			if(getOrderListOutputEle!=null)
			{
				String outTotalNumberOfRecordsStr = getOrderListOutputEle.getAttribute("TotalNumberOfRecords");
				int outTotalNumberOfRecordsInt = Integer.parseInt(outTotalNumberOfRecordsStr);
				// Zero orders or more than one order both return false, so only a single matched
				// order is examined.
				if(outTotalNumberOfRecordsInt!=1)
				{
					return answer;
				}
				
				Element getOrderListOutOrderEle = XMLUtil.getChildElement(getOrderListOutputEle, "Order");
				if(getOrderListOutOrderEle!=null)
				{
					Element getOrderListOutOrderStatusesEle = XMLUtil.getChildElement(getOrderListOutOrderEle, "OrderStatuses");
					if(getOrderListOutOrderStatusesEle!=null)
					{
						NodeList getOrderListOutOrderStatusNL = getOrderListOutOrderStatusesEle.getElementsByTagName("OrderStatus");
						for (int i=0;i<getOrderListOutOrderStatusNL.getLength();++i)
						{
							Element eachOrderStatusEle = (Element)getOrderListOutOrderStatusNL.item(i);
							String statusStr = eachOrderStatusEle.getAttribute("Status");
							String statusQtyStr = eachOrderStatusEle.getAttribute("StatusQty");
							// Status and StatusQty are parsed as numbers, so an empty or
							// non-numeric value throws NumberFormatException.
							double statusDbl = Double.parseDouble(statusStr);
							double statusQtyDbl = Double.parseDouble(statusQtyStr);
							double statusShippedDbl = Double.parseDouble("3700");
							// Status 3350 with quantity 2 sets true. Status 3700 or higher, or
							// quantity 0, is ignored. The loop never breaks, so one hit is enough.
							if(statusDbl<statusShippedDbl && statusQtyDbl>0.00)
							{
								answer = true;
							}
						}
					}
					
				}
				
			}
			
		}
		log.debug("*************** ANSWER returned from method determineIsPartialShipment (param hdrkey) : " +answer);
		return answer;
	}
	
	
	/* Cancels the order when no line is beyond status 1500*/
	
	 public Document cancelOrderBy_orderMonitor(YFSEnvironment env, Document inXML) {

		 //Convert input Document to YFCDocument
		 YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);

		 // Takes the first Order element anywhere in the input and reads its key, enterprise and
		 // document type.
		 YFCNodeList<YFCElement> orderNodeList = inputDoc.getElementsByTagName("Order");

		 YFCElement orderEle = null;
		 //Get OrderHeaderElement from nodeList

		 if (!YFCCommon.isVoid(orderNodeList)) orderEle = orderNodeList.item(0);

		 //Extract Order details from element
		 String strOrderHeaderKey = orderEle.getAttribute("OrderHeaderKey");
		 String strEnterpriseCode = orderEle.getAttribute("EnterpriseCode");
		 String strDocumentType = orderEle.getAttribute("DocumentType");

		 Document orderInDoc = XMLUtil.createDocument("Order");
		 Element root = orderInDoc.getDocumentElement();
		 root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		 // getOrderLineList runs with only OrderHeaderKey set. The same document is later extended
		 // into the changeOrder input.
		 Document ordLineListDoc = CommonUtil.invokeAPI(env, "getOrderLineList",orderInDoc);
		 ArrayList<Element> ordLine = (ArrayList<Element>) FenlatiaXMLUtil.getElementsByTagName(ordLineListDoc.getDocumentElement(), "OrderLine");
		 
		 
		 for (Element line : ordLine) {
			 
			 // MaxLineStatus is parsed as an int, so a non-integer value throws
			 // NumberFormatException.
			 int status = Integer.parseInt(line.getAttribute("MaxLineStatus"));
			 // The first line above 1500 stops the method. It returns the request document, which
			 // holds only the key, and no cancellation happens.
			 if (status > 1500) {
		log.debug("*********Order not Cancelled as line status is not before or equal to scheduled, order header key = " +strOrderHeaderKey+", Line order header key = "+line.getAttribute("OrderLineKey"));
		return orderInDoc;	
			 }
		 }
			 
		 // Reached only when every line is at 1500 or below, or when there are no lines. The
		 // document then becomes a whole-order cancel with Override Y.
		 root.setAttribute("EnterpriseCode", strEnterpriseCode);
		 root.setAttribute("DocumentType", strDocumentType);
		 root.setAttribute("Action", "CANCEL");
		 root.setAttribute("Override", "Y");
		 root.setAttribute("ModificationReasonCode", "cancelOrderBy_orderMonitors");

		 
			//Call changeOrder API to Cancel the Order
		log.debug("*********Order Cancelled**********");
		 // Returns the changeOrder output, not the request document that the early-return path
		 // returns.
		 return CommonUtil.invokeAPI(env, "changeOrder",orderInDoc);
		 
	}
	/**
	 * Returns true in two cases. First, when more than one shipment exists and any of them is in
	 * status 1100 or 1400. Second, when there is more than one SHIPMENT invoice and the requested
	 * amount is below their uncollected total. A single shipment returns false at once.
	 */
	private boolean determineIsPartialInvoice(YFSEnvironment env, String inputOrderHeaderKey,Double dblRequestChargeAmount)
	{
		boolean isChargeConsolidationRequired = false;
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: Started : Input OHK ::" +inputOrderHeaderKey);
		/*--------------------------------------------------------------------------------
		 * It will check if any of the Shipments are in Shipment Status 1100 or 1400
		 ---------------------------------------------------------------------------------*/
		Document getShipmentListInputDoc = XMLUtil.createDocument("Shipment");
		Element shipmentInputEle = getShipmentListInputDoc.getDocumentElement();
		Element shipmentLinesInputEle = XMLUtil.createChild(shipmentInputEle, "ShipmentLines");
		Element shipmentLineInputEle = XMLUtil.createChild(shipmentLinesInputEle, "ShipmentLine");
		// Shipments are found through their lines' OrderHeaderKey, so any shipment with a line
		// from this order counts.
		shipmentLineInputEle.setAttribute("OrderHeaderKey", inputOrderHeaderKey);
		
		
		// The template limits the reply to the count and each shipment's status, key and number.
		Document getShipmentListTempDoc = XMLUtil.createDocument("Shipments");
		Element ShipmentsTemplateEle = getShipmentListTempDoc.getDocumentElement();
		ShipmentsTemplateEle.setAttribute("TotalNumberOfRecords", "");
		
		Element ShipmentsTemplateEl = XMLUtil.createChild(ShipmentsTemplateEle, "Shipment");
		ShipmentsTemplateEl.setAttribute("Status", "");
		ShipmentsTemplateEl.setAttribute("ShipmentKey", "");
		ShipmentsTemplateEl.setAttribute("ShipmentNo", "");
		
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: calling getShipmentList");
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: with Input :: "+getShipmentListInputDoc);
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: and Template :: "+getShipmentListTempDoc);
		Document getShipmentListOutputDoc = CommonUtil.invokeAPI(env, getShipmentListTempDoc, "getShipmentList", getShipmentListInputDoc);
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: getShipmentList API Output :: "+getShipmentListOutputDoc);
		
		if(getShipmentListOutputDoc!=null)
		{
			Element getShipmentListOutputEle = getShipmentListOutputDoc.getDocumentElement();
			log.debug(" ******* Displaying shipment list on the order ******* :  "+getShipmentListOutputEle);
			
			if(getShipmentListOutputEle!=null)
			{
				String totalNumberOfShipmentstr = getShipmentListOutputEle.getAttribute("TotalNumberOfRecords");
				int totalNumberOfShipmentstrInt = Integer.parseInt(totalNumberOfShipmentstr);
				// Exactly one shipment returns false without the invoice check. Zero shipments go
				// on to the invoice check.
				if(totalNumberOfShipmentstrInt == 1){
					//Only one shipment, so no charge consolidation is required
					log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: Inside If Total Shipments 1");
					return isChargeConsolidationRequired;
				}else if (totalNumberOfShipmentstrInt>1){
					log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: Inside If Total Shipments > 1");
					NodeList shipmentNL = getShipmentListOutputEle.getElementsByTagName("Shipment");
					for (int i=0;i<shipmentNL.getLength();++i)
					{
						Element shipmentEle = (Element)shipmentNL.item(i);
						String statusStr = shipmentEle.getAttribute("Status");
						log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: shipmentStatus : "+statusStr);
						// Status is trimmed and compared as text, so " 1100 " matches. The first
						// match returns true at once.
						if(statusStr.trim().equalsIgnoreCase("1100") ||statusStr.trim().equalsIgnoreCase("1400")){
							isChargeConsolidationRequired = true;
							return isChargeConsolidationRequired ;
						}
					}
				}
			}
		}
		
		/*------------------------------------------------------------------------------------------------------------------	
		 * When there is more than one shipment invoice, compares the requested charge amount with the total invoiced
		 *  amount that is not yet collected. Charge consolidation is required if the requested amount is less.
		 --------------------------------------------------------------------------------------------------------------------*/
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: Started : OrderInvoiceList Input OHK ::" +inputOrderHeaderKey);
		// Running totals over all invoices. The per-invoice values are reset at the start of each
		// pass.
		double totalInvAmt = 0.00;
		double totalInvCollAmt = 0.00;
		String invAmtStr = "0.00";
		String invCollAmtStr ="0.00";
		double invAmtD = 0.00;
		double invCollAmtD = 0.00;
		
		Document getOrderInvoiceListInputDoc = XMLUtil.createDocument("OrderInvoice");
		Element orderInvoiceInputEle = getOrderInvoiceListInputDoc.getDocumentElement();
		orderInvoiceInputEle.setAttribute("OrderHeaderKey", inputOrderHeaderKey);
		// Only invoices of type SHIPMENT are counted.
		orderInvoiceInputEle.setAttribute("InvoiceType", "SHIPMENT");
		
		Document getOrderInvoiceListTempDoc = XMLUtil.createDocument("OrderInvoiceList");
		Element orderInvoiceListTempEle = getOrderInvoiceListTempDoc.getDocumentElement();
		orderInvoiceListTempEle.setAttribute("TotalNumberOfRecords", "");
		
		Element orderInvoiceTemplateEl = XMLUtil.createChild(orderInvoiceListTempEle, "OrderInvoice");
		orderInvoiceTemplateEl.setAttribute("InvoiceNo", "");
		orderInvoiceTemplateEl.setAttribute("OrderNo", "");
		orderInvoiceTemplateEl.setAttribute("InvoiceKey", "");
		orderInvoiceTemplateEl.setAttribute("TotalAmount", "");
		orderInvoiceTemplateEl.setAttribute("AmountCollected", "");
		orderInvoiceTemplateEl.setAttribute("ShipNode", "");
		
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: calling getOrderInvoiceList");
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: with Input :: "+getOrderInvoiceListInputDoc);
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: and Template :: "+getOrderInvoiceListTempDoc);
		Document getOrderInvoiceListOutputDoc = CommonUtil.invokeAPI(env, getOrderInvoiceListTempDoc, "getOrderInvoiceList", getOrderInvoiceListInputDoc);
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: getOrderInvoiceList API Output :: "+getOrderInvoiceListOutputDoc);
		
		if(getOrderInvoiceListOutputDoc!=null)
		{
			Element getOrderInvoiceListOutputEle = getOrderInvoiceListOutputDoc.getDocumentElement();
			if(getOrderInvoiceListOutputEle!=null)
			{
				String totalNumberOfOrderInvoicestr = getOrderInvoiceListOutputEle.getAttribute("TotalNumberOfRecords");
				int totalNumberOfOrderInvoiceInt = Integer.parseInt(totalNumberOfOrderInvoicestr);
				// The invoice check only runs with more than one invoice. With zero or one the
				// method returns false.
				if(totalNumberOfOrderInvoiceInt >1){
					log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: Inside OrderInvoice List");
					NodeList orderInvoiceNL = getOrderInvoiceListOutputEle.getElementsByTagName("OrderInvoice");
					for (int i=0;i<orderInvoiceNL.getLength();++i)
					{
						Element orderInvoiceEle = (Element)orderInvoiceNL.item(i);
						invAmtStr = "0.00";
						invCollAmtStr = "0.00";
						invAmtD = 0.00;
						invCollAmtD = 0.00;
						invCollAmtStr = orderInvoiceEle.getAttribute("AmountCollected");
						invAmtStr = orderInvoiceEle.getAttribute("TotalAmount");
						// Empty amounts count as zero, and only positive amounts are added, so
						// negative totals or collections never lower the sums.
						if(invCollAmtStr!=null && invCollAmtStr.trim().length()>0){
							invCollAmtD = Double.parseDouble(invCollAmtStr);
						}
						if(invAmtStr!=null && invAmtStr.trim().length()>0){
							invAmtD = Double.parseDouble(invAmtStr);
						}
						if(invCollAmtD>0.00){
							totalInvCollAmt+=invCollAmtD;
						}
						if(invAmtD>0.00){
							totalInvAmt+=invAmtD;
						}
					}
					
					log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: total Inv amount : "+totalInvAmt);
					log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: total Inv collected amount : "+totalInvCollAmt);
					log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: Request amount : "+dblRequestChargeAmount);
					// Exact double comparison of the difference. For example, totals of 150.0
					// invoiced and 150.0 collected give 0.0 and return false.
					if(totalInvAmt - totalInvCollAmt==0.00){
						//All invoices are fully collected, hence no charge consolidation
						isChargeConsolidationRequired=false;
						return isChargeConsolidationRequired;
					}else if(dblRequestChargeAmount < Math.round((totalInvAmt - totalInvCollAmt)*100.0)/100.0){
						log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice :: inside condition dblRequestChargeAmount < (totalInvAmt - totalInvCollAmt : ");
						isChargeConsolidationRequired=true;
						return isChargeConsolidationRequired;
					}
				}
			}
		}
		log.debug("TWCCCollectionCreditCardUEImpl :: determineIsPartialInvoice : isCharge consolidation flag returned : "+isChargeConsolidationRequired);
		// False when no shipment rule fired and the invoice check did not find the request smaller
		// than the uncollected total.
		return isChargeConsolidationRequired;
	}
	
}
