/*
 * Exercises each order API handler through Host, using fixtures under one data directory. Most
 * tests go through run, which prefixes fixture names and returns the handler's result when it is a
 * Document. The assertions read either that result or the documents Host recorded for the APIs and
 * services the handler called. Refused inputs are checked by the YFSException code they raise.
 */
package com.jalleno.oms.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class OrderApiTest {

	static final String DATA = "src/test/resources/jagents/order/";

	/**
	 * Reads the root through the YFC wrapper so getters such as getDoubleAttribute are available.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Collects every element with the tag anywhere in the document, in document order, for the
	 * tests to index into.
	 */
	static YFCNodeList<YFCElement> all(Document doc, String tag) {
		return YFCDocument.getDocumentFor(doc).getElementsByTagName(tag);
	}

	/**
	 * Builds Host's argument list as class name, method and input fixture path, followed by each
	 * extra argument. An argument containing '=' passes through as is, for settings such as
	 * MaxNotesLength=100 or an enterprise-to-service mapping. Any other argument is taken as a
	 * fixture name and prefixed with DATA. A result that is not a Document, including null, comes
	 * back as null.
	 */
	static Document run(Class<?> type, String method, String input, String... rest) throws Throwable {
		List<String> args = new ArrayList<String>(Arrays.asList(type.getName(), method, DATA + input));
		for (String r : rest) {
			args.add(r.contains("=") ? r : DATA + r);
		}
		Object out = Host.run(args.toArray(new String[0]));
		return out instanceof Document ? (Document) out : null;
	}

	@Test
	void reservationOfTheLineItemPasses() throws Throwable {
		// The reservation lookup is made for RES4001, and the handler's output carries the order's
		// OrderHeaderKey.
		Document out = run(CARECCAValidateReservationItemID.class, "validateItemID", "reserved-order.xml", "reservation-ok");
		assertEquals("RES4001", root(Host.calls("getInventoryReservationList").get(0)).getAttribute("ReservationID"));
		assertEquals("OHK4001", root(out).getAttribute("OrderHeaderKey"));
	}

	@Test
	void reservationOfAnotherItemIsRefused() {
		// The mismatch fixture holds a reservation for another item; the error code itself carries
		// the message text.
		YFSException e = assertThrows(YFSException.class, () -> run(CARECCAValidateReservationItemID.class, "validateItemID", "reserved-order.xml", "reservation-mismatch"));
		assertEquals("Reservation ItemID Mismatch", e.getErrorCode());
	}

	@Test
	void theOrdersOneFraudErrorIsReprocessedWithItsInput() throws Throwable {
		// Integration errors are looked up by an ErrorReference built from the order number and
		// enterprise code. The error found is resent with its stored InputXml and transaction id.
		run(TWCCAutoReprocessFraudDisposition.class, "autoReprocessFraudDisposition", "fraud-order.xml", "fraud-reprocess");
		assertEquals("::OrderNo=BCAR4002::EnterpriseCode=CARTERS.COM", root(Host.calls("getIntegrationErrorList").get(0)).getAttribute("ErrorReference"));
		YFCElement reprocess = root(Host.calls("reprocessIntegrationError").get(0));
		assertEquals("TX4002", reprocess.getAttribute("ErrorTxnId"));
		assertEquals("<Order OrderNo=\"BCAR4002\" FraudState=\"GREEN\"/>", reprocess.getChildElement("InputXml").getAttribute("InputXml"));
	}

	@Test
	void websiteCancelGoesToChangeOrderWithItsReason() throws Throwable {
		run(TWCCCancelOrderFromWebsite.class, "cancelOrderFromWebsite", "website-cancel.xml");
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("OHK4003", change.getAttribute("OrderHeaderKey"));
		assertEquals("AUTO_406", change.getAttribute("ModificationReasonCode"));
	}

	@Test
	void reshipLineRaisesTheAlertServiceOfItsEnterprise() throws Throwable {
		// The extra argument maps CARTERS.COM to its own alert service, so the alert goes there
		// and the dynamic alert service is never called.
		run(TWCCCancelReshipLine.class, "raiseReshipCancelAlert", "reship-order.xml", "CARTERS.COM=TWCCCartersReshipAlert");
		List<Document> alerts = Host.calls("TWCCCartersReshipAlert");
		assertEquals(1, alerts.size());
		assertEquals("OL41", root(alerts.get(0)).getAttribute("OrderLineKey"));
		assertEquals("BCAR4004", root(alerts.get(0)).getAttribute("OrderNo"));
		assertEquals(0, Host.calls("TWCCDynamicReshipAlert").size());
	}

	@Test
	void releasedBossOrderIsMarkedSentWithItsEsOrderIds() throws Throwable {
		// ExtnESOrderID is set on the header and on the first line, while the second line's Extn
		// is left without one.
		run(TWCCChangeExtnIsSOSentFlag.class, "changeExtnIsSOSentFlag", "released-boss-order.xml");
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("Y", change.getChildElement("Extn").getAttribute("ExtnIsSOSent"));
		assertEquals("10000000000012345601", change.getChildElement("Extn").getAttribute("ExtnESOrderID"));
		YFCNodeList<YFCElement> lines = change.getElementsByTagName("OrderLine");
		assertEquals("10000000000012345601", lines.item(0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals(null, lines.item(1).getChildElement("Extn").getAttribute("ExtnESOrderID"));
	}

	@Test
	void salesforceAddressChangeGoesToChangeOrder() throws Throwable {
		run(TWCCChangeOrderAddressFromSalesForce.class, "changeOrderFromSF", "address-change.xml");
		assertEquals("Atlanta", root(Host.calls("changeOrder").get(0)).getChildElement("PersonInfoShipTo").getAttribute("City"));
	}

	@Test
	void shipmentOfAnInternationalOrderIsInternational() throws Throwable {
		// Called through Host directly because the condition returns a Boolean, which run would
		// turn into null. Order details are fetched by the shipment's OrderNo and EnterpriseCode.
		assertEquals(Boolean.TRUE, Host.run(TWCCCheckInternationalShipment.class.getName(), "evaluateCondition", DATA + "intl-shipment.xml", DATA + "intl-order"));
		YFCElement details = root(Host.calls("getOrderDetails").get(0));
		assertEquals("BCAR4007", details.getAttribute("OrderNo"));
		assertEquals("FENLATIA.COM", details.getAttribute("EnterpriseCode"));
	}

	@Test
	void salesforceReturnGoesToCreateOrder() throws Throwable {
		run(TWCCCreateReturnOrderFromSalesForce.class, "createReturnOrderFromSF", "return-order.xml");
		YFCElement create = root(Host.calls("createOrder").get(0));
		assertEquals("RCAR4008", create.getAttribute("OrderNo"));
		assertEquals("0003", create.getAttribute("DocumentType"));
	}

	@Test
	void bulkDemandConsumedInTheTransactionIsAddedOrCreated() throws Throwable {
		// the demand consumed comes from the bulk-decrement user exit run earlier in the same transaction
		Host.run(TWCCExtnBulkOrderDemandUpdate.class.getName(), "updateExtnBulkOrderDemand", DATA + "bulk-demand-order.xml", DATA + "bulk-demand",
				"Before=com.jalleno.oms.order.userexit.TWCCBeforeCreateChangeOrderUserExitBulkDecrementAsync:bulkOrderDecrementAndReserve");
		// Each consumed record gets one multiApi call. The existing record BODC91 is changed to
		// 5.0, and a new record for line OL92 is created with 4.0.
		List<Document> multi = Host.calls("multiApi");
		assertEquals(2, multi.size());
		YFCElement change = root(multi.get(0)).getChildElement("API");
		assertEquals("changeBulkOrderDemandConsumed", change.getAttribute("Name"));
		assertEquals("BODC91", change.getElementsByTagName("EXTNBulkOrderDemandConsumed").item(0).getAttribute("BulkOrderDemandConsumedKey"));
		assertEquals("5.0", change.getElementsByTagName("EXTNBulkOrderDemandConsumed").item(0).getAttribute("DemandConsumed"));
		YFCElement create = root(multi.get(1)).getChildElement("API");
		assertEquals("createBulkOrderDemandConsumed", create.getAttribute("Name"));
		assertEquals("OL92", create.getElementsByTagName("EXTNBulkOrderDemandConsumed").item(0).getAttribute("LiveOrderLineKey"));
		assertEquals("4.0", create.getElementsByTagName("EXTNBulkOrderDemandConsumed").item(0).getAttribute("DemandConsumed"));
		// The handler leaves changeOrderEventInvoked=Y as a transaction object on the current
		// YFSContext.
		assertEquals("Y", YFSContext.getCurrentContext().getTxnObject("changeOrderEventInvoked"));
	}

	@Test
	void discountsAndChargesFoldIntoUnitPricesForEs() throws Throwable {
		// Discounts and charges are folded into UnitPrice, giving 9.0 per unit on the single line
		// of quantity 3. GrandTotal and OriginalTotalAmount both come to 33.5.
		Document out = run(TWCCIncludeDisAndChrToUnitPriceForES.class, "applyDisAndChrToUnitPrice", "es-order.xml");
		YFCNodeList<YFCElement> lines = all(out, "OrderLine");
		assertEquals(1, lines.getLength());
		assertEquals("9.0", lines.item(0).getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
		assertEquals(3.0, lines.item(0).getDoubleAttribute("OriginalOrderedQty"));
		assertEquals(33.5, root(out).getChildElement("OverallTotals").getDoubleAttribute("GrandTotal"));
		assertEquals(33.5, root(out).getDoubleAttribute("OriginalTotalAmount"));
	}

	@Test
	void resentEsCreateKeepsTheQuantityCancelledAfterRelease() throws Throwable {
		// On a resend the ordered quantity of 3 stands and the folded unit price is 9.34. The
		// grand total is a computed double, so it is compared within 0.001.
		Document out = run(TWCCInclDisAndChrToUnitPriceToResendESCreate.class, "applyDisAndChrToUnitPrice", "es-order-resend.xml");
		YFCElement line = all(out, "OrderLine").item(0);
		assertEquals(3.0, line.getDoubleAttribute("OrderedQty"));
		assertEquals("9.34", line.getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
		assertEquals(34.52, root(out).getChildElement("OverallTotals").getDoubleAttribute("GrandTotal"), 0.001);
	}

	@Test
	void shipmentOfAnInternationalOrderCarriesTheE4xOrderId() throws Throwable {
		// The output is flagged IsInternationalShipment=Y, and the second shipment line carries
		// the E4X order id from the intl-order fixture as its OrderNo.
		Document out = run(TWCCIsInternationalOrder.class, "isInternationalOrder", "intl-shipment.xml", "intl-order");
		assertEquals("Y", root(out).getAttribute("IsInternationalShipment"));
		assertEquals("E4X4007", all(out, "ShipmentLine").item(1).getAttribute("OrderNo"));
	}

	@Test
	void cancelledLoyaltyAwardIsRefundedInPoints() throws Throwable {
		// The conversion is fetched through TWCCFetchLoyaltyRewardConversion with CodeType
		// LOYALTY_REWARD_CONV. The refund document carries the points and the customer's email.
		Document out = run(TWCCLoyaltyPointRefund.class, "processLoyaltyRefund", "loyalty-cancel.xml", "loyalty");
		assertEquals("100", root(out).getAttribute("LoyaltyPoints"));
		assertEquals("jane@example.com", root(out).getAttribute("CustomerEmailID"));
		assertEquals("LOYALTY_REWARD_CONV", root(Host.calls("TWCCFetchLoyaltyRewardConversion").get(0)).getAttribute("CodeType"));
	}

	@Test
	void loyaltyRefundWithoutLinesIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCLoyaltyPointRefund.class, "processLoyaltyRefund", "loyalty-no-lines.xml", "loyalty"));
		assertEquals("LOYALTY_REFUND_EXCEPTION", e.getErrorCode());
	}

	@Test
	void greenInternationalOrderGetsItsHoldResolvedWithTheE4xOrderId() throws Throwable {
		// A GREEN result updates the order's INTL_VALIDATION_HOLD through changeOrder and stores
		// the E4X order id in its Extn.
		run(TWCCProcessIntOrder.class, "processIntOrder", "intl-fraud-green.xml", "intl-green");
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("BCAR4014", change.getAttribute("OrderNo"));
		assertEquals("INTL_VALIDATION_HOLD", change.getElementsByTagName("OrderHoldType").item(0).getAttribute("HoldType"));
		assertEquals("1300", change.getElementsByTagName("OrderHoldType").item(0).getAttribute("Status"));
		assertEquals("E4X4014", change.getChildElement("Extn").getAttribute("ExtnIntlE4XOrderID"));
	}

	@Test
	void internationalOrderNotYetReceivedIsRefused() {
		// The same green input is refused when the intl-missing fixture has no matching
		// international order.
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCProcessIntOrder.class, "processIntOrder", "intl-fraud-green.xml", "intl-missing"));
		assertEquals("OrderNotReceived", e.getErrorCode());
	}

	@Test
	void fullyDiscountedShippingLosesItsTaxes() throws Throwable {
		// The third HeaderCharge and the first HeaderTax are zeroed, while the second HeaderCharge
		// keeps its 5.95.
		Document out = run(TWCCRemoveShipDisTaxAndShipTax.class, "blankShipTaxAndShipDisTax", "ship-discount-order.xml");
		assertEquals("0.0", all(out, "HeaderCharge").item(2).getAttribute("ChargeAmount"));
		assertEquals("5.95", all(out, "HeaderCharge").item(1).getAttribute("ChargeAmount"));
		assertEquals("0.0", all(out, "HeaderTax").item(0).getAttribute("Tax"));
	}

	@Test
	void resentOrderHasItsEsOrderIdsEndingIn0() throws Throwable {
		// Both Extn elements come back with the same ES order id, ending in 0.
		Document out = run(TWCCResendOrderToES.class, "changeESorderIDtoResend", "resend-es-order.xml");
		assertEquals("10000000000012345600", all(out, "Extn").item(0).getAttribute("ExtnESOrderID"));
		assertEquals("10000000000012345600", all(out, "Extn").item(1).getAttribute("ExtnESOrderID"));
	}

	@Test
	void shippedEsOrderWithCancellationsIsPostedPartiallyInTransit() throws Throwable {
		// The handler returns no document. It fetches the order by number and posts
		// PARTIAL_INTRANSIT for it to TWCCPostOrderUpdateToES.
		assertNull(run(TWCCShipmentToOrderDetails.class, "shipmentToOrderDetails", "es-shipment.xml", "es-shipped"));
		assertEquals("BCAR40170001", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderNo"));
		YFCElement posted = root(Host.calls("TWCCPostOrderUpdateToES").get(0));
		assertEquals("PARTIAL_INTRANSIT", posted.getAttribute("Action"));
		assertEquals("BCAR40170001", posted.getAttribute("OrderNo"));
	}

	@Test
	void cancelledQuantityRecomputesTheDiscount() throws Throwable {
		// The order's lines are read with getOrderLineList, and the recomputed PROMO discount goes
		// back through changeOrder as a single LineCharge of 7.0 per line.
		run(TWCCUpdateDiscountForCanceledItems.class, "updateDiscount", "cancelled-lines.xml", "discount-update");
		assertEquals("OHK4018", root(Host.calls("getOrderLineList").get(0)).getAttribute("OrderHeaderKey"));
		YFCNodeList<YFCElement> charges = all(Host.calls("changeOrder").get(0), "LineCharge");
		assertEquals(1, charges.getLength());
		assertEquals("PROMO", charges.item(0).getAttribute("ChargeName"));
		assertEquals(7.0, charges.item(0).getDoubleAttribute("ChargePerLine"));
	}

	@Test
	void activatedGiftCardsBecomeAnOrderNote() throws Throwable {
		// The two activated card numbers are joined by a comma after the note's prefix and posted
		// with reason code GIFT_CARD_ACTIVATION.
		run(TWCCUpdateOrderNotes.class, "updateOrderNotes", "gift-card-activation.xml", "MaxNotesLength=100");
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("OHK4019", change.getAttribute("OrderHeaderKey"));
		YFCElement note = change.getElementsByTagName("Note").item(0);
		assertEquals("Activated Gift Cards:6006491000001,6006491000002", note.getAttribute("NoteText"));
		assertEquals("GIFT_CARD_ACTIVATION", note.getAttribute("ReasonCode"));
	}

	@Test
	void activationWithoutGiftCardsIsRefused() {
		// An activation without gift cards is refused with the same code used for a missing
		// OrderHeaderKey or an unexpected root.
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCUpdateOrderNotes.class, "updateOrderNotes", "gift-card-activation-empty.xml", "MaxNotesLength=100"));
		assertEquals("OrderHeaderKey is null or Root Node Name is not expected", e.getErrorCode());
	}
}
