/*
 * Takes quantity for a live order's lines out of bulk order supply, then reserves inventory and
 * returns the order with reservation details added. For each order line,
 * bulkOrderDecrementAndReserve gets the item's supply-date records that still have a positive PAD
 * quantity and sorts them earliest first. It then consumes the line's quantity from them in that
 * order, building one change order per bulk order header key, plus at most one additional change
 * order for the first record reached after the demand is met. Each header's change order goes to
 * changeOrderAndUpdateExtnFenlatiaSupplyForBulk, which reads the bulk line, creates or adds to an
 * unprocessed decrement record, and calls changeOrder. Demand-consumed elements are gathered per
 * live prime line number in one map, which both methods fill and which is then stored on the
 * environment. Last, reserveAvailableInventory asks for reservations and
 * appendOrderLineReservations copies them onto the order lines.
 */
package com.jalleno.oms.order.userexit;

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
 * Holds no state apart from the static logger, so every method works only from its arguments and
 * the environment.
 */
public class TWCCBeforeCreateChangeOrderUserExitBulkDecrement
{

	/**
	 * Sorts supply-date elements by ProductAvailDate so the earliest available supply comes first
	 * and is consumed first.
	 */
	private	class ProductAvailableDateComparator implements	Comparator<YFCElement>
	{

		@Override
		public int compare(final YFCElement demand1, final YFCElement demand2)
		{
			log.debug("**ProductAvailableDateComparator**");

			// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
			// The pattern has day precision, so two records on the same day compare equal whatever
			// their times.
			SimpleDateFormat sdatef= new SimpleDateFormat("yyyy-MM-dd");
			int result = 0;
			try
			{
				Date prodAvailableDate1 = sdatef.parse(demand1.getAttribute("ProductAvailDate"));
				log.debug("**ProductAvailDate1**"+prodAvailableDate1);
				Date prodAvailableDate2 = sdatef.parse(demand2.getAttribute("ProductAvailDate"));
				log.debug("**ProductAvailDate2**"+prodAvailableDate2);

				log.debug("**result**"+result);

				// Negative when the first date is earlier, so Collections.sort puts dates in
				// ascending order, for example 03-01 before 03-05.
				result = prodAvailableDate1.compareTo(prodAvailableDate2);
				return result;
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparsable date makes the pair compare equal. Collections.sort is stable, so
				// such elements keep their fetched order relative to each other.
				return 0;
			}
		}
	}

	/**
	 * Shared by the inner comparator and all methods for debug output and the bulk decrement
	 * timer.
	 */
	private	static final YFCLogCategory	log = YFCLogCategory.instance(TWCCBeforeCreateChangeOrderUserExitBulkDecrement.class);

	/**
	 * Returns the input order. On the decrement path, it is returned after reservation elements
	 * are appended to its lines.
	 */
	Document	bulkOrderDecrementAndReserve(final YFSEnvironment env,	Document	inDoc)throws	Exception
	{
		log.debug("INSIDE beforeCreateOrderUE BulkDecrement OF TWCC:::::"	+ XMLUtil.getXMLString(inDoc));
		log.beginTimer("Starting bulkDecrement");

		// When XMLUtil.isVoid reports the input as not void, only a small header (enterprise code,
		// order number, document type) goes to the sync service, and the input is returned as it
		// came. The decrement loop and reservation below run only in the other case.
		if (!XMLUtil.isVoid(inDoc))
		{
			YFCDocument	inXml = YFCDocument.getDocumentFor(inDoc);
			YFCElement	inEle = inXml.getDocumentElement();
			String orderNo = inEle.getAttribute("OrderNo");

			YFCDocument bulkInputDoc = YFCDocument.createDocument("Order");
			YFCElement bulkInputEle = bulkInputDoc.getDocumentElement();
			bulkInputEle.setAttribute("EnterpriseCode", "FENLATIA_CAN_ECOM ");
			bulkInputEle.setAttribute("OrderNo", String.valueOf(orderNo));
			bulkInputEle.setAttribute("DocumentType", "0001");
			Document indocBulk = bulkInputDoc.getDocument();
			CommonUtil.invokeService(env,	"CreateFenlatiaBulkDecrementSync",	indocBulk);
			return inDoc;

		}
		YFCDocument	inXml	= YFCDocument.getDocumentFor(inDoc);
		YFCElement	inEle	= inXml.getDocumentElement();

		log.debug("EcomBulkDecrement:: Input XML to bulkDecrement(): "	+	inXml);
		log.debug("Input to beforeCreateOrder userexit - "	+	XMLUtil.getXMLString(inXml.getDocument()));
		YFCNodeList<YFCElement> orderLineEleList	= null;

		// Each OrderLine under OrderLines goes through the decrement loop once, in document order.
		orderLineEleList	=	YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",	inEle);
		String	enterpriseCode	=	inEle.getAttribute("EnterpriseCode");
		String	orderNo =	inEle.getAttribute("OrderNo");
		HashMap<String, YFCDocument> BulkReductionXml = null;
		HashMap<String, YFCDocument> BulkReductionAdditionalOrderXml = null;
		// Lives across all order lines and is keyed by the live order's PrimeLineNo, so a repeated
		// prime line number replaces the earlier list. The change method may also add entries to
		// this same map before it is stored on the environment.
		HashMap<String, ArrayList<YFCElement>>	hmExtnBulkOrderDemandConsumed	= new HashMap<String, ArrayList<YFCElement>>();
		for	(YFCElement	orderLineEle:	orderLineEleList) {
			log.debug("OrderLine Element: "+	orderLineEle);
			// Both maps are rebuilt for every order line, so change orders built for one line are
			// never sent again for the next.
			BulkReductionXml	= new HashMap<String, YFCDocument>();
			BulkReductionAdditionalOrderXml	= new HashMap<String, YFCDocument>();
			// currentDemandQty is consumed record by record. olQty keeps the line's full
			// OrderedQty for the decrement record's adjusted quantity.
			double currentDemandQty = Double.parseDouble(orderLineEle.getAttribute("OrderedQty"));
			double olQty = currentDemandQty;
			String primeLineNo = orderLineEle.getAttribute("PrimeLineNo");
			String subLineNo = orderLineEle.getAttribute("SubLineNo");
			String itemID	=	orderLineEle.getChildElement("Item").getAttribute("ItemID");
			String productClass	=	orderLineEle.getChildElement("Item").getAttribute("ProductClass");
			String	unitOfMeasure	=	orderLineEle.getChildElement("Item").getAttribute("UnitOfMeasure");
			// Holds the ship node of the last record that built or extended a change order. If
			// none did, it stays null and the change method falls back to a default node.
			String shipnode = null;

			// Returns an empty EXTNFenlatiaSupplyDatesList when no common code is set up for the
			// enterprise, and then this line consumes nothing.
			Document	docOutGetSupplyDates	= getFenlatiaSupplyDates(env,	itemID,productClass,unitOfMeasure,enterpriseCode);
			log.debug("*Out from GetFenlatiaSupplyDatesList*");
			log.debug(XMLUtil.getXMLString(docOutGetSupplyDates));
			log.debug("**Output to GetFenlatiaSupplyDatesList**");
			log.debug(XMLUtil.getXMLString(docOutGetSupplyDates));

			YFCElement elemOutGetSupplyDates	= YFCDocument.getDocumentFor(docOutGetSupplyDates).getDocumentElement();

			YFCIterable<YFCElement>	elemOutGetSupplyDatesList	= elemOutGetSupplyDates.getChildren("EXTNFenlatiaSupplyDates");
			ArrayList<YFCElement>	elemGetSupplyDatesList	= new	ArrayList<YFCElement>();
			// Only records with PADQuantity above zero are kept. Zero or negative supply is never
			// offered for consumption.
			if (elemOutGetSupplyDatesList	!=	null)	{
				for	(YFCElement	eleGetSupplyDatesList	:	elemOutGetSupplyDatesList)	{
					double padQty	=	Double.parseDouble(eleGetSupplyDatesList.getAttribute("PADQuantity"));
					if	(padQty	>	0)	{
						elemGetSupplyDatesList.add(eleGetSupplyDatesList);
					}
				}
			}
			// Sorting the list based on ProductAvailableDate
			Collections.sort(elemGetSupplyDatesList,	new	ProductAvailableDateComparator());
			int listSize =	elemGetSupplyDatesList.size();
			YFCElement	currGetSupplyDatesListElem	=	null;
			double availableBulkQuantity = 0;
			double	origAvailableBulkQuantity	=	0;
			double bulkDecrementedQty = 0;
			ArrayList<YFCElement>	eleExtnBulkOrderDemandConsumedList	= new	ArrayList<YFCElement>();
			// Becomes true once demand reaches zero. The next record is then turned into the
			// additional order, and stopSupplyDatesLoop ends the loop after it.
			boolean	isAddlSupplyDatesReqd	=	false;
			boolean	stopSupplyDatesLoop	=	false;
			for	(int	i=0;	i<listSize	&&	!stopSupplyDatesLoop;	i++)	{
				currGetSupplyDatesListElem	= elemGetSupplyDatesList.get(i);
				log.debug("GetSupplyDatesList - OrderLine: "	+	currGetSupplyDatesListElem);
				String	bulkFenlatiaSupplyDatesKey	= currGetSupplyDatesListElem.getAttribute("FenlatiaSupplyDatesKey");
				String	bulkLineOHK	= currGetSupplyDatesListElem.getAttribute("OrderHeaderKey");
				String	bulkEntCode	= currGetSupplyDatesListElem.getAttribute("EnterpriseCode");
				String	bulkLineOrdLineKey	= currGetSupplyDatesListElem.getAttribute("OrderLineKey");
				String bulkLineItemID = currGetSupplyDatesListElem.getAttribute("ItemID");
				origAvailableBulkQuantity = Double.parseDouble(currGetSupplyDatesListElem	.getAttribute("PADQuantity"));
				log.debug("Value of PADQty before if condition for PADQty zero check - "+	origAvailableBulkQuantity);

				// Consumes only from records whose ItemID matches the line's item ignoring case,
				// and only while demand remains. A non-matching record met while demand remains is
				// skipped by both branches.
				if	(bulkLineItemID.equalsIgnoreCase(itemID) &&	!isAddlSupplyDatesReqd) {
					log.debug("Value of PADQty inside if condition for PADQty zero check - " + origAvailableBulkQuantity);
					YFCDocument extnBulkOrderDemandConsumedDoc	= YFCDocument.createDocument("EXTNBulkOrderDemandConsumed");
					YFCElement	eleExtnBulkOrderDemandConsumed	=	extnBulkOrderDemandConsumedDoc.getDocumentElement();
					availableBulkQuantity	= Double.parseDouble(currGetSupplyDatesListElem.getAttribute("PADQuantity"));
					log.debug("Available bulk ----"	+	availableBulkQuantity);
					log.debug("CurrentDemandQty ----"	+	currentDemandQty);

					// Example with PAD 10 and demand 4: available becomes 6, demand 0, decremented
					// 4. In the else branch with PAD 3 and demand 5: demand becomes 2, available
					// 0, decremented 3.
					if (availableBulkQuantity >= currentDemandQty) {
						log.debug("if(availableBulkQuantity >= currentDemandQty)");
						availableBulkQuantity = availableBulkQuantity - currentDemandQty;
						currentDemandQty = 0;
						currGetSupplyDatesListElem.setAttribute("PADQuantity",	Double.toString(currentDemandQty));
						log.debug("*currentDemandQty*"+	currentDemandQty);
						log.debug("*remainingBulkScheduledqty*"+	availableBulkQuantity);
						log.debug("*currentDemandQty*"+	currentDemandQty);
						log.debug("*remainingBulkScheduledqty*"+	availableBulkQuantity);

						// Equals the original demand here, because origAvailableBulkQuantity minus
						// the remainder is what was taken from this record.
						bulkDecrementedQty = origAvailableBulkQuantity - availableBulkQuantity;
						log.debug("availableqty >> currentdemand - AvalQty : bulkDecrementedQty"+	availableBulkQuantity+" : "+bulkDecrementedQty );
					} else {
						log.debug("else(availableBulkQuantity < currentDemandQty)");
						currentDemandQty = currentDemandQty - availableBulkQuantity;
						availableBulkQuantity = 0;
						log.debug("*currentDemandQty*"+	currentDemandQty);
						log.debug("*remainingBulkScheduledqty*"+	availableBulkQuantity);
						log.debug("*currentDemandQty*"+	currentDemandQty);
						log.debug("*remainingBulkScheduledqty*"+	availableBulkQuantity);
						bulkDecrementedQty = origAvailableBulkQuantity;
						log.debug("availableqty << currentdemand - AvalQty : bulkDecrementedQty"+	availableBulkQuantity+" : "+bulkDecrementedQty );
					}
					log.debug("New Qty for Bulk Order Line: "	+	availableBulkQuantity);
					log.debug("Balance undecremented quantity on TO: "	+	currentDemandQty);
					// DemandConsumedSequence is the record's position in the sorted, filtered list
					// plus one. If the first match is the third record, its sequence is 3, not 1.
					int	sequenceOffset	=	1;
					log.debug("****Create Hashmap for EXTN_BLK_ORDER_DECREMENT Table****");
					eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderHeaderKey",	bulkLineOHK);
					eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderLineKey",	bulkLineOrdLineKey);
					eleExtnBulkOrderDemandConsumed.setAttribute("LiveOrderPrimeLineNo", primeLineNo);
					// This element is kept in a list that is later stored under the live
					// PrimeLineNo in the shared map.
					eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumed",	bulkDecrementedQty);
					eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumedSequence", i+sequenceOffset);
					eleExtnBulkOrderDemandConsumedList.add(eleExtnBulkOrderDemandConsumed);
					log.debug("ExtnBulkOrderDemandConsumed xml --  "+XMLUtil.getXMLString(eleExtnBulkOrderDemandConsumed.getOwnerDocument().getDocument()) );

					log.debug("***************Prepare changeOrder Input XML***************");
					// The first record for a bulk header creates its change order document. Later
					// records for the same header add another OrderLine to that document instead
					// of creating a second one.
					if(!BulkReductionXml.containsKey(bulkLineOHK.trim()))
					{
						log.debug("Inside if (!BulkReductionXml.containsKey(bulkLineOHK.trim()))");
						log.debug("BulkLineOHK"+bulkLineOHK.trim());
						YFCDocument	changeOrdDoc	= YFCDocument.createDocument("Order");
						YFCElement	changeOrdEle	= changeOrdDoc.getDocumentElement();
						changeOrdEle.setAttribute("DocumentType",	"0001");
						changeOrdEle.setAttribute("OrderHeaderKey",	bulkLineOHK);
						changeOrdEle.setAttribute("EnterpriseCode",	bulkEntCode);
						changeOrdEle.setAttribute("ModificationReasonCode",	"ECOMM_BULK_DECREMENT");
						changeOrdEle.setAttribute("ModificationReasonText", "Decremented for Live Order: "	+	orderNo);
						changeOrdEle.setAttribute("BuyerOrganizationCode",
								currGetSupplyDatesListElem	.getAttribute("BuyerOrganizationCode"));
						changeOrdEle.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);
						// The header carries the remaining supply and the decremented quantity.
						// The change method later reads BulkOrderDecrementedQty from this header
						// to decide how to reduce the bulk line.
						changeOrdEle.setAttribute("PADQuantity", availableBulkQuantity);
						changeOrdEle.setAttribute("BulkOrderDecrementedQty", bulkDecrementedQty);
						changeOrdEle.setAttribute("IsAdditionalBulkOrder", "N");

						YFCElement	ordLineEle	= changeOrdEle.createChild("OrderLines").createChild("OrderLine");
						ordLineEle.setAttribute("OrderLineKey",	bulkLineOrdLineKey);
						ordLineEle.setAttribute("PrimeLineNo", primeLineNo);
						ordLineEle.setAttribute("SubLineNo", subLineNo);
						// OrderedQty starts as the remaining supply. The change method later
						// overwrites it on the first OrderLine before calling changeOrder.
						ordLineEle.setAttribute("OrderedQty", availableBulkQuantity);
						ordLineEle.setAttribute("ShipNode",	currGetSupplyDatesListElem.getAttribute(	"PADShipNode"));
						shipnode = currGetSupplyDatesListElem.getAttribute(	"PADShipNode");
						YFCElement	ordLineItemEle	= ordLineEle.createChild("Item");
						ordLineItemEle.setAttribute("ItemID",	itemID);
						ordLineItemEle.setAttribute("UnitOfMeasure",unitOfMeasure);
						ordLineItemEle.setAttribute("ProductClass",	productClass);

						YFCElement	EXTNFenlatiaSupplyDates	= ordLineEle.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList");
						// Reset is Y and a supply entry is added only when some supply remains. A
						// fully consumed record therefore sends a reset list with no entries.
						EXTNFenlatiaSupplyDates.setAttribute("Reset","Y");
						if	(availableBulkQuantity !=	0 ) {
							YFCElement	EXTNFenlatiaSupplyDate	= EXTNFenlatiaSupplyDates.createChild("EXTNFenlatiaSupplyDates");
							EXTNFenlatiaSupplyDate.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
							EXTNFenlatiaSupplyDate.setAttribute("PADQuantity", availableBulkQuantity);
						}
						BulkReductionXml.put(bulkLineOHK.trim(), changeOrdDoc);
						log.debug("BulkReductionXML doesnt have OHK in map-- XML ----   "+XMLUtil.getXMLString(changeOrdDoc.getDocument()));
					}
					else
					{
						log.debug("Inside ELSE (!BulkReductionXml.containsKey(bulkLineOHK.trim()))");
						log.debug("BulkLineOHK"+bulkLineOHK.trim());
						YFCDocument	bulkDecrementXML =	BulkReductionXml.get(bulkLineOHK);
						YFCElement	eleInXml	=	bulkDecrementXML.getDocumentElement();
						// Header-level supply key, PAD and decremented quantity are overwritten
						// with this later record's values. Only the newest values for the header
						// reach the change method.
						eleInXml.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
						eleInXml.setAttribute("PADQuantity",availableBulkQuantity);
						eleInXml.setAttribute("BulkOrderDecrementedQty", bulkDecrementedQty);
						eleInXml.setAttribute("IsAdditionalBulkOrder", "N");
						YFCElement	ordLinesEle	= eleInXml.getChildElement("OrderLines");
						YFCElement	ordLineEle	= ordLinesEle.createChild("OrderLine");
						ordLineEle.setAttribute("OrderLineKey",	bulkLineOrdLineKey);
						ordLineEle.setAttribute("PrimeLineNo", primeLineNo);
						ordLineEle.setAttribute("SubLineNo", subLineNo);
						ordLineEle.setAttribute("OrderedQty", availableBulkQuantity);
						ordLineEle.setAttribute("ShipNode",	currGetSupplyDatesListElem.getAttribute("ShipNode"));
						shipnode = currGetSupplyDatesListElem.getAttribute(	"ShipNode");
						YFCElement	ordLineItemEle	= ordLineEle.createChild("Item");
						ordLineItemEle.setAttribute("ItemID",	itemID);
						ordLineItemEle.setAttribute("UnitOfMeasure",unitOfMeasure);
						ordLineItemEle.setAttribute("ProductClass",	productClass);

						YFCElement	EXTNFenlatiaSupplyDates	= ordLineEle.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList");
						EXTNFenlatiaSupplyDates.setAttribute("Reset","Y");
						if	(availableBulkQuantity !=	0 ) {
							YFCElement	EXTNFenlatiaSupplyDate	= EXTNFenlatiaSupplyDates.createChild("EXTNFenlatiaSupplyDates");
							EXTNFenlatiaSupplyDate.setAttribute("FenlatiaSupplyDatesKey",bulkFenlatiaSupplyDatesKey);
							EXTNFenlatiaSupplyDate.setAttribute("PADQuantity", availableBulkQuantity);
						}
						BulkReductionXml.put(bulkLineOHK, bulkDecrementXML);
						log.debug("BulkReductionXML already present in map-- XML ----   "+XMLUtil.getXMLString(eleInXml.getOwnerDocument().getDocument()));
					}
				} else if (isAddlSupplyDatesReqd) {
					YFCDocument	changeOrdDoc	= YFCDocument.createDocument("Order");
					YFCElement	changeOrdEle	= changeOrdDoc.getDocumentElement();
					changeOrdEle.setAttribute("DocumentType",	"0001");
					changeOrdEle.setAttribute("OrderHeaderKey",	bulkLineOHK);
					changeOrdEle.setAttribute("EnterpriseCode",	bulkEntCode);
					changeOrdEle.setAttribute("ModificationReasonCode",	"ECOMM_BULK_DECREMENT");
					changeOrdEle.setAttribute("ModificationReasonText", "Decremented for Live Order: "	+	orderNo);
					changeOrdEle.setAttribute("BuyerOrganizationCode",	currGetSupplyDatesListElem .getAttribute("BuyerOrganizationCode"));
					changeOrdEle.setAttribute("FenlatiaSupplyDatesKey", bulkFenlatiaSupplyDatesKey);
					changeOrdEle.setAttribute("PADQuantity", origAvailableBulkQuantity);

					YFCElement	ordLineEle	= changeOrdEle.createChild("OrderLines").createChild("OrderLine");
					ordLineEle.setAttribute("OrderLineKey",	bulkLineOrdLineKey);
					ordLineEle.setAttribute("OrderedQty", origAvailableBulkQuantity);
					ordLineEle.setAttribute("ShipNode",	currGetSupplyDatesListElem.getAttribute(	"PADShipNode"));
					shipnode = currGetSupplyDatesListElem.getAttribute(	"PADShipNode");

					YFCElement	ordLineItemEle	= ordLineEle.createChild("Item");
					ordLineItemEle.setAttribute("ItemID",	itemID);
					ordLineItemEle.setAttribute("UnitOfMeasure",unitOfMeasure);
					ordLineItemEle.setAttribute("ProductClass",	productClass);
					BulkReductionAdditionalOrderXml.put("AdditionalOrder",changeOrdDoc);
					log.debug("Additional Order inside supply dates loop -  "+XMLUtil.getXMLString(changeOrdDoc.getDocument()));
					// Ends the supply loop, so each order line yields at most one additional
					// order.
					stopSupplyDatesLoop=true;
				}
				// Checked after every record, so the record that brings demand to zero sets the
				// flag and the next record goes to the additional-order branch.
				if	(currentDemandQty	==	0) {
					log.debug("inside if currentDemandQty is 0 condition");
					isAddlSupplyDatesReqd	=	true;
				}
			}
			hmExtnBulkOrderDemandConsumed.put(primeLineNo, eleExtnBulkOrderDemandConsumedList);
			// TreeSet orders the header keys, so change orders are sent in a fixed lexical order
			// of OrderHeaderKey and not in HashMap order.
			SortedSet<String> keys = new TreeSet<String>(BulkReductionXml.keySet());
			// The line's full quantity goes only with the first header, and later headers get 0.
			// Example: a line of 5 split across two headers adds 5 and then 0 to the decrement
			// record.
			double adjustQty = olQty;
			for(String key : keys)
			{
				YFCDocument changeOrdDoc = BulkReductionXml.get(key);
				// The same additional order document, or null if none was built, is handed to
				// every header of this line.
				YFCDocument changeOrdAddlDoc = BulkReductionAdditionalOrderXml.get("AdditionalOrder");
				changeOrderAndUpdateExtnFenlatiaSupplyForBulk(env, changeOrdDoc, hmExtnBulkOrderDemandConsumed, changeOrdAddlDoc, primeLineNo, itemID,unitOfMeasure,productClass,shipnode,enterpriseCode,adjustQty);
				adjustQty = 0;
			}
			log.endTimer("Ending bulkDecrement");
		}
		// The map, with any entries the change method added, is left on the environment under this
		// key for later code in the same transaction.
		env.setTxnObject("EXTN_BULK_DECREMENT_TXN_OBJ", hmExtnBulkOrderDemandConsumed);

		// Reservation runs only after all decrements are done and uses the original order lines.
		// Its output is then merged back into the same input.
		YFCDocument	reservations	= reserveAvailableInventory(env, inDoc);
		inDoc	=	appendOrderLineReservations(inDoc, reservations);
		log.debug("Returning order xml from bulk decrement class"+ XMLUtil.getXMLString(inDoc));
		return	inDoc;
	}

	/**
	 * Builds a supply-date query from item, product class and unit of measure. The query runs only
	 * when a common code is set up for the enterprise.
	 */
	public	Document	getFenlatiaSupplyDates(final	YFSEnvironment	env, final	String itemID,final	String	productClass,final String	unitOfMeasure,final	String enterpriseCode)throws Exception{
		final	YFCElement	getSupplyDatesElem =	YFCDocument.createDocument("EXTNFenlatiaSupplyDates").getDocumentElement();
		getSupplyDatesElem.setAttribute("ItemID",itemID);
		getSupplyDatesElem.setAttribute("ProductClass",	productClass);
		getSupplyDatesElem.setAttribute("UnitOfMeasure", unitOfMeasure);

		// Looks up a code of this type under organization DEFAULT, with the enterprise code as
		// CodeValue. Only the first CommonCode returned is used.
		Document commonCodeListOut =	callGetCommonCodeList(env,"DEFAULT",	"GET_CAR_SUPPLY_DATES", enterpriseCode);
		YFCElement	commonCodeListOutputElem	=	YFCDocument.getDocumentFor(commonCodeListOut).getDocumentElement();
		YFCElement	commonCodeElem	=	commonCodeListOutputElem.getChildElement("CommonCode");

		if (commonCodeElem !=	null	&& !("").equals(commonCodeElem)) {
			// The code's trimmed long description becomes the BuyerOrganizationCode filter. It is
			// left off when the attribute is null.
			String	buyerOrganizationCode	= commonCodeElem.getAttribute("CodeLongDescription");
			if	(buyerOrganizationCode	!=	null) {
				buyerOrganizationCode = buyerOrganizationCode.trim();
				getSupplyDatesElem.setAttribute("BuyerOrganizationCode", buyerOrganizationCode);
			}
			// Two specific enterprise codes are translated to another enterprise code for the
			// query. Any other value leaves EnterpriseCode off the query.
			if	(("FENLATIA_CAN_ECOM").equals(enterpriseCode)) {
				getSupplyDatesElem.setAttribute("EnterpriseCode",	"FENLATIA_CAN_ENT");
			} else if	(("FENLATIA_CHN_ECOM").equals(enterpriseCode)) {
				getSupplyDatesElem.setAttribute("EnterpriseCode",	"FENLATIA_CHN_ENT");
			}
			log.debug("*Input to GetFenlatiaSupplyDatesList*");
			log.debug(XMLUtil.getXMLString(getSupplyDatesElem.getOwnerDocument().getDocument()));
			log.debug("**Input to GetFenlatiaSupplyDatesList**");
			log.debug(XMLUtil.getXMLString(getSupplyDatesElem.getOwnerDocument().getDocument()));
			Document docOutGetSupplyDates = CommonUtil.executeFlow(	env,"GetFenlatiaSupplyDatesList", getSupplyDatesElem.getOwnerDocument().getDocument());
			log.debug("Output from getFenlatiaSupplyDates from inside method of getSupplyDates  "+XMLUtil.getXMLString(docOutGetSupplyDates));
			return docOutGetSupplyDates;
		}
		// With no matching common code, an empty list document is returned, so callers iterate no
		// supply records.
		String	getSupplyDatesOut	= "<EXTNFenlatiaSupplyDatesList/>";
		YFCDocument	getSupplyDateOutYFCDoc	= YFCDocument.parse(getSupplyDatesOut);
		Document	docOutGetSupplyDates	= getSupplyDateOutYFCDoc.getDocument();
		return	docOutGetSupplyDates;
	}

	/********************************************************************
	 * 1. Read the bulk order line through getOrderLineDetails and copy its
	 * 		PrimeLineNo into the change order input.
	 * 2. Insert or update the unprocessed record in the bulk decrement table.
	 * 3[a]. If the bulk line covers the decrement, reduce its OrderedQty
	 * 		in the change order input.
	 * 3[b]. Otherwise reduce the additional bulk order line and update the
	 * 		demand consumed records.
	 *********************************************************************/

	public	void changeOrderAndUpdateExtnFenlatiaSupplyForBulk(final	YFSEnvironment	env,
			YFCDocument	changeOrdDoc,	HashMap<String,	ArrayList<YFCElement>>	hmExtnBulkOrderDemandConsumed,
			YFCDocument	changeOrdAddlDoc, String LivePrimeLineNo,final String	itemID,final String	unitOfMeasure, final String productClass, String shipnode,	final String	enterpriseCode, Double	currentDemandQty)	throws Exception{
		log.debug("input to bulk changeorder METHOD ---"	+	XMLUtil.getXMLString(changeOrdDoc.getDocument()));

		// Expects the header to carry BulkOrderDecrementedQty and at least one OrderLine. Both are
		// always set by the document-building code above.
		YFCElement ordElement	=	changeOrdDoc.getDocumentElement();
		ordElement.setAttribute("SelectMethod",	"WAIT");

		// Only the first OrderLine's key is read, even when several records for the same header
		// added more lines to this document.
		String	orderLineKey	=	ordElement.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("OrderLineKey");
		double	bulkOrderDecrementedQty	=	Double.parseDouble(ordElement.getAttribute("BulkOrderDecrementedQty"));
		YFCDocument	orderLineDetail	= YFCDocument.createDocument("OrderLineDetail");

		YFCElement	orderLineDetailEle	=	orderLineDetail.getDocumentElement();
		orderLineDetailEle.setAttribute("SelectMethod",	"WAIT");
		orderLineDetailEle.setAttribute("OrderLineKey",	orderLineKey);

		log.debug("***************Prepare getOrderLineDetails Template XML***************");

		// The template limits getOrderLineDetails output to these attributes. OrderedQty and
		// PrimeLineNo are the ones used below.
		String	sdgetOrdLineDetailsTemp	=	"<OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''/>";
		log.debug("Template XML for getOrderLineDetails:"+sdgetOrdLineDetailsTemp);
		YFCDocument	dgetOrdLineDetailsTemp	= YFCDocument.parse(sdgetOrdLineDetailsTemp);


		Document	getOrdLineListTemp	= dgetOrdLineDetailsTemp.getDocument();
		log.debug("getORderLineDetails input in bulk decrement"+XMLUtil.getXMLString(orderLineDetail.getDocument()));
		Document	outGetOrdLineDetails	= CommonUtil.invokeAPI(	env, getOrdLineListTemp,"getOrderLineDetails",orderLineDetail.getDocument());
		YFCDocument	yfcGetOrderLineDetails	= YFCDocument.getDocumentFor(outGetOrdLineDetails);
		log.debug("Output of getORderLineDetails"+XMLUtil.getXMLString(outGetOrdLineDetails));
		log.debug("Output of getOrderLineDetais:"+outGetOrdLineDetails);

		YFCElement	orderLineElement	= yfcGetOrderLineDetails.	getDocumentElement();
		double	gODLOrderedQty				=	Double.parseDouble(orderLineElement.getAttribute("OrderedQty"));
		String blkPrimeLineNo = orderLineElement.getAttribute("PrimeLineNo");
		log.debug("blkPrimeLineNo ---- "+blkPrimeLineNo);
		// The line was built with the live order's PrimeLineNo, and this replaces it with the bulk
		// line's own prime line number before changeOrder.
		ordElement.getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("PrimeLineNo"	,	blkPrimeLineNo);

		// Default ship node when none was taken from the supply dates
		if (XMLUtil.isVoid(shipnode)) {
			shipnode = "46";
		}
		// Finds an unprocessed decrement record for the same item, unit, class, node and
		// enterprise. An existing record is added to rather than duplicated.
		Document	docOPGetBulkDecrementRec	= getExistingUnprocessedDecrement(env,itemID,unitOfMeasure,productClass,shipnode,enterpriseCode);
		YFCElement	bulkDecrementRecordElem	= YFCDocument.createDocument("EXTNEcomBulkDecrement").getDocumentElement();
		bulkDecrementRecordElem.setAttribute("ItemID", String.valueOf(itemID));
		bulkDecrementRecordElem.setAttribute("ShipNode", String.valueOf(shipnode));
		bulkDecrementRecordElem.setAttribute("ProcessedFlag", "N");
		// Starts as the quantity passed in, which is the line's full quantity for the first header
		// and 0 for later ones. String.valueOf of a Double gives text such as "5.0".
		bulkDecrementRecordElem.setAttribute("AdjustedQty", String.valueOf(currentDemandQty));
		bulkDecrementRecordElem.setAttribute("ProductClass", String.valueOf(productClass));
		bulkDecrementRecordElem.setAttribute("ReasonCode", "SE");
		bulkDecrementRecordElem.setAttribute("EnterpriseCode", String.valueOf(enterpriseCode));
		bulkDecrementRecordElem.setAttribute("UnitOfMeasure", String.valueOf(unitOfMeasure));
		bulkDecrementRecordElem.setDateAttribute("AdjustmentTs", YTimestamp.newTimestamp());
		String	updateServiceName	= "FenlatiaEntCreateBulkDecrementRecord";

		// An existing record means the adjusted quantity is summed and its key copied, so the
		// change service is used instead of the create service.
		if	(docOPGetBulkDecrementRec.getDocumentElement().hasChildNodes()) {
			log.debug("Found existing record hence need to modify the input with the updated decrement qty");
			this.updateBulkDecrementRecord(docOPGetBulkDecrementRec, bulkDecrementRecordElem, currentDemandQty);
			updateServiceName=	"FenlatiaEntChangeBulkDecrementRecords";
		}
		CommonUtil.invokeService(env, updateServiceName,
				bulkDecrementRecordElem.getOwnerDocument().getDocument());

		// Example: bulk line OrderedQty 10 and decrement 4 set the first OrderLine's OrderedQty to
		// 6 before changeOrder.
		if(gODLOrderedQty	>=	bulkOrderDecrementedQty)
		{
			log.debug("Input for changeOrder API to decrement bulk if gODLOrderedQty >= bulkOrderDecrementedQty"+XMLUtil.getXMLString(changeOrdDoc.getDocument()));
			double orderedQty = gODLOrderedQty - bulkOrderDecrementedQty;
			orderedQty = Math.max(0, orderedQty);
			ordElement.	getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("OrderedQty"	,	orderedQty);
			CommonUtil.invokeAPI(env, "changeOrder", changeOrdDoc.getDocument());
		}
		else if	(gODLOrderedQty	< bulkOrderDecrementedQty) {
			// If no additional order was built, no changeOrder call is made for this header when
			// the bulk line is smaller than the decrement.
			if (changeOrdAddlDoc !=	null) {
				YFCElement	addlOrdElement	= changeOrdAddlDoc.getDocumentElement();
				String addlnOrderLineKey = addlOrdElement.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("OrderLineKey");
				String addlnOrderPrimeLineNo = addlOrdElement.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("PrimeLineNo");
				YFCElement	extnFenlatiaSupplyDates	= ordElement.	getChildElement("OrderLines").getChildElement("OrderLine").createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList").createChild("EXTNFenlatiaSupplyDates");
				String	addlnFenlatiaSupplyDatesKey	=	addlOrdElement.getAttribute("FenlatiaSupplyDatesKey");
				double addlnPADQuantity = Double.parseDouble(addlOrdElement.getAttribute("PADQuantity"));
				// Example: additional PAD 20 minus decrement 7 gives 13. That value is written to
				// the main change order's supply entry below.
				addlnPADQuantity	-=	bulkOrderDecrementedQty;

				YFCDocument	addlnOrderLineDetail	= YFCDocument.createDocument("OrderLineDetail");

				YFCElement	addlnOrderLineDetailEle	=	addlnOrderLineDetail.getDocumentElement();
				addlnOrderLineDetailEle.setAttribute("SelectMethod",	"WAIT");
				addlnOrderLineDetailEle.setAttribute("OrderLineKey",	addlnOrderLineKey);

				log.debug("***************Prepare getOrderLineDetails Template XML***************");

				String	addlngetOrdLineDetailsTemp	=	"<OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''/>";
				log.debug("Template XML for getOrderLineDetails:"+addlngetOrdLineDetailsTemp);
				YFCDocument	dAddlnGetOrdLineDetailsTemp	= YFCDocument.parse(addlngetOrdLineDetailsTemp);


				Document	addlnGetOrdLineListTemp	= dAddlnGetOrdLineDetailsTemp.getDocument();
				log.debug("getORderLineDetails input in bulk decrement"+XMLUtil.getXMLString(addlnOrderLineDetail.getDocument()));
				Document	addlnOutGetOrdLineDetails	= CommonUtil.invokeAPI(	env, addlnGetOrdLineListTemp,"getOrderLineDetails",addlnOrderLineDetail.getDocument());
				YFCDocument	yfcAddlnGetOrderLineDetails	= YFCDocument.getDocumentFor(addlnOutGetOrdLineDetails);
				log.debug("Output of getORderLineDetails"+XMLUtil.getXMLString(addlnOutGetOrdLineDetails));
				log.debug("Output of getOrderLineDetais:"+addlnOutGetOrdLineDetails);

				YFCElement	addlnOrderLineElement	= yfcAddlnGetOrderLineDetails.	getDocumentElement();
				// The original quantity is kept apart so the amount actually consumed can be
				// worked out after the floor at zero.
				double	gODLOrigAddlnOrderedQty =	Double.parseDouble(addlnOrderLineElement.getAttribute("OrderedQty"));
				double gODLAddlnOrderedQty =	Double.parseDouble(addlnOrderLineElement.getAttribute("OrderedQty"));
				gODLAddlnOrderedQty =	gODLAddlnOrderedQty -	bulkOrderDecrementedQty;
				gODLAddlnOrderedQty =	Math.max(0, gODLAddlnOrderedQty);
				addlOrdElement.getChildElement("OrderLines").getChildElement("OrderLine").setAttribute("OrderedQty",gODLAddlnOrderedQty);

				extnFenlatiaSupplyDates.setAttribute("FenlatiaSupplyDatesKey", addlnFenlatiaSupplyDatesKey);
				extnFenlatiaSupplyDates.setAttribute("PADQuantity", addlnPADQuantity);
				// The main bulk order is changed first and the additional order second. Each call
				// is made on its own with no rollback between them.
				CommonUtil.invokeAPI(env, "changeOrder", changeOrdDoc.getDocument());
				CommonUtil.invokeAPI(env, "changeOrder", changeOrdAddlDoc.getDocument());

				// Reuses the list already stored for the live prime line, or starts a new one when
				// the map has none.
				ArrayList<YFCElement>	eleExtnBulkOrderDemandConsumedList = (hmExtnBulkOrderDemandConsumed != null && hmExtnBulkOrderDemandConsumed.get(LivePrimeLineNo) != null) ? hmExtnBulkOrderDemandConsumed.get(LivePrimeLineNo) : new	ArrayList<YFCElement>();
				if	(hmExtnBulkOrderDemandConsumed	!=	null)	{
					ArrayList<YFCElement>	extnBulkOrderDemandConsumedList = hmExtnBulkOrderDemandConsumed.get(addlnOrderPrimeLineNo);
					
					// When a list exists under the additional line's PrimeLineNo, entries for that
					// bulk line key get DemandConsumed set to the full decremented quantity.
					if	(extnBulkOrderDemandConsumedList	!=	null)	{
						for	(int	i = 0;	i<extnBulkOrderDemandConsumedList.size();	i++)	{
							YFCElement extnBulkOrderDemandConsumed = extnBulkOrderDemandConsumedList.get(i);
							if(extnBulkOrderDemandConsumed.getAttribute("BulkOrderLineKey").equals(addlnOrderLineKey))
							{
								extnBulkOrderDemandConsumed.setAttribute("DemandConsumed",	bulkOrderDecrementedQty);
							}
						}
					} else {
						YFCDocument	extnBulkOrderDemandConsumedDoc	= YFCDocument.createDocument("EXTNBulkOrderDemandConsumed");
						YFCElement	eleExtnBulkOrderDemandConsumed	=	extnBulkOrderDemandConsumedDoc.getDocumentElement();
						eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderHeaderKey",	addlOrdElement.getAttribute("OrderHeaderKey"));
						eleExtnBulkOrderDemandConsumed.setAttribute("BulkOrderLineKey",	addlnOrderLineKey);
						eleExtnBulkOrderDemandConsumed.setAttribute("LiveOrderPrimeLineNo", LivePrimeLineNo);
						// Records what was actually taken. Example: 15 before and 8 after gives 7,
						// while 5 before floored to 0 gives 5, not the full decrement.
						eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumed",	gODLOrigAddlnOrderedQty	-	gODLAddlnOrderedQty);
						eleExtnBulkOrderDemandConsumed.setAttribute("DemandConsumedSequence", "1");
						eleExtnBulkOrderDemandConsumedList.add(eleExtnBulkOrderDemandConsumed);
						// Storing under the live prime line replaces the list held there, so the
						// new element joins any elements that list already had.
						hmExtnBulkOrderDemandConsumed.put(LivePrimeLineNo,eleExtnBulkOrderDemandConsumedList);
					}
				}
			}
		}
	}

	/**
	 * Asks for reservations of every order line at once. Reservation ID is the order number, and
	 * the expiry is two hours ahead of local time.
	 */
	public	YFCDocument	reserveAvailableInventory(final	YFSEnvironment env,	final	Document inDoc)	throws Exception	{

		YFCDocument	inXml	=	YFCDocument.getDocumentFor(inDoc);
		YFCElement	inEle	= inXml.getDocumentElement();

		//adding 2hours to currentTime
		Calendar cal = Calendar.getInstance();
		// Calendar rolls the date forward, so 23:30 plus two hours gives 01:30 the next day. The
		// formatted text has no time zone.
		cal.add(Calendar.HOUR_OF_DAY, 2);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		log.debug("DateFormat inside resAvlInv---  "+dateFormat.format(cal.getTime()));
		String strExpirationTime=	dateFormat.format(cal.getTime());
		log.debug("EcomBulkDecrement:: Input XML to reserveAvailableInventory() method: "	+	inXml);
		log.debug("Prepare input to reserveAvailableInventory");
		YFCDocument	resAvailInv	=	YFCDocument.createDocument("Promise");
		YFCElement	promiseElem	=	resAvailInv.getDocumentElement();
		promiseElem.	setAttribute("OrganizationCode",	inEle.getAttribute("EnterpriseCode"));
		promiseElem.setAttribute("CheckInventory",	"Y");
		YFCElement	reservParams	=	promiseElem.createChild("ReservationParameters");
		reservParams.setAttribute("ReservationID",	inEle.getAttribute("OrderNo"));
		reservParams.setAttribute("ExpirationDate",strExpirationTime);
		YFCElement	promiseLines	=	promiseElem.createChild("PromiseLines");

		YFCNodeList<YFCElement>	orderLineEleList	= null;

		orderLineEleList	=	YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",	inEle);

		for	(YFCElement	orderLineEle:	orderLineEleList) {
			YFCElement	promiseLineEle	= promiseLines.createChild("PromiseLine");
			// LineId is the line's PrimeLineNo. appendOrderLineReservations uses this key to match
			// promise lines back to order lines.
			promiseLineEle.setAttribute("LineId",	orderLineEle.getAttribute("PrimeLineNo"));
			promiseLineEle.setAttribute("ItemID",	orderLineEle.getChildElement("Item").getAttribute("ItemID"));
			promiseLineEle.setAttribute("UnitOfMeasure",orderLineEle.getChildElement("Item").getAttribute("UnitOfMeasure"));
			promiseLineEle.setAttribute("ProductClass",	orderLineEle.getChildElement("Item").getAttribute("ProductClass"));
			// RequiredQty is set from the parsed double, so text such as "3" is sent as a numeric
			// value.
			promiseLineEle.setAttribute("RequiredQty",	Double.parseDouble(orderLineEle.getAttribute("OrderedQty")));
		}
		log.debug("input to reserveAvailableInventory"	+	XMLUtil.getXMLString(promiseElem.	getOwnerDocument().getDocument()));

		log.debug("Input to reserveAvailableInventory:----"	+ XMLUtil.getXMLString(promiseElem.	getOwnerDocument().getDocument()));
		final	Document	outputReserveAvailInv	= CommonUtil.invoke(env, "reserveAvailableInventory",resAvailInv.getDocument());
		final	YFCDocument	outReserveAvailInv	= YFCDocument.getDocumentFor(outputReserveAvailInv);
		log.debug("Output of reserveAvailableInventory"+outputReserveAvailInv);


		return outReserveAvailInv;
	}

	/**
	 * Adds an OrderLineReservations element to every order line, even when no promise line matches
	 * it, and fills it from the reservations.
	 */
	public	Document	appendOrderLineReservations(final	Document inDoc, final	YFCDocument	reservations)	throws Exception	{

		YFCDocument	inXml	=	YFCDocument.getDocumentFor(inDoc);
		YFCElement	inEle	= inXml.getDocumentElement();
		log.debug("EcomBulkDecrement:: Input XML to bulkDecrement(): "	+	inXml);
		YFCNodeList<YFCElement>	orderLineEleList	= null;
		orderLineEleList	=	YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",	inEle);

		YFCElement	promiseHeader	= reservations.getDocumentElement();
		YFCNodeList<YFCElement>	promiseLineEleList	= null;
		promiseLineEleList	=	YXPath.getYFCNodeList("/PromiseHeader/PromiseLines/PromiseLine",		promiseHeader);

		for	(YFCElement	orderLineEle:	orderLineEleList) {
			String	primeLineNo	= orderLineEle.getAttribute("PrimeLineNo");
			final	YFCElement	orderLineReservations	= orderLineEle.createChild("OrderLineReservations");
			for	(YFCElement	promiseLineEle:	promiseLineEleList) {
				String	promiseLineId	= promiseLineEle.getAttribute("LineId");

				// Objects.equals allows either value to be null. A missing LineId matches only a
				// missing PrimeLineNo.
				if	(Objects.equals(promiseLineId, primeLineNo)) {
					YFCNodeList<YFCElement>	promiseLineReservations	=	null;
					promiseLineReservations	=
							YXPath.getYFCNodeList("/PromiseHeader/PromiseLines/PromiseLine[@LineId='"	+	promiseLineId	+	"']/Reservations/Reservation",promiseHeader);
					log.debug("Element promiseLineReservations -- "+	XMLUtil.getXMLString(promiseLineEle.getOwnerDocument().getDocument()));
					if	(promiseLineReservations !=	null)	{
						for	(YFCElement	promiseLineReservation	:	promiseLineReservations)
						{

							YFCElement	orderLineReservation	= orderLineReservations.createChild("OrderLineReservation");
							orderLineReservation.setAttribute("ItemID",				promiseLineReservation.getAttribute("ItemID"));
							orderLineReservation.setAttribute("UnitOfMeasure",		promiseLineReservation.getAttribute("UnitOfMeasure"));
							orderLineReservation.setAttribute("ProductClass",		promiseLineReservation.getAttribute("ProductClass"));
							orderLineReservation.
							setAttribute("Quantity",				Double.parseDouble(promiseLineReservation.getAttribute("ReservedQty")));
							orderLineReservation.setAttribute("ReservationID",		promiseLineReservation.getAttribute("ReservationID"));
							orderLineReservation.setAttribute("Node",				promiseLineReservation.getAttribute("ShipNode"));
							orderLineReservation.setAttribute("DemandType",			"OPEN_ORDER");
							orderLineReservation.setAttribute("RequestedReservationDate",	promiseLineReservation.getAttribute("ShipDate"));
							log.debug("Inside PromLine/Reservations/Reservation loop"+	XMLUtil.getXMLString(orderLineReservation.getOwnerDocument().getDocument()));
						}
					}
				}
			}
		}
		log.debug("REturning xml inside appending orderlinereservations element"+XMLUtil.getXMLString(inDoc));
		return inDoc;
	}

	/**
	 * The first parameter becomes OrganizationCode and the last becomes CodeValue. The template
	 * limits output to long description, short description and code value.
	 */
	public	static	Document	callGetCommonCodeList(final	YFSEnvironment	env,final	String	enterpriseCode,final	String codeType, final	String	codeValue)	throws Exception
	{
		final	YFCDocument insInputDoc =	YFCDocument.createDocument("CommonCode");
		final	YFCElement	createCommonCodeEle	= insInputDoc.getDocumentElement();
		createCommonCodeEle.setAttribute("CodeType",	codeType);
		createCommonCodeEle.setAttribute("OrganizationCode", enterpriseCode);
		createCommonCodeEle.setAttribute("CodeValue",	codeValue);

		final String sdgetCommonCodeListTemp	= "<CommonCodeList><CommonCode CodeLongDescription='' CodeShortDescription='' CodeValue=''  ></CommonCode></CommonCodeList>";
		log.debug("Input to getCommonCodeList API   "+	XMLUtil.getXMLString(insInputDoc.getOwnerDocument().getDocument()));
		Document getCommonCodeListOutput	= CommonUtil.invokeAPI(env,	YFCDocument.parse(sdgetCommonCodeListTemp.toString()).getDocument(), "getCommonCodeList",	insInputDoc.getOwnerDocument().getDocument());
		log.debug("Output of getCommonCodeList  "+XMLUtil.getXMLString(getCommonCodeListOutput));
		return getCommonCodeListOutput;
	}

	/**
	 * Queries unprocessed (ProcessedFlag N) decrement records matching all six keys. The caller
	 * tests whether the result root has any children.
	 */
	private	Document	getExistingUnprocessedDecrement(final	YFSEnvironment	env,	final	String	strItemID,	final	String	strUom,	final	String	strPrdClass,	final	String	strDC,	final	String	entCode)	{

		YFCElement	getBulkDecrementRecElem	=	YFCDocument.createDocument("EXTNEcomBulkDecrement").getDocumentElement();
		getBulkDecrementRecElem.setAttribute("ItemID", String.valueOf(strItemID));
		getBulkDecrementRecElem.setAttribute("UnitOfMeasure", String.valueOf(strUom));
		getBulkDecrementRecElem.setAttribute("ProductClass", String.valueOf(strPrdClass));
		getBulkDecrementRecElem.setAttribute("ShipNode", String.valueOf(strDC));
		getBulkDecrementRecElem.setAttribute("ProcessedFlag", "N");
		getBulkDecrementRecElem.setAttribute("EnterpriseCode", String.valueOf(entCode));
		Document	docIPGetBulkDecrementRec	=	getBulkDecrementRecElem.getOwnerDocument().getDocument();

		log.debug("Input to fetch the service FenlatiaEntGetBulkDecrementRecords to look for existing records is "+XMLUtil.	getXMLString(docIPGetBulkDecrementRec)+YFCDocument.getDocumentFor(docIPGetBulkDecrementRec));

		final	Document	docOPGetBulkDecrementRec	=	CommonUtil.invokeService(env,"FenlatiaEntGetBulkDecrementRecords",	docIPGetBulkDecrementRec);
		log.	debug("Output from FenlatiaEntGetBulkDecrementRecords is "+ XMLUtil.getXMLString(docOPGetBulkDecrementRec)+YFCDocument.getDocumentFor(docOPGetBulkDecrementRec));

		return	docOPGetBulkDecrementRec;

	}

	/**
	 * Merges the found record into the record about to be written. The stored adjusted quantity is
	 * added to the new one, and the record key is copied so the change service targets that row.
	 */
	private	void	updateBulkDecrementRecord(final	Document	docOPGetBulkDecrementRec,
			final	YFCElement	bulkDecrementRecordElem,final	double decreQty) {

		log.debug("it is present in the db");
		// Only the first matching record is used. The caller has already checked that the result
		// root has child nodes.
		final	Element	eleEXTNEcomBulkDecrement	= ((Element)	docOPGetBulkDecrementRec.getDocumentElement().getElementsByTagName("EXTNEcomBulkDecrement").item(0));

		final	String	strAdjustedQty	=	eleEXTNEcomBulkDecrement.getAttribute("AdjustedQty");
		log.debug("strAdjustedQty is "	+	strAdjustedQty);
		final	Float	flAdjustedValue	= Float.parseFloat(strAdjustedQty);
		log.debug("flAdjustedValue is "+	flAdjustedValue);
		// Parsed as a float and cut to its integer part. Stored "4.0" plus 5 gives 9, and stored
		// "2.5" plus 5 gives 7.
		final	double currentDecreQty =	flAdjustedValue.intValue();
		log.debug("intRecordQty is "+	currentDecreQty);

		final	double totalDecreQty = currentDecreQty + decreQty;
		log.debug	("Total qty is "	+	totalDecreQty);

		bulkDecrementRecordElem.setDoubleAttribute("AdjustedQty", totalDecreQty);

		final	String	strInvAdjDecrementKey	=	eleEXTNEcomBulkDecrement.getAttribute("InvAdjDecrementKey");
		// The existing key lets the change service update this record instead of inserting a new
		// one.
		bulkDecrementRecordElem.setAttribute("InvAdjDecrementKey", strInvAdjDecrementKey);
		log.debug("Updated decrement record is "+	bulkDecrementRecordElem);
	}

}
