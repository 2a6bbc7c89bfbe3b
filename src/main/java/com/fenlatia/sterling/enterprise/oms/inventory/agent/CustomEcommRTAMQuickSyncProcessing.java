/*
 * Pages stored RTAM inventory alerts through an agent in two steps. getJobsForQuickSyncProcessing
 * fetches the next batch of alerts whose key is greater than the last one handed out. It turns
 * each alert into its own job document, tagged with the run's reference number, transaction ID and
 * running mode. executeJobForQuickSyncProcessing takes one such job, looks up the item, publishes
 * an AvailabilityChange message built by createAndpublishRTAMAlert, then stamps the alert's
 * AlertRaisedTime. The run is marked complete only when a fetch finds no further alerts, so
 * fetching must continue until an empty batch comes back.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.agent;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.util.CustomAgentsSequencingUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;

public class CustomEcommRTAMQuickSyncProcessing {

	private static YFCLogCategory log = YFCLogCategory
			.instance(CustomEcommRTAMQuickSyncProcessing.class);

	/**
	 * Returns one job document per alert fetched. When lastMessageCreatedElem is given, its
	 * RTAMInventoryAlertsKey and ReferenceNumber replace the starting key and the runNumber
	 * argument. These are the same attributes that every job document built below carries.
	 */
	public ArrayList getJobsForQuickSyncProcessing(YFSEnvironment env, YFCElement criteriaElem,
			YFCElement lastMessageCreatedElem, String runNumber) throws Exception {
		log.info("**Inside getJobsForQuickSyncProcessing**");
		ArrayList<Document> itemListJobs = new ArrayList<Document>();

		// These criteria values are copied unchanged onto every job, so each job can be executed
		// without the criteria element.
		String transactionID = criteriaElem.getAttribute("TransactionId");
		String enterpriseCode = criteriaElem.getAttribute("EnterpriseCode");
		String runningMode = criteriaElem.getAttribute("RunningMode");

		// Alerts are paged by key; the first call starts from the lowest key
		String lastRTAMAlertKey = "0001";

		if (lastMessageCreatedElem != null) {
			lastRTAMAlertKey = lastMessageCreatedElem.getAttribute("RTAMInventoryAlertsKey");
			// The reassigned runNumber is used both for the new jobs and for completing the
			// transaction, which keeps every batch of one run under the same reference number.
			runNumber = lastMessageCreatedElem.getAttribute("ReferenceNumber");
			log.info("**lastMessageCreated not null**");
		}

		StringBuffer strRTAMInventoryAlertsInputXml = new StringBuffer();
		// The GT query type returns only keys strictly greater than lastRTAMAlertKey, so the alert
		// that ended the previous batch is not fetched again. MaximumRecords caps the batch at
		// NumRecordsToBuffer; with key K and a buffer of 50, at most 50 alerts with key greater
		// than K come back.
		strRTAMInventoryAlertsInputXml
				.append("<RTAMInventoryAlerts RTAMInventoryAlertsKeyQryType='GT' OrganizationCode='")
				.append(enterpriseCode)
				.append("' ").append("RTAMInventoryAlertsKey='")
				.append(lastRTAMAlertKey)
				.append("' MaximumRecords='")
				.append(criteriaElem.getAttribute("NumRecordsToBuffer"))
				.append("' /> ");

		log.debug("**GetRTAMInventoryAlertsList Input**");

		log.debug(strRTAMInventoryAlertsInputXml.toString());

		Document getRTAMInventoryAlertsListOutput = null;

		getRTAMInventoryAlertsListOutput = CommonUtil.executeFlow(env,
				"GetRTAMInventoryAlertsList",
				YFCDocument.getDocumentFor(strRTAMInventoryAlertsInputXml.toString())
						.getDocument());

		log.debug("GetRTAMInventoryAlertsList Output");
		log.debug(XMLUtil.getXMLString(getRTAMInventoryAlertsListOutput));

		// The flow returns a DOM Document, which is wrapped as a YFCDocument so its
		// RTAMInventoryAlerts children can be iterated.
		YFCElement getRTAMInventoryAlertsListOutputElem = YFCDocument.getDocumentFor(
				getRTAMInventoryAlertsListOutput).getDocumentElement();

		YFCIterable<YFCElement> rtamInventoryAlertsElems = getRTAMInventoryAlertsListOutputElem
				.getChildren("RTAMInventoryAlerts");

		for (YFCElement rtamInventoryAlertsElem : rtamInventoryAlertsElems) {
			// A fresh document per alert keeps each job independent of the list output and of the
			// other jobs.
			YFCDocument rtamInventoryAlertsDocNew = YFCDocument
					.createDocument("RTAMInventoryAlerts");

			YFCElement rtamInventoryAlertsElemNew = rtamInventoryAlertsDocNew.getDocumentElement();
			rtamInventoryAlertsElemNew.setAttribute("ReferenceNumber", runNumber);
			rtamInventoryAlertsElemNew.setAttribute("TransactionId", transactionID);
			rtamInventoryAlertsElemNew.setAttribute("RunningMode", runningMode);
			rtamInventoryAlertsElemNew.setAttribute("ItemID",
					rtamInventoryAlertsElem.getAttribute("ItemID"));
			rtamInventoryAlertsElemNew.setAttribute("OrganizationCode",
					rtamInventoryAlertsElem.getAttribute("OrganizationCode"));
			rtamInventoryAlertsElemNew.setAttribute("ProductClass",
					rtamInventoryAlertsElem.getAttribute("ProductClass"));
			rtamInventoryAlertsElemNew.setAttribute("AlertLevel",
					rtamInventoryAlertsElem.getAttribute("AlertLevel"));
			rtamInventoryAlertsElemNew.setAttribute("UnitOfMeasure",
					rtamInventoryAlertsElem.getAttribute("UnitOfMeasure"));
			rtamInventoryAlertsElemNew.setAttribute("FutureQuantity",
					rtamInventoryAlertsElem.getAttribute("FutureQuantity"));
			rtamInventoryAlertsElemNew.setAttribute("OnhandQuantity",
					rtamInventoryAlertsElem.getAttribute("OnhandQuantity"));
			rtamInventoryAlertsElemNew.setAttribute("OnhandAvailableDate",
					rtamInventoryAlertsElem.getAttribute("OnhandAvailableDate"));
			rtamInventoryAlertsElemNew.setAttribute("AlertType", rtamInventoryAlertsElem.getAttribute("AlertType"));
			rtamInventoryAlertsElemNew.setAttribute("AlertQuantity", rtamInventoryAlertsElem.getAttribute("AlertQuantity"));
			rtamInventoryAlertsElemNew.setAttribute("FutureAvailableDate",
					rtamInventoryAlertsElem.getAttribute("FutureAvailableDate"));
			rtamInventoryAlertsElemNew.setAttribute("IsProcessed",
					rtamInventoryAlertsElem.getAttribute("FutureQuantity"));
			// Carrying the key lets the next fetch resume after this alert and lets the execute
			// step update the same alert record.
			rtamInventoryAlertsElemNew.setAttribute("RTAMInventoryAlertsKey",
					rtamInventoryAlertsElem.getAttribute("RTAMInventoryAlertsKey"));

			itemListJobs.add(rtamInventoryAlertsDocNew.getDocument());
		}

		int size = itemListJobs.size();
		// An empty batch means no alert with a key above the resume point remains. Only then is
		// the transaction run completed, and the empty list returned signals there is no more
		// work.
		if (size < 1) {
			log.info("**Last getJob()**");
			log.info("**completTransactionProcessing**");
			CustomAgentsSequencingUtil.completTransactionProcessing(env, transactionID,
					enterpriseCode, runNumber);
		} else {
			log.info("**itemListJobs.size()**" + size);
		}
		return itemListJobs;
	}

	/**
	 * Publishes first and updates second, so if publishing throws, the update is never reached and
	 * the alert's AlertRaisedTime stays as it was.
	 */
	public void executeJobForQuickSyncProcessing(YFSEnvironment env, Document inXML)
			throws Exception {

		YFCElement inXMLElem = YFCDocument.getDocumentFor(inXML).getDocumentElement();
		log.debug("**executeJobForQuickSyncProcessing**");
		log.debug(XMLUtil.getXMLString(inXML));

		createAndpublishRTAMAlert(env, inXMLElem);

		YFCDocument rtamInventoryAlertsDocNew = YFCDocument.createDocument("RTAMInventoryAlerts");

		YFCElement rtamInventoryAlertsElemNew = rtamInventoryAlertsDocNew.getDocumentElement();
		rtamInventoryAlertsElemNew.setAttribute("RTAMInventoryAlertsKey",
				inXMLElem.getAttribute("RTAMInventoryAlertsKey"));

		// The timestamp uses the JVM default time zone and carries no zone offset.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date currentDate = new Date();
		rtamInventoryAlertsElemNew.setAttribute("AlertRaisedTime", formatDate.format(currentDate));

		// The update document holds only the key and AlertRaisedTime, so only that field of the
		// matching alert is written.
		CommonUtil.executeFlow(env, "UpdateRTAMInventoryAlerts", rtamInventoryAlertsDocNew
				.getOwnerDocument().getDocument());

	}

	/**
	 * Builds an AvailabilityChange document from the job's alert values plus item details looked
	 * up by ItemID, ProductClass, UnitOfMeasure and OrganizationCode, and sends it to the
	 * PublishCustomRTAMInventoryAlert flow.
	 */
	private void createAndpublishRTAMAlert(YFSEnvironment env, YFCElement rtamInventoryAlertsElem)
			throws Exception {

		CustomEcommRTAMActivityBasedProcessing customRTAMActivityBased = new CustomEcommRTAMActivityBasedProcessing();

		String organizationCode = rtamInventoryAlertsElem.getAttribute("OrganizationCode");
		String productClass = rtamInventoryAlertsElem.getAttribute("ProductClass");
		String itemID = rtamInventoryAlertsElem.getAttribute("ItemID");
		String unitOfMeasure = rtamInventoryAlertsElem.getAttribute("UnitOfMeasure");

		// The lookup result is read through its first Item child for PrimaryInformation and
		// ItemAliasList.
		YFCElement getItemListOutElem = customRTAMActivityBased.getItemList(env, itemID,
				productClass, unitOfMeasure, organizationCode);

		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date currentDate = new Date();

		YFCDocument availabilityChangeDoc = YFCDocument.createDocument("AvailabilityChange");
		YFCElement availabilityChangeEle = availabilityChangeDoc.getDocumentElement();
		// A fixed AgentCriteriaId marks every message published here as coming from this quick
		// sync processing.
		availabilityChangeEle.setAttribute("AgentCriteriaId", "CUSTOM_ECOMM_RTAM_QUICKSYNC");

		availabilityChangeEle.setAttribute("AlertLevel",
				rtamInventoryAlertsElem.getAttribute("AlertLevel"));
		availabilityChangeEle.setAttribute("AlertType",
				rtamInventoryAlertsElem.getAttribute("AlertType"));
		availabilityChangeEle.setAttribute("AlertQuantity",
				rtamInventoryAlertsElem.getAttribute("AlertQuantity"));
		availabilityChangeEle.setAttribute("AlertRaisedOn", formatDate.format(currentDate));

		availabilityChangeEle.setAttribute("OnhandAvailableQuantity",
				rtamInventoryAlertsElem.getAttribute("OnhandQuantity"));
		availabilityChangeEle.setAttribute("OnhandAvailableDate",
				rtamInventoryAlertsElem.getAttribute("OnhandAvailableDate"));
		availabilityChangeEle.setAttribute("FutureAvailableQuantity",
				rtamInventoryAlertsElem.getAttribute("FutureQuantity"));
		availabilityChangeEle.setAttribute("FutureAvailableDate",
				rtamInventoryAlertsElem.getAttribute("FutureAvailableDate"));
		// FirstFutureAvailableDate is filled from the same FutureAvailableDate value as
		// FutureAvailableDate.
		availabilityChangeEle.setAttribute("FirstFutureAvailableDate",
				rtamInventoryAlertsElem.getAttribute("FutureAvailableDate"));

		// RunningMode was copied from the agent criteria onto the job at fetch time and is
		// published here as MonitorOption.
		availabilityChangeEle.setAttribute("MonitorOption",
				rtamInventoryAlertsElem.getAttribute("RunningMode"));

		YFCElement itemEle = availabilityChangeEle.createChild("Item");
		itemEle.setAttribute("ItemID", itemID);
		itemEle.setAttribute("ProductClass", productClass);
		itemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
		itemEle.setAttribute("OrganizationCode", organizationCode);

		YFCElement primaryInfoEle = itemEle.createChild("PrimaryInformation");
		primaryInfoEle.setAttribute("IsModelItem", getItemListOutElem.getChildElement("Item")
				.getChildElement("PrimaryInformation").getAttribute("IsModelItem"));
		primaryInfoEle.setAttribute("Status", getItemListOutElem.getChildElement("Item")
				.getChildElement("PrimaryInformation").getAttribute("Status"));

		YFCElement itemAliasListElem = itemEle.createChild("ItemAliasList");
		YFCElement itemAliasElem = itemAliasListElem.createChild("ItemAlias");

		// Only the UPC alias of the item is published
		YFCIterable<YFCElement> getItemListItemAliasEle = getItemListOutElem
				.getChildElement("Item").getChildElement("ItemAliasList")
				.getChildren("ItemAlias");
		// If no alias is named UPC, AliasValue stays empty, yet the ItemAlias element is still
		// published with AliasName UPC.
		String aliasValue = "";

		for (YFCElement getItemListItemAlias : getItemListItemAliasEle) {
			// The match ignores case and stops at the first UPC alias, so any later UPC aliases
			// are ignored.
			if ("UPC".equalsIgnoreCase(getItemListItemAlias.getAttribute("AliasName"))) {
				aliasValue = getItemListItemAlias.getAttribute("AliasValue");
				break;
			}
		}

		itemAliasElem.setAttribute("AliasName", "UPC");
		itemAliasElem.setAttribute("AliasValue", aliasValue);

		log.debug("PublishCustomRTAMInventoryAlert:");
		log.debug(XMLUtil.getXMLString(availabilityChangeDoc.getOwnerDocument().getDocument()));
		CommonUtil.executeFlow(env, "PublishCustomRTAMInventoryAlert", availabilityChangeDoc
				.getOwnerDocument().getDocument());
	}
}
