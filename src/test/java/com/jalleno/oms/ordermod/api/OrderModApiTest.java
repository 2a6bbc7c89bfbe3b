/*
 * Drives the order-modification APIs through Host and checks their returned documents and recorded
 * calls. Several methods find the order by its ES order ID through getOrderList before changing
 * it, so tests check that lookup key first. Most tests pair a normal run with a bad input. The bad
 * input either throws a YFSException with a given code or, for the status change, returns an Error
 * document. Tests that run a method twice expect Host.calls to show only the latest run, as the
 * empty-list checks after a second run show.
 */
package com.jalleno.oms.ordermod.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class OrderModApiTest {

	static final String DATA = "src/test/resources/jorder/";

	/**
	 * Every result and recorded call here is expected to be a DOM Document; any other type fails
	 * the cast.
	 */
	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Root of the n-th recorded call of the named API, counting from 0 in call order.
	 */
	static YFCElement call(String name, int n) {
		return root(Host.calls(name).get(n));
	}

	@Test
	void addOHKtoInputMsgAddsTheOrderAndReleaseKeys() throws Throwable {
		YFCElement out = root(Host.run(TWCCAddOHKinESToOMSOrderUpdate.class.getName(), "addOHKtoInputMsg", DATA + "ohk/input.xml", DATA + "ohk/host"));
		assertEquals("ES2015040902381110853", call("getOrderList", 0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals("OHK500", out.getAttribute("OrderHeaderKey"));
		YFCElement lines = out.getChildElement("OrderLines");
		// Each returned line gets its own release key, R10 then R20, next to the header key
		// OHK500.
		assertEquals("R10", lines.getElementsByTagName("OrderLine").item(0).getAttribute("OrderReleaseKey"));
		assertEquals("R20", lines.getElementsByTagName("OrderLine").item(1).getAttribute("OrderReleaseKey"));
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCAddOHKinESToOMSOrderUpdate.class.getName(), "addOHKtoInputMsg", DATA + "ohk/bad-id.xml"));
		// The error code is the text "Invalid ES Order ID" itself.
		assertEquals("Invalid ES Order ID", e.getErrorCode());
	}

	@Test
	void buildOrderNotesRequestNotesTheEmailFailure() throws Throwable {
		YFCElement out = root(Host.run(TWCCBuildOrderNotesRequest.class.getName(), "buildOrderNotesRequest", DATA + "notes/input.xml", DATA + "notes/host"));
		assertEquals("Y100", call("getOrderList", 0).getAttribute("OrderNo"));
		assertEquals("OHK100", out.getAttribute("OrderHeaderKey"));
		YFCElement note = out.getChildElement("Notes").getChildElement("Note");
		assertEquals("EMAIL_FAIL", note.getAttribute("ReasonCode"));
		// The note text joins its fields with two spaces between each, and the email failure is
		// given as reason code EMAIL_FAIL.
		assertEquals("SHIP_CONFIRM  T777  ann@example.com  BOUNCE Mailbox full", note.getAttribute("NoteText"));
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCBuildOrderNotesRequest.class.getName(), "buildOrderNotesRequest", DATA + "notes/no-order.xml"));
		// An input without an order number is refused with the code OrderNoBlank.
		assertEquals("OrderNoBlank", e.getErrorCode());
	}

	@Test
	void changeOrdStatusMovesThePickupLinesEachWithItsRelease() throws Throwable {
		Host.run(TWCCChangeOMSOrdStatus.class.getName(), "changeOrdStatus", DATA + "ordstatus/input.xml", DATA + "ordstatus/host");
		assertEquals("LSN1504090238111085349", call("getOrderList", 0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		YFCElement change = call("changeOrderStatus", 0);
		assertEquals("3700.2", change.getAttribute("BaseDropStatus"));
		assertEquals("OHK700", change.getAttribute("OrderHeaderKey"));
		YFCNodeList<YFCElement> lines = change.getChildElement("OrderLines").getElementsByTagName("OrderLine");
		// Exactly two pickup lines are sent, L1 and L3, each with its own release, R1 and R2.
		assertEquals(2, lines.getLength());
		assertEquals("L1", lines.item(0).getAttribute("OrderLineKey"));
		assertEquals("R1", lines.item(0).getAttribute("OrderReleaseKey"));
		assertEquals("L3", lines.item(1).getAttribute("OrderLineKey"));
		assertEquals("R2", lines.item(1).getAttribute("OrderReleaseKey"));
		// A short ES order ID gives back an Error document instead of throwing.
		YFCElement error = root(Host.run(TWCCChangeOMSOrdStatus.class.getName(), "changeOrdStatus", DATA + "ordstatus/short-id.xml"));
		assertEquals("Missing ExtnESOrderID", error.getAttribute("Error"));
	}

	@Test
	void applyFraudCheckHoldIfReqHoldsAnOrderWhoseTotalDroppedPastTheThreshold() throws Throwable {
		// With Txn.CurOrderTot=80 a FRAUD_CHECK_ORD_MOD hold is put on OHK900.
		Host.run(TWCCIsFraudHoldNeeded.class.getName(), "applyFraudCheckHoldIfReq", DATA + "fraud/order.xml", DATA + "fraud/host", "Txn.isFH=Y", "Txn.CurOrderTot=80");
		YFCElement change = call("changeOrder", 0);
		assertEquals("OHK900", change.getAttribute("OrderHeaderKey"));
		assertEquals("FRAUD_CHECK_ORD_MOD", change.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
		// With Txn.CurOrderTot=95 on the same order, no changeOrder is expected.
		Host.run(TWCCIsFraudHoldNeeded.class.getName(), "applyFraudCheckHoldIfReq", DATA + "fraud/order.xml", DATA + "fraud/host", "Txn.isFH=Y", "Txn.CurOrderTot=95");
		assertTrue(Host.calls("changeOrder").isEmpty());
		// With the fraud-bad host data the run fails because the common-code data is missing, so
		// the threshold comes from the host folder.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCIsFraudHoldNeeded.class.getName(), "applyFraudCheckHoldIfReq", DATA + "fraud/order.xml", DATA + "fraud-bad/host", "Txn.isFH=Y", "Txn.CurOrderTot=80"));
		// Only the description text is checked, not the error code.
		assertTrue(e.getErrorDescription().contains("CommonCodeList or commonCode is missing"));
	}

	@Test
	void applyHoldonOrderPutsTheFraudHold() throws Throwable {
		// No host folder is passed; the hold is put straight from the input order.
		Host.run(TWCCIsFraudHoldNeeded.class.getName(), "applyHoldonOrder", DATA + "fraud/order.xml");
		YFCElement change = call("changeOrder", 0);
		assertEquals("OHK900", change.getAttribute("OrderHeaderKey"));
		assertEquals("FRAUD_CHECK_ORD_MOD", change.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
	}

	@Test
	void getExternalPricesForItemListPricesThroughTheServiceAndGiftCardsAtZero() throws Throwable {
		YFCElement out = root(Host.run(TWCCItemPriceInterfaceAPI.class.getName(), "getExternalPricesForItemList", DATA + "price/items.xml", DATA + "price/host"));
		YFCElement request = call("TWCCInvokeItemPriceInterfaceSyncService", 0);
		// The pricing request carries the pricing date, both items and the ship-to zip code.
		assertEquals("2026-12-10T10:00:00", request.getAttribute("PricingDate"));
		assertEquals(2, request.getElementsByTagName("Item").getLength());
		assertEquals("30301", request.getChildElement("ShipToAddress").getAttribute("ZipCode"));
		assertEquals("12.50", out.getChildElement("Item").getChildElement("ComputedPrice").getAttribute("UnitPrice"));
		// An input of gift cards only, with no host folder, makes no calls and comes back with
		// ProductClass NEW at 0.00.
		YFCElement gift = root(Host.run(TWCCItemPriceInterfaceAPI.class.getName(), "getExternalPricesForItemList", DATA + "price/gift-card.xml"));
		assertTrue(Host.calls().isEmpty());
		assertEquals("NEW", gift.getChildElement("Item").getAttribute("ProductClass"));
		assertEquals("0.00", gift.getChildElement("Item").getChildElement("ComputedPrice").getAttribute("UnitPrice"));
		// Client.SkipPriceCall=Y makes no calls and adds no ComputedPrice at all.
		YFCElement skipped = root(Host.run(TWCCItemPriceInterfaceAPI.class.getName(), "getExternalPricesForItemList", DATA + "price/items.xml", DATA + "price/host", "Client.SkipPriceCall=Y"));
		assertTrue(Host.calls().isEmpty());
		assertNull(skipped.getChildElement("Item").getChildElement("ComputedPrice"));
	}

	@Test
	void giftCardListedFirstLeavesTheOtherItemsToThePricingService() throws Throwable {
		YFCElement out = root(Host.run(TWCCItemPriceInterfaceAPI.class.getName(), "getExternalPricesForItemList", DATA + "price/gift-card-first.xml", DATA + "price/host"));
		YFCElement request = call("TWCCInvokeItemPriceInterfaceSyncService", 0);
		// Only SHIRT-1 is sent to the pricing service; the gift card is priced at 0.00 without it.
		assertEquals(1, request.getElementsByTagName("Item").getLength());
		assertEquals("SHIRT-1", request.getChildElement("Item").getAttribute("ItemID"));
		YFCNodeList<YFCElement> items = out.getElementsByTagName("Item");
		assertEquals("SHIRT-1", items.item(0).getAttribute("ItemID"));
		assertEquals("12.50", items.item(0).getChildElement("ComputedPrice").getAttribute("UnitPrice"));
		// The gift card comes back as the last item, after the priced SHIRT-1.
		YFCElement gift = items.item(items.getLength() - 1);
		assertEquals("VGC-25", gift.getAttribute("ItemID"));
		assertEquals("0.00", gift.getChildElement("ComputedPrice").getAttribute("UnitPrice"));
	}

	@Test
	void reCalculateDropsAChangeMessagePerOrder() throws Throwable {
		Host.run(TWCCReCalculateTax.class.getName(), "reCalculate", DATA + "recalc/orders.xml");
		// One TWCCDropMsgForChangeOrder is recorded per order, OHK1 then OHK2, in input order.
		List<Document> drops = Host.calls("TWCCDropMsgForChangeOrder");
		assertEquals(2, drops.size());
		assertEquals("OHK1", root(drops.get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("OHK2", root(drops.get(1)).getAttribute("OrderHeaderKey"));
	}

	@Test
	void requestWMSCancellationSendsTheReleasesAt3300AndReturnsTheOthers() throws Throwable {
		YFCElement out = root(Host.run(TWCCRequestWMSCancellation.class.getName(), "requestWMSCancellation", DATA + "wms/releases.xml"));
		// The order gets a TWCC_WMS_CANCEL_REQ hold, release R1 gets a status change for its two
		// lines, and a cancel request goes out for Y300.
		assertEquals("TWCC_WMS_CANCEL_REQ", call("changeOrder", 0).getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
		YFCElement status = call("changeOrderStatus", 0);
		assertEquals("R1", status.getAttribute("OrderReleaseKey"));
		assertEquals(2, status.getChildElement("OrderLines").getElementsByTagName("OrderLine").getLength());
		assertEquals("Y300", call("TWCCSendWMSCancelRequestXML", 0).getAttribute("OrderNo"));
		// Only release R2 is left in the returned document.
		assertEquals(1, out.getElementsByTagName("OrderRelease").getLength());
		assertEquals("R2", out.getChildElement("OrderRelease").getAttribute("OrderReleaseKey"));
	}

	@Test
	void setWMSCancelReqHoldHoldsTheOrder() throws Throwable {
		Host.run(TWCCRequestWMSCancellation.class.getName(), "setWMSCancelReqHold", DATA + "wms/releases.xml");
		YFCElement change = call("changeOrder", 0);
		assertEquals("OHK300", change.getAttribute("OrderHeaderKey"));
		// setWMSCancelReqHold alone puts the same hold type on order OHK300.
		assertEquals("TWCC_WMS_CANCEL_REQ", change.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
	}

	@Test
	void scheduleLinesSchedulesOnlyAnOrderWithUnscheduledLines() throws Throwable {
		Host.run(TWCCScheduleUnscheduledLines.class.getName(), "scheduleLines", DATA + "sched/order.xml");
		// scheduleOrder is called once, for OHK400.
		assertEquals(1, Host.calls("scheduleOrder").size());
		assertEquals("OHK400", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
		Host.run(TWCCScheduleUnscheduledLines.class.getName(), "scheduleLines", DATA + "sched/all-scheduled.xml");
		// An order whose lines are all scheduled makes no scheduleOrder call.
		assertTrue(Host.calls("scheduleOrder").isEmpty());
	}

	@Test
	void changeMobAppStatusFlgUpdatesTheOrderFoundByItsESOrderID() throws Throwable {
		Host.run(TWCCUpdMobAppStatusFlg.class.getName(), "changeMobAppStatusFlg", DATA + "mobapp/order.xml", DATA + "mobapp/host");
		assertEquals("LSN1504090238111085349", call("getOrderList", 0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		YFCElement change = call("changeOrder", 0);
		assertEquals("OHK800", change.getAttribute("OrderHeaderKey"));
		// The change writes ExtnPicFromApp N and ExtnRPFromApp Y on order OHK800.
		assertEquals("N", change.getChildElement("Extn").getAttribute("ExtnPicFromApp"));
		assertEquals("Y", change.getChildElement("Extn").getAttribute("ExtnRPFromApp"));
	}
}
