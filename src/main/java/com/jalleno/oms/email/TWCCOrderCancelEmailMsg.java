/*
 * Builds the message for an order cancellation email. It turns the input Order into a
 * getOrderDetails input, either by OrderHeaderKey or by OrderNo, EnterpriseCode and DocumentType.
 * It calls getOrderDetails with a fixed output template, then stamps the NotificationType given
 * through setProperties onto the result. For one notification type it also copies the ReasonCode
 * of the input's OrderAudit. It drops result lines that are absent from the input and, on the
 * lines kept, reduces several status 9000 entries to the latest. The type sits in an instance
 * field, so setProperties must run first.
 */
package com.jalleno.oms.email;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.math.BigInteger;
import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCOrderCancelEmailMsg implements YIFCustomApi{


	private static YFCLogCategory LOGGER = YFCLogCategory
	.instance(TWCCOrderCancelEmailMsg.class);

	private String notificationType = "";

	Properties emailArguments = new Properties();

	/**
	 * A null argument keeps the current Properties, which start out empty, so NotificationType
	 * then reads as null.
	 */
	public void setProperties(Properties propArg) throws Exception {

		if (propArg != null) {

			this.emailArguments = propArg;

		}

	}


	public Document buildCancelEmailMsg(YFSEnvironment env, Document inXML)
	throws Exception {

		LOGGER.debug("TWCCOrderCancelEmailMsg :: Started");

		notificationType = this.emailArguments.getProperty("NotificationType");


		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);

		YFCElement inputRootEle = inputDoc.getDocumentElement();


		YFCDocument emailMsg =null;


		if (inputDoc != null) {

			// If the input root is not Order, this stays an empty Order element and is sent as is.
			YFCDocument getOrdDetInPut = YFCDocument.createDocument("Order");

			YFCElement inputOrdEle = getOrdDetInPut.getDocumentElement();


			if("Order".equalsIgnoreCase(inputDoc.getDocumentElement().getNodeName())){

				LOGGER.debug("TWCCOrderCancelEmailMsg :: Input Root Element Is :: <Order>");

				String salesOHK = inputDoc.getDocumentElement().getAttribute("OrderHeaderKey");


				// A key of five characters or fewer after trimming, such as "12345", counts as
				// missing, so the order is looked up by number instead.
				if(salesOHK==null || salesOHK.trim().length()<=5){

					String salesOrderNo = inputDoc.getDocumentElement().getAttribute("OrderNo");

					String enterpriseCode = inputDoc.getDocumentElement().getAttribute("EnterpriseCode");

					String docType = inputDoc.getDocumentElement().getAttribute("DocumentType");

					// A blank or absent EnterpriseCode or DocumentType gets a fixed default, so
					// only OrderNo is required for this lookup.
					if(enterpriseCode==null ||
							"".equalsIgnoreCase(enterpriseCode.trim())){


						enterpriseCode="FENLATIA.COM";

					}

					if(docType==null ||
							"".equalsIgnoreCase(docType.trim())){

						docType="0001";

					}


					// An OrderNo of three characters or fewer after trimming, with no usable key,
					// leaves nothing to look up, so this throws.
					if(salesOrderNo==null || salesOrderNo.trim().length()<=3){

						YFSException yfse = new YFSException();
						yfse.setErrorCode("Ex_Building_Order_Detail_input");
						yfse.setErrorDescription("Order Header Key and Order No is blank");

						throw yfse;
					}else{

						inputOrdEle.setAttribute("DocumentType", docType);

						inputOrdEle.setAttribute("EnterpriseCode", enterpriseCode);

						inputOrdEle.setAttribute("OrderNo", salesOrderNo);

					}

				}else{

					inputOrdEle.setAttribute("OrderHeaderKey", salesOHK);

				}
			}



			// The named template decides which attributes and children come back, including the
			// Extn and OrderStatuses read below.
			emailMsg  = YFCDocument.getDocumentFor(

					CommonUtil.invokeAPI(env,
							"/global/template/getOrdDetailsExactTargetCancelEmailTemp.xml",
							"getOrderDetails",
							getOrdDetInPut.getDocument()));


			YFCElement emailMsgRoot = emailMsg.getDocumentElement();

			YFCElement extnElement=emailMsgRoot.getChildElement("Extn") ;


			if(extnElement!=null){


				String theExtnIsIntlOrder=extnElement.getAttribute("ExtnIsIntlOrder");

				// For an order flagged international (Y, any case), ExtnIntlOrderEmail replaces
				// CustomerEMailID as the address.
				if("Y".equalsIgnoreCase(theExtnIsIntlOrder) ){

					String theExtnIntlOrderEmail=extnElement.getAttribute("ExtnIntlOrderEmail");

					emailMsgRoot.setAttribute("CustomerEMailID", theExtnIntlOrderEmail);

				}

			}


			if(this.notificationType!=null){

				emailMsgRoot.setAttribute(TWCCConstants.NOTIFICATION_TYPE, this.notificationType);

			}


			// Only this type gets the reason; an empty string is set when the input has no
			// OrderAudit.
			if(this.notificationType!=null && this.notificationType.equalsIgnoreCase("TSD_OMS_Order_Cancellation")){

				LOGGER.debug("TWCCOrderCancelEmailMsg :: Starting check for cancellation reason.");

				String cancellationReason="";

				if(inputRootEle!=null){

					YFCElement orderAuditElement = inputRootEle.getChildElement("OrderAudit");

					if(orderAuditElement!=null){

						LOGGER.debug("TWCCOrderCancelEmailMsg :: CancellationReason :: OrderAudit Element :: "+orderAuditElement);
						cancellationReason = orderAuditElement.getAttribute("ReasonCode");
						LOGGER.debug("TWCCOrderCancelEmailMsg :: Cancelation reason code :: "+cancellationReason);

					}
				}

				emailMsgRoot.setAttribute("CancellationReasonCode", cancellationReason);

			}




			YFCNodeList<YFCElement> ordLineList =  YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", emailMsgRoot);

			YFCElement ordlinesEle = YXPath.getYFCElement("/Order/OrderLines", emailMsgRoot);
			
			String ordLKey="";
			
			YFCElement inputOrdLineExist=null;



			for (YFCElement msgOrdline : ordLineList) {

				ordLKey=msgOrdline.getAttribute("OrderLineKey");

				
				// Each result line is kept only if the input has a line with the same
				// OrderLineKey, so the email lists just the lines sent in.
				inputOrdLineExist = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@OrderLineKey='"+ordLKey+"']", inputRootEle);

				if(inputOrdLineExist ==null){

					ordlinesEle.removeChild(msgOrdline);
					
					LOGGER.debug("/Order/OrderLines/OrderLine[@OrderLineKey='"+ordLKey+"']  Not Exists" );
				}else{
					
					
				
						//Logic to filter multiple cancel status nodes.
						removeOldCancelStatusEle(msgOrdline, ordLKey);
					
					
				}

				// Reset so no key or match carries over to the next line.
				inputOrdLineExist=null;
				ordLKey = "";

			}// End of for 


		}
		
		
		// Without a built message this throws instead of returning null.
		if(emailMsg!=null){
			
			return emailMsg.getDocument();
			
		}else{
			
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Ex_Order_Cancel_Msg_To_ExactTarget_Is_Null");
			yfse.setErrorDescription("Order Cancel Message is Null");

			throw yfse;
		}
		

	}

	/**
	 * Keeps one status 9000 entry per line, the one with the latest StatusDate. Entries A, B and
	 * C, where B is latest: A is held first. B is later, so A is removed and B held. C is not
	 * later, so C is removed. On equal dates the earlier entry stays.
	 */
	private void removeOldCancelStatusEle(YFCElement ordLine, String OLK){
		
		try {
			YFCNodeList<YFCElement> statusList = null;

			YFCElement statuesEl = null;
			
			String strStatusDate ="";
			YFCElement previousStEl= null;
			
			BigInteger currStDateBI = new BigInteger("0"); 
			BigInteger previousStDateBI = new BigInteger("0");
			
			
			// Used in place of a missing StatusDate.
			YFCDate defaultDate = new YFCDate("10000101000000");
			
			
			boolean isFirstStatusEl = true;
			
			if(ordLine != null){
				
				// Matches status 9000 entries whose own OrderLineKey equals the line's key, under
				// the line with that key.
				statusList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[@OrderLineKey='"+OLK+"']/OrderStatuses/OrderStatus[@Status='9000' and @OrderLineKey='"+OLK+"']", ordLine);
				
				statuesEl = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@OrderLineKey='"+OLK+"']/OrderStatuses", ordLine);
				
				LOGGER.verbose("removeOldCancelStatusEle :  "+OLK+ " Status Count "+statusList.getLength());
				
				// With zero or one match there is nothing to reduce.
				if(statusList!=null && statusList.getLength()>1){
					
						for (YFCElement statusEl2 : statusList) {
	
							if(isFirstStatusEl){
								
								previousStEl=statusEl2;
								
								strStatusDate = statusEl2.getDateAttribute("StatusDate",defaultDate).toString();
								
								// The date's text form is parsed as a BigInteger so two dates
								// compare as numbers.
								previousStDateBI = new BigInteger(strStatusDate);
								
								isFirstStatusEl=false;
								
							
							}else{
								
								strStatusDate = statusEl2.getDateAttribute("StatusDate",defaultDate).toString();
								
								currStDateBI = new BigInteger(strStatusDate);
								
								if(currStDateBI.compareTo(previousStDateBI)>0){
									
									LOGGER.verbose("for OLK"+OLK+ "Inside If Date Compare "+currStDateBI+" "+previousStDateBI+" "+currStDateBI.compareTo(previousStDateBI));
									
									previousStDateBI=currStDateBI;
									
									statuesEl.removeChild(previousStEl);
									
									previousStEl=statusEl2;
									
								}else{
									
									LOGGER.verbose("for OLK"+OLK+ "Inside Else Date Compare "+currStDateBI+" "+previousStDateBI+" "+currStDateBI.compareTo(previousStDateBI));
									statuesEl.removeChild(statusEl2);
								}
								
							}
						}
				}
			}
			
		} catch (Exception e) {
			
			// Any failure is printed and swallowed, so the message still goes out with whatever
			// entries were removed up to that point.
			e.printStackTrace();
		}// End of try catch		
	}
}
