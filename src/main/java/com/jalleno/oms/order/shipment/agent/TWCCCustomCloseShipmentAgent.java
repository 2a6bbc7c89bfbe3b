package com.jalleno.oms.order.shipment.agent;

import com.ibm.icu.util.Calendar;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.ydm.agent.server.YDMCloseShipmentAgent;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Scheduler agent for CLOSE_SHIPMENT task queue records. For FENLATIA.COM shipments it holds a
 * task back until the shipment's creation time plus a buffer of days has passed; tasks for other
 * enterprises close on the next run.
 */
public class TWCCCustomCloseShipmentAgent extends YCPBaseAgent {

	public static YFCLogCategory log = YFCLogCategory.instance(TWCCCustomCloseShipmentAgent.class);

	final String DAYS_TO_BUFFER = "ShipmentDaysBuffer";

	/**
	 * The method getJobs, this gets job/jobs that are to be operated upon in a
	 * scheduler or OMDI Monitor. This method must return a List.
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @param criteriaDoc
	 *            Document
	 * @param lastMesgCreated
	 *            Document not used in this case.
	 * @return List Document
	 * @throws Exception
	 *             Exception
	 */
	public List<Document> getJobs(YFSEnvironment env, Document criteriaDoc, Document lastMesgCreated) throws Exception {

		log.verbose("Logger getJobs input \n criteriaDoc : \n " + XMLUtil.getXMLString(criteriaDoc));
		List<Document> listJobs = new ArrayList<Document>();

		// These defaults apply unless the criteria document carries NumRecordsToBuffer or
		// ShipmentDaysBuffer on its root.
		String strRecordsToFetch = "5000";
		String strTransactionKey = "CLOSE_SHIPMENT";
		String strDaysBuffer = "1";

		Element rootEle = criteriaDoc.getDocumentElement();

		if (!YFCObject.isNull(rootEle)) {
			if (!YFCObject.isNull(rootEle.getAttribute("NumRecordsToBuffer"))) {
				strRecordsToFetch = rootEle.getAttribute("NumRecordsToBuffer");
				log.verbose("No of records to Fetch " + strRecordsToFetch);
			}

			// The buffer must be an integer string, because every FENLATIA.COM task later runs it
			// through Integer.parseInt. A negative value moves the deadline before Createts.
			if (!YFCObject.isNull(rootEle.getAttribute(DAYS_TO_BUFFER))) {
				strDaysBuffer = rootEle.getAttribute(DAYS_TO_BUFFER);
				log.verbose("No of DaysBuffer " + strDaysBuffer);
			}
		}

		YFCDocument inDocGetTaskQDataInput = YFCDocument.getDocumentFor("<GetTaskQueueDataInput/>");

		inDocGetTaskQDataInput.getDocumentElement().setAttribute("TransactionId", strTransactionKey);
		// MaximumRecords caps the tasks fetched, not the jobs returned. Filtering can leave fewer
		// jobs than this, down to none.
		inDocGetTaskQDataInput.getDocumentElement().setAttribute("MaximumRecords", strRecordsToFetch);

		log.verbose("Input to getTaskQueueDataList " + XMLUtil.getXMLString(inDocGetTaskQDataInput.getDocument()));

		YFCElement yfcTaskQList = YFCDocument
				.getDocumentFor(
						CommonUtil.invokeAPI(env, "getTaskQueueDataList", inDocGetTaskQDataInput.getDocument()))
				.getDocumentElement();
		log.verbose("Output to getTaskQueueDataList " + XMLUtil.getElementXMLString((Element) yfcTaskQList.getDOMNode()));

		YFCElement yfcEle = null;
		// Each child of TaskQueueList is one task record. Its DataKey is read as a ShipmentKey
		// further down.
		YFCIterable<YFCElement> taskQIterable = yfcTaskQList.getChildElement("TaskQueueList").getChildren();
		YFCDocument yfcDoc = null;
		while (taskQIterable.hasNext()) {
			yfcEle = (YFCElement) taskQIterable.next();
			// Each task element becomes its own document, so each job is exactly one task record.
			// That document is what executeJob receives.
			yfcDoc = XMLUtil.getDocumentFromElement(yfcEle);
			// Only tasks whose shipment qualifies for closing become jobs.
			if (isShipmentToBeClosed(env, yfcDoc.getDocument(), strDaysBuffer)) {
				listJobs.add(yfcDoc.getDocument());
			} else {
				log.verbose("The Shipment does not qualify for Closing.");
			}

		}
		log.verbose("No of records returned " + listJobs.size());
		return listJobs;
	}

	/**
	 * Checks whether the shipment referenced by the task queue record can be
	 * closed now.
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @param inXML
	 *            Document
	 * @param daysToBuffer
	 *            number of days to wait after shipment creation
	 * @return boolean
	 * @throws Exception
	 *             Exception
	 */
	public boolean isShipmentToBeClosed(YFSEnvironment env, Document inXML, String daysToBuffer) throws Exception {
		YFCElement yfcEle = YFCDocument.getDocumentFor(inXML).getDocumentElement();

		YFCDocument inputShipmentList = YFCDocument.getDocumentFor("<Shipment/>");

		// The output template limits getShipmentList to the three attributes read below.
		YFCDocument shipmentListTemp = YFCDocument
				.getDocumentFor("<Shipments><Shipment ShipmentKey=\"\" Createts=\"\" EnterpriseCode=\"\"/></Shipments>");
		YFCElement yfcShipmentOut = null;
		String enterpriseCode = null;

		inputShipmentList.getDocumentElement().setAttribute("ShipmentKey", yfcEle.getAttribute("DataKey"));
		log.verbose("Input for getShipmentList " + XMLUtil.getXMLString(inputShipmentList.getDocument()));
		YFCElement yfcShipList = YFCDocument
				.getDocumentFor(CommonUtil.invokeAPI(env, shipmentListTemp.getDocument(), "getShipmentList",
						inputShipmentList.getDocument()))
				.getDocumentElement();
		log.verbose("Output from getShipmentList " + XMLUtil.getElementXMLString((Element) yfcShipList.getDOMNode()));

		// Read the output of getShipmentList
		yfcShipmentOut = yfcShipList.getChildElement("Shipment");
		// If no shipment matches the DataKey, the method falls through to false, so the task is
		// not turned into a job.
		if (!YFCObject.isVoid(yfcShipmentOut)) {
			// Check the enterprise code
			enterpriseCode = yfcShipmentOut.getAttribute("EnterpriseCode");
			if ("FENLATIA.COM".equals(enterpriseCode)) {
				log.verbose("The Enterprise code is FENLATIA.COM");
				// For this enterprise, get the create ts and add the buffer
				// days to it
				final String STD_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
				// The format is used only for the log lines and has no time zone set, so those
				// times print in the JVM default zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat(STD_DATE_FORMAT);
				Calendar createTs = Calendar.getInstance();
				// set the calendar to the shipment's create time
				createTs.setTimeInMillis(yfcShipmentOut.getDateTimeAttribute("Createts").getTime());

				log.verbose("Createts of the Shipment " + dateFormat.format(createTs.getTimeInMillis()));

				// add the number of days to the createts to be compared with
				// currentDate
				createTs.add(Calendar.HOUR, 24 * Integer.parseInt(daysToBuffer));
				// if after adding buffer days the date is same or
				// before currentDate, the shipment is to be closed.
				log.verbose("Createts after adding buffer days " + dateFormat.format(createTs.getTimeInMillis()));
				Calendar current = Calendar.getInstance();
				log.verbose("Current Date Time " + dateFormat.format(current.getTimeInMillis()));

				// Because the test is <= 0, a deadline equal to the current instant already counts
				// as due.
				if (createTs.compareTo(current) <= 0) {
					log.verbose("Create ts with Buffer days added is before Current Time. Process the task.");
					return true;
				} else {
					log.verbose("Create ts with Buffer days added is after Current Time. DONOT Process the task.");
					return false;
				}

			} else {
				// In case of other enterprises, close shipment should happen
				// immediately.
				log.verbose("The Shipment can be closed for any other enterprise.");
				// Other enterprises need no timestamp or buffer, so an unparsable buffer never
				// affects them.
				return true;
			}

		}
		return false;

	}

	/**
	 * The method executeJob, this is invoked for each message that is processed
	 * in OMDI Monitor Framework or a Job in server side scheduler.
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @param inXML
	 *            Document
	 * @throws Exception
	 *             Exception
	 */
	public void executeJob(YFSEnvironment env, Document inXML) throws Exception {

		log.verbose(" executeJob " + XMLUtil.getXMLString(inXML));

		// The filters are added to the task document itself. They are fixed here and do not follow
		// the criteria used in getJobs; for example, NumRecordsToBuffer is always 5000.
		YFCElement yfcEle = YFCDocument.getDocumentFor(inXML).getDocumentElement();
		YFCElement transactionFilters = null;
		transactionFilters = yfcEle.createChild("TransactionFilters");
		transactionFilters.setAttribute("Action", "Get");
		transactionFilters.setAttribute("CollectPendingJobs", "Y");
		transactionFilters.setAttribute("DocumentParamsKey", "0001");
		transactionFilters.setAttribute("DocumentType", "0001");
		transactionFilters.setAttribute("NumRecordsToBuffer", "5000");
		transactionFilters.setAttribute("ProcessType", "ORDER_DELIVERY");
		transactionFilters.setAttribute("ProcessTypeKey", "ORDER_DELIVERY");
		transactionFilters.setAttribute("TransactionId", "CLOSE_SHIPMENT");
		transactionFilters.setAttribute("TransactionKey", "CLOSE_SHIPMENT");

		log.verbose("Input for executeTask " + XMLUtil.getXMLString(XMLUtil.getDocumentFromElement(yfcEle).getDocument()));
		// A new close-shipment agent is created for each job, and the enriched task document is
		// handed to its executeTask.
		YDMCloseShipmentAgent closeShipment = new YDMCloseShipmentAgent();
		closeShipment.executeTask(env, XMLUtil.getDocumentFromElement(yfcEle).getDocument());
		log.verbose("executeTask successfully done.");
	}

	/**
	 * Returns the pending job count; always 0.
	 */
	public long getPendingJobCount(YFSEnvironment ctx, YFCElement criteriaElem) {
		log.verbose(" getPendingJobs     " + criteriaElem);

		// The count is always 0, so this agent never reports a backlog of pending jobs.
		return 0;

	}

}
