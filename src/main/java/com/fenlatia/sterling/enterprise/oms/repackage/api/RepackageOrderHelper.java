/*
 * Builds and adjusts order-line XML for repackaging flows (transfers, kitting into bundle parents
 * with component lines, dekitting) from an item-details element and a RepackageOrderData object,
 * and re-dates and re-routes lines of an existing order for a change request. Lead-day offsets are
 * added to yyyy-MM-dd strings by getIncrementalDate, and bundle-parent quantities come from
 * getKitQty, which rejects quantities that are not multiples of the kit size. Lines of one
 * repackage step share ExtnRpkSetNo/ExtnRpkSeqNo, and kit lines are linked through
 * TransactionalLineId "set.seq" on the parent and "set.seq.n" on components.
 * updateAttributesForLines walks the lines returned by getOrderDetails and uses
 * getOrderLineEleForChange to find or create the matching input line before setting dates and
 * nodes on it.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Every method shown is static and works only on the elements and RepackageOrderData passed in,
 * writing new children into the caller's elements rather than returning copies; the logger is the
 * only static state.
 */
public class RepackageOrderHelper extends FenlatiaBaseCustomAPI {

	private static YFCLogCategory log = YFCLogCategory.instance(RepackageOrderHelper.class);
	YFSEnvironment env;

	/**
	 * Adds leadDays (rounded to whole days) to a yyyy-MM-dd date and returns it in the same
	 * format; for example a leadDays of "2.6" rounds to 3 days added, and "-1" moves the date back
	 * one day, with Calendar rolling over month and year ends.
	 */
	@SuppressWarnings("deprecation")
	static String getIncrementalDate(String initialDate, String leadDays) {
		SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");
		String temp = initialDate;
		// if leadDays or initialDate is not passed, return initialDate
		if (leadDays == null || leadDays.length() == 0 || initialDate == null || initialDate.length() == 0) {
			return temp;
		}
		try {
			Date date = sdatef.parse(initialDate);
			// Lead days may arrive as a decimal string, so they are parsed as a float and rounded
			// to the nearest int rather than parsed as an integer.
			int days = Math.round(Float.parseFloat(leadDays));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, days);

			temp = sdatef.format(cal.getTime());
		} catch (Exception e) {
			log.error(new StringBuilder("Error while parsing ReqShipDate to compute ReqDeliveryDate: ").append(initialDate)
					.toString());
		}
		log.debug(new StringBuilder("Returning New Date: ").append(temp).toString());
		return temp;
	}

	/**
	 * Compares two yyyy-MM-dd strings as dates; neither may be null, since length() is called on
	 * both before any parsing. One empty and one non-empty counts as changed; otherwise an
	 * unparsable value is treated as null.
	 */
	@SuppressWarnings("deprecation")
	static boolean hasDateChanged(String dateName, String preferredDate, String secondDate) {
		SimpleDateFormat sdatef = new SimpleDateFormat("yyyy-MM-dd");
		log.debug(new StringBuilder("Comparing ").append(dateName).append(" : ").append(preferredDate).append(", ")
				.append(secondDate).toString());
		// Both empty falls through to the parse branch, where both parses fail, date1 stays null
		// and the result is "not changed".
		if ((preferredDate.length() == 0 && secondDate.length() > 0)
				|| (preferredDate.length() > 0 && secondDate.length() == 0)) {
			return true;
		} else {
			Date date1 = null;
			Date date2 = null;
			try {
				date1 = sdatef.parse(preferredDate);
			} catch (Exception e) {
				log.error(new StringBuilder("Unable to parse Date for ").append(dateName).append(" : ")
						.append(preferredDate).append(". Using Null value").toString());
			}
			try {
				date2 = sdatef.parse(secondDate);
			} catch (Exception e) {
				log.error(new StringBuilder("Unable to parse Date for ").append(dateName).append(" : ").append(secondDate)
						.append(". Using Null value").toString());
			}
			log.debug(new StringBuilder("Obtained Dates: ").append(date1).append(", ").append(date2).toString());
			// Only date1 decides: if preferredDate could not be parsed the result is false
			// whatever secondDate holds, while a parsed date1 against an unparsable secondDate
			// gives true because equals(null) is false.
			if (date1 != null && !date1.equals(date2)) {
				log.debug("Date has changed");
				return true;
			} else {
				log.debug("Date has NOT changed");
				return false;
			}
		}
	}

	/**
	 * Returns the number of kits as a string by dividing the ordered quantity by the kit size; for
	 * example "12.0" with 4 gives "3", while "10" with 4 gives q=2, 2*4=8 differs from 10, so a
	 * YFSException with code EXTNCARRPK0001 is thrown. A totalOfComponents of 0 makes the integer
	 * division throw ArithmeticException.
	 */
	static String getKitQty(String orderedQty, int totalOfComponents) throws YFSException {
		log.debug(
				new StringBuilder("Determining Bundle Parent Quantity between: ").append(orderedQty).append(", and ")
						.append(totalOfComponents).toString());
		// parse orderedQty into an int
		int oq = Math.round(Float.parseFloat(orderedQty));
		// get the quotient
		int q = oq / totalOfComponents;
		// Multiplying the truncated quotient back is how a remainder is detected; integer division
		// alone would silently drop it.
		if (q * totalOfComponents != oq)
			throw new YFSException("Invalid Pre Pack Quantity", "EXTNCARRPK0001",
					new StringBuilder("Pre Pack Quantity must be a multiple of ").append(totalOfComponents).toString());
		return Integer.toString(q);
	}
	/**
	 * Applies the same divide-and-check rule as getKitQty; the prepack flow calls it with the
	 * source kit quantity instead of a summed component total.
	 */
	static String getKitQtyPrepack(String orderedQty, int totalOfComponents) throws YFSException {
		log.debug(
				new StringBuilder("Determining Bundle Parent Quantity between: ").append(orderedQty).append(", and ")
						.append(totalOfComponents).toString());
		// parse orderedQty into an int
		int oq = Math.round(Float.parseFloat(orderedQty));
		// get the quotient
		int q = oq / totalOfComponents;
		if (q * totalOfComponents != oq)
			throw new YFSException("Invalid Pre Pack Quantity", "EXTNCARRPK0001",
					new StringBuilder("Pre Pack Quantity must be a multiple of ").append(totalOfComponents).toString());
		return Integer.toString(q);
	}
	/**
	 * Appends one plain transfer or conversion line to olines for the item in itemDetailsEle and
	 * returns it. The line type depends on orderType and seqNo: TRSFR_CONV is AWAIT_RPKG at any
	 * step; CONV_TRSFR is AWAIT_RPKG at step 2 and AWAIT_RPKG_TRSFR otherwise; TRSFR_CONV_TRSFR is
	 * AWAIT_RPKG_TRSFR at steps 2 and 4 and AWAIT_RPKG at step 3; CONVERT is AWAIT_RPKG at step 2;
	 * every other combination leaves it empty.
	 */
	static YFCElement addLineForBasicTransfer(YFCElement olines, YFCElement itemDetailsEle, RepackageOrderData rpd)
			throws Exception {
		YFCElement oline = olines.createChild("OrderLine");
		YFCElement lineExtn = oline.createChild("Extn");
		String lineType = "";
		if (rpd.orderType.equals("TRSFR_CONV"))
			lineType = "AWAIT_RPKG";
		else if (rpd.orderType.equals("CONV_TRSFR")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_RPKG";
			else {
				lineType = "AWAIT_RPKG_TRSFR";
			}
		} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
			if ((rpd.seqNo.equals("2")) || (rpd.seqNo.equals("4")))
				lineType = "AWAIT_RPKG_TRSFR";
			else if (rpd.seqNo.equals("3")) {
				lineType = "AWAIT_RPKG";
			}
		} else if ((rpd.orderType.equals("CONVERT")) && (rpd.seqNo.equals("2"))) {
			lineType = "AWAIT_RPKG";
		}

		
		// Set and sequence numbers on the Extn are what updateAttributesForLines later reads to
		// filter lines by set and pick the date and node rules per step.
		lineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
		lineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

		oline.setAttribute("LineType", lineType);
		oline.setAttribute("ShipNode", rpd.shipNode);
		oline.setAttribute("ReceivingNode", rpd.receivingNode);
		oline.setAttribute("ReqShipDate", rpd.reqShipDate);
		// Delivery date is the ship date plus the transfer lead time; if either is missing,
		// getIncrementalDate returns the ship date unchanged.
		oline.setAttribute("ReqDeliveryDate", getIncrementalDate(rpd.reqShipDate, rpd.leadTime));
		// ReqCancelDate is written here only when the data object marks it as changed.
		if (rpd.hasReqCancelDateChanged)
			oline.setAttribute("ReqCancelDate", rpd.reqCancelDate);

		YFCElement tranQtyEle = oline.createChild("OrderLineTranQuantity");

		YFCElement primInfo = itemDetailsEle.getChildElement("PrimaryInformation");
		String kitCode = primInfo.getAttribute("KitCode");
		log.debug(new StringBuilder("KitCode: ").append(kitCode).toString());
		
		String orderType = rpd.orderType;

		// For a BASIC_TRSFR of a PK item the line keeps the ordered quantity as is; the component
		// KitQuantity values are summed only so getKitQty can throw when the quantity is not a
		// whole number of packs, and its result is discarded.
		if ((orderType.equals("BASIC_TRSFR")) && (kitCode.equals("PK"))) {
			YFCNodeList<YFCElement> compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
			int totalOfComponents = 0;
			for (YFCElement comp : compList) {
				totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
			}
			log.debug(
					new StringBuilder("Component Quantity total: ").append(totalOfComponents).toString());
			// validates that the ordered quantity is a multiple of the pre pack size
			getKitQty(rpd.orderedQty, totalOfComponents);
		}
		tranQtyEle.setAttribute("OrderedQty", rpd.orderedQty);

		String itemId = itemDetailsEle.getAttribute("ItemID");
		String uom = itemDetailsEle.getAttribute("UnitOfMeasure");
		String pc = itemDetailsEle.getAttribute("ProductClass");
		// A missing or empty ProductClass on the item falls back to "1stQuality"; the same default
		// is used by the other line builders in this class.
		if (pc == null || pc.length() == 0)
			pc = "1stQuality";
		YFCElement itemEle = oline.createChild("Item");
		itemEle.setAttribute("ItemID", itemId);
		itemEle.setAttribute("UnitOfMeasure", uom);
		itemEle.setAttribute("ProductClass", pc);
		tranQtyEle.setAttribute("TransactionalUOM", uom);
		
		return oline;
	}

	/**
	 * Adds a bundle parent line for the item plus one component line per Component under
	 * /Item/Components of itemDetailsEle, and returns the parent. Only the component lines receive
	 * a LineType, which is AWAIT_TRSFR at step 2 of TRSFR_CONV or TRSFR_CONV_TRSFR and empty
	 * otherwise.
	 */
	static YFCElement addTransferForKitting(YFCElement olines, YFCElement itemDetailsEle, RepackageOrderData rpd)
			throws Exception {

		// add Bundle Parent
		YFCElement bundleParentLine = olines.createChild("OrderLine");
		YFCElement bundleParentLineExtn = bundleParentLine.createChild("Extn");
		String lineType = "";
		if (rpd.orderType.equals("TRSFR_CONV")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_TRSFR";
		} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_TRSFR";
		}
		
		bundleParentLineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
		bundleParentLineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

		// The parent's TransactionalLineId is "setNo.seqNo", e.g. set 5, step 2 gives "5.2"; each
		// component's BundleParentLine reuses this exact value to point at the parent.
		bundleParentLine.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo)).append(".")
				.append(rpd.seqNo).toString());
		bundleParentLine.setAttribute("ShipNode", rpd.shipNode);
		bundleParentLine.setAttribute("ReceivingNode", rpd.receivingNode);
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", getIncrementalDate(rpd.reqShipDate, rpd.leadTime));
		if (rpd.hasReqCancelDateChanged)
			bundleParentLine.setAttribute("ReqCancelDate", rpd.reqCancelDate);

		String itemId = itemDetailsEle.getAttribute("ItemID");
		String uom = itemDetailsEle.getAttribute("UnitOfMeasure");
		String pc = itemDetailsEle.getAttribute("ProductClass");
		if (pc == null || pc.length() == 0)
			pc = "1stQuality";
		YFCElement itemEle = bundleParentLine.createChild("Item");
		// The parent line orders the item ID with a "BP_" prefix rather than the item itself, e.g.
		// ABC becomes BP_ABC.
		itemEle.setAttribute("ItemID", new StringBuilder("BP_").append(itemId).toString());
		itemEle.setAttribute("UnitOfMeasure", uom);
		itemEle.setAttribute("ProductClass", pc);

		YFCElement tranQtyEle = bundleParentLine.createChild("OrderLineTranQuantity");
		tranQtyEle.setAttribute("TransactionalUOM", uom);
		YFCNodeList<YFCElement> compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
		int totalOfComponents = 0;
		for (YFCElement comp : compList) {
			// KitQuantity values are rounded to whole units before summing, so "2.00" and "3.00"
			// give a kit size of 5; a missing or non-numeric value makes parseFloat throw.
			totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
		}
		log.debug(
				new StringBuilder("Component Quantity total: ").append(totalOfComponents).toString());
		// Parent quantity is the number of kits, e.g. 20 ordered with a kit size of 5 gives 4, and
		// a non-multiple aborts the whole build with a YFSException after the parent line has
		// already been appended.
		tranQtyEle.setAttribute("OrderedQty", getKitQty(rpd.orderedQty, totalOfComponents));

		// add Component Lines
		int tid = 1;
		for (YFCElement comp : compList) {
			log.debug(
							new StringBuilder("Adding Order Line for Component: ").append(comp).toString());
			// tid is incremented before use, so component IDs start at .2: with set 5, step 2 and
			// two components they are "5.2.2" and "5.2.3".
			++tid;
			YFCElement compLine = olines.createChild("OrderLine");
			YFCElement compLineExtn = compLine.createChild("Extn");
			YFCElement compLineBundleParent = compLine.createChild("BundleParentLine");
			compLineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
			compLineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

			compLine.setAttribute("LineType", lineType);
			compLine.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo)).append(".")
					.append(rpd.seqNo).append(".").append(tid).toString());
			compLineBundleParent.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo))
					.append(".").append(rpd.seqNo).toString());

			String cid = comp.getAttribute("ComponentItemID");
			String kq = comp.getAttribute("KitQuantity");
			YFCElement compItemEle = compLine.createChild("Item");
			compItemEle.setAttribute("ItemID", cid);
			compItemEle.setAttribute("UnitOfMeasure", uom);
			compItemEle.setAttribute("ProductClass", pc);

			YFCElement compTranQtyLine = compLine.createChild("OrderLineTranQuantity");
			compTranQtyLine.setAttribute("TransactionalUOM", uom);
			// Components carry only a per-kit KitQty copied as the raw attribute string, not an
			// OrderedQty; their quantity is expressed relative to the parent.
			compTranQtyLine.setAttribute("KitQty", kq);
		}
		return bundleParentLine;
	}
	/**
	 * Prepack variant of addTransferForKitting that builds a bundle parent plus exactly one
	 * component line for targetSKU with KitQty targetKitQty; the parent quantity is orderedQty
	 * divided by sourcekitQty, e.g. 24 with a source kit of 6 gives 4.
	 */
	static YFCElement addTransferForKittingPrepack(YFCElement olines, YFCElement itemDetailsEle, RepackageOrderData rpd,String targetSKU,int sourcekitQty,int targetKitQty)
			throws Exception {

		// add Bundle Parent
		YFCElement bundleParentLine = olines.createChild("OrderLine");
		YFCElement bundleParentLineExtn = bundleParentLine.createChild("Extn");
		String lineType = "";
		if (rpd.orderType.equals("TRSFR_CONV")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_TRSFR";
		} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_TRSFR";
		}
		
		bundleParentLineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
		bundleParentLineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

		bundleParentLine.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo)).append(".")
				.append(rpd.seqNo).toString());
		bundleParentLine.setAttribute("ShipNode", rpd.shipNode);
		bundleParentLine.setAttribute("ReceivingNode", rpd.receivingNode);
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", getIncrementalDate(rpd.reqShipDate, rpd.leadTime));
		if (rpd.hasReqCancelDateChanged)
			bundleParentLine.setAttribute("ReqCancelDate", rpd.reqCancelDate);

		String itemId = itemDetailsEle.getAttribute("ItemID");
		// The original ItemID is read first for the BP_ parent, then itemDetailsEle itself is
		// rewritten to targetSKU, so the caller's element carries the target SKU after this call.
		itemDetailsEle.setAttribute("ItemID", targetSKU);
		
		
		String uom = itemDetailsEle.getAttribute("UnitOfMeasure");
		String pc = itemDetailsEle.getAttribute("ProductClass");
		if (pc == null || pc.length() == 0)
			pc = "1stQuality";
		YFCElement itemEle = bundleParentLine.createChild("Item");
		itemEle.setAttribute("ItemID", new StringBuilder("BP_").append(itemId).toString());
		itemEle.setAttribute("UnitOfMeasure", uom);
		itemEle.setAttribute("ProductClass", pc);

		YFCElement tranQtyEle = bundleParentLine.createChild("OrderLineTranQuantity");
		tranQtyEle.setAttribute("TransactionalUOM", uom);
		// The summed component total here only feeds the debug log; the parent quantity uses
		// sourcekitQty instead.
		YFCNodeList<YFCElement> compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
		int totalOfComponents = 0;
		for (YFCElement comp : compList) {
			totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
		}
		log.debug(
				new StringBuilder("Component Quantity total: ").append(totalOfComponents).toString());
		tranQtyEle.setAttribute("OrderedQty", getKitQtyPrepack(rpd.orderedQty, sourcekitQty));

		// add Component Lines
		int tid = 1;
			// No loop over components in this variant: one line is built, and tid goes from 1 to
			// 2, so its ID is "set.seq.2" pointing at the parent "set.seq".
			log.debug(
							new StringBuilder("Adding Order Line for Component: ").append(itemId).toString());
			++tid;
			YFCElement compLine = olines.createChild("OrderLine");
			YFCElement compLineExtn = compLine.createChild("Extn");
			YFCElement compLineBundleParent = compLine.createChild("BundleParentLine");
			compLineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
			compLineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

			compLine.setAttribute("LineType", lineType);
			compLine.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo)).append(".")
					.append(rpd.seqNo).append(".").append(tid).toString());
			compLineBundleParent.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo))
					.append(".").append(rpd.seqNo).toString());

			YFCElement compItemEle = compLine.createChild("Item");
			compItemEle.setAttribute("ItemID", targetSKU);
			compItemEle.setAttribute("UnitOfMeasure", uom);
			compItemEle.setAttribute("ProductClass", pc);

			YFCElement compTranQtyLine = compLine.createChild("OrderLineTranQuantity");
			compTranQtyLine.setAttribute("TransactionalUOM", uom);
			compTranQtyLine.setAttribute("KitQty", targetKitQty);
		
		return bundleParentLine;
	}
	/**
	 * Reads a full order by OrderHeaderKey through FenlatiaCommonUtil.invokeAPI and returns the
	 * root element of the output; updateAttributesForLines expects this shape, with lines under
	 * /Order/OrderLines/OrderLine.
	 */
	public static YFCElement getOrderDetails(YFSEnvironment env, String ohk) {
		log.debug(new StringBuilder("Invoking getOrderDetails: ").append(ohk).toString());
		YFCDocument indoc = YFCDocument.createDocument("Order");
		indoc.getDocumentElement().setAttribute("OrderHeaderKey", ohk);
		YFCDocument orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env,
				"getOrderDetails.0006.Repackage", "getOrderDetails", indoc.getDocument()));
		log.debug(new StringBuilder("Returning Order Doc: ").append(orderDoc).toString());
		return orderDoc.getDocumentElement();
	}

	/**
	 * Same lookup as getOrderDetails, but identifies the order by OrderNo, EnterpriseCode and
	 * DocumentType instead of the header key.
	 */
	public static YFCElement getOrderDetailsByOrderNo(YFSEnvironment env, String orn, String entCode, String doc) {
		log.debug(new StringBuilder("Invoking getOrderDetails: ").append(orn).toString());
		YFCDocument indoc = YFCDocument.createDocument("Order");
		indoc.getDocumentElement().setAttribute("OrderNo", orn);
		indoc.getDocumentElement().setAttribute("EnterpriseCode", entCode);
		indoc.getDocumentElement().setAttribute("DocumentType", doc);

		YFCDocument orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env,
				"getOrderDetails.0006.Repackage", "getOrderDetails", indoc.getDocument()));
		log.debug(new StringBuilder("Returning Order Doc: ").append(orderDoc).toString());
		return orderDoc.getDocumentElement();
	}

	/**
	 * Applies the repackage dates and nodes from rpd onto the change-order input inEle, one entry
	 * per line of the existing order in orderDetailEle; when setNoToUpdate is non-null, lines from
	 * other sets are skipped, and null means every line is processed.
	 */
	public static void updateAttributesForLines(YFCElement orderDetailEle, YFCElement inEle, RepackageOrderData rpd,
			String setNoToUpdate) throws Exception {
		log.debug(new StringBuilder("Received OrderDetails in updateLeadTimeForLines: ").append(orderDetailEle)
				.toString());
		log.debug(new StringBuilder(
				"Received OrderLines (ChangeOrder draft i/p) in updateLeadTimeForLines: ").append(inEle).toString());

		// The dates chain from the ship date: with lead 3, conversion 2 and final 4 days, the
		// transfer delivery is ship+3, transfer plus conversion is ship+5, conversion alone is
		// ship+2, and the final finish is ship+9.
		String firstShipDate = rpd.reqShipDate;
		String basicTransferDelDate = getIncrementalDate(rpd.reqShipDate, rpd.leadTime);
		String basicTransferPlusConversionDate = getIncrementalDate(basicTransferDelDate, rpd.conversionLeadTime);
		String basicConversionDate = getIncrementalDate(rpd.reqShipDate, rpd.conversionLeadTime);
		String finalFinishDate = getIncrementalDate(basicTransferPlusConversionDate, rpd.finalLeadTime);
		String shipNode = rpd.shipNode;
		String receivingNode = rpd.receivingNode;
		String conversionNode = rpd.conversionNode;

		log.debug(new StringBuilder("shipNode: ").append(shipNode).append(" , ReceivingNode: ").append(receivingNode)
				.append(" and Conversion Node : ").append(conversionNode).toString());

		YFCNodeList<YFCElement> olinesFromOrder = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine", orderDetailEle);
		for (YFCElement lineFromOrderDetails : olinesFromOrder) {
			String primeLineNo = lineFromOrderDetails.getAttribute("PrimeLineNo");
			YFCElement lineExtnFromOrderDetails = lineFromOrderDetails.getChildElement("Extn");
			String lineSetNo = lineExtnFromOrderDetails.getAttribute("ExtnRpkSetNo");
			if (setNoToUpdate != null) {
				if (!setNoToUpdate.equals(lineSetNo)) {
					log.debug(new StringBuilder("Set # to update: ").append(setNoToUpdate)
							.append(" Not matching Set No of Line: ").append(lineSetNo).toString());
					continue;
				}
				log.debug(new StringBuilder("Found Match, Set # to update: ").append(setNoToUpdate)
						.append(" matching Set No: ").append(lineSetNo).toString());
			}

			// Each processed order line gets a matching input line, reused by PrimeLineNo or
			// created, and a cancel milestone before any date logic, so even kit lines skipped
			// below still end up in the change input.
			YFCElement orderLineEleForChange = getOrderLineEleForChange(lineFromOrderDetails, inEle, rpd);
			addOrderCancelMilestoneDate(orderLineEleForChange, rpd);

			// For a basic transfer every line of the set gets the same first-leg dates and nodes,
			// regardless of kit code or step.
			if ((rpd.orderType.equals("BASIC_TRSFR"))) {
				log.debug(new StringBuilder("Processing Basic Transfer Line for changes: ")
						.append(primeLineNo).toString());

				orderLineEleForChange.setAttribute("ReqShipDate", firstShipDate);
				orderLineEleForChange.setAttribute("ReqDeliveryDate", basicTransferDelDate);

				log.debug(
						new StringBuilder("Finished Processing Basic Transfer Line for changes: ")
								.append(primeLineNo).toString());
				orderLineEleForChange.setAttribute("ShipNode", shipNode);
				orderLineEleForChange.setAttribute("ReceivingNode", receivingNode);

			} else {
				String kc = lineFromOrderDetails.getAttribute("KitCode");
				// For the multi-step types only lines whose KitCode is PK or BUNDLE are changed; a
				// null or any other kit code is logged and skipped.
				if (!((kc == null) || ((!(kc.equals("PK"))) && (!(kc.equals("BUNDLE")))))) {
					log.debug(new StringBuilder("Processing Line for changes: ").append(primeLineNo).append(", ")
							.append(kc).toString());

					String lineSeqNo = lineExtnFromOrderDetails.getAttribute("ExtnRpkSeqNo");

					if (rpd.orderType.equals("TRSFR_CONV")) {
						log.debug(
								new StringBuilder("Processing Transfer, Convert Line for changes: ")
										.append(primeLineNo).toString());

						// ExtnRpkSeqNo must be numeric or parseInt throws; a step number with no
						// case leaves the line's dates and nodes as they were.
						switch (Integer.parseInt(lineSeqNo)) {
						case 1:
							orderLineEleForChange.setAttribute("ReqShipDate", firstShipDate);
							orderLineEleForChange.setAttribute("ReqDeliveryDate", basicTransferDelDate);
							orderLineEleForChange.setAttribute("ShipNode", shipNode);
							orderLineEleForChange.setAttribute("ReceivingNode", receivingNode);
							break;
						case 2:
							orderLineEleForChange.setAttribute("ReqShipDate", basicTransferDelDate);
							orderLineEleForChange.setAttribute("ShipNode", receivingNode);
							break;
						case 3:
							orderLineEleForChange.setAttribute("ReqShipDate", basicTransferPlusConversionDate);
							orderLineEleForChange.setAttribute("ReceivingNode", receivingNode);
							break;
						}

						log.debug(
								new StringBuilder("Finished Processing Transfer, Convert Line for changes: ")
										.append(primeLineNo).toString());
					} else if (rpd.orderType.equals("CONV_TRSFR")) {
						log.debug(
								new StringBuilder("Processing Convert, Transfer Line for changes: ")
										.append(primeLineNo).toString());
						switch (Integer.parseInt(lineSeqNo)) {
						case 1:
							orderLineEleForChange.setAttribute("ReqShipDate", firstShipDate);
							orderLineEleForChange.setAttribute("ShipNode", shipNode);
							break;
						case 2:
							orderLineEleForChange.setAttribute("ReqShipDate", basicConversionDate);
							orderLineEleForChange.setAttribute("ReceivingNode", shipNode);
							break;
						case 3:
							orderLineEleForChange.setAttribute("ReqShipDate", basicConversionDate);
							orderLineEleForChange.setAttribute("ReqDeliveryDate", basicTransferPlusConversionDate);
							orderLineEleForChange.setAttribute("ShipNode", shipNode);
							orderLineEleForChange.setAttribute("ReceivingNode", receivingNode);
							break;
						}
						log.debug(
								new StringBuilder("Finished Processing Convert, Transfer Line for changes: ")
										.append(primeLineNo).toString());
					} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
						log.debug(new StringBuilder(
								"Processing Transfer, Convert, Transfer Line for changes: ")
										.append(primeLineNo).toString());
						// REWORK runs the conversion-node leg as step 2 and ends there: step 2
						// delivers by the final finish date to the receiving node, and step 3 is
						// matched but left unchanged.
						if (rpd.workOrderType.equals("REWORK")) {
							switch (Integer.parseInt(lineSeqNo)) {
							case 1:
								orderLineEleForChange.setAttribute("ReqShipDate", firstShipDate);
								orderLineEleForChange.setAttribute("ReqDeliveryDate", basicTransferDelDate);
								orderLineEleForChange.setAttribute("ShipNode", shipNode);
								orderLineEleForChange.setAttribute("ReceivingNode", conversionNode);
								break;
							case 2:
								orderLineEleForChange.setAttribute("ReqShipDate", basicTransferDelDate);
								orderLineEleForChange.setAttribute("ReqDeliveryDate", finalFinishDate);
								orderLineEleForChange.setAttribute("ShipNode", conversionNode);
								orderLineEleForChange.setAttribute("ReceivingNode", receivingNode);
								break;
							case 3:
								break;
							}
						} else {
							// Any other work order type uses four steps: transfer to the
							// conversion node, conversion at that node, return of converted stock
							// to it, then the final transfer to the receiving node ending at
							// finalFinishDate.
							switch (Integer.parseInt(lineSeqNo)) {
							case 1:
								orderLineEleForChange.setAttribute("ReqShipDate", firstShipDate);
								orderLineEleForChange.setAttribute("ReqDeliveryDate", basicTransferDelDate);
								orderLineEleForChange.setAttribute("ShipNode", shipNode);
								orderLineEleForChange.setAttribute("ReceivingNode", conversionNode);
								break;
							case 2:
								orderLineEleForChange.setAttribute("ReqShipDate", basicTransferDelDate);
								orderLineEleForChange.setAttribute("ShipNode", conversionNode);
								break;
							case 3:
								orderLineEleForChange.setAttribute("ReqShipDate", basicTransferPlusConversionDate);
								orderLineEleForChange.setAttribute("ReceivingNode", conversionNode);
								break;
							case 4:
								orderLineEleForChange.setAttribute("ReqShipDate", basicTransferPlusConversionDate);
								orderLineEleForChange.setAttribute("ReqDeliveryDate", finalFinishDate);
								orderLineEleForChange.setAttribute("ShipNode", conversionNode);
								orderLineEleForChange.setAttribute("ReceivingNode", receivingNode);
								break;
							}
						}
					}

					log.debug(new StringBuilder(
							"Processing Transfer, Convert, Transfer Line for changes: ").append(primeLineNo).toString());
				} else
					log.debug(new StringBuilder(String.valueOf(primeLineNo))
							.append(" is being skipped as it is not a Bundle parent line or a Physical Kit line")
							.toString());
			}

			log.debug("Moving on to next line");
		}
	}

	/**
	 * Looks up item details for the line's Item with the line's ProductClass stamped on the
	 * result, then returns packCode exactly as it was passed in.
	 */
	public static String getPackagingItem(YFSEnvironment env, String packCode, YFCElement inEleLine) {

		YFCElement tranQtyEle = inEleLine.getChildElement("OrderLineTranQuantity");
		String orderedQty = tranQtyEle.getAttribute("OrderedQty");

		log.debug(new StringBuilder("Got OrderedQty: ").append(orderedQty).toString());

		YFCElement itemEle = inEleLine.getChildElement("Item");
		// The Item element is re-parsed from its string form into a new document so that it can
		// serve as the API input without moving the line's own element.
		YFCDocument getItemDoc = YFCDocument.getDocumentFor(itemEle.toString());
		YFCElement getItemEle = getItemDoc.getDocumentElement();
		getItemEle.getAttribute("ItemID");
		String pc = getItemEle.getAttribute("ProductClass");
		tranQtyEle.getAttribute("TransactionalUOM");

		log.debug(new StringBuilder("Invoking getItemDetails: ").append(getItemEle).toString());

		Document tmpDoc = FenlatiaCommonUtil.invokeAPI(env, "getItemDetails.Repackage", "getItemDetails",
				getItemDoc.getDocument());
		YFCElement itemDetailsEle = YFCDocument.getDocumentFor(tmpDoc).getDocumentElement();
		log.debug(new StringBuilder("Output of getItemDetails: ").append(itemDetailsEle).toString());
		itemDetailsEle.setAttribute("ProductClass", pc);

		YFCElement primInfo = itemDetailsEle.getChildElement("PrimaryInformation");
		String kitCode = primInfo.getAttribute("KitCode");
		log.debug(new StringBuilder("KitCode: ").append(kitCode).toString());

		return packCode;
	}

	/**
	 * Returns the input line whose PrimeLineNo matches the order line, creating one under inEle's
	 * OrderLines (and the OrderLines element itself if absent) with PrimeLineNo, SubLineNo and
	 * OrderLineKey when none exists.
	 */
	public static YFCElement getOrderLineEleForChange(YFCElement lineFromOrderDetails, YFCElement inEle,
			RepackageOrderData rpd) throws Exception {
		String primeLineNoFromOrder = lineFromOrderDetails.getAttribute("PrimeLineNo");
		String subLineNoFromOrder = lineFromOrderDetails.getAttribute("SubLineNo");
		String orderLineKeyFromOrder = lineFromOrderDetails.getAttribute("OrderLineKey");

		log.debug(new StringBuilder("Checking to see if line with PL# exists in input: ")
				.append(primeLineNoFromOrder).toString());

		YFCElement orderLinesEle = inEle.getChildElement("OrderLines");

		// The XPath starts at /Order, so inEle must be an Order root; only PrimeLineNo is matched
		// and the first hit wins, so lines sharing a PrimeLineNo with different SubLineNo resolve
		// to the same input line.
		YFCElement orderLineEleForChange = (YFCElement) YXPath.getYFCNodeList(new StringBuilder(
				"/Order/OrderLines/OrderLine[@PrimeLineNo='").append(primeLineNoFromOrder).append("']").toString(),
				inEle).item(0);

		if (orderLineEleForChange != null)
			log.debug(orderLineEleForChange);
		else {
			log.debug("Line not Found in input");
			if (orderLinesEle == null)
				orderLinesEle = inEle.createChild("OrderLines");
			orderLineEleForChange = orderLinesEle.createChild("OrderLine");
			orderLineEleForChange.setAttribute("PrimeLineNo", primeLineNoFromOrder);
			orderLineEleForChange.setAttribute("SubLineNo", subLineNoFromOrder);
			orderLineEleForChange.setAttribute("OrderLineKey", orderLineKeyFromOrder);
		}
		return orderLineEleForChange;
	}

	/**
	 * Records on the line's Extn only the lead times and dates that rpd flags as changed, creating
	 * the Extn if needed, and then adds the cancel milestone to the line.
	 */
	public static void storeLineLevelOverrides(YFCElement oline, RepackageOrderData rpd) {
		YFCElement olineExtn = oline.getChildElement("Extn");
		if (olineExtn == null)
			olineExtn = oline.createChild("Extn");
		if (rpd.hasLeadTimeChanged)
			olineExtn.setAttribute("ExtnTransferLeadDays", rpd.leadTime);
		if (rpd.hasFinalLeadTimeChanged)
			olineExtn.setAttribute("ExtnFinalTransferLeadDays", rpd.finalLeadTime);
		if (rpd.hasConversionLeadTimeChanged)
			olineExtn.setAttribute("ExtnConversionLeadDays", rpd.conversionLeadTime);
		if (rpd.hasReqShipDateChanged)
			olineExtn.setAttribute("ExtnReqShipDate", rpd.reqShipDate);
		if (rpd.hasReqCancelDateChanged)
			olineExtn.setAttribute("ExtnReqCancelDate", rpd.reqCancelDate);
		addOrderCancelMilestoneDate(oline, rpd);
	}

	/**
	 * Sets ReqCancelDate and appends an OrderDates/OrderDate of type "Cancel Date" with the same
	 * value; each call creates a new OrderDates child rather than reusing an existing one.
	 */
	static void addOrderCancelMilestoneDate(YFCElement inEle, RepackageOrderData rpd) {
		inEle.setAttribute("ReqCancelDate", rpd.reqCancelDate);
		YFCElement eleOrderDates = inEle.createChild("OrderDates");
		YFCElement eleOrderDate = eleOrderDates.createChild("OrderDate");
		eleOrderDate.setAttribute("DateTypeId", "Cancel Date");
		eleOrderDate.setAttribute("RequestedDate", rpd.reqCancelDate);
	}
	/**
	 * Ensures the element has an Extn child and writes a fixed ExtnSchedulingDate onto it.
	 */
	static void stampExtnSchedulingDate(YFSEnvironment env, YFCElement inEle, RepackageOrderData rpd) throws Exception
	{
		YFCElement inEleExtn = inEle.getChildElement("Extn");
		if (inEleExtn == null)
		{
			inEleExtn = inEle.createChild("Extn");
		}
		inEleExtn.setAttribute("ExtnSchedulingDate", "2000-01-01");
		
	}

	/**
	 * Splits the item ID on "_" and reports true only when the last token is not "X" and the one
	 * before it is; for example ABC_X_12 gives true, ABC_X gives false, and a single token such as
	 * ABC gives false because no second-to-last token exists.
	 */
	public static boolean isEcommSku(String itemId) {
		log.debug("Checking if the item is a eComm SKU.");
		boolean isEcommSKU = false;
		String[] sTokens = itemId.split("_");
		log.debug("The length of the tokens found is :::" + sTokens.length);

		for (int i = sTokens.length - 1; i >= 0; i--) {
			log.debug("i = " + i + " and the token element found is " + sTokens[i]);
			// The loop runs from the end and breaks by the second-to-last token at the latest, so
			// tokens earlier in the ID are never examined.
			if (i == sTokens.length - 1) {
				if (sTokens[i].equals("X"))
					break;
			}

			else if (i == sTokens.length - 2) {
				if (sTokens[i].equals("X")) {
					isEcommSKU = true;
				}
				break;
			}
		}
		log.debug(new StringBuilder("Is item eComm SKU: ").append(isEcommSKU).toString());
		return isEcommSKU;
	}

	/**
	 * Adds a single component to itemDetailsEle built from the part of itemId before the first
	 * "_X_" followed by "_X_X", e.g. ABC_X_12 becomes ABC_X_X, in EACH with KitQuantity 1.00. A
	 * new Components element is appended even if one already exists.
	 */
	public static void addECommSkuAsComponent(String itemId, YFCElement itemDetailsEle) {

		YFCElement comps = itemDetailsEle.createChild("Components");
		YFCElement comp = comps.createChild("Component");
		String[] sToken = itemId.split("_X_");
		String actualItemId = sToken[0] + "_X_" + "X";

		log.debug(" The component item being added is ::>>" + actualItemId);
		comp.setAttribute("ComponentItemID", actualItemId);
		comp.setAttribute("ComponentUnitOfMeasure", "EACH");
		comp.setAttribute("KitQuantity", "1.00");
	}

	/**
	 * Adds one Component for itemId itself in EACH with the given kit quantity, appending a new
	 * Components element each call; the prepack path can then read it through
	 * /Item/Components/Component.
	 */
	public static void addTargetRepackAsComponent(String itemId, YFCElement itemDetailsEle, int kitqty) {

		YFCElement comps = itemDetailsEle.createChild("Components");
		YFCElement comp = comps.createChild("Component");
		String actualItemId = itemId;

		log.debug(" The component item being added is ::>>" + actualItemId);
		comp.setAttribute("ComponentItemID", actualItemId);
		comp.setAttribute("ComponentUnitOfMeasure", "EACH");
		comp.setAttribute("KitQuantity", kitqty);
	}
	
	/**
	 * Adds a single line for the prepack item itself at the ordered quantity, with no BP_ prefix
	 * or component lines, and returns it. LineType is AWAIT_TRSFR at step 2 of TRSFR_CONV or
	 * TRSFR_CONV_TRSFR and empty otherwise; the component total is computed for the log only.
	 */
	public static YFCElement addTransferForDeKitting(YFCElement olines, YFCElement itemDetailsEle, RepackageOrderData rpd)
			throws Exception {

		YFCElement prepackSKULine = olines.createChild("OrderLine");
		YFCElement prepackSKULineExtn = prepackSKULine.createChild("Extn");
		String lineType = "";
		if (rpd.orderType.equals("TRSFR_CONV")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_TRSFR";
		} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_TRSFR";
		}

		prepackSKULineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
		prepackSKULineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

		prepackSKULine.setAttribute("LineType", lineType);
		prepackSKULine.setAttribute("ShipNode", rpd.shipNode);
		prepackSKULine.setAttribute("ReceivingNode", rpd.receivingNode);
		prepackSKULine.setAttribute("ReqShipDate", rpd.reqShipDate);
		prepackSKULine.setAttribute("ReqDeliveryDate", getIncrementalDate(rpd.reqShipDate, rpd.leadTime));
		if (rpd.hasReqCancelDateChanged)
			prepackSKULine.setAttribute("ReqCancelDate", rpd.reqCancelDate);

		String itemId = itemDetailsEle.getAttribute("ItemID");
		String uom = itemDetailsEle.getAttribute("UnitOfMeasure");
		String pc = itemDetailsEle.getAttribute("ProductClass");
		if (pc == null || pc.length() == 0)
			pc = "1stQuality";
		YFCElement itemEle = prepackSKULine.createChild("Item");
		itemEle.setAttribute("ItemID", itemId);
		itemEle.setAttribute("UnitOfMeasure", uom);
		itemEle.setAttribute("ProductClass", pc);

		YFCElement tranQtyEle = prepackSKULine.createChild("OrderLineTranQuantity");
		tranQtyEle.setAttribute("TransactionalUOM", uom);
		YFCNodeList<YFCElement> compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
		int totalOfComponents = 0;
		for (YFCElement comp : compList) {
			totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
		}
		log.debug(
				new StringBuilder("Component Quantity total: ").append(totalOfComponents).toString());
		tranQtyEle.setAttribute("OrderedQty", rpd.orderedQty);
		return prepackSKULine;
	}

	/**
	 * Builds a BP_ bundle parent plus one line per component for a dekitting step, with the
	 * parent's LineType chosen by the same orderType and seqNo table as addLineForBasicTransfer
	 * and applied to the component lines too.
	 */
	public static YFCElement addLinesForDekitting(YFCElement olines, YFCElement itemDetailsEle, RepackageOrderData rpd)
			throws Exception {
		YFCElement bundleParentLine = olines.createChild("OrderLine");
		YFCElement lineExtn = bundleParentLine.createChild("Extn");
		String lineType = "";
		if (rpd.orderType.equals("TRSFR_CONV"))
			lineType = "AWAIT_RPKG";
		else if (rpd.orderType.equals("CONV_TRSFR")) {
			if (rpd.seqNo.equals("2"))
				lineType = "AWAIT_RPKG";
			else {
				lineType = "AWAIT_RPKG_TRSFR";
			}
		} else if (rpd.orderType.equals("TRSFR_CONV_TRSFR")) {
			if ((rpd.seqNo.equals("2")) || (rpd.seqNo.equals("4")))
				lineType = "AWAIT_RPKG_TRSFR";
			else if (rpd.seqNo.equals("3")) {
				lineType = "AWAIT_RPKG";
			}
		} else if ((rpd.orderType.equals("CONVERT")) && (rpd.seqNo.equals("2"))) {
			lineType = "AWAIT_RPKG";
		}

		lineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
		lineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);
		bundleParentLine.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo)).append(".")
				.append(rpd.seqNo).toString());
		bundleParentLine.setAttribute("ShipNode", rpd.shipNode);
		bundleParentLine.setAttribute("ReceivingNode", rpd.receivingNode);
		bundleParentLine.setAttribute("ReqShipDate", rpd.reqShipDate);
		bundleParentLine.setAttribute("ReqDeliveryDate", getIncrementalDate(rpd.reqShipDate, rpd.leadTime));
		if (rpd.hasReqCancelDateChanged)
			bundleParentLine.setAttribute("ReqCancelDate", rpd.reqCancelDate);

		YFCElement tranQtyEle = bundleParentLine.createChild("OrderLineTranQuantity");
		// This first OrderedQty is replaced further down by the kit count from getKitQty, so the
		// final value is the number of kits, not the raw ordered quantity.
		tranQtyEle.setAttribute("OrderedQty", rpd.orderedQty);

		String itemId = itemDetailsEle.getAttribute("ItemID");
		String uom = itemDetailsEle.getAttribute("UnitOfMeasure");
		String pc = itemDetailsEle.getAttribute("ProductClass");
		if (pc == null || pc.length() == 0)
			pc = "1stQuality";
		YFCElement itemEle = bundleParentLine.createChild("Item");
		itemEle.setAttribute("ItemID", new StringBuilder("BP_").append(itemId).toString());
		itemEle.setAttribute("UnitOfMeasure", uom);
		itemEle.setAttribute("ProductClass", pc);

		tranQtyEle.setAttribute("TransactionalUOM", uom);

		YFCNodeList<YFCElement> compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
		int totalOfComponents = 0;
		for (YFCElement comp : compList) {
			totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
		}
		log.debug(
				new StringBuilder("Component Quantity total: ").append(totalOfComponents).toString());
		// Overwrites the earlier OrderedQty, e.g. 30 ordered with a kit size of 3 becomes 10; a
		// non-multiple throws after the parent line is already in olines.
		tranQtyEle.setAttribute("OrderedQty", getKitQty(rpd.orderedQty, totalOfComponents));

		int tid = 1;
		for (YFCElement comp : compList) {
			log.debug(
							new StringBuilder("Adding Order Line for Component: ").append(comp).toString());
			// Component IDs again start at "set.seq.2", and each BundleParentLine points back to
			// the parent's "set.seq".
			++tid;
			YFCElement compLine = olines.createChild("OrderLine");
			YFCElement compLineExtn = compLine.createChild("Extn");
			YFCElement compLineBundleParent = compLine.createChild("BundleParentLine");
			compLineExtn.setAttribute("ExtnRpkSetNo", rpd.setNo);
			compLineExtn.setAttribute("ExtnRpkSeqNo", rpd.seqNo);

			compLine.setAttribute("LineType", lineType);
			compLine.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo)).append(".")
					.append(rpd.seqNo).append(".").append(tid).toString());
			compLineBundleParent.setAttribute("TransactionalLineId", new StringBuilder(String.valueOf(rpd.setNo))
					.append(".").append(rpd.seqNo).toString());

			String cid = comp.getAttribute("ComponentItemID");
			String kq = comp.getAttribute("KitQuantity");
			YFCElement compItemEle = compLine.createChild("Item");
			compItemEle.setAttribute("ItemID", cid);
			compItemEle.setAttribute("UnitOfMeasure", uom);
			compItemEle.setAttribute("ProductClass", pc);

			YFCElement compTranQtyLine = compLine.createChild("OrderLineTranQuantity");
			compTranQtyLine.setAttribute("TransactionalUOM", uom);
			compTranQtyLine.setAttribute("KitQty", kq);
		}
		return bundleParentLine;
	}
}
