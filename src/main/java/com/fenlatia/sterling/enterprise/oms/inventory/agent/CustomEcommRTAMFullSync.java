/*
 * Runs a full-sync inventory alert agent in two phases. getJobsForFullSync queries recently
 * changed items and turns each distinct item row into an RTAMTrigger job. The last job of a batch
 * carries the total row count, so the next call receives it, ends the transaction and returns no
 * jobs. executeJobForFullSync takes one trigger and sums supply records into on-hand and future
 * quantities. generateInventoryAlert then creates or updates the stored alert record, and
 * publishRTAMAlert publishes an AvailabilityChange message.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.agent;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.jalleno.oms.util.CustomAgentsSequencingUtil;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Holds no state of its own apart from the logger. Each method creates its own
 * CustomEcommRTAMActivityBasedProcessing helper, so job calls share nothing through fields.
 */
public class CustomEcommRTAMFullSync {


	/**
	 * Static logger shared by every instance. Documents are logged at debug level and counts at
	 * info level.
	 */
	private static YFCLogCategory log = YFCLogCategory
			.instance(CustomEcommRTAMFullSync.class);

	/*
	 * This method gets the Jobs to be executed by Agent
	 */

	public ArrayList getJobsForFullSync(YFSEnvironment env,
			YFCElement criteriaElem, YFCElement lastMessageCreatedElem,
			String runNumber) throws Exception {
		// Returns one RTAMTrigger document per result row. lastMessageCreatedElem is the last job
		// handed out by an earlier call. When that job carries a positive RtamLastCount, no jobs
		// are built and the transaction is completed instead.
		log.info("**Inside getJobsForFullSync**");
		log.debug("Inside FullSync getJobs - Criteria Document"
				+ XMLUtil.getXMLString(criteriaElem.getOwnerDocument()
						.getDocument()));

		// Stays 0 when there is no last message, which selects the branch that turns query rows
		// into jobs.
		int totalTrigger =0;
		ArrayList<Document> itemListJobs = new ArrayList<Document>();
		String transactionID = criteriaElem.getAttribute("TransactionId");
		String enterpriseCode = criteriaElem.getAttribute("EnterpriseCode");
		String inventoryOrganizationCode = criteriaElem.getAttribute("InventoryOrganizationCode");
		// PastDays is parsed as an int in getSelectQuery, so a non-numeric value throws before any
		// query runs.
		String pastDays  = criteriaElem.getAttribute("PastDays");
		String buyerOrganizationCode = criteriaElem.getAttribute("BuyerOrganizationCode");
		String bulkOrderOrgCode = criteriaElem.getAttribute("BulkOrderOrgCode");
		String runningMode = criteriaElem.getAttribute("RunningMode");

		String query = getSelectQuery(pastDays);
		log.info("getJob Query-- " + query);

		Statement stmt = null;
		int rowcount = 0;

		// The connection belongs to the environment. Only the statement and result set are closed
		// in the finally block; the connection is left open.
		Connection	con = ((YFSContext) env).getConnection();
		// A scrollable result set is needed so rs.last() can count the rows and beforeFirst() can
		// rewind before the loop.
		stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = null;
		try {
		rs = stmt.executeQuery(query);

		// rs.last() returns false on an empty result, so rowcount stays 0 and the loop below adds
		// no jobs.
		if (rs.last()) {
			rowcount = rs.getRow();
			rs.beforeFirst(); 
			log.debug("Total Row Count-- " + rowcount);
		}
		
		// Example: an earlier batch of 120 rows ended with RtamLastCount=120, so totalTrigger
		// becomes 120. runNumber is replaced by that message's ReferenceNumber, which is then
		// passed to the completion call. A non-numeric count makes parseInt throw.
		if(lastMessageCreatedElem != null){
			log.info("Last Message--- " + XMLUtil.getXMLString(lastMessageCreatedElem.getOwnerDocument().getDocument()));
			totalTrigger = Integer.parseInt(lastMessageCreatedElem.getAttribute("RtamLastCount"));
			runNumber  = lastMessageCreatedElem.getAttribute("ReferenceNumber");
		}

		
		// A zero or negative count means this is the first pass for the run, so the query rows
		// become jobs.
		if(XMLUtil.isVoid(totalTrigger) || totalTrigger<=0){
			int rtamRecordCount = 0;
			while (rs.next()) 
			{
				// The counter is 1-based like getRow(), so it equals rowcount exactly on the final
				// row.
				rtamRecordCount=rtamRecordCount+1;
				log.debug("rtamRecordCount-- "+rtamRecordCount);
				YFCDocument rtamTriggerDoc = YFCDocument
						.createDocument("RTAMTrigger");
				YFCElement rtamTriggerEle = rtamTriggerDoc.getDocumentElement();
				rtamTriggerEle.setAttribute("ReferenceNumber", runNumber);
				rtamTriggerEle.setAttribute("BuyerOrganizationCode", buyerOrganizationCode);
				rtamTriggerEle.setAttribute("BulkOrderOrgCode", bulkOrderOrgCode);
				rtamTriggerEle.setAttribute("TransactionId", transactionID);		
				rtamTriggerEle.setAttribute("RunningMode", runningMode);
				// Column values are trimmed so trailing blanks from fixed-width columns do not end
				// up in the item key.
				rtamTriggerEle.setAttribute("ItemID", rs.getString("ITEM_ID").trim());
				rtamTriggerEle.setAttribute("OrganizationCode", enterpriseCode);
				rtamTriggerEle.setAttribute("ProductClass", rs.getString("PRODUCT_CLASS").trim());
				rtamTriggerEle.setAttribute("UnitOfMeasure", rs.getString("UOM").trim());
				
				//only set the RtamLastCount to total count of records in last record
				if(rtamRecordCount==rowcount){
					rtamTriggerEle.setAttribute("RtamLastCount", Integer.toString(rowcount));
					log.info("Total Count of record--"+Integer.toString(rowcount));
				}else{
					//default value
					rtamTriggerEle.setAttribute("RtamLastCount", "0");
				}
				rtamTriggerEle.setAttribute("UnitOfMeasure", rs.getString("UOM").trim());

				itemListJobs.add(rtamTriggerDoc.getDocument());
				log.debug("Inside FullSync getJobs - RTAMTrigger document added - "
						+ XMLUtil.getXMLString(rtamTriggerDoc.getDocument()));
			}
			// With no rows, no job will ever reach executeJobForFullSync, so the transaction is
			// marked complete here under the current runNumber.
			if(itemListJobs.size() < 1){
				CustomAgentsSequencingUtil.completTransactionProcessing(env,transactionID,enterpriseCode,runNumber);
			}
			return itemListJobs;
		}
		else{
			// The earlier batch already held the full count, so every item has been dispatched.
			// The run is completed and an empty list is returned.
			log.info("**totalTrigger not null**"+totalTrigger);
			CustomAgentsSequencingUtil.completTransactionProcessing(env,transactionID,enterpriseCode,runNumber);

		}
		return itemListJobs;
		} finally {
			if (rs != null) {
				rs.close();
			}
			stmt.close();
		}

	}



	public void executeJobForFullSync(YFSEnvironment env, Document inXML)
			throws Exception {
		log.debug("Inside FullSync executeJobs - Document inXML - "
				+ XMLUtil.getXMLString(inXML));
		// The helper supplies future-supply classification, earliest-date merging and the item
		// lookup used below.
		CustomEcommRTAMActivityBasedProcessing customRTAMActivityBased = new CustomEcommRTAMActivityBasedProcessing();

		YFCElement inXMLElem = YFCDocument.getDocumentFor(inXML)
				.getDocumentElement();
		// These attributes are copied from the RTAMTrigger built by getJobsForFullSync;
		// OrganizationCode there is the criteria EnterpriseCode.
		String runNumber = inXMLElem.getAttribute("ReferenceNumber");
		String buyerOrganizationCode = inXMLElem.getAttribute("BuyerOrganizationCode");
		String organizationCode = inXMLElem.getAttribute("OrganizationCode");
		final String productClass = inXMLElem.getAttribute("ProductClass");
		final String itemID = inXMLElem.getAttribute("ItemID");
		final String unitOfMeasure = inXMLElem.getAttribute("UnitOfMeasure");
		String transactionID = inXMLElem.getAttribute("TransactionId");
		final String inventoryItemKey = inXMLElem.getAttribute("InventoryItemKey");
		final String runningMode = inXMLElem.getAttribute("RunningMode");
		final String bulkOrderOrgCode = inXMLElem.getAttribute("BulkOrderOrgCode");
		String enterpriseCode = inXMLElem.getAttribute("OrganizationCode");
		String referenceNumber = inXMLElem.getAttribute("ReferenceNumber");
		double onHandQty;
		double futureQty;
		
		// EnterpriseCode in this lookup is filled from BulkOrderOrgCode, not OrganizationCode, so
		// supply records are read under the bulk order organization.
		YFCDocument getFenlatiaSupplyDatesDoc = YFCDocument
		.createDocument("EXTNFenlatiaSupplyDates");
		YFCElement getFenlatiaSupplyDatesEle = getFenlatiaSupplyDatesDoc
		.getDocumentElement();
		getFenlatiaSupplyDatesEle.setAttribute("BuyerOrganizationCode",
				buyerOrganizationCode);
		getFenlatiaSupplyDatesEle.setAttribute("ItemID", itemID);
		getFenlatiaSupplyDatesEle.setAttribute("UnitOfMeasure", unitOfMeasure);
		getFenlatiaSupplyDatesEle.setAttribute("EnterpriseCode",
				bulkOrderOrgCode);
		getFenlatiaSupplyDatesEle.setAttribute("ProductClass",
				productClass);
		
		log.debug("GetFenlatiaSupplyDatesList In XML:");
		log.debug(XMLUtil.getXMLString(getFenlatiaSupplyDatesDoc.getOwnerDocument()
				.getDocument()));
		
		Document getFenlatiaSupplyDatesDocOutput = CommonUtil.executeFlow(env,
				"GetFenlatiaSupplyDatesList", getFenlatiaSupplyDatesDoc.getOwnerDocument()
						.getDocument());
		
		log.debug("GetFenlatiaSupplyDatesList Out XML:");
		log.debug(XMLUtil.getXMLString(getFenlatiaSupplyDatesDocOutput));
		
		YFCElement getFenlatiaSupplyDatesOutputElem = YFCDocument
		.getDocumentFor(getFenlatiaSupplyDatesDocOutput).getDocumentElement();
		YFCIterable<YFCElement> fenlatiaSupplyDatesElems = getFenlatiaSupplyDatesOutputElem
		.getChildren("EXTNFenlatiaSupplyDates");
		// Both totals start at zero, so an item with no supply records produces an alert with 0 on
		// hand and 0 future.
		onHandQty = 0.00;
		futureQty = 0.00;
		String productAvailDate = null;
		String futureAvailableDate = null;
		String onhandAvailableDate = null;
		String createts=null;
		// Each record's PADQuantity goes to future when isFutureSupply holds for its dates, and to
		// on-hand otherwise. The on-hand date ends as the last on-hand record's date in list
		// order, while the future date keeps the earliest one. Example: on-hand 5 plus future 3
		// and 2 gives onHand 5 and future 5. An empty PADQuantity makes parseDouble throw.
		for (YFCElement fenlatiaSupplyDatesElem : fenlatiaSupplyDatesElems) {
			
			productAvailDate = fenlatiaSupplyDatesElem.getAttribute("ProductAvailDate");
			createts = fenlatiaSupplyDatesElem.getAttribute("Createts");
			
			if (!customRTAMActivityBased.isFutureSupply(
						productAvailDate,createts)) {
				onHandQty = onHandQty
				+ Double
				.parseDouble(fenlatiaSupplyDatesElem
						.getAttribute("PADQuantity"));
				onhandAvailableDate = fenlatiaSupplyDatesElem.getAttribute("ProductAvailDate");
			} else {
				futureQty = futureQty
				+ Double
				.parseDouble(fenlatiaSupplyDatesElem
						.getAttribute("PADQuantity"));
				futureAvailableDate = customRTAMActivityBased
				.updateEarliestFutureAvailableDate(
						futureAvailableDate,
						fenlatiaSupplyDatesElem
								.getAttribute("ProductAvailDate"));
			}

		}
		// When no future record set a date, 2500-01-01 is used so the alert and message still
		// carry a future date. Parsing and reformatting with the same pattern returns the same
		// string.
		if ("".equals(futureAvailableDate) || futureAvailableDate == null
				|| "".equals(futureAvailableDate.trim())) {
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			Date defaultFutureDate = new Date();
			defaultFutureDate = formatDate.parse("2500-01-01");
			futureAvailableDate = formatDate.format(defaultFutureDate);
		}
		// Same default for the on-hand date when no on-hand record was found.
		if ("".equals(onhandAvailableDate) || onhandAvailableDate == null
				|| "".equals(onhandAvailableDate.trim())) {
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			Date defaultOnhandDate = new Date();
			defaultOnhandDate = formatDate.parse("2500-01-01");
			onhandAvailableDate = formatDate.format(defaultOnhandDate);
		}
		
		log.info("**onHandQty: "+onHandQty);
		// Item details are fetched once and passed down. They are used for thresholds and for the
		// PrimaryInformation and UPC alias in the published message.
		YFCElement getItemListOutElem = customRTAMActivityBased
		.getItemList(env, itemID, productClass, unitOfMeasure,
				organizationCode);

		// runningMode from the trigger becomes monitorOption in the alert and in the published
		// message.
		generateInventoryAlert(env, itemID, productClass, unitOfMeasure,
				organizationCode, onHandQty, futureQty, futureAvailableDate,
				 runningMode, getItemListOutElem,onhandAvailableDate);

	}

	/**
	 * Writes the current quantities into the stored alert record for the item, product class, unit
	 * of measure and organization. It updates the record if the list flow finds one and creates it
	 * otherwise, then publishes the change.
	 */
	protected void generateInventoryAlert(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure,
			String organizationCode, double onHandQty, double futureQty,
			String futureAvailableDate,String monitorOption, YFCElement getItemListOutElem,
			String onhandAvailableDate) throws Exception {
		CustomEcommRTAMActivityBasedProcessing customRTAMActivityBased = new CustomEcommRTAMActivityBasedProcessing();
		YFCDocument rtamInventoryAlertsDoc = YFCDocument
				.createDocument("RTAMInventoryAlerts");
		YFCElement rtamInventoryAlertsEle = rtamInventoryAlertsDoc
				.getDocumentElement();
		rtamInventoryAlertsEle.setAttribute("ItemID", itemID);
		rtamInventoryAlertsEle.setAttribute("ProductClass", productClass);
		rtamInventoryAlertsEle.setAttribute("UnitOfMeasure", unitOfMeasure);
		rtamInventoryAlertsEle.setAttribute("OrganizationCode",
				organizationCode);

		log.debug("GetRTAMInventoryAlertsList In XML:");
		log.debug(XMLUtil.getXMLString(rtamInventoryAlertsDoc
				.getOwnerDocument().getDocument()));
		Document getRTAMInventoryAlertsListDocOutput = CommonUtil.executeFlow(
				env, "GetRTAMInventoryAlertsList", rtamInventoryAlertsDoc
						.getOwnerDocument().getDocument());
		log.debug("GetRTAMInventoryAlertsList Out XML:");
		log.debug(XMLUtil.getXMLString(getRTAMInventoryAlertsListDocOutput));
		YFCElement getRTAMInventoryAlertsListOutputElem = YFCDocument
				.getDocumentFor(getRTAMInventoryAlertsListDocOutput)
				.getDocumentElement();
		// Only the first RTAMInventoryAlerts child is used; null means no record exists yet, so
		// the record is created below.
		YFCElement rtamInventoryAlertsElem = getRTAMInventoryAlertsListOutputElem
				.getChildElement("RTAMInventoryAlerts");

		// Stays 0 when there is no stored record to read a previous on-hand quantity from.
		double earlierOnHandQty = 0.00;
		HashMap<String, String> itemInventoryTreshHoldsMap = customRTAMActivityBased
				.getItemInventoryThreshHolds(env, itemID, productClass,
						unitOfMeasure, organizationCode,
						getItemListOutElem);
		// The level comes from the item thresholds and the on-hand quantity. The loop keeps the
		// last entry iterated; an empty map leaves the level as "" and the quantity as 0.
		Map<String, Double> alertLevelAndQty = customRTAMActivityBased
				.getItemInventoryAlertLevel(itemInventoryTreshHoldsMap,
						onHandQty);
		String alertLevel = "";
		double alertQuantity = 0.00;
		for ( Map.Entry<String, Double> alertEntry : alertLevelAndQty.entrySet()) {
			alertLevel = alertEntry.getKey();
			alertQuantity = alertEntry.getValue();

		}
		rtamInventoryAlertsEle.setAttribute("AlertLevel", alertLevel);

		// The alert time is the local clock formatted without a time zone.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date currentDate = new Date();
		rtamInventoryAlertsEle.setAttribute("AlertRaisedTime", formatDate
				.format(currentDate));

		rtamInventoryAlertsEle.setAttribute("OnhandQuantity", Double
				.toString(onHandQty));
		rtamInventoryAlertsEle.setAttribute("FutureQuantity", Double
				.toString(futureQty));

		rtamInventoryAlertsEle.setAttribute("FutureAvailableDate",
				futureAvailableDate);
		rtamInventoryAlertsEle.setAttribute("OnhandAvailableDate",
				onhandAvailableDate);

		rtamInventoryAlertsEle.setAttribute("AlertQuantity", Double
				.toString(alertQuantity));
		rtamInventoryAlertsEle.setAttribute("AlertLevel",
				alertLevel);

		// With 0 on hand, the type is REALTIME_FUTURE_MAX whatever the future quantity. With stock
		// on hand and no future supply, it is REALTIME_ONHAND. Example: 4 on hand and 2 future
		// matches neither case, so AlertType is not set and "" is published.
		String alertType ="";
		if (onHandQty == 0.00 && futureQty > 0.00) {
			alertType = "REALTIME_FUTURE_MAX";
			rtamInventoryAlertsEle.setAttribute("AlertType",
					alertType);
		}else if (onHandQty == 0.00 && futureQty == 0.00) {
			alertType = "REALTIME_FUTURE_MAX";
			rtamInventoryAlertsEle.setAttribute("AlertType",
					alertType);
		} else if (onHandQty > 0.00 && futureQty == 0.00) {
			alertType = "REALTIME_ONHAND";
			rtamInventoryAlertsEle.setAttribute("AlertType",
						alertType);
		}

		// The stored key is copied so the update targets the existing row. earlierOnHandQty comes
		// from the list output, which still holds the values from before this update.
		if (rtamInventoryAlertsElem != null) {
			rtamInventoryAlertsEle.setAttribute(
					"RTAMInventoryAlertsKey", rtamInventoryAlertsElem
							.getAttribute("RTAMInventoryAlertsKey"));
			log.debug("UpdateRTAMInventoryAlerts In XML:");
			log.debug(XMLUtil.getXMLString(rtamInventoryAlertsDoc
					.getOwnerDocument().getDocument()));
			CommonUtil.executeFlow(env, "UpdateRTAMInventoryAlerts",
					rtamInventoryAlertsDoc.getOwnerDocument().getDocument());
			earlierOnHandQty = Double.parseDouble(rtamInventoryAlertsElem
					.getAttribute("OnhandQuantity"));
		} else {
			log.debug("CreateRTAMInventoryAlerts In XML:");
			log.debug(XMLUtil.getXMLString(rtamInventoryAlertsDoc
					.getOwnerDocument().getDocument()));
			CommonUtil.executeFlow(env, "CreateRTAMInventoryAlerts",
					rtamInventoryAlertsDoc.getOwnerDocument().getDocument());
		}

		// Thresholds and the earlier quantity are passed on with the values just stored.
		publishRTAMAlert(env, itemID, productClass, unitOfMeasure,
				organizationCode, onHandQty, earlierOnHandQty,
				itemInventoryTreshHoldsMap, alertLevel, futureQty,
				futureAvailableDate,monitorOption, getItemListOutElem, alertQuantity,
				onhandAvailableDate, alertType);

	}



	/**
	 * Builds the AvailabilityChange message from the computed quantities, dates, alert data and
	 * item details, then sends it through PublishCustomRTAMInventoryAlert.
	 */
	private void publishRTAMAlert(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure, String organizationCode,
			double onHandQty, double earlierOnHandQty,
			HashMap<String, String> itemInventoryTreshHoldsMap,
			String alertLevel, double futureQty, String futureAvailableDate,
			String monitorOption, YFCElement getItemListOutElem,
			double alertQuantity, String onhandAvailableDate, String alertType)
			throws Exception {
		// The common code value decides whether the published on-hand quantity is replaced by net
		// availability.
		String publishNetAvailable = FenlatiaEntReleaseUtil
				.prepIpNCallCommonCodeList(env, "FENLATIA_CAN_ECOM", "DEFAULT",
						"RTAM_FULL_NET").trim();
		SimpleDateFormat formatDate = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date currentDate = new Date();
		YFCDocument availabilityChangeDoc = YFCDocument
				.createDocument("AvailabilityChange");
		YFCElement availabilityChangeEle = availabilityChangeDoc
				.getDocumentElement();
		availabilityChangeEle.setAttribute("AgentCriteriaId",
				"CUSTOM_ECOMM_RTAM_FULLSYNC");
		availabilityChangeEle.setAttribute("AlertLevel", alertLevel);
		availabilityChangeEle.setAttribute("AlertType", alertType);
		// Uses the setAttribute overload that takes a double, unlike the quantities below, which
		// are converted with Double.toString.
		availabilityChangeEle.setAttribute("AlertQuantity", alertQuantity);
		availabilityChangeEle.setAttribute("AlertRaisedOn", formatDate
				.format(currentDate));
		availabilityChangeEle.setAttribute("OnhandAvailableQuantity", Double
				.toString(onHandQty));
		availabilityChangeEle.setAttribute("OnhandAvailableDate",
				onhandAvailableDate);
		availabilityChangeEle.setAttribute("FutureAvailableQuantity", Double
				.toString(futureQty));
		availabilityChangeEle.setAttribute("FutureAvailableDate",
				futureAvailableDate);
		// The first future date is set to the same earliest future date computed in
		// executeJobForFullSync.
		availabilityChangeEle.setAttribute("FirstFutureAvailableDate",
				futureAvailableDate);
		availabilityChangeEle.setAttribute("MonitorOption", monitorOption);
		// Only the value "Y" overrides OnhandAvailableQuantity with the net availability for the
		// item. The stored alert record keeps the summed on-hand quantity.
		if (!XMLUtil.isVoid(publishNetAvailable)
				&& publishNetAvailable.equals("Y")) {
			double onHANDNetAVailable = CustomEcommRTAMActivityBasedProcessing
					.getNetAvailablity(env, itemID);
			availabilityChangeEle.setAttribute("OnhandAvailableQuantity", Double
					.toString(onHANDNetAVailable));
		}

		YFCElement itemEle = availabilityChangeEle.createChild("Item");
		itemEle.setAttribute("ItemID", itemID);
		itemEle.setAttribute("ProductClass", productClass);
		itemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
		// The organization is cut at the first "_ECOM"; for example, "STORE_ECOM" is published as
		// "STORE".
		if (organizationCode.contains("_ECOM")) {
			organizationCode = organizationCode.substring(0, organizationCode
					.indexOf("_ECOM"));
		}
		itemEle.setAttribute("OrganizationCode", organizationCode);

		YFCElement primaryInfoEle = itemEle
				.createChild("PrimaryInformation");
		// Expects the item list output to hold an Item with PrimaryInformation. IsModelItem and
		// Status are copied only when IsModelItem is non-empty.
		if (!XMLUtil.isVoid(getItemListOutElem.getChildElement("Item")
				.getChildElement("PrimaryInformation").getAttribute(
						"IsModelItem"))) {
			primaryInfoEle.setAttribute("IsModelItem", getItemListOutElem
					.getChildElement("Item").getChildElement(
							"PrimaryInformation").getAttribute("IsModelItem"));
			primaryInfoEle.setAttribute("Status", getItemListOutElem
					.getChildElement("Item").getChildElement(
							"PrimaryInformation").getAttribute("Status"));
		}

		// The first alias named UPC, compared without case, is taken. With no such alias,
		// AliasValue is published as an empty string.
		YFCIterable<YFCElement> getItemListItemAliasEle = getItemListOutElem
				.getChildElement("Item").getChildElement("ItemAliasList")
				.getChildren("ItemAlias");
		String aliasValue = "";
		for (YFCElement getItemListItemAlias : getItemListItemAliasEle) {

			if ("UPC".equalsIgnoreCase(getItemListItemAlias
					.getAttribute("AliasName"))) {
				aliasValue = getItemListItemAlias.getAttribute("AliasValue");
				break;
			}
		}

		// The message always carries exactly one UPC alias element, even when its value is empty.
		YFCElement itemAliasList = itemEle.createChild("ItemAliasList");
		YFCElement itemAlias = itemAliasList.createChild("ItemAlias");
		itemAlias.setAttribute("AliasName", "UPC");
		itemAlias.setAttribute("AliasValue", aliasValue);
		log.debug("PublishCustomRTAMInventoryAlert:");
		log.debug(XMLUtil.getXMLString(availabilityChangeDoc.getOwnerDocument()
				.getDocument()));
		CommonUtil.executeFlow(env, "PublishCustomRTAMInventoryAlert",
				availabilityChangeDoc.getOwnerDocument().getDocument());

	}

	/**
	 * Builds the SQL that getJobsForFullSync runs. It returns distinct item ID, unit of measure
	 * and product class rows, ordered by item ID.
	 */
	private String getSelectQuery(String pastDay) {
		// only a whole number of days may be placed into the query text
		pastDay = String.valueOf(Integer.parseInt(pastDay.trim()));
		// The first part selects items from supply-date rows of bulk orders for the fixed buyer,
		// enterprise, document type and ship node. The second part adds items whose stored alert
		// records show positive on-hand stock but are absent from the first set. Example:
		// PastDays=7 compares YYYYMMDD strings against sysdate minus 7 days, so a row must be
		// modified on a later calendar day to qualify.
		String query = "select distinct sd.item_id,sd.uom,sd.product_class from  "
			+ "carter.extn_fenlatia_Supply_dates sd, carter.yfs_order_header oh  "
			+ "where oh.order_header_key=sd.order_header_key "
			+ "and oh.buyer_organization_code='ECOMMCA'  "
			+ "and oh.enterprise_key='FENLATIA_CAN_ENT' "
			+ "and oh.document_type='0001' "
			+ "and oh.extn_bulk_indicator='Y' "
			+ "and sd.ship_node='46' "
			+ "and to_char(sd.modifyts,'YYYYMMDD')>to_char(sysdate -"+pastDay+" Days,'YYYYMMDD') "
			+ "and to_char(oh.req_cancel_date,'YYYYMMDD')>=to_char(sysdate -"+pastDay+" Days,'YYYYMMDD') "
			+ "Union (select eria.item_id,eria.uom,eria.product_class from carter.EXTN_RTAM_INVENTORY_ALERTS eria"
			+ "\t "
			+ " where ONHAND_QUANTITY>0 AND eria.item_id not  in  "
			+ " (select distinct sdd.item_id from  "
			+ " carter.extn_fenlatia_Supply_dates sdd, carter.yfs_order_header ohh  "
			+ " where ohh.order_header_key=sdd.order_header_key"
			+ " and ohh.buyer_organization_code='ECOMMCA'  "
			+ " and ohh.enterprise_key='FENLATIA_CAN_ENT'"
			+ " and ohh.document_type='0001'"
			+ " and ohh.extn_bulk_indicator='Y'\t "
			+ " and sdd.ship_node='46'"
			+ " and to_char(sdd.modifyts,'YYYYMMDD')>to_char(sysdate -"+pastDay+" Days,'YYYYMMDD')"
			+ " and to_char(ohh.req_cancel_date,'YYYYMMDD')>=to_char(sysdate -"+pastDay+" Days,'YYYYMMDD'))"
			+ " and to_char(eria.modifyts,'YYYYMMDD')>to_char(sysdate -"+pastDay+" Days ,'YYYYMMDD') and eria.uom is not null and eria.product_class is not null  )  order by item_id";
		log.debug("query is "+ query );
		return query;	
	}

}
