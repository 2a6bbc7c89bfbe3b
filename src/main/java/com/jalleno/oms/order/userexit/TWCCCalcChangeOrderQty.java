/*
 * Applies an increase in ordered quantity on a live order against bulk supply records, then
 * reserves inventory for the added quantity. BulkOrderDecrementAndReserve reads the order's stored
 * lines through getOrderDetails and works out each input line's added demand. It takes that demand
 * from the item's supply-date records, earliest ProductAvailDate first, and builds one changeOrder
 * document per bulk order header plus at most one additional-order document per line. Each line's
 * documents go to changeOrderAndUpdateExtnFenlatiaSupplyForBulk on
 * TWCCBeforeCreateChangeOrderUserExitBulkDecrement, and the demand-consumed records of all lines
 * are then stored as a transaction object on the environment. Finally reserveAvailableInventory
 * reserves the added quantities and appendOrderLineReservations copies the reservations onto the
 * input order lines.
 */
package com.jalleno.oms.order.userexit;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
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

/**
 * Holds no instance state besides the static logger; the maps and documents of one call live in
 * local variables of BulkOrderDecrementAndReserve.
 */
public class TWCCCalcChangeOrderQty {		


	/**
	 * Logs under the category of TWCCBeforeCreateChangeOrderUserExitBulkDecrement, so this class's
	 * messages appear under that class's name.
	 */
	private static final YFCLogCategory log = YFCLogCategory
			.instance(TWCCBeforeCreateChangeOrderUserExitBulkDecrement.class);


	/**
	 * This method implements logic to decrement quantity from bulk orders in Extn_Fenlatia_Supply_Dates table 
	 * based on quantities present in Input xml and the existing status of Extn_Fenlatia_Supply_Dates,
	 * then reserves the available inventory for the order lines.
	 * @param env
	 * @param inDoc
	 * @return Document - the input document with order line reservations appended
	 * @throws Exception
	 */
	Document BulkOrderDecrementAndReserve(YFSEnvironment env, Document inDoc) throws Exception{

		log.debug("INSIDE beforeChangeOrderUE BulkDecrement OF TWCC:::::" + XMLUtil.getXMLString(inDoc));

		log.beginTimer("Starting bulkDecrement");

		YFCDocument inXml = YFCDocument.getDocumentFor(inDoc);

		YFCElement inEle = inXml.getDocumentElement();								
		log.debug("EcomBulkDecrement:: Input XML to bulkDecrement(): " + inXml);		

		YFCNodeList<YFCElement> orderLineEleList = null;				
		// get order lines	
		orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",inEle);

		String enterpriseCode = inEle.getAttribute("EnterpriseCode");
		String orderNo = inEle.getAttribute("OrderNo");

		// The getOrderDetails input identifies the order by OrderNo, EnterpriseCode and document
		// type 0001, and the template limits the output to line numbers and ordered quantities,
		// which is all the map below needs.
		YFCDocument orderDoc = YFCDocument.createDocument("Order");  
		YFCElement orderEle = orderDoc.getDocumentElement();	
		orderEle.setAttribute("OrderNo", orderNo);
		orderEle.setAttribute("EnterpriseCode", enterpriseCode);
		orderEle.setAttribute("DocumentType", "0001");  

		TWCCBeforeCreateChangeOrderUserExitBulkDecrement beforeOrderUE = new TWCCBeforeCreateChangeOrderUserExitBulkDecrement();

		// Invoke getOrderDetails
		//template
		String getOrderDtlsTemplate = "<Order OrderHeaderKey='' EnterpriseCode='' OrderNo=''> <OrderLines> <OrderLine OrderedQty='' PrimeLineNo='' SubLineNo=''/> </OrderLines> </Order>";
		YFCDocument getOrderDtlsTemplateYFCDoc = YFCDocument.parse(getOrderDtlsTemplate);
		Document getOrderDtlsTemplateDoc = getOrderDtlsTemplateYFCDoc.getDocument();

		Document outGetOrdDetails = CommonUtil.invokeAPI(env, getOrderDtlsTemplateDoc, "getOrderDetails", orderDoc.getDocument());
		YFCDocument getOrderDtlsDoc = YFCDocument.getDocumentFor(outGetOrdDetails);
		YFCElement getOrdDtlsEle = getOrderDtlsDoc.getDocumentElement();

		YFCNodeList<YFCElement> getOrdDtlsLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",getOrdDtlsEle);
		HashMap<String, String> getOrdDtlshm = new HashMap<String, String>();

		double gODQty;
		double getOrdDtlsQty;
		String gODPrimeLineNo;
		for (YFCElement gordDtlsLineEle : getOrdDtlsLines){
			gODPrimeLineNo = gordDtlsLineEle.getAttribute("PrimeLineNo");
			gODQty = Double.parseDouble(gordDtlsLineEle.getAttribute("OrderedQty"));
			getOrdDtlshm.put(gODPrimeLineNo, Double.toString(gODQty));
		}
		HashMap<String, YFCDocument> BulkReductionXml  = null; 
		HashMap<String, YFCDocument> BulkReductionAdditionalOrderXml  = null;
		// Collects the EXTNBulkOrderDemandConsumed records per live-order PrimeLineNo across all
		// lines; the map as filled so far goes with every changeOrder call and is finally saved as
		// the transaction object.
		HashMap<String, ArrayList<YFCElement>> hmExtnBulkOrderDemandConsumed = new HashMap<String, ArrayList<YFCElement>>();
		
		// Loop through each order line
		for (YFCElement orderLineEle : orderLineEleList) {	
			String shipNode = null;
			double olQty = 0.0;
			log.debug("OrderLine Element: " + orderLineEle);									

			// Recreated for each line, so the change documents and additional order handled after
			// the supply loop belong only to this line.
			BulkReductionXml  = new HashMap<String, YFCDocument>(); 
			BulkReductionAdditionalOrderXml  = new HashMap<String, YFCDocument>();

			// Demand is only the added quantity: with 10 in the input and 6 stored,
			// currentDemandQty and olQty both become 4. A PrimeLineNo missing from the stored
			// order keeps its full input quantity as demand while olQty stays 0.
			double currentDemandQty = Double.parseDouble(orderLineEle.getAttribute("OrderedQty"));
			String primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
			if(getOrdDtlshm.containsKey(primeLineNo)){
				getOrdDtlsQty = Double.parseDouble(getOrdDtlshm.get(primeLineNo));			
				currentDemandQty = currentDemandQty - getOrdDtlsQty;			
				olQty = currentDemandQty;
			}

			String itemID = orderLineEle.getChildElement("Item").getAttribute("ItemID");
			String productClass = orderLineEle.getChildElement("Item").getAttribute("ProductClass");
			String unitOfMeasure = orderLineEle.getChildElement("Item").getAttribute("UnitOfMeasure");

			// Passes the item key and enterprise to getFenlatiaSupplyDates; the result is read as
			// EXTNFenlatiaSupplyDates children of its root element.
			Document docOutGetSupplyDates = beforeOrderUE.getFenlatiaSupplyDates(env, itemID, productClass, unitOfMeasure, enterpriseCode);

			System.out.println("*Out from GetFenlatiaSupplyDatesList*");						
			System.out.println(XMLUtil.getXMLString(docOutGetSupplyDates));

			log.debug("**Output to GetFenlatiaSupplyDatesList**");					
			log.debug(XMLUtil.getXMLString(docOutGetSupplyDates));					

			YFCElement elemOutGetSupplyDates = YFCDocument.getDocumentFor(docOutGetSupplyDates).getDocumentElement();

			YFCIterable<YFCElement> elemOutGetSupplyDatesList = elemOutGetSupplyDates.getChildren("EXTNFenlatiaSupplyDates");

			ArrayList<YFCElement> elemGetSupplyDatesList = new ArrayList<YFCElement>();

			double padQty;

			// Only records with a positive PADQuantity are kept, so exhausted supply never enters
			// the allocation loop.
			if(elemOutGetSupplyDatesList != null){
				for (YFCElement eleGetSupplyDatesList : elemOutGetSupplyDatesList) 
				{
					// Check for only those lines with pad qty > 0 
					padQty = Double.parseDouble(eleGetSupplyDatesList.getAttribute("PADQuantity"));
					if(padQty > 0){
						elemGetSupplyDatesList.add(eleGetSupplyDatesList);								  
					}
				}
			}
			// Puts the earliest ProductAvailDate first, so demand is taken from the earliest
			// available supply.
			Collections.sort(elemGetSupplyDatesList, new ProductAvailableDateComparator());

			// loop through the sorted supply dates until an additional order has been prepared
			int listSize = elemGetSupplyDatesList.size();		

			YFCElement currGetSupplyDatesListElem = null;

			double availableBulkQuantity = 0.0;
			double origAvailableBulkQuantity = 0.0;
			double bulkDecrementedQty = 0;
			ArrayList<YFCElement> eleExtnBulkOrderDemandConsumedList = new ArrayList<YFCElement>();

			// isAddlSupplyDatesReqd turns true once demand reaches zero; the next record visited
			// becomes the additional order and stopSupplyDatesLoop ends the loop, so at most one
			// record is read past full consumption.
			boolean isAddlSupplyDatesReqd = false;
			boolean stopSupplyDatesLoop = false;

			// Trace with sorted PAD quantities 3, 5, 2 for the same item and demand 4: record 1
			// gives 3 (demand 1, remaining 0), record 2 gives 1 (demand 0, remaining 4), and
			// record 3 becomes the additional order with its full 2 before the loop stops.
			for (int i=0; i< listSize &&  !stopSupplyDatesLoop; i++) {

				currGetSupplyDatesListElem = elemGetSupplyDatesList.get(i);		
				log.debug("GetSupplyDatesList - OrderLine: " + currGetSupplyDatesListElem);	
				String bulkFenlatiaSupplyDatesKey = currGetSupplyDatesListElem.getAttribute("FenlatiaSupplyDatesKey");
				String bulkLineOHK = currGetSupplyDatesListElem.getAttribute("OrderHeaderKey");
				String bulkEntCode = currGetSupplyDatesListElem.getAttribute("EnterpriseCode");
				String bulkLineOrdLineKey = currGetSupplyDatesListElem.getAttribute("OrderLineKey");
				String bulkLineItemID = currGetSupplyDatesListElem.getAttribute("ItemID");

				// Keeps the record's quantity before consumption; it yields bulkDecrementedQty
				// and, for an additional order, the full quantity offered.
				origAvailableBulkQuantity = Double.parseDouble(currGetSupplyDatesListElem.getAttribute("PADQuantity"));
				System.out.println("Value of PADQty before if condition for PADQty zero check - "+ origAvailableBulkQuantity);

				// if bulkline itemid equal to liverdr itemid then execute only if isAddlSupplyDatesReqd is false
				if(bulkLineItemID.equalsIgnoreCase(itemID) && !isAddlSupplyDatesReqd){
					System.out.println("Value of PADQty inside if condition for PADQty zero check - "+ origAvailableBulkQuantity);
					//prepare xml for EXTNBulkOrderDemandConsumed insertion					

					YFCDocument extnBulkOrderDemandConsumedDoc = YFCDocument.createDocument("EXTNBulkOrderDemandConsumed");  
					YFCElement eleExtnBulkOrderDemandConsumed = extnBulkOrderDemandConsumedDoc.getDocumentElement();

					availableBulkQuantity = Double.parseDouble(currGetSupplyDatesListElem.getAttribute("PADQuantity"));

					System.out.println("Available bulk ----" +availableBulkQuantity);


					// Full cover: the record absorbs the remaining demand, so bulkDecrementedQty
					// is what it gave up; 5 available against demand 1 leaves 4 and records 1 as
					// decremented. The in-memory record's PADQuantity is set to currentDemandQty,
					// which is 0 here.
					if(availableBulkQuantity >= currentDemandQty){

						availableBulkQuantity = availableBulkQuantity - currentDemandQty;
						currentDemandQty = 0;									 
						currGetSupplyDatesListElem.setAttribute("PADQuantity", Double.toString(currentDemandQty));

						log.debug("*currentDemandQty*"+ currentDemandQty);
						log.debug("*remainingBulkScheduledqty*" + availableBulkQuantity);

						System.out.println("*currentDemandQty*"+ currentDemandQty);
						System.out.println("*remainingBulkScheduledqty*" + availableBulkQuantity);

						bulkDecrementedQty = origAvailableBulkQuantity - availableBulkQuantity;
						System.out.println("availableqty >> currentdemand - AvalQty : bulkDecrementedQty"+availableBulkQuantity+" : "+bulkDecrementedQty);
					}
					else{						
						// Partial cover: the record is emptied and the rest carries to the next
						// record; 3 available against demand 4 leaves demand 1 and records 3 as
						// decremented.
						currentDemandQty = currentDemandQty - availableBulkQuantity;						
						availableBulkQuantity = 0;

						log.debug("*currentDemandQty*"+ currentDemandQty);
						log.debug("*remainingBulkScheduledqty*" + availableBulkQuantity);

						System.out.println("*currentDemandQty*"+ currentDemandQty);
						System.out.println("*remainingBulkScheduledqty*" + availableBulkQuantity);
						bulkDecrementedQty = origAvailableBulkQuantity;
						System.out.println("availableqty << currentdemand - AvalQty : bulkDecrementedQty"+availableBulkQuantity+" : "+ bulkDecrementedQty);
					}

					log.debug("New Qty for Bulk Order Line: " + availableBulkQuantity);
					log.debug("Balance undecremented quantity on TO: " + currentDemandQty);

					// DemandConsumedSequence is the record's 1-based position in the sorted list,
					// and positions of records skipped for another item are counted too, so the
					// sequence can have gaps.
					int offset=1;

					log.debug("****Create Hashmap for EXTN_BLK_ORDER_DECREMENT Table****");

					// One demand-consumed record per bulk line touched, tying the bulk order line
					// to the live order's PrimeLineNo and the quantity taken from it.
					eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderHeaderKey", bulkLineOHK);
					eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderLineKey", bulkLineOrdLineKey);
					eleExtnBulkOrderDemandConsumed.setAttribute("LiveOrderPrimeLineNo", primeLineNo);
					eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumed", bulkDecrementedQty);							
					eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumedSequence", i+offset);

					eleExtnBulkOrderDemandConsumedList.add(eleExtnBulkOrderDemandConsumed);

					System.out.println("ExtnBulkOrderDemandConsumed xml --  "+ XMLUtil.getXMLString(eleExtnBulkOrderDemandConsumed.getOwnerDocument().getDocument()));


					log.debug("***************Prepare changeOrder Input XML***************");
					// Keyed by the trimmed bulk OrderHeaderKey, so several supply records of one
					// bulk order fold into a single changeOrder document with one OrderLine each.
					if (!BulkReductionXml.containsKey(bulkLineOHK.trim())) 
					{

						// The first record of a bulk order sets the header, including the reason
						// code and a reason text naming the live order.
						YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");  

						YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();	

						changeOrdEle.setAttribute("DocumentType", "0001");  
						changeOrdEle.setAttribute("OrderHeaderKey", bulkLineOHK); 
						changeOrdEle.setAttribute("EnterpriseCode", bulkEntCode); 

						changeOrdEle.setAttribute("ModificationReasonCode", "ECOMM_BULK_DECREMENT");  
						changeOrdEle.setAttribute("ModificationReasonText", "Decremented for Live Order: "+orderNo);

						changeOrdEle.setAttribute("BuyerOrganizationCode", currGetSupplyDatesListElem.getAttribute("BuyerOrganizationCode"));

						changeOrdEle.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);						
						// Header PADQuantity and the line's OrderedQty both become the record's
						// remaining quantity, such as 4 after 1 of 5 is taken, or 0 when the
						// record is emptied.
						changeOrdEle.setAttribute("PADQuantity", availableBulkQuantity);						
						changeOrdEle.setAttribute("BulkOrderDecrementedQty",bulkDecrementedQty);
						changeOrdEle.setAttribute("IsAdditionalBulkOrder",  "N");

						YFCElement ordLineEle = changeOrdEle.createChild("OrderLines").createChild("OrderLine");
						ordLineEle.setAttribute("OrderLineKey", bulkLineOrdLineKey);
						ordLineEle.setAttribute("OrderedQty", availableBulkQuantity);
						ordLineEle.setAttribute("ShipNode", currGetSupplyDatesListElem.getAttribute("PADShipNode"));
						// shipNode is overwritten by every record handled, so the value passed on
						// after the loop is that of the last record, the additional order
						// included.
						shipNode =  currGetSupplyDatesListElem.getAttribute("PADShipNode");

						YFCElement ordLineItemEle = ordLineEle.createChild("Item");
						ordLineItemEle.setAttribute("ItemID", itemID);
						ordLineItemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
						ordLineItemEle.setAttribute("ProductClass", productClass);

						YFCElement EXTNFenlatiaSupplyDates = ordLineEle.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList").createChild("EXTNFenlatiaSupplyDates");	
						// Only the line that creates a bulk order's document marks its supply
						// record with Action Reset; lines appended later carry the key and
						// quantity without it.
						EXTNFenlatiaSupplyDates.setAttribute("Action", "Reset");
						EXTNFenlatiaSupplyDates.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);	
						EXTNFenlatiaSupplyDates.setAttribute("PADQuantity", availableBulkQuantity);	
						BulkReductionXml.put(bulkLineOHK.trim(), changeOrdDoc);

						System.out.println("BulkReductionXML doesnt have OHK in map-- XML ----   "+ XMLUtil.getXMLString(changeOrdDoc.getDocument()));
					}
					else if (BulkReductionXml.containsKey(bulkLineOHK.trim())) 
					{
						
						// A later record of the same bulk order overwrites the header
						// FenlatiaSupplyDatesKey and PADQuantity with its own values and appends a
						// further OrderLine.
						YFCDocument bulkDecrementXML = BulkReductionXml.get(bulkLineOHK.trim());

						YFCElement eleInXml = bulkDecrementXML.getDocumentElement();	

						eleInXml.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);						
						eleInXml.setAttribute("PADQuantity", availableBulkQuantity);						
						// BulkOrderDecrementedQty stays that of the first bulk line, the line the change decrements by it
						eleInXml.setAttribute("IsAdditionalBulkOrder",  "N");
						
						YFCElement ordLinesEle = eleInXml.getChildElement("OrderLines");

						YFCElement ordLineEle = ordLinesEle.createChild("OrderLine");
						ordLineEle.setAttribute("OrderLineKey", bulkLineOrdLineKey);
						ordLineEle.setAttribute("OrderedQty", availableBulkQuantity);
						ordLineEle.setAttribute("ShipNode", currGetSupplyDatesListElem.getAttribute("PADShipNode"));
						shipNode = currGetSupplyDatesListElem.getAttribute("PADShipNode");

						YFCElement ordLineItemEle = ordLineEle.createChild("Item");
						ordLineItemEle.setAttribute("ItemID", itemID);
						ordLineItemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
						ordLineItemEle.setAttribute("ProductClass", productClass);

						YFCElement EXTNFenlatiaSupplyDates = ordLineEle.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList").createChild("EXTNFenlatiaSupplyDates");	
						EXTNFenlatiaSupplyDates.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);	
						EXTNFenlatiaSupplyDates.setAttribute("PADQuantity", availableBulkQuantity);	

						// Puts back the same document object already held under this key.
						BulkReductionXml.put(bulkLineOHK.trim(), bulkDecrementXML); 

						System.out.println("BulkReductionXML already present in map-- XML ----   "+ XMLUtil.getXMLString(eleInXml.getOwnerDocument().getDocument()));
					}
				}
				else if(isAddlSupplyDatesReqd)
				{
					// demand already fulfilled: prepare the additional order from the next supply date and stop
					YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");  

					YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();	

					changeOrdEle.setAttribute("DocumentType", "0001");  
					changeOrdEle.setAttribute("OrderHeaderKey", bulkLineOHK); 
					changeOrdEle.setAttribute("EnterpriseCode", bulkEntCode); 

					changeOrdEle.setAttribute("ModificationReasonCode", "ECOMM_BULK_DECREMENT");  
					changeOrdEle.setAttribute("ModificationReasonText", "Decremented for Live Order: "+orderNo);

					changeOrdEle.setAttribute("BuyerOrganizationCode", currGetSupplyDatesListElem.getAttribute("BuyerOrganizationCode"));					
					changeOrdEle.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);						
					// The additional order carries the record's untouched quantity as both
					// PADQuantity and OrderedQty, with no Extn supply-date element and no
					// demand-consumed record. This branch does not compare items, so whichever
					// record follows full consumption is used.
					changeOrdEle.setAttribute("PADQuantity",origAvailableBulkQuantity);						

					YFCElement ordLineEle = changeOrdEle.createChild("OrderLines").createChild("OrderLine");
					ordLineEle.setAttribute("OrderLineKey", bulkLineOrdLineKey);
					ordLineEle.setAttribute("OrderedQty", origAvailableBulkQuantity);
					ordLineEle.setAttribute("ShipNode", currGetSupplyDatesListElem.getAttribute("PADShipNode"));
					shipNode =  currGetSupplyDatesListElem.getAttribute("PADShipNode");

					YFCElement ordLineItemEle = ordLineEle.createChild("Item");
					ordLineItemEle.setAttribute("ItemID", itemID);
					ordLineItemEle.setAttribute("UnitOfMeasure", unitOfMeasure);
					ordLineItemEle.setAttribute("ProductClass", productClass);


					// A fixed key, since a live line has at most one additional order; it is read
					// back by the same key after the loop.
					BulkReductionAdditionalOrderXml.put("AdditionalOrder", changeOrdDoc);
					System.out.println("Additional Order inside supply dates loop -  "+ XMLUtil.getXMLString(changeOrdDoc.getDocument()));
					stopSupplyDatesLoop = true;
				}
				// Checked after every record, so the branch switch happens right after the record
				// that brings demand to exactly zero.
				if(currentDemandQty == 0){
					System.out.println("inside if currentDemandQty is 0 condition");
					isAddlSupplyDatesReqd = true; 
				}

			}

			// Stored even when the list is empty, so every input PrimeLineNo has an entry in the
			// saved map.
			hmExtnBulkOrderDemandConsumed.put(primeLineNo, eleExtnBulkOrderDemandConsumedList);

			// The TreeSet orders bulk OrderHeaderKeys as strings, which fixes the call order and
			// which key gets olQty; every other key is passed 0.00.
			SortedSet<String> keys = new TreeSet<String>(BulkReductionXml.keySet());
			for (String key : keys) 
			{

				YFCDocument changeOrdDoc = BulkReductionXml.get(key);

				// The same additional order, if any, is passed with each bulk order's change
				// document.
				YFCDocument changeOrdAddlDoc = BulkReductionAdditionalOrderXml.get("AdditionalOrder");
				if (changeOrdAddlDoc!= null) {
					System.out.println("Additional Order inside Sorted treeset loop -  "+ XMLUtil.getXMLString(changeOrdAddlDoc.getDocument()));
				}

				// Execute changeOrder and update Extn_FenlatiaDates - replacing existing Quantity with availableQty
				beforeOrderUE.changeOrderAndUpdateExtnFenlatiaSupplyForBulk(env, changeOrdDoc, hmExtnBulkOrderDemandConsumed, changeOrdAddlDoc, primeLineNo, itemID, unitOfMeasure, productClass, shipNode, enterpriseCode,key.equals(keys.first()) ? olQty : 0.00);
			}
			log.endTimer("Ending bulkDecrement");

		}

		/** Add the demand consumed entries in txn object
		 * These are used after change order is completed
		 **/		

		env.setTxnObject("EXTN_BULK_DECREMENT_TXN_OBJ", hmExtnBulkOrderDemandConsumed);
		
		// Runs after all bulk changes and reuses the stored-quantity map, so only each line's
		// added quantity is reserved.
		YFCDocument reservations = reserveAvailableInventory(env, inDoc, getOrdDtlshm);
		
		// The reservations are added through a YFCDocument view of inDoc, and inDoc is what this
		// method returns.
		inDoc = appendOrderLineReservations(inDoc, reservations);
		System.out.println("Returning order xml from bulk decrement class"+ XMLUtil.getXMLString(inDoc));
		return inDoc;

	}
	
	
	/**
	 * Builds one Promise covering every input line with added quantity, with the OrderNo as
	 * ReservationID, and returns the reserveAvailableInventory output as is.
	 */
	private YFCDocument reserveAvailableInventory(YFSEnvironment env, Document inDoc, HashMap<String,String> getOrdDtlshm) throws Exception
	{
		YFCDocument inXml = YFCDocument.getDocumentFor(inDoc);
		YFCElement inEle = inXml.getDocumentElement();
		String strExpirationTime;
		// Expiry is two hours from now in the JVM's default time zone, formatted with no zone
		// offset; a call at 13:15 gives 15:15, and one at 23:00 rolls to 01:00 the next day.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, 2);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		strExpirationTime = dateFormat.format(cal.getTime());
		
		
		log.debug("EcomBulkDecrement:: Input XML to reserveAvailableInventory() method: " + inXml);
		
		log.debug("Prepare input to reserveAvailableInventory");
		
		YFCDocument resAvailInv = YFCDocument.createDocument("Promise");
		
		YFCElement promiseElem = resAvailInv.getDocumentElement();
		promiseElem.setAttribute("OrganizationCode", inEle.getAttribute("EnterpriseCode"));
		promiseElem.setAttribute("CheckInventory", "Y");
		
		YFCElement reservParams = promiseElem.createChild("ReservationParameters");
		
		reservParams.setAttribute("ReservationID", inEle.getAttribute("OrderNo"));
		reservParams.setAttribute("ExpirationDate", strExpirationTime);
		
		
		YFCElement promiseLines = promiseElem.createChild("PromiseLines");
		
		YFCNodeList<YFCElement> orderLineEleList = null;
		YFCElement promiseLineEle;
		double qtyToReserve;

		// get order lines	
		orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",inEle);
		
		// Loop through each order line
				for (YFCElement orderLineEle : orderLineEleList) {	
					
					
					
					String primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
					qtyToReserve = Double.parseDouble(orderLineEle.getAttribute("OrderedQty"));
										
					// Stored lines reserve only the increase: input 10 against stored 6 requests
					// 4.0, while input 6 or less against stored 6 adds no PromiseLine. New lines
					// request their full input quantity.
					if(getOrdDtlshm.containsKey(primeLineNo)){
						
						double getOrdDtlsQty = Double.parseDouble(getOrdDtlshm.get(primeLineNo));
						qtyToReserve = qtyToReserve - getOrdDtlsQty;								
						if(qtyToReserve <= 0){
							continue;
						}
					}
					
					promiseLineEle = promiseLines.createChild("PromiseLine");
					// LineId carries the PrimeLineNo so appendOrderLineReservations can match
					// reservations back to order lines.
					promiseLineEle.setAttribute("LineId", orderLineEle.getAttribute("PrimeLineNo"));
					promiseLineEle.setAttribute("ItemID", orderLineEle.getChildElement("Item").getAttribute("ItemID"));
					promiseLineEle.setAttribute("UnitOfMeasure",orderLineEle.getChildElement("Item").getAttribute("UnitOfMeasure"));
					promiseLineEle.setAttribute("ProductClass", orderLineEle.getChildElement("Item").getAttribute("ProductClass"));					
					promiseLineEle.setAttribute("RequiredQty", Double.toString(qtyToReserve));					
				}
		
				log.debug("Input to reserveAvailableInventory:----"+XMLUtil.getXMLString(promiseElem.getOwnerDocument().getDocument()));
				
				// Unlike getOrderDetails above, no template document is passed here.
				Document outputReserveAvailInv = CommonUtil.invoke(env, "reserveAvailableInventory",resAvailInv.getDocument());
				YFCDocument outReserveAvailInv = YFCDocument.getDocumentFor(outputReserveAvailInv);
				return outReserveAvailInv;
				
	}
	
	
	/**
	 * Copies each promise line's reservations onto the input order line with the same PrimeLineNo,
	 * mapping ReservedQty to Quantity, ShipNode to Node and ShipDate to RequestedReservationDate,
	 * with DemandType OPEN_ORDER.
	 */
	private Document appendOrderLineReservations(Document inDoc, YFCDocument reservations) throws Exception 
	{ 
		
		YFCDocument inXml = YFCDocument.getDocumentFor(inDoc);
		
		YFCElement inEle = inXml.getDocumentElement();
			
		log.debug("EcomBulkDecrement:: Input XML to bulkDecrement(): " + inXml);
		
		YFCNodeList<YFCElement> orderLineEleList = null;
		
		// get order lines	
		orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",inEle);
		
		
		YFCElement promiseHeader = reservations.getDocumentElement();
		YFCNodeList<YFCElement> promiseLineEleList = null;
		// Reads promise lines under a PromiseHeader root element of the reservation output.
		promiseLineEleList = YXPath.getYFCNodeList("/PromiseHeader/PromiseLines/PromiseLine", promiseHeader);
		
		
		// Loop through each order line
				for (YFCElement orderLineEle : orderLineEleList) {	
					
					String primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
					// Added to every order line, so a line that reserved nothing, such as one with
					// no added quantity, gets an empty OrderLineReservations element.
					YFCElement orderLineReservations = orderLineEle.createChild("OrderLineReservations");
					
					//loop on promiseline
					for (YFCElement promiseLineEle : promiseLineEleList)
					{
						String promiseLineId = promiseLineEle.getAttribute("LineId");
						
						// Objects.equals accepts a null LineId or PrimeLineNo, and two nulls count
						// as a match.
						if(Objects.equals(promiseLineId, primeLineNo)){
							YFCNodeList<YFCElement> promiseLineReservations = null;
							// Queries again from the PromiseHeader root by LineId instead of
							// reading this promise line's children; the LineId value goes between
							// single quotes in the expression.
							promiseLineReservations = YXPath.getYFCNodeList("/PromiseHeader/PromiseLines/PromiseLine[@LineId='"+promiseLineId+"']/Reservations/Reservation", promiseHeader);
							if(promiseLineReservations != null){
								for (YFCElement promiseLineReservation : promiseLineReservations) {
									YFCElement orderLineReservation = orderLineReservations.createChild("OrderLineReservation");
									orderLineReservation.setAttribute("ItemID", promiseLineReservation.getAttribute("ItemID"));
									orderLineReservation.setAttribute("UnitOfMeasure", promiseLineReservation.getAttribute("UnitOfMeasure"));
									orderLineReservation.setAttribute("ProductClass", promiseLineReservation.getAttribute("ProductClass"));
									// ReservedQty is parsed to a double, so a non-numeric value
									// throws NumberFormatException and ends the method.
									orderLineReservation.setAttribute("Quantity",Double.parseDouble(promiseLineReservation.getAttribute("ReservedQty")));
									orderLineReservation.setAttribute("ReservationID", promiseLineReservation.getAttribute("ReservationID"));
									orderLineReservation.setAttribute("Node", promiseLineReservation.getAttribute("ShipNode"));
									orderLineReservation.setAttribute("DemandType", "OPEN_ORDER");
									orderLineReservation.setAttribute("RequestedReservationDate", promiseLineReservation.getAttribute("ShipDate"));
									
								}
							}
						}
						
					}
				}
				
				
		log.debug("REturning xml inside appending orderlinereservations element" + XMLUtil.getXMLString(inDoc));
		
		
		return inDoc;
	}
	
	

	/**
	 * Orders supply records by ProductAvailDate, parsed with the pattern yyyy-MM-dd, so any time
	 * part after the date is ignored; as an inner class it uses the outer class's logger.
	 */
	private class ProductAvailableDateComparator implements Comparator<YFCElement>{

		@Override
		public int compare(YFCElement demand1, YFCElement demand2) {	
			log.debug("**ProductAvailableDateComparator**");			
			SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");
			int result = 0;
			// If either date fails to parse, the stack trace is printed and 0 is returned, so the
			// pair counts as equal and the stable Collections.sort keeps their fetched order.
			try {
				Date prodAvailableDate1 =  sdatef.parse(demand1.getAttribute("ProductAvailDate"));
				log.debug("**ProductAvailDate1**"+prodAvailableDate1);
				Date prodAvailableDate2 =  sdatef.parse(demand2.getAttribute("ProductAvailDate"));
				log.debug("**ProductAvailDate2**"+prodAvailableDate2);
				log.debug("**result**"+result);

				result = prodAvailableDate1.compareTo(prodAvailableDate2);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			return result;
		}
	}
}
