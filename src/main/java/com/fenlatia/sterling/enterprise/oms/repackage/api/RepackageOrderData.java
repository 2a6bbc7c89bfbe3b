/*
 * Collects three sets of values for requested ship and cancel dates, transfer, conversion and
 * final lead days, and ship, receiving and conversion nodes: those sent in the input, those stored
 * on the order or line, and a snapshot of the order-header values. It then picks a resolved value
 * and a changed flag for each. All methods share state through instance fields, so call order
 * matters: a populateUIValuesFromInput method comes first, because it makes the UI dates and lead
 * times non-null for the comparisons that follow. Then populateExistingValuesFromOrder fills the
 * dbOH snapshot, then one check or per-line populate method runs, and hasAnyParameterChanged comes
 * last. Not every method resets every flag, so a reused instance can carry flags over from an
 * earlier line.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

/**
 * One instance holds the state for one order; the per-line methods overwrite the db and result
 * fields on each call, so read the results before processing the next line.
 */
public class RepackageOrderData extends FenlatiaBaseCustomAPI{
	
	private static YFCLogCategory log = YFCLogCategory.instance(RepackageOrderData.class);
	/**
	 * Written into the PriorityCode attribute of the order detail element by
	 * populateExistingValuesFromOrder.
	 */
	private static final String TO_PRIORITY_CODE = "01.01.01.01";

	//General Information	
	String ohk, ono, entCode, orderType, workOrderType, setNo, seqNo = "1";
	
	//Product/Node Information
	String shipNode, receivingNode, conversionNode;
	
	//Date Inputs
	String dbReqShipDate, dbReqCancelDate, dbLeadTime, dbConversionLeadTime, dbFinalLeadTime;
	
	/**
	 * Node values from the Extn of the element last passed to readDBValues, trimmed; they stay
	 * null when an attribute is missing, and they are not snapshotted for the order header.
	 */
	String dbShipNode, dbReceivingNode, dbConversionNode;
	
	/**
	 * Order-header snapshot of dates and lead times, copied before any per-line readDBValues call
	 * overwrites the db fields; the per-line methods fall back to or compare against these.
	 */
	String dbOHReqShipDate, dbOHReqCancelDate, dbOHLeadTime, dbOHConversionLeadTime, dbOHFinalLeadTime;
	String dbOHShipNode, dbOHReceivingNode, dbOHConversionNode;
	
	/**
	 * Requested values from the input, set by readUIValues and never left null: missing attributes
	 * become empty strings and present ones are trimmed.
	 */
	String uiReqShipDate, uiReqCancelDate, 
	uiLeadTime, uiConversionLeadTime, uiFinalLeadTime;
	
	/**
	 * Input nodes, trimmed when present but left null when the attribute or the Extn element is
	 * missing, which is why the node comparisons test for null.
	 */
	String uiConversionNode, uiShipNode, uiReceivingNode;
	
	String orderedQty;
	
	//Change flags and resulting values
	boolean hasReqShipDateChanged = false, hasReqCancelDateChanged = false, hasLeadTimeChanged = false, hasConversionLeadTimeChanged = false, hasFinalLeadTimeChanged = false, hasShipNodeChanged = false, hasReceivingNodeChanged = false, hasConversionNodeChanged = false;
	/**
	 * Resolved values; each is set together with its matching has...Changed flag by whichever
	 * check or populate method ran last.
	 */
	String reqShipDate, reqDeliveryDate, reqCancelDate, leadTime, conversionLeadTime, finalLeadTime;
	
	/**
	 * Takes the key and number from the input root and the UI values from the element YXPath
	 * returns for /Order.
	 */
	void populateUIValuesFromInputOrderLevel(YFCElement inEle) throws Exception {
		log.debug("Obtained inEle in populateUIValuesFromInputOrderLevel:"+inEle);
		YFCElement orderEle;
		ohk = inEle.getAttribute("OrderHeaderKey");
		ono = inEle.getAttribute("OrderNo");
		
		//Get Order Element
		orderEle = YXPath.getYFCElement("/Order", inEle);
		
		readUIValues(orderEle);
		
	}
	
	/**
	 * Same as the order-level variant, but the UI values come from the single element YXPath
	 * returns for /Order/OrderLines/OrderLine, so only that one line is read.
	 */
	void populateUIValuesFromInputLineLevel(YFCElement inEle) throws Exception {
		log.debug("Obtained inEle in populateUIValuesFromInputLineLevel:"+inEle);
		YFCElement orderLineEle;
		ohk = inEle.getAttribute("OrderHeaderKey");
		ono = inEle.getAttribute("OrderNo");
		
		//Get Element OrderLine
		orderLineEle = YXPath.getYFCElement("/Order/OrderLines/OrderLine", inEle);
		

        readUIValues(orderLineEle);
		
	}
	
	//The OrderLine and Order Elements have the same set of attributes that we are concerned with
	void readUIValues(YFCElement mainEle) {
		// Extn is found by tag name among mainEle's descendants and the first match in document
		// order is used; when there is none, the lead-time and node fields keep whatever they held
		// before.
		log.debug("Reading Initial Values from: "+mainEle);
		YFCElement extnEle;
		
		//Get Extn Element
		extnEle = (YFCElement)mainEle.getElementsByTagName("Extn").item(0);
		
		//Get Date Attributes
		uiReqShipDate = mainEle.getAttribute("ReqShipDate");
		uiReqCancelDate = mainEle.getAttribute("ReqCancelDate");	
		
		// Null becomes an empty string so later length() and equals() calls on the UI dates cannot
		// fail; an empty string means the input gave no value.
		if (uiReqShipDate == null) uiReqShipDate = "";
		else uiReqShipDate = uiReqShipDate.trim();
		
		if (uiReqCancelDate == null) uiReqCancelDate = "";
		else uiReqCancelDate = uiReqCancelDate.trim();
		
		
		log.debug("Obtained Initial Value: "+"uiReqShipDate - "+uiReqShipDate);		
		log.debug("Obtained Initial Value: "+"uiReqCancelDate - "+uiReqCancelDate);
		
		//Get Lead Times
		if (extnEle != null) {
			uiLeadTime = extnEle.getAttribute("ExtnTransferLeadDays");
			uiConversionLeadTime = extnEle.getAttribute("ExtnConversionLeadDays");
			uiFinalLeadTime = extnEle.getAttribute("ExtnFinalTransferLeadDays");
			
			log.debug("Obtained Initial Values from /Order/OrderLines/OrderLine/extn: uiLeadTime - "+uiLeadTime);
			log.debug("Obtained Initial Values from /Order/OrderLines/OrderLine/extn: uiLineConversionLeadTime - "+uiConversionLeadTime);
			log.debug("Obtained Initial Values from /Order/OrderLines/OrderLine/extn: uiFinalLeadTime - "+uiFinalLeadTime);

	
			// Nodes are only trimmed, not defaulted, so they remain null when absent.
			uiShipNode = extnEle.getAttribute("ExtnShipNode");
			if(uiShipNode != null) {
				uiShipNode = uiShipNode.trim();
			}
			uiReceivingNode = extnEle.getAttribute("ExtnReceivingNode");
			if(uiReceivingNode != null) {
				uiReceivingNode = uiReceivingNode.trim();
			}
			uiConversionNode = extnEle.getAttribute("ExtnConversionNode");
			if(uiConversionNode != null) {
				uiConversionNode = uiConversionNode.trim();
			}
		}
		else {
			log.debug("Input did not have Extn tag");
		}
		
		log.debug("The nodes from the input element are -->> ShipNode: " + uiShipNode + " Receiving Node: " + uiReceivingNode + " Conversion Node: " + uiConversionNode);
		
		// This normalization runs outside the Extn check, so the lead times are non-null even
		// without an Extn; on a first call with no Extn they end up as empty strings.
		if (uiLeadTime == null) uiLeadTime = "";
		else uiLeadTime = uiLeadTime.trim();
		
		if (uiConversionLeadTime == null) uiConversionLeadTime = "";
		else uiConversionLeadTime = uiConversionLeadTime.trim();
		
		if (uiFinalLeadTime == null) uiFinalLeadTime = "";
		else uiFinalLeadTime = uiFinalLeadTime.trim();
		
		
		
	}
	
	/**
	 * Loads order-level stored values: enterprise, type, number, the next repackage set number,
	 * the Extn nodes and the work order type, so it expects an Extn under orderDetailEle. It then
	 * reads the stored dates and lead times, snapshots them into the dbOH fields, and writes
	 * TO_PRIORITY_CODE into the caller's element as PriorityCode.
	 */
	void populateExistingValuesFromOrder(YFSEnvironment env, YFCElement orderDetailEle) throws Exception {
		
		//Set General Values
		entCode = orderDetailEle.getAttribute("EnterpriseCode");
		orderType = orderDetailEle.getAttribute("OrderType");
		ono = orderDetailEle.getAttribute("OrderNo");
		
		//Obtain latest Set Value
		setSetNo(orderDetailEle);
		
		//Obtain Extn Element
		YFCElement orderDetailEleExtn = (YFCElement)orderDetailEle.getElementsByTagName("Extn").item(0);	
		
		//Set Node Values
		shipNode = orderDetailEleExtn.getAttribute("ExtnShipNode");
		// These header node fields are kept untrimmed; checkforOrderLevelChanges later replaces
		// shipNode, but receivingNode and conversionNode keep these values when the input gives no
		// node.
		receivingNode = orderDetailEleExtn.getAttribute("ExtnReceivingNode");
		workOrderType = orderDetailEleExtn.getAttribute("ExtnWorkOrderType");
		conversionNode = orderDetailEleExtn.getAttribute("ExtnConversionNode");
		
		
		log.debug("Obtained Existing Value from DB: "+"orderType - "+orderType);
		log.debug("Obtained Existing Value from DB: "+"shipNode - "+shipNode);
		log.debug("Obtained Existing Value from DB: "+"receivingNode - "+receivingNode);
		log.debug("Obtained Existing Value from DB: "+"workOrderType - "+workOrderType);
		log.debug("Obtained Existing Value from DB: "+"conversionNode - "+conversionNode);
		
		readDBValues(orderDetailEle);
		
		// The snapshot must come after readDBValues on the order and before any per-line
		// readDBValues call, because those calls overwrite the db fields with line values.
		dbOHReqShipDate = dbReqShipDate;
		dbOHReqCancelDate = dbReqCancelDate;
		
		dbOHLeadTime = dbLeadTime;
		dbOHConversionLeadTime = dbConversionLeadTime;
		dbOHFinalLeadTime = dbFinalLeadTime;
		
		//Set fixed priority code
		orderDetailEle.setAttribute("PriorityCode", TO_PRIORITY_CODE);
		
				
	}
	
	//The OrderLine and Order Elements have the same set of attributes that we are concerned with
	void readDBValues(YFCElement inEle) {
		
		// Fills the db fields from inEle and its first descendant Extn: dates and lead times
		// become non-null and trimmed, while nodes are trimmed but may be null. It runs for the
		// order and for each line, so every call replaces the previous element's values.
		log.debug("Loading Existing DB Values from: "+inEle);
		YFCElement inEleExtn= (YFCElement)inEle.getElementsByTagName("Extn").item(0);
		
		//Get Date Attributes
		dbReqShipDate = inEle.getAttribute("ReqShipDate");
		if (dbReqShipDate == null) dbReqShipDate = "";
		else dbReqShipDate = dbReqShipDate.trim();
		
		dbReqCancelDate = inEle.getAttribute("ReqCancelDate");
		if (dbReqCancelDate == null) dbReqCancelDate = "";
		else dbReqCancelDate = dbReqCancelDate.trim();
		
		log.debug("Obtained Existing Value: "+"dbReqShipDate - "+dbReqShipDate);		
		log.debug("Obtained Existing Value: "+"dbReqCancelDate - "+dbReqCancelDate);
		
		//Get Lead Times
		dbLeadTime = inEleExtn.getAttribute("ExtnTransferLeadDays");
		if (dbLeadTime == null) dbLeadTime = "";
		else dbLeadTime = dbLeadTime.trim();
		
		dbConversionLeadTime = inEleExtn.getAttribute("ExtnConversionLeadDays");
		if (dbConversionLeadTime == null) dbConversionLeadTime = "";
		else dbConversionLeadTime = dbConversionLeadTime.trim();
		
		dbFinalLeadTime = inEleExtn.getAttribute("ExtnFinalTransferLeadDays");
		if (dbFinalLeadTime == null) dbFinalLeadTime = "";
		else dbFinalLeadTime = dbFinalLeadTime.trim();
		
		log.debug("Obtained Existing Value from DB: "+"dbLeadTime - "+dbLeadTime);
		log.debug("Obtained Existing Value from DB: "+"dbConversionLeadTime - "+dbConversionLeadTime);
		log.debug("Obtained Existing Value from DB: "+"dbFinalLeadTime - "+dbFinalLeadTime);
        //set node information
		if(inEleExtn != null) {
			dbShipNode = inEleExtn.getAttribute("ExtnShipNode");
			dbReceivingNode = inEleExtn.getAttribute("ExtnReceivingNode");
			dbConversionNode = inEleExtn.getAttribute("ExtnConversionNode");
			
			if(dbShipNode != null) {
				dbShipNode = dbShipNode.trim();
			}
			if(dbReceivingNode != null) {
				dbReceivingNode = dbReceivingNode.trim();
			}
			
			if(dbConversionNode != null) {
				dbConversionNode = dbConversionNode.trim();
			}
		}
		
	}
	
	/**
	 * For each date and lead time, an empty UI value, or one equal to the stored value, keeps the
	 * stored value unflagged; any other value is taken from the UI and flagged. E.g. UI lead ""
	 * with stored "5" gives "5", unchanged; UI "7" gives "7", changed. Nodes are not touched.
	 */
	void checkforSetOverridesForNewLine() {
		log.debug("Comparing ReqShipDate: " + uiReqShipDate + ", " + dbReqShipDate);
		if(uiReqShipDate.length() ==0 || uiReqShipDate.equals(dbReqShipDate)) {
			reqShipDate = dbReqShipDate;
			hasReqShipDateChanged = false; 
		} else {
			reqShipDate = uiReqShipDate;
			hasReqShipDateChanged = true;
		}
		
		log.debug("Comparing ReqCancelDate: " + uiReqCancelDate + ", " + dbReqCancelDate);
		if(uiReqCancelDate.length() ==0 || uiReqCancelDate.equals(dbReqCancelDate)) {
			reqCancelDate = dbReqCancelDate;
			hasReqCancelDateChanged = false; 
		} else {
			reqCancelDate = uiReqCancelDate;
			hasReqCancelDateChanged = true;
		}
		log.debug("Comparing LeadTime: " + uiLeadTime + ", " + dbLeadTime);
		if(uiLeadTime.length() ==0 || uiLeadTime.equals(dbLeadTime)) {
			leadTime = dbLeadTime;
			hasLeadTimeChanged = false; 
		} else {
			leadTime = uiLeadTime;
			hasLeadTimeChanged = true;
		}
		log.debug("Comparing ConversionLeadTime: " + uiConversionLeadTime + ", " + dbConversionLeadTime);
		if(uiConversionLeadTime.length() ==0 || uiConversionLeadTime.equals(dbConversionLeadTime)) {
			conversionLeadTime = dbConversionLeadTime;
			hasConversionLeadTimeChanged = false; 
		} else {
			conversionLeadTime = uiConversionLeadTime;
			hasConversionLeadTimeChanged = true;
		}
		log.debug("Comparing FinalLeadTime: " + uiFinalLeadTime + ", " + dbFinalLeadTime);
		if(uiFinalLeadTime.length() ==0 || uiFinalLeadTime.equals(dbFinalLeadTime)) {
			finalLeadTime = dbFinalLeadTime;
			hasFinalLeadTimeChanged = false; 
		} else {
			finalLeadTime = uiFinalLeadTime;
			hasFinalLeadTimeChanged = true;
		}
	}
	void checkforOrderLevelChanges() {
		// Dates are judged by RepackageOrderHelper.hasDateChanged rather than by string equality.
		if(RepackageOrderHelper.hasDateChanged("ReqShipDate",uiReqShipDate , dbReqShipDate)) {
			reqShipDate = uiReqShipDate;
			hasReqShipDateChanged = true;
		} else {
			reqShipDate = dbReqShipDate;
			hasReqShipDateChanged = false; 
		}
		if(RepackageOrderHelper.hasDateChanged("ReqCancelDate", uiReqCancelDate, dbReqCancelDate)) {
			reqCancelDate = uiReqCancelDate;
			hasReqCancelDateChanged = true;
		} else {
			reqCancelDate = dbReqCancelDate;
			hasReqCancelDateChanged = false; 
		}
		

		log.debug("Comparing LeadTime: " + uiLeadTime + ", " + dbLeadTime);
		// Lead times use plain equality with no empty-input exemption, unlike
		// checkforSetOverridesForNewLine: UI "" against stored "5" sets leadTime to "" and flags
		// it.
		if(uiLeadTime.equals(dbLeadTime)) {
			leadTime = dbLeadTime;
			hasLeadTimeChanged = false; 
		} else {
			leadTime = uiLeadTime;
			hasLeadTimeChanged = true;
		}
		log.debug("Comparing ConversionLeadTime: " + uiConversionLeadTime + ", " + dbConversionLeadTime);
		if(uiConversionLeadTime.equals(dbConversionLeadTime)) {
			conversionLeadTime = dbConversionLeadTime;
			hasConversionLeadTimeChanged = false; 
		} else {
			conversionLeadTime = uiConversionLeadTime;
			hasConversionLeadTimeChanged = true;
		}
		log.debug("Comparing FinalLeadTime: " + uiFinalLeadTime + ", " + dbFinalLeadTime);
		if(uiFinalLeadTime.equals(dbFinalLeadTime)) {
			finalLeadTime = dbFinalLeadTime;
			hasFinalLeadTimeChanged = false; 
		} else {
			finalLeadTime = uiFinalLeadTime;
			hasFinalLeadTimeChanged = true;
		}
		
		//Nodes
		log.debug("Comparing ship node changes : " + uiShipNode + ", " + dbShipNode);
		// A null or empty UI ship node keeps the stored ship node; only a different non-empty
		// value is flagged.
		if(uiShipNode == null || "".equals(uiShipNode) || uiShipNode.equals(dbShipNode)) {
			shipNode = dbShipNode;
			hasShipNodeChanged = false; 
		} else {
			shipNode = uiShipNode;
			hasShipNodeChanged = true;
		}
		
		log.debug("Comparing receiving node changes : " + uiReceivingNode + ", " + dbReceivingNode);
		// When no receiving node is given, neither receivingNode nor its flag is assigned, so both
		// keep earlier values: receivingNode from populateExistingValuesFromOrder, and the flag
		// false unless an earlier call set it. The conversion node below follows the same rule.
		if(uiReceivingNode != null && !"".equals(uiReceivingNode)) {
			if (uiReceivingNode.equals(dbReceivingNode)) {
				receivingNode = dbReceivingNode;
				hasReceivingNodeChanged = false; 
			} else {
				receivingNode = uiReceivingNode;
				hasReceivingNodeChanged = true;
			}
		}

		log.debug("Comparing conversion node changes : " + uiConversionNode + ", " + dbConversionNode);
		if(uiConversionNode != null && !"".equals(uiConversionNode)) {
			if(uiConversionNode.equals(dbConversionNode)) {
				conversionNode = dbConversionNode;
				hasConversionNodeChanged = false; 
			} else {
				conversionNode = uiConversionNode;
				hasConversionNodeChanged = true;
			}
		}
		
	}
	
	/**
	 * Resolves one line's values, falling back to the order-header snapshot; the UI values and the
	 * dbOH fields must be populated first.
	 */
	void populateAndResetExistingValuesFromLine(YFCElement inEleLine) throws Exception {
		log.debug("In populateAndResetExistingValuesFromLine");
		// readDBValues replaces the db fields with the line's own values. The three lead-time
		// checks compare the UI against these raw values before any header fallback, and they only
		// ever raise a flag, never clear one.
		readDBValues(inEleLine);
		
		//Update Lead Time flags
		if (!uiLeadTime.equals(dbLeadTime)) hasLeadTimeChanged = true;
		if (!uiConversionLeadTime.equals(dbConversionLeadTime)) hasConversionLeadTimeChanged = true;
		if (!uiFinalLeadTime.equals(dbFinalLeadTime)) hasFinalLeadTimeChanged = true;
		
		//If the line has no ship date or cancel date, fall back to the order values
		if(dbReqShipDate.length() ==0) {
			// A line with no date of its own takes the order-header date, so the comparison below
			// is against the date the line effectively has.
			dbReqShipDate = dbOHReqShipDate;
		}
		if(dbReqCancelDate.length() ==0) {
			dbReqCancelDate = dbOHReqCancelDate;
		}
		
		// Both date flags are recomputed outright here, unlike the lead-time flags above.
		hasReqShipDateChanged = RepackageOrderHelper.hasDateChanged("ReqShipDate", uiReqShipDate, dbReqShipDate);
		hasReqCancelDateChanged = RepackageOrderHelper.hasDateChanged("ReqCancelDate",uiReqCancelDate , dbReqCancelDate);
		
		if (hasReqShipDateChanged) {
			// If hasDateChanged reports a change while the UI date is empty, the order-header date
			// is used instead of the blank.
			if (uiReqShipDate.length()==0) {
				reqShipDate = dbOHReqShipDate;	
			}
			else {
				reqShipDate = uiReqShipDate;
			}
		} else {
			reqShipDate = dbReqShipDate;
		}
		
		if (hasReqCancelDateChanged) {
			if (uiReqCancelDate.length()==0) {
				reqCancelDate = dbOHReqCancelDate;	
			}
			else {
				reqCancelDate = uiReqCancelDate;
			}
		} else {
			reqCancelDate = dbReqCancelDate;
		}
		
		
		//If the line has no lead times, fall back to the order values
		if (dbLeadTime.length()==0) {
			// These fallbacks change only the db fields logged below; the resolved lead times are
			// taken from the UI or the header snapshot, never from the line's stored value.
			dbLeadTime = dbOHLeadTime;
		}
		if (dbConversionLeadTime.length()==0) {
			dbConversionLeadTime = dbOHConversionLeadTime;
		}
		if (dbFinalLeadTime.length()==0) {
			dbFinalLeadTime = dbOHFinalLeadTime;
		}
		
		log.debug("Obtained Existing Value from /Order/OrderLines/OrderLine/Extn: "+"dbLeadTime - "+dbLeadTime);
		log.debug("Obtained Existing Value from /Order/OrderLines/OrderLine/Extn: "+"dbConversionLeadTime - "+dbConversionLeadTime);
		log.debug("Obtained Existing Value from /Order/OrderLines/OrderLine/Extn: "+"dbFinalLeadTime - "+dbFinalLeadTime);
		
		//Set the lead times regardless of whether they have changed or not -
		//we use UI values if not empty else we use the order level db values
		if (uiLeadTime.length()==0) {
			// E.g. UI "", line "5", header "3": the flag was raised because "" differs from "5",
			// and leadTime becomes "3".
			leadTime = dbOHLeadTime;
		}
		else {
			leadTime = uiLeadTime;
		}
		
		if (uiConversionLeadTime.length()==0) {
			conversionLeadTime = dbOHConversionLeadTime;
		}
		else {
			conversionLeadTime = uiConversionLeadTime;
		}
		
		if (uiFinalLeadTime.length()==0) {
			finalLeadTime = dbOHFinalLeadTime;
		}
		else {
			finalLeadTime = uiFinalLeadTime;
		}
		
	}
	
	/**
	 * Resolves one line's values, treating stored line values as overrides to keep: a stored line
	 * value wins unflagged, and otherwise the UI value is compared with the order-header snapshot.
	 */
	void populateAndCompareValuesFromLine(YFCElement inEleLine) throws Exception {
        log.debug("In populateAndCompareValuesFromLine");
		readDBValues(inEleLine);
		
		//Compare Lead Times
		if (dbLeadTime.length()>0) {
			// A non-empty stored line lead time wins whatever the UI holds, e.g. line "2" with UI
			// "6" gives "2", unchanged; with line "", header "4" and UI "6", the branches below
			// give "6", changed.
			leadTime = dbLeadTime;
			hasLeadTimeChanged = false;	
		} else if (uiLeadTime.equals(dbOHLeadTime)) {
			leadTime = dbOHLeadTime;
			hasLeadTimeChanged = false;	
		} else {
			leadTime = uiLeadTime;
			hasLeadTimeChanged = true;
		}
		
		if (dbConversionLeadTime.length()>0) {
			conversionLeadTime = dbConversionLeadTime;
			hasConversionLeadTimeChanged = false;
		} else if (uiConversionLeadTime.equals(dbOHConversionLeadTime)) {
			conversionLeadTime = dbOHConversionLeadTime;
			hasConversionLeadTimeChanged = false;
		} else {
			conversionLeadTime = uiConversionLeadTime;
			hasConversionLeadTimeChanged = true;
		}
		
		if (dbFinalLeadTime.length()>0) {
			finalLeadTime = dbFinalLeadTime;
			hasFinalLeadTimeChanged = false;
		} else if (uiFinalLeadTime.equals(dbOHFinalLeadTime)) {
			finalLeadTime = dbOHFinalLeadTime;
			hasFinalLeadTimeChanged = false;
		}
		else {
			finalLeadTime = uiFinalLeadTime;
			hasFinalLeadTimeChanged = true;
		}
		
		// The line's date counts as an override when hasDateChanged reports that it differs from
		// the header snapshot; it is then kept unflagged, so the UI date cannot replace it.
		if(RepackageOrderHelper.hasDateChanged("ReqShipDate", dbReqShipDate, dbOHReqShipDate)) {
			log.debug("ReqShipDate has been overriden at the line level. Using line level value");
			reqShipDate = dbReqShipDate;
			hasReqShipDateChanged = false;
		} else {
			log.debug("ReqShipDate has NOT been overriden at the line level. Using value from order");
			// With no line override, the UI date is compared with the header value, not with the
			// line value.
			if(RepackageOrderHelper.hasDateChanged("ReqShipDate",uiReqShipDate, dbOHReqShipDate)) {
				reqShipDate = uiReqShipDate;
				hasReqShipDateChanged = true;
			} else {
				reqShipDate = dbOHReqShipDate;
				hasReqShipDateChanged = false;
			}
		}

		if(RepackageOrderHelper.hasDateChanged("ReqCancelDate",dbReqCancelDate, dbOHReqCancelDate)) {
			log.debug("ReqCancelDate has been overriden at the line level. Using line level value");
			reqCancelDate = dbReqCancelDate;
			hasReqCancelDateChanged = false;
		} else {
			log.debug("ReqCancelDate has NOT been overriden at the line level. Using value from order");
			if(RepackageOrderHelper.hasDateChanged("ReqCancelDate",uiReqCancelDate, dbOHReqCancelDate)) {
				reqCancelDate = uiReqCancelDate;
				hasReqCancelDateChanged = true;
			} else {
				reqCancelDate = dbOHReqCancelDate;
				hasReqCancelDateChanged = false;
			}
		}
		
		
	}
	
	/**
	 * Scans ExtnRpkSetNo on every OrderLine/Extn matched under orderDetailEle, rounds each to an
	 * int and stores the maximum plus one as a string. E.g. "1", "2.6" and "abc" give 1, 3 and a
	 * skip, so setNo is "4"; with no lines or no parseable values it is "1".
	 */
	void setSetNo(YFCElement orderDetailEle) throws Exception {
		// Starting at 0 means zero or negative set numbers never raise the maximum.
		int currentMax = 0;
		//Get all Order Line Extn Nodes
		YFCNodeList<YFCElement> extns = YXPath.getYFCNodeList("//OrderLine/Extn", orderDetailEle);
		log.debug("Retrieved Order Line Extension Elements: "+extns);
		
		//For each extension element....
		for (YFCElement extn: extns) {
			String tmpSet = extn.getAttribute("ExtnRpkSetNo");
			int tmpNo = 0;
			
			// Float.parseFloat throws on null, empty or non-numeric text; the catch logs it and
			// skips that line so one bad value does not stop the scan. Math.round rounds half up,
			// e.g. 2.5 becomes 3.
			try {
				//Convert set no to int, rounding any decimal value
				tmpNo = Math.round(Float.parseFloat(tmpSet));
				
				if (currentMax < tmpNo) {
					currentMax = tmpNo;
				}
				
			}
			catch (Exception e)
			{
				log.error("Invalid Set No: "+tmpSet);
			}
			
			log.debug("Latest Set No: "+currentMax);
		}
		
		//Increment latest set no
		setNo = (++currentMax)+"";
		log.debug("New Set No: "+setNo);		
	}
	
	/**
	 * True when any of the eight flags is set, including flags left over from earlier calls that
	 * the last method did not reset.
	 */
	public boolean hasAnyParameterChanged() {
		if (hasReqShipDateChanged || hasReqCancelDateChanged || hasLeadTimeChanged || hasConversionLeadTimeChanged || hasFinalLeadTimeChanged 
		|| hasShipNodeChanged || hasReceivingNodeChanged || hasConversionNodeChanged) {
			return true;
		}
		else {
			return false;
		}
		
	}

}
