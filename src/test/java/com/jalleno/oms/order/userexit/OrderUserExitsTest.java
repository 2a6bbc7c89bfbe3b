/*
 * Drives the order user exits and APIs through Host.run and checks two things after each run: the
 * returned document, and the inputs recorded for each host call, read with Host.calls(name). Most
 * runs take an input XML and a host file from one scenario folder under DATA. Some also pass a
 * name=value setting such as EnableCanadaBulk=Y. Some checks read transaction objects from
 * YFSContext.getCurrentContext(), so those objects are shared state between the code under test
 * and the assertions.
 */
package com.jalleno.oms.order.userexit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class OrderUserExitsTest {

	/**
	 * Base folder for every scenario. Each test appends a subfolder holding its input file and,
	 * usually, a file named host.
	 */
	static final String DATA = "src/test/resources/jorder/";

	/**
	 * Host.run and Host.calls may hand back either a YFCDocument or a W3C Document, so both are
	 * unwrapped to the root element. Any other type fails the cast with a ClassCastException.
	 */
	static YFCElement root(Object doc) {
		return doc instanceof YFCDocument ? ((YFCDocument) doc).getDocumentElement() : YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Returns the root of the n-th recorded input for the named call, counted from 0. It throws
	 * IndexOutOfBoundsException if the call was made fewer than n+1 times.
	 */
	static YFCElement call(String name, int n) {
		return root(Host.calls(name).get(n));
	}

	@Test
	void beforeChangeOrderFillsNewItemsProratesCancelledChargesAndFlagsChargeChanges() throws Throwable {
		// Besides the returned order, this test checks a side effect: the exit must leave
		// YCD_ADD_MODIFY_CHARGES set to "Y" as a transaction object.
		YFCElement out = root(Host.run(TWCCBeforeChangeOrderUE.class.getName(), "beforeChangeOrder", DATA + "change/order.xml", DATA + "change/host"));
		assertEquals("Y", YFSContext.getCurrentContext().getTxnObject("YCD_ADD_MODIFY_CHARGES"));
		// The new line's item details come from a getItemList lookup on SHIRT-1. The UPC,
		// description and web color asserted below are then copied onto the first order line.
		assertEquals("SHIRT-1", call("getItemList", 0).getAttribute("ItemID"));
		assertEquals("2DAY", out.getAttribute("LevelOfService"));
		YFCNodeList<YFCElement> lines = out.getElementsByTagName("OrderLine");
		YFCElement item = lines.item(0).getChildElement("Item");
		assertEquals("012345678905", item.getAttribute("UPCCode"));
		assertEquals("Navy shirt", item.getAttribute("ItemDesc"));
		assertEquals("Navy", lines.item(0).getChildElement("Extn").getAttribute("ExtnWebColor"));
		// The cancelled second line keeps a prorated ChargePerLine of 2.0, written with one
		// decimal.
		assertEquals("2.0", lines.item(1).getElementsByTagName("LineCharge").item(0).getAttribute("ChargePerLine"));
	}

	@Test
	void bulkOrderDecrementAndReserveDecrementsTheBulkOrder() throws Throwable {
		// This run makes three host calls whose inputs are checked in turn: the supply-date lookup
		// for the Canada enterprise, the decrement record for 3.0 units, and the changeOrder on
		// bulk order BULK1.
		Host.run(TWCCBeforeCreateChangeOrderUserExitBulkDecrementAsync.class.getName(), "bulkOrderDecrementAndReserve", DATA + "bulk/order.xml", DATA + "bulk/host");
		assertEquals("FENLATIA_CAN_ENT", call("GetFenlatiaSupplyDatesList", 0).getAttribute("EnterpriseCode"));
		assertEquals("3.0", call("FenlatiaEntCreateBulkDecrementRecord", 0).getAttribute("AdjustedQty"));
		YFCElement change = call("changeOrder", 0);
		assertEquals("BULK1", change.getAttribute("OrderHeaderKey"));
		assertEquals("Decremented for Live Order: Y1000", change.getAttribute("ModificationReasonText"));
		// After the 3.0 decrement, the bulk line's OrderedQty and the supply date's PADQuantity
		// both end at 7.0.
		assertEquals("7.0", change.getElementsByTagName("OrderLine").item(0).getAttribute("OrderedQty"));
		assertEquals("7.0", change.getElementsByTagName("EXTNFenlatiaSupplyDates").item(0).getAttribute("PADQuantity"));
		// The transaction object is a map of consumed entries, and the key "1" must be present
		// once the run ends.
		Map<?, ?> consumed = (Map<?, ?>) YFSContext.getCurrentContext().getTxnObject("EXTN_BULK_DECREMENT_TXN_OBJ");
		assertTrue(consumed.containsKey("1"));
	}

	@Test
	void twoSupplyDatesOfOneBulkOrderDecrementTheFirstBulkLineByItsOwnShare() throws Throwable {
		// the first bulk line gives both its units, the second bulk line of the same bulk order the third
		Host.run(TWCCBeforeCreateChangeOrderUserExitBulkDecrementAsync.class.getName(), "bulkOrderDecrementAndReserve", DATA + "bulk/order.xml", DATA + "bulk/two-dates-host");
		YFCNodeList<YFCElement> lines = call("changeOrder", 0).getElementsByTagName("OrderLine");
		// The first bulk line drops to 0.0 and the second to 9.0, so the 3-unit decrement is split
		// across two lines of one changeOrder instead of being taken from one line alone.
		assertEquals("0.0", lines.item(0).getAttribute("OrderedQty"));
		assertEquals("9.0", lines.item(1).getAttribute("OrderedQty"));
		// the same on an order change of a Canada order
		Host.run(TWCCBeforeChangeOrderUE.class.getName(), "beforeChangeOrder", DATA + "bulk/change.xml", DATA + "bulk/two-dates-host", "EnableCanadaBulk=Y");
		lines = call("changeOrder", 0).getElementsByTagName("OrderLine");
		assertEquals("0.0", lines.item(0).getAttribute("OrderedQty"));
		assertEquals("9.0", lines.item(1).getAttribute("OrderedQty"));
	}

	@Test
	void reserveAvailableInventoryReservesTheOrderLines() throws Throwable {
		// The reservation is keyed by the live order number Y1000. RequiredQty is sent as 3.0,
		// while the returned Reservation reports ReservedQty as the integer string 3.
		YFCElement out = root(Host.run(TWCCBeforeCreateChangeOrderUserExitBulkDecrementAsync.class.getName(), "reserveAvailableInventory", DATA + "bulk/reserve.xml", DATA + "bulk/host"));
		YFCElement promise = call("reserveAvailableInventory", 0);
		assertEquals("Y1000", promise.getChildElement("ReservationParameters").getAttribute("ReservationID"));
		assertEquals("3.0", promise.getElementsByTagName("PromiseLine").item(0).getAttribute("RequiredQty"));
		assertEquals("3", out.getElementsByTagName("Reservation").item(0).getAttribute("ReservedQty"));
	}

	@Test
	void beforeCreateOrderOfAReturnTakesChargesTaxesAndAddressesFromTheSalesOrder() throws Throwable {
		// The return is filled from its sales order, which is read with getOrderDetails on SOH1.
		// Price, charge, tax, ship-to address and the ES order id are carried onto the return, and
		// a SHP_LABEL header charge of 5.00 is added.
		YFCElement out = root(Host.run(TWCCBeforeCreateReturnOrderUE.class.getName(), "beforeCreateOrder", DATA + "return/return.xml", DATA + "return/host"));
		assertEquals("SOH1", call("getOrderDetails", 0).getAttribute("OrderHeaderKey"));
		YFCElement line = out.getElementsByTagName("OrderLine").item(0);
		assertEquals("15.00", line.getChildElement("LinePriceInfo").getAttribute("UnitPrice"));
		assertEquals("2.0", line.getElementsByTagName("LineCharge").item(0).getAttribute("ChargePerUnit"));
		assertEquals("1.0", line.getElementsByTagName("LineTax").item(0).getAttribute("Tax"));
		assertEquals("Atlanta", out.getChildElement("PersonInfoShipTo").getAttribute("City"));
		assertEquals("Store", out.getChildElement("Extn").getAttribute("ExtnESOrderID"));
		YFCElement label = out.getChildElement("HeaderCharges").getChildElement("HeaderCharge");
		assertEquals("SHP_LABEL", label.getAttribute("ChargeName"));
		assertEquals("5.00", label.getAttribute("ChargeAmount"));
	}

	@Test
	void confirmRefundDistributionRefundsALateReturnToAGiftCard() throws Throwable {
		// The invoice list is read by OrderInvoiceKey INV1. A refund of 150.00 is above the 100.0
		// threshold, so an exception is raised whose InboxReferences value gives both amounts. The
		// refund is still sent to a gift card linked to payment key PK1.
		YFCElement out = root(Host.run(TWCCConfirmRefundDistributionUEImpl.class.getName(), "confirmRefundDistribution", DATA + "refund/order.xml", DATA + "refund/host"));
		assertEquals("INV1", call("getOrderInvoiceList", 0).getAttribute("OrderInvoiceKey"));
		assertEquals("Refund Amount $150.00 exceeds threshold of $100.0", call("createException", 0).getElementsByTagName("InboxReferences").item(0).getAttribute("Value"));
		YFCElement gc = out.getElementsByTagName("RefundPaymentMethod").item(0);
		assertEquals("GIFT_CARD", gc.getAttribute("PaymentType"));
		assertEquals("150.00", gc.getAttribute("RefundAmount"));
		assertEquals("PK1", gc.getElementsByTagName("RefundForPaymentMethod").item(0).getAttribute("PaymentKey"));
		// This input has no date and no host file. The exit rejects it with a YFSUserExitException
		// whose error code is checked, not its message.
		YFSUserExitException e = assertThrows(YFSUserExitException.class, () -> Host.run(TWCCConfirmRefundDistributionUEImpl.class.getName(), "confirmRefundDistribution", DATA + "refund/no-date.xml"));
		assertEquals("REFUNDUE_DATA_NOT_FOUND_EXCEPTION", e.getErrorCode());
	}

	@Test
	void getExternalCostForOptionsRejectsNodesThatCannotShipTheOrderComplete() throws Throwable {
		// DB_EX_OR_0002 is called exactly once for the whole promise. Assignments 1 and 4 are
		// rejected, 0 and 2 are not, and assignment 3 is not checked.
		YFCElement out = root(Host.run(TWCCOMPGetExternalCostForOptionsUEImpl.class.getName(), "getExternalCostForOptions", DATA + "cost/promise.xml"));
		assertEquals(1, Host.calls("DB_EX_OR_0002").size());
		YFCNodeList<YFCElement> assignments = out.getElementsByTagName("Assignment");
		// getAttribute with a default of "" makes this check pass whether RejectChoice is absent
		// or empty.
		assertEquals("", assignments.item(0).getAttribute("RejectChoice", ""));
		assertEquals("Y", assignments.item(1).getAttribute("RejectChoice"));
		assertEquals("", assignments.item(2).getAttribute("RejectChoice", ""));
		assertEquals("Y", assignments.item(4).getAttribute("RejectChoice"));
		// The rejection flags are already set on the assignments passed on to DB_EX_OR_0003, so
		// marking happens before that call.
		assertEquals("Y", call("DB_EX_OR_0003", 0).getElementsByTagName("Assignment").item(1).getAttribute("RejectChoice"));
	}

	@Test
	void checkOrderBeforeProcessingReleasesOnlyPaidOrders() throws Throwable {
		String c = TWCCProcessBeforeScheduleUE.class.getName();
		// checkOrderBeforeProcessing returns a Boolean that is compared with equals: false for the
		// unpaid order, true for the paid one.
		assertEquals(false, Host.run(c, "checkOrderBeforeProcessing", DATA + "sched-ue/release-unpaid.xml"));
		assertEquals(true, Host.run(c, "checkOrderBeforeProcessing", DATA + "sched-ue/release-paid.xml"));
	}

	@Test
	void stampReservationIDOnOrderLinesStampsTheReservations() throws Throwable {
		// The reservation call is keyed by RCAR1001 and sends FulfillmentType STH. The stamped
		// reservations split across node DC1 and, with quantity 1, node STORE_A.
		YFCElement out = root(Host.run(TWCCReserveAvailableInventory.class.getName(), "stampReservationIDOnOrderLines", DATA + "reserve/order.xml", DATA + "reserve/host"));
		YFCElement promise = call("reserveAvailableInventory", 0);
		assertEquals("RCAR1001", promise.getChildElement("ReservationParameters").getAttribute("ReservationID"));
		assertEquals("STH", promise.getElementsByTagName("PromiseLine").item(0).getAttribute("FulfillmentType"));
		YFCNodeList<YFCElement> reservations = out.getElementsByTagName("OrderLineReservation");
		assertEquals("DC1", reservations.item(0).getAttribute("Node"));
		assertEquals("STORE_A", reservations.item(1).getAttribute("Node"));
		assertEquals("1", reservations.item(1).getAttribute("Quantity"));
		// With the reserve-off host file, the same order ends in a YFSException with code
		// RCAR_RESERVATION_EXCEPTION instead of stamped lines.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCReserveAvailableInventory.class.getName(), "stampReservationIDOnOrderLines", DATA + "reserve/order.xml", DATA + "reserve-off/host"));
		assertEquals("RCAR_RESERVATION_EXCEPTION", e.getErrorCode());
	}

	@Test
	void twoLinesOfOneItemEachGetTheirOwnReservations() throws Throwable {
		// Both lines order the same item. The first line gets a reservation of 2 and the second a
		// reservation of 1 from STORE_A, so reserved quantities are kept per line and not pooled
		// per item.
		YFCElement out = root(Host.run(TWCCReserveAvailableInventory.class.getName(), "stampReservationIDOnOrderLines", DATA + "reserve-same-item/order.xml", DATA + "reserve-same-item/host"));
		YFCNodeList<YFCElement> lines = out.getElementsByTagName("OrderLine");
		assertEquals("2", lines.item(0).getElementsByTagName("OrderLineReservation").item(0).getAttribute("Quantity"));
		assertEquals("1", lines.item(1).getElementsByTagName("OrderLineReservation").item(0).getAttribute("Quantity"));
		assertEquals("STORE_A", lines.item(1).getElementsByTagName("OrderLineReservation").item(0).getAttribute("Node"));
	}

	@Test
	void getAvailabilityCorrectionsForItemListKeepsTheSuppliesPerNode() throws Throwable {
		// A single DB_EX_OR_0001 call serves the whole item list. The result is left in the
		// transaction object storeAvailabilityMap as node, then item, then quantity string, for
		// example STORE_A has SHIRT-1 at 3 and DC1 has it at 40.
		Host.run(TWCCYFSGetAvailabilityCorrectionsForItemListUEImpl.class.getName(), "getAvailabilityCorrectionsForItemList", DATA + "avail/items.xml");
		assertEquals(1, Host.calls("DB_EX_OR_0001").size());
		Map<?, ?> byNode = (Map<?, ?>) YFSContext.getCurrentContext().getTxnObject("storeAvailabilityMap");
		assertEquals("3", ((Map<?, ?>) byNode.get("STORE_A")).get("SHIRT-1"));
		assertEquals("1", ((Map<?, ?>) byNode.get("STORE_A")).get("SOCK-2"));
		assertEquals("40", ((Map<?, ?>) byNode.get("DC1")).get("SHIRT-1"));
	}

	@Test
	void beforeCreateOrderNumbersAnESOrderAndHoldsItsShipToHomeLines() throws Throwable {
		// yyMM is taken from the clock when the test runs, because the generated order number
		// embeds the current year and month.
		String yyMM = new SimpleDateFormat("yyMM").format(new Date());
		YFCElement out = root(Host.run(TWCCBeforeCreateSalesOrderUE.class.getName(), "beforeCreateOrder", DATA + "sales/order.xml", DATA + "sales/host"));
		assertEquals("RCAR1", out.getAttribute("OrderNo"));
		// The incoming ExtnESOrderID is looked up with getOrderList before the order is numbered.
		assertEquals("LSN15040902381110801", call("getOrderList", 0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		// The expected number joins five pieces in the same layout as getBOSSOrderNo below: 0999,
		// yyMM, 07, 1, 45. The header and the first line must both carry it.
		String bopisOrderNo = "0999" + yyMM + "07" + "1" + "45";
		assertEquals(bopisOrderNo, out.getChildElement("Extn").getAttribute("ExtnESOrderID"));
		YFCNodeList<YFCElement> lines = out.getElementsByTagName("OrderLine");
		assertEquals(bopisOrderNo, lines.item(0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals("STANDARD", lines.item(0).getAttribute("CarrierServiceCode"));
		assertEquals("7.50", lines.item(1).getChildElement("LinePriceInfo").getAttribute("RetailPrice"));
		// The second line is the one that gets the address-verification hold YCD_VERIFY_ADDRS_OL,
		// along with a RetailPrice of 7.50.
		assertEquals("YCD_VERIFY_ADDRS_OL", lines.item(1).getElementsByTagName("OrderHoldType").item(0).getAttribute("HoldType"));
		// The header promotion becomes one note whose text joins the level, PromotionID and
		// AwardID with semicolons.
		assertEquals("HeaderLevel; PromotionID: P10; AwardID: A10", out.getChildElement("Notes").getChildElement("Note").getAttribute("NoteText"));
		// Without an order type, the exit fails with DOM_MISSING_DATA_EXCEPTION, and no host file
		// is needed to reach that check.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCBeforeCreateSalesOrderUE.class.getName(), "beforeCreateOrder", DATA + "sales/no-order-type.xml"));
		assertEquals("DOM_MISSING_DATA_EXCEPTION", e.getErrorCode());
	}

	@Test
	void getBOSSOrderNoJoinsStoreDateRegisterOrderAndCounter() throws Throwable {
		String yyMM = new SimpleDateFormat("yyMM").format(new Date());
		// The expected value concatenates 0457, yyMM, 07, 12345 and 45, in the order the test name
		// gives: store, date, register, order and counter.
		assertEquals("0457" + yyMM + "07" + "12345" + "45", Host.run(TWCCBeforeCreateSalesOrderUE.class.getName(), "getBOSSOrderNo", DATA + "sales/boss.xml", DATA + "sales/boss-host"));
		assertEquals("GET_BOSS_ORDER_NO", call("getCommonCodeList", 0).getAttribute("CodeType"));
	}

	@Test
	void beforeChangeOrderOfACanadaOrderDecrementsTheBulkOrderAndReservesTheAddedQuantity() throws Throwable {
		// On a Canada change, one run decrements bulk order BULK1 by 3.0 to 7.0, then reserves the
		// added 3.0. The reservation is stamped on the order at node 46, and the run sets the
		// beforeChangeOrderInvoked transaction flag to Y.
		YFCElement out = root(Host.run(TWCCBeforeChangeOrderUE.class.getName(), "beforeChangeOrder", DATA + "bulk/change.xml", DATA + "bulk/host", "EnableCanadaBulk=Y"));
		assertEquals("3.0", call("FenlatiaEntCreateBulkDecrementRecord", 0).getAttribute("AdjustedQty"));
		YFCElement change = call("changeOrder", 0);
		assertEquals("BULK1", change.getAttribute("OrderHeaderKey"));
		assertEquals("7.0", change.getElementsByTagName("OrderLine").item(0).getAttribute("OrderedQty"));
		assertEquals("3.0", call("reserveAvailableInventory", 0).getElementsByTagName("PromiseLine").item(0).getAttribute("RequiredQty"));
		YFCElement reservation = out.getElementsByTagName("OrderLineReservation").item(0);
		assertEquals("46", reservation.getAttribute("Node"));
		assertEquals("3.0", reservation.getAttribute("Quantity"));
		assertEquals("Y", YFSContext.getCurrentContext().getTxnObject("beforeChangeOrderInvoked"));
		// the bulk line no longer covers the decrement: the bulk order's change carries the additional order's supply date
		Host.run(TWCCBeforeChangeOrderUE.class.getName(), "beforeChangeOrder", DATA + "bulk/change.xml", DATA + "bulk/addl-host", "EnableCanadaBulk=Y");
		// Index 0 here is the first changeOrder of the second run, not of the first. The second
		// EXTNFenlatiaSupplyDates entry, SD2 with PADQuantity 2.0, is the additional order's
		// supply date.
		YFCElement supply = call("changeOrder", 0).getElementsByTagName("EXTNFenlatiaSupplyDates").item(1);
		assertEquals("SD2", supply.getAttribute("FenlatiaSupplyDatesKey"));
		assertEquals("2.0", supply.getAttribute("PADQuantity"));
	}

	@Test
	void beforeChangeOrderOfACanadaOrderDecrementsTheAdditionalBulkOrderWhenTheBulkLineFallsShort() throws Throwable {
		Host.run(TWCCBeforeChangeOrderUE.class.getName(), "beforeChangeOrder", DATA + "bulk/change.xml", DATA + "bulk/addl-host", "EnableCanadaBulk=Y");
		// With the addl-host file, the second changeOrder of the run lowers the additional bulk
		// order BULK2 to 2.0, after the changeOrder on the first bulk order.
		YFCElement addl = call("changeOrder", 1);
		assertEquals("BULK2", addl.getAttribute("OrderHeaderKey"));
		assertEquals("2.0", addl.getElementsByTagName("OrderLine").item(0).getAttribute("OrderedQty"));
	}

	@Test
	void beforeCreateOrderOfACanadaOrderHandsTheBulkDecrementOn() throws Throwable {
		YFCElement out = root(Host.run(TWCCBeforeCreateSalesOrderUE.class.getName(), "beforeCreateOrder", DATA + "sales/bulk.xml", "EnableCanadaBulk=Y"));
		// On create, the bulk decrement is handed to CreateFenlatiaBulkDecrementSync with the new
		// order's number, and the line still gets its STANDARD carrier service.
		assertEquals("Y2000", call("CreateFenlatiaBulkDecrementSync", 0).getAttribute("OrderNo"));
		assertEquals("STANDARD", out.getElementsByTagName("OrderLine").item(0).getAttribute("CarrierServiceCode"));
	}
}
