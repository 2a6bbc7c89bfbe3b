/*
 * Decides whether a scheduled agent transaction may run now, using a dependency configured in
 * common codes and a per-enterprise table of agent status records, and writes an audit row for
 * each block, start and completion. checkTransactionExecutionEligibility first takes a database
 * row lock on a lock record, then reads the configured dependent transaction, then scans every
 * status record for the enterprise. A run is bracketed by initializeTransactionForProcessing,
 * which marks the status INPROGRESS and returns an audit key as run number, and
 * completTransactionProcessing, which marks it COMPLETED and records that run number. All status
 * and audit reads and writes go through named service flows or platform APIs invoked on the
 * caller's environment.
 */
package com.jalleno.oms.util;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSConnectionHolder;
import com.yantra.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Holds only static methods and a logger; calls share no state except the status and audit rows
 * that the flows read and write.
 */
public class CustomAgentsSequencingUtil {

	private static YFCLogCategory log = YFCLogCategory.instance(CustomAgentsSequencingUtil.class);

	/**
	 * Returns true when transactionID may run, false when it must wait. Checks run in a fixed
	 * order: lock, dependency lookup, a scan in which any INPROGRESS record blocks unless it is
	 * the dependent one, and then a comparison of end times. Every false result except the
	 * end-time comparison also writes a BLOCKED audit. dependentTransWaitTimeInHrs must parse as
	 * an integer whenever the dependent is found INPROGRESS with a start time.
	 */
	public static boolean checkTransactionExecutionEligibility(
			YFSEnvironment env, String transactionID, String enterpriseCode, String dependentTransWaitTimeInHrs)
			throws Exception {

		log.info("**checkTransactionExecutionEligibility**");
		log.info("**transactionID**" + transactionID);
		log.info("**enterpriseCode**" + enterpriseCode);
		
		boolean isTransactionEligibile = true;
		
		//place a lock on the transaction object lock record, waiting up to a configured time
		getTransactionObjectLock(env, enterpriseCode);
		

		// The dependency is keyed by code type AGENT_SEQ_TRAN_DEP with this transaction's ID as
		// the code value, and the dependent transaction ID is read from the long description.
		Document commonCodeListOut = callGetCommonCodeList(env, enterpriseCode,
				"AGENT_SEQ_TRAN_DEP", transactionID);

		YFCElement commonCodeListOutputElem = YFCDocument.getDocumentFor(
				commonCodeListOut).getDocumentElement();

		// Check the common code table if the transaction is eligible for
		// dependency
		YFCElement commonCodeElem = commonCodeListOutputElem
				.getChildElement("CommonCode");
		// Without a configuration record the transaction is eligible at once, before any status
		// records are read.
		if(commonCodeElem == null){
			isTransactionEligibile = true;
			log.info(transactionID
					+ " is eligible as it is not configured for depedency in common code");
			return isTransactionEligibile;
		}

		String dependentTranID = commonCodeElem
				.getAttribute("CodeLongDescription");
		// A null long description becomes empty, so the later equals calls never see null, and an
		// empty value is treated as no dependency.
		dependentTranID = (dependentTranID != null) ? dependentTranID.trim() : "";
		
		// Passing a null transaction ID leaves the TransactionID filter off, so every status
		// record of the enterprise comes back, not only this transaction's and its dependent's.
		Document agentSeqListOut = getAgentSequenceStatusList(env, enterpriseCode, null);
			
		log.info("After get Sequence " + "Enterprise-- " + enterpriseCode);
	
		
		YFCElement agentSeqListOutElem = YFCDocument.getDocumentFor(
				agentSeqListOut).getDocumentElement();
	
		
			
			YFCIterable<YFCElement> agentSeqElems = agentSeqListOutElem.getChildren("AgentSequencingStatus");
			
			
			if(agentSeqElems != null){
				
				// The loop only fills these values; all decisions after the loop read them.
				String currentTranExecutionEndTime = "";
				String dependentTranExecutionEndTime = "";
				String dependentTranExecutionStartTime = "";
				boolean anyTranStillRunning = false;
				String tranIDStillRunning = "";
				Date currentTranExecutionEndTimeDate = null;
				Date dependentTranExecutionEndTimeDate = null;
				Date dependentTranExecutionStartTimeDate = null;
				
				// The count tells an empty status table apart from a table that merely lacks the
				// dependent's record.
				int counter = 0;
				boolean currentTransactionHasStatusRecord = false;
				
				// This is the same pattern used when writing times in
				// createAndUpdateAgentSequenceStatus, so stored times parse back, and parse throws
				// on any other shape.
				SimpleDateFormat timeformat = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				for (YFCElement agentSeqElem : agentSeqElems){
					counter++;
					
					//1st priority check if any transaction is in-progress at any point of time in the current run
					//if it is not the dependent transaction return false, otherwise return false unless the dependent transaction is running long
					if ("INPROGRESS".equals(agentSeqElem.getAttribute("Status"))) {
						// Kept after the loop for the reference text of a blocked dependent.
						tranIDStillRunning = agentSeqElem
								.getAttribute("TransactionID");

						if (!dependentTranID.equals(tranIDStillRunning)) {
							//a non-dependent transaction is still running hence wait for its completion
							isTransactionEligibile = false;
							
							String refText = "Transaction "
									+ tranIDStillRunning + " is "
									+ "INPROGRESS";
							log.info(refText);

							createAgentSequenceAudit(env, transactionID,
									"BLOCKED", refText, null, enterpriseCode);

							return isTransactionEligibile;

						} else {
							// it is for dependent transaction in progress
							// check if the dependent transaction has been running too long
						
							dependentTranExecutionStartTime = agentSeqElem.getAttribute("ExecutionStartTime");
							
							// If the running dependent has no start time, neither branch returns,
							// and the loop goes on to the capture checks below.
							if(dependentTranExecutionStartTime != null && !"".equals(dependentTranExecutionStartTime.trim())){
								if(isDependentTransactionRunningLong(dependentTranExecutionStartTime, dependentTransWaitTimeInHrs)){
										//if the dependent transaction is running long then complete it as success
										isTransactionEligibile = true;
										
										log.info("Dependent Transaction "
												+ tranIDStillRunning + "running long");
										
										// The forced completion gives the dependent's record
										// status COMPLETED and an end time of now, so later checks
										// stop treating it as running.
										updateDependentTransactionAsComplete(env, dependentTranID, transactionID, enterpriseCode);
										
										return isTransactionEligibile;
										
								}else{
									//if the dependent transaction running but not yet running long then dont allow
									isTransactionEligibile = false;
									
									String refText = "Transaction "
										+ tranIDStillRunning + " is "
										+ "INPROGRESS";
									log.info(refText);
	
									createAgentSequenceAudit(env, transactionID,
										"BLOCKED", refText, null, enterpriseCode);
	
									return isTransactionEligibile;
									
								}	
							}
						}
						
					}
					
					//2nd priority check to handle the current transaction to capture its record and 
					//then capture the dependent transaction record
					if(transactionID.equals(agentSeqElem.getAttribute("TransactionID"))){
						// When several records carry the same transaction ID, the last one in list
						// order wins.
						currentTranExecutionEndTime = agentSeqElem.getAttribute("ExecutionEndTime");
						currentTransactionHasStatusRecord = true;
					}
					
					if(dependentTranID.equals(agentSeqElem.getAttribute("TransactionID"))){
						dependentTranExecutionEndTime = agentSeqElem.getAttribute("ExecutionEndTime");
						dependentTranExecutionStartTime = agentSeqElem.getAttribute("ExecutionStartTime");
					}
						
				}
				
				// An empty list means no record exists at all, so only an empty dependency lets
				// the transaction run.
				if(counter == 0){
					//no records found in the table then check if its the first run or dependent transaction which has not run any record
					if("".equals(dependentTranID.trim())){
						//no dependency and no status records
						isTransactionEligibile = true;
						
						log.info(transactionID
								+ " has no dependency execution status table has no records return true");
						
						return isTransactionEligibile;
					}else{
						//dependent transaction has never been executed and hence return false
						isTransactionEligibile = false;
						
						log.info("Dependent Transaction "
								+ dependentTranID + " has not been executed");
						
						String refText = "Dependent Transaction "
								+ dependentTranID + " has not been executed";
						log.info(refText);

						createAgentSequenceAudit(env, transactionID,
								"BLOCKED", refText, null, enterpriseCode);

						return isTransactionEligibile;
					}
				}
				
			
				// The code only reaches this point when no record was INPROGRESS. For example, if
				// the dependent ended at 10:00 and the current transaction ended at 11:00, the
				// current one already ran after the dependent's last finish and must wait, with no
				// audit. If the current one ended at 09:00, it stays eligible.
				if (dependentTranExecutionStartTime != null && !"".equals(dependentTranExecutionStartTime.trim())) {
					dependentTranExecutionStartTimeDate = timeformat.parse(dependentTranExecutionStartTime);
					
					if (dependentTranExecutionEndTime != null && !"".equals(dependentTranExecutionEndTime.trim())) {
						dependentTranExecutionEndTimeDate = timeformat.parse(dependentTranExecutionEndTime);
						
						
						if (currentTranExecutionEndTime != null && !"".equals(currentTranExecutionEndTime.trim())) {
						
							currentTranExecutionEndTimeDate = timeformat.parse(currentTranExecutionEndTime);
							
							if (currentTranExecutionEndTimeDate.after(dependentTranExecutionEndTimeDate)) {
								isTransactionEligibile = false;
							}
							
						} else {
							// A record with no end time means the previous run never completed, so
							// the transaction is blocked. No record at all means a first run,
							// which is allowed.
							if (currentTransactionHasStatusRecord) {
								isTransactionEligibile = false;

								String refText = "Current Transaction "
										+ transactionID
										+ " has not completed properly with no execution end date";

								createAgentSequenceAudit(env, transactionID,
										"BLOCKED", refText, null, enterpriseCode);

								log.info(refText);
							} else {
								// the current transaction is the first run
								isTransactionEligibile = true;
								log.info("This is first run of the transaction "
										+ transactionID);
							}
						}
						
						
					}else{
						//if the dependent transaction has not ended
						
						
					
						if ("".equals(dependentTranID)) {
							// An empty dependency is eligible even though a dependent start time
							// was captured.
							isTransactionEligibile = true;
							log.info(transactionID
									+ " has no dependendent transaction");
							return isTransactionEligibile;
						} 
						
						isTransactionEligibile = false;

						// tranIDStillRunning is empty here unless an INPROGRESS record of the
						// dependent was seen during the scan.
						String refText = "Dependent Transaction "
								+ tranIDStillRunning
								+ " has not completed with no execution end date";

						createAgentSequenceAudit(env, transactionID,
								"BLOCKED", refText, null, enterpriseCode);

						log.info(refText);
					}	
				
				}else{
					
					// The dependent has no recorded start time, so it counts as never executed
					// unless no dependency is configured.
					if ("".equals(dependentTranID)) {
						isTransactionEligibile = true;
						log.info(transactionID
								+ " has no dependendent transaction");
						return isTransactionEligibile;
					} 
					
					isTransactionEligibile = false;
					
					String refText = "Dependent Transaction "
							+ dependentTranID + " has not been executed";
					createAgentSequenceAudit(env, transactionID,
							"BLOCKED", refText, null, enterpriseCode);

					log.info(refText);
				}
				
				return isTransactionEligibile;
				
			}else{
				// Only reached when getChildren returns null, in which case the transaction is
				// eligible.
				return isTransactionEligibile;
			}
			

		}

	/**
	 * The status is updated or created as INPROGRESS with a start time of now, and a STARTED audit
	 * is then written. The audit's generated key is returned as the run number, which should be
	 * passed to completTransactionProcessing so the COMPLETED audit carries it as ReferenceNumber.
	 */
	public static String initializeTransactionForProcessing(YFSEnvironment env, String transactionID, String enterpriseCode) throws Exception {
		log.debug("**initializeTransactionForProcessing**");
		String runNumber = "";
		
		boolean executionStart = true;
		
		createAndUpdateAgentSequenceStatus(env, transactionID, "INPROGRESS", enterpriseCode, executionStart);
		
		String refText = transactionID + " has Started";
		
		Document createAgenstSequenceAuditOutput = createAgentSequenceAudit(env, transactionID, "STARTED", refText, null, enterpriseCode);
				
		YFCElement createAgenstSequenceAuditOutputElem = YFCDocument.getDocumentFor(createAgenstSequenceAuditOutput).getDocumentElement();
		
		runNumber = createAgenstSequenceAuditOutputElem.getAttribute("AgentSequencingAuditKey");
		
		log.debug("**runNumber**" + runNumber);
		
		return runNumber;		
	}	
	
	/**
	 * Sets the status to COMPLETED with an end time of now, leaving the record's start time
	 * untouched. A null or blank runNumber writes the audit without a ReferenceNumber.
	 */
	public static void completTransactionProcessing(YFSEnvironment env, String transactionID, String enterpriseCode, String runNumber) throws Exception{
		log.debug("**completTransactionProcessing**");
		
		boolean executionStart = false;
		
		createAndUpdateAgentSequenceStatus(env, transactionID, "COMPLETED", enterpriseCode, executionStart);
		
		String refText = transactionID + " has completed";


		createAgentSequenceAudit(env, transactionID, "COMPLETED", refText, runNumber, enterpriseCode);
	}	
	
	/**
	 * The input filters by organization, code type and code value. The output template limits each
	 * returned CommonCode to its value and two descriptions, and the result root holds zero or
	 * more CommonCode children.
	 */
	public static Document callGetCommonCodeList(YFSEnvironment env, String enterpriseCode, String codeType, String codeValue) throws Exception {

		// call get common code list for the given code type and code value
		YFCDocument createCommonCodeDoc = YFCDocument.createDocument("CommonCode");
		YFCElement createCommonCodeEle = createCommonCodeDoc
				.getDocumentElement();
		createCommonCodeEle.setAttribute("CodeType", codeType);
		createCommonCodeEle
				.setAttribute("OrganizationCode", enterpriseCode);
		createCommonCodeEle.setAttribute("CodeValue",
				codeValue);

		String sdgetCommonCodeListTemp = "<CommonCodeList><CommonCode CodeLongDescription='' CodeShortDescription='' CodeValue=''  ></CommonCode></CommonCodeList>";
		Document getCommonCodeListOutput = CommonUtil.invokeAPI(env,
				YFCDocument.parse(sdgetCommonCodeListTemp.toString())
						.getDocument(), "getCommonCodeList",
				createCommonCodeDoc.getOwnerDocument().getDocument());

		return getCommonCodeListOutput;

	}
	
	public static Document getAgentSequenceStatusList(YFSEnvironment env, String enterpriseCode, String transactionID) throws Exception{
		YFCDocument getAgentSequenceStatusListDoc = YFCDocument.createDocument("AgentSequencingStatus");
		YFCElement getAgentSequenceStatusListDocEle = getAgentSequenceStatusListDoc.getDocumentElement();
		
		// enterpriseCode must be non-null. The fixed enterprise mapping applies only to
		// whole-enterprise listings, so the eligibility scan may read a different enterprise than
		// the per-transaction lookups use.
		if(enterpriseCode.contains("FENLATIA_CAN_ECOM") && XMLUtil.isVoid(transactionID)){
			enterpriseCode = "FENLATIA_CAN_ENT";
		}
		
		getAgentSequenceStatusListDocEle.setAttribute("EnterpriseCode", enterpriseCode);
		// A null or blank ID leaves the filter off.
		if(transactionID != null && !"".equals(transactionID.trim()))
			getAgentSequenceStatusListDocEle.setAttribute("TransactionID", transactionID);
		Document getAgentSequenceListOutput = CommonUtil.executeFlow(env,
				"GetAgentsSequenceStatusList", getAgentSequenceStatusListDocEle.getOwnerDocument().getDocument());
		return getAgentSequenceListOutput;
	}
	
	/**
	 * Writes one audit row per call, stamped with the current local time in the shared pattern.
	 * The returned flow output carries AgentSequencingAuditKey, which
	 * initializeTransactionForProcessing uses as the run number.
	 */
	public static Document createAgentSequenceAudit(YFSEnvironment env,
			String transactionID, String status, String refText, String runNumber, String enterpriseCode) throws Exception {
		log.debug("**createAgentSequenceAudit**");

		YFCDocument createAgenSeqAuditDoc = YFCDocument.createDocument("AgentSequencingAudit");
		YFCElement createAgenSeqAuditEle = createAgenSeqAuditDoc.getDocumentElement();
		
		createAgenSeqAuditEle.setAttribute("TransactionID", transactionID);
		createAgenSeqAuditEle.setAttribute("Status", status);
		createAgenSeqAuditEle.setAttribute("ReferenceText", refText);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date currentDate = new Date();
		
		createAgenSeqAuditEle.setAttribute("ExecutionTime", format.format(currentDate));
		createAgenSeqAuditEle.setAttribute("EnterpriseCode", enterpriseCode);
		
		if(runNumber != null && !"".equals(runNumber.trim()))
			createAgenSeqAuditEle.setAttribute("ReferenceNumber", runNumber);
		
		Document agenSeqAuditDocOutput = CommonUtil.executeFlow(env,
				"CreateAgentSequencingAudit", createAgenSeqAuditDoc.getOwnerDocument().getDocument());
	
		return agenSeqAuditDocOutput;
	}
	
	/**
	 * Looks up the record by enterprise and transaction. If one exists, its status and either the
	 * start or the end time are updated by key. Otherwise a new record is created with a start
	 * time of now, whatever isExecutionStart says. For example, forcing completion of a dependent
	 * that has no record creates a COMPLETED record with only a start time.
	 */
	public static Document createAndUpdateAgentSequenceStatus(YFSEnvironment env, String transactionID, String status, String enterpriseCode, boolean isExecutionStart) throws Exception {
		log.debug("**createAndUpdateAgentSequenceStatus**");

	Document agenSeqStatusDocOutput = null;
		
		Document agenSeqStatusListDoc = getAgentSequenceStatusList(env, enterpriseCode, transactionID);
		
		YFCElement agentSeqListOutElem = YFCDocument.getDocumentFor(agenSeqStatusListDoc).getDocumentElement();
		
		YFCElement agentSeqOutElem = agentSeqListOutElem.getChildElement("AgentSequencingStatus");
		
		// Only the first matching record is updated, and any others are left as they are.
		if(agentSeqOutElem != null){
			YFCDocument createAgenSeqStatusDoc = YFCDocument.createDocument("AgentSequencingStatus");
			YFCElement createAgenSeqStatusEle = createAgenSeqStatusDoc.getDocumentElement();
			
			createAgenSeqStatusEle.setAttribute("AgentSequencingStatusKey", agentSeqOutElem.getAttribute("AgentSequencingStatusKey"));
			createAgenSeqStatusEle.setAttribute("Status", status);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date currentDate = new Date();
			
			if(isExecutionStart){
				createAgenSeqStatusEle.setAttribute("ExecutionStartTime", format.format(currentDate));
			}else{
				createAgenSeqStatusEle.setAttribute("ExecutionEndTime", format.format(currentDate));
			}
			
			
			agenSeqStatusDocOutput = CommonUtil.executeFlow(env,
							"UpdateAgentsSequenceStatus", createAgenSeqStatusDoc.getOwnerDocument().getDocument());
			
		}else{
			YFCDocument createAgenSeqStatusDoc = YFCDocument.createDocument("AgentSequencingStatus");
			YFCElement createAgenSeqStatusEle = createAgenSeqStatusDoc.getDocumentElement();
			
			createAgenSeqStatusEle.setAttribute("TransactionID", transactionID);
			createAgenSeqStatusEle.setAttribute("EnterpriseCode", enterpriseCode);
			createAgenSeqStatusEle.setAttribute("Status", status);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date currentDate = new Date();
			
			createAgenSeqStatusEle.setAttribute("ExecutionStartTime", format.format(currentDate));

			agenSeqStatusDocOutput = CommonUtil.executeFlow(env,
					"CreateAgentsSequenceStatus", createAgenSeqStatusDoc.getOwnerDocument().getDocument());
			
	
		}
		
		return agenSeqStatusDocOutput;
	}
	
	/**
	 * Returns true once the current time passes the start time plus the configured hours. For
	 * example, with a start of 08:00 and a wait of 4, the threshold is 12:00, so a check at 12:30
	 * returns true and one at 11:00 returns false.
	 */
	private static boolean isDependentTransactionRunningLong(
			String dependentTranExecutionStartTime, String dependentTransWaitTimeInHrs) throws Exception {
		
		log.debug("**isDependentTransactionRunningLong**");
		boolean isDependentTransactionRunningLong = false;
		
		SimpleDateFormat formatTime = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		
		Date currentDate = new Date();
		
		Date dependentTranExecutionStartTimeDate = formatTime.parse(dependentTranExecutionStartTime);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dependentTranExecutionStartTimeDate);
		
		// Integer.parseInt throws NumberFormatException for a null or non-numeric wait, and that
		// exception leaves the eligibility check.
		cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(dependentTransWaitTimeInHrs));
		
		Date dependentTranExecutionStartTimeDateHrsAdded = cal.getTime();
		
		if(currentDate.after(dependentTranExecutionStartTimeDateHrsAdded)){
			isDependentTransactionRunningLong = true;
		}
		
		log.debug("**isDependentTransactionRunningLong**" + isDependentTransactionRunningLong);
		return isDependentTransactionRunningLong;
	}
	
	/**
	 * Used when the current transaction has waited past the limit. The dependent is marked
	 * COMPLETED and an audit names the current transaction as the one that forced the completion.
	 */
	private static void updateDependentTransactionAsComplete(YFSEnvironment env,
			String dependentTranID, String currentTranID, String enterpriseCode) throws Exception {
		log.debug("**updateDependentTransactionAsComplete**");
		
		boolean executionStart = false;
		
		createAndUpdateAgentSequenceStatus(env, dependentTranID, "COMPLETED", enterpriseCode, executionStart);
		
		String refText = "Transaction is forced completed by "
				+ currentTranID;


		createAgentSequenceAudit(env, dependentTranID, "COMPLETED", refText, null, enterpriseCode);
		
	}
	
/**
 * Serializes eligibility checks per enterprise by row-locking the status record whose
 * TransactionID is TransactionObjectLock with SELECT FOR UPDATE on the environment's connection.
 * The lock outlives the closed result set and lasts until that connection's transaction ends, so
 * concurrent callers wait here. Without a lock record or a connection, the method returns without
 * locking.
 */
private static void getTransactionObjectLock(YFSEnvironment env, String enterpriseCode) throws Exception {
		
		log.debug("**getTransactionObjectLock**");
		Document outXML = null;
		String waitTimeInSecs = null;
		String sqlQuery = null;
		
		YFCDocument getAgentSequenceStatusDoc = YFCDocument.createDocument("AgentSequencingStatus");
		YFCElement getAgentSequenceStatusDocEle = getAgentSequenceStatusDoc.getDocumentElement();
		
		getAgentSequenceStatusDocEle.setAttribute("EnterpriseCode", enterpriseCode);
		getAgentSequenceStatusDocEle.setAttribute("TransactionID", "TransactionObjectLock");
		
		Document getAgentSequenceStatusListOutDoc = CommonUtil.executeFlow(env,
				"GetAgentsSequenceStatusList", getAgentSequenceStatusDoc.getOwnerDocument().getDocument());
		
		YFCElement getAgentSequenceStatusListOutElem = YFCDocument.getDocumentFor(getAgentSequenceStatusListOutDoc).getDocumentElement();
		
		YFCElement getAgentSequenceStatusOutElem = getAgentSequenceStatusListOutElem.getChildElement("AgentSequencingStatus");
		
		if(getAgentSequenceStatusOutElem != null){
			String agentSequencingStatusKey = getAgentSequenceStatusOutElem.getAttribute("AgentSequencingStatusKey");
			// The cast requires the environment to implement YFSConnectionHolder, and any other
			// implementation throws ClassCastException.
			Connection conn = ((YFSConnectionHolder)env).getDBConnection();
	
				if (conn != null) {
					
					// The property gives seconds and defaults to 5 when unset or empty. If the row
					// is not free within that time the query throws, which ends the eligibility
					// check before any audit is written.
					waitTimeInSecs = YFSSystem.getProperty("agentsequencing.txobjectlock.waittime");
					
					if(waitTimeInSecs != null && !"".equals(waitTimeInSecs)){
						sqlQuery = "SELECT * FROM EXTN_AGENT_SEQUENCING_STATUS "
								+ "WHERE AGENT_SEQUENCING_STATUS_KEY = ?"
								+ " FOR UPDATE WAIT "+ waitTimeInSecs ;
					}else{
						sqlQuery = "SELECT * FROM EXTN_AGENT_SEQUENCING_STATUS "
								+ "WHERE AGENT_SEQUENCING_STATUS_KEY = ?"
								+ " FOR UPDATE WAIT 5" ;
					}
					
					
					PreparedStatement st = conn.prepareStatement(sqlQuery);
					st.setString(1, agentSequencingStatusKey);
					ResultSet rs = st.executeQuery();
					log.debug("Executing sqlQuery: " + sqlQuery);
					// getFetchSize reports the driver's fetch size hint, not the number of rows
					// locked.
					log.debug("ResultSet: " + rs.getFetchSize());
					rs.close();
					st.close();
					
						
				}
		}
	
	}
}
