/*
 * Reads unprocessed rows from an item reschedule trigger table for one enterprise, one page at a
 * time, and finds the orders with lines on each triggered item in a status starting with 1500.
 * getJobs turns each such order into a job document, and executeJob hands that document to
 * unScheduleOrder. Paging resumes after the InventoryChangeKey carried in lastMessageCreated, and
 * the number of pages per run is capped by TotalInvocation. Fetched rows get ProcessedFlag Y
 * through one multiApi call. A sequencing utility gates the first call, is initialized on the
 * first page and is completed once a call runs no query or reads no rows.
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

public class CustomRescheduleItemAgent extends YCPBaseAgent implements FenlatiaXMLLiterals{

	
	  private static YFCLogCategory log = YFCLogCategory.instance(CustomRescheduleItemAgent.class);

	  
	/**
	 * Passes the job document unchanged to unScheduleOrder. Its extra Order attributes
	 * (InventoryChangeKey, TotalInvocation, TotalRow) are what getJobs later reads back from
	 * lastMessageCreated. A failure is logged and rethrown, so endTimer runs only on success.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception {
	
		log.debug("CustomRescheduleItemAgent executeJob started");
		
		try {
			log.debug("CustomRescheduleItemAgent Input XML to executeJob(): "
					+ XMLUtil.getXMLString(inDoc));
			
			CommonUtil.invokeAPI(env,"unScheduleOrder",  inDoc);
			
		} catch (Exception e) {
			log.error(e);

			throw e;
		}
		log.endTimer("CustomRescheduleItemAgent executeJob");
	}

	
	public List getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception {
		
		log.debug("CustomRescheduleItemAgent:getJobs");

		List alReturnDocument = new ArrayList();
		String strInvChngKey ="";
		String strAction ="";
		String strItemId ="";
		String entCode= "";
		
	    Document outGetOrderListDoc = null;
	    Document docDBTopRecords = null;
	    YFCDocument indoc = null;

	    
	    // A set of order header keys, so an order with lines on several triggered items on this
	    // page still yields a single job.
	    Set set = new TreeSet();	    
	    boolean transactioneligable  = false;
	    int lastCounter =0;
	    
	    int rowcount=0;
	    String query;
	    
	    HashMap<String, ArrayList<String>> hmap = new HashMap<String, ArrayList<String>>();
	    log.debug("CustomRescheduleItemAgent Input criteria XML: "+ XMLUtil.getXMLString(criteria));
	    
	    Element eleCriteria = criteria.getDocumentElement();
	    String maxRecords = criteria.getDocumentElement().getAttribute("NumberRecordsToBuffer");
	    // The result is discarded, but a missing or non-numeric NumberRecordsToBuffer throws here,
	    // before any database work. getSelectQuery parses the value again.
	    Integer.parseInt(maxRecords);
		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String strWaitTime = eleCriteria.getAttribute("WaitTime");
		// Upper bound on how many pages one run processes, compared against lastCounter below.
		int strCounter = Integer.parseInt(eleCriteria.getAttribute("TotalInvocation"));
		
		
		if (XmlUtils.isVoid(strEnterpriseCode)) {
			strEnterpriseCode = "DEFAULT";
		}
		
		// The eligibility check runs only on the first call of a run. On later pages
		// transactioneligable stays false, which also stops the initialization below from running
		// again.
		if(lastMessageCreated == null){
		
			transactioneligable = CustomAgentsSequencingUtil.checkTransactionExecutionEligibility(env, "CAN_ENT_ITEM_RESCH.0001.ex", strEnterpriseCode, strWaitTime);
			
			log.debug("Agent Eligilibity Check Done!!");
			
			if(!transactioneligable){
				return alReturnDocument;
			}
		}
		
		Connection con = ((YFSContext) env).getConnection();
		String lastMessageKey="";
		
		
		
		Statement stmt =null;
		if(lastMessageCreated != null) {
			log.debug("lastMessage is " + YFCDocument.getDocumentFor(lastMessageCreated));
			// These are the resume point and the page count from the previous page's job
			// documents.
			lastMessageKey = lastMessageCreated.getDocumentElement().getAttribute("InventoryChangeKey");				
			lastCounter = Integer.parseInt(lastMessageCreated.getDocumentElement().getAttribute("TotalInvocation"));
			log.debug("lastCounter is " + lastCounter);
			log.debug("lastMessage is " + lastMessageKey);
		}
		query = getSelectQuery(maxRecords, strEnterpriseCode, lastMessageKey);
		
		log.debug("transactioneligable: " + transactioneligable+" :lastCounter: "+lastCounter);
		
		
		// Only the first page of an eligible run gets here with lastCounter still 0.
		if(transactioneligable && lastCounter==0){
			log.debug("Initialize Reschedule Transaction");
			CustomAgentsSequencingUtil.initializeTransactionForProcessing(env, "CAN_ENT_ITEM_RESCH.0001.ex", strEnterpriseCode);
		}
		
		log.debug("lastCounter before If: "+lastCounter);
		// Example with TotalInvocation=3: successive calls raise lastCounter to 1, 2 and 3, and
		// the jobs carry that value. When the last message carries 3, the test 3<3 fails, no query
		// runs, rowcount stays 0 and the transaction is completed below.
		if (lastCounter < strCounter) {	
			lastCounter = lastCounter+1;
			log.debug("lastCounter Inside If: "+lastCounter);
			
		try{	
			// A scroll-insensitive result set lets rs.last() count the rows and then rewind to the
			// start.
			PreparedStatement pstmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt = pstmt;
			pstmt.setString(1, strEnterpriseCode);
			// The second parameter is bound under the same condition under which getSelectQuery
			// adds its placeholder, so the two always match.
			if (!YFCCommon.isVoid(lastMessageKey)) {
				pstmt.setString(2, lastMessageKey);
			}
			ResultSet rs = pstmt.executeQuery();
			String strLastInvKey ="";
		
			if (rs.last()) {
				   // rowcount is the number of trigger rows on this page and ends up in every
				   // job's TotalRow.
				   rowcount = rs.getRow();
				   rs.beforeFirst(); 
				   log.debug("Total Row Count-- "+rowcount);
				}
		

		
			while (rs.next()) {

			strInvChngKey = rs.getString("INV_CHANGE_KEY").trim();

			strItemId = rs.getString("ITEM_ID").trim();

			entCode = rs.getString("ENTERPRISE_CODE").trim();

			strAction = rs.getString("PROCESSED_FLAG").trim();

			log.debug("its in");

			// The document is created lazily, so it stays null when the page is empty and the
			// update step is skipped.
			if (docDBTopRecords == null) {
					docDBTopRecords = XMLUtil.createDocument("Records");
			}

			final Element eleRoot = docDBTopRecords.getDocumentElement();
			final Element eleRecord = docDBTopRecords.createElement("Record");

			eleRecord.setAttribute("InventoryChangeKey", strInvChngKey);

			eleRecord.setAttribute("ItemID", strItemId);

			eleRecord.setAttribute("ProcessedFlag", strAction);

			eleRecord.setAttribute("EnterpriseCode", entCode);

			Node tempNode = docDBTopRecords.importNode(eleRecord, true);

			eleRoot.appendChild(tempNode);

			log.debug("strInvChngKey " + strInvChngKey);
			log.debug("strItemId " + strItemId);
			log.debug("strAction " + strAction);


			// Makes one getOrderLineList call for each trigger row.
			outGetOrderListDoc = getOrderLineList(env, entCode, strItemId);
						
						if (!XmlUtils.isVoid(outGetOrderListDoc)) {

							NodeList inOrderLineList = outGetOrderListDoc.getElementsByTagName("OrderLine");

							for (int j = 0; j < inOrderLineList.getLength(); j++) {

								log.debug("inOrderLineList.getLength()::" + inOrderLineList.getLength());

								final Element eleInOrderLine = (Element) inOrderLineList.item(j);
								final String strMinLineStatus = eleInOrderLine.getAttribute("MinLineStatus");
								eleInOrderLine.getAttribute("OrderLineKey");
								final String strOHK = eleInOrderLine.getAttribute("OrderHeaderKey");
								// The prefix test accepts "1500" and sub-statuses such as
								// "1500.100", and rejects "1100".
								if (strMinLineStatus.startsWith("1500")) {
									log.debug("Adding strOHK if::" + strOHK);
									set.add(strOHK);
								}
							}

						}
			// The query orders rows by INV_CHANGE_KEY, so after the loop this holds the highest
			// key on the page, which is the resume point for the next call.
			strLastInvKey=strInvChngKey;
						
			}

			log.debug("Size of the Hashmap " + hmap.size());

			log.debug("OHK set Size " + set.size());
			
			Iterator<String> itrOHK = set.iterator();
			while (itrOHK.hasNext()) {

				StringBuffer strunScheduleOrderInputXml = new StringBuffer();
				// Every job built from this page carries the same last key, counter and row count;
				// only OrderHeaderKey differs.
				strunScheduleOrderInputXml.append("<Order OrderHeaderKey='").append(itrOHK.next()).append("' InventoryChangeKey='").append(strLastInvKey).append("' TotalInvocation='").append(lastCounter).append("' TotalRow='").append(rowcount).append("'/>");
				log.debug("strunScheduleOrderInputXml " + strunScheduleOrderInputXml);

				indoc = YFCDocument.getDocumentFor(strunScheduleOrderInputXml.toString());
				alReturnDocument.add(indoc.getDocument());
				
			}
			
			if(docDBTopRecords!=null){
				
				docDBTopRecords.getDocumentElement().setAttribute("InventoryChangeKey", strLastInvKey);
				// Sets ProcessedFlag Y on every fetched row, including rows that matched no order
				// lines, so none of them is selected again.
				updateTriggerItemRecord(env, docDBTopRecords, "Y");
				log.debug("Updating DB record: "+strLastInvKey);
				log.debug("document here is " + XMLUtil.getXMLString(docDBTopRecords));
			}

		
	

		}

	
	
		catch (Exception ex) {
		
		log.error(ex);
		throw ex;
		
		}
		
		finally
		{

			
			// Closing the statement runs on success and on failure alike.
			if (stmt != null) {
				stmt.close();

			}

		}
	
	}
		
		// This is true both for an empty page and for the branch where the invocation cap was
		// reached and no query ran.
		if (rowcount < 1) {
			CustomAgentsSequencingUtil.completTransactionProcessing(env, "CAN_ENT_ITEM_RESCH.0001.ex", strEnterpriseCode, eleCriteria.getAttribute("TotalInvocation"));
		}
	
		
		return alReturnDocument;
	}


	/**
	 * Numbers the unprocessed rows for the enterprise by INV_CHANGE_KEY, skips item IDs containing
	 * EF002, optionally keeps only keys above the last one, then keeps the first maxRecords.
	 * Example: maxRecords "50" ends the query with "WHERE T1.rn <= 50". Parsing the value to an
	 * int means only a number is appended to the SQL.
	 */
	private String getSelectQuery(String maxRecords, String entCode, String lastMessageKey) 
	{
		
		// The enterprise code and the last message key are bound as statement parameters
		String queryStmt=""
				+ "SELECT T1.* FROM( "
				+ " SELECT row_number() over(order by L.INV_CHANGE_KEY) as rn ,L.* "
				+ " FROM carter.EXTN_ITEM_RESCHEDULE_TRIGGER L "
				+ " WHERE L.PROCESSED_FLAG='N' AND ITEM_ID not like '%EF002%' AND L.ENTERPRISE_CODE = ? ";				
				if (!YFCCommon.isVoid(lastMessageKey)) {
					queryStmt += " AND L.INV_CHANGE_KEY > ?"; 
				}
		queryStmt += "  ) As T1 "
				+ "  WHERE T1.rn <= "+Integer.parseInt(maxRecords);
		
		log.debug("query is "+queryStmt);
		return queryStmt;
		
		
	}


	 /**
	  * Asks for order lines on the given item for the enterprise, with order status matched as a
	  * 1500 prefix (FLIKE) and document type 0001 or 0006. The response is shaped by the template
	  * below.
	  */
	 private Document getOrderLineList(YFSEnvironment env, final String entCode, final String item)
	      throws Exception
	    {
	      log.debug("getOrderLineList  " + entCode + " ItemID: " + item);
	      StringBuffer strOrderListInputXml = new StringBuffer();

	      strOrderListInputXml.append("<OrderLine ><Order EnterpriseCode='").append(entCode).append("'");
	      strOrderListInputXml.append("  Status='1500' StatusQryType='FLIKE'>")
	      .append("<ComplexQuery><And><Or>")
	      .append("<Exp Name='DocumentType' Value='0001'/>")
	      .append("<Exp Name='DocumentType' Value='0006'/></Or></And></ComplexQuery>")
	      .append("</Order>")
	      .append("<Item ItemID='").append(item).append("' /></OrderLine>");

	      // The output template keeps only the keys and MinLineStatus that getJobs reads.
	      String tmpStr = "<OrderLineList TotalNumberOfRecords=''><OrderLine OrderHeaderKey='' OrderLineKey='' MinLineStatus=''><Item ItemID=''/></OrderLine></OrderLineList>";
	      

	      Document indoc = YFCDocument.getDocumentFor(strOrderListInputXml.toString()).getDocument();

	      log.debug("CustomScheduleAgent Input getOrderList XML: " + YFCDocument.getDocumentFor(indoc));
	      Document docTmpResponse = CommonUtil.invokeAPI(env, YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderLineList", indoc);

	      log.debug("CustomScheduleAgentForCreated output getOrderList XML: " + XMLUtil.getXMLString(docTmpResponse));

	      return docTmpResponse;
	    }
	 
	 
	 /**
	  * Builds one API entry per Record, each running the named flow as an extended DB API with the
	  * record's key and the given flag, and sends all of them in a single multiApi call. With no
	  * Records it returns before calling anything.
	  */
	 private void updateTriggerItemRecord(YFSEnvironment env, Document inDoc, String flagConstant) {
			Document docIPMultiAPIUpdateRecords = XMLUtil
					.createDocument("MultiApi");
			NodeList nlRecord = inDoc
					.getElementsByTagName("Record");
			int nlLength = nlRecord.getLength();
			log.debug("updateItemRecord LENGTH IS " + nlLength);
			log.debug("condition is " + (nlLength == 0));
			if (nlLength == 0) {

				return;
			}
			for (int i = 0; i < nlLength; i++) {
				Element eleRecord = null;
				Element eleAPI = null;
				Node tempNode = null;
				Element eleInput = null;
				Element eleEXTNWorkOrderVisiblity = null;
				// single API Input
				log.debug("index is " + i);
				eleRecord = (Element) nlRecord.item(i);
				
				eleAPI = docIPMultiAPIUpdateRecords.createElement("API");
				eleAPI.setAttribute("FlowName", "FenlatiaEntIBChangeInventoryChangeRecordSync");
				eleAPI.setAttribute("IsExtendedDbApi", "Y");
				// Import API into the MultiApi root
				log.debug("point 1");
				tempNode = docIPMultiAPIUpdateRecords.importNode(eleAPI, true);
				docIPMultiAPIUpdateRecords.getDocumentElement().appendChild(
						tempNode);
			
				log.debug("point 2");
				eleInput = docIPMultiAPIUpdateRecords.createElement("Input");

				// Import Input into the API
				tempNode = docIPMultiAPIUpdateRecords.importNode(eleInput, true);
				// item(i) picks the entry just added, because each loop pass appends exactly one
				// API and one Input in order.
				docIPMultiAPIUpdateRecords.getDocumentElement()
						.getElementsByTagName("API").item(i)
						.appendChild(tempNode);

				log.debug("point 3");
				eleEXTNWorkOrderVisiblity = docIPMultiAPIUpdateRecords
						.createElement("EXTNITEMRESCHEDULETRIGGER");

				eleEXTNWorkOrderVisiblity.setAttribute(
						"InventoryChangeKey",
						eleRecord
								.getAttribute("InventoryChangeKey"));
			
				eleEXTNWorkOrderVisiblity.setAttribute("ProcessedFlag",
						flagConstant);
				log.debug("point 4");
				// Import the trigger record into the Input
				tempNode = docIPMultiAPIUpdateRecords
						.importNode(eleEXTNWorkOrderVisiblity, true);
				docIPMultiAPIUpdateRecords.getDocumentElement()
						.getElementsByTagName("Input").item(i)
						.appendChild(tempNode);

			}

			log.debug("docIPMultiAPIUpdateRecords is "
					+ XMLUtil.getXMLString(docIPMultiAPIUpdateRecords));
			

			CommonUtil.invokeAPI(env,"multiApi",docIPMultiAPIUpdateRecords);

		}
}
