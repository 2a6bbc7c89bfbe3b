/*
 * Selects sales orders of buyer ECOMMCA that are ready to be unscheduled and passes each one as a
 * job to CustomScheduleAPI.changeStatusToUnscheduled. getJobs runs getOrderList sorted by priority
 * code, wraps each returned Order in its own job document and returns the batch; executeJob
 * consumes the jobs one by one. The first fetch of a run suspends the integration server named by
 * CustSchedAgentName, and a fetch that finds no orders resumes it. An error from either call is
 * logged and filed through createException rather than thrown.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomeComUnscheduleAgent extends YCPBaseAgent implements FenlatiaXMLLiterals
{
	private static YFCLogCategory log = YFCLogCategory.instance(CustomeComUnscheduleAgent.class);

	/**
	 * Handles a single job document produced by prepareJobsList, logging it before handing it on.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception
	{
		log.debug("CustomUnScheduleAgent executeJob started");
		log.debug("CustomUnScheduleAgent Input XML to executeJob(): "+XMLUtil.getXMLString(inDoc));
		CustomScheduleAPI.changeStatusToUnscheduled(env,inDoc);
		log.endTimer("CustomUnScheduleAgent executeJob");
	}

	/*
	 * Invoked on interval time specified in the Agent definition. To make sure
	 * that each message is unscheduled only once, use the previous message
	 * created as the minimum Priority Code.
	 */
	@SuppressWarnings({ "rawtypes" })
	public List getJobs(YFSEnvironment env, Document criteria,Document lastMessageCreated) throws Exception
	{
		// One batch per call. lastMessageCreated is the final job of the previous batch, and
		// returning an empty list ends the run.
		log.beginTimer("CustomUnScheduleAgent:getJobs");
		log.debug("Started CustomUnScheduleAgent::::::");
		log.debug("CustomUnScheduleAgent Input criteria XML: "+XMLUtil.getXMLString(criteria));

		Element eleCriteria = criteria.getDocumentElement();
		String strPreviousPriorityCode = "";
		
		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		log.debug("EnterpriseCode: " + strEnterpriseCode);
		if (XmlUtils.isVoid(strEnterpriseCode))
		{
			strEnterpriseCode = "DEFAULT";
			log.debug("EnterpriseCode is empty, Set EnterpriseCode as Default: " + strEnterpriseCode);
		}
		
		// No previous message means this is the run's first fetch, so the server is suspended
		// before querying. Otherwise the previous job's PriorityCode sets the lower bound: a last
		// code of 2 makes the next query ask for codes 2 and above.
		if (lastMessageCreated != null)
		{
			log.debug("CustomUnScheduleAgent Input lastMessageCreated XML: "+XMLUtil.getXMLString(lastMessageCreated));
			Element elelastMessageCreated = lastMessageCreated.getDocumentElement();
			strPreviousPriorityCode = elelastMessageCreated.getAttribute("PriorityCode");
		}
		else
		{
			log.debug("Suspend SchedulingAgent Server");
			// suspend SchedulingAgent
			toggleCustomScheduleAgentStatus(env, eleCriteria,"Suspend");
		}

		int len = 0;
		@SuppressWarnings("unchecked")
		ArrayList<Document> jobsList = new ArrayList();

		// Get a list of all orders that need to be Unscheduled
		Document orderListDoc = getOrdersToUnschedule(env, eleCriteria,strPreviousPriorityCode);
		// The list follows the sorted getOrderList output, so its final job holds the highest code
		// and becomes the next lastMessageCreated.
		prepareJobsList(orderListDoc, jobsList);

		len = jobsList.size();
		log.debug("Length of jobsList:" + len);

		// Reset SchedulingAgent to its default status
		if (len == 0)
		{
			// A batch with no jobs closes the run and resumes the server suspended on the first
			// fetch. When the first fetch is already empty, both calls happen in one getJobs call.
			log.debug("Resume SchedulingAgent Server");

			toggleCustomScheduleAgentStatus(env, eleCriteria,"Resume");
		}
		return jobsList;
	}

	/**
	 * Fetches sales orders of buyer ECOMMCA in status 1500 whose priority code
	 * is not below the previous one, ordered by priority code and order date.
	 */
	private Document getOrdersToUnschedule(YFSEnvironment env,Element eleCriteria, String strPreviousPriorityCode) throws Exception
	{
		// The query takes non-draft orders of the criteria's enterprise with DocumentType 0001 and
		// BuyerOrganizationCode ECOMMCA, a status starting with 1500 (FLIKE) and a PriorityCode at
		// or above the previous one (GE).
		StringBuffer strOrderListInputXml = new StringBuffer();
		strOrderListInputXml.append("<Order EnterpriseCode='").append(eleCriteria.getAttribute("EnterpriseCode"))
								.append("' IgnoreOrdering='N' DraftOrderFlag='N'");
		// NumRecordsToBuffer caps each batch through MaximumRecords. With a cap of 30 and 70
		// matches, three fetches are needed before an empty one ends the run.
		strOrderListInputXml.append(" Status='1500' StatusQryType='FLIKE'").append(" PriorityCodeQryType='GE' PriorityCode='").append(strPreviousPriorityCode).append("' ")
								.append("MaximumRecords='").append(eleCriteria.getAttribute("NumRecordsToBuffer")).append("'");
		strOrderListInputXml.append(" DocumentType='").append("0001").append("' BuyerOrganizationCode=").append("'ECOMMCA'").append(">");
		// Sorting ascending by PriorityCode places the highest code at the end of each batch,
		// where the next lower bound comes from. Ties are ordered by OrderDate.
		strOrderListInputXml.append("<OrderBy><Attribute Desc='N' Name='PriorityCode'/>");
		strOrderListInputXml.append("<Attribute Desc='N' Name='OrderDate'/></OrderBy></Order>");

		// An output template that lists the Order attributes requested from getOrderList.
		String tmpStr = "<OrderList> <Order DocumentType='' EnterpriseCode='' Status='' OrderHeaderKey='' OrderNo='' MaxOrderStatus='' MinOrderStatus='' PriorityCode='' OrderDate=''/>"
				+ "\t</OrderList>";

		YFCDocument indoc = YFCDocument.getDocumentFor(strOrderListInputXml.toString());
		log.debug("CustomUnScheduleAgent Input getOrderList XML: "+indoc);
		
		Document eleOrderListOutput = CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderList", indoc.getDocument());

		log.debug("CustomUnScheduleAgent output getOrderList XML: "+XMLUtil.getXMLString(eleOrderListOutput));
		return eleOrderListOutput;
	}

	/*
	 * Builds an Input Document of the following format that is needed for the
	 * executeJob method.<Order OrderNo="1" EnterpriseCode="DEFAULT"
	 * DocumentType="0001"
	 * PriorityCode="0" OrderHeaderKey="OHKEY01"/>
	 * 
	 * @param Document orderListDoc
	 * 
	 * The document that is returned by getOrderList.
	 * 
	 * @param List jobsList
	 * 
	 * This object will be populated with all the order messages that qualify to
	 * be unscheduled.
	 */
	@SuppressWarnings("unchecked")
	private void prepareJobsList(Document orderListDoc,ArrayList<Document> jobsList) throws Exception
	{
		log.debug("In prepareJobsList");
		Element orderListEle = orderListDoc.getDocumentElement();
		// All descendant Order elements are found, and each one yields one job. An output with
		// none leaves jobsList empty, and getJobs then resumes the server.
		NodeList orders = orderListEle.getElementsByTagName("Order");

		for (int count = 0; count < orders.getLength(); count++)
		{
			Element eleOrder = (Element) orders.item(count);

			// Each order gets a fresh document, so every job names exactly one order.
			Document adoc = XmlUtils.createDocument("Order");
			Element eleOrderInput = adoc.getDocumentElement();
			String strCurrentOrderHeaderKey = eleOrder.getAttribute("OrderHeaderKey");

			eleOrderInput.setAttribute("OrderHeaderKey", strCurrentOrderHeaderKey);

			eleOrderInput.setAttribute("EnterpriseCode", eleOrder.getAttribute("EnterpriseCode"));
			eleOrderInput.setAttribute("DocumentType", eleOrder.getAttribute("DocumentType"));
			eleOrderInput.setAttribute("OrderNo", eleOrder.getAttribute("OrderNo"));
			eleOrderInput.setAttribute("PriorityCode", eleOrder.getAttribute("PriorityCode"));
			eleOrderInput.setAttribute("DocumentType", eleOrder.getAttribute("DocumentType"));
				
			jobsList.add(adoc);
		}
	}

	private void toggleCustomScheduleAgentStatus(YFSEnvironment env,Element eleCriteria, String status)
	{
		String strAgentServerName = eleCriteria.getAttribute("CustSchedAgentName");
		log.debug("Schedule Agent ServerName:" + strAgentServerName);
		// Get all the servers
		Document docForServerList = XMLUtil.createDocument("Server");
		Element eleServerForGetServerList = docForServerList.getDocumentElement();
		// The listing is limited to IntegrationAgentServer servers, so the configured server must
		// be of that type.
		eleServerForGetServerList.setAttribute("Type","IntegrationAgentServer");

		
		// Output of getServerList API
		Document docWithServerList = CommonUtil.invokeAPI(env,"getServerList", docForServerList);
		log.debug("API_GET_SERVER_LIST output-->"+ XMLUtil.getXMLString(docWithServerList));

		// If no servers are running, return
		if (YFCCommon.isVoid(docWithServerList))
		{
			log.debug("No servers are running, returning");
			return;
		}
		// Iterate over servers and find IDs of Scheduling Agent servers
		Element eleServers = docWithServerList.getDocumentElement();
		NodeList nlServer = eleServers.getElementsByTagName("Server");

		for (int i = 0; i < nlServer.getLength(); i++)
		{
			Element eleServer = (Element) nlServer.item(i);
			String serverName = eleServer.getAttribute("Name");
			String serverId = eleServer.getAttribute("Id");
			// Every listed server whose name matches gets the Suspend or Resume action. If none
			// matches, nothing is modified.
			if (strAgentServerName.equals(serverName))
			{
				// suspend or resume this server
				Document docSuspendServer = XMLUtil.createDocument("Server");
				Element eleSuspendServer = docSuspendServer.getDocumentElement();
				eleSuspendServer.setAttribute("Id", serverId);
				eleSuspendServer.setAttribute("Action", status);
				log.debug("Suspend : Doc Going into ModifyServer API :"+ XMLUtil.getXMLString(docSuspendServer));
				// An error from modifyServer is filed and logged, and processing continues with
				// the next server and the batch fetch.
				try
				{
					CommonUtil.invokeAPI(env, "modifyServer", docSuspendServer);
				} catch (Exception e)
				{
					raiseException(env, serverName, e);
					log.error(e);
				}
			}
		}
	}

	private void raiseException(YFSEnvironment env,String serverName, Exception e)
	{
		YFCDocument alertDoc = YFCDocument.createDocument("Inbox");
		YFCElement alertEle = alertDoc.getDocumentElement();
		alertEle.setAttribute("ExceptionType", "MODIFY_SCHEDULE_SERVER_EXCEPTION");
		YFCElement refList = alertEle.createChild("InboxReferencesList");
		YFCElement refEle = refList.createChild("InboxReferences");
		refEle.setAttribute("Name", "Server Name");
		refEle.setAttribute("ReferenceType", "TEXT");
		refEle.setAttribute("Value", serverName);
		refEle = refList.createChild("InboxReferences");
		refEle.setAttribute("Name", "Exception");
		refEle.setAttribute("ReferenceType", "TEXT");
		// The Exception value is the message, a newline, and each stack frame on its own line. For
		// message "down" with frames A and B it reads "down\nA\nB\n".
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : e.getStackTrace())
		{
			sb.append(element.toString());
			sb.append("\n");
		}
		refEle.setAttribute("Value", e.getMessage() + "\n" + sb.toString());
		log.debug("Invoking createException with input: " + alertDoc);
		FenlatiaCommonUtil.invokeAPI(env, "createException", alertDoc.getDocument());
	}

}
