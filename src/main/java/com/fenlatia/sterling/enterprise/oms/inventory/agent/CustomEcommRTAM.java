/*
 * Splits an inventory sync run into job documents and executes them, choosing one of three
 * processing classes by the RunningMode value in the agent criteria. getJobs checks the criteria,
 * and on the first call of a run asks the sequencing utility whether the transaction may run and
 * gets a new run number from it. On later calls it reads the run number from the ReferenceNumber
 * of the last job document instead. It then hands job creation to the class for the mode, and
 * executeJob sends each job document to the matching class by the same mode values.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.agent;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.jalleno.oms.util.CustomAgentsSequencingUtil;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class CustomEcommRTAM extends YCPBaseAgent implements FenlatiaXMLLiterals {

	// Setting up logger
	private static YFCLogCategory log = YFCLogCategory
			.instance(CustomEcommRTAM.class);

	/**
	 * Returns an empty list when inXML is null, when the transaction is not eligible on a first
	 * call, or when the mode is not 1, 2 or 3.
	 */
	public List<Document> getJobs(YFSEnvironment env, Document inXML,
			Document lastMessageCreated) throws Exception {

		List<Document> itemListJobs = new ArrayList<Document>();
		log.info("*Inside getJobs*");

		String transactionID = "";
		String runNumber = "";
		String enterpriseCode = "";
		String runningMode = "";
		String dependentTransWaitTimeInHrs = "";
		String buyerOrganizationCode = "";

		YFCElement eleLastMessageCreated = null;

		if (inXML != null) {

			YFCElement eleInXML = YFCDocument.getDocumentFor(inXML)
					.getDocumentElement();	

			transactionID = eleInXML.getAttribute("TransactionId");
			runningMode = eleInXML.getAttribute("RunningMode");
			
			enterpriseCode = eleInXML.getAttribute("EnterpriseCode");
			dependentTransWaitTimeInHrs = eleInXML
					.getAttribute("DependentTransWaitTimeInHrs");
			buyerOrganizationCode = eleInXML.getAttribute("BuyerOrganizationCode");
			
			
			
			// Whitespace-only values count as missing, so " " throws just like an absent
			// attribute.
			if(enterpriseCode == null || "".equals(enterpriseCode.trim())) {
				log.info("In CustomEcommRTAM EnterpriseCode Not Configured");
				throw new YFCException("In CustomEcommRTAM EnterpriseCode Not Configured");
			}
			
			if(runningMode == null || "".equals(runningMode.trim())) {
				log.info("In CustomEcommRTAM RunningMode Not Configured");
				throw new YFCException("In CustomEcommRTAM RunningMode Not Configured");
			}
			
						
			// Stop if the current transaction can't be processed due
			// to failure in its dependent transaction,
			// else start processing the current transaction
			
			if (lastMessageCreated == null) {
				log.info("**First getJob()**");
				log.info("**Invoke checkTransactionExecutionEligibility**");
				// Runs only when lastMessageCreated is null, that is once at the start of a run.
				// An ineligible transaction returns the empty list, so the agent creates no jobs
				// for this run.
				if (!CustomAgentsSequencingUtil.checkTransactionExecutionEligibility(
						env, transactionID, enterpriseCode,
						dependentTransWaitTimeInHrs)) {
					log.info("**Transaction not eligible**");
					return itemListJobs;// should stop processing this
										// transaction
				} else {
					log.info("**Invoke initializeTransactionForProcessing**");
					// The run number started here is passed to the mode-specific class with each
					// batch.
					runNumber = CustomAgentsSequencingUtil
							.initializeTransactionForProcessing(env,
									transactionID, enterpriseCode);
					log.info("**runNumber**" + runNumber);

				}
			}

			// On later calls the run number is whatever the previous batch's last document holds
			// in ReferenceNumber, so every batch after the first reuses the run number of the
			// first call.
			if (lastMessageCreated != null) {
				eleLastMessageCreated = YFCDocument.getDocumentFor(
						lastMessageCreated).getDocumentElement();
				runNumber = eleLastMessageCreated
						.getAttribute("ReferenceNumber");
			}

			// Activity based processing - RunningMode 1
			if ("1".equals(runningMode.trim())) {

				log.info("**Invoking getJobsForActivityBased**");
				// eleLastMessageCreated is null on the first call, so the processing class gets no
				// earlier document to resume from.
				itemListJobs = new CustomEcommRTAMActivityBasedProcessing()
						.getJobsForActivityBased(env, eleInXML,
								eleLastMessageCreated, runNumber);
			}

			// Quick sync processing - RunningMode 2
			if ("2".equals(runningMode
					.trim())) {
				log.info("**Invoking getJobsForQuickSyncProcessing**");
				itemListJobs = new CustomEcommRTAMQuickSyncProcessing()
						.getJobsForQuickSyncProcessing(env, eleInXML,
								eleLastMessageCreated, runNumber);
				
			}
			
			// Full sync processing - RunningMode 3
			else if ("3".equals(runningMode.trim())) {
				log.info("**Invoking getJobsForFullSync**");
				itemListJobs = new CustomEcommRTAMFullSync()
						.getJobsForFullSync(env, eleInXML,
								eleLastMessageCreated, runNumber);
				
			}
		}
		// For a mode value such as "4", no branch matches and this list is still the empty one
		// created at the start.
		return itemListJobs;

	}

	public void executeJob(YFSEnvironment env, Document inXML)
			throws Exception {
		log.info("*Inside executeJob*");
		// Here the job document itself carries RunningMode, not the agent criteria read in
		// getJobs.
		YFCElement eleIP = YFCDocument.getDocumentFor(inXML)
				.getDocumentElement();
		String runningMode = eleIP.getAttribute("RunningMode");
		
		// Unlike getJobs, the mode is not trimmed before the comparisons below, so a value such as
		// "1 " matches no branch and the method returns without doing anything.
		if(runningMode == null || "".equals(runningMode.trim()))
		{
			log.info("In CustomEcommRTAM executeJob RunningMode Not present");
			throw new YFCException("In CustomEcommRTAM executeJob RunningMode Not present");
		}
		// Activity based processing - RunningMode 1
		else if ("1".equals(runningMode)) {

			log.info("**Invoking executeJobForActivityBased**");
			new CustomEcommRTAMActivityBasedProcessing()
					.executeJobForActivityBased(env, inXML);
		}
		// Quick sync processing - RunningMode 2
		else if ("2".equals(runningMode)) {
			log.info("**Invoking executeJobForQuickSyncProcessing**");
			new CustomEcommRTAMQuickSyncProcessing()
					.executeJobForQuickSyncProcessing(env, inXML);
		}
		// Full sync processing - RunningMode 3
		else if ("3".equals(runningMode)) {
			log.info("**Invoking executeJobForFullSync**");
			new CustomEcommRTAMFullSync().executeJobForFullSync(env, inXML);
		}
	}
}
