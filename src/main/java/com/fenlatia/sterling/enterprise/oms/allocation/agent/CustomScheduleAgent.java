/*
 * Builds the work list for a scheduling agent and hands each listed order to the scheduling API.
 * getJobs first asks the shared sequencing utility whether the transaction may run for the
 * enterprise, then queries orders whose scheduling date is at or before a cutoff of now minus a
 * configured lead time. It keeps those whose ReqCancelDate falls after midnight two days ago, and
 * turns each into a small Order document. The platform passes the last of those documents back as
 * lastMessageCreated for the next batch, which carries the priority code and cutoff forward; an
 * empty batch closes the transaction.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.jalleno.oms.util.CustomAgentsSequencingUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs as a batch agent: getJobs supplies one document per order and executeJob processes each
 * one.
 */
public class CustomScheduleAgent extends YCPBaseAgent implements
		FenlatiaXMLLiterals {
	private static final String EMPTY_STRING = "";
	private static final String API_GET_COMMON_CODE_LIST = "getCommonCodeList";
	private static final String SCHEDULE_ADDNL_LEAD_TIME_COMMON_CODE_TYPE = "SCHED_ADNL_LEAD_TIME";
	private static YFCLogCategory log = YFCLogCategory
			.instance(CustomScheduleAgent.class);

	/**
	 * Passes the job document straight to CustomScheduleAPI.performScheduleOrder with false; any
	 * exception is logged and rethrown, so the end timer is only logged on success.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc)
			throws Exception {

		log.debug("CustomScheduleAgent executeJob started");

		try {
			log
					.debug("CustomScheduleAgent Input XML to executeJob(): "
							+ XMLUtil.getXMLString(inDoc));

			CustomScheduleAPI.performScheduleOrder(env, inDoc, false);
		} catch (Exception e) {
			log.error(e);
			throw e;
		}

		log.endTimer("CustomScheduleAgent executeJob");

	}

	/**
	 * Returns an empty list when the transaction is not eligible; otherwise returns one Order
	 * document per qualifying order, up to the buffer size asked for in the criteria.
	 */
	public List getJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) throws Exception {

		log.beginTimer("CustomScheduleAgent:getJobs");
		log
				.debug("CustomScheduleAgent Input criteria XML: "
						+ XMLUtil.getXMLString(criteria));

		String strPriorityCode = EMPTY_STRING;
		boolean transactioneligable = false;
		int rowcount = 0;

		log
				.debug("CustomScheduleItemAgent Input criteria XML: "
						+ XMLUtil.getXMLString(criteria));
		Element eleCriteria = criteria.getDocumentElement();

		criteria.getDocumentElement()
				.getAttribute("NumRecordsToBuffer");
		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String strWaitTime = eleCriteria.getAttribute("WaitTime");
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			strEnterpriseCode = "DEFAULT";
		}

		// Eligibility is checked with the sequencing utility only on the first call of a run;
		// later calls carry a previous message and are treated as eligible.
		if (lastMessageCreated == null) {

			transactioneligable = CustomAgentsSequencingUtil
					.checkTransactionExecutionEligibility(env,
							"FENLATIA_CUSTOM_SCHEDULE.0001.ex",
							strEnterpriseCode, strWaitTime);

		}
		if (lastMessageCreated != null) {
			log.debug("CustomRescheduleItemAgent Input lastMessageCreated XML: "
					+ XMLUtil.getXMLString(lastMessageCreated));
			lastMessageCreated.getDocumentElement();

			transactioneligable = true;
		}

		((YFSContext) env).getConnection();

		String lastMessageKey = "";

		int lastCounter = 0;

		Statement stmt = null;

		log.debug("lastCounter:  " + lastCounter);

		log.debug("activeAgents:  " + transactioneligable);

		if (transactioneligable && lastCounter == 0) {

			log.debug("Inside Schedule Initilization:  ");

			// Called on every eligible call, the first batch and continuation batches alike.
			CustomAgentsSequencingUtil.initializeTransactionForProcessing(env,
					"FENLATIA_CUSTOM_SCHEDULE.0001.ex", strEnterpriseCode);

		}
		if (!transactioneligable) {
			return new ArrayList<Document>();
		}

		// Continue from the priority code of the last message which has been consumed
		if (lastMessageCreated != null) {
			log
					.debug("CustomScheduleAgent Input lastMessageCreated XML: "
							+ XMLUtil.getXMLString(lastMessageCreated));
			Element elelastMessageCreated = lastMessageCreated
					.getDocumentElement();

			strPriorityCode = elelastMessageCreated
					.getAttribute("PriorityCode");
		}

		strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			strEnterpriseCode = "DEFAULT";
		}

		// The lead time is the CodeShortDescription of the enterprise's SCHED_ADNL_LEAD_TIME
		// common code, or "0" when none is found.
		String strScheduleLeadTime = CustomScheduleAgent.getScheduleLeadTime(
				env, SCHEDULE_ADDNL_LEAD_TIME_COMMON_CODE_TYPE,
				strEnterpriseCode);
		int scheduleLeadTime = 0;
		// An empty or non-numeric value fails to parse and leaves the lead time at 0, so the
		// cutoff is simply the current time.
		try {
			scheduleLeadTime = Integer.parseInt(
					strScheduleLeadTime);
		} catch (Exception exScheduleLeadTimeIsVoid) {
		}
		log.debug("scheduleLeadTime From getCommonCodeList API"
						+ scheduleLeadTime);
		Calendar currentTime = new GregorianCalendar();

		currentTime.setTimeInMillis(System.currentTimeMillis());

		log.debug("Current Date : " + currentTime.getTime());

		// Field 12 of Calendar is MINUTE, so the lead time is taken as minutes: at 10:00 with a
		// lead time of 30 the cutoff becomes 09:30 the same day.
		currentTime.add(12, -1*scheduleLeadTime);

		Date modiCurrentDate = currentTime.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");

		String extnSchedulingDate = sdf.format(modiCurrentDate);

		log.debug("Looking for Orders with extnSchedulingDate <= "
				+ extnSchedulingDate);
		// Each order taken is stamped at or after the run's start, also when it stays below 1500:
		// the following batches of the run take only the orders due before it began
		if (lastMessageCreated != null) {
			extnSchedulingDate = lastMessageCreated.getDocumentElement()
					.getAttribute("RunSchedulingDate");
		}

		SimpleDateFormat sdatef = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date sysdate = new Date();
		// Subtracts 48 hours and then drops the time by formatting and re-parsing as yyyy-MM-dd,
		// giving midnight two days back: run at 10:00, it yields 00:00 of the day before
		// yesterday.
		Date twoDayBefore = new Date(sysdate.getTime()
				- (1000 * 60 * 60 * 24 * 2));
		twoDayBefore = sdatef.parse(sdatef.format(twoDayBefore));
		NodeList orders = null;
		Document docOrderListOutput = null;
		Element eleOrderListOutput = null;
		// The first batch takes scheduling dates up to and including the cutoff (LE); later
		// batches use LT against the carried RunSchedulingDate.
		docOrderListOutput = getOrders(env, strEnterpriseCode,
				eleCriteria.getAttribute("NumRecordsToBuffer"),
				extnSchedulingDate, strPriorityCode,
				lastMessageCreated == null ? "LE" : "LT");
		log.debug("Total List of SChedule Order+ ");
		eleOrderListOutput = (Element) docOrderListOutput
				.getDocumentElement();
		orders = eleOrderListOutput.getElementsByTagName("Order");
		ArrayList<Document> orderList = new ArrayList<Document>();
		for (int count = 0; count < orders.getLength(); count++) {
			Element eleOrder = (Element) orders.item(count);
			String reqCancel = eleOrder.getAttribute("ReqCancelDate");
			// Orders with no ReqCancelDate are never added to the job list.
			if (!XmlUtils.isVoid(reqCancel)) {
				log.debug("reqCancel-- " + reqCancel);
				Date reqCanceldate = sdatef.parse(reqCancel);
				log.debug(reqCanceldate + ", " + sysdate + ", "
						+ reqCanceldate.after(sysdate));
				// ReqCancelDate is parsed as a date only, so one dated two days back equals
				// twoDayBefore and is dropped, while one dated yesterday or later is kept.
				if (reqCanceldate.after(twoDayBefore)) {
					// Only the attributes that the next batch and the scheduling call read are
					// copied; RunSchedulingDate and PriorityCode let the next getJobs call
					// continue from this order.
					Document adoc = XmlUtils.createDocument("Order");
					Element eleOrderInput = adoc.getDocumentElement();
					String strCurrentOrderHeaderKey = eleOrder
							.getAttribute("OrderHeaderKey");
					eleOrderInput.setAttribute("OrderHeaderKey",
							strCurrentOrderHeaderKey);
					eleOrderInput.setAttribute("DocumentType",
							eleOrder.getAttribute("DocumentType"));
					eleOrderInput.setAttribute("EnterpriseCode",
							eleOrder.getAttribute("EnterpriseCode"));

					eleOrderInput.setAttribute("OrderNo",
							eleOrder.getAttribute("OrderNo"));
					eleOrderInput.setAttribute("PriorityCode",
							eleOrder.getAttribute("PriorityCode"));
					eleOrderInput.setAttribute("MaxOrderStatus",
							eleOrder.getAttribute("MaxOrderStatus"));
					eleOrderInput.setAttribute("MinOrderStatus",
							eleOrder.getAttribute("MinOrderStatus"));

					eleOrderInput.setAttribute("TotalInvocation",
							Integer.toString(lastCounter));
					eleOrderInput.setAttribute("RunSchedulingDate",
							extnSchedulingDate);

					log
							.debug("Adding order to Custom Schedule Job: "
									+ strCurrentOrderHeaderKey);
					orderList.add(adoc);
				}
			}
		}
		// Converting list object to input to the agents
		rowcount = orderList.size();
		// A batch with no kept orders marks the transaction complete, passing the TotalInvocation
		// from the criteria.
		if (rowcount < 1) {
			CustomAgentsSequencingUtil.completTransactionProcessing(env,
					"FENLATIA_CUSTOM_SCHEDULE.0001.ex", strEnterpriseCode,
					eleCriteria.getAttribute("TotalInvocation"));
		}

		return orderList;
	}

	/**
	 * Reads the first CommonCode returned for the code type and organization; any further entries
	 * are ignored.
	 */
	private static String getScheduleLeadTime(
			YFSEnvironment env, String codeType,
			String entCode) {
		String scheduleLeadTime = "0";

		// Preparing an output template for getCommonCodeList

		Document docTemplate = XMLUtil
				.createDocument("CommonCodeList");
		Element eleTemplate = docTemplate.getDocumentElement();
		Element eleCommonCodeTemplate = XMLUtil.createChild(eleTemplate,
				"CommonCode");
		eleCommonCodeTemplate.setAttribute("CodeValue", EMPTY_STRING);
		eleCommonCodeTemplate.setAttribute("CodeShortDescription", EMPTY_STRING);
		eleCommonCodeTemplate.setAttribute("CodeLongDescription", EMPTY_STRING);

		// Preparing the actual input for get Common Code API

		Document docInXML = XMLUtil.createDocument("CommonCode");
		Element eleInXML = docInXML.getDocumentElement();
		eleInXML.setAttribute("OrganizationCode", entCode);
		eleInXML.setAttribute("CodeType", codeType);

		log
				.debug("getCodeDescription Input XML"
						+ XMLUtil.getXMLString(docInXML));

		// Calling get CommonCodeList API
		Document docCommonCodeOutput = CommonUtil.invokeAPI(env,
				docTemplate, API_GET_COMMON_CODE_LIST,
				docInXML);
		Element eleCommonCodeOutput = docCommonCodeOutput.getDocumentElement();

		log
				.debug("getCodeDescription Output XML"
						+ XMLUtil.getElementXMLString(eleCommonCodeOutput));

		NodeList eleCommonCode = eleCommonCodeOutput
				.getElementsByTagName("CommonCode");

		// With no matching code the default "0" is returned.
		if (eleCommonCode.getLength() == 0) {
			log.debug("Could not retrieve the special instr. code description");
		} else {
			scheduleLeadTime = ((Element) eleCommonCode.item(0))
					.getAttribute("CodeShortDescription");
		}
		return scheduleLeadTime;
	}

	/**
	 * Builds the getOrderList input as an XML string and runs it with a fixed output template,
	 * returning the raw result document.
	 */
	private Document getOrders(YFSEnvironment env, String entCode,
			String numRecords, String extnSchedulingDate,
			String strPreviousPriorityCode, String strSchedulingDateQryType) throws Exception {
		// Creating getOrderList Input Xml

		StringBuffer strOrderListInputXml = new StringBuffer();

		strOrderListInputXml.append("<Order EnterpriseCode='" + entCode + "'");

		// Selects orders below status 1500 with priority code at or above the previous one,
		// ReqCancelDate at or after the cutoff string, buyer organization other than ECOMMCA, and
		// document type 0001 or 0006, capped at numRecords.
		strOrderListInputXml
				.append(" IgnoreOrdering='N' StatusQryType='LT' Status='"
						+ "1500"
						+ "' PriorityCodeQryType='GE' PriorityCode='"
						+ strPreviousPriorityCode
						+ "' ReqCancelDateQryType='GE' ReqCancelDate='"
						+ extnSchedulingDate
						+ "' MaximumRecords='"
						+ numRecords
						+ "' BuyerOrganizationCode='ECOMMCA' BuyerOrganizationCodeQryType='NE'><ComplexQuery><And><Or><Exp Name='DocumentType' Value='0001'/>"
						+ "<Exp Name='DocumentType' Value='0006'/></Or></And></ComplexQuery>"
						+ "<Extn ExtnSchedulingDateQryType='" + strSchedulingDateQryType + "' ExtnSchedulingDate='"
						+ extnSchedulingDate + "' /><OrderBy> <Attribute Desc='N' Name='PriorityCode'/>");

		// Ascending PriorityCode then ReqShipDate keeps batches in priority order, which the GE
		// priority filter of the next batch relies on.
		strOrderListInputXml.append("<Attribute Desc='N' Name='ReqShipDate'/></OrderBy></Order>");

		// The template limits each returned Order to the header fields copied into the job
		// documents plus the ExtnSchedulingDate extension.
		String tmpStr = "<OrderList> <Order DocumentType='' EnterpriseCode='' Status='' OrderHeaderKey='' OrderNo='' MaxOrderStatus='' MinOrderStatus='' PriorityCode='' OrderDate='' ReqCancelDate=''><Extn ExtnSchedulingDate=''/></Order></OrderList>";

		YFCDocument indoc = YFCDocument.getDocumentFor(strOrderListInputXml
				.toString());
		log.debug("CustomScheduleAgent Input getOrderList XML: " + indoc);

		Document eleOrderListOutput = CommonUtil.invokeAPI(env,
				YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(),
				"getOrderList", indoc.getDocument());

		log
				.debug("CustomScheduleAgent output getOrderList XML: "
						+ XMLUtil.getXMLString(eleOrderListOutput));
		return eleOrderListOutput;
	}

}
