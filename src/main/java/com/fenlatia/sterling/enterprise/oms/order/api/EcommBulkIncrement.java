/*
 * Records each order line's quantity change as an unprocessed bulk decrement record and, for
 * cancellations, gives the cancelled quantity back to the bulk orders the live line drew demand
 * from. bulkIncrement handles one line at a time. It looks up an unprocessed decrement record with
 * the same item, unit, product class, ship node and enterprise, then either creates a new record
 * or merges the change into the one it found. Only when the change is negative does it read the
 * line's BulkOrderDemandConsumed records. If their total is more than the ordered quantity, it
 * walks them from the highest DemandConsumedSequence down, reducing each one and raising the
 * matching bulk order line's ordered quantity through changeOrder.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EcommBulkIncrement extends FenlatiaBaseCustomAPI {

	/**
	 * Comparator that sorts the demand consumed records by
	 * DemandConsumedSequence in descending order
	 */
	public class DemandSequenceComparator implements Comparator<YFCElement> {

		/**
		 * Returns -1 when elem1 has the larger sequence, so sorting puts the highest sequence
		 * first; for example, sequences 1, 3, 2 come out as 3, 2, 1. A missing or non-numeric
		 * sequence on either element is caught and the pair is reported as equal.
		 */
		@Override
		public int compare(YFCElement elem1, YFCElement elem2) {
			log.debug("**DemandSequenceComparator**");
			int result = 0;
			try {
				double seq1 = Double.parseDouble(elem1.getAttribute("DemandConsumedSequence"));
				double seq2 = Double.parseDouble(elem2.getAttribute("DemandConsumedSequence"));

				if (seq1 > seq2) {
					result = -1;
				} else if (seq1 < seq2) {
					result = 1;
				} else {
					result = 0;
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	private static YFCLogCategory log = YFCLogCategory.instance(EcommBulkIncrement.class);

	/**
	 * Entry point for ecommerce cancellations service
	 * 
	 * @param env
	 * @param inxml
	 * @throws Exception
	 */
	public void bulkIncrement(YFSEnvironment env, Document inxml) throws Exception {
		log.beginTimer("Starting EcommBulkIncrement");
		log.debug(XMLUtil.getXMLString(inxml));

		YFCDocument inDoc = YFCDocument.getDocumentFor(inxml);
		YFCElement inEle = inDoc.getDocumentElement();

		// check for order lines
		YFCIterable<YFCElement> orderLineElems = inEle.getChildElement("OrderLines").getChildren("OrderLine");
		if (orderLineElems != null) {
			String liveOrderLineKey = null;
			String orderedQty = "";
			String changeInOrderedQty = "";
			String shipNode = "";
			// The enterprise code is read once for the whole document and is used in every line's
			// decrement lookup and record.
			String enterpriseCode = inEle.getAttribute("EnterpriseCode");
			Document outBulkOrderDemandList = null;

			for (YFCElement orderLineElem : orderLineElems) {
				liveOrderLineKey = orderLineElem.getAttribute("OrderLineKey");
				orderedQty = orderLineElem.getAttribute("OrderedQty");
				changeInOrderedQty = orderLineElem.getAttribute("ChangeInOrderedQty");
				String itemID = orderLineElem.getChildElement("Item").getAttribute("ItemID");
				String productClass = orderLineElem.getChildElement("Item").getAttribute("ProductClass");
				String unitOfMeasure = orderLineElem.getChildElement("Item").getAttribute("UnitOfMeasure");
				// An empty or non-numeric ChangeInOrderedQty makes parseDouble throw, which ends
				// the whole call; records already sent for earlier lines stay sent.
				double changeInOrderedQtyDouble = Double.parseDouble(changeInOrderedQty);

				// The ship node is set only for this one enterprise code; for any other code it
				// stays the empty string set before the loop, and that value goes into both the
				// lookup and the new record.
				if (enterpriseCode.equals("FENLATIA_CAN_ECOM")) {
					shipNode = "46";
				}

				// The lookup runs before the new record is built, so the code below can choose
				// between creating a record and merging into one.
				Document docOPGetBulkDecrementRec = getExistingUnprocessedDecrement(env, itemID, unitOfMeasure,
						productClass, shipNode, enterpriseCode);
				// AdjustedQty carries this line's signed change, for example -2.0 for two units
				// cancelled. ProcessedFlag N matches the filter the lookup uses, so a later call
				// for the same item finds this record.
				YFCElement bulkDecrementRecordElem = YFCDocument
						.getDocumentFor(new StringBuilder("<EXTNEcomBulkDecrement ItemID='").append(itemID)
								.append("' ShipNode='").append(shipNode)
								.append("' ProcessedFlag='N' AdjustedQty='").append(changeInOrderedQtyDouble)
								.append("' ").append(" ProductClass='").append(productClass)
								.append("' ReasonCode='SE' EnterpriseCode='")
								.append(enterpriseCode).append("' ")
								.append(" UnitOfMeasure='").append(unitOfMeasure).append("' />").toString())
				.getDocumentElement();
				bulkDecrementRecordElem.setDateAttribute("AdjustmentTs", YTimestamp.newTimestamp());

				// Starts as the create service and is switched to the change service below when a
				// matching unprocessed record exists.
				String updateServiceName = "FenlatiaEntCreateBulkDecrementRecord";
				// check whether there is an existing unprocessed record
				if (docOPGetBulkDecrementRec.getDocumentElement().hasChildNodes()) {
					// existing record is found, add the quantity to it instead
					// of creating a new one.
					log.debug(
							"Found existing record hence need to modify the input with the updated decrement qty");
					// The new record takes over the found record's key, so the change service
					// updates that record instead of adding another; an existing AdjustedQty of -3
					// plus a change of -2 is saved as -5.
					updateBulkDecrementRecord(docOPGetBulkDecrementRec, bulkDecrementRecordElem,
							changeInOrderedQtyDouble);
					// merged quantity is saved through the change service
					updateServiceName = "FenlatiaEntChangeBulkDecrementRecords";
				}
				// create or update the record
				CommonUtil.invokeService(env, updateServiceName, bulkDecrementRecordElem.getOwnerDocument().getDocument());

				// OrderedQty is parsed only after the decrement record is saved, so a bad value
				// here fails after that save has happened.
				double orderedQtyDouble = Double.parseDouble(orderedQty);

				// A zero or positive change, for example 0 or +1, is still recorded as a decrement
				// above but has nothing to give back to bulk orders.
				if (changeInOrderedQtyDouble >= 0) {
					log.info("*No quantity to decrement*");
					continue;
				}

				// Each lookup uses this line's OrderLineKey; the result variable is reused from
				// line to line.
				outBulkOrderDemandList = getBulkOrdersForLiveOrderLine(env, liveOrderLineKey);
				log.debug("**Output from GetBulkOrderDemandConsumedList**");
				log.debug(XMLUtil.getXMLString(outBulkOrderDemandList));

				// convert the output document to YFC elem
				YFCElement outBulkOrderDemandListElem = YFCDocument.getDocumentFor(outBulkOrderDemandList)
						.getDocumentElement();

				YFCNodeList<YFCElement> elemOutGetBulkOrderDemands = outBulkOrderDemandListElem
						.getElementsByTagName("BulkOrderDemandConsumed");

				// A line with no consumption records gets nothing returned to bulk.
				if (elemOutGetBulkOrderDemands != null && elemOutGetBulkOrderDemands.getLength() > 0) {
					// get total amount of bulk qty consumed for this live order
					// line
					double consumedBulkQty = getConsumedBulkQtyForLiveOrderLine(elemOutGetBulkOrderDemands);
					log.info(new StringBuilder("consumedBulkQty:").append(consumedBulkQty).toString());
					log.info(new StringBuilder("orderedQtyDouble:").append(orderedQtyDouble).toString());
					// Bulk quantity is returned only when the line has consumed more from bulk
					// than its ordered quantity. With consumed 5 and ordered 3 the cancellation is
					// passed on; with consumed 3 and ordered 3 the line is skipped.
					if (consumedBulkQty <= orderedQtyDouble) {
						log.info("*Canceled  quantity is not consumed from BULK Move to next Line*");
						continue;
					} else {
						// The change is passed in as a negative number; the callee turns it into a
						// positive cancelled quantity.
						incrementBulkOrderAndUpdateBulkConsumedDemand(env, elemOutGetBulkOrderDemands,
								changeInOrderedQtyDouble, changeInOrderedQtyDouble);
					
					}
				}
			}
		}
	}

	/**
	 * Get all BulkOrders and their quantities
	 * 
	 * @param env
	 * @param liveOrderLineKey
	 * @return
	 */
	private Document getBulkOrdersForLiveOrderLine(YFSEnvironment env, String liveOrderLineKey) {
		// The query input holds only LiveOrderLineKey, so the flow returns that live line's
		// consumption records across all of its bulk lines.
		YFCElement getBulkOrderElem = YFCDocument.createDocument("BulkOrderDemandConsumed")
				.getDocumentElement();
		getBulkOrderElem.setAttribute("LiveOrderLineKey", liveOrderLineKey);

		log.debug("**Input to GetBulkOrderDemandConsumedList**");
		log.debug(XMLUtil.getXMLString(getBulkOrderElem.getOwnerDocument().getDocument()));
		return CommonUtil.executeFlow(env, "GetBulkOrderDemandConsumedList",
				getBulkOrderElem.getOwnerDocument().getDocument());
	}

	/**
	 * Get the total amount of bulk consumed quantity for a order line
	 * 
	 * @param elemOutGetBulkOrderDemands
	 * @return
	 */
	private double getConsumedBulkQtyForLiveOrderLine(YFCNodeList<YFCElement> elemOutGetBulkOrderDemands) {
		// Adds up DemandConsumed over every record, so values 2 and 3 give 5; a record without a
		// numeric DemandConsumed makes parseDouble throw.
		double consumedBulkQty = 0.0;
		for (YFCElement elemBulkOrderDemand : elemOutGetBulkOrderDemands) {
			consumedBulkQty += Double
					.parseDouble(elemBulkOrderDemand.getAttribute("DemandConsumed"));
		}
		return consumedBulkQty;
	}

	/**
	 * Increment each BULK Order by the cancellation qty based on demand
	 * conumption sequence
	 * @param consumedBulkQty 
	 * 
	 * @param changeInOrderedQty
	 * 
	 * @param elemOutGetBulkOrderDemands
	 * @throws Exception
	 */
	private void incrementBulkOrderAndUpdateBulkConsumedDemand(YFSEnvironment env,
			YFCNodeList<YFCElement> elemOutGetBulkOrderDemands, double changeInOrderedQty, double consumedBulkQty)
					throws Exception {

		// create a list to store all the consumed demand, sort it, and iterate
		// through it
		ArrayList<YFCElement> bulkDemandConsumedList = new ArrayList<YFCElement>();
		double demandConsumedDouble;
		YFCElement bulkDemandConsumedElem;

		// Flips the sign: a change of -4 becomes a cancelled quantity of 4, which is then spent
		// against the sorted records.
		double qtyCanceled = (0 - changeInOrderedQty);
		log.info(new StringBuilder("qtyCanceled:").append(qtyCanceled).toString());
		
		for (YFCElement elemBulkOrderDemand : elemOutGetBulkOrderDemands) {
			bulkDemandConsumedList.add(elemBulkOrderDemand);

		}
		
		// sort list
		Collections.sort(bulkDemandConsumedList, new DemandSequenceComparator());

		// Walks the records from the highest sequence down and skips any with zero or negative
		// DemandConsumed. Example: cancelling 4 against seq 2 consuming 3 and seq 1 consuming 5
		// zeroes the first record and adds 3 to its bulk line, then cuts the second to 4 and adds
		// the remaining 1. Any quantity left after the last record is not applied anywhere.
		int listSize = bulkDemandConsumedList.size();
		bulkDemandConsumedElem = null;
		for (int i = 0; i < listSize; i++) {
			bulkDemandConsumedElem = (YFCElement) bulkDemandConsumedList.get(i);
			demandConsumedDouble = Double
					.parseDouble(bulkDemandConsumedElem.getAttribute("DemandConsumed"));
			if (demandConsumedDouble > 0.0) {
				log.debug(new StringBuilder("demandConsumedDouble > 0.0 :").append(demandConsumedDouble).toString());
				// This record can absorb the rest of the cancellation, so its consumption drops by
				// qtyCanceled and its bulk line grows by the same amount.
				if (demandConsumedDouble >= qtyCanceled) {

					log.debug(new StringBuilder("demandConsumedDouble >= qtyCanceled :").append(qtyCanceled).toString());
					// Able to account for the entire ATS decrement in this
					// position
					demandConsumedDouble -= qtyCanceled;

					// update the BulkOrderDemandConsumed record
					YFCElement updateBulkOrderElem = YFCDocument
							.createDocument("BulkOrderDemandConsumed").getDocumentElement();

					updateBulkOrderElem.setAttribute("DemandConsumed",
							Double.toString(demandConsumedDouble));
					updateBulkOrderElem.setAttribute("BulkOrderDemandConsumedKey",
							bulkDemandConsumedElem.getAttribute("BulkOrderDemandConsumedKey"));
					updateBulkOrderElem.setAttribute("BulkOrderLineKey",
							bulkDemandConsumedElem.getAttribute("BulkOrderLineKey"));
					updateBulkOrderElem.setAttribute("LiveOrderLineKey",
							bulkDemandConsumedElem.getAttribute("LiveOrderLineKey"));
					CommonUtil.executeFlow(env, "UpdateBulkOrderDemandConsumed",
							updateBulkOrderElem.getOwnerDocument().getDocument());

					// Called after the consumption update, with the remaining cancelled quantity
					// as the amount to add.
					updateBulkOrder(env, bulkDemandConsumedElem, qtyCanceled);
					qtyCanceled = 0.0;
					// Setting i to listSize ends the loop once the whole cancellation has been
					// placed.
					i = listSize;
				} else {
					log.debug(new StringBuilder("demandConsumedDouble < qtyCanceled :").append(qtyCanceled).toString());
					// This record cannot absorb all of it. Its whole consumption goes back to its
					// bulk line, and the remainder carries on to the next record with a lower
					// sequence.
					qtyCanceled -= demandConsumedDouble;


					// update the BulkOrderDemandConsumed record to a 0 value
					YFCElement updateBulkOrderElem = YFCDocument
							.createDocument("BulkOrderDemandConsumed").getDocumentElement();

					updateBulkOrderElem.setAttribute("DemandConsumed", "0.0");
					updateBulkOrderElem.setAttribute("BulkOrderDemandConsumedKey",
							bulkDemandConsumedElem.getAttribute("BulkOrderDemandConsumedKey"));
					updateBulkOrderElem.setAttribute("BulkOrderLineKey",
							bulkDemandConsumedElem.getAttribute("BulkOrderLineKey"));
					updateBulkOrderElem.setAttribute("LiveOrderLineKey",
							bulkDemandConsumedElem.getAttribute("LiveOrderLineKey"));
					CommonUtil.executeFlow(env, "UpdateBulkOrderDemandConsumed",
							updateBulkOrderElem.getOwnerDocument().getDocument());

					updateBulkOrder(env, bulkDemandConsumedElem, demandConsumedDouble);
				}
			}
		}
	}

	/**
	 * Add the given quantity to the ordered quantity of the BULK order line
	 * 
	 * @param bulkDemandConsumedElem
	 * @param addBulkQty
	 * @throws Exception
	 */

	private void updateBulkOrder(YFSEnvironment env, YFCElement bulkDemandConsumedElem, double addBulkQty)
			throws Exception {

		// get the bulk header and line keys
		String bulkHeaderKey = bulkDemandConsumedElem.getAttribute("BulkOrderHeaderKey");
		// Both bulk keys come from the consumption record; the live line key is used only in the
		// reason text.
		String orderLineKey = bulkDemandConsumedElem.getAttribute("BulkOrderLineKey");
		String liveOrderLineKey = bulkDemandConsumedElem.getAttribute("LiveOrderLineKey");

		// get the existing order details using getOrderLineDetails
		YFCElement getOrderLineDetailInputElem = YFCDocument.createDocument("OrderLineDetail")
				.getDocumentElement();
		// get details based on the bulk line key
		getOrderLineDetailInputElem.setAttribute("OrderLineKey", orderLineKey);

		log.debug("**Input to getOrderLineDetails**");
		log.debug(XMLUtil
				.getXMLString(getOrderLineDetailInputElem.getOwnerDocument().getDocument()));

		// The template limits the response to OrderLineKey and OrderedQty, and OrderedQty is the
		// only value read from it.
		Document getOrderLineDetailsOutput = CommonUtil.invokeAPI(env,
				getOrderLineDetailsTemplate(), "getOrderLineDetails",
				getOrderLineDetailInputElem.getOwnerDocument().getDocument());

		log.debug("*outout of getOrderLineDetails*");
		log.debug(XMLUtil.getXMLString(getOrderLineDetailsOutput));

		YFCElement getOrderLineDetailsOutputElem = YFCDocument
				.getDocumentFor(getOrderLineDetailsOutput).getDocumentElement();

		double currentOrderedQty = 0;

		if (getOrderLineDetailsOutputElem != null) {

			currentOrderedQty = Double
					.parseDouble(getOrderLineDetailsOutputElem.getAttribute("OrderedQty"));

			// build the input for changeOrder
			YFCElement changeOrderElem = YFCDocument.createDocument("Order").getDocumentElement();
			changeOrderElem.setAttribute("OrderHeaderKey", bulkHeaderKey);
			YFCElement changeOrderLineElem = changeOrderElem.createChild("OrderLines").createChild("OrderLine");
			changeOrderLineElem.setAttribute("OrderLineKey", orderLineKey);

			// add addBulkQty to the current ordered quantity
			double orderedQty = (currentOrderedQty + addBulkQty);
			changeOrderLineElem.setAttribute("OrderedQty", Double.toString(orderedQty));

			// The reason code marks the change as a bulk increment, and the text names the live
			// line it came from.
			changeOrderElem.setAttribute("ModificationReasonCode", "BULK_INCREMENT");
			changeOrderElem.setAttribute("ModificationReasonText",
					new StringBuilder("Increment for Live Line: ").append(liveOrderLineKey).toString());

			log.debug("*Input of changeOrder*");
			log.debug(XMLUtil.getXMLString(changeOrderElem.getOwnerDocument().getDocument()));
			CommonUtil.invokeAPI(env, "changeOrder", changeOrderElem.getOwnerDocument().getDocument());
		}
	}

	/**
	 * template for getOrderLineDetails
	 * 
	 * @return
	 * @throws Exception
	 */
	private Document getOrderLineDetailsTemplate() throws Exception {
		// template for getOrderLineDetails

		StringBuffer template = new StringBuffer();

		template.append("<OrderLine OrderLineKey='' OrderedQty='' />");

		return YFCDocument.parse(template.toString()).getDocument();
	}
	/**
	 * Asks the get-records service for unprocessed decrement records that match all five keys plus
	 * ProcessedFlag N. The caller treats any child node under the returned root as a match.
	 */
	private Document getExistingUnprocessedDecrement(YFSEnvironment env, String strItemID,
			String strUom, String strPrdClass, String strDC,String entCode) {
		Document docIPGetBulkDecrementRec = XMLUtil
				.getDocument(new StringBuilder("<EXTNEcomBulkDecrement ItemID='").append(strItemID)
						.append("' ").append("UnitOfMeasure").append("='").append(strUom)
						.append("' ").append("ProductClass").append("='").append(strPrdClass)
						.append("' ShipNode='").append(strDC).append("' ProcessedFlag='N' ")
						.append("EnterpriseCode").append("='").append(entCode).append("'").append("/>").toString());

		log.debug(
				new StringBuilder("Input to fetch the service FenlatiaEntGetBulkDecrementRecords to look for existing records is ")
						.append(XMLUtil.getXMLString(docIPGetBulkDecrementRec))
						.append(YFCDocument.getDocumentFor(docIPGetBulkDecrementRec))
						.toString());

		Document docOPGetBulkDecrementRec = CommonUtil.invokeService(env, "FenlatiaEntGetBulkDecrementRecords", docIPGetBulkDecrementRec);

		log.debug(
				new StringBuilder("Output from FenlatiaEntGetBulkDecrementRecords is ").append(XMLUtil.getXMLString(docOPGetBulkDecrementRec))
				.append(YFCDocument.getDocumentFor(docOPGetBulkDecrementRec)).toString());

		return docOPGetBulkDecrementRec;
	}

	/**
	 * Uses only the first matching record. Its AdjustedQty is parsed as a float and cut to a whole
	 * number by intValue, so "-3.0" becomes -3 and "-2.5" becomes -2, before the new change is
	 * added. The sum and the found record's InvAdjDecrementKey are written onto the new record,
	 * which the caller then sends to the change service.
	 */
	private void updateBulkDecrementRecord(Document docOPGetBulkDecrementRec,
			YFCElement bulkDecrementRecordElem, double decreQty) {
		log.debug("it is present in the db");

		final Element eleEXTNEcomBulkDecrement = (Element) docOPGetBulkDecrementRec
				.getDocumentElement().getElementsByTagName("EXTNEcomBulkDecrement")
				.item(0);

		String strAdjustedQty = eleEXTNEcomBulkDecrement.getAttribute("AdjustedQty");

		log.debug(new StringBuilder("strAdjustedQty is ").append(strAdjustedQty).toString());

		Float flAdjustedValue = Float.parseFloat(strAdjustedQty);
		log.debug(new StringBuilder("flAdjustedValue is ").append(flAdjustedValue).toString());

		double currentDecreQty = flAdjustedValue.intValue();
		log.debug(new StringBuilder("intRecordQty is ").append(currentDecreQty).toString());

		double totalDecreQty = currentDecreQty + decreQty;
		log.debug(new StringBuilder("Total qty is ").append(totalDecreQty).toString());
		bulkDecrementRecordElem.setDoubleAttribute("AdjustedQty", totalDecreQty);

		String strInvAdjDecrementKey = eleEXTNEcomBulkDecrement
				.getAttribute("InvAdjDecrementKey");

		bulkDecrementRecordElem.setAttribute("InvAdjDecrementKey", strInvAdjDecrementKey);
		log.debug(new StringBuilder("Updated decrement record is ").append(bulkDecrementRecordElem).toString());
	}
}
