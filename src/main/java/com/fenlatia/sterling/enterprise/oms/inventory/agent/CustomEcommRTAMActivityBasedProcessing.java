/*
 * Turns pending inventory trigger rows into per-item availability alerts for a batch agent that
 * calls the two public methods in turn. getJobsForActivityBased pages unprocessed triggers after
 * the last key handled and wraps each one, with the run criteria, into its own job document.
 * executeJobForActivityBased then splits the item's supply rows into on-hand and future
 * quantities, stores or updates the item's alert record and may publish an availability-change
 * message. A message goes out only when the on-hand quantity moves across the item's monitor-rule
 * thresholds. Finally the trigger is flagged processed so later paging skips it.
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
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Holds no per-call state: each job document carries every value that its execute call needs, so
 * jobs can run independently of the fetch call that made them.
 */
public class CustomEcommRTAMActivityBasedProcessing  {
	private static YFCLogCategory log = YFCLogCategory.instance(CustomEcommRTAMActivityBasedProcessing.class);
	private static String enableNetAvailable = null;
	/**
	 * Returns one job document per fetched trigger, or an empty list once no unprocessed trigger
	 * is left, after closing the run.
	 */
	public ArrayList getJobsForActivityBased(YFSEnvironment env,
			YFCElement criteriaElem, YFCElement lastMessageCreatedElem, String runNumber) throws Exception {
		log.info("**Inside getJobsForActivityBased**");
		ArrayList<Document> itemListJobs = new ArrayList<Document>();		
		String transactionID = criteriaElem.getAttribute("TransactionId");
		String enterpriseCode = criteriaElem.getAttribute("EnterpriseCode");
		String buyerOrganizationCode = criteriaElem.getAttribute("BuyerOrganizationCode");
		String bulkOrderOrgCode=criteriaElem.getAttribute("BulkOrderOrgCode");
		String runningMode = criteriaElem.getAttribute("RunningMode");
		// Starting key for the first page; the query asks for keys strictly greater than this, so
		// it acts as a lower bound below real trigger keys.
		String lastRTAMTriggerKey = "0001"; 
		// On later pages, resume after the key of the last job handed out and keep that job's run
		// number, so every page of one run shares the same ReferenceNumber.
		if(lastMessageCreatedElem != null) {
			lastRTAMTriggerKey = lastMessageCreatedElem.getAttribute("RTAMTriggerKey");
			runNumber = lastMessageCreatedElem.getAttribute("ReferenceNumber");
			log.info("**lastMessageCreated not null**");
		}
		
		// NumRecordsToBuffer caps the page size; paging depends only on the GT key filter and
		// IsProcessed='N', not on an offset.
		StringBuffer strRTAMTriggerListInputXml = new StringBuffer();
		strRTAMTriggerListInputXml.append("<RTAMTrigger RTAMTriggerKeyQryType='GT' IsProcessed='N' EnterpriseCode='")
			.append(enterpriseCode).append("' ")
			.append("RTAMTriggerKey='").append(lastRTAMTriggerKey).append("' ")
			.append("MaximumRecords='")
			.append(criteriaElem.getAttribute("NumRecordsToBuffer")).append("' /> ");	
		
		Document getRTAMTriggerListOutput = CommonUtil.executeFlow(env, "GetRTAMTriggerList", 
				YFCDocument.getDocumentFor(strRTAMTriggerListInputXml.toString()).getDocument());
		
		log.debug("GetRTAMTriggerList");
		log.debug(XMLUtil.getXMLString(getRTAMTriggerListOutput));

		YFCElement getRTAMTriggerListOutputElem = YFCDocument.getDocumentFor(getRTAMTriggerListOutput).getDocumentElement();
		
		YFCIterable<YFCElement> rtamTriggerElems = getRTAMTriggerListOutputElem.getChildren("RTAMTrigger");

		// Each job copies the run-wide criteria and the trigger's item identity, because the
		// execute call receives only this document.
		for(YFCElement rtamTriggerElem : rtamTriggerElems) {
			YFCDocument rtamTriggerDoc = YFCDocument.createDocument("RTAMTrigger");
			YFCElement rtamTriggerEle = rtamTriggerDoc.getDocumentElement();
			rtamTriggerEle.setAttribute("ReferenceNumber", runNumber);
			rtamTriggerEle.setAttribute("BuyerOrganizationCode", buyerOrganizationCode);
			rtamTriggerEle.setAttribute("BulkOrderOrgCode", bulkOrderOrgCode);
			rtamTriggerEle.setAttribute("TransactionId", transactionID);
			rtamTriggerEle.setAttribute("RunningMode", runningMode);
			rtamTriggerEle.setAttribute("ItemID", rtamTriggerElem.getAttribute("ItemID"));
			rtamTriggerEle.setAttribute("OrganizationCode", rtamTriggerElem.getAttribute("OrganizationCode"));
			rtamTriggerEle.setAttribute("ProductClass", rtamTriggerElem.getAttribute("ProductClass"));
			rtamTriggerEle.setAttribute("RTAMTriggerKey", rtamTriggerElem.getAttribute("RTAMTriggerKey"));
			rtamTriggerEle.setAttribute("UnitOfMeasure", rtamTriggerElem.getAttribute("UnitOfMeasure"));
			rtamTriggerEle.setAttribute("IsProcessed", rtamTriggerElem.getAttribute("IsProcessed"));		
			itemListJobs.add(rtamTriggerDoc.getDocument());		
		}
		int size = itemListJobs.size();

		// An empty page means the backlog is drained, so the run is marked complete here with the
		// run number in effect, rather than after the last execute call.
		if(size < 1){
			log.info("**Last getJob()**");
			log.info("**completTransactionProcessing**");
			CustomAgentsSequencingUtil.completTransactionProcessing(env,transactionID, enterpriseCode, runNumber);
		}
		else {
			log.info("**itemListJobs.size()**"+size);
		}
		
		return itemListJobs;
	}
	
	/**
	 * Steps run in a fixed order: aggregate supply, read item data, write and maybe publish the
	 * alert, and only then flag the trigger; an exception before the last step leaves the trigger
	 * unprocessed for a later page.
	 */
	public void executeJobForActivityBased(YFSEnvironment env, Document inXML) throws Exception {	
		
		YFCElement inXMLElem = YFCDocument.getDocumentFor(inXML).getDocumentElement();
		
		String referenceNumber = inXMLElem.getAttribute("ReferenceNumber");
		String buyerOrganizationCode = inXMLElem.getAttribute("BuyerOrganizationCode");
		String organizationCode = inXMLElem.getAttribute("OrganizationCode");
		String productClass = inXMLElem.getAttribute("ProductClass");
		String itemID = inXMLElem.getAttribute("ItemID");
		String unitOfMeasure = inXMLElem.getAttribute("UnitOfMeasure");
		String transactionID = inXMLElem.getAttribute("TransactionId");
		String rtamTriggerKey = inXMLElem.getAttribute("RTAMTriggerKey");
		String runningMode = inXMLElem.getAttribute("RunningMode");
		String bulkOrderOrgCode = inXMLElem.getAttribute("BulkOrderOrgCode");
		
		YFCDocument getFenlatiaSupplyDatesDoc = YFCDocument.createDocument("EXTNFenlatiaSupplyDates");
		YFCElement getFenlatiaSupplyDatesEle = getFenlatiaSupplyDatesDoc.getDocumentElement();
		getFenlatiaSupplyDatesEle.setAttribute("BuyerOrganizationCode",buyerOrganizationCode);
		getFenlatiaSupplyDatesEle.setAttribute("ItemID", itemID);
		getFenlatiaSupplyDatesEle.setAttribute("UnitOfMeasure", unitOfMeasure);
		// The supply-date lookup is filtered by the bulk order organization, not by the trigger's
		// own OrganizationCode.
		getFenlatiaSupplyDatesEle.setAttribute("EnterpriseCode",bulkOrderOrgCode);
		getFenlatiaSupplyDatesEle.setAttribute("ProductClass", productClass);
		
		log.debug("GetFenlatiaSupplyDatesList In XML:");
		log.debug(XMLUtil.getXMLString(getFenlatiaSupplyDatesDoc.getOwnerDocument().getDocument()));
		
		Document getFenlatiaSupplyDatesDocOutput = CommonUtil.executeFlow(env, "GetFenlatiaSupplyDatesList", getFenlatiaSupplyDatesDoc.getOwnerDocument().getDocument());
		
		
		log.debug("GetFenlatiaSupplyDatesList Out XML:");
		log.debug(XMLUtil.getXMLString(getFenlatiaSupplyDatesDocOutput));
		
		YFCElement getFenlatiaSupplyDatesOutputElem = YFCDocument.getDocumentFor(getFenlatiaSupplyDatesDocOutput).getDocumentElement();
		
		YFCIterable<YFCElement> aEXTNFenlatiaSupplyDatesElems = getFenlatiaSupplyDatesOutputElem.getChildren("EXTNFenlatiaSupplyDates");
		
		// Quantities start at zero, so an item with no supply rows reports zero on hand and zero
		// future.
		double onHandQty=0.0;
		double futureQty=0.0;
		String productAvailDate=null;
		String futureAvailableDate=null;
		String onhandAvailableDate=null;
		String createts=null;
		// Rows whose avail date is on or before their creation day add to on hand, later ones add
		// to future; e.g. rows of 5 on hand and 3 plus 2 future give onHandQty 5 and futureQty 5.
		for(YFCElement aEXTNFenlatiaSupplyDatesElem : aEXTNFenlatiaSupplyDatesElems ){
			productAvailDate = aEXTNFenlatiaSupplyDatesElem.getAttribute("ProductAvailDate");
			createts = aEXTNFenlatiaSupplyDatesElem.getAttribute("Createts");
			if(!isFutureSupply(productAvailDate,createts)){
				    //(ProductAvailDate)<=  (Createts)
					onHandQty=onHandQty+ Double.parseDouble(aEXTNFenlatiaSupplyDatesElem.getAttribute("PADQuantity"));//OnHand
					// Overwritten on each on-hand row, so it ends as the avail date of the last
					// on-hand row returned, not the earliest.
					onhandAvailableDate=aEXTNFenlatiaSupplyDatesElem.getAttribute("ProductAvailDate");
			}else{
				    //ProductAvailDate > Createts
					futureQty=futureQty+ Double.parseDouble(aEXTNFenlatiaSupplyDatesElem.getAttribute("PADQuantity"));//Future
					// Keeps the earliest avail date among the future rows seen so far.
					futureAvailableDate = updateEarliestFutureAvailableDate(futureAvailableDate,productAvailDate);
			}
		}
		
		//Default FutureAvailableDate to 2500-01-01
		if(futureAvailableDate == null || "".equals(futureAvailableDate.trim())){
			// With no matching rows the date falls back to the far-future default; parsing and
			// formatting with the same pattern returns the literal string unchanged.
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			Date defaultFutureDate = new Date();
			defaultFutureDate = formatDate.parse("2500-01-01");
			futureAvailableDate = formatDate.format(defaultFutureDate);
		}
		//Default OnhandAvailableDate to 2500-01-01
		if(onhandAvailableDate == null || "".equals(onhandAvailableDate.trim())){
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			Date defaultOnhandDate = new Date();
			defaultOnhandDate = formatDate.parse("2500-01-01");
			onhandAvailableDate = formatDate.format(defaultOnhandDate);
		}
		
		log.info("**onHandQty: "+onHandQty);
		
		// The item lookup result is shared by the threshold lookup and the published message, so
		// it is fetched once per job.
		YFCElement getItemListOutElem = getItemList(env, itemID, productClass, unitOfMeasure, organizationCode);
		
		generateInventoryAlert(env, itemID, productClass, unitOfMeasure, organizationCode, onHandQty, futureQty, futureAvailableDate, runningMode, getItemListOutElem,onhandAvailableDate);
		
		updateRTAMTriggerAsProcessed(env, rtamTriggerKey);
	}
	
	protected YFCElement getItemList(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure, String organizationCode)
			throws Exception {
		
		YFCDocument itemListDoc = YFCDocument.createDocument("Item");
		YFCElement itemListEle = itemListDoc.getDocumentElement();
		itemListEle.setAttribute("ItemID", itemID);
		itemListEle.setAttribute("ProductClass",
				productClass);
		itemListEle.setAttribute("UnitOfMeasure",
				unitOfMeasure);

		itemListEle.setAttribute("CallingOrganizationCode", organizationCode);

		log.debug("getItemList InXML:");
		log.debug(XMLUtil.getXMLString(itemListDoc.getOwnerDocument().getDocument()));

		Document getItemListOutput = CommonUtil.invokeAPI(env, getItemListTemplate(),"getItemList",itemListDoc.getOwnerDocument().getDocument());
		
		log.debug("getItemList OutXML:");
		log.debug(XMLUtil.getXMLString(getItemListOutput));

		YFCElement getItemListOutElem = YFCDocument.getDocumentFor(
				getItemListOutput).getDocumentElement();
		return getItemListOutElem;
	}

	/**
	 * Returns false when the avail day is before or the same as the creation day, true only when
	 * it is strictly later.
	 */
	protected boolean isFutureSupply(String productAvailDate,String createts) throws Exception{
		    boolean isFutureSupply=true;
		   
		    // DateFormat.parse reads the leading yyyy-MM-dd and ignores any trailing time, so only
		    // the calendar days are compared; text that does not start with a date throws
		    // ParseException.
		    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		    Date dtrproductAvailDate = formatDate.parse(productAvailDate);
		    Date dtrcreatets= formatDate.parse(createts);
		    if(dtrproductAvailDate.before(dtrcreatets)||dtrproductAvailDate.equals(dtrcreatets)){
		    	isFutureSupply=false;
		    }
		       return isFutureSupply;
	   }
	
	/**
	 * Returns whichever of the two days is earlier, formatted as yyyy-MM-dd; a null or blank
	 * current value means the product date is taken as is.
	 */
	protected String updateEarliestFutureAvailableDate(String futureAvailableDate,String productAvailDate) throws Exception{
		
		boolean isFutureSupply=true;
		String futureDate=null;
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		Date dtrproductAvailDate = formatDate.parse(productAvailDate);
		if(futureAvailableDate != null && !"".equals(futureAvailableDate.trim())){
			Date dtrfutureAvailableDate = formatDate.parse(futureAvailableDate);
			// When both days are equal the current value is kept, which gives the same string.
			if(dtrfutureAvailableDate.after(dtrproductAvailDate)){
				futureDate=formatDate.format(dtrproductAvailDate);
			}else{
				futureDate=formatDate.format(dtrfutureAvailableDate);
			}
		}else{
		       futureDate=formatDate.format(dtrproductAvailDate);
		}
		log.info("**futureAvailableDate: "+futureDate);
		return futureDate;
	}
	/**
	 * Setting IsProcessed to Y removes this trigger from the IsProcessed='N' page query used by
	 * getJobsForActivityBased.
	 */
	private void updateRTAMTriggerAsProcessed(YFSEnvironment env, String rtamTriggerKey) throws Exception {
		YFCDocument rtamTriggerDoc = YFCDocument.createDocument("RTAMTrigger");
		YFCElement rtamTriggerEle = rtamTriggerDoc.getDocumentElement();
		rtamTriggerEle.setAttribute("RTAMTriggerKey", rtamTriggerKey);
		rtamTriggerEle.setAttribute("IsProcessed", "Y");
		
		log.debug("UpdateRTAMTrigger In XML:");
		log.debug(XMLUtil.getXMLString(rtamTriggerDoc.getOwnerDocument().getDocument()));
		
		CommonUtil.executeFlow(env, "UpdateRTAMTrigger", 
				rtamTriggerDoc.getOwnerDocument().getDocument());
	}
	
	/**
	 * Keeps one alert record per item, product class, unit and organization: it reads the existing
	 * one, fills level, quantities and type, updates or creates it, then passes the prior on-hand
	 * value on to the publish decision.
	 */
	protected void generateInventoryAlert(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure, String organizationCode,
			double onHandQty, double futureQty, String futureAvailableDate, String monitorOption, YFCElement getItemListOutElem, String onhandAvailableDate)
			throws Exception {
		
		YFCDocument rtamInventoryAlertsDoc = YFCDocument.createDocument("RTAMInventoryAlerts");
		YFCElement rtamInventoryAlertsEle = rtamInventoryAlertsDoc.getDocumentElement();
		rtamInventoryAlertsEle.setAttribute("ItemID", itemID);
		rtamInventoryAlertsEle.setAttribute("ProductClass",
				productClass);
		rtamInventoryAlertsEle.setAttribute("UnitOfMeasure",
				unitOfMeasure);
		rtamInventoryAlertsEle.setAttribute("OrganizationCode",
				organizationCode);
		
		log.debug("GetRTAMInventoryAlertsList In XML:");
		log.debug(XMLUtil.getXMLString(rtamInventoryAlertsDoc.getOwnerDocument().getDocument()));
		
		Document getRTAMInventoryAlertsListDocOutput = CommonUtil.executeFlow(env, "GetRTAMInventoryAlertsList", 
				rtamInventoryAlertsDoc.getOwnerDocument().getDocument());
		
		log.debug("GetRTAMInventoryAlertsList Out XML:");
		log.debug(XMLUtil.getXMLString(getRTAMInventoryAlertsListDocOutput));
		
		
		YFCElement getRTAMInventoryAlertsListOutputElem = YFCDocument.getDocumentFor(getRTAMInventoryAlertsListDocOutput).getDocumentElement();
		
		// Only the first matching alert is used; null means none is stored yet.
		YFCElement rtamInventoryAlertsElem = getRTAMInventoryAlertsListOutputElem.getChildElement("RTAMInventoryAlerts");
		// Stays zero when no alert exists, so a first alert is treated by the publish rules as a
		// change from zero stock.
		double earlierOnHandQty = 0;
		
		HashMap<String, String> itemInventoryTreshHoldsMap = getItemInventoryThreshHolds(env, itemID, productClass, unitOfMeasure,  organizationCode, getItemListOutElem);
		// The returned map always holds exactly one level with its threshold, so this loop leaves
		// that single pair in alertLevel and alertQuantity.
		Map<String, Double> alertLevelAndQty = getItemInventoryAlertLevel(itemInventoryTreshHoldsMap, onHandQty);
		String alertLevel = "";
		double alertQuantity=0.0;
		for(Map.Entry<String, Double> m : alertLevelAndQty.entrySet())
		{
			alertLevel = m.getKey();
			alertQuantity = m.getValue();
		}
		rtamInventoryAlertsEle.setAttribute("AlertLevel", alertLevel);
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date currentDate = new Date();
		rtamInventoryAlertsEle.setAttribute("AlertRaisedTime", formatDate.format(currentDate));
		
		
		rtamInventoryAlertsEle.setAttribute("OnhandQuantity", Double.toString(onHandQty));
		rtamInventoryAlertsEle.setAttribute("FutureQuantity", Double.toString(futureQty));
		rtamInventoryAlertsEle.setAttribute("FutureAvailableDate", futureAvailableDate);
		rtamInventoryAlertsEle.setAttribute("OnhandAvailableDate", onhandAvailableDate);
		rtamInventoryAlertsEle.setAttribute("AlertQuantity",Double.toString(alertQuantity));
		rtamInventoryAlertsEle.setAttribute("AlertLevel",alertLevel);
		
		String alertType = "";
		// Zero on hand gives the future type whether or not future stock exists; on hand with no
		// future gives the on-hand type; when both are positive no AlertType attribute is set and
		// alertType stays empty.
		if((onHandQty == 0) && (futureQty > 0)){
			alertType = "REALTIME_FUTURE_MAX";
			rtamInventoryAlertsEle.setAttribute("AlertType", alertType);
		} else if((onHandQty == 0) && (futureQty == 0)){
			alertType = "REALTIME_FUTURE_MAX";
			rtamInventoryAlertsEle.setAttribute("AlertType", alertType);
		} else if(onHandQty>0 && futureQty==0){
			alertType = "REALTIME_ONHAND";
			rtamInventoryAlertsEle.setAttribute("AlertType", alertType);
		}
		
		// The key copied from the stored alert makes this an update of that record instead of a
		// second one.
		if(rtamInventoryAlertsElem != null) {
			//update the existing alert
			rtamInventoryAlertsEle.setAttribute("RTAMInventoryAlertsKey", rtamInventoryAlertsElem.getAttribute("RTAMInventoryAlertsKey"));
			
			log.debug("UpdateRTAMInventoryAlerts In XML:");
			log.debug(XMLUtil.getXMLString(rtamInventoryAlertsDoc.getOwnerDocument().getDocument()));
			
			CommonUtil.executeFlow(env, "UpdateRTAMInventoryAlerts", 
					rtamInventoryAlertsDoc.getOwnerDocument().getDocument());
			// Read from the list result fetched before the update, so this is the previous stored
			// on-hand quantity, not the one just written.
			earlierOnHandQty = Double.parseDouble(rtamInventoryAlertsElem.getAttribute("OnhandQuantity"));
		} else {
			//create if no earlier alert
			log.debug("CreateRTAMInventoryAlerts In XML:");
			log.debug(XMLUtil.getXMLString(rtamInventoryAlertsDoc.getOwnerDocument().getDocument()));
			
			CommonUtil.executeFlow(env, "CreateRTAMInventoryAlerts", 
					rtamInventoryAlertsDoc.getOwnerDocument().getDocument());
		}
		
		publishRTAMAlert(env, itemID, productClass, unitOfMeasure,  organizationCode, 
				onHandQty, earlierOnHandQty, 
				itemInventoryTreshHoldsMap, alertLevel, futureQty, futureAvailableDate, monitorOption, getItemListOutElem,alertQuantity,onhandAvailableDate,alertType);
	}
	
	
	/**
	 * Decides from the old and new on-hand quantity and the thresholds whether the change is worth
	 * a message and, if so, builds and sends an AvailabilityChange document.
	 */
	private void publishRTAMAlert(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure, String organizationCode,
			double onHandQty, double earlierOnHandQty,
			HashMap<String, String> itemInventoryTreshHoldsMap,
			String alertLevel, double futureQty, String futureAvailableDate, String monitorOption, YFCElement getItemListOutElem, double alertQuantity,String onhandAvailableDate,String alertType) throws Exception {
		
		// Read once per call; only the exact value Y after trimming switches the published on-hand
		// quantity to the database net availability.
		String publishNetAvailable = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,"FENLATIA_CAN_ECOM", "DEFAULT", "RTAM_ACTIVITY_NET").trim();
		
		boolean publishAlert = false;
		double highLevel = 0;
		double mediumLevel = 0;
		double lowLevel = 0;
		
		// Missing or blank thresholds count as zero, matching getItemInventoryAlertLevel.
		if(itemInventoryTreshHoldsMap.containsKey("HighLevel") && !"".equals(itemInventoryTreshHoldsMap.get("HighLevel").trim())){
			highLevel = Double.parseDouble(itemInventoryTreshHoldsMap.get("HighLevel"));
		}
		if(itemInventoryTreshHoldsMap.containsKey("MediumLevel") && !"".equals(itemInventoryTreshHoldsMap.get("MediumLevel").trim())){
			mediumLevel = Double.parseDouble(itemInventoryTreshHoldsMap.get("MediumLevel"));
		}
		if(itemInventoryTreshHoldsMap.containsKey("LowLevel") && !"".equals(itemInventoryTreshHoldsMap.get("LowLevel").trim())){
			lowLevel = Double.parseDouble(itemInventoryTreshHoldsMap.get("LowLevel"));
		}
		
			        // Rules are checked in order and the first match wins; any case not matched
			        // leaves publishAlert false. With High 100, Medium 50, Low 10: 20 to 0
			        // publishes, 0 to 30 publishes, 5 to 8 does not, 120 to 150 does not, 60 to 80
			        // does not, 20 to 40 does not, 30 to 5 publishes, and 30 to 75 matches no rule
			        // so it does not.
			        if(highLevel == 0 && mediumLevel == 0 && lowLevel == 0){
			        	publishAlert = true;
			        }else if(earlierOnHandQty!=0 && onHandQty==0){
			        	publishAlert = true;
			        }else if(earlierOnHandQty==0 && onHandQty>lowLevel){
			        	publishAlert = true;
			        }else if(earlierOnHandQty<=lowLevel && onHandQty<=lowLevel){
			        	publishAlert = false;
			        }else if(earlierOnHandQty>=highLevel && onHandQty>=highLevel){
			        	publishAlert = false;
			        }else if(earlierOnHandQty<highLevel && earlierOnHandQty>=mediumLevel && onHandQty<highLevel && onHandQty>=mediumLevel){ 
			        	publishAlert = false;
			        }else if(earlierOnHandQty<mediumLevel && earlierOnHandQty>lowLevel && onHandQty<mediumLevel && onHandQty>lowLevel){
			        	publishAlert = false;
			        }else if(earlierOnHandQty>lowLevel && onHandQty<=lowLevel){
			        	publishAlert = true;
			        }	
			        
			        log.info("highLevel:"+highLevel);
					log.info("mediumLevel:"+mediumLevel);
					log.info("lowLevel:"+lowLevel);
					log.info("earlierOnHandQty:"+earlierOnHandQty);
					log.info("onHandQty:"+onHandQty);
					log.info("publishAlert:"+publishAlert);
		
		// Nothing is sent when publishAlert is false, but the stored alert record has already been
		// written.
		if(publishAlert) {
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date currentDate = new Date();
			
			YFCDocument availabilityChangeDoc = YFCDocument.createDocument("AvailabilityChange");
			YFCElement availabilityChangeEle = availabilityChangeDoc.getDocumentElement();
			
			availabilityChangeEle.setAttribute("AgentCriteriaId", "CUSTOM_ECOMM_RTAM_ACTIVITY");
			availabilityChangeEle.setAttribute("AlertLevel",alertLevel);
			
			availabilityChangeEle.setAttribute("AlertType",alertType);
			availabilityChangeEle.setAttribute("AlertQuantity",alertQuantity);
			availabilityChangeEle.setAttribute("AlertRaisedOn",formatDate.format(currentDate));
			availabilityChangeEle.setAttribute("OnhandAvailableQuantity", Double.toString(onHandQty));
			availabilityChangeEle.setAttribute("OnhandAvailableDate", onhandAvailableDate);
			availabilityChangeEle.setAttribute("FutureAvailableQuantity", Double.toString(futureQty));
			availabilityChangeEle.setAttribute("FutureAvailableDate", futureAvailableDate);
			// FirstFutureAvailableDate carries the same earliest future date as
			// FutureAvailableDate.
			availabilityChangeEle.setAttribute("FirstFutureAvailableDate", futureAvailableDate);
			availabilityChangeEle.setAttribute("MonitorOption", monitorOption);
			
			// Overwrites the on-hand quantity set above with supply minus demand from the database
			// query.
			if(!XMLUtil.isVoid(publishNetAvailable) && publishNetAvailable.equals("Y")){
				double onHANDNetAVailable = getNetAvailablity(env,itemID);
				availabilityChangeEle.setAttribute("OnhandAvailableQuantity", Double.toString(onHANDNetAVailable));
				
			}
			YFCElement itemEle = availabilityChangeEle.createChild("Item");
			itemEle.setAttribute("ItemID", itemID);
			itemEle.setAttribute("ProductClass",
					productClass);
			itemEle.setAttribute("UnitOfMeasure",
					unitOfMeasure);
			// Strips the _ECOM suffix and everything after it, so STORE_ECOM is published as
			// STORE.
			if(organizationCode.contains("ECOM")){
				organizationCode = organizationCode.substring(0,organizationCode.indexOf("_ECOM"));
			}
			itemEle.setAttribute("OrganizationCode", organizationCode);
			
			YFCElement primaryInfoEle = itemEle.createChild("PrimaryInformation");
			
			// IsModelItem and Status are copied only when IsModelItem has a value; otherwise
			// PrimaryInformation is sent empty.
			if(!XMLUtil.isVoid(getItemListOutElem.getChildElement("Item").getChildElement("PrimaryInformation").getAttribute("IsModelItem"))) {
				primaryInfoEle.setAttribute("IsModelItem", getItemListOutElem.getChildElement("Item").getChildElement("PrimaryInformation").getAttribute("IsModelItem"));
				primaryInfoEle.setAttribute("Status", getItemListOutElem.getChildElement("Item").getChildElement("PrimaryInformation").getAttribute("Status"));
			}
			
			YFCIterable<YFCElement> getItemListItemAliasEle = 
				getItemListOutElem.getChildElement("Item").getChildElement("ItemAliasList").getChildren("ItemAlias");
			YFCElement getItemListItemAlias;
			String aliasValue = "";
			// Takes the first alias named UPC, matched ignoring case.
			for(YFCElement getItemListItemAlias1 : getItemListItemAliasEle){
				getItemListItemAlias = getItemListItemAlias1;
				if("UPC".equalsIgnoreCase(getItemListItemAlias.getAttribute("AliasName"))){
					aliasValue  = getItemListItemAlias.getAttribute("AliasValue");
					break;
				}
			}
			
			// A UPC alias element is always sent, with an empty value when the item has none.
			YFCElement itemAliasList = itemEle.createChild("ItemAliasList");
			YFCElement itemAlias = itemAliasList.createChild("ItemAlias");
			itemAlias.setAttribute("AliasName", "UPC");
			itemAlias.setAttribute("AliasValue", aliasValue);
			
			log.debug("PublishCustomRTAMInventoryAlert:");
			log.debug(XMLUtil.getXMLString(availabilityChangeDoc.getOwnerDocument()
							.getDocument()));
			
			CommonUtil.executeFlow(env, "PublishCustomRTAMInventoryAlertActivityBased", 
					availabilityChangeDoc.getOwnerDocument().getDocument());
		}
	}

	/**
	 * Returns HighLevel, MediumLevel and LowLevel taken from the item's monitor rule level 1, 2
	 * and 3 quantities; the map stays empty when the item element is absent, has no rule, or the
	 * rule is not flagged N for DisableFlag, which makes every threshold read as zero downstream.
	 */
	@SuppressWarnings("null")
	protected HashMap<String, String> getItemInventoryThreshHolds(
			YFSEnvironment env, String itemID, String productClass,
			String unitOfMeasure, String organizationCode,
			YFCElement getItemListOutElem) throws Exception {
		
		HashMap<String, String> itemInventoryTreshHoldsMap = new HashMap<String, String>();
		YFCElement itemElem = getItemListOutElem.getChildElement("Item");
		if(itemElem != null) {
			
			YFCElement inventoryParametersElem = itemElem.getChildElement("InventoryParameters");
			String inventoryMonitorRule = inventoryParametersElem.getAttribute("InventoryMonitorRule");
			if(inventoryMonitorRule != null && !"".equals(inventoryMonitorRule)) {
				YFCDocument getInventoryMonitorRulesListInDoc = YFCDocument.createDocument("InventoryMonitorRules");
				YFCElement getInventoryMonitorRulesListInEle = getInventoryMonitorRulesListInDoc.getDocumentElement();
				getInventoryMonitorRulesListInEle.setAttribute("InventoryMonitorRule",inventoryMonitorRule);
				
				log.debug("getInventoryMonitorRulesList In XML:");
				log.debug(XMLUtil.getXMLString(getInventoryMonitorRulesListInDoc.getOwnerDocument().getDocument()));
				
				Document getInventoryMonitorRulesListOutput = CommonUtil.invokeAPI(env, getInventoryMonitorRulesListTemplate(),"getInventoryMonitorRulesList",getInventoryMonitorRulesListInDoc.getOwnerDocument().getDocument());
				
				log.debug("getInventoryMonitorRulesList Out XML:");
				log.debug(XMLUtil.getXMLString(getInventoryMonitorRulesListOutput));
				
				YFCElement getInventoryMonitorRulesListOutputElem = YFCDocument.getDocumentFor(getInventoryMonitorRulesListOutput).getDocumentElement();
				
				YFCElement inventoryMonitorRulesElem = getInventoryMonitorRulesListOutputElem.getChildElement("InventoryMonitorRules");
				
				// Any DisableFlag other than exactly N, including blank, leaves the thresholds
				// unset.
				if(inventoryMonitorRulesElem != null && "N".equals(inventoryMonitorRulesElem.getAttribute("DisableFlag"))){
					itemInventoryTreshHoldsMap.put("HighLevel",inventoryMonitorRulesElem.getAttribute("LeadTimeLevel1Qty"));
					itemInventoryTreshHoldsMap.put("MediumLevel",inventoryMonitorRulesElem.getAttribute("LeadTimeLevel2Qty"));
					itemInventoryTreshHoldsMap.put("LowLevel",inventoryMonitorRulesElem.getAttribute("LeadTimeLevel3Qty"));
				}
			}
		}
		return itemInventoryTreshHoldsMap;
	}
	
	/**
	 * Output template limited to the key, primary information, aliases and inventory parameters
	 * that the threshold lookup and publish code read.
	 */
	private Document getItemListTemplate() throws Exception{
		StringBuffer template = new StringBuffer();
		template.append("<ItemList >");
		template.append("<Item ItemKey='' >");
		template.append("<PrimaryInformation IsModelItem='' Status=''/>");
		template.append("<ItemAliasList >");
		template.append("<ItemAlias AliasName='' AliasValue=''/>");
		template.append("</ItemAliasList >");
		template.append("<InventoryParameters InventoryMonitorRule='' NodeLevelInventoryMonitorRule='' ATPRule='' />");
		template.append("</Item >");
		template.append("</ItemList >");
		return YFCDocument.parse(template.toString()).getDocument();
		
	}
	
	/**
	 * Restricts the rule list output to the three level quantities and the disable flag.
	 */
	private Document getInventoryMonitorRulesListTemplate() throws Exception{
		StringBuffer template = new StringBuffer();
		template.append("<InventoryMonitorRulesList >");
		template.append("<InventoryMonitorRules LeadTimeLevel1Qty=''  LeadTimeLevel2Qty='' LeadTimeLevel3Qty='' DisableFlag='' />");
		template.append("</InventoryMonitorRulesList >");
		return YFCDocument.parse(template.toString()).getDocument();
		
	}
	
	/**
	 * Maps on-hand quantity to one alert level and the threshold that goes with it, as a
	 * single-entry map.
	 */
	protected Map<String, Double> getItemInventoryAlertLevel(HashMap<String, String> itemInventoryTreshHoldsMap,
			double onHandQty) throws Exception{
		
		String alertLevel = "";
		double highLevel = 0;
		double mediumLevel = 0;
		double lowLevel = 0;
		Map<String, Double> alertLevelAndQty = new HashMap<String, Double>();
		log.info("*Inside the getItemInventoryAlertLevel*");
		log.info("*onHandQty*"+onHandQty);
		if(itemInventoryTreshHoldsMap.containsKey("HighLevel") && !"".equals(itemInventoryTreshHoldsMap.get("HighLevel").trim())){
			highLevel = Double.parseDouble(itemInventoryTreshHoldsMap.get("HighLevel"));
		}
		if(itemInventoryTreshHoldsMap.containsKey("MediumLevel") && !"".equals(itemInventoryTreshHoldsMap.get("MediumLevel").trim())){
			mediumLevel = Double.parseDouble(itemInventoryTreshHoldsMap.get("MediumLevel"));
		}
		if(itemInventoryTreshHoldsMap.containsKey("LowLevel") && !"".equals(itemInventoryTreshHoldsMap.get("LowLevel").trim())){
			lowLevel = Double.parseDouble(itemInventoryTreshHoldsMap.get("LowLevel"));
		}
		
		// With High 100, Medium 50, Low 10: 5 gives level 3 with 10, 30 also gives 3 with 10, 75
		// gives 2 with 50, 150 gives 1 with 100, and exactly 50 falls to the last branch as 2 with
		// 50.
		if(onHandQty<=0 || onHandQty<=lowLevel) {
			alertLevel = "3";
			alertLevelAndQty.put(alertLevel, lowLevel);
		}else if(onHandQty<mediumLevel && onHandQty>lowLevel) {
			alertLevel = "3";
			alertLevelAndQty.put(alertLevel,lowLevel);
		}else if(onHandQty>mediumLevel && onHandQty<highLevel){
			alertLevel = "2";
			alertLevelAndQty.put(alertLevel, mediumLevel);
		}else if(onHandQty>=highLevel){
			alertLevel = "1";
			alertLevelAndQty.put(alertLevel, highLevel);
		}else{
			alertLevel = "2";
			alertLevelAndQty.put(alertLevel, mediumLevel);
		}
		
		log.info("*alertLevel*"+alertLevel);
		return alertLevelAndQty;
	}
	
	
	/* Builds the on-hand supply query for the given ItemID */

	public static String getSelectSupplyQuery(String itemId ) {

		// Single quotes in the item id are doubled so the value stays inside the quoted SQL
		// literal; the store and ship node filters are fixed in the text.
		String safeItemId = itemId == null ? null : itemId.replace("'", "''");
		String queryStmt = "select nvl(a.quantity,0.00) AS SUPPLY from carter.yfs_inventory_supply a, carter.yfs_inventory_item b where a.inventory_item_key=b.inventory_item_key and b.organization_code='FENLATIA_CAN' and a.supply_type in ('ONHAND')  and shipnode_key='46' and b.item_id ='"+safeItemId+"'";
		log.debug("Supply query is " + queryStmt);
		return queryStmt;
	}
	/* Builds the open demand query for the given ItemID */
	
	public static String getSelectDemandQuery(String itemId ) {
		
		// Sums several demand types with positive quantity, so the query returns a single row,
		// zero via nvl when nothing matches.
		String safeItemId = itemId == null ? null : itemId.replace("'", "''");
		String queryStmt = "Select nvl(sum(id.quantity),0.00) AS DEMAND from carter.yfs_inventory_Demand id, carter.yfs_inventory_item ii where  id.inventory_item_key=ii.inventory_item_key and id.demand_type in ('ALLOCATED','SCHEDULED','OPEN_ORDER','BACKORDER') and owner_key='FENLATIA_CAN_ECOM' and quantity>0 and ii.item_id='"+safeItemId+"'";
		log.debug("Supply query is " + queryStmt);
		return queryStmt;
	}
	
	/* Net availability is on-hand supply minus open demand, never below zero */
	public static double getNetAvailablity(YFSEnvironment env,String ItemId) throws SQLException
	{
		//SQL select statement for inquiring
		String supplyQuery = getSelectSupplyQuery(ItemId);
		
		// Supply and demand are read with separate statements on the connection taken from the
		// environment; each statement is closed in its own finally block.
		Statement stmt = null;
		Connection con = ((YFSContext) env).getConnection();
		
		double supply = 0;
		double netavailable =0;
		try {
			// A scroll-insensitive cursor allows jumping to the last row to count rows and then
			// rewinding with beforeFirst before reading.
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = stmt.executeQuery(supplyQuery);
			//**************** Add the Supply start**************/
			int rowcount = 0;
			
			
			if (rs.last()) {
				
			  rowcount =rs.getRow();
			  rs.beforeFirst();
			  
			 
			}
			log.debug("--rowcount-- "+rowcount);
			if(rowcount>0){
	
		// Each row overwrites supply, so with several rows the quantity of the last row read is
		// used.
		while(rs.next()){
				String sup = rs.getString("SUPPLY").trim();
				supply = Double.parseDouble(sup);
				log.debug("--Net supply-- "+supply);
      }
	}
	} catch (Exception e) {
		e.printStackTrace();   
	}finally {
		  // Any exception in the supply read is printed and swallowed, leaving supply at zero and
		  // continuing to the demand query.
		  if (stmt != null) {
			  stmt.close();}
		
	}
	
	/************* Add the Demand start**************/
	Statement stmtde = null;
	Connection conde = ((YFSContext) env).getConnection();
	String demandQuery = getSelectDemandQuery(ItemId);
	double demand = 0;
	
	try {
		stmtde = conde.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,  ResultSet.CONCUR_READ_ONLY);
		ResultSet rsde = stmtde.executeQuery(demandQuery);
		int rowcountDE = 0;
		
		
		// Same count-then-rewind steps as the supply read; a failure here leaves demand at zero.
		if (rsde.last()) {
			
			rowcountDE =rsde.getRow();
			rsde.beforeFirst();
		  
		 
		}
		log.debug("--rowcountDE-- "+rowcountDE);
		if(rowcountDE>0){

	while(rsde.next()){
			String dem = rsde.getString("DEMAND").trim();
			demand = Double.parseDouble(dem);
			log.debug("--Net demand-- "+demand);
  }
}
} catch (Exception e) {
	e.printStackTrace();   
}finally {
	  if (stmtde != null) {
		  stmtde.close();}
	
}
	
	// Net is never negative: supply 40 and demand 15 give 25, while supply 10 and demand 15 leave
	// the initial 0.
	if(supply>demand){
		netavailable = supply-demand;
	}
	
	log.debug("--Net Availablity-- "+netavailable);
	return netavailable;
	
	}
	
	
}
