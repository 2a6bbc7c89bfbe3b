/*
 * Resolves open order alerts once an order's payment status shows the order is paid. resolveAlerts
 * reads PaymentStatus from the order root. For PAID or Collected, compared without regard to case,
 * it lists the order's open exceptions through getExceptionListForOrder. It then calls
 * resolveException for each exception whose QueueId appears in
 * TWCCConstants.alertToResolveOnPaymentStatus. It returns the output of the last resolveException
 * call, or null when no alert was resolved or the status did not qualify.
 */
package com.jalleno.oms.payment.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCResolveAlertsOnPaymentStatus implements YIFCustomApi {
	
	private YFCLogCategory logger = YFCLogCategory.instance(TWCCResolveAlertsOnPaymentStatus.class);
	/**
	 * Holds the key of the inbox record being processed and is overwritten on each loop pass, so
	 * it is shared by all calls on the same instance.
	 */
	String inboxKey = null;
	
	public Document resolveAlerts(YFSEnvironment env, Document inXML)
			throws Exception {

		Document resExResult = null;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input to TWCCResolveAlertsOnPaymentStatus resolveAlerts *** " + XMLUtil.getXMLString(inXML));
		YFCElement orderEle = inputDoc.getDocumentElement();
		String orderNo = orderEle.getAttribute("OrderNo");
		String paymentStatus =orderEle.getAttribute("PaymentStatus");
		logger.debug("TWCCResolveAlertsOnPaymentStatus->resolveAlerts(): payment status:" + paymentStatus 
				+ " Oder No:" + orderNo);
		
		// Any other payment status skips the exception lookup entirely and returns null.
		if(paymentStatus.equalsIgnoreCase("PAID") || paymentStatus.equalsIgnoreCase("Collected")) {
			
			//GetExceptionList API
			Document exceptionReqDoc = XMLUtil.createDocument("Inbox");
			Element exceptionReqEle = exceptionReqDoc.getDocumentElement();
			exceptionReqEle.setAttribute("OrderNo", orderNo);
			exceptionReqEle.setAttribute("Status","OPEN");
			Document inbExceptionList = CommonUtil.invokeAPI(env,"getExceptionListForOrder",exceptionReqDoc);
			NodeList inbExNodeList = inbExceptionList.getDocumentElement().getElementsByTagName("Inbox");
			int iNumElements = inbExNodeList.getLength();
			// The configured queue list is matched by exact string, so QueueId comparison is
			// case-sensitive.
			List<String> alertQueueList = Arrays.asList(TWCCConstants.alertToResolveOnPaymentStatus);
			for(int i=0;i<iNumElements;i++) {		
		    	Element eleInbx = (Element) inbExNodeList.item(i);
		    	inboxKey = eleInbx.getAttribute("InboxKey");
		    	String queueId = eleInbx.getAttribute("QueueId");
		    	logger.debug("TWCCResolveAlertsOnPaymentStatus->resolveAlerts(): inboxKey: " + inboxKey 
		    	+ " Order No: " + eleInbx.getAttribute("OrderNo") + " ExceptionType:" + queueId);
		    	
		    	// Exceptions from queues not in the configured list stay open.
		    	if(alertQueueList.contains(queueId)){
		    		//Invoke resolve exception
			    	Document resolutionDetDoc = XMLUtil.createDocument("ResolutionDetails");
				    Element eleResDetail = resolutionDetDoc.getDocumentElement();
				    Element inboxEle = XMLUtil.createChild(eleResDetail, "Inbox");
				    inboxEle.setAttribute("OrderNo", orderNo);
				    inboxEle.setAttribute("InboxKey", inboxKey);
				    inboxEle.setAttribute("QueueId", queueId);
				    // A YFSException from resolveException is rethrown with error code
				    // ResolveException_Error and the original message. Processing stops at the
				    // first failure, so alerts later in the list stay unresolved.
				    try {
			    	   resExResult = CommonUtil.invokeAPI(env,"resolveException",resolutionDetDoc);
			    	   logger.debug("TWCCResolveAlertsOnPaymentStatus->resolveAlerts(): resolutionDetDoc :" + XMLUtil.getXMLString(resolutionDetDoc));
				    } catch (YFSException e) {
						YFSException yfse = new YFSException();
						yfse.setErrorCode("ResolveException_Error");
						yfse.setErrorDescription(e.getMessage());
						throw yfse;
					}
		    	  }
		}
		}
		return resExResult;
	}

	public void setProperties(Properties props) throws Exception {		
	//Not using
	}
}
