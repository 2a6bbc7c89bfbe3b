/*
 * Draws each line of a live order from future supply recorded on bulk orders, and records each
 * draw. For each line of the order as read back through getOrderDetails,
 * bulkOrderDecrementAndReserve fetches the item's supply dates and keeps those with a positive
 * PADQuantity. It sorts them by ProductAvailDate and takes the line's OrderedQty from them in date
 * order, building one changeOrder document per bulk order header, plus at most one document for
 * the next supply date after the demand is met. changeOrderAndUpdateExtnFenlatiaSupplyForBulk then
 * rereads each bulk line, writes or adds to an unprocessed EXTNEcomBulkDecrement record and calls
 * changeOrder, and the consumption records built by both methods end up in the transaction object
 * EXTN_BULK_DECREMENT_TXN_OBJ. reserveAvailableInventory reserves inventory for an order's lines,
 * and appendOrderLineReservations copies a PromiseHeader of reservations back onto the order
 * lines.
 */
package com.jalleno.oms.order.userexit;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no instance state, so data passes between steps only through the documents built here, the
 * consumption map handed between methods and the environment's transaction object.
 */
public class TWCCBeforeCreateChangeOrderUserExitBulkDecrementAsync {
	private static final YFCLogCategory log = YFCLogCategory.instance(TWCCBeforeCreateChangeOrderUserExitBulkDecrementAsync.class);
	
	
	/**
	 * Decrements the bulk order lines against the demand of the live order lines.
	 * 
	 * @param env YFS Environment object
	 * @param inDoc Input Document
	 * @return inDoc Input Document
	 * @throws Exception Any exception
	 */
	public Document bulkOrderDecrementAndReserve(YFSEnvironment env, Document inDoc)
			throws Exception {

		log.debug("INSIDE beforeCreateOrderUE BulkDecrement OF TWCC:::::"+XMLUtil.getXMLString(inDoc));
		log.beginTimer("Starting bulkDecrement");
		// All later reads use this getOrderDetails output, not inDoc, so EnterpriseCode, OrderNo
		// and each line's Item attributes come from what the getOrderDetails_Bulk_Decrement
		// template returns.
		YFCDocument orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil
				.invokeAPI(env, "getOrderDetails_Bulk_Decrement",
						"getOrderDetails", inDoc));

		YFCElement inEle = orderDoc.getDocumentElement();
		log.debug("EcomBulkDecrement:: Input XML to bulkDecrement(): "
				+ orderDoc);

		log.debug("Input to beforeCreateOrder userexit - "
				+ XMLUtil.getXMLString(orderDoc.getDocument()));

		YFCNodeList<YFCElement> orderLineEleList = null;
		orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",
				inEle);

		// enterpriseCode drives both the supply-date lookup and the EXTNEcomBulkDecrement record,
		// while orderNo only appears in the bulk changeOrder's ModificationReasonText.
		String enterpriseCode = inEle.getAttribute("EnterpriseCode");
		String orderNo = inEle.getAttribute("OrderNo");	
		// BulkReductionXml maps a trimmed bulk OrderHeaderKey to that header's changeOrder
		// document; BulkReductionAdditionalOrderXml holds at most one entry, under the key
		// AdditionalOrder.
		HashMap<String, YFCDocument> BulkReductionXml = null;
		HashMap<String,YFCDocument> BulkReductionAdditionalOrderXml = null;
		// Unlike the two maps above, this one spans the whole order: it maps each live PrimeLineNo
		// to its list of EXTNBulkOrderDemandConsumed elements, and
		// changeOrderAndUpdateExtnFenlatiaSupplyForBulk may add to or edit those lists.
		HashMap<String,ArrayList<YFCElement>> hmExtnBulkOrderDemandConsumed = new HashMap<String,ArrayList<YFCElement>>();
		
		for (YFCElement orderLineEle : orderLineEleList) {
			log.debug("OrderLine Element: " + orderLineEle);
			// Both maps are recreated for each live line, so one changeOrder document never
			// carries decrements for two different live lines.
			BulkReductionXml = new HashMap<String,YFCDocument>();
			BulkReductionAdditionalOrderXml=  new HashMap<String,YFCDocument>();
			// currentDemandQty is the still unmet part of this line and falls as supply is
			// consumed, while olQty keeps the full OrderedQty for the decrement record written
			// later.
			double currentDemandQty = Double.parseDouble(orderLineEle.getAttribute("OrderedQty"));
			double olQty = currentDemandQty;
			String primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
			String subLineNo = orderLineEle.getAttribute("SubLineNo");
			String itemID = orderLineEle.getChildElement("Item").getAttribute(
					"ItemID");
			String productClass = orderLineEle.getChildElement("Item")
					.getAttribute("ProductClass");
			String unitOfMeasure = orderLineEle.getChildElement("Item")
					.getAttribute("UnitOfMeasure");
			// shipnode ends up holding the PADShipNode of the last supply date that built or
			// extended a changeOrder document, and that single value is passed for every bulk
			// header below.
			String shipnode = null;
			
			
			// Fetch the supply dates of the item
			  Document docOutGetSupplyDates = getFenlatiaSupplyDates(env, itemID,
					  productClass, unitOfMeasure, enterpriseCode);
			  log.debug("*Out from GetFenlatiaSupplyDatesList*");
			  log.debug(XMLUtil.getXMLString(docOutGetSupplyDates));
			  log.debug("**Output to GetFenlatiaSupplyDatesList**");
			  log.debug(XMLUtil.getXMLString(docOutGetSupplyDates));
			  YFCElement elemOutGetSupplyDates =
			  YFCDocument.getDocumentFor(docOutGetSupplyDates)
			  .getDocumentElement(); 
			  YFCIterable<YFCElement> elemOutGetSupplyDatesList =
			  elemOutGetSupplyDates .getChildren("EXTNFenlatiaSupplyDates");
			  ArrayList<YFCElement> elemGetSupplyDatesList = new ArrayList<YFCElement>();
			  // Only supply dates with a positive PADQuantity are kept; if none remain, the loop
			  // below does nothing, no changeOrder runs for this line, and an empty consumption
			  // list is stored for it.
			  if (elemOutGetSupplyDatesList!=null) { 
				  for (YFCElement
			  eleGetSupplyDatesList : elemOutGetSupplyDatesList) { double padQty =
			  Double.parseDouble(eleGetSupplyDatesList.getAttribute("PADQuantity"));
			  if(padQty>0){ elemGetSupplyDatesList.add(eleGetSupplyDatesList); }
			  } }
			 
		
			  // Sorting puts the earliest ProductAvailDate first, so demand is drawn from the
			  // soonest supply; Collections.sort is stable, so dates that compare equal keep the
			  // order the service returned them in.
			  Collections.sort(elemGetSupplyDatesList, new ProductAvailableDateComparator());
			  
			  int listSize = elemGetSupplyDatesList.size();  
			  YFCElement currGetSupplyDatesListElem = null; 
			  // availableBulkQuantity is what is left on the current supply date,
			  // bulkDecrementedQty is what that date gives up, isAddlSupplyDatesReqd turns true
			  // once demand reaches 0, and stopSupplyDatesLoop ends the loop after an additional
			  // order is captured.
			  double availableBulkQuantity = 0.00;
			  double origAvailableBulkQuantity = 0.00;
			  double bulkDecrementedQty = 0.00;
			  ArrayList<YFCElement> eleExtnBulkOrderDemandConsumedList  = new ArrayList<YFCElement>();
			  boolean isAddlSupplyDatesReqd = false;
			  boolean stopSupplyDatesLoop = false;
			  // Example: demand 10 against PADQuantity 4, 8 and 5. The first date gives 4, leaving
			  // demand 6. The second gives 6, leaving PAD 2 and demand 0. The third becomes the
			  // additional order and the loop stops.
			  for(int i=0; i<listSize && !stopSupplyDatesLoop; i++){
				  currGetSupplyDatesListElem = elemGetSupplyDatesList.get(i);
				  log.debug("GetSupplyDatesList - OrderLine: " + currGetSupplyDatesListElem);
				 
				  String bulkFenlatiaSupplyDatesKey = currGetSupplyDatesListElem.getAttribute("FenlatiaSupplyDatesKey");
				  String bulkLineOHK = currGetSupplyDatesListElem.getAttribute("OrderHeaderKey");
				  String bulkEntCode = currGetSupplyDatesListElem.getAttribute("EnterpriseCode");
				  String bulkLineOrdLineKey = currGetSupplyDatesListElem.getAttribute("OrderLineKey");
				  String bulkLineItemID = currGetSupplyDatesListElem.getAttribute("ItemID");
				  // The unreduced PADQuantity is kept so the decrement can be worked out as
				  // original minus remaining, and so an additional order can carry it whole.
				  origAvailableBulkQuantity = Double.parseDouble(currGetSupplyDatesListElem.getAttribute("PADQuantity"));
				  log.debug("Value of PADQty before if condition for PADQty zero check - " + origAvailableBulkQuantity);
			  // Supply is consumed only from dates for the same item, compared ignoring case, and
			  // only until the demand is met. After that, isAddlSupplyDatesReqd sends the next
			  // entry to the else-if branch, which does not check the item.
			  if(bulkLineItemID.equalsIgnoreCase(itemID) && !isAddlSupplyDatesReqd) {
				  log.debug("Value of PADQty inside if condition for PADQty zero check - " + origAvailableBulkQuantity);
				  //for ExtnBulkOrderDecrement Table
				  YFCDocument extnBulkOrderDemandConsumedDoc = YFCDocument.createDocument("EXTNBulkOrderDemandConsumed");
				  YFCElement eleExtnBulkOrderDemandConsumed = extnBulkOrderDemandConsumedDoc.getDocumentElement();				  		  				  				
				  

				  availableBulkQuantity = Double.parseDouble(currGetSupplyDatesListElem.getAttribute("PADQuantity"));
				  log.debug("Available bulk ----" + availableBulkQuantity);
				  log.debug("CurrentDemandQty ----" + currentDemandQty);
				  
			// DECREMENT AND UPDATE THE ORDERED QTY OF BULK LINE
			if (availableBulkQuantity >= currentDemandQty) { // bulk availability covers the demand
				log.debug("if(availableBulkQuantity >= currentDemandQty)");
				// Example: PAD 8 and demand 6 leave 2 available and demand 0, so
				// bulkDecrementedQty is 8 minus 2, which is 6.
				availableBulkQuantity = availableBulkQuantity - currentDemandQty;
				currentDemandQty = 0.00;
				currGetSupplyDatesListElem.setAttribute("PADQuantity", Double.toString(currentDemandQty));
				log.debug("*currentDemandQty*" + currentDemandQty);
				log.debug("*remainingBulkScheduledqty*"+ availableBulkQuantity);
				log.debug("*currentDemandQty*" + currentDemandQty);
				log.debug("*remainingBulkScheduledqty*"+ availableBulkQuantity);	
				bulkDecrementedQty=origAvailableBulkQuantity-availableBulkQuantity;
				log.debug("availableqty >> currentdemand - AvalQty : bulkDecrementedQty" + availableBulkQuantity + " : " + bulkDecrementedQty);				
			} else { // bulk available quantity is less than the required.
				log.debug("else(availableBulkQuantity < currentDemandQty)");
				// Example: PAD 4 and demand 10 leave demand 6 and this date empty, so the whole 4
				// counts as decremented.
				currentDemandQty = currentDemandQty - availableBulkQuantity; // the balance  quantity to reduce
				availableBulkQuantity = 0.00;
				log.debug("*currentDemandQty*" + currentDemandQty);
				log.debug("*remainingBulkScheduledqty*"+ availableBulkQuantity);
				log.debug("*currentDemandQty*" + currentDemandQty);
				log.debug("*remainingBulkScheduledqty*"+ availableBulkQuantity);
				bulkDecrementedQty=origAvailableBulkQuantity;
				log.debug("availableqty << currentdemand - AvalQty : bulkDecrementedQty" + availableBulkQuantity + " : " + bulkDecrementedQty);		
			}
			log.debug("New Qty for Bulk Order Line: " + availableBulkQuantity);
			log.debug("Balance undecremented quantity on TO: " + currentDemandQty);
			
			//for ExtnBulkOrderDecrement Table
			int sequenceOffset = 1;
			log.debug("****Create Hashmap for EXTN_BLK_ORDER_DECREMENT Table****");
			
			// Each consumption record names the bulk header and line it drew from, the live line
			// it served and the quantity taken from this supply date.
			eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderHeaderKey", bulkLineOHK);
			eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderLineKey", bulkLineOrdLineKey);
			eleExtnBulkOrderDemandConsumed.setAttribute("LiveOrderPrimeLineNo", primeLineNo);
			eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumed", bulkDecrementedQty);
			// The sequence is the position in the sorted list plus one, not a count of records, so
			// it skips numbers wherever entries for another item were passed over.
			eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumedSequence", (i+sequenceOffset));
			eleExtnBulkOrderDemandConsumedList.add(eleExtnBulkOrderDemandConsumed);
			
			log.debug("ExtnBulkOrderDemandConsumed xml --  " + XMLUtil.getXMLString(eleExtnBulkOrderDemandConsumed.getOwnerDocument().getDocument()));
			
			log.debug("***************Prepare changeOrder Input XML***************");
			// The first supply date seen for a bulk header creates that header's changeOrder
			// document; later dates on the same header only append OrderLine children to it.
			if (!(BulkReductionXml.containsKey(bulkLineOHK.trim()))) {
				log.debug("Inside if (!BulkReductionXml.containsKey(bulkLineOHK.trim()))");
				log.debug("BulkLineOHK" + bulkLineOHK.trim());
		      YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");
		      YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();
		      changeOrdEle.setAttribute("DocumentType", "0001");
		      changeOrdEle.setAttribute("OrderHeaderKey", bulkLineOHK);
		      changeOrdEle.setAttribute("EnterpriseCode", bulkEntCode);
		      changeOrdEle.setAttribute("ModificationReasonCode", "ECOMM_BULK_DECREMENT");
		      changeOrdEle.setAttribute("ModificationReasonText", "Decremented for Live Order: " + orderNo);
		      changeOrdEle.setAttribute("BuyerOrganizationCode", currGetSupplyDatesListElem.getAttribute("BuyerOrganizationCode"));
		      changeOrdEle.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
		      // The root's PADQuantity and BulkOrderDecrementedQty are not order fields.
		      // changeOrderAndUpdateExtnFenlatiaSupplyForBulk reads BulkOrderDecrementedQty back
		      // to decide how far the bulk line's OrderedQty is reduced.
		      changeOrdEle.setAttribute("PADQuantity",availableBulkQuantity);
		      changeOrdEle.setAttribute("BulkOrderDecrementedQty",bulkDecrementedQty);
		      changeOrdEle.setAttribute("IsAdditionalBulkOrder","N");
              

		      YFCElement ordLineEle = changeOrdEle.createChild("OrderLines").createChild("OrderLine");
		      ordLineEle.setAttribute("OrderLineKey", bulkLineOrdLineKey);
		      // This is the live line's PrimeLineNo. On the first OrderLine,
		      // changeOrderAndUpdateExtnFenlatiaSupplyForBulk replaces it with the bulk line's own
		      // PrimeLineNo before changeOrder is called.
		      ordLineEle.setAttribute("PrimeLineNo", primeLineNo);
		      ordLineEle.setAttribute("SubLineNo", subLineNo);
		      // The remaining PAD is only a first value. When the bulk line's current quantity
		      // covers the decrement, it is overwritten with that current quantity minus
		      // BulkOrderDecrementedQty.
		      ordLineEle.setAttribute("OrderedQty",availableBulkQuantity);
		      ordLineEle.setAttribute("ShipNode", currGetSupplyDatesListElem.getAttribute("PADShipNode"));
		      shipnode = currGetSupplyDatesListElem.getAttribute("PADShipNode");
		      YFCElement ordLineItemEle = ordLineEle.createChild("Item");
		      ordLineItemEle.setAttribute("ItemID", itemID);
		      ordLineItemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
		      ordLineItemEle.setAttribute("ProductClass", productClass);

		      YFCElement EXTNFenlatiaSupplyDates = ordLineEle.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList");
		      // The supply-dates list is marked Reset="Y". The only child it gets is this supply
		      // date with its remaining PAD, and it gets no child when nothing remains.
		      EXTNFenlatiaSupplyDates.setAttribute("Reset","Y");
		      //if PADQuantity is 0 then no need to create extn child hence the below if condition
		      if(availableBulkQuantity !=0.00){
		      YFCElement EXTNFenlatiaSupplyDate = EXTNFenlatiaSupplyDates .createChild("EXTNFenlatiaSupplyDates");
		      EXTNFenlatiaSupplyDate.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
		      EXTNFenlatiaSupplyDate.setAttribute("PADQuantity",availableBulkQuantity);
		      }

					BulkReductionXml.put(bulkLineOHK.trim(), changeOrdDoc);

					log.debug("BulkReductionXML doesnt have OHK in map-- XML ----   "+XMLUtil.getXMLString(changeOrdDoc.getDocument()));
		      
				} else {
					log.debug("Inside ELSE (!BulkReductionXml.containsKey(bulkLineOHK.trim()))");
					log.debug("BulkLineOHK" + bulkLineOHK.trim());
			YFCDocument bulkDecrementXML = BulkReductionXml.get(bulkLineOHK);
			YFCElement eleInXml = bulkDecrementXML.getDocumentElement();
			// Root-level supply date key and PAD move to the latest date, but the first OrderLine,
			// the only one the later method reads and changes, still belongs to the first bulk
			// line for this header.
			eleInXml.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
			eleInXml.setAttribute("PADQuantity",availableBulkQuantity);
			// BulkOrderDecrementedQty stays that of the first bulk line, the line the change decrements by it
			eleInXml.setAttribute("IsAdditionalBulkOrder","N");
			YFCElement ordLinesEle = eleInXml.getChildElement("OrderLines");

					
					// Each further supply date on the same header becomes another OrderLine in the
					// same document, so one changeOrder updates all of them.
					YFCElement ordLineEle = ordLinesEle.createChild("OrderLine");
			
					ordLineEle.setAttribute("OrderLineKey", bulkLineOrdLineKey);
					ordLineEle.setAttribute("PrimeLineNo", primeLineNo);
					ordLineEle.setAttribute("SubLineNo", subLineNo);
					ordLineEle.setAttribute("OrderedQty", availableBulkQuantity);
					ordLineEle.setAttribute("ShipNode",
							currGetSupplyDatesListElem.getAttribute("PADShipNode"));
					shipnode = currGetSupplyDatesListElem
							.getAttribute("PADShipNode");
			YFCElement ordLineItemEle = ordLineEle.createChild("Item");
			ordLineItemEle.setAttribute("ItemID", itemID);
			ordLineItemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
			ordLineItemEle.setAttribute("ProductClass", productClass);
			YFCElement EXTNFenlatiaSupplyDates = ordLineEle.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList");
			EXTNFenlatiaSupplyDates.setAttribute("Reset","Y");
			//if PADQuantity is 0 then no need to create extn child hence the below if condition
			if(availableBulkQuantity !=0.00){
			YFCElement EXTNFenlatiaSupplyDate = EXTNFenlatiaSupplyDates.createChild("EXTNFenlatiaSupplyDates");
			EXTNFenlatiaSupplyDate.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
			EXTNFenlatiaSupplyDate.setAttribute("PADQuantity",availableBulkQuantity);
			}

					BulkReductionXml.put(bulkLineOHK, bulkDecrementXML);

					log.debug("BulkReductionXML already present in map-- XML ----   "+XMLUtil.getXMLString(eleInXml.getOwnerDocument().getDocument()));
		  
				}
			  }
			   else if(isAddlSupplyDatesReqd)
				  {
				  YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");
			    	      YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();
			    	      changeOrdEle.setAttribute("DocumentType", "0001");
			    	      changeOrdEle.setAttribute("OrderHeaderKey", bulkLineOHK);
			    	      changeOrdEle.setAttribute("EnterpriseCode", bulkEntCode);
			    	      changeOrdEle.setAttribute("ModificationReasonCode", "ECOMM_BULK_DECREMENT");
			    	      changeOrdEle.setAttribute("ModificationReasonText", "Decremented for Live Order: " + orderNo);
			    	      changeOrdEle.setAttribute("BuyerOrganizationCode", currGetSupplyDatesListElem.getAttribute("BuyerOrganizationCode"));
			    	      changeOrdEle.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
			    	      changeOrdEle.setAttribute("PADQuantity",origAvailableBulkQuantity);
			    	      

			    	      YFCElement ordLineEle = changeOrdEle.createChild("OrderLines").createChild("OrderLine");
			    	      ordLineEle.setAttribute("OrderLineKey", bulkLineOrdLineKey);
			    	      ordLineEle.setAttribute("OrderedQty",origAvailableBulkQuantity);
			    	      ordLineEle.setAttribute("ShipNode", currGetSupplyDatesListElem.getAttribute("PADShipNode"));
			    	      shipnode = currGetSupplyDatesListElem.getAttribute("PADShipNode");
			    	      YFCElement ordLineItemEle = ordLineEle.createChild("Item");
			    	      ordLineItemEle.setAttribute("ItemID", itemID);
			    	      ordLineItemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
			    	      ordLineItemEle.setAttribute("ProductClass", productClass);
			    	      
			    	      // The fixed key means a later capture for another live line lands in a
			    	      // fresh map, since the map is recreated for each line.
			    	      BulkReductionAdditionalOrderXml.put("AdditionalOrder",changeOrdDoc);

			    		  log.debug("Additional Order inside supply dates loop -  "+XMLUtil.getXMLString(changeOrdDoc.getDocument()));
			    		  stopSupplyDatesLoop = true;
				   }
			  // The check runs after each entry, so the flag is set by the entry that finishes the
			  // demand and only affects the entries after it.
			  if(currentDemandQty == 0.00)
			   {
				    log.debug("inside if currentDemandQty is 0 condition");
			    	isAddlSupplyDatesReqd = true;
			   }
		  } // end of for loop of getSupplyDates

			// Stored under the live PrimeLineNo; a repeated PrimeLineNo in the order would replace
			// the earlier line's list.
			hmExtnBulkOrderDemandConsumed.put(primeLineNo, eleExtnBulkOrderDemandConsumedList);

		// Bulk headers are processed in sorted key order, and only the first gets the full olQty;
		// the rest pass 0, so the EXTNEcomBulkDecrement record gets this live line's quantity
		// once. The same additional-order document, if any, goes with every header.
		SortedSet<String> keys = new TreeSet<String>(BulkReductionXml.keySet());
		for (String key : keys) {
			YFCDocument changeOrdDoc = BulkReductionXml.get(key);
			YFCDocument changeOrdAddlDoc = BulkReductionAdditionalOrderXml.get("AdditionalOrder"); 
			changeOrderAndUpdateExtnFenlatiaSupplyForBulk(env, changeOrdDoc,
					hmExtnBulkOrderDemandConsumed,changeOrdAddlDoc,primeLineNo,itemID,unitOfMeasure,productClass,shipnode,enterpriseCode,key.equals(keys.first()) ? olQty : 0.00);
		}
		log.endTimer("Ending bulkDecrement");
	}
		
		//set hmExtnBulkOrderDemandConsumed in txnobject
		env.setTxnObject("EXTN_BULK_DECREMENT_TXN_OBJ", hmExtnBulkOrderDemandConsumed);

		log.debug("Returning order xml from bulk decrement class"+XMLUtil.getXMLString(inDoc));

		// The method makes no edits to inDoc itself; its results are the changeOrder calls, the
		// decrement records and the transaction object.
		return inDoc;

	}
	
	
	/**
	 * This method will call the GetFenlatiaSupplyDatesList service.
	 * 
	 * @param env                 YFS Environment object
	 * @param itemID              Input Itemid
	 * @param productClass        Productclass
	 * @param unitOfMeasure       UOM
	 * @param enterpriseCode      EnterpriseCode
	 * @return                    Output Document
	 * @throws Exception          Any exception
	 */
	
	public Document getFenlatiaSupplyDates(YFSEnvironment env, String itemID,
			String productClass, String unitOfMeasure, String enterpriseCode) throws Exception {
		// The input carries the item key. A buyer organization from common codes and, for two
		// enterprises, a mapped enterprise code are added before the GetFenlatiaSupplyDatesList
		// flow runs. The caller reads the EXTNFenlatiaSupplyDates children of the result.
		YFCElement getSupplyDatesElem = YFCDocument.createDocument("EXTNFenlatiaSupplyDates")
				.getDocumentElement();
		getSupplyDatesElem.setAttribute("ItemID", itemID);
		getSupplyDatesElem.setAttribute("ProductClass", productClass);
		getSupplyDatesElem.setAttribute("UnitOfMeasure", unitOfMeasure);

		// Call getCommonCodeList to get the GET_CAR_SUPPLY_DATES Buyer Org
		// Code based on Enterprise Code
		Document commonCodeListOut = callGetCommonCodeList(env, "DEFAULT",
				"GET_CAR_SUPPLY_DATES", enterpriseCode);
		YFCElement commonCodeListOutputElem = YFCDocument.getDocumentFor(
				commonCodeListOut).getDocumentElement();
		// Only the first CommonCode returned is used, even if the lookup returns several.
		YFCElement commonCodeElem = commonCodeListOutputElem
				.getChildElement("CommonCode");
		Document docOutGetSupplyDates = null;
		String buyerOrganizationCode = null;

		if (commonCodeElem != null && !"".equals(commonCodeElem)) {
			// The first entry's CodeLongDescription becomes the BuyerOrganizationCode filter,
			// trimmed of surrounding spaces.
			buyerOrganizationCode = commonCodeElem
					.getAttribute("CodeLongDescription");
			if (buyerOrganizationCode != null) {
				buyerOrganizationCode = buyerOrganizationCode.trim();
				getSupplyDatesElem.setAttribute("BuyerOrganizationCode", buyerOrganizationCode);
			}
		} else {
			// No common code configured: return an empty supply dates list
			String getSupplyDatesOut = "<EXTNFenlatiaSupplyDatesList/>";
			// With no common code for the enterprise the flow is not called and an empty list
			// comes back, so the caller finds no supply dates and makes no bulk change for that
			// line.
			YFCDocument getSupplyDateOutYFCDoc = YFCDocument.parse(getSupplyDatesOut);

			docOutGetSupplyDates = getSupplyDateOutYFCDoc.getDocument();

			return docOutGetSupplyDates;
		}

		// Two ecom enterprises are queried under their ENT enterprise codes; for any other
		// enterprise the input carries no EnterpriseCode at all.
		if("FENLATIA_CAN_ECOM".equals(enterpriseCode))
		{
			getSupplyDatesElem.setAttribute("EnterpriseCode", "FENLATIA_CAN_ENT");
		}
		else if("FENLATIA_CHN_ECOM".equals(enterpriseCode))
		{
			getSupplyDatesElem.setAttribute("EnterpriseCode", "FENLATIA_CHN_ENT");
		}
		
		
		log.debug("*Input to GetFenlatiaSupplyDatesList*");
		log.debug(XMLUtil.getXMLString(getSupplyDatesElem.getOwnerDocument().getDocument()));
		log.debug("**Input to GetFenlatiaSupplyDatesList**");
		log.debug(XMLUtil.getXMLString(getSupplyDatesElem.getOwnerDocument().getDocument()));
		docOutGetSupplyDates = CommonUtil.executeFlow(env,
				"GetFenlatiaSupplyDatesList", getSupplyDatesElem
						.getOwnerDocument().getDocument());

		log.debug("Output from getFenlatiaSupplyDates from inside method of getSupplyDates  "
						+ XMLUtil.getXMLString(docOutGetSupplyDates));

		return docOutGetSupplyDates;
	}

	
	/**
	 * Applies one bulk header's changeOrder document after rereading the bulk line, and records
	 * the live demand in EXTNEcomBulkDecrement. It reads only the first OrderLine and the root
	 * BulkOrderDecrementedQty. currentDemandQty is the quantity added to the decrement record,
	 * which is 0 for every header after the first.
	 */
	public void changeOrderAndUpdateExtnFenlatiaSupplyForBulk(
			YFSEnvironment env, YFCDocument changeOrdDoc,HashMap<String,
			ArrayList<YFCElement>> hmExtnBulkOrderDemandConsumed,YFCDocument changeOrdAddlDoc, 
			String LivePrimeLineNo,String itemID,String unitOfMeasure,String productClass,String shipnode,String enterpriseCode,
			Double currentDemandQty)
	        throws Exception {

		log.debug("input to bulk changeorder METHOD ---"+XMLUtil.getXMLString(changeOrdDoc.getDocument()));

		YFCElement ordElement = changeOrdDoc
		.getDocumentElement(); 
		ordElement.setAttribute("SelectMethod","WAIT");
		String orderLineKey=ordElement.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("OrderLineKey");
		// Every document the caller puts in BulkReductionXml sets this attribute when it is
		// created, to the decrement taken from that header's first bulk line.
		double bulkOrderDecrementedQty=Double.parseDouble(ordElement.getAttribute("BulkOrderDecrementedQty"));//this value is set to be used in the if loop below to compare with original bulk line qty
		//call getOrderLineDetails of bulk line to see if order line is still in desired state.
		YFCDocument orderLineDetail = YFCDocument.createDocument("OrderLineDetail");
		YFCElement orderLineDetailEle = orderLineDetail.getDocumentElement();
		orderLineDetailEle.setAttribute("SelectMethod","WAIT");
		orderLineDetailEle.setAttribute("OrderLineKey", orderLineKey);
		// Prepare getOrderLineDetails Template XML
		log.debug("***************Prepare getOrderLineDetails Template XML***************");
		// The template limits the reply to quantity, line numbers, node and statuses; only
		// OrderedQty and PrimeLineNo are used.
		String sdgetOrdLineDetailsTemp = "<OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' "
				+ "ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''/>";
				
		log.debug("Template XML for getOrderLineDetails:"+sdgetOrdLineDetailsTemp);
		YFCDocument dgetOrdLineDetailsTemp = YFCDocument.parse(sdgetOrdLineDetailsTemp);
		Document getOrdLineListTemp = dgetOrdLineDetailsTemp.getDocument();
		log.debug("getORderLineDetails input in bulk decrement"+XMLUtil.getXMLString(orderLineDetail.getDocument()));
		Document outGetOrdLineDetails =
			CommonUtil.invokeAPI(env,getOrdLineListTemp,"getOrderLineDetails", orderLineDetail.getDocument());
		YFCDocument yfcGetOrderLineDetails = YFCDocument.getDocumentFor(outGetOrdLineDetails);
		log.debug("Output of getORderLineDetails"+XMLUtil.getXMLString(outGetOrdLineDetails));
		log.debug("Output of getOrderLineDetais:"+outGetOrdLineDetails);
		YFCElement orderLineElement = yfcGetOrderLineDetails.getDocumentElement();
		// This is the bulk line's quantity as stored now, which may differ from the PAD-based
		// quantity the caller put in the document.
		double gODLOrderedQty = Double.parseDouble(orderLineElement.getAttribute("OrderedQty"));

		String blkPrimeLineNo=orderLineElement.getAttribute("PrimeLineNo");
		log.debug("blkPrimeLineNo ---- "+blkPrimeLineNo);
		// Replaces the live line's PrimeLineNo set by the caller with the bulk line's own, so
		// changeOrder receives the bulk line's PrimeLineNo for the line it changes.
		ordElement.getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("PrimeLineNo",blkPrimeLineNo);
		
		//add or update the record in the ecom bulk decrement table
		
		
		if (XMLUtil.isVoid(shipnode)) {
			// A blank PADShipNode falls back to node 46, so the decrement record always has a
			// ShipNode to search and store on.
			shipnode = "46";
				}
		
		
		// Looks for an unprocessed (ProcessedFlag N) decrement record with the same item, UOM,
		// product class, node and enterprise.
		Document docOPGetBulkDecrementRec = getExistingUnprocessedDecrement(env, itemID, unitOfMeasure,
        productClass, shipnode, enterpriseCode);
		   
		// Create input of the create/change bulk decrement record service
		YFCElement bulkDecrementRecordElem = YFCDocument
		        .getDocumentFor("<EXTNEcomBulkDecrement ItemID='" + itemID + "' " + 
		        		"ShipNode='" + shipnode + "' ProcessedFlag='N' " + 
		        		"AdjustedQty='"+ currentDemandQty + "' "   
		        		+ " ProductClass='" + productClass + "' " + 
		        		"ReasonCode='SE' " + 
		        		"EnterpriseCode='" + enterpriseCode + "' " +
		        		" UnitOfMeasure='" + unitOfMeasure + "' />").getDocumentElement();
		bulkDecrementRecordElem.setDateAttribute("AdjustmentTs", YTimestamp.newTimestamp());
		// A new record is created by default. If an unprocessed one exists, the new quantity is
		// added to it and the change service is used instead, so one open record per key gathers
		// the demand.
		String updateServiceName = "FenlatiaEntCreateBulkDecrementRecord";

		// A root with any child nodes counts as an existing record found.
		if (docOPGetBulkDecrementRec.getDocumentElement()
		        .hasChildNodes()) {
		    log.debug("Found existing record hence need to modify the input with the updated decrement qty");
		    updateBulkDecrementRecord(docOPGetBulkDecrementRec, bulkDecrementRecordElem, currentDemandQty);
		    updateServiceName = "FenlatiaEntChangeBulkDecrementRecords";
		}
		
		// The decrement record is written before either changeOrder, and it is written even when
		// neither branch below applies and no changeOrder is made.
		CommonUtil.invokeService(env, updateServiceName,
		bulkDecrementRecordElem.getOwnerDocument().getDocument());
		
		
		//if getORderLineDetails qty >= BulkOrderDecrementedQty
		if(gODLOrderedQty>=bulkOrderDecrementedQty){
			
		// The bulk line still holds at least the decrement, so its OrderedQty becomes current
		// minus decrement. Example: 100 on the line and 30 decremented give 70.
		log.debug("Input for changeOrder API to decrement bulk if gODLOrderedQty >= bulkOrderDecrementedQty"+XMLUtil.getXMLString(changeOrdDoc.getDocument()));
		double orderedQty = (gODLOrderedQty-bulkOrderDecrementedQty);
		orderedQty = Math.max(0, orderedQty);

		ordElement.getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("OrderedQty",orderedQty);	
			
		// The whole document is sent, including any further OrderLines the caller appended with
		// their PAD-based quantities.
		CommonUtil.invokeAPI(env, "changeOrder", changeOrdDoc.getDocument());
		
		}
		//Else if getORderLineDetails qty < BulkOrderDecrementedQty
		else if (gODLOrderedQty<bulkOrderDecrementedQty && changeOrdAddlDoc != null){ 
			
			// The bulk line now holds less than the decrement, so the decrement is also taken from
			// the additional order's line. This runs only if the caller captured an additional
			// supply date; with neither condition met, no changeOrder is made.
			YFCElement addlOrdElement = changeOrdAddlDoc.getDocumentElement(); 
			String addlnOrderLineKey=addlOrdElement.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("OrderLineKey");
			String addlnOrderPrimeLineNo=addlOrdElement.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("PrimeLineNo");
			// A new Extn/EXTNFenlatiaSupplyDatesList/EXTNFenlatiaSupplyDates chain is created
			// under the bulk document's first OrderLine; it receives the additional supply date's
			// key and reduced PAD below.
			YFCElement extnFenlatiaSupplyDates = ordElement.getChildElement("OrderLines").getChildElement("OrderLine").createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList").createChild("EXTNFenlatiaSupplyDates");
						
			String addlnFenlatiaSupplyDatesKey=addlOrdElement.getAttribute("FenlatiaSupplyDatesKey");

			double addlnPADQuantity=Double.parseDouble(addlOrdElement.getAttribute("PADQuantity")); //used to set the new PADQuantity on the supply dates of the current order line
			// Example: additional PADQuantity 12 and decrement 5 give 7; unlike the OrderedQty
			// below, this value is not floored at zero.
			addlnPADQuantity=addlnPADQuantity-bulkOrderDecrementedQty; //leftover quantity after the decrement
			
			//new getOrderLineDetails call to get Actual qty ordered in DC change/original.
			YFCDocument addlnOrderLineDetail =YFCDocument.createDocument("OrderLineDetail");
			YFCElement addlnOrderLineDetailEle = addlnOrderLineDetail.getDocumentElement();
			addlnOrderLineDetailEle.setAttribute("SelectMethod","WAIT");
			addlnOrderLineDetailEle.setAttribute("OrderLineKey", addlnOrderLineKey);
			// Prepare getOrderLineDetails Template XML
			log.debug("***************Prepare getOrderLineDetails Template XML***************");
			String addlngetOrdLineDetailsTemp = "<OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' "+"ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''/>";
					
			log.debug("Template XML for getOrderLineDetails:"+addlngetOrdLineDetailsTemp);
			YFCDocument dAddlnGetOrdLineDetailsTemp = YFCDocument.parse(addlngetOrdLineDetailsTemp);
			Document addlnGetOrdLineListTemp = dAddlnGetOrdLineDetailsTemp.getDocument();
			log.debug("getORderLineDetails input in bulk decrement"+XMLUtil.getXMLString(addlnOrderLineDetail.getDocument()));
            
			Document addlnOutGetOrdLineDetails =
				CommonUtil.invokeAPI(env,addlnGetOrdLineListTemp,"getOrderLineDetails", addlnOrderLineDetail.getDocument());
			YFCDocument yfcAddlnGetOrderLineDetails = YFCDocument.getDocumentFor(addlnOutGetOrdLineDetails);
			log.debug("Output of getORderLineDetails"+XMLUtil.getXMLString(addlnOutGetOrdLineDetails));
			log.debug("Output of getOrderLineDetais:"+addlnOutGetOrdLineDetails);
			YFCElement addlnOrderLineElement = yfcAddlnGetOrderLineDetails.getDocumentElement(); 
			// The unreduced quantity is kept so the amount actually taken can be worked out for
			// the consumption record.
			double gODLOrigAddlnOrderedQty = Double.parseDouble(addlnOrderLineElement.getAttribute("OrderedQty"));
			double gODLAddlnOrderedQty = Double.parseDouble(addlnOrderLineElement.getAttribute("OrderedQty"));
			// Example: the line holds 3 and the decrement is 5, so the new OrderedQty is floored
			// at 0 and the amount taken is 3.
			gODLAddlnOrderedQty =(gODLAddlnOrderedQty-bulkOrderDecrementedQty);
			
			gODLAddlnOrderedQty = Math.max(0, gODLAddlnOrderedQty);
			
			addlOrdElement.getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("OrderedQty",gODLAddlnOrderedQty);
			
			extnFenlatiaSupplyDates.setAttribute("FenlatiaSupplyDatesKey",addlnFenlatiaSupplyDatesKey);
			extnFenlatiaSupplyDates.setAttribute("PADQuantity",addlnPADQuantity);
			// The bulk header's document is sent first, then the additional order's document.
			CommonUtil.invokeAPI(env, "changeOrder", changeOrdDoc.getDocument());
			CommonUtil.invokeAPI(env, "changeOrder", changeOrdAddlDoc.getDocument());
			
			//for ExtnBulkOrderDecrement Table, calculation of balance undemanded tobe show on split order goes here
			ArrayList<YFCElement> eleExtnBulkOrderDemandConsumedList = new ArrayList<YFCElement>();
			if(hmExtnBulkOrderDemandConsumed!=null)
			{
				// Looks up consumption records under the additional order line's PrimeLineNo. If a
				// list exists, the records for that bulk line key get DemandConsumed set to the
				// decrement, and the method returns without adding a record.
				ArrayList<YFCElement> extnBulkOrderDemandConsumedList = hmExtnBulkOrderDemandConsumed.get(addlnOrderPrimeLineNo);
				
				if(extnBulkOrderDemandConsumedList !=null)
				{
					for(int i=0;i<extnBulkOrderDemandConsumedList.size();i++)
					{
						YFCElement extnBulkOrderDemandConsumed = extnBulkOrderDemandConsumedList.get(i); 
					
						if(extnBulkOrderDemandConsumed.getAttribute("BulkOrderLineKey").equals(addlnOrderLineKey))
						{
							extnBulkOrderDemandConsumed.setAttribute("DemandConsumed", bulkOrderDecrementedQty);
						}
					}
				return;
				}
				//for ExtnBulkOrderDecrement Table
				YFCDocument extnBulkOrderDemandConsumedDoc = YFCDocument.createDocument("EXTNBulkOrderDemandConsumed");
				// Otherwise a new record is added to the live line's list, with DemandConsumed
				// equal to the drop in the additional line's quantity and a sequence one past that
				// list's current size.
				YFCElement eleExtnBulkOrderDemandConsumed = extnBulkOrderDemandConsumedDoc.getDocumentElement();
				
				eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderHeaderKey",addlOrdElement.getAttribute("OrderHeaderKey"));
				eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderLineKey",addlnOrderLineKey);
				eleExtnBulkOrderDemandConsumed.setAttribute("LiveOrderPrimeLineNo",LivePrimeLineNo);
				eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumed", (gODLOrigAddlnOrderedQty-gODLAddlnOrderedQty));
				// When the live line has no list yet, the empty list made above is used, so the
				// new record gets sequence 1.
				if(hmExtnBulkOrderDemandConsumed.get(LivePrimeLineNo) != null)
				{
					eleExtnBulkOrderDemandConsumedList = hmExtnBulkOrderDemandConsumed.get(LivePrimeLineNo);
				}
				eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumedSequence", eleExtnBulkOrderDemandConsumedList.size() + 1);
				eleExtnBulkOrderDemandConsumedList.add(eleExtnBulkOrderDemandConsumed);
				
				hmExtnBulkOrderDemandConsumed.put( LivePrimeLineNo, eleExtnBulkOrderDemandConsumedList);
			
			}
			
			
		
			
		}
	
	}
	
	
	
	/**
	 * Reserves the available inventory for the order lines.
	 * 
	 * @param env YFS Environment object
	 * @param inDoc Input Document
	 * @return output of reserveAvailableInventory
	 * @throws Exception Any exception
	 */
	public YFCDocument reserveAvailableInventory(YFSEnvironment env, Document inDoc) throws Exception
	{
		// Builds one Promise covering every line of the given order and returns the
		// reserveAvailableInventory reply as it comes back.
		YFCDocument inXml = YFCDocument.getDocumentFor(inDoc);
		YFCElement inEle = inXml.getDocumentElement();
		
				//get current time and add 2 hrs for reservation expiration time
				Calendar cal = Calendar.getInstance();
				// Reservations expire two hours from now in the server's local time zone, written
				// without a zone as yyyy-MM-dd'T'HH:mm:ss.
				cal.add(Calendar.HOUR_OF_DAY, 2);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		        log.debug("DateFormat inside resAvlInv---  "+dateFormat.format(cal.getTime())); 
		        
		        
				String strExpirationTime = dateFormat.format(cal.getTime());

		log.debug("EcomBulkDecrement:: Input XML to reserveAvailableInventory() method: " + inXml);

		//prepare input
		log.debug("Prepare input to reserveAvailableInventory");
		YFCDocument resAvailInv =YFCDocument.createDocument("Promise");
		
		YFCElement promiseElem = resAvailInv.getDocumentElement();
	
		promiseElem.setAttribute("OrganizationCode", inEle.getAttribute("EnterpriseCode"));
		promiseElem.setAttribute("CheckInventory", "Y");
		
		

		YFCElement reservParams = promiseElem.createChild("ReservationParameters");
					// The order number is the ReservationID, and appendOrderLineReservations
					// copies each reservation's ReservationID onto the order line.
					reservParams.setAttribute("ReservationID", inEle.getAttribute("OrderNo"));
				    reservParams.setAttribute("ExpirationDate", strExpirationTime);	
		YFCElement promiseLines = promiseElem.createChild("PromiseLines");	

		YFCNodeList<YFCElement> orderLineEleList = null;
		orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", inEle);
		
		for(YFCElement orderLineEle : orderLineEleList)
		{
			YFCElement promiseLineEle = promiseLines.createChild("PromiseLine");
			// LineId carries the order line's PrimeLineNo, the key appendOrderLineReservations
			// matches on to map reservations back.
			promiseLineEle.setAttribute("LineId", orderLineEle.getAttribute("PrimeLineNo"));
			promiseLineEle.setAttribute("ItemID", orderLineEle.getChildElement("Item").getAttribute("ItemID"));
			promiseLineEle.setAttribute("UnitOfMeasure", orderLineEle.getChildElement("Item").getAttribute("UnitOfMeasure"));
			promiseLineEle.setAttribute("ProductClass", orderLineEle.getChildElement("Item").getAttribute("ProductClass"));
			promiseLineEle.setAttribute("RequiredQty", Double.parseDouble(orderLineEle.getAttribute("OrderedQty")));
		}
		log.debug("input to reserveAvailableInventory" + XMLUtil.getXMLString(promiseElem.getOwnerDocument().getDocument()));
		
		//call reserveAvailableInventory
				log.debug("Input to reserveAvailableInventory:----"
						+ XMLUtil.getXMLString(promiseElem.getOwnerDocument()
								.getDocument()));
				// The call goes through CommonUtil.invoke with no output template.
				Document outputReserveAvailInv = CommonUtil.invoke(env,
						"reserveAvailableInventory", resAvailInv.getDocument());
				YFCDocument outReserveAvailInv = YFCDocument.getDocumentFor(outputReserveAvailInv);
		log.debug("Output of reserveAvailableInventory" + outputReserveAvailInv);
		
		return outReserveAvailInv;
	}
	
	/**
	 * This method is used to append reservations from outDoc to inDoc of orderLineReservations.
	 * 
	 * @param inDoc Input Document
	 * @param reservations Reserved Input Document
	 * @return inDoc modified Input Document
	 */
	public Document appendOrderLineReservations(Document inDoc, YFCDocument reservations)
			throws Exception {
		
		// Each order line gets the reservations from the promise lines whose LineId equals its
		// PrimeLineNo; the result is returned as inDoc.
		YFCDocument inXml = YFCDocument.getDocumentFor(inDoc);
		YFCElement inEle = inXml.getDocumentElement();
		
		log.debug("EcomBulkDecrement:: Input XML to bulkDecrement(): " + inXml);

		YFCNodeList<YFCElement> orderLineEleList = null;
		orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",
				inEle);
		
		YFCElement promiseHeader= reservations.getDocumentElement();
		YFCNodeList<YFCElement> promiseLineEleList = null;
		// Reservations are read under /PromiseHeader/PromiseLines/PromiseLine, the shape expected
		// from the reservations document.
		promiseLineEleList = YXPath.getYFCNodeList("/PromiseHeader/PromiseLines/PromiseLine", promiseHeader); 
		
		for (YFCElement orderLineEle : orderLineEleList) 
		{
			String primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
			// Every order line gets an OrderLineReservations child, which stays empty when no
			// promise line matches it.
			YFCElement orderLineReservations = orderLineEle.createChild("OrderLineReservations");
			for(YFCElement promiseLineEle : promiseLineEleList)
			{
					
				String promiseLineId = promiseLineEle.getAttribute("LineId");
				
				// Objects.equals also matches when both LineId and PrimeLineNo are null.
				if(Objects.equals(promiseLineId, primeLineNo))
				{
					YFCNodeList<YFCElement> promiseLineReservations = null;
					// The XPath collects reservations from every promise line with this LineId,
					// and it runs once for each promise line that matches.
					promiseLineReservations = YXPath.getYFCNodeList("/PromiseHeader/PromiseLines/PromiseLine[@LineId='" + promiseLineId + "']/Reservations/Reservation", promiseHeader);
					log.debug("Element promiseLineReservations -- "+XMLUtil.getXMLString(promiseLineEle.getOwnerDocument().getDocument()));
						if(promiseLineReservations != null)
						{
							for (YFCElement promiseLineReservation : promiseLineReservations) 
							{
								YFCElement orderLineReservation = orderLineReservations.createChild("OrderLineReservation");
								orderLineReservation.setAttribute("ItemID", promiseLineReservation.getAttribute("ItemID"));
								orderLineReservation.setAttribute("UnitOfMeasure", promiseLineReservation.getAttribute("UnitOfMeasure"));
								orderLineReservation.setAttribute("ProductClass", promiseLineReservation.getAttribute("ProductClass"));
								// ReservedQty becomes Quantity, ShipNode becomes Node and ShipDate
								// becomes RequestedReservationDate; DemandType is always
								// OPEN_ORDER.
								orderLineReservation.setAttribute("Quantity", Double.parseDouble(promiseLineReservation.getAttribute("ReservedQty")));
								orderLineReservation.setAttribute("ReservationID", promiseLineReservation.getAttribute("ReservationID"));
								orderLineReservation.setAttribute("Node", promiseLineReservation.getAttribute("ShipNode"));
								orderLineReservation.setAttribute("DemandType", "OPEN_ORDER");
								orderLineReservation.setAttribute("RequestedReservationDate",promiseLineReservation.getAttribute("ShipDate"));
								log.debug("Inside PromLine/Reservations/Reservation loop"+XMLUtil.getXMLString(orderLineReservation.getOwnerDocument().getDocument()));
							}
						}							
				}
			}
		}
		
		log.debug("REturning xml inside appending orderlinereservations element"+XMLUtil.getXMLString(inDoc));
		
		return inDoc;

	}
	
	
	

	/**
	 * Orders supply date elements by ProductAvailDate, earliest first, for the sort in
	 * bulkOrderDecrementAndReserve.
	 */
	private class ProductAvailableDateComparator implements Comparator<YFCElement>
    {
		
       @Override
       public int compare(YFCElement demand1, YFCElement demand2)
       {
    	   log.debug("**ProductAvailableDateComparator**");
    	   // Only a yyyy-MM-dd prefix is read, because DateFormat.parse(String) stops after the
    	   // pattern. A full timestamp is therefore compared by its date alone, and two times on
    	   // the same day compare as equal.
    	   SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");
    	   int result =0;
    	   try
    	   {
    		   Date prodAvailableDate1 = sdatef.parse(demand1.getAttribute("ProductAvailDate"));
    		   log.debug("**ProductAvailDate1**"+prodAvailableDate1);
    		   Date prodAvailableDate2 = sdatef.parse(demand2.getAttribute("ProductAvailDate"));
    		   log.debug("**ProductAvailDate2**"+prodAvailableDate2);
    		   log.debug("**result**"+result);
           
    		   result= prodAvailableDate1.compareTo(prodAvailableDate2);
    		   return result;
    	   } catch (ParseException e)
    	   {
    		   // A pair with an unparsable date compares as equal (0) after the stack trace is
    		   // printed.
    		   e.printStackTrace();
    	   }
           return 0;
           
       }
    }
	
	
	/**
	 * Queries common codes by type, organization and value. Note that getFenlatiaSupplyDates
	 * passes DEFAULT as enterpriseCode, which becomes the OrganizationCode, and passes the real
	 * enterprise as codeValue.
	 */
	public static Document callGetCommonCodeList(YFSEnvironment env, String enterpriseCode, String codeType,
			String codeValue)
	        throws Exception {

	    YFCDocument createCommonCodeDoc = YFCDocument.createDocument("CommonCode");
	    YFCElement createCommonCodeEle = createCommonCodeDoc.getDocumentElement();

	    createCommonCodeEle.setAttribute("CodeType", codeType);
	    createCommonCodeEle.setAttribute("OrganizationCode", enterpriseCode);
	    createCommonCodeEle.setAttribute("CodeValue", codeValue);

	    // The output template keeps only CodeLongDescription, CodeShortDescription and CodeValue
	    // on each CommonCode.
	    String sdgetCommonCodeListTemp = "" +
	            "<CommonCodeList>" +
	            "<CommonCode CodeLongDescription='' CodeShortDescription=''" +
	            " CodeValue=''" +
	            "  ></CommonCode>" +
	            "</CommonCodeList>";

	    log.debug("Input to getCommonCodeList API   " +
	            XMLUtil.getXMLString(createCommonCodeDoc.getOwnerDocument().getDocument()));

	    Document getCommonCodeListOutput =
	            CommonUtil.invokeAPI(env, YFCDocument.parse(sdgetCommonCodeListTemp.toString()).getDocument(),
	                    "getCommonCodeList", createCommonCodeDoc.getOwnerDocument().getDocument());

	    log.debug("Output of getCommonCodeList  " +
	            XMLUtil.getXMLString(getCommonCodeListOutput));

	    return getCommonCodeListOutput;
	}
	
	/**
	 * Method to check for existing bulk decrement for an Unprocessed record
	 *
	 * @param env
	 *            YFSE environment
	 * @param strItemID
	 *            item ID
	 * @param strUom
	 *            unit of measure
	 * @param strPrdClass
	 *            product class
	 * @param strDC
	 *            ship node
	 * @param entCode
	 *            enterprise code
	 * @return document
	 */
	private Document getExistingUnprocessedDecrement(YFSEnvironment env,
	        String strItemID, String strUom, String strPrdClass, String strDC, String entCode) {
	    // Calling FenlatiaEntGetBulkDecrementRecords to look for an existing
	    // record to update the decrement quantity
	    Document docIPGetBulkDecrementRec = XMLUtil.getDocument("<EXTNEcomBulkDecrement ItemID='" + strItemID + "' " + "UnitOfMeasure" + "='" + strUom + "' "
	            + "ProductClass" + "='" + strPrdClass + "' ShipNode='" + strDC + "' ProcessedFlag='N' " + "EnterpriseCode" + "='" + entCode + "'" + "/>");

	    log.debug("Input to fetch the service "
	            + "FenlatiaEntGetBulkDecrementRecords to look for existing records " + "is "
	            + XMLUtil.getXMLString(docIPGetBulkDecrementRec)
	            + YFCDocument.getDocumentFor(docIPGetBulkDecrementRec));
	    // The caller treats any child of the returned root as an existing unprocessed record.
	    Document docOPGetBulkDecrementRec = CommonUtil.invokeService(env, "FenlatiaEntGetBulkDecrementRecords",
	            docIPGetBulkDecrementRec);
	    log.debug("Output from FenlatiaEntGetBulkDecrementRecords is "
	            + XMLUtil.getXMLString(docOPGetBulkDecrementRec)
	            + YFCDocument.getDocumentFor(docOPGetBulkDecrementRec));
	    return docOPGetBulkDecrementRec;
	}
	
	/**
	 * Method to update an existing unprocessed bulk decrement
	 *
	 * @param docOPGetBulkDecrementRec
	 *            output of FenlatiaEntGetBulkDecrementRecords
	 * @param bulkDecrementRecordElem
	 *            input to FenlatiaEntChangeBulkDecrementRecords
	 * @param decreQty
	 *            the decrement quantity to add to the existing record
	 */
	private void updateBulkDecrementRecord(Document docOPGetBulkDecrementRec,
	        YFCElement bulkDecrementRecordElem, double decreQty) {

	    log.debug("it is present in the db");
	    // Only the first EXTNEcomBulkDecrement returned is updated, even if the lookup matched
	    // several.
	    Element eleEXTNEcomBulkDecrement = (Element) docOPGetBulkDecrementRec.getDocumentElement()
	            .getElementsByTagName("EXTNEcomBulkDecrement").item(0);
	    String strAdjustedQty = eleEXTNEcomBulkDecrement.getAttribute("AdjustedQty");
	    log.debug("strAdjustedQty is " + strAdjustedQty);
	    // AdjustedQty is parsed as a float and cut to an int, so any fraction is dropped. Example:
	    // a stored 5.7 plus a decrement of 3 gives 8.0.
	    Float flAdjustedValue = Float.parseFloat(strAdjustedQty);
	    log.debug("flAdjustedValue is " + flAdjustedValue);
	    double currentDecreQty = flAdjustedValue.intValue();
	    log.debug("intRecordQty is " + currentDecreQty);
	    double totalDecreQty = currentDecreQty + decreQty;
	    log.debug("Total qty is " + totalDecreQty);

	    // Modify the input with the updated decrement qty
	    bulkDecrementRecordElem.setDoubleAttribute("AdjustedQty", totalDecreQty);
	    // Copying InvAdjDecrementKey makes FenlatiaEntChangeBulkDecrementRecords target the
	    // existing record rather than the item key alone.
	    String strInvAdjDecrementKey = eleEXTNEcomBulkDecrement.getAttribute("InvAdjDecrementKey");
	    bulkDecrementRecordElem.setAttribute("InvAdjDecrementKey", strInvAdjDecrementKey);
	    log.debug("Updated decrement record is " + bulkDecrementRecordElem);
	}

	
	
}
