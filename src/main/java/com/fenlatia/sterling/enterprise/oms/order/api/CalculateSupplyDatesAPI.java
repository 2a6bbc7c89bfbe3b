/*
 * Recalculates the supply dates stored on each order line after scheduling, and writes them to the
 * order with changeOrder. It first compares the current order with an earlier order document held
 * in the transaction, and returns the input untouched when the max status and every line schedule
 * match. Otherwise it copies header attributes into instance fields, builds a changeOrder input
 * and a findInventory Promise input, and then walks each line. Lines whose matching schedules are
 * all available by today take their dates straight from the schedules. Lines with a future
 * availability date become PromiseLines for a single findInventory call, whose suggested
 * assignments are copied into the changeOrder input. setProperties supplies the status list and a
 * debug flag; in debug mode the inputs and outputs are passed to a service for storage.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCUtil;
import com.yantra.interop.japi.YIFApi;
import com.yantra.interop.japi.YIFClientCreationException;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Per-call order data lives in instance fields that calculateSupplyDates fills and the private
 * helpers read, so the helpers only work after the header loop and prepareApiXmls have run.
 */
public class CalculateSupplyDatesAPI extends FenlatiaBaseCustomAPI{
	private static YFCLogCategory log = YFCLogCategory.instance(CalculateSupplyDatesAPI.class);
	/**
	 * Static, so setProperties turns it on for every instance; when true, calculateSupplyDates
	 * sends its documents to the debug data service.
	 */
	private static boolean debugMode = false;
	/**
	 * Response of the findInventory call; processFindInventoryOutput reads its suggested option.
	 */
	YFCDocument findInvOutDoc = null;
	/**
	 * Promise input built by prepareApiXmls; calculateSupplyDates adds one PromiseLine per line
	 * that depends on future inventory.
	 */
	YFCDocument findInvDoc = null;
	/**
	 * Date-only pattern, used to cut timestamps down to a calendar day so comparisons ignore the
	 * time of day.
	 */
	SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Starts as the instance creation time; calculateSupplyDates truncates it to midnight of that
	 * day before comparing availability dates.
	 */
	Date sysdate = new Date();
	/**
	 * changeOrder input; each processed line appends one OrderLine carrying its supply-date list.
	 */
	YFCDocument orderDoc = null;
	
	/**
	 * Header values copied from the Order element. ReqShipDate, ReqCancelDate, LevelOfService and
	 * ShipNode default to an empty string when absent.
	 */
	String sOrdEntCode = null;
	String sSourcingClassify = null;
	String sOhk = null;
	String sBOC = null;
	String sEntCode = null;
	String sLOS = null;
	String sAllocationRuleID = null;
	String sReqShipDate = null;
	String sReqCancelDate = null;
	String sShipNode = null;
	
	/**
	 * Set once any line needs future-inventory dates; it decides whether findInventory runs and
	 * whether the debug data includes the find-inventory documents.
	 */
	boolean invokeFindInventoryForOrder = false;
	
	/**
	 * Maps OrderLineKey to that line's list of schedule detail lists, and is placed in the
	 * transaction before findInventory runs.
	 */
	HashMap currentDemandMap = new HashMap();
	
	/**
	 * Returns docInXML itself on every path. Its effects are the changeOrder call, the transaction
	 * objects it sets and the optional debug service call.
	 */
	public Document calculateSupplyDates(YFSEnvironment env, Document docInXML) throws Exception{
		log.beginTimer("calculateSupplyDates");
		String sProductAvailDate = null;
		String sItemid = null;
		String sProdClass = null;
		String sItemUOM = null;
		String sSchNode = null;
		String sSchQty = null;
		String sHasAnyQty = null;
		String sProdAvlDate = null;
		String expectedShipDate = null; 
		
		// Reads the earlier order document from the ORDER_DOCUMENT transaction object; when
		// nothing differs, no API is called at all.
		boolean bOrderStateChanged = checkForChangeInOrderState((Document)env.getTxnObject("ORDER_DOCUMENT"), docInXML);
		log.debug("Has the order state changed ? --->"+bOrderStateChanged);
		if (!bOrderStateChanged) {
			return docInXML;
		}
		// Round-trips through the yyyy-MM-dd format, so a time of 14:30 becomes 00:00 of the same
		// day.
		sysdate = sdatef.parse(sdatef.format(sysdate));
		YFCElement schedulesuccessoutEle = YFCDocument.getDocumentFor(docInXML).getDocumentElement();
		YFCNodeList<YFCElement> orderList = YXPath.getYFCNodeList("/Order", schedulesuccessoutEle);
		//find header level info
		for(YFCElement orderListEle: orderList) {
			sSourcingClassify = orderListEle.getAttribute("SourcingClassification");
			sOrdEntCode = orderListEle.getAttribute("EnterpriseCode");
			sOhk = orderListEle.getAttribute("OrderHeaderKey");
			sBOC = orderListEle.getAttribute("BuyerOrganizationCode");
			sEntCode = orderListEle.getAttribute("EnterpriseCode");
			//Default allocation rules for the Canada, China and Mexico enterprises
			sAllocationRuleID = orderListEle.getAttribute("AllocationRuleID");
			// A default rule is chosen from the enterprise code only when the order has no
			// AllocationRuleID. The first test accepts any code that contains the text, while the
			// others need an exact match; any other enterprise keeps null.
			if (sAllocationRuleID == null && sOrdEntCode.contains("FENLATIA_CAN_ENT"))
				sAllocationRuleID = "CA_E_SCH_D";
			else if (sAllocationRuleID == null && sOrdEntCode.equals("FENLATIA_CHN_ENT"))
				sAllocationRuleID = "CN_E_SCH_D";
			else if (sAllocationRuleID == null && sOrdEntCode.equals("FENLATIA_MEX_ENT"))
				sAllocationRuleID = "MX_E_SCH_D";
			// Empty defaults give the Promise input blank values instead of absent ones, and the
			// line-level fallbacks below test their length.
			sReqShipDate = orderListEle.getAttribute("ReqShipDate");
			if(sReqShipDate == null)
				sReqShipDate = "";
			sReqCancelDate = orderListEle.getAttribute("ReqCancelDate");
			if(sReqCancelDate == null)
				sReqCancelDate = "";
			sLOS = orderListEle.getAttribute("LevelOfService");
			if(sLOS == null)
				sLOS = "";
			sShipNode = orderListEle.getAttribute("ShipNode");
			if(sShipNode == null)
				sShipNode = "";
		}
		
		// Has to follow the header loop, because it copies sOhk, sOrdEntCode and the other header
		// fields into the new documents.
		prepareApiXmls();
		
		// find out which lines are ready to use scheduled inventory
		YFCNodeList<YFCElement> orderLineList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", schedulesuccessoutEle);
		for(YFCElement orderLineElement: orderLineList) {
			YFCNodeList<YFCElement> lineStatuses = orderLineElement.getElementsByTagName("OrderStatus");
			String sPrimeLineNo = orderLineElement.getAttribute("PrimeLineNo");
			String sOrdLineKey = orderLineElement.getAttribute("OrderLineKey");
			String sLineLOS = orderLineElement.getAttribute("LevelOfService");
			String sLineReqShipDate = orderLineElement.getAttribute("ReqShipDate");
			String sLineReqCancelDate = orderLineElement.getAttribute("ReqCancelDate");
			String sLineShipNode = orderLineElement.getAttribute("ShipNode");
			// allOnhand stays true unless a matching schedule has an availability date after
			// today. invokefindInventoryForLine turns true once any status of the line is in the
			// configured list.
			boolean allOnhand = true;
			boolean invokefindInventoryForLine = false;
			int totalScheduledQty = 0;
			// Holds one ten-element detail list for each status that passes the status check.
			ArrayList availabilityList = new ArrayList();
			log.debug("Processing next line with PL#: "+sPrimeLineNo);
	           
			YFCNodeList<YFCElement> itemList = orderLineElement.getElementsByTagName("Item");
			// Every Item below the line is visited, so with several Item elements the last one's
			// values are used.
			for(YFCElement itemListEle: itemList) {
				sProdClass = itemListEle.getAttribute("ProductClass");
				sItemUOM = itemListEle.getAttribute("UnitOfMeasure");
				sItemid = itemListEle.getAttribute("ItemID");			
			}

			for(YFCElement lineStatus: lineStatuses) {
				String sLineStatus = lineStatus.getAttribute("Status");
				log.debug("Order Line Info: "+sPrimeLineNo + ", " + lineStatus + ", " + validStatusList);
				// Only statuses listed in validStatusList go on; with the default "1500.001", a
				// status of "1100" is skipped and adds nothing to the list.
				if(!isValidStatusToProceed(sLineStatus))
					continue;
				invokefindInventoryForLine = true;
				log.debug("Found Matching Status: "+lineStatus);
				String scheduleKey = lineStatus.getAttribute("OrderLineScheduleKey");
				// getElementsByTagName searches all descendants of the line, and only the schedule
				// whose key equals the status's OrderLineScheduleKey is read.
				YFCNodeList<YFCElement> ordListSchedules = orderLineElement.getElementsByTagName("Schedule");
				for(YFCElement ordListSchedule: ordListSchedules) {
					log.debug("----------------Inspecting Schedule: "+ordListSchedule);
					String currScheduleKey = ordListSchedule.getAttribute("OrderLineScheduleKey");
					if (!currScheduleKey.equals(scheduleKey))
						continue;
					log.debug("Found Matching Schedule: "+ordListSchedule);
					sProductAvailDate = ordListSchedule.getAttribute("ProductAvailabilityDate");
					expectedShipDate = ordListSchedule.getAttribute("ExpectedShipmentDate");
					// Keeps only the day part of the expected shipment date, matching the
					// day-level comparisons elsewhere.
					if(expectedShipDate != null)
						expectedShipDate = sdatef.format(sdatef.parse(expectedShipDate));
					sSchQty = ordListSchedule.getAttribute("Quantity");
					sSchNode = ordListSchedule.getAttribute("ShipNode");
					log.debug("------------DATA FROM SCHEDULE: "+sProductAvailDate +", "+sSchQty+", "+sSchNode+", "+expectedShipDate);
				}
				// The positions here are fixed: createSupplyDates reads entries by these indexes,
				// so a reorder must change both places.
				ArrayList detailList = new ArrayList();
				detailList.add(sSchNode); //0
				detailList.add(sSchQty); //1
				detailList.add(sProductAvailDate);  //2
				detailList.add(expectedShipDate); //3
				detailList.add(sOhk); //4
				detailList.add(sBOC); //5
				detailList.add(sEntCode); //6
				detailList.add(sItemid); //7
				detailList.add(sProdClass); //8
				detailList.add(sItemUOM); //9
				availabilityList.add(detailList);
				
				// Parsed as a float and rounded, so "3.00" adds 3 and "2.5" adds 3 to the total
				// sent as RequiredQty.
				totalScheduledQty+=Math.round(Float.parseFloat(sSchQty));
				log.debug(" New Scheduled Qty for Line: "+sPrimeLineNo+"= "+totalScheduledQty);
				// The parsed date is at midnight, so an availability date of today is not after
				// sysdate and the line still counts as on hand.
				if (sProductAvailDate != null) {
					Date prodavaildate = sdatef.parse(sProductAvailDate);
					log.debug(prodavaildate + ", " + sysdate +", " +prodavaildate.after(sysdate));
					if (prodavaildate.after(sysdate))
						allOnhand = false;
				}
			}
			
			// Stored for every line, including those with no matching status, whose list is empty.
			currentDemandMap.put(sOrdLineKey, availabilityList);
			if(invokefindInventoryForLine) {
				// Dates come straight from the schedules, with no inventory lookup.
				if(allOnhand) { //All lines in the line schl status belong to onhand inventory. So there is no need to invoke find inventory.
					log.debug("!!!!!!!!!!!ALL ONHAND!!!!!!!!!!!!!!!!!");
					createSupplyDates(env, orderLineElement, availabilityList);
				} else {  
					// some schedules depend on future inventory, so the line goes to find inventory
					log.debug("!!!!!!!!!!!HAVE TO INVOKE FINDINVENTORY FOR LINE!!!!!!!!!!!!!!!!!");
					invokeFindInventoryForOrder = true;
					// prepareApiXmls creates exactly one PromiseLines element, so each line adds a
					// single PromiseLine whose RequiredQty is the line's total scheduled quantity.
					YFCNodeList<YFCElement> promiseLinesList = findInvDoc.getElementsByTagName("PromiseLines");
					for(YFCElement promiseLines: promiseLinesList) {
						YFCElement promiseLine = promiseLines.createChild("PromiseLine");
						promiseLine.setAttribute("LineId", sOrdLineKey);
						promiseLine.setAttribute("ItemID", sItemid);
						promiseLine.setAttribute("ProductClass", sProdClass);
						promiseLine.setAttribute("UnitOfMeasure", sItemUOM);
						promiseLine.setAttribute("RequiredQty", totalScheduledQty);
						// Values on the line take precedence over the header; an empty or absent
						// line value falls back to the header value, itself an empty string at
						// worst.
						if(sLineReqCancelDate != null && sLineReqCancelDate.length() > 0)
							promiseLine.setAttribute("ReqCancelDate", sLineReqCancelDate);
						else
							promiseLine.setAttribute("ReqCancelDate", sReqCancelDate);
						if(sLineLOS != null && sLineLOS.length() > 0)
							promiseLine.setAttribute("LevelOfService", sLineLOS);
						else
							promiseLine.setAttribute("LevelOfService", sLOS);
						// The ship node comes from the last schedule matched for this line, with
						// the header ShipNode as the fallback.
						if(sSchNode != null && sSchNode.length() > 0)
							promiseLine.setAttribute("ShipNode", sSchNode);
						else
							promiseLine.setAttribute("ShipNode", sShipNode);
					}
				}
			} else {
				//There is no need for calling find inventory for dates which are no longer needed/relevant in the schedules
				//Or line is back ordered/cancelled but backorder does not have dates
				log.debug("!!!!!!!!!!!LINE IS BACKORDERED OR DATES NO LONGER NEEDED!!!!!!!!!!!!!!!!!");
				// With no matching status, availabilityList is empty, so the line gets a reset
				// supply-date list with no entries.
				createSupplyDates(env, orderLineElement, availabilityList);
			}
		} 

		if(invokeFindInventoryForOrder) {
			log.debug("!!!!!!INVOKING FIND INVENTORY!!!!!");
			// Both objects go into the transaction before findInventory runs, so later code in the
			// same transaction can read the original request and the current demand per line.
			env.setTxnObject("ORIG_FIND_INV_INPUT", findInvDoc);
			env.setTxnObject("CURR_DEMAND_MAP", currentDemandMap);
			// A single findInventory call covers every line that needs future-inventory dates.
			findInvOutDoc = YFCDocument.getDocumentFor(api.findInventory(env, findInvDoc.getDocument()));
			log.debug("!!!!!!FIND INVENTORY OUTPUT: "+findInvOutDoc);
			processFindInventoryOutput(sOhk, sBOC, sEntCode);
		}
		log.debug("invoking changeOrder with i/p: "+ orderDoc);

		// Runs whenever the order state changed, even when no line was added; the input then
		// carries only the header Extn scheduling date.
		api.changeOrder(env, orderDoc.getDocument());

		if(debugMode) { //store the documents for debugging
			log.debug("Invoking Service to persist data for debugging purpose");

			 // create and populate db event service input
			YFCDocument newDoc = YFCDocument.createDocument("EXTNSupplyDatesDbgData");
			YFCElement newDocEle = newDoc.getDocumentElement();
			newDocEle.setAttribute("OrderHeaderKey", sOhk);
			newDocEle.setAttribute("ScheduleOrder", schedulesuccessoutEle.toString());
			if(invokeFindInventoryForOrder) {
				// The string forms of these transaction objects are stored together with the
				// find-inventory input and output.
				newDocEle.setAttribute("DemandCorrectionsInput", env.getTxnObject("DEMAND_CORRECTIONS_INPUT").toString());
				newDocEle.setAttribute("DemandCorrectionsOutput",env.getTxnObject("DEMAND_CORRECTIONS_OUTPUT").toString());
				newDocEle.setAttribute("FindInventoryInput", findInvDoc.toString());		
				newDocEle.setAttribute("FindInventoryOutput", findInvOutDoc.toString());
			}
			
			//invoke the service 
			api.executeFlow(env,"CreateATASupplyDatesDebugDataService", newDoc.getDocument());
		}
		log.endTimer("calculateSupplyDates");
		return docInXML;
		
	}
	
	/**
	 * Checks whether anything changed in the order since the old order document was captured.
	 * The check first compares the max order status; only when it is unchanged does it go on
	 * to compare each line schedule (quantity, ship node, product availability date and
	 * expected shipment date) against the matching old schedule.
	 * 
	 * @param oldOrderDoc
	 * @param currentOrderDoc
	 * @return true if the order state has changed
	 * @throws ParseException
	 */
	private boolean checkForChangeInOrderState(Document oldOrderDoc, Document currentOrderDoc) throws ParseException {
		// The earlier document and the current one are compared; both are only read, never
		// modified.
		log.beginTimer("checkForChangeInOrderState - Begin");
		boolean bHasOrderStateChanged = false;
		log.debug("Old order XML from the checkOrderBeforeProcessing UE impl is --> "+FenlatiaXMLUtil.getElementXMLString(oldOrderDoc.getDocumentElement()));
		log.debug("The current order XML is --> "+FenlatiaXMLUtil.getElementXMLString(currentOrderDoc.getDocumentElement()));
		
		YFCElement oldOrderElem = YFCDocument.getDocumentFor(oldOrderDoc).getDocumentElement();
		YFCElement currentOrderElem = YFCDocument.getDocumentFor(currentOrderDoc).getDocumentElement();
		
		String sOldMaxOrderStatus = oldOrderElem.getAttribute("MaxOrderStatus");
		String sCurrentMaxOrderStatus = currentOrderElem.getAttribute("MaxOrderStatus");
		
		log.debug("Old order max status is --> "+sOldMaxOrderStatus);
		log.debug("Current order max status is --> "+sCurrentMaxOrderStatus);
		
		// A different max status decides the result at once, for example "1100" against "1500",
		// and skips the per-schedule comparison.
		if (!SCUtil.equals(sOldMaxOrderStatus, sCurrentMaxOrderStatus)) {
			log.debug("There is a change in the orde max status and hence there is no need for deeper order status check");
			bHasOrderStateChanged = true;
		} else {
			log.debug("No change in the orde max status and hence proceeding with deeper order state check");
			bHasOrderStateChanged = deeperCheckForOrderLineScheduleChanges(oldOrderElem, currentOrderElem);
		}
		log.endTimer("checkForChangeInOrderState - End");
		return bHasOrderStateChanged;
	}

	/**
	 * Returns true at the first difference it finds: a current line whose key is absent from the
	 * old order, a current schedule whose key is absent from the old line, or a schedule whose
	 * quantity, trimmed ship node or day-level dates differ. Only the current order's lines and
	 * schedules are walked, and each is looked up in the old order by key.
	 */
	private boolean deeperCheckForOrderLineScheduleChanges(YFCElement oldOrderElem, YFCElement currentOrderElem)
			throws ParseException {
		
		log.beginTimer("deeperCheckForOrderLineScheduleChanges - Begin");
		boolean bHasOrderStateChanged = false;
		YFCNodeList<YFCElement> currentOrderLinesList = currentOrderElem.getElementsByTagName("OrderLine");
		
		for (YFCElement currentOrderLine : currentOrderLinesList) {
			String sOrderLineKey = currentOrderLine.getAttribute("OrderLineKey");
			log.debug("Verifiying the current order line ======> "+currentOrderLine);
			//Look up this order line in the old order
			Node oldOrderLineElem = FenlatiaXpathUtil.getNodeList(
											oldOrderElem.getOwnerDocument().getDOMNode(),
											"//Order/OrderLines/OrderLine[@OrderLineKey='"+sOrderLineKey+"']")
													.item(0);
			if (oldOrderLineElem == null) {
				log.debug("Couldn't find matching order line in the old order, hence this is a new order line");
				log.endTimer("deeperCheckForOrderLineScheduleChanges - End");
				return true;
			}
			
			log.debug("against the order line ======> "+FenlatiaXMLUtil.getElementXMLString(oldOrderLineElem.getOwnerDocument().getDocumentElement()));
			
			//For each order line verify get schedule elements and then check matching schedule quantity
			YFCNodeList<YFCElement> lineSchedules = currentOrderLine.getElementsByTagName("Schedule");
			for (YFCElement lineSchedule : lineSchedules) {
				log.debug("Verifiying line schedule for the current line  ======> "+lineSchedule);
				String currScheduleKey = lineSchedule.getAttribute("OrderLineScheduleKey");
				// The expression starts with //, so it runs against the whole document that owns
				// the old line and filters by the same key, not relative to that line.
				NodeList oldOLSchedules = FenlatiaXpathUtil.getNodeList(
						oldOrderLineElem,
						"//Order/OrderLines/OrderLine[@OrderLineKey='"+sOrderLineKey+"']/Schedules/Schedule");
				log.debug("Number of schedules ======> "+oldOLSchedules.getLength());
				//find the matching schedule elem for the given schedule
				Element oldOLSchedule = null;
				Element matchingOldScheduleElem = null;
				// Linear search by OrderLineScheduleKey; the loop stops at the first equal key.
				for (int i=0; i<oldOLSchedules.getLength(); i++) {
					oldOLSchedule = (Element)oldOLSchedules.item(i);
					log.debug("Checking for schedule elem"+FenlatiaXMLUtil.getElementXMLString(oldOLSchedule));
					String scheduleKey = oldOLSchedule.getAttribute("OrderLineScheduleKey");
					log.debug("Old order line schedule key is "+scheduleKey+" and new line schedule key is ::"+currScheduleKey);
					if (SCUtil.equals(currScheduleKey, scheduleKey)) {
						matchingOldScheduleElem = oldOLSchedule;
						break;
					}
				}
				
				if (matchingOldScheduleElem == null) {
					//No matching old schedule means a new schedule, so the order is treated as changed
					log.debug("Couldn't find matching order line schedule for the given current line schedule, hence this is a new schedule");
					
					log.debug("There are changes detected in the order line schedules "); 
					bHasOrderStateChanged = true;
					log.endTimer("deeperCheckForOrderLineScheduleChanges - End");
					return bHasOrderStateChanged;
				}
				
				
				log.debug("against the old line schedule ======> "+FenlatiaXMLUtil.getElementXMLString(matchingOldScheduleElem.getOwnerDocument().getDocumentElement()));
				
				//Verify the old line quantity with the current quantity
				log.debug("Found Matching Schedule: "+matchingOldScheduleElem);
				String sProductAvailDate = matchingOldScheduleElem.getAttribute("ProductAvailabilityDate");
				YTimestamp oOldProductAvailableDate = null;
				String expectedShipDate = matchingOldScheduleElem.getAttribute("ExpectedShipmentDate");
				YTimestamp oOldExpShipDate = null;
				
				log.debug("Old sProductAvailDate :: --> "+sProductAvailDate+" and old expectedShipDate "+expectedShipDate);
				log.debug("Current ProductAvailDate :: --> "+lineSchedule.getDateAttribute("ProductAvailabilityDate")+" and current expectedShipDate "+lineSchedule.getDateAttribute("ExpectedShipmentDate"));
				
				// Dates are cut to the day before building timestamps, so a change from 08:00 to
				// 17:00 on the same day is not a change. A blank date stays null on both sides.
				if(!SCUtil.isVoid(sProductAvailDate)) {
					sProductAvailDate = sdatef.format(sdatef.parse(sProductAvailDate));
					oOldProductAvailableDate = YTimestamp.newTimestamp(sProductAvailDate);
				}
				
				if(!SCUtil.isVoid(expectedShipDate)) {
					expectedShipDate = sdatef.format(sdatef.parse(expectedShipDate));
					oOldExpShipDate = YTimestamp.newTimestamp(expectedShipDate);
				}
				
				String sCurrProductAvailabilityDate = lineSchedule.getAttribute("ProductAvailabilityDate");
				String sCurrExpectedShipmentDate = lineSchedule.getAttribute("ExpectedShipmentDate");
				YTimestamp oCurrProductAvailableDate = null;
				YTimestamp oCurrExpShipDate = null;
				if(!SCUtil.isVoid(sCurrProductAvailabilityDate)) {
					sCurrProductAvailabilityDate = sdatef.format(sdatef.parse(sCurrProductAvailabilityDate));
					oCurrProductAvailableDate = YTimestamp.newTimestamp(sCurrProductAvailabilityDate);
				}
				
				if(!SCUtil.isVoid(sCurrExpectedShipmentDate)) {
					sCurrExpectedShipmentDate = sdatef.format(sdatef.parse(sCurrExpectedShipmentDate));
					oCurrExpShipDate = YTimestamp.newTimestamp(sCurrExpectedShipmentDate);
				}
				
				//Scheduled inventory: Ship Node, Product availability date, quantity
				String sSchQty = matchingOldScheduleElem.getAttribute("Quantity");
				// Quantities are compared as doubles, so "2" and "2.0" count as equal.
				double dOldScheduledQty = Double.parseDouble(sSchQty);
				double dCurrentScheduledQty = lineSchedule.getDoubleAttribute("Quantity");
				
				String sOldShipNode = matchingOldScheduleElem.getAttribute("ShipNode");
				// Trimmed so that padding around a ship node code does not count as a change.
				if (sOldShipNode != null) {
					sOldShipNode = sOldShipNode.trim();
				}
				String sCurrentShipNode = lineSchedule.getAttribute("ShipNode");
				if (sCurrentShipNode != null) {
					sCurrentShipNode = sCurrentShipNode.trim();
				}
				if (log.isDebugEnabled()) {
					log.debug("Old scheduled value :: --> "+dOldScheduledQty+" and the current value is "+dCurrentScheduledQty);
					log.debug("Old ship node value :: --> "+sOldShipNode+" and the current value is "+sCurrentShipNode);
					log.debug("Old product availability date value :: --> "+oOldProductAvailableDate+" and the current value is "+oCurrProductAvailableDate);
					log.debug("Old expected ship date value :: --> "+oOldExpShipDate+" and the current value is "+oCurrExpShipDate);
				}
				
				// null safe comparison of quantity, dates and ship node
				if (dOldScheduledQty != dCurrentScheduledQty || !SCUtil.equals(oOldExpShipDate, oCurrExpShipDate)
						|| !SCUtil.equals(oOldProductAvailableDate, oCurrProductAvailableDate) || !SCUtil.equals(sOldShipNode, sCurrentShipNode)) {
					log.debug("There are changes detected in the order line schedules ");
					bHasOrderStateChanged = true;
				}
				
				if (bHasOrderStateChanged) {
					log.endTimer("deeperCheckForOrderLineScheduleChanges - End");
					return bHasOrderStateChanged;
				}
			}
		}
		log.debug("No changes detected in the order "+bHasOrderStateChanged);
		log.endTimer("deeperCheckForOrderLineScheduleChanges - End");
		return bHasOrderStateChanged;
	}
	
	/**
	 * Builds both documents from scratch, replacing any earlier ones, and reads the header fields
	 * set by calculateSupplyDates.
	 */
	private void prepareApiXmls() {
		orderDoc = YFCDocument.createDocument("Order");
		YFCElement orderEle = orderDoc.getDocumentElement();
		orderEle.setAttribute("OrderHeaderKey", sOhk);
		orderEle.createChild("OrderLines");
		 // Local time without a zone offset; it is stamped on the order header Extn as the
		 // scheduling date.
		 SimpleDateFormat sdf = new SimpleDateFormat(
		"yyyy-MM-dd'T'HH:mm:ss");
		 Calendar currentTime = new GregorianCalendar();
		 currentTime.setTimeInMillis(System.currentTimeMillis());
		 Date CurrentDate = currentTime.getTime();
		 String extnCurrentSchedulingDate = sdf.format(CurrentDate);
		log.debug("Stamping extnCurrentSchedulingDate <= "+extnCurrentSchedulingDate);  
		YFCElement ordExtnEle = orderEle.createChild("Extn");
		ordExtnEle.setAttribute("ExtnSchedulingDate", extnCurrentSchedulingDate);
		findInvDoc = YFCDocument.createDocument("Promise");
		YFCElement findInvEle = findInvDoc.getDocumentElement();
		findInvEle.setAttribute("OrganizationCode", sOrdEntCode);
		// CheckInventory and IgnoreUnpromised are fixed to Y. The header fallbacks follow, and
		// AllocationRuleID may be null for an enterprise with no default.
		findInvEle.setAttribute("CheckInventory", "Y");
		findInvEle.setAttribute("IgnoreUnpromised", "Y");
		findInvEle.setAttribute("SourcingClassification", sSourcingClassify);
		findInvEle.setAttribute("LevelOfService", sLOS);
		findInvEle.setAttribute("ReqShipDate", sReqShipDate);
		findInvEle.setAttribute("ReqCancelDate", sReqCancelDate);
		findInvEle.setAttribute("ShipNode", sShipNode);
		findInvEle.setAttribute("AllocationRuleID", sAllocationRuleID);
		findInvEle.createChild("PromiseLines");
	}

	/**
	 * Appends one OrderLine to the changeOrder input and turns each detail list into a supply-date
	 * entry, using index 0 for the node, 1 for the quantity, 2 for the availability date and 4 to
	 * 9 for header and item values.
	 */
	private void createSupplyDates(YFSEnvironment env, YFCElement origOrderLineElement, ArrayList availabilityList) {
		log.beginTimer("createSupplyDates");
		String olk = origOrderLineElement.getAttribute("OrderLineKey");
		YFCNodeList<YFCElement> orderLinesList = orderDoc.getElementsByTagName("OrderLines");
		for(YFCElement orderLines: orderLinesList) {
			YFCElement orderLine = orderLines.createChild("OrderLine");
			orderLine.setAttribute("OrderLineKey", olk);
			YFCElement extnEle = orderLine.createChild("Extn");
			YFCElement datesListEle = extnEle.createChild("EXTNFenlatiaSupplyDatesList");
			// Reset is set on the list so that the entries written here replace the line's
			// existing supply dates rather than add to them.
			datesListEle.setAttribute("Reset", true);
			for(int i=0; i<availabilityList.size(); i++) {
				ArrayList detailList = (ArrayList)availabilityList.get(i);
				String node = (String)detailList.get(0);
				String qty = (String)detailList.get(1);
				String date = (String)detailList.get(2);
				String orderHK = (String)detailList.get(4);
				String buyerOC = (String)detailList.get(5);
				String entCode = (String)detailList.get(6);
				String itemid = (String)detailList.get(7);
				String prodClass = (String)detailList.get(8);
				String itemUOM = (String)detailList.get(9);
				YFCElement dateEle = datesListEle.createChild("EXTNFenlatiaSupplyDates");
				// Each entry is sent with an empty key, so none of them points at an existing
				// record.
				dateEle.setAttribute("FenlatiaSupplyDatesKey","");
				dateEle.setAttribute("PADShipNode", node);
				dateEle.setAttribute("PADQuantity", qty);
				dateEle.setAttribute("ProductAvailDate", date); 
				dateEle.setAttribute("OrderLineKey", olk);
				dateEle.setAttribute("OrderHeaderKey", orderHK);
				dateEle.setAttribute("BuyerOrganizationCode",buyerOC);
				dateEle.setAttribute("EnterpriseCode",entCode);
				dateEle.setAttribute("ItemID", itemid);
				dateEle.setAttribute("ProductClass", prodClass);
				dateEle.setAttribute("UnitOfMeasure", itemUOM);
			}
		}   
		log.endTimer("createSupplyDates");
	}

	/**
	 * Copies findInventory's suggested assignments into the changeOrder input, one OrderLine per
	 * PromiseLine, keyed by its LineId, which holds the OrderLineKey set when the request was
	 * built.
	 */
	private void processFindInventoryOutput(String sOhk, String sBOC, String sEntCode) {
		try {
			YFCNodeList<YFCElement> orderLinesList = orderDoc.getElementsByTagName("OrderLines");
			YFCElement orderLinesEle =  null;
			// Keeps the last OrderLines element; prepareApiXmls creates only one.
			for(YFCElement orderLines: orderLinesList) {
				orderLinesEle = orderLines;
		    }
			log.debug("PROCESSING Order line: "+orderLinesEle);
			YFCNodeList<YFCElement> promiseLineEleList = null;
			promiseLineEleList = YXPath.getYFCNodeList("//SuggestedOption/Option/PromiseLines/PromiseLine", findInvOutDoc.getDocumentElement());
			log.debug("PROCESSING findInv: "+promiseLineEleList);
			for(YFCElement promiseLineEle: promiseLineEleList) {
				log.debug("PROCESSING PROMISE LINE: "+promiseLineEle);
				String olk = promiseLineEle.getAttribute("LineId");
				YFCElement orderLine = orderLinesEle.createChild("OrderLine");
				orderLine.setAttribute("OrderLineKey", olk);
				YFCElement extnEle = orderLine.createChild("Extn");
				String itemid = promiseLineEle.getAttribute("ItemID");
				String prodClass = promiseLineEle.getAttribute("ProductClass");
				String itemUOM = promiseLineEle.getAttribute("UnitOfMeasure");
				YFCElement datesListEle = extnEle.createChild("EXTNFenlatiaSupplyDatesList");
				datesListEle.setAttribute("Reset", true);
				// The path is relative to the promise line, so only that line's assignments are
				// read.
				YFCNodeList<YFCElement> assignmentsList = YXPath.getYFCNodeList("Assignments/Assignment", promiseLineEle);
				log.debug("PROCESSING ASSIGNMENTS LIST: "+assignmentsList.getLength());
				for(YFCElement assignmentEle: assignmentsList) {
					log.debug("PROCESSING ASSIGNMENT: "+assignmentEle);
					String node = assignmentEle.getAttribute("ShipNode");
					String qty = assignmentEle.getAttribute("Quantity");
					String date = assignmentEle.getAttribute("ProductAvailDate");
					// Rounded before testing, so a quantity of "0.4" becomes 0 and is skipped,
					// while the stored PADQuantity keeps the unrounded string.
					int q=Math.round(Float.parseFloat(qty));
					if(q > 0) {
						// An assignment with no ship node produces no entry, even with a positive
						// quantity.
						if(node != null && node.length() > 0) {
							YFCElement dateEle = datesListEle.createChild("EXTNFenlatiaSupplyDates");
							dateEle.setAttribute("FenlatiaSupplyDatesKey","");
							dateEle.setAttribute("PADShipNode", node);
							dateEle.setAttribute("PADQuantity", qty);
							dateEle.setAttribute("ProductAvailDate", date); 
							dateEle.setAttribute("OrderLineKey", olk);
							dateEle.setAttribute("OrderHeaderKey", sOhk);
							dateEle.setAttribute("BuyerOrganizationCode",sBOC);
							dateEle.setAttribute("EnterpriseCode",sEntCode);
							dateEle.setAttribute("ItemID", itemid);
							dateEle.setAttribute("ProductClass", prodClass);
							dateEle.setAttribute("UnitOfMeasure", itemUOM);
							log.debug("CREATED ENTRY: "+orderLine);
						} 
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Splits the list on commas with surrounding spaces removed, so "1500.001 , 1500.002" gives
	 * two entries, then looks for an exact string match.
	 */
	private boolean isValidStatusToProceed(String status) {
		return Arrays.asList(validStatusList.split("\\s*,\\s*")).contains(status);
	}

	/**
	 * Replaced by the properties passed to setProperties, unless those are null.
	 */
	protected Properties props = new Properties();
	/**
	 * Static default; STATUS_LIST replaces it for every instance of the class.
	 */
	private static String validStatusList = "1500.001";
	/**
	 * The local API client is created once in the static block; when creation fails, the stack
	 * trace is printed and api stays null.
	 */
	private static YIFApi api = null;
	static {
		try { 
			api = YIFClientFactory.getInstance().getLocalApi();
		} catch (YIFClientCreationException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setProperties(Properties properties) {
		// With null properties the current ones are kept and the settings below are read from
		// them.
		if(properties != null)
			props = properties;

		log.debug("PROPERTIES - "+props);
		// Only a non-empty STATUS_LIST replaces the list; an absent or empty value keeps the
		// current one.
		String tmp = props.getProperty("STATUS_LIST");
		if(tmp != null && tmp.length() > 0)
			validStatusList = tmp;
		log.debug("validStatusList - "+validStatusList);
		tmp = props.getProperty("DEBUG_MODE");
		// DEBUG_MODE turns debug mode on when it equals Y in any letter case; no branch here turns
		// it back off.
		if(tmp != null && tmp.equalsIgnoreCase("Y"))
			debugMode = true;
		log.debug("debugMode - "+debugMode);
	}
}
