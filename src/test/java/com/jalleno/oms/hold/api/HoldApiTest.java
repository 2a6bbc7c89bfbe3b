/*
 * Tests the hold and release flows on orders, each by running one method through Host with an
 * input order and a host directory of API answers. It then reads back the documents sent to
 * changeOrder, resolveException, releaseOrder and the other named APIs. The flows resolve a
 * cancelled order's alerts, cancel backordered quantity with a prorated discount, and resolve a
 * partial-availability hold and release the order. They also decide whether an order goes on that
 * hold, build warehouse release messages, resolve a remorse hold and determine the ship lane.
 */
package com.jalleno.oms.hold.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class HoldApiTest {

	static final String DATA = "src/test/resources/jagents/hold/";

	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Returns the first element with the tag anywhere in the document, so callers need not know
	 * how deep it sits.
	 */
	static YFCElement first(Document doc, String tag) {
		return YFCDocument.getDocumentFor(doc).getElementsByTagName(tag).item(0);
	}

	@Test
	void cancelledOrderGetsItsOpenAlertsResolved() throws Throwable {
		// Exceptions are listed by order number, then resolved in two separate calls, IB1 first
		// and IB2 second, with the order number also on the Inbox element.
		Host.run(TWCCCancelOrderAlerts.class.getName(), "closeAlerts", DATA + "cancelled-order.xml", DATA + "cancel-alerts");
		assertEquals("BCAR2001", root(Host.calls("getExceptionListForOrder").get(0)).getAttribute("OrderNo"));
		List<Document> resolved = Host.calls("resolveException");
		assertEquals(2, resolved.size());
		assertEquals("IB1", first(resolved.get(0), "Inbox").getAttribute("InboxKey"));
		assertEquals("IB2", first(resolved.get(1), "Inbox").getAttribute("InboxKey"));
		assertEquals("BCAR2001", first(resolved.get(1), "Inbox").getAttribute("OrderNo"));
	}

	@Test
	void backorderedQuantityIsCancelledByServiceAndDiscountProrated() throws Throwable {
		// The cancel goes through a service given the order key, while changeOrder carries only
		// line OL1 with its PROMO charge set to the prorated 7.5.
		Host.run(TWCCCancelUnavailQtyAndProrateChrges.class.getName(), "cancelUnavailQtyAndProrateChr", DATA + "backordered-order.xml", DATA + "backordered");
		assertEquals("OHK2002", root(Host.calls("TWCCChangeOrderToCancelUnavailQuant").get(0)).getAttribute("OrderHeaderKey"));
		Document change = Host.calls("changeOrder").get(0);
		YFCNodeList<YFCElement> lines = YFCDocument.getDocumentFor(change).getElementsByTagName("OrderLine");
		assertEquals(1, lines.getLength());
		assertEquals("OL1", lines.item(0).getAttribute("OrderLineKey"));
		YFCElement charge = lines.item(0).getElementsByTagName("LineCharge").item(0);
		assertEquals("PROMO", charge.getAttribute("ChargeName"));
		assertEquals(7.5, charge.getDoubleAttribute("ChargePerLine"));
	}

	@Test
	void backorderedQuantityIsCancelledOutOfStockAndDiscountProrated() throws Throwable {
		// Same input and answers as the test above, but this class makes both changes through
		// changeOrder. First comes the cancel with reason AUTO_401, QtyToCancel 1 and the line's
		// ordered quantity 3.0 in EACH. Second comes the prorated charge of 7.5.
		Host.run(TWCCCancelUnavailQuantAndResolveHoldImpl.class.getName(), "cancelUnavailQuantAndResolveHold", DATA + "backordered-order.xml", DATA + "backordered");
		List<Document> changes = Host.calls("changeOrder");
		assertEquals(2, changes.size());
		YFCElement cancel = root(changes.get(0));
		assertEquals("AUTO_401", cancel.getAttribute("ModificationReasonCode"));
		YFCElement line = cancel.getElementsByTagName("OrderLine").item(0);
		assertEquals("OL1", line.getAttribute("OrderLineKey"));
		assertEquals("1", line.getAttribute("QtyToCancel"));
		assertEquals("3.0", line.getChildElement("OrderLineTranQuantity").getAttribute("OrderedQty"));
		assertEquals("EACH", line.getChildElement("OrderLineTranQuantity").getAttribute("TransactionalUOM"));
		assertEquals(7.5, first(changes.get(1), "LineCharge").getDoubleAttribute("ChargePerLine"));
	}

	@Test
	void partialAvailabilityHoldIsResolvedWithItsAlertsAndTheOrderReleased() throws Throwable {
		// The hold is resolved by changeOrder setting Partial_Avail_Hold_D to status 1300, and
		// resolveException gets a single Exp with value IB31. releaseOrder then names the order
		// key and its enterprise code.
		Host.run(TWCCCheckAndResolvePartAvailHold.class.getName(), "checkAndResolvePartAvailHold", DATA + "part-avail-order.xml", DATA + "part-avail");
		YFCElement hold = first(Host.calls("changeOrder").get(0), "OrderHoldType");
		assertEquals("Partial_Avail_Hold_D", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
		YFCNodeList<YFCElement> exps = YFCDocument.getDocumentFor(Host.calls("resolveException").get(0)).getElementsByTagName("Exp");
		assertEquals(1, exps.getLength());
		assertEquals("IB31", exps.item(0).getAttribute("Value"));
		YFCElement release = root(Host.calls("releaseOrder").get(0));
		assertEquals("OHK2003", release.getAttribute("OrderHeaderKey"));
		assertEquals("CARTERS.COM", release.getAttribute("EnterpriseCode"));
	}

	@Test
	void orderWithADropShipItemIsNotPutOnPartialAvailabilityHold() throws Throwable {
		// The decision comes back as the ShouldOrderBePutOnPartAvailHold attribute; with a
		// drop-ship item in the order details it is N.
		Document out = (Document) Host.run(TWCCCheckIfOrderToBePutOnHold.class.getName(), "checkForHold", DATA + "hold-check-order.xml", DATA + "hold-check");
		assertEquals("N", root(out).getAttribute("ShouldOrderBePutOnPartAvailHold"));
		assertEquals("OHK2004", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
	}

	@Test
	void orderWithADropShipItemFirstIsNotPutOnPartialAvailabilityHold() throws Throwable {
		// This host directory lists the drop-ship item first; the answer is still N.
		Document out = (Document) Host.run(TWCCCheckIfOrderToBePutOnHold.class.getName(), "checkForHold", DATA + "hold-check-order.xml", DATA + "hold-check-dsv-first");
		assertEquals("N", root(out).getAttribute("ShouldOrderBePutOnPartAvailHold"));
	}

	@Test
	void releaseMessageForWmsCarriesNetPricesPaymentAndEsIds() throws Throwable {
		// Release details are fetched by order number and enriched with per-unit net price and tax
		// on the line, and currency and total on the pack list. They also carry the ES order and
		// store ids from the order Extn and the open authorized amount on the payment.
		Document out = (Document) Host.run(TWCCReleaseDetailsWMS.class.getName(), "getOrderReleaseDetails", DATA + "ship-advice.xml", DATA + "release-details");
		YFCElement release = root(out);
		assertEquals("BCAR2005", root(Host.calls("getOrderReleaseDetails").get(0)).getAttribute("OrderNo"));
		YFCElement linePrice = release.getElementsByTagName("LinePackListPriceInfo").item(0);
		assertEquals("10.0", linePrice.getAttribute("NetPricePerUnit"));
		assertEquals("0.5", linePrice.getAttribute("NetTaxPerUnit"));
		assertEquals("USD", release.getChildElement("PackListPriceInfo").getAttribute("Currency"));
		// Totals are expected with two decimals (30.00), while per-unit prices are plain double
		// strings (10.0).
		assertEquals("30.00", release.getChildElement("PackListPriceInfo").getAttribute("TotalAmount"));
		YFCElement order = release.getChildElement("Order");
		assertEquals("10000000000012345601", order.getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals("STORE12", order.getChildElement("Extn").getAttribute("ExtnESStoreId"));
		assertEquals("30.00", order.getElementsByTagName("PaymentDetails").item(0).getAttribute("OpenAuthorizedAmount"));
	}

	@Test
	void resentReleaseCarriesNetPricesAndDropsTheExchangeDeliveryDate() throws Throwable {
		// The resend path gives the same per-unit net values, removes ReqDeliveryDate from the
		// order and reports the open authorized amount.
		Document out = (Document) Host.run(TWCCResendReleaseDetails.class.getName(), "getOrderReleaseDetails", DATA + "resend-release.xml", DATA + "resend-release");
		YFCElement release = root(out);
		assertEquals("BCAR2006", root(Host.calls("getOrderReleaseDetails").get(0)).getAttribute("OrderNo"));
		YFCElement linePrice = release.getElementsByTagName("LinePackListPriceInfo").item(0);
		assertEquals("10.0", linePrice.getAttribute("NetPricePerUnit"));
		assertEquals("0.5", linePrice.getAttribute("NetTaxPerUnit"));
		assertFalse(release.getChildElement("Order").hasAttribute("ReqDeliveryDate"));
		assertEquals("42.00", release.getElementsByTagName("PaymentDetails").item(0).getAttribute("OpenAuthorizedAmount"));
	}

	@Test
	void openRemorseHoldIsResolved() throws Throwable {
		// Status 1300 is the value both hold-resolution tests expect on the resolved
		// OrderHoldType.
		Host.run(TWCCRemorseHoldResolver.class.getName(), "remorseHoldResolver", DATA + "remorse-order.xml", DATA + "remorse");
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("OHK2007", change.getAttribute("OrderHeaderKey"));
		YFCElement hold = change.getElementsByTagName("OrderHoldType").item(0);
		assertEquals("REMORSE_HOLD", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
	}

	@Test
	void standardOrderToAnUpgradedZipCodeGoesGround() throws Throwable {
		// The zip code check goes through multiApi with an EXTNLosUpdatedForZipcodes entry for
		// 07001; the result changes the level of service to ECONOMY and the lane to GROUND.
		Document out = (Document) Host.run(TWCCShipLaneDeterminationWMS.class.getName(), "shipLaneDetermination", DATA + "ship-lane-release.xml", DATA + "ship-lane");
		assertEquals("07001", first(Host.calls("multiApi").get(0), "EXTNLosUpdatedForZipcodes").getAttribute("ZipCode"));
		assertEquals("ECONOMY", root(out).getAttribute("LevelOfService"));
		assertEquals("GROUND", root(out).getAttribute("LaneNumber"));
	}
}
