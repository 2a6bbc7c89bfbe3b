/*
 * Automatically reprocesses an order's integration error when the order has exactly one such error
 * and its code is YFS10003. autoReprocessFraudDisposition reads OrderNo and EnterpriseCode from
 * the input, looks up the order's integration errors, fetches the stored input XML of the matching
 * error, then resubmits it with reprocessIntegrationError. Each of the three helpers builds an
 * IntegrationError input document, calls the platform API through CommonUtil.invokeAPI and returns
 * null when a required value is void, so a void id at one step makes the later steps skip their
 * API calls. The error id and input XML pass between steps through two instance fields, and the
 * input document is returned unchanged.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *class TWCCAutoReprocessFraudDisposition
 * determines whether the order has a single integration error,
 * retrieves the input XML of the error and reprocesses the error
 **/
	public class TWCCAutoReprocessFraudDisposition implements YIFCustomApi {
		/**
		 * Static so that the static helpers and the instance method share it.
		 */
		private static YFCLogCategory log = YFCLogCategory.instance(TWCCAutoReprocessFraudDisposition.class);
		/**
		 * Method: setProperties
		 * Description: Method created to enforce YIFCustomAPI implementation
		 * @param arg0 : Properties
		 */
		public void setProperties(Properties arg0) throws Exception {
			}
		/**
		 * Set by autoReprocessFraudDisposition only when the single-error and error-code checks
		 * pass, then read by the details and reprocess steps of the same call.
		 */
		private String strErrorTxnId = null;
		/**
		 * Holds the serialized input XML of the error, copied from the InputXml child of the
		 * details output and handed to the reprocess step as a string.
		 */
		private String strInputXMLOfIntegError = null;

		/**
		 * Method: autoReprocessFraudDisposition
		 * Description: Calls the getIntegrationErrorList 
		 * with the OrderNo and EnterpriseCode from the input xml and
		 * extracts the ErrorTxnId from the output xml
		 * Calls getIntegrationErrorDetails extracts the input xml for integration error
		 * Calls reprocessIntegrationError
		 */
		public Document autoReprocessFraudDisposition(YFSEnvironment env, Document inputXML) {
			
			log.debug("TWCCAutoReprocessFraudDisposition :: autoReprocessFraudDisposition :: started");
			log.debug("TWCCAutoReprocessFraudDisposition :: autoReprocessFraudDisposition :: inputXML is :: " + XMLUtil.getXMLString(inputXML));
			
			Element inputXMLEle = inputXML.getDocumentElement();
			String inputOrderNo = inputXMLEle.getAttribute("OrderNo");
			String inputEnterpriseCode = inputXMLEle.getAttribute("EnterpriseCode");
			String inputDocumentType = inputXMLEle.getAttribute("DocumentType");
			// Returns null without calling the API when OrderNo or EnterpriseCode is void, which
			// skips the whole list branch below.
			Document getIntegrationErrorListOutputDoc = performGetIntegrationErrorList(env, inputOrderNo, inputEnterpriseCode);
			if(getIntegrationErrorListOutputDoc != null )
			{
				Element getIntegrationErrorListOutputEle = getIntegrationErrorListOutputDoc.getDocumentElement();
				if(getIntegrationErrorListOutputEle != null )
				{
					// The count is compared as text, so only the exact value "1" passes; for zero
					// or several errors no id is taken here.
					String strTotalNumberOfRecords = getIntegrationErrorListOutputEle.getAttribute("TotalNumberOfRecords");
					//If only one Integration Error exists for the order, retrieve the ErrorTxnId 
					if(!YFCCommon.isStringVoid(strTotalNumberOfRecords) &&
							strTotalNumberOfRecords.equalsIgnoreCase("1"))
					{
						// The list template asks only for ErrorCode, ErrorTxnId and FlowName on
						// each IntegrationError, so those are the attributes available here.
						Element integrationErrorEle = XMLUtil.getChildElement(getIntegrationErrorListOutputEle, "IntegrationError");
						if(integrationErrorEle != null)
						{
							String errorCode = integrationErrorEle.getAttribute("ErrorCode");
							// Only an error with code YFS10003, compared without regard to case,
							// is reprocessed; a DOM element returns an empty string for a missing
							// attribute, so an absent code simply fails this test.
							if(errorCode.equalsIgnoreCase("YFS10003"))
							{
								strErrorTxnId = integrationErrorEle.getAttribute("ErrorTxnId");
								log.debug("TWCCAutoReprocessFraudDisposition :: autoReprocessFraudDisposition :: ErrorTxnId is ::" +
										strErrorTxnId);
							}
						}
					}
				}
			}
			//Calling the getIntegrationErrorDetails api to fetch the input XML for the integration error using the ErrorTxnId
			Document getIntegrationErrorDetailsOutputDoc = performGetIntegrationErrorDetails(env, strErrorTxnId);
			// Null when the id is void, in which case no InputXml is read.
			if(getIntegrationErrorDetailsOutputDoc != null)
			{
			Element getIntegrationErrorDetailsOutputEle = getIntegrationErrorDetailsOutputDoc.getDocumentElement();
				if(getIntegrationErrorDetailsOutputEle != null)
				{
					// The details template places the stored input under an InputXml child
					// element, in an attribute of the same name.
					Element inputXMLoutEle = XMLUtil.getChildElement(getIntegrationErrorDetailsOutputEle, "InputXml");
					if(inputXMLoutEle != null)
					{
						strInputXMLOfIntegError = inputXMLoutEle.getAttribute("InputXml");
						log.debug("TWCCAutoReprocessFraudDisposition :: autoReprocessFraudDisposition :: input XML of Integ Error is :: " +
								strInputXMLOfIntegError);
					}
				}
			}
			// The reprocess helper skips the API when either the id or the input XML is void; its
			// output is not used.
			performReprocessIntegrationError(env, strErrorTxnId, strInputXMLOfIntegError);
			// The caller receives its own input document, so this API acts only through the calls
			// it makes.
			return inputXML;
		}
		
		/**
		 * Builds the getIntegrationErrorList query for one order and returns the API output, or
		 * null when either key value is void.
		 */
		private Document performGetIntegrationErrorList(YFSEnvironment env, String inputOrderNo, String inputEnterpriseCode)
		{
			log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: started");
			log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: inputOrderNo is :: " + inputOrderNo);
			log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: inputEnterpriseCode is :: " + inputEnterpriseCode);
			Document answer = null;
			if(! YFCCommon.isStringVoid(inputOrderNo) && ! YFCCommon.isStringVoid(inputEnterpriseCode))
			{
				// The order is matched through the ErrorReference text; for OrderNo 100 and
				// EnterpriseCode ENT the value is "::OrderNo=100::EnterpriseCode=ENT".
				String errorReferenceInputStr = "::OrderNo=" +  inputOrderNo	+ "::EnterpriseCode=" + inputEnterpriseCode;
				Document getIntegrationErrorListInputDoc = XMLUtil.createDocument("IntegrationError");
				Element getIntegrationErrorListInputEle = getIntegrationErrorListInputDoc.getDocumentElement();
				getIntegrationErrorListInputEle.setAttribute("ErrorReference", errorReferenceInputStr);
				Element queueInputEle = XMLUtil.createChild(getIntegrationErrorListInputEle, "Queue");
				// The search is limited to the queue with key DEFAULT_Q2.
				queueInputEle.setAttribute("QueueKey", "DEFAULT_Q2");
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: getIntegrationErrorList input is :: "
						+ XMLUtil.getXMLString(getIntegrationErrorListInputDoc));
				
				// Output template: the API returns only the record count and the three
				// IntegrationError attributes set to empty strings here, which are the ones the
				// caller reads.
				Document getIntegrationErrorListTemplateDoc = XMLUtil.createDocument("IntegrationErrors");
				Element getIntegrationErrorListTemplateEle = getIntegrationErrorListTemplateDoc.getDocumentElement();
				getIntegrationErrorListTemplateEle.setAttribute("TotalNumberOfRecords", "");
				Element integrationErrorTempEle = XMLUtil.createChild(getIntegrationErrorListTemplateEle, "IntegrationError");
				integrationErrorTempEle.setAttribute("ErrorCode", "");
				integrationErrorTempEle.setAttribute("ErrorTxnId", "");
				integrationErrorTempEle.setAttribute("FlowName", "");
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: getIntegrationErrorList template is :: "
						+ XMLUtil.getXMLString(getIntegrationErrorListTemplateDoc));
				
				// This overload of invokeAPI takes the template before the API name, unlike the
				// call in performReprocessIntegrationError.
				answer = CommonUtil.invokeAPI(env, getIntegrationErrorListTemplateDoc, "getIntegrationErrorList", getIntegrationErrorListInputDoc);
		
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: getIntegrationErrorList output is :: "
						+ XMLUtil.getXMLString(answer));
			} else {
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorList :: One or both input parameters are null, returning null");
			}
			return answer;
		}
		
		/**
		 * Fetches the details of one integration error by its ErrorTxnId and returns them, or null
		 * when the id is void; being static, it uses no instance state.
		 */
		public static Document performGetIntegrationErrorDetails(YFSEnvironment env, String inputErrorTxnId) {
			log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorDetails :: started");
			log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorDetails :: inputErrorTxnId is :: " + inputErrorTxnId);
			Document answer = null;
			if (!YFCCommon.isStringVoid(inputErrorTxnId)) {
				Document getIntegrationErrorDetailsInputDoc = XMLUtil.createDocument("IntegrationError");
				Element getIntegrationErrorDetailsInputEle = getIntegrationErrorDetailsInputDoc.getDocumentElement();
				getIntegrationErrorDetailsInputEle.setAttribute("ErrorTxnId", inputErrorTxnId);
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorDetails :: getIntegrationErrorDetails input is :: "
						+ XMLUtil.getXMLString(getIntegrationErrorDetailsInputDoc));

				// The template requests the error's code, reference, text and id plus its InputXml
				// and ErrorXml children; the caller reads only the InputXml.
				Document getIntegrationErrorDetailsTemplateDoc = XMLUtil.createDocument("IntegrationError");
				Element getIntegrationErrorDetailsTemplateEle = getIntegrationErrorDetailsTemplateDoc.getDocumentElement();
				getIntegrationErrorDetailsTemplateEle.setAttribute("ErrorCode", "");
				getIntegrationErrorDetailsTemplateEle.setAttribute("ErrorReference", "");
				getIntegrationErrorDetailsTemplateEle.setAttribute("ErrorString", "");
				getIntegrationErrorDetailsTemplateEle.setAttribute("ErrorTxnId", "");
				Element inputXMLEle = XMLUtil.createChild(getIntegrationErrorDetailsTemplateEle, "InputXml");
				inputXMLEle.setAttribute("InputXml", "");
				Element errorXMLEle = XMLUtil.createChild(getIntegrationErrorDetailsTemplateEle, "ErrorXml");
				errorXMLEle.setAttribute("ErrorXml", "");
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorDetails :: getIntegrationErrorDetails template is :: "
						+ XMLUtil.getXMLString(getIntegrationErrorDetailsTemplateDoc));

				answer = CommonUtil.invokeAPI(env, getIntegrationErrorDetailsTemplateDoc, "getIntegrationErrorDetails", getIntegrationErrorDetailsInputDoc);
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorDetails :: getIntegrationErrorDetails output is :: "
						+ XMLUtil.getXMLString(answer));
			} else {
				log.debug("TWCCAutoReprocessFraudDisposition :: performGetIntegrationErrorDetails :: Input parameter is null, returning null");
			}
			return answer;
		}
		
		/**
		 * Sends the error id together with the input XML to reprocessIntegrationError and returns
		 * its output, or null when either value is void.
		 */
		public static Document performReprocessIntegrationError(YFSEnvironment env, String inputErrorTxnId, String inputXMLToReprocess) {
			log.debug("TWCCAutoReprocessFraudDisposition :: performReprocessIntegrationError :: started");
			log.debug("TWCCAutoReprocessFraudDisposition :: performReprocessIntegrationError :: inputErrorTxnId is :: " + inputErrorTxnId);
			log.debug("TWCCAutoReprocessFraudDisposition :: performReprocessIntegrationError :: inputXMLToReprocess is :: " + inputXMLToReprocess);
			Document answer = null;
			if (!YFCCommon.isStringVoid(inputErrorTxnId) && !YFCCommon.isStringVoid(inputXMLToReprocess)) {
				Document reprocessIntegrationErrorInputDoc = XMLUtil.createDocument("IntegrationError");
				Element reprocessIntegrationErrorInputEle = reprocessIntegrationErrorInputDoc.getDocumentElement();
				reprocessIntegrationErrorInputEle.setAttribute("ErrorTxnId", inputErrorTxnId);
				Element inputXMLinputEle = XMLUtil.createChild(reprocessIntegrationErrorInputEle, "InputXml");
				// The input is passed as a string attribute, in the same form the details API
				// returned it.
				inputXMLinputEle.setAttribute("InputXml", inputXMLToReprocess);
				log.debug("TWCCAutoReprocessFraudDisposition :: performReprocessIntegrationError :: reprocessIntegrationError input is :: "
						+ XMLUtil.getXMLString(reprocessIntegrationErrorInputDoc));
				
				// No output template is passed here, unlike the two lookup calls.
				answer = CommonUtil.invokeAPI(env, "reprocessIntegrationError", reprocessIntegrationErrorInputDoc);
			} else {
				log.debug("TWCCAutoReprocessFraudDisposition :: performReprocessIntegrationError :: One or both input parameters are null, returning null");
			}
			return answer;
		}
	    
	}
