/*
 * Finds an order's integration errors from the TWCCProcessInternationalOrder flow on one fixed
 * queue, and reprocesses those whose error code is YFS10003 or OrderNotReceived.
 * autoReprocessPODisposition reads OrderNo and EnterpriseCode and passes them to
 * performGetIntegrationErrorList, which queries getIntegrationErrorList with a narrow output
 * template. Each matching ErrorTxnId goes to processErrorTxnId. It fetches the stored input XML
 * through TWCCAutoReprocessFraudDisposition.performGetIntegrationErrorDetails and passes it to
 * performReprocessIntegrationError. The input document is returned unchanged, no state is kept
 * between calls, and setProperties ignores its argument.
 */
package com.jalleno.oms.order.po.api;

import com.jalleno.oms.order.api.TWCCAutoReprocessFraudDisposition;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reprocesses the integration errors of an order, using the
 * helper methods of TWCCAutoReprocessFraudDisposition.
 */
public class TWCCAutoReprocessPODisposition implements YIFCustomApi {
	
	private static YFCLogCategory log = YFCLogCategory.instance(TWCCAutoReprocessPODisposition.class);
	

	/**
	 * Every path returns inputXML. If OrderNo or EnterpriseCode is missing, the list lookup
	 * returns null and nothing is reprocessed.
	 */
	public Document autoReprocessPODisposition(YFSEnvironment env, Document inputXML){
		
		log.debug("TWCCAutoReprocessPODisposition :: autoReprocessPODisposition :: started");
		log.debug("TWCCAutoReprocessPODisposition :: autoReprocessPODisposition :: inputXML is :: " + XMLUtil.getXMLString(inputXML));

		String strErrorTxnId = "";
		
		Element inputXMLEle = inputXML.getDocumentElement();
		
		String inputOrderNo = inputXMLEle.getAttribute("OrderNo"); //OrderNo
		String inputEnterpriseCode  = inputXMLEle.getAttribute("EnterpriseCode"); //EnterpriseCode
		//perform get integration error list
		Document getIntegrationErrorListOutputDoc = performGetIntegrationErrorList(env, inputOrderNo, inputEnterpriseCode);
		if(getIntegrationErrorListOutputDoc != null){
			
			Element getIntegrationErrorListOutputEle = getIntegrationErrorListOutputDoc.getDocumentElement();
			if(getIntegrationErrorListOutputEle != null){// technically this should not be null...
				
				String strTotalNumberOfRecords = getIntegrationErrorListOutputEle.getAttribute("TotalNumberOfRecords");
				if(!YFCCommon.isStringVoid(strTotalNumberOfRecords)){//if TotalNumberOfRecords  is not null 
					
					// A non-numeric TotalNumberOfRecords makes parseInt throw, and nothing here
					// catches it. A count of zero skips the loop.
					Integer dblTotalNumberOfRecords = Integer.parseInt(strTotalNumberOfRecords);
					if(dblTotalNumberOfRecords >= 1){//if TotalNumberOfRecords is equal to or greater than 1
						
						//perform for each ErrorCode
						NodeList integrationErrorNl = getIntegrationErrorListOutputEle.getElementsByTagName("IntegrationError");
						// getElementsByTagName matches IntegrationError elements at any depth
						// under the root, in document order.
						for(int i=0; i<integrationErrorNl.getLength(); i++){
							Element integrationErrorEle = (Element) integrationErrorNl.item(i);
							if(integrationErrorEle != null){
								String errorCode = integrationErrorEle.getAttribute("ErrorCode");
								// The match is case-insensitive. Errors with any other code are
								// left as they are, and each match is reprocessed before the next
								// one is examined.
								if(errorCode.equalsIgnoreCase("YFS10003") || errorCode.equalsIgnoreCase("OrderNotReceived")){
									
									strErrorTxnId = integrationErrorEle.getAttribute("ErrorTxnId");
									log.debug("TWCCAutoReprocessPODisposition :: autoReprocessPODisposition :: ErrorTxnId is ::" + strErrorTxnId);
									//call out the appropriate methods
									processErrorTxnId(env, strErrorTxnId);
									
								}
							}
						}
					}
				}
			}
		}
		return inputXML;
	}

	public void setProperties(Properties properties) throws Exception {
		
	}
	
	
	


	/**
	 * The reprocess call runs even when the details lookup returns null or has no InputXml child;
	 * in that case it gets an empty input string.
	 */
	public void processErrorTxnId(YFSEnvironment env, String strErrTranID){
		
		String strInputXMLOfIntegError = "";
		Document getIntegrationErrorDetailsOutputDoc = TWCCAutoReprocessFraudDisposition.performGetIntegrationErrorDetails(env, strErrTranID);
		if(getIntegrationErrorDetailsOutputDoc != null){
			Element getIntegrationErrorDetailsOutputEle = getIntegrationErrorDetailsOutputDoc.getDocumentElement();
			if(getIntegrationErrorDetailsOutputEle != null){
				Element inputXMLoutEle = XMLUtil.getChildElement(getIntegrationErrorDetailsOutputEle, "InputXml");
				if(inputXMLoutEle != null){
					// The stored message is read from the InputXml attribute of the InputXml child
					// element, not from its text content.
					strInputXMLOfIntegError = inputXMLoutEle.getAttribute("InputXml");
					log.debug("TWCCAutoReprocessPODisposition :: autoReprocessPODisposition :: input XML of Integ Error is :: " + strInputXMLOfIntegError);
				}
			}
		}

		TWCCAutoReprocessFraudDisposition.performReprocessIntegrationError(env, strErrTranID, strInputXMLOfIntegError);
	}
	
	
	/**
	 * Returns null when either parameter is void, and the caller treats null as no errors found.
	 */
	private Document performGetIntegrationErrorList(YFSEnvironment env, String inputOrderNo, String inputEnterpriseCode ){
		
		log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: started");
		log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: inputOrderNo is :: " + inputOrderNo);
		log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: inputEnterpriseCode is :: " + inputEnterpriseCode);
		
		Document integErrorList = null;
		
		if(YFCCommon.isStringVoid(inputOrderNo) || YFCCommon.isStringVoid(inputEnterpriseCode) ){//either input parameter is null
			log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: One or both input parameters are null, returning null");
		} else {
		// The filter value is the order number after a fixed marker, for example OrderNo 100234
		// gives "::OrderNo=100234".
		String errorReferenceInputStr = "::OrderNo="+inputOrderNo;
		
		Document getIntegrationErrorListInputDoc = XMLUtil.createDocument("IntegrationError");
		Element getIntegrationErrorListInputEle = getIntegrationErrorListInputDoc.getDocumentElement();
		
		getIntegrationErrorListInputEle.setAttribute("ErrorReference", errorReferenceInputStr);
		getIntegrationErrorListInputEle.setAttribute("FlowName", "TWCCProcessInternationalOrder");
		
		Element queueInputEle = XMLUtil.createChild(getIntegrationErrorListInputEle, "Queue");
		// A fixed QueueKey limits the search to a single queue.
		queueInputEle.setAttribute("QueueKey", "2013021911564399257");
		
		
		log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: getIntegrationErrorList input is :: " + XMLUtil.getXMLString(getIntegrationErrorListInputDoc));
		
		// Empty attribute values in the template ask for just those fields: the record count plus
		// ErrorCode, ErrorTxnId and FlowName for each error, which covers everything the caller
		// reads.
		Document getIntegrationErrorListTemplateDoc = XMLUtil.createDocument("IntegrationErrors");
		Element getIntegrationErrorListTemplateEle  = getIntegrationErrorListTemplateDoc.getDocumentElement();
		getIntegrationErrorListTemplateEle.setAttribute("TotalNumberOfRecords", "");
		Element integrationErrorTempEle = XMLUtil.createChild(getIntegrationErrorListTemplateEle, "IntegrationError");
		integrationErrorTempEle.setAttribute("ErrorCode", "");
		integrationErrorTempEle.setAttribute("ErrorTxnId", "");
		integrationErrorTempEle.setAttribute("FlowName", "");
		
		log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: getIntegrationErrorList template is :: " + XMLUtil.getXMLString(getIntegrationErrorListTemplateDoc));
		
		integErrorList = CommonUtil.invokeAPI(env, getIntegrationErrorListTemplateDoc, "getIntegrationErrorList", getIntegrationErrorListInputDoc);
		
		log.debug("TWCCAutoReprocessPODisposition :: performGetIntegrationErrorList :: getIntegrationErrorList output is :: " + XMLUtil.getXMLString(integErrorList));
		
		}
		return integErrorList;
	}

}
