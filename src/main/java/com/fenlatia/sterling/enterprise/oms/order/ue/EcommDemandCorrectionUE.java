/*
 * Lowers the scheduled demand that the inventory engine reports for each item and ship node by the
 * quantity recorded in custom supply-date records, using that quantity up against the
 * earliest-dated demands first. getDemandCorrections groups SCHEDULED Demand elements by ShipNode
 * and asks getBulkScheduledQty for the total to remove at each node. It then sorts that node's
 * demands with DemandShipDateComparator and rewrites their Quantity attributes. The same Document
 * object it receives is returned, with the edits made through elements read from it.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.ue.INVGetDemandCorrectionsUE;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Runs as the inventory demand-correction user exit; the inherited getProperties supplies the
 * mapping from calling enterprise code to the enterprise and buyer codes used by
 * getBulkScheduledQty.
 */
public class EcommDemandCorrectionUE extends FenlatiaBaseCustomAPI implements INVGetDemandCorrectionsUE {
	
	private static YFCLogCategory log = YFCLogCategory.instance(EcommDemandCorrectionUE.class);
	
	// Reduces the scheduled demand quantities per ship node by the PADQuantity read from EXTNFenlatiaSupplyDates
	public Document getDemandCorrections(YFSEnvironment env, Document docInXML) {
		log.debug("*EcommDemandCorrectionUE*");
		log.debug(XMLUtil.getXMLString(docInXML));
		Document docOutXML = docInXML;
		YFCElement eleinputElement = YFCDocument.getDocumentFor(docInXML).getDocumentElement();
		String enterpriseCode = eleinputElement.getAttribute("CallingEnterpriseCode");
		YFCNodeList<YFCElement> itemList = eleinputElement.getElementsByTagName("Item");
		
		try {
			// Release processing is excluded: when the current calling program matches either
			// name, the input comes back before any item is read.
			if(CommonUtil.checkCallingProgram("RELEASE.0001") || CommonUtil.checkCallingProgram("releaseOrder")) {
				log.info("**Calling Program is not eligible for EcommDemandCorrectionUE Processing**");
				return docOutXML;
			}
			
			if(itemList != null && itemList.getLength() > 0) {
				String itemID = "";
				String productClass = "";
				String unitOfMeasure = "";
				String invOrgCode = "";
				
				for(YFCElement inputItem : itemList) {
					itemID = inputItem.getAttribute("ItemID");
					productClass = inputItem.getAttribute("ProductClass");
					unitOfMeasure = inputItem.getAttribute("UnitOfMeasure");
					invOrgCode = inputItem.getAttribute("OrganizationCode");
					
					// Items without a Demands child are skipped, and their demands stay as the
					// engine sent them.
					if(inputItem.getChildElement("Demands") != null) {
						// Key: ShipNode, Value: List of Demands
						Map<String, ArrayList<YFCElement>> nodeDemandMap = new HashMap<String, ArrayList<YFCElement>>();
						
						String shipNode ="";
						// group demands based on ship node.
						YFCIterable<YFCElement> demandElems = inputItem.getChildElement("Demands").getChildren("Demand");
						if(demandElems != null) {
							for(YFCElement demandElem : demandElems) {
								// Only SCHEDULED demands are corrected; other demand types never
								// enter the map and keep their quantities.
								if("SCHEDULED".equals(demandElem.getAttribute("DemandType"))) {
									shipNode = demandElem.getAttribute("ShipNode");
									
									if(!(nodeDemandMap.containsKey(shipNode))) {
										ArrayList<YFCElement> scheduleDemandList = new ArrayList<YFCElement> ();
										scheduleDemandList.add(demandElem);
										nodeDemandMap.put(shipNode, scheduleDemandList);
									} else {
										ArrayList<YFCElement> scheduleDemandList = nodeDemandMap.get(shipNode);
										scheduleDemandList.add(demandElem);
									}
								}
							}
						}
						
						// iterate over each ship node
						for(String node : nodeDemandMap.keySet()) {
							// One service call is made for each distinct ship node of the item. A
							// result of 0 leaves every demand at that node unchanged, because the
							// loop below stops at the first demand.
							double initialBulkScheduledqty = getBulkScheduledQty(env,itemID,productClass,unitOfMeasure,invOrgCode,enterpriseCode,node);
							log.debug("*initialBulkScheduledqty from EXTNFenlatiaSupplyDates*" + initialBulkScheduledqty);
							
							double currentDemandQty = 0.00;
							double remainingBulkScheduledqty = initialBulkScheduledqty;
							// iterate over demand element list for each ship node
							ArrayList<YFCElement> currentShipNodeDemandList = nodeDemandMap.get(node);
							
							// sort the demands by earliest date
							Collections.sort(currentShipNodeDemandList, new DemandShipDateComparator());
							// Example: demands of 5, 3 and 4, dated in that order, with a bulk
							// quantity of 7. The first becomes 0 leaving 2, the second becomes 1
							// leaving 0, and the third stays 4 since nothing is left.
							int listSize = currentShipNodeDemandList.size();
							
							YFCElement currentdemandElem = null;
							for(int i=0;i<listSize;i++) {
								currentdemandElem = currentShipNodeDemandList.get(i);
								// Quantity must be numeric; a parse failure is caught below and
								// the document is returned with whatever edits were already made.
								currentDemandQty = Double.parseDouble(currentdemandElem.getAttribute("Quantity"));
								log.debug("*currentDemandQty*" + currentDemandQty);
								if(remainingBulkScheduledqty > 0) {
									log.debug("remainingBulkScheduledqty > 0.00");
									log.debug("remainingBulkScheduledqty:" + remainingBulkScheduledqty);
									// Capping scheduled Demand Qty
									if(currentDemandQty >= remainingBulkScheduledqty) {
										currentDemandQty = currentDemandQty - remainingBulkScheduledqty;
										currentdemandElem.setAttribute("Quantity",Double.toString(currentDemandQty));
										remainingBulkScheduledqty = 0.00;
										log.debug("*currentDemandQty*" + currentDemandQty);
										log.debug("*remainingBulkScheduledqty*" + remainingBulkScheduledqty);
									} else {
										remainingBulkScheduledqty = remainingBulkScheduledqty - currentDemandQty;
										currentDemandQty = 0.00;
										currentdemandElem.setAttribute("Quantity",currentDemandQty);
										log.debug("*currentDemandQty*" + currentDemandQty);
										log.debug("*remainingBulkScheduledqty*" + remainingBulkScheduledqty);
									} 
								} else {
									// Setting the index to the list size ends the loop once the
									// bulk quantity is used up.
									i = listSize;
									log.debug("*remainingBulkScheduledqty is <= 0.00*:" + remainingBulkScheduledqty);
								}
							}
						}
					}
				}
				
				log.debug("Out out xml");
				log.debug(XMLUtil.getXMLString(docInXML));
			}
			
			// return the modified document
			return docOutXML;
		} catch(Exception e) {
			// Any exception is logged and not rethrown, so the caller still gets the document,
			// possibly with only some nodes corrected.
			log.error(e);
			return docOutXML;
		}
	}
	
	
	// Calls the GetFenlatiaSupplyDatesList service and sums the PADQuantity of the returned EXTNFenlatiaSupplyDates records
	private double getBulkScheduledQty(YFSEnvironment env, String itemID, String productClass,
			String unitOfMeasure, String invOrgCode, String callingEnterpriseCode,String node) {
		double bulkScheduledqty = 0.00;

		// The query keys are the item identity and the node; the node is matched against
		// PADShipNode in the supply-date records.
		YFCElement getSupplyDatesElem = YFCDocument.createDocument("EXTNFenlatiaSupplyDates").getDocumentElement();
		getSupplyDatesElem.setAttribute("ItemID", itemID);
		getSupplyDatesElem.setAttribute("ProductClass", productClass);
		getSupplyDatesElem.setAttribute("UnitOfMeasure", unitOfMeasure);
		getSupplyDatesElem.setAttribute("PADShipNode", node);
		
		// Determine the EnterpriseCode and BuyerOrganizationCode based on the Calling Ent Code.
		String propertyValue = getProperties().getProperty(callingEnterpriseCode.trim());
		
		if(propertyValue != null) {
			log.info("propertyValue:" + propertyValue);
			// The property value is read as two codes joined by a hyphen, e.g. A-B gives
			// EnterpriseCode A and BuyerOrganizationCode B.
			String[] parts = propertyValue.split("-");
			
			getSupplyDatesElem.setAttribute("EnterpriseCode", parts[0]);
			getSupplyDatesElem.setAttribute("BuyerOrganizationCode", parts[1]);
			
			log.debug("**Input to GetFenlatiaSupplyDatesList**");
			log.debug(XMLUtil.getXMLString(getSupplyDatesElem.getOwnerDocument().getDocument()));

			Document docOutGetSupplyDates = CommonUtil.executeFlow(env, "GetFenlatiaSupplyDatesList", getSupplyDatesElem.getOwnerDocument().getDocument());
			
			log.debug("**Output to GetFenlatiaSupplyDatesList**");
			log.debug(XMLUtil.getXMLString(docOutGetSupplyDates));
			YFCElement elemOutGetSupplyDates = YFCDocument.getDocumentFor(docOutGetSupplyDates).getDocumentElement();
		
			YFCNodeList<YFCElement> elemOutGetSupplyDatesList = elemOutGetSupplyDates.getElementsByTagName("EXTNFenlatiaSupplyDates");
			// All returned records are summed, e.g. PADQuantity values of 2 and 3 give 5; an empty
			// list leaves 0.
			if(elemOutGetSupplyDatesList != null && elemOutGetSupplyDatesList.getLength() > 0) {
				for(YFCElement extnFenlatiaSupplyDates : elemOutGetSupplyDatesList) {
					// sum the qty over all returned supply records
					bulkScheduledqty += Double.parseDouble(extnFenlatiaSupplyDates.getAttribute("PADQuantity"));
				}
			}
		} else {
			// Without a mapping for the enterprise no service call is made and 0 is returned.
			log.info("*callingEnterpriseCode is not set in the service for **" + callingEnterpriseCode);
			log.info("*No call to EXTNFenlatiaSupplyDates return 0.0**");
			bulkScheduledqty = 0.00;
		}
		
		return bulkScheduledqty;
	}
	
	
	// This class is used to sort the demand qty on ship node on the basis of DemandShipDate
	
	public class DemandShipDateComparator implements Comparator<YFCElement> {
	    /**
	     * Orders demands by ascending DemandShipDate for Collections.sort, so the earliest ship
	     * dates are reduced first; only the leading yyyy-MM-dd part of the attribute is parsed.
	     */
	    @Override
	    public int compare(YFCElement demand1, YFCElement demand2) {
	    	
	    	log.debug("**DemandShipDateComparator**");
	    	// Get DemandShipDate attribute from input
	    	SimpleDateFormat  sdatef = new SimpleDateFormat("yyyy-MM-dd");
	    	int result = 0;
	    	
	    	try {
	    		Date demandShipDate1 =  sdatef.parse(demand1.getAttribute("DemandShipDate")); //Parsed 1 String to Date
				log.debug("**demandShipDate1**" + demandShipDate1);
				Date demandShipDate2 =  sdatef.parse(demand2.getAttribute("DemandShipDate")); //Parsed 2 String to Date
				log.debug("**demandShipDate2**" +demandShipDate2);
				log.debug("**result**" +result);
				result = demandShipDate1.compareTo(demandShipDate2);
				return result;
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    	// Reached only after a ParseException, so a pair with an unreadable date compares as
	    	// equal.
	    	return 0;
	    }
	}

}
