/*
 * Runs a configurable batch agent that hands its work to two services named in the agent's
 * criteria. getJobs copies the criteria attributes into static fields and calls the GET_JOBS_IMPL
 * service with the last message, or with a first-run marker. It then splits the response into one
 * document per job element, and executeJob passes each such document to the EXECUTE_JOBS_IMPL
 * service. The settings are static, so every instance in the JVM shares them, and executeJob
 * relies on values stored by an earlier getJobs call. A missing setting ends the call with a
 * CONFIGURATION_MISSING exception.
 */
package com.fenlatia.sterling.enterprise.oms.common.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class FenlatiaBaseAgent extends YCPBaseAgent
{
	public static YFCLogCategory log = YFCLogCategory.instance(FenlatiaBaseAgent.class);

	/**
	 * Set only by readCriteriaParameters; they stay null until a non-void criteria document has
	 * been read.
	 */
	private static String strGetJobsImplService = null;
	private static String strExecuteJobImplService = null;
	private static String strIndividualJobElement = null;

	@Override
	public List<Document> getJobs(YFSEnvironment env, Document inDoc, Document lastMessageCreated) throws Exception
	{
		log.beginTimer("getJobs");

		Document docGetJobsResponse = null;
		YFCElement yeleGetJobsResponse = null;
		YFCDocument ydocGetJobsResponse = null;
		YFCDocument ydocIndividualJob = null;

		List<Document> listJobRequests = new ArrayList<Document>();

		// Must run before the checks below, because they test the fields it fills.
		readCriteriaParameters(inDoc);

		YFCIterable<YFCElement> yIterGetJobsList = null;
		YFCElement yeleIndividualJob;
		
		Document docTemp = null;

		if (YFCObject.isVoid(strGetJobsImplService))
		{
			throwMissingConfigurationException("GET_JOBS_IMPL");
		}

		// On the first call there is no previous message, so the service gets a MessageXml element
		// with FirstRun='Y' and can tell the two cases apart.
		if(YFCObject.isVoid(lastMessageCreated)){
			docTemp = YFCDocument.getDocumentFor("<MessageXml FirstRun='Y'/>").getDocument();
			lastMessageCreated = docTemp;
		}

		docGetJobsResponse = CommonUtil.invokeService(env, strGetJobsImplService, lastMessageCreated);

		// A void response gives an empty list, so no job is executed; JOB_ELEMENT_NAME is only
		// required once there is a response to split.
		if (!YFCObject.isVoid(docGetJobsResponse))
		{
			ydocGetJobsResponse = YFCDocument.getDocumentFor(docGetJobsResponse);
			yeleGetJobsResponse = ydocGetJobsResponse.getDocumentElement();

			if (YFCObject.isVoid(strIndividualJobElement))
				throwMissingConfigurationException("JOB_ELEMENT_NAME");

			yIterGetJobsList = yeleGetJobsResponse.getChildren(strIndividualJobElement);

			while (yIterGetJobsList.hasNext()){

				yeleIndividualJob = yIterGetJobsList.next();
				// The child is serialised and parsed again, so each job becomes a standalone
				// document rather than a node still owned by the response.
				ydocIndividualJob = YFCDocument.getDocumentFor(yeleIndividualJob.getString());

				if (log.isVerboseEnabled())
					log.verbose("getJobs() adding job : " + ydocIndividualJob);

				listJobRequests.add(ydocIndividualJob.getDocument());
			}
		}

		log.endTimer("getJobs");
		return listJobRequests;
	}

	/**
	 * This method is use when any mandatory atrributes of service is missing
	 * 
	 * @param strConfigurationName
	 */
	public void throwMissingConfigurationException(String strConfigurationName)
	{
		YFSException yfsException = null;

		yfsException = new YFSException("Please configure the " + strConfigurationName + " criteria parameter.");
		yfsException.setErrorCode("CONFIGURATION_MISSING");
		yfsException.setErrorDescription("The " + strConfigurationName + " criteria parameter is missing.");
		throw yfsException;
	}

	/**
	 * This method read the attributes from service configuration
	 * 
	 * @param inDoc
	 */
	public void readCriteriaParameters(Document inDoc)
	{
		log.beginTimer("readCriteriaParameters");
		YFCDocument ydocInput = null;
		YFCElement yeleInput = null;

		// With a void input the earlier values are kept; otherwise all three are replaced by
		// whatever the attributes hold.
		if (!YFCObject.isVoid(inDoc))
		{
			ydocInput = YFCDocument.getDocumentFor(inDoc);
			yeleInput = ydocInput.getDocumentElement();

			strGetJobsImplService = yeleInput.getAttribute("GET_JOBS_IMPL");
			strExecuteJobImplService = yeleInput.getAttribute("EXECUTE_JOBS_IMPL");

			strIndividualJobElement = yeleInput.getAttribute("JOB_ELEMENT_NAME");
		}
		log.endTimer("readCriteriaParameters");
	}

	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception
	{
		log.beginTimer("executeJob");
		
		if (YFCObject.isVoid(strExecuteJobImplService))
		{
			throwMissingConfigurationException("EXECUTE_JOBS_IMPL");
		}
		CommonUtil.invokeService(env, strExecuteJobImplService, inDoc);
		
		log.endTimer("executeJob");
	}
}
