/*
 * Reads unprocessed rows from an item reschedule trigger table in batches, finds each item's order
 * lines whose minimum line status starts with 1500, and turns them into unScheduleOrder jobs. On
 * the first call of a run, getJobs asks CustomAgentsSequencingUtil whether the transaction may run
 * and initializes it. Later calls resume after the InventoryChangeKey and TotalInvocation carried
 * on the previous batch's last job document. Each job groups one order header's line keys,
 * executeJob sends it to unScheduleOrder, and the fetched trigger rows are flagged through
 * multiApi. The sequencing transaction is completed when a call fetches no rows.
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This custom agent class reads pending item reschedule trigger records and
 * unschedules the order lines of those items that are in status 1500.
 */
public class CustomMexRescheduleItemAgent extends YCPBaseAgent implements
		FenlatiaXMLLiterals{

	/**
	 * Logger
	 */
	private static YFCLogCategory log = YFCLogCategory
			.instance(CustomMexRescheduleItemAgent.class);
	/**
	 * Passes each job document from getJobs unchanged to unScheduleOrder. A failure is logged and
	 * rethrown so the agent framework sees it, so the end timer is reached only on success.
	 */
	public void executeJob(YFSEnvironment env, Document inDoc) throws Exception {
		try
		{
			log.debug("CustomMexRescheduleItemAgent executeJob started");									
			log.debug("CustomMexRescheduleItemAgent Input XML to executeJob(): "
						+ XMLUtil.getXMLString(inDoc));
			CommonUtil.invokeAPI(env, "unScheduleOrder", inDoc);
		}
		catch(Exception e)
		{
			log.error(e);
			throw e;	
		}
		log.endTimer("CustomMexRescheduleItemAgent executeJob");
	}

	/**
	 * Builds one batch of jobs per call. The counter taken from lastMessageCreated is raised by
	 * one each call until it reaches the criteria's TotalInvocation. For example, with
	 * TotalInvocation 3, the first call runs batch 1 and later calls run batches 2 and 3. After
	 * that the query is skipped, rowcount stays 0 and the transaction is completed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) throws Exception {
		log.debug("CustomMexRescheduleItemAgent:getJobs");						
		List alReturnDocument = new ArrayList();
		String entCode= "";
		Document docDBTopRecords = null;
		boolean transactioneligable = false;
		int rowcount=0;
 
		// Maps order header key to the order line keys to unschedule on that order, collected
		// across every trigger row in this batch.
		HashMap<String, ArrayList<String>> hmap = new HashMap<String, ArrayList<String>>();
 
		log
				.debug("CustomMexRescheduleItemAgent Input criteria XML: "
						+ XMLUtil.getXMLString(criteria));
		Element eleCriteria = criteria.getDocumentElement();
		String maxRecords = criteria.getDocumentElement().getAttribute("NumberRecordsToBuffer");
		Integer.parseInt(maxRecords);
		String strEnterpriseCode = eleCriteria.getAttribute("EnterpriseCode");
		String strWaitTime = eleCriteria.getAttribute("WaitTime");	
		// TotalInvocation must hold an integer; an empty or missing attribute makes parseInt throw
		// before any work is done.
		int strCounter = Integer.parseInt(eleCriteria.getAttribute("TotalInvocation"));	
		if(XmlUtils.isVoid(strEnterpriseCode))
			strEnterpriseCode="DEFAULT";
	
			
		// Only the first call of a run has no previous message, so the eligibility check happens
		// once. A refusal returns an empty list and no jobs run.
		if(lastMessageCreated==null)
		{
			transactioneligable = CustomAgentsSequencingUtil.checkTransactionExecutionEligibility(env, "CAN_ENT_ITEM_RESCH.0001.ex", strEnterpriseCode, 
					strWaitTime);
			log.debug("Agent Eligilibity Check Done!!");
			if(!transactioneligable)
				return alReturnDocument;
		}
	 
		YFSContext ctx = (YFSContext) env;
		Connection con = (Connection) ctx.getConnection();
		String lastMessageKey ="";
		int lastCounter = 0;	
		PreparedStatement stmt = null;
		
		if (lastMessageCreated != null)
		{
			log.debug("lastMessage is "
					+ YFCDocument.getDocumentFor(lastMessageCreated));
			lastMessageKey = lastMessageCreated.getDocumentElement()
					.getAttribute("InventoryChangeKey");
			// The job documents built below always carry TotalInvocation, so the last one returned
			// supplies this counter.
			lastCounter = Integer.parseInt(lastMessageCreated
					.getDocumentElement().getAttribute("TotalInvocation"));
			log.debug("lastCounter is " + lastCounter);
			log.debug("lastMessage is " + lastMessageKey);
		}
		String query = this.getSelectQuery(maxRecords, strEnterpriseCode,
				lastMessageKey);
		log.debug("transactioneligable: "+transactioneligable+" :lastCounter: "+lastCounter);
		// transactioneligable can be true only when lastMessageCreated is null, so initialization
		// happens at most once per run, on the first call.
		if (transactioneligable && lastCounter == 0) {
			log.debug("Initialize Reschedule Transaction");
			CustomAgentsSequencingUtil
					.initializeTransactionForProcessing(env, "CAN_ENT_ITEM_RESCH.0001.ex",
							strEnterpriseCode);
		}
		log.debug("lastCounter before If: "+lastCounter);
		if(lastCounter<strCounter){
			lastCounter = lastCounter + 1;
			log.debug("lastCounter Inside If: "+lastCounter);
		try {
			 // A scroll-insensitive result set is needed so rs.last() can count the rows and
			 // beforeFirst() can rewind before iterating.
			 stmt = con.prepareStatement(query,
					java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
			// Binding order must match the placeholders getSelectQuery adds: enterprise code, then
			// the last key only when one exists, then the row limit.
			int paramIndex = 1;
			stmt.setString(paramIndex++, strEnterpriseCode);
			if (!YFCCommon.isVoid(lastMessageKey)) {
				stmt.setString(paramIndex++, lastMessageKey);
			}
			stmt.setString(paramIndex, maxRecords);
			ResultSet rs =  stmt.executeQuery();
			
			String strLastInvKey = "";
			
			// rowcount is the number of trigger rows fetched; it goes into each job's TotalRow and
			// decides whether the transaction is completed.
			if(rs.last()){
				rowcount = rs.getRow();
				rs.beforeFirst();
				log.debug("Total Row Count-- "+rowcount);
			}
			while (rs.next()) {
				String strInvChngKey =  rs.getString("INV_CHANGE_KEY").trim();
				String strItemId =  rs.getString("ITEM_ID").trim();
				entCode =  rs.getString("ENTERPRISE_CODE").trim();
				String strAction =  rs.getString("PROCESSED_FLAG").trim();
				
				log.debug("its in");
				// Created lazily, so docDBTopRecords stays null when the query returns no rows and
				// nothing is flagged.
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
				
					log.debug("strInvChngKey "+strInvChngKey);
					log.debug("strItemId "+strItemId);
					log.debug("strAction "+strAction);
					
					// One getOrderLineList call is made per trigger row, for that row's enterprise
					// and item.
					Document outGetOrderListDoc = this.getOrderLineList(env, entCode, strItemId);
					
					if(!XmlUtils.isVoid(outGetOrderListDoc)){
						NodeList inOrderLineList = outGetOrderListDoc.getElementsByTagName("OrderLine");
						for(int j=0; j<inOrderLineList.getLength();j++){
							
							log.debug("inOrderLineList.getLength()::"+inOrderLineList.getLength());
							
							Element eleInOrderLine = (Element)inOrderLineList.item(j);
							String strMinLineStatus = eleInOrderLine.getAttribute("MinLineStatus");
							String strOLK = eleInOrderLine.getAttribute("OrderLineKey");
							String strOHK = eleInOrderLine.getAttribute("OrderHeaderKey");
							// The match is on the prefix, so "1500" and "1500.100" both qualify;
							// other lines of the item are ignored.
							if(strMinLineStatus.startsWith("1500")){
								
								if(hmap.get(strOHK) != null){
									
									ArrayList<String>hMValue = hmap.get(strOHK);
									hMValue.add(strOLK);
									hmap.put(strOHK, hMValue);
									log.debug("Adding olk if::"+strOLK+" :OHK: "+strOHK);
									
								}else{
									ArrayList<String>olk = new ArrayList<String>();
									olk.add(strOLK);
									hmap.put(strOHK, olk);
									log.debug("Adding olk Else::"+strOLK+" :OHK: "+strOHK);
								}								
							}
						}
						
					}
				
				// Rows arrive ordered by INV_CHANGE_KEY, so after the loop this holds the highest
				// key of the batch. The next call resumes after it.
				strLastInvKey = strInvChngKey;
					
			}
			log.debug("Size of the Hashmap "+hmap.size());
			// One job per order header. Every job carries the same last key, counter and row
			// count, so whichever one becomes the last message, the next call resumes from the
			// same point.
			for(String ohKey:hmap.keySet()){
				StringBuffer strunScheduleOrderInputXml = new StringBuffer();
				ArrayList olKeyList = hmap.get(ohKey);

				strunScheduleOrderInputXml.append("<Order OrderHeaderKey='")
						.append(ohKey).append("' InventoryChangeKey='")
						.append(strLastInvKey).append("' TotalInvocation='")
						.append(lastCounter).append("' TotalRow='")
						.append(rowcount).append("'>");
				
				strunScheduleOrderInputXml.append("<OrderLines>");
				for (Iterator iterator = olKeyList.iterator(); iterator
						.hasNext();) {
					String olKey = (String) iterator.next();
					strunScheduleOrderInputXml.append("<OrderLine OrderLineKey='").append(olKey).append("'/>");
					log.debug("Preparing scheduleOrder XML for "+olKey);
				}
				
				strunScheduleOrderInputXml.append("</OrderLines>");
				strunScheduleOrderInputXml.append("</Order>");
				log.debug("strunScheduleOrderInputXml "+strunScheduleOrderInputXml);
				YFCDocument indoc = YFCDocument.getDocumentFor(strunScheduleOrderInputXml.toString());
				
				alReturnDocument.add(indoc.getDocument());
				
			}
			
			// Every fetched trigger row is flagged Y, including rows whose item had no qualifying
			// order lines.
			if(docDBTopRecords != null){
				
	        	docDBTopRecords.getDocumentElement().setAttribute("InventoryChangeKey", strLastInvKey);
	        	updateTriggerItemRecord(env, docDBTopRecords, "Y");
	        	
	        	log.debug("Updating DB record: "+strLastInvKey);
	        	log.debug("document here is "+XMLUtil.getXMLString(docDBTopRecords));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(stmt != null)
				stmt.close();
		}
	}
	// rowcount is also 0 when the invocation limit stopped the query. In that case, as with an
	// empty table, the sequencing transaction is completed.
	if(rowcount<1){
		CustomAgentsSequencingUtil.completTransactionProcessing(env, "CAN_ENT_ITEM_RESCH.0001.ex",
				strEnterpriseCode,
				eleCriteria.getAttribute("TotalInvocation"));
	}
		return alReturnDocument;
	}
	/**
	 * Numbers the unprocessed rows for the enterprise by INV_CHANGE_KEY and excludes item IDs
	 * containing EF002. The outer query keeps rows numbered up to the bound limit.
	 */
	private String getSelectQuery(String maxRecords,
			String entCode,String lastMessageKey ) {
		// enterprise code, last key and record limit are bound as statement parameters
		String queryStmt = "SELECT T1.* FROM( " +
			" SELECT row_number() over(order by L.INV_CHANGE_KEY) as rn " +
			",L.* "+" FROM carter.EXTN_ITEM_RESCHEDULE_TRIGGER L "
				+ " WHERE L.PROCESSED_FLAG='N' AND ITEM_ID not like '%EF002%' AND L.ENTERPRISE_CODE = ? ";
		// Adds the resume filter only when a previous key exists; getJobs applies the same isVoid
		// test when binding, so the placeholder count stays in step.
		if (!YFCCommon.isVoid(lastMessageKey)) {
			queryStmt = queryStmt + " AND L.INV_CHANGE_KEY > ?";
		}
		queryStmt = queryStmt		
				+ "  ) As T1 " +
				  "  WHERE T1.rn <= ?";
		log.debug("query is " + queryStmt);
		return queryStmt;
	}

 
	/**
	 * Looks up order lines for one item and enterprise with status like 1500 and document type
	 * 0001 or 0006. An output template limits each returned OrderLine to its header key, line key,
	 * minimum status and item.
	 */
	private Document getOrderLineList(YFSEnvironment env, String entCode, String item)throws Exception {
		
		log.debug("getOrderLineList  "+entCode+" ItemID: "+item);
		StringBuffer strOrderListInputXml = new StringBuffer();

		strOrderListInputXml.append("<OrderLine ><Order EnterpriseCode='").append(entCode).append("'");

		strOrderListInputXml
				.append("  Status='1500' StatusQryType='FLIKE'><ComplexQuery><And><Or><Exp Name='DocumentType' Value='0001'/><Exp Name='DocumentType' Value='0006'/></Or></And></ComplexQuery></Order>");
		strOrderListInputXml.append("<Item ItemID='").append(item)
				.append("' />");
		
		strOrderListInputXml.append("</OrderLine>");
		
		String tmpStr="<OrderLineList "+
							  "TotalNumberOfRecords=''>"+
							  "<OrderLine "+
							    "OrderHeaderKey='' "+
							    "OrderLineKey='' "+
							     "MinLineStatus=''>"+
							    "<Item ItemID=''/>"+
							  "</OrderLine>"+
							"</OrderLineList>";



		YFCDocument indoc = YFCDocument
				.getDocumentFor(strOrderListInputXml.toString());
		
		
		log.debug("CustomScheduleAgent Input getOrderList XML: " + indoc);

		Document eleOrderListOutput = CommonUtil.invokeAPI(
				env, 
				YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(), "getOrderLineList",
				indoc.getDocument());

		log
				.debug("CustomScheduleAgentForCreated output getOrderList XML: "
						+ XMLUtil.getXMLString(eleOrderListOutput));
		return eleOrderListOutput;
	}
	/**
	 * Wraps one API call per Record into a single MultiApi document. Each call runs the
	 * FenlatiaEntIBChangeInventoryChangeRecordSync flow with the record's InventoryChangeKey and
	 * the given processed flag. Everything is then sent in one multiApi invocation.
	 */
	private void updateTriggerItemRecord(YFSEnvironment env,  Document inDoc,String flagConstant) {
		Element eleAPI = null;
		Element eleInput = null;
		Element eleEXTNWorkOrderVisiblity = null;
		NodeList nlRecord = null;
		Element eleRecord = null;
		
		Document docIPMultiAPIUpdateRecords = XMLUtil.createDocument("MultiApi");
		
		Node tempNode = null;
		
		int nlLength = 0;
		nlRecord = inDoc.getElementsByTagName("Record");
		nlLength = nlRecord.getLength();
		log.debug("updateItemRecord LENGTH IS "+nlLength);
		log.debug("condition is "+(nlLength==0));
		// With no records, multiApi is not invoked at all.
		if(nlLength == 0){
			return;
		}
		for(int i = 0; i<nlLength; i++){
			eleRecord = null;
			eleAPI = null;
			tempNode = null;
			eleInput = null;
			eleEXTNWorkOrderVisiblity = null;
			
			log.debug("index is "+i);
			eleRecord = (Element)nlRecord.item(i);
			eleAPI = docIPMultiAPIUpdateRecords.createElement("API");
			eleAPI.setAttribute("FlowName", "FenlatiaEntIBChangeInventoryChangeRecordSync");
			eleAPI.setAttribute("IsExtendedDbApi", "Y");
			log.debug("point 1");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleAPI, true);
			docIPMultiAPIUpdateRecords.getDocumentElement().appendChild(tempNode);
			
			log.debug("point 2");
			eleInput = docIPMultiAPIUpdateRecords.createElement("Input");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleInput, true);
			// API elements are appended one per iteration in order, so item(i) is the element just
			// added; the same holds for Input below.
			docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("API").item(i).appendChild(tempNode);
			
			log.debug("point 3");
			eleEXTNWorkOrderVisiblity = docIPMultiAPIUpdateRecords.createElement("EXTNITEMRESCHEDULETRIGGER");
			eleEXTNWorkOrderVisiblity.setAttribute("InventoryChangeKey", eleRecord.getAttribute("InventoryChangeKey"));
			eleEXTNWorkOrderVisiblity.setAttribute("ProcessedFlag", flagConstant);
			log.debug("point 4");
			tempNode = docIPMultiAPIUpdateRecords.importNode(eleEXTNWorkOrderVisiblity, true);
			docIPMultiAPIUpdateRecords.getDocumentElement().getElementsByTagName("Input").item(i).appendChild(tempNode);	
		}
		
		log.debug("docIPMultiAPIUpdateRecords is "+XMLUtil.getXMLString(docIPMultiAPIUpdateRecords));
		CommonUtil.invokeAPI(env, "multiApi", docIPMultiAPIUpdateRecords);		
	}
 
}
