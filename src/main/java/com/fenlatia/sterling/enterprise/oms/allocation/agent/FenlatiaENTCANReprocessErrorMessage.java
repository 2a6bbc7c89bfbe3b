package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * getJobs lists Initial-state integration errors for the given flow and queue whose code matches
 * ErrorCode, one job per error. executeJob fetches each error's stored input XML and reprocesses
 * it.
 */
public class FenlatiaENTCANReprocessErrorMessage extends YCPBaseAgent
		implements FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaENTCANReprocessErrorMessage.class);

	/**
	 * A null input does nothing. If the details or the stored InputXml are missing, the reprocess
	 * call below skips the API and returns null.
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document inDoc)
			throws Exception {

		// Extract Value from InputXML
		if (!XMLUtil.isVoid(inDoc)) {

			Element inXML = inDoc.getDocumentElement();
			// The attribute is spelled ErrorTxnID here, which matches the job document built in
			// getJobs, not the ErrorTxnId used by the APIs.
			String errorTxnID =inXML.getAttribute("ErrorTxnID");
			
			String strInputXMLOfIntegError =null;
			/*
			 * Invoke getIntegrationErrorDetails API in order to get the
			 * InputXml attribute of InputXml element.
			 */
			Document getIntegrationErrorDetailsOutputDoc = performGetIntegrationErrorDetails(env, errorTxnID);

			if (getIntegrationErrorDetailsOutputDoc != null) {

				Element getIntegrationErrorDetailsOutputEle = getIntegrationErrorDetailsOutputDoc.getDocumentElement();

				if (getIntegrationErrorDetailsOutputEle != null) {

					/*
					 * Get the InputXml element from
					 * getIntegrationErrorDetailsOutputDoc
					 */

					Element inputXMLoutEle = XMLUtil.getChildElement(
							getIntegrationErrorDetailsOutputEle, "InputXml");

					if (inputXMLoutEle != null) {

						/*
						 * Get InputXml attribute from inputXMLoutEle
						 */
						strInputXMLOfIntegError = inputXMLoutEle
								.getAttribute("InputXml");
						log.debug("FenlatiaAutoReprocess :: autoReprocessFraudDisposition :: input XML of Integ Error is :: "
								+ strInputXMLOfIntegError);
					} 
				}
			}

			/*
			 * Invoke reprocessIntegrationError API in order to reprocess the
			 * CAN message
			 */
			performReprocessIntegrationError(env, errorTxnID,
					strInputXMLOfIntegError);

		}
	}

	@Override
	public List getJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) throws Exception {
		
		List<Document> integError = new ArrayList<Document>();

		// All matching errors are returned in the first call of a run
		if (lastMessageCreated != null) {
			// Later calls in the same run return an empty list so that the same errors are not
			// queued again.
			return integError;
		}

		log.debug("FenlatiaENTCANReprocessErrorMessage:getJobs");
		log.debug("FenlatiaENTCANReprocessErrorMessage Input criteria XML: "
				+ XMLUtil.getXMLString(criteria));
		
		criteria.getDocumentElement();
		
		// DOM getAttribute returns an empty string for a missing attribute, so trim cannot fail
		// here; a missing criterion becomes an empty value.
		String errorCode=criteria.getDocumentElement().getAttribute("ErrorCode").trim();
		String flowName=criteria.getDocumentElement().getAttribute("Flow").trim();
		String queue=criteria.getDocumentElement().getAttribute("Queue").trim();
		
		/*
		 * Invoke getIntegrationErrorList API to get list of integration errors
		 */
		Document getIntegrationErrorListOutputDoc = performGetIntegrationErrorList(env, flowName, queue,errorCode);
		YFCDocument iteGrationErrorDoc = YFCDocument
				.getDocumentFor(getIntegrationErrorListOutputDoc);
		
		if (iteGrationErrorDoc != null) {
			/*
			 * Get root element of iteGrationErrorDoc
			 */
			YFCElement getIntegrationErrorListOutputEle = iteGrationErrorDoc
					.getDocumentElement();
			if (getIntegrationErrorListOutputEle != null) {

				/*
				 * Get the TotalNumberOfRecords attribute value from
				 * getIntegrationErrorListOutputEle
				 */
				String strTotalNumberOfRecords = getIntegrationErrorListOutputEle
						.getAttribute("TotalNumberOfRecords");
				// Only the presence of the count is checked; a count of zero goes on to an empty
				// loop.
				if (!YFCCommon.isStringVoid(strTotalNumberOfRecords)) {

					YFCNodeList<YFCElement> integrationErrorEleList = null;

					/*
					 * Fetch IntegrationError elements from
					 * getIntegrationErrorListOutputEle
					 */
					integrationErrorEleList = YXPath.getYFCNodeList(
							"/IntegrationErrors/IntegrationError",
							getIntegrationErrorListOutputEle);

					/*
					 * Get the ErrorTxnId from IntegrationError element
					 */
					for (YFCElement integrationError : integrationErrorEleList) {
						String errCode=integrationError.getAttribute("ErrorCode");
						// The error code is not part of the getIntegrationErrorList input, so
						// matching errors are selected here, ignoring case.
						if(errCode.equalsIgnoreCase(errorCode)){
						String strErrorTxnId = integrationError
								.getAttribute("ErrorTxnId");
						log.debug("FenlatiaAutoReprocess :: autoReprocessFraudDisposition :: ErrorTxnId is ::"
								+ strErrorTxnId);

						/*
						 * populate the error txn id in the list to send to
						 * executeJob method.
						 */
						StringBuffer strIEListInputXml = new StringBuffer();
						strIEListInputXml.append("<Error ErrorTxnID='"
								+ strErrorTxnId + "' />");
						log.info("ErrorTXNID sent to executeJob-- "
								+ strIEListInputXml.toString());

						// create xml doc from string
						Document indocBulk = YFCDocument.parse(
								strIEListInputXml.toString()).getDocument();

						// Each job document carries only ErrorTxnID, the one attribute executeJob
						// reads.
						integError.add(indocBulk);
					}}
				}
			}
		}
		
		return integError;
	}

	/**
	 * This method is used to perform getIntegrationErrorList API call in order
	 * to get list of integration errors.
	 * 
	 * @param env
	 *            - input environment object for the call to the API
	 * @param flowName
	 *            - flow name
	 * @param queuKey
	 *            - queue key
	 * @param erroCode
	 *            - to filter the results of getIntegrationErrorList
	 * 
	 * @return document containing list of integration errors
	 */

	private Document performGetIntegrationErrorList(YFSEnvironment env,
			String flowName, String queuKey, String erroCode) {

		log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorList :: started");

		Document integErrorList = null;
		/*
		 * Create input document to pass to getIntegrationErrorList
		 */
		Document getIntegrationErrorListInputDoc = XMLUtil
				.createDocument("IntegrationError");
		Element getIntegrationErrorListInputEle = getIntegrationErrorListInputDoc
				.getDocumentElement();
		// Only errors in Initial state for this flow and queue key are listed.
		getIntegrationErrorListInputEle.setAttribute("State", "Initial");
		getIntegrationErrorListInputEle.setAttribute("FlowName", flowName);

		/*
		 * Create Queue element in input document
		 */
		Element queueInputEle = XMLUtil.createChild(
				getIntegrationErrorListInputEle, "Queue");
		queueInputEle.setAttribute("QueueKey", queuKey);

		log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorList :: getIntegrationErrorList input is :: "
				+ XMLUtil.getXMLString(getIntegrationErrorListInputDoc));

		/*
		 * Create template document
		 */
		Document getIntegrationErrorListTemplateDoc = XMLUtil
				.createDocument("IntegrationErrors");
		Element getIntegrationErrorListTemplateEle = getIntegrationErrorListTemplateDoc
				.getDocumentElement();
		getIntegrationErrorListTemplateEle.setAttribute(
				"TotalNumberOfRecords", "");

		/*
		 * Create IntegrationError element
		 */
		Element integrationErrorTempEle = XMLUtil.createChild(
				getIntegrationErrorListTemplateEle, "IntegrationError");
		integrationErrorTempEle.setAttribute("ErrorCode", erroCode);
		integrationErrorTempEle.setAttribute("ErrorTxnId", "");
		integrationErrorTempEle.setAttribute("FlowName", flowName);

		log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorList :: getIntegrationErrorList template is :: "
				+ XMLUtil.getXMLString(getIntegrationErrorListTemplateDoc));

		// invoke API
		integErrorList = CommonUtil.invokeAPI(env,
				getIntegrationErrorListTemplateDoc, "getIntegrationErrorList",
				getIntegrationErrorListInputDoc);

		log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorList :: getIntegrationErrorList output is :: "
				+ XMLUtil.getXMLString(integErrorList));

		return integErrorList;
	}

	/**
	 * This method is used to perform getIntegrationErrorDetails API call in
	 * order to get various details about the integration error.
	 * 
	 * @param env
	 *            - input environment object for the call to the API
	 * @param inputErrorTxnId
	 *            - error txn id
	 * @return document containing the integration error details, or null
	 *         when inputErrorTxnId is empty
	 */

	public static Document performGetIntegrationErrorDetails(
			YFSEnvironment env, String inputErrorTxnId) {

		log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorDetails :: started");
		log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorDetails :: inputErrorTxnId is :: "
				+ inputErrorTxnId);

		Document answer = null;

		// An empty id skips the API call and returns null.
		if (!YFCCommon.isStringVoid(inputErrorTxnId)) {

			/*
			 * Create input doc
			 */
			Document getIntegrationErrorDetailsInputDoc = XMLUtil
					.createDocument("IntegrationError");
			Element getIntegrationErrorDetailsInputEle = getIntegrationErrorDetailsInputDoc
					.getDocumentElement();

			getIntegrationErrorDetailsInputEle.setAttribute("ErrorTxnId",
					inputErrorTxnId);
			log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorDetails :: getIntegrationErrorDetails input is :: "
					+ XMLUtil.getXMLString(getIntegrationErrorDetailsInputDoc));

			// create template
			Document getIntegrationErrorDetailsTemplateDoc = XMLUtil
					.createDocument("IntegrationError");
			Element getIntegrationErrorDetailsTemplateEle = getIntegrationErrorDetailsTemplateDoc
					.getDocumentElement();
			getIntegrationErrorDetailsTemplateEle.setAttribute("ErrorCode", "");
			getIntegrationErrorDetailsTemplateEle.setAttribute(
					"ErrorReference", "");
			getIntegrationErrorDetailsTemplateEle.setAttribute("ErrorString", "");
			getIntegrationErrorDetailsTemplateEle
					.setAttribute("ErrorTxnId", "");
			Element inputXMLEle = XMLUtil.createChild(
					getIntegrationErrorDetailsTemplateEle, "InputXml");
			inputXMLEle.setAttribute("InputXml", "");
			Element errorXMLEle = XMLUtil.createChild(
					getIntegrationErrorDetailsTemplateEle, "ErrorXml");
			errorXMLEle.setAttribute("ErrorXml", "");

			log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorDetails :: getIntegrationErrorDetails template is :: "
					+ XMLUtil.getXMLString(getIntegrationErrorDetailsTemplateDoc));

			/*
			 * Invoke getIntegrationErrorDetails
			 */
			answer = CommonUtil.invokeAPI(env,
					getIntegrationErrorDetailsTemplateDoc,
					"getIntegrationErrorDetails",
					getIntegrationErrorDetailsInputDoc);

			log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorDetails :: getIntegrationErrorDetails output is :: "
					+ XMLUtil.getXMLString(answer));

		} else {
			log.debug("FenlatiaAutoReprocess :: performGetIntegrationErrorDetails :: Input parameter is null, returning null");
		}

		return answer;
	}

	/**
	 * Reprocess the integration error
	 * 
	 * @param env
	 *            - input environment object for the call to the API
	 * @param inputErrorTxnId
	 *            - error txn id
	 * @param inputXMLToReprocess
	 *            - input xml to reprocess
	 * @return output of reprocessIntegrationError, or null when either input
	 *         is empty
	 */

	public static Document performReprocessIntegrationError(
			YFSEnvironment env, String inputErrorTxnId,
			String inputXMLToReprocess) {

		log.debug("FenlatiaAutoReprocess :: performReprocessIntegrationError :: started");
		log.debug("FenlatiaAutoReprocess :: performReprocessIntegrationError :: inputErrorTxnId is :: "
				+ inputErrorTxnId);
		log.debug("FenlatiaAutoReprocess :: performReprocessIntegrationError :: inputXMLToReprocess is :: "
				+ inputXMLToReprocess);

		Document answer = null;

		// Both values must be non-empty, or no API is called and null is returned.
		if (!YFCCommon.isStringVoid(inputErrorTxnId)
				&& !YFCCommon.isStringVoid(inputXMLToReprocess)) {

			/*
			 * Create input doc
			 */
			Document reprocessIntegrationErrorInputDoc = XMLUtil
					.createDocument("IntegrationError");
			Element reprocessIntegrationErrorInputEle = reprocessIntegrationErrorInputDoc
					.getDocumentElement();

			/*
			 * Set the ErrorTxnId of the error
			 */
			reprocessIntegrationErrorInputEle.setAttribute("ErrorTxnId",
					inputErrorTxnId);

			/*
			 * Set the InputXMl attribute in inputXMLinputEle
			 */
			Element inputXMLinputEle = XMLUtil.createChild(
					reprocessIntegrationErrorInputEle, "InputXml");

			// The stored input XML string is sent back as it was fetched.
			inputXMLinputEle.setAttribute("InputXml", inputXMLToReprocess);

			log.debug("FenlatiaAutoReprocess :: performReprocessIntegrationError :: reprocessIntegrationError input is :: "
					+ XMLUtil
							.getXMLString(reprocessIntegrationErrorInputDoc));

			/*
			 * Invoke reprocessIntegrationError API
			 */
			answer = CommonUtil.invokeAPI(env, "reprocessIntegrationError",
					reprocessIntegrationErrorInputDoc);

		} else {
			log.debug("FenlatiaAutoReprocess :: performReprocessIntegrationError :: One or both input parameters are null, returning null");
		}

		return answer;
	}

	

}
