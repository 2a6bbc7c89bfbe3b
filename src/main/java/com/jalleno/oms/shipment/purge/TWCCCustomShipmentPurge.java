/*
 * Agent that selects closed shipments older than a retention period and passes each one to the
 * inherited shipment purge. getJobs reads criteria attributes and compares the current hour with a
 * stop hour. While the current hour is not past the stop hour, it runs one SQL query and turns
 * each returned shipment/order pair into a Shipment job document. Once the stop hour has passed,
 * it returns null instead of a list. Each job goes through purge, which calls initialize with the
 * message before the superclass purge.
 */
package com.jalleno.oms.shipment.purge;

import com.jalleno.oms.util.XMLUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.ydm.agent.server.purge.YDMShipmentPurgeAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCCustomShipmentPurge extends YDMShipmentPurgeAgent {

	public static YFCLogCategory log = YFCLogCategory.instance(TWCCCustomShipmentPurge.class);

	/*
	 * Returns one purge request per closed shipment older than the retention
	 * days, as long as the current hour has not passed the maximum execution
	 * hour; otherwise returns null.
	 */
	@Override
	public List<Document> getJobs(YFSEnvironment env, Document criteriaDoc, Document lastMesgCreated) {

		/* Init objects */
		YFCDocument yfcInputDoc = null;

		// Defaults used when a criteria attribute is blank: one row, 1080 days and an empty
		// organization. The stop hour is 0 without a criteria document and 9 when MaxExecuteHour
		// is absent.
		String strOrgCode = "";
		String strFetchRecSize = "1";
		String strPurRetentionDays = "1080";
		String strStopHour = "00";
		String strCurrentHour = "00";
		
		int intStopHour = 0;
		int intCurrentHour = 0;

		if (criteriaDoc != null) {
			yfcInputDoc = YFCDocument.getDocumentFor(criteriaDoc);
			log.verbose("getJobs criteriaDoc : \n " + yfcInputDoc);

			YFCElement rootEle = yfcInputDoc.getDocumentElement();
			/*
			 * Get the Current time in HH format to verify for agent criteria
			 * Maximum Execution Hour
			 */
			DateFormat dateFormat = new SimpleDateFormat("HH");
			Calendar cal = Calendar.getInstance();
			strCurrentHour = dateFormat.format(cal.getTime());
			// The leading zero is dropped before parsing, so "08" becomes 8 and "00" becomes 0.
			if (strCurrentHour.startsWith("0")) {
				strCurrentHour = strCurrentHour.substring(1);
			}
			intCurrentHour = Integer.valueOf(strCurrentHour);

			if (rootEle != null) {

				// A blank or whitespace-only value keeps the default. A non-blank value is stored
				// as given, without trimming.
				if(rootEle.getAttribute("Organization")!= null && !rootEle.getAttribute("Organization").trim().isEmpty() &&
						 rootEle.getAttribute("Organization").trim().length() > 0){
					strOrgCode = rootEle.getAttribute("Organization");
				}
				if(rootEle.getAttribute("NumRecordsToBuffer")!= null && !rootEle.getAttribute("NumRecordsToBuffer")
				.trim().isEmpty() && rootEle.getAttribute("NumRecordsToBuffer").trim().length() > 0){
					strFetchRecSize = rootEle.getAttribute("NumRecordsToBuffer");
				}
				if(rootEle.getAttribute("PurgeRetentionDays")!= null && !rootEle.getAttribute("PurgeRetentionDays")
				.trim().isEmpty() && rootEle.getAttribute("PurgeRetentionDays").trim().length() > 0){
					strPurRetentionDays = rootEle.getAttribute("PurgeRetentionDays");
				}
				if(rootEle.getAttribute("MaxExecuteHour")!= null && !rootEle.getAttribute("MaxExecuteHour").trim()
				.isEmpty() && rootEle.getAttribute("MaxExecuteHour").trim().length() > 0){
					strStopHour = rootEle.getAttribute("MaxExecuteHour");
					if (strStopHour.startsWith("0")) {
						strStopHour = strStopHour.substring(1);
					}
					// A non-numeric MaxExecuteHour throws NumberFormatException here, outside any
					// catch, so it reaches the caller.
					intStopHour = Integer.valueOf(strStopHour);
				}
				else {
					// With no MaxExecuteHour, jobs are produced through hour 9. At hour 10,
					// getJobs returns null.
					strStopHour = "09";
					intStopHour = 9;
				}
				


			}

		}

		log.beginTimer("getJobs intStopHour : intCurrentHour ==> " + intStopHour + " : " + intCurrentHour);

		Document docOrder;
		Element eleOrder;
		List<Document> listJobRequests = new ArrayList<Document>();

		// For example, with a stop hour of 6, hour 6 still runs the query and hour 7 returns null.
		// Without a criteria document both values stay 0, so the query always runs.
		if (intCurrentHour <= intStopHour) {
			Connection conn = null;
			PreparedStatement psQuery = null;
			// The environment must be a YFSContext for this cast to succeed.
			conn = ((YFSContext) env).getConnection();
			// Selects distinct shipment and order key pairs for closed type 0001 shipments of the
			// enterprise created more than the retention days ago. A pair is kept only when its
			// order key has a row in yfs_order_header_h. The row limit is appended as literal
			// text.
			String strQuery = "" + "Select SL.* From (SELECT distinct s.shipment_key,sl.order_header_key FROM "
					+ "carter.yfs_shipment s, carter.yfs_shipment_line sl WHERE s.createts <current timestamp - CAST(? AS INTEGER) days and s.enterprise_code=? and s.shipment_closed_flag='Y' "
							+ "and s.document_type='0001' and s.shipment_key=sl.shipment_key "
							+ ") SL,carter.yfs_order_header_h yohh where yohh.order_header_key=SL.order_header_key FETCH FIRST " + strFetchRecSize +" ROWS ONLY ";
			
			   
			log.verbose("Invoking query:\n " + strQuery);
			try {

				// The row count is written into the query, so it must be a plain number
				if (!strFetchRecSize.trim().matches("\\d+")) {
					throw new IllegalArgumentException("Invalid NumRecordsToBuffer: " + strFetchRecSize);
				}
				psQuery = conn.prepareStatement(strQuery);
				// Retention days are bound as a string, and the SQL CAST turns them into an
				// integer day count.
				psQuery.setString(1, strPurRetentionDays);
				psQuery.setString(2, strOrgCode);
				ResultSet rsDelta = psQuery.executeQuery();

				while (rsDelta.next()) {

					docOrder = XMLUtil.createDocument("Shipment");
					eleOrder = docOrder.getDocumentElement();
					// Document type 0001 matches the query's filter. PurgeCode and LeadDays 0 are
					// passed to the inherited purge unchanged.
					eleOrder.setAttribute("DocumentType", "0001");
					eleOrder.setAttribute("PurgeCode", "SHIPMENTPRG");
					eleOrder.setAttribute("Live", "Y");
					eleOrder.setAttribute("LeadDays", "0");
					// Column 1 is the shipment key and column 2 the order header key, in the inner
					// select's order.
					eleOrder.setAttribute("ShipmentKey", rsDelta.getString(1).trim());
					eleOrder.setAttribute("OrderHeaderKey", rsDelta.getString(2).trim());

					log.verbose("Custom Ship Purge Get List \n " + YFCDocument.getDocumentFor(docOrder));
					listJobRequests.add(docOrder);
				}

			} catch (Exception e) {
				// Jobs built before a failure stay in the list and are still returned.
				e.printStackTrace();
			} finally {
				// Closing the statement also closes its result set; the shared connection stays open
				if (psQuery != null) {
					try {
						psQuery.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			log.verbose("getJob List Size " + listJobRequests.size());
		} else {
			// Returning null rather than an empty list is what marks that the stop hour has
			// passed.
			listJobRequests = null;
			log.verbose("getJob List is  null");
		}

		return listJobRequests;
	}

	/*
	 * This method will be called for each job that is returned by getJobs()
	 * method.
	 */
	@Override
	public void executeJob(YFSEnvironment env, Document exeJobInDoc) {

		log.verbose("executeJob input Doc : \n " + YFCDocument.getDocumentFor(exeJobInDoc));

		purge(env, exeJobInDoc);
	}
	@Override
	public void purge(YFSEnvironment env, Document executionMessage) {
		// initialize runs with this message before each delegated purge.
		initialize(env, executionMessage);
		log.verbose("Calling Purge Method ");
		super.purge(env, executionMessage);
	}
}
