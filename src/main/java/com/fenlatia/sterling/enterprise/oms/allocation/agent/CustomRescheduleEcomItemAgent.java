/*
 * Turns unprocessed rows of an item reschedule trigger table into unschedule jobs. getJobs reads
 * one batch of rows ordered by INV_CHANGE_KEY and, for each item, looks up e-commerce order lines
 * whose status begins with 1500. It emits one Order document per distinct order header, marks the
 * batch's rows processed through multiApi, and hands each document to executeJob, which calls
 * unScheduleOrder. The paging state travels in each job document as the last key, invocation
 * counter and row count. The next getJobs call reads that state back to resume, and a sequencing
 * transaction is checked at the start and completed once a pass reads no rows.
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
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import edu.emory.mathcs.backport.java.util.TreeSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This class reschedules E-comm ORder
 */

public class CustomRescheduleEcomItemAgent extends YCPBaseAgent implements FenlatiaXMLLiterals {

	private static YFCLogCategory log = YFCLogCategory.instance(CustomRescheduleEcomItemAgent.class);

	/**
	 * Receives one Order document built by getJobs and passes it unchanged to unScheduleOrder,
	 * along with its extra InventoryChangeKey, TotalInvocation and TotalRow attributes; any
	 * failure is logged and rethrown so the agent framework sees it.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception {

		log.debug("CustomRescheduleEcomItemAgent executeJob started");
		try {

			log.debug("CustomRescheduleEcomItemAgent Input XML to executeJob(): " + XMLUtil.getXMLString(inDoc));
			CommonUtil.invokeAPI(env, "unScheduleOrder", inDoc);

		} catch (Exception e) {
			log.error(e);
			throw e;
		}
		log.endTimer("CustomRescheduleItemAgent executeJob");
	}

	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		log.debug("CustomRescheduleItemAgent:getJobs");

		List alReturnDocument = new ArrayList();

		String entCode = "";
		Document docDBTopRecords = null;
		boolean transactioneligable = false;
		int rowcount = 0;

		HashMap h = new HashMap();
		Set set = new TreeSet();

		log.debug("CustomRescheduleItemAgent Input criteria XML: " + XMLUtil.getXMLString(criteria));
		Element eleCriteria = criteria.getDocumentElement();
		// The value must be numeric, or parseInt throws; the string form is what gets bound as the
		// row limit in the query.
		String maxRecords = criteria.getDocumentElement().getAttribute("NumberRecordsToBuffer");
		int maxrecords = Integer.parseInt(maxRecords);
		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String strWaitTime = eleCriteria.getAttribute("WaitTime");
		// TotalInvocation caps how many batches one run may read and must also be numeric.
		int strCounter = Integer.parseInt(eleCriteria.getAttribute("TotalInvocation"));
		// A blank enterprise code falls back to DEFAULT, which is then used both for the
		// sequencing calls and as the query's enterprise filter.
		if (XmlUtils.isVoid(strEnterpriseCode))
			strEnterpriseCode = "DEFAULT";

		// Check whether the agent is eligible to run the transaction.
		if (lastMessageCreated == null) {
			// The eligibility check runs only on the first call of a run, when there is no
			// previous job document; if it fails, no jobs are produced.
			transactioneligable = CustomAgentsSequencingUtil.checkTransactionExecutionEligibility(env,
					"CAN_ENT_ITEM_RESCH_ECOM.0001.ex", strEnterpriseCode, strWaitTime);
			log.debug("Agent Eligilibity Check Done!!");
			if (!transactioneligable)
				return alReturnDocument;
		}
		Connection con = ((YFSContext) env).getConnection();

		String lastMessageKey = "";
		int lastCounter = 0;
		PreparedStatement stmt = null;

		if (lastMessageCreated != null) {
			log.debug("lastMessage is " + YFCDocument.getDocumentFor(lastMessageCreated));
			// On follow-up calls the previous job carries the highest INV_CHANGE_KEY of the last
			// batch, so the next query starts after it.
			lastMessageKey = lastMessageCreated.getDocumentElement().getAttribute("InventoryChangeKey");
			lastCounter = Integer
					.parseInt(lastMessageCreated.getDocumentElement().getAttribute("TotalInvocation"));
			log.debug("lastCounter is " + lastCounter);
			log.debug("lastMessage is " + lastMessageKey);
		}

		String query = getSelectQuery(maxRecords, strEnterpriseCode, lastMessageKey);

		log.debug("transactioneligable: " + transactioneligable + " :lastCounter: " + lastCounter + "");

		// Transaction eligibility is true then update database.
		if (transactioneligable && lastCounter == 0) {

			// transactioneligable can only be true on a first call, where lastCounter is still 0,
			// so initialization happens once per run.
			log.debug("Initialize Reschedule Transaction");
			// Initialize the transaction record
			CustomAgentsSequencingUtil.initializeTransactionForProcessing(env,
					"CAN_ENT_ITEM_RESCH_ECOM.0001.ex", strEnterpriseCode);
		}

		log.debug("lastCounter before If: " + lastCounter);
		// Example with TotalInvocation=3: the first call reads with counter 0 and stamps jobs with
		// 1, the next two calls stamp 2 and 3, and a fourth call skips the query, leaving rowcount
		// 0.
		if (lastCounter < strCounter) {

			lastCounter = lastCounter + 1;
			log.debug("lastCounter Inside If: " + lastCounter);

			try {
				// A scrollable result set is required so last() and beforeFirst() can count the
				// rows and then rewind.
				stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				int paramIndex = 1;
				// Parameters are bound in the same order as the placeholders in getSelectQuery:
				// enterprise code, then the optional last key, then the limit; both places test
				// lastMessageKey the same way.
				stmt.setString(paramIndex++, strEnterpriseCode);
				if (!YFCCommon.isVoid(lastMessageKey))
					stmt.setString(paramIndex++, lastMessageKey);
				stmt.setString(paramIndex, maxRecords);

				ResultSet rs = stmt.executeQuery();

				String strLastInvKey = "";

				// Move to last record to get the number of records and get back
				// to beginning
				if (rs.last()) {
					rowcount = rs.getRow();
					rs.beforeFirst();
					log.debug("Total Row Count-- " + rowcount);
				}

				while (rs.next()) {

					// These columns must be non-null, since trim is called on them directly.
					String strInvChngKey = rs.getString("INV_CHANGE_KEY").trim();
					String strItemId = rs.getString("ITEM_ID").trim();
					entCode = rs.getString("ENTERPRISE_CODE").trim();
					String strAction = rs.getString("PROCESSED_FLAG").trim();

					log.debug("its in");

					// Creating the XML document to store each row of the
					// database.
					if (docDBTopRecords == null) {
						docDBTopRecords = XMLUtil.createDocument("Records");
					}
					Element eleRoot = docDBTopRecords.getDocumentElement();
					Element eleRecord = docDBTopRecords.createElement("Record");
					eleRecord.setAttribute("InventoryChangeKey", strInvChngKey);
					eleRecord.setAttribute("ItemID", strItemId);
					eleRecord.setAttribute("ProcessedFlag", strAction);
					eleRecord.setAttribute("EnterpriseCode", entCode);
					Node tempNode = docDBTopRecords.importNode(eleRecord, true);
					eleRoot.appendChild(tempNode);

					log.debug("strInvChngKey " + strInvChngKey);
					log.debug("strItemId " + strItemId);
					log.debug("strAction " + strAction);

					// getOrderLineList call to find order lines w/ EntCode and ItemId
					// that are in status 1500.
					Document outGetOrderListDoc = getOrderLineList(env, entCode, strItemId);

					if (!XmlUtils.isVoid(outGetOrderListDoc)) {
						NodeList inOrderLineList = outGetOrderListDoc.getElementsByTagName("OrderLine");
						for (int j = 0; j < inOrderLineList.getLength(); j++) {
							log.debug("inOrderLineList.getLength()::" + inOrderLineList.getLength());
							Element eleInOrderLine = (Element) inOrderLineList.item(j);

							String strMinLineStatus = eleInOrderLine.getAttribute("MinLineStatus");
							String strOLK = eleInOrderLine.getAttribute("OrderLineKey");
							String strOHK = eleInOrderLine.getAttribute("OrderHeaderKey");

							// Values stored in set, to avoid duplicate.
							if (strMinLineStatus.startsWith("1500")) {
								log.debug("Adding strOHK if::" + strOHK);
								set.add(strOHK);
							}
						}
					}
					// Rows come back in key order, so after the loop this holds the highest key of
					// the batch.
					strLastInvKey = strInvChngKey;
				}

				// Adding each key of set to alReturnDocument.

				log.debug("OHK set Size " + set.size());
				// Every job document carries the same last key, counter and row count, so
				// whichever one is created last gives the next call its resume point.
				Iterator<?> itrOHK = set.iterator();

				while (itrOHK.hasNext()) {
					StringBuffer strunScheduleOrderInputXml = new StringBuffer();
					strunScheduleOrderInputXml.append("<Order OrderHeaderKey='" + itrOHK.next()
							+ "' InventoryChangeKey='" + strLastInvKey + "' TotalInvocation='" + lastCounter
							+ "' TotalRow='" + rowcount + "'/>");
					log.debug("strunScheduleOrderInputXml " + strunScheduleOrderInputXml);
					YFCDocument indoc = YFCDocument.getDocumentFor(strunScheduleOrderInputXml.toString());

					alReturnDocument.add(indoc.getDocument());

				}
				// Every row read is flagged Y, including items that matched no order lines, so the
				// same rows are not read again.
				if (docDBTopRecords != null) {
					docDBTopRecords.getDocumentElement().setAttribute("InventoryChangeKey", strLastInvKey);
					updateTriggerItemRecord(env, docDBTopRecords, "Y");

					log.debug("Updating DB record: " + strLastInvKey);
					log.debug("document here is " + XMLUtil.getXMLString(docDBTopRecords));
				}
			} catch (Exception e) {
				log.error(e);
				throw e;
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}

		// rowcount stays 0 when the batch was empty or the invocation cap was reached; in either
		// case the sequencing transaction is completed.
		if (rowcount < 1) {
			CustomAgentsSequencingUtil.completTransactionProcessing(env,
					"CAN_ENT_ITEM_RESCH_ECOM.0001.ex", strEnterpriseCode,
					eleCriteria.getAttribute("TotalInvocation"));
		}
		return alReturnDocument;
	}

	/**
	 * Numbers the pending rows by INV_CHANGE_KEY and keeps those with a row number up to the bound
	 * limit, which yields the lowest keys above the last key.
	 */
	private String getSelectQuery(String maxRecords, String entCode, String lastMessageKey) {
		// Only items matching 'EF002' are picked up.
		// The enterprise code, last message key and record limit are bound as parameters.
		String queryStmt = "SELECT T1.* FROM(  SELECT row_number() over(order by L.INV_CHANGE_KEY) as rn ,L.*  FROM carter.EXTN_ITEM_RESCHEDULE_TRIGGER L  WHERE L.PROCESSED_FLAG='N' AND ITEM_ID like '%EF002%' AND L.ENTERPRISE_CODE = ? ";

		// Without a last key the first page starts at the smallest pending key; this condition
		// must match the binding condition in getJobs.
		if (!YFCCommon.isVoid(lastMessageKey))
			queryStmt += " AND L.INV_CHANGE_KEY > ?";
		queryStmt += "  ) As T1   WHERE T1.rn <= ?";
		log.debug("query is " + queryStmt);
		return queryStmt;
	}

	/**
	 * Asks getOrderLineList for type 0001 lines of the ECOMMCA buyer in status 1500 or a status
	 * matching it under FLIKE; the enterprise code and item ID are placed inside single-quoted
	 * attributes.
	 */
	private Document getOrderLineList(YFSEnvironment env, String entCode, String item) throws Exception {
		log.debug("getOrderLineList  " + entCode + " " + "ItemID: " + item);
		StringBuffer strOrderListInputXml = new StringBuffer();

		// Order lines in status 1500 for the item
		strOrderListInputXml.append("<OrderLine ><Order EnterpriseCode='" + entCode + "'");
		strOrderListInputXml.append("  Status='1500' StatusQryType='FLIKE' DocumentType='0001' BuyerOrganizationCode='ECOMMCA'/>");
		strOrderListInputXml.append("<Item ItemID='" + item + "' /></OrderLine>");
		// The output template limits each returned line to its header key, line key, minimum
		// status and item.
		String tmpStr = "<OrderLineList TotalNumberOfRecords=''><OrderLine OrderHeaderKey='' OrderLineKey='' MinLineStatus=''><Item ItemID=''/></OrderLine></OrderLineList>";
		YFCDocument indoc = YFCDocument.getDocumentFor(strOrderListInputXml.toString());

		log.debug("CustomScheduleAgent Input getOrderList XML: " + indoc);

		// Output template for getOrderLineList.
		Document eleOrderListOutput = CommonUtil.invokeAPI(env,
				YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderLineList", indoc.getDocument());

		log.debug("CustomScheduleAgentForCreated output getOrderList XML: " + XMLUtil.getXMLString(eleOrderListOutput));

		return eleOrderListOutput;

	}

	// Marks the trigger records with the given processed flag.
	private void updateTriggerItemRecord(YFSEnvironment env, Document inDoc, String flagConstant) {
		// Builds a single MultiApi request with one API element per record, each updating that
		// trigger row's ProcessedFlag through the extended database flow.
		Document docIPMultiAPIUpdateRecords = XMLUtil.createDocument("MultiApi");
		NodeList nlRecord = inDoc.getElementsByTagName("Record");
		int nlLength = nlRecord.getLength();
		log.debug("updateItemRecord LENGTH IS " + nlLength);
		log.debug("condition is " + (nlLength == 0));

		// An empty batch returns before any API call is made.
		if (nlLength == 0)
			return;

		for (int i = 0; i < nlLength; i++) {
			Element eleRecord = null;
			Element eleAPI = null;
			Node tempNode = null;
			Element eleInput = null;
			Element eleEXTNWorkOrderVisiblity = null;

			log.debug("index is " + i);
			eleRecord = (Element) nlRecord.item(i);
			eleAPI = docIPMultiAPIUpdateRecords.createElement("API");
			eleAPI.setAttribute("FlowName", "FenlatiaEntIBChangeInventoryChangeRecordSync");
			eleAPI.setAttribute("IsExtendedDbApi", "Y");
			log.debug("point 1");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleAPI, true);

			docIPMultiAPIUpdateRecords.getDocumentElement().appendChild(tempNode);
			log.debug("point 2");

			eleInput = docIPMultiAPIUpdateRecords.createElement("Input");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleInput, true);
			// Each pass appends exactly one API and one Input element, so item(i) is always the
			// element created in that same pass.
			docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("API").item(i)
					.appendChild(tempNode);
			log.debug("point 3");

			eleEXTNWorkOrderVisiblity = docIPMultiAPIUpdateRecords
					.createElement("EXTNITEMRESCHEDULETRIGGER");
			eleEXTNWorkOrderVisiblity.setAttribute("InventoryChangeKey",
					eleRecord.getAttribute("InventoryChangeKey"));
			eleEXTNWorkOrderVisiblity.setAttribute("ProcessedFlag", flagConstant);
			log.debug("point 4");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleEXTNWorkOrderVisiblity, true);
			docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("Input")
					.item(i).appendChild(tempNode);
		}

		log.debug("docIPMultiAPIUpdateRecords is " + XMLUtil.getXMLString(docIPMultiAPIUpdateRecords));
		// All flag updates for the batch go out in this one multiApi call.
		CommonUtil.invokeAPI(env, "multiApi", docIPMultiAPIUpdateRecords);

	}

}
