/*
 * Runs order-side APIs and page services one method at a time through Host, with input files under
 * D. When the method calls other services, a host fixture directory is passed after the input,
 * followed by any name=value arguments. Each test then reads either the method's returned document
 * or the documents recorded for the calls it made. The only() helper fails when a call was made
 * other than exactly once, so it catches duplicate calls as well as missing ones.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

import standin.Host;

class OrderApiTest {

	static final String D = "src/test/resources/fsched/order/";

	/**
	 * Takes Object so the untyped result of Host.run can be passed straight in. A result that is
	 * not a Document throws ClassCastException.
	 */
	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Asserts that exactly one call was recorded under the name, using the name as the failure
	 * message, and returns that call's root.
	 */
	static YFCElement only(String name) {
		List<Document> calls = Host.calls(name);
		assertEquals(1, calls.size(), name);
		return root(calls.get(0));
	}

	/**
	 * Searches all descendants, not only direct children.
	 */
	static YFCNodeList<YFCElement> all(YFCElement e, String tag) {
		return e.getElementsByTagName(tag);
	}

	/**
	 * Builds the Host argument array: class name, method, the input path under D, then the extra
	 * arguments unchanged. For example run(X.class, "m", "a.xml", D + "host") gives [X's name,
	 * "m", D + "a.xml", D + "host"]. Only the input is prefixed, so extra paths must already carry
	 * D.
	 */
	static Object run(Class<?> c, String method, String input, String... more) throws Throwable {
		String[] args = new String[3 + more.length];
		args[0] = c.getName();
		args[1] = method;
		args[2] = D + input;
		System.arraycopy(more, 0, args, 3, more.length);
		return Host.run(args);
	}

	@Test
	void orderLineHoldsPageGetsTheLineUnderItsOrder() throws Throwable {
		// Line OL7 is looked up, and the output is order Y7 holding that line with prime line
		// number 3.
		YFCElement out = root(run(GetInputForOrderLineHolds.class, "getInputForOrderLineHolds", "orderline-key.xml", D + "host"));
		assertEquals("OL7", only("CarterGetOrderLineList").getAttribute("OrderLineKey"));
		assertEquals("Y7", out.getAttribute("OrderNo"));
		assertEquals("3", out.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("PrimeLineNo"));
	}

	@Test
	void orderLineNotesPageKeepsTheAllowedModifications() throws Throwable {
		YFCElement out = root(run(GetInputForOrderLineNotes.class, "getInputForOrderLineNotes", "orderline-key.xml", D + "host"));
		assertEquals("OHK7", out.getAttribute("OrderHeaderKey"));
		assertEquals("ADD_NOTE", out.getChildElement("AllowedModifications").getChildElement("Modification").getAttribute("ModificationType"));
	}

	@Test
	void listPageTakesItsPageSizeFromMaximumRecords() throws Throwable {
		YFCElement out = root(run(GetOrderListForOrderListPage.class, "getInputForOrderLineList", "list-page.xml", D + "host"));
		// The page size of 20 is taken from the input's MaximumRecords, and the output is marked
		// as the last page.
		assertEquals("20", only("CarterGetOrderLineListForListPage").getChildElement("Paginate").getAttribute("PageSize"));
		assertEquals("Y", out.getAttribute("IsLastPage"));
	}

	@Test
	void commonCodesAreReadForTheParentOrganization() throws Throwable {
		YFCElement out = root(run(GetCommonCodeListForOrderUI.class, "getCommonCodeListForOrderUI", "common-code-ui.xml", D + "host"));
		// The hierarchy is read for STORE_22, and the common codes are read with FENLATIA_CAN_ENT
		// as the calling organization.
		assertEquals("STORE_22", only("FenlatiaENTGetOrganizationHierarchySync").getAttribute("OrganizationKey"));
		assertEquals("FENLATIA_CAN_ENT", only("FenlatiaENTGetCommonCodeListForUISync").getAttribute("CallingOrganizationCode"));
		assertEquals("CUST_REQ", out.getChildElement("CommonCode").getAttribute("CodeValue"));
	}

	@Test
	void emptyOrderNotesAreDroppedBeforeChangeOrder() throws Throwable {
		run(PrepareInputForChangeOrderAPI.class, "changeOrderInputForOrderNotes", "order-notes.xml");
		// Only one note survives from order-notes.xml, of type IBMNotes.
		YFCNodeList<YFCElement> notes = all(only("changeOrder"), "OrderNote");
		assertEquals(1, notes.getLength());
		assertEquals("IBMNotes", notes.item(0).getAttribute("NoteType"));
	}

	@Test
	void emptyOrderLineNotesAreDroppedBeforeChangeOrder() throws Throwable {
		run(PrepareInputForChangeOrderAPI.class, "changeOrderInputForOrderLineNotes", "line-notes.xml");
		// Of the line notes, only the one with text is kept, and the code sets its type to
		// IBMNotes.
		YFCNodeList<YFCElement> notes = all(only("changeOrder"), "OrderLineNote");
		assertEquals(1, notes.getLength());
		assertEquals("Gift wrap", notes.item(0).getAttribute("NoteText"));
		assertEquals("IBMNotes", notes.item(0).getAttribute("NoteType"));
		// the second line's blank note goes from its own list
		assertEquals(0, all(all(only("changeOrder"), "OrderLine").item(1), "OrderLineNote").getLength());
	}

	@Test
	void rtamTriggerIsCreatedForItemsWithoutAnUnprocessedOne() throws Throwable {
		// The last argument goes through to the method unchanged. There are two trigger lookups
		// but only one creation, for ITEM2, under FENLATIA_CAN_ECOM.
		run(CreateCustomRTAMTrigger.class, "createCustomRTAMTrigger", "rtam-order.xml", D + "rtam", "ECOMMCA=FENLATIA_CAN_ECOM");
		assertEquals(2, Host.calls("GetRTAMTriggerList").size());
		YFCElement created = only("CreateRTAMTrigger");
		assertEquals("ITEM2", created.getAttribute("ItemID"));
		assertEquals("FENLATIA_CAN_ECOM", created.getAttribute("OrganizationCode"));
	}

	@Test
	void completeCreateOrderLosesItsLineHoldsInStatus1300() throws Throwable {
		// A single OrderHoldType remains anywhere in the output, the STYLE hold.
		YFCElement out = root(run(ValidateCreateOrderInput.class, "validateCreateOrderInput", "create-order.xml"));
		YFCNodeList<YFCElement> holds = all(out, "OrderHoldType");
		assertEquals(1, holds.getLength());
		assertEquals("STYLE", holds.item(0).getAttribute("HoldType"));
	}

	@Test
	void createOrderWithoutPriorityStopsWithItsError() {
		// Both the error code and the full message text are checked, so changing either wording
		// fails this test.
		YFSException e = assertThrows(YFSException.class,
				() -> run(ValidateCreateOrderInput.class, "validateCreateOrderInput", "create-order-no-priority.xml"));
		assertEquals("EXTNCARE001001", e.getErrorCode());
		assertEquals("Mandatory Attribute - PriorityNumber - is missing in the input: Missing mandatory attribute in the input", e.getMessage());
	}

	@Test
	void lineDetailsPageSumsTheStatusAndSupplyQuantities() throws Throwable {
		// Totals: 3 backordered, 4 shipped and 5 scheduled, with the scheduled 5 split into 3 on
		// hand and 2 future.
		YFCElement out = root(run(GetInputForOrderLineDetailsListPage.class, "getInputForOrderLineDetailsListPage", "order-key.xml", D + "details"));
		YFCElement total = out.getChildElement("TotalStatus");
		assertEquals("3", total.getAttribute("Backordered_Qty"));
		assertEquals("4", total.getAttribute("Shipped_Qty"));
		assertEquals("5", total.getAttribute("Scheduled_Qty"));
		assertEquals("3", total.getAttribute("Scheduled_ON_HAND_Qty"));
		assertEquals("2", total.getAttribute("Scheduled_FUTURE_Qty"));
	}

	@Test
	void supplyDatesOfOnhandAndFutureSchedulesAreSavedAndDemandsCorrected() throws Throwable {
		// Txn.ORDER_DOCUMENT points at the order file named order-before. DEBUG_MODE=Y is expected
		// to produce the debug record checked below.
		run(CalculateSupplyDatesAPI.class, "calculateSupplyDates", "supply/schedule-output.xml", D + "supply",
				"Txn.ORDER_DOCUMENT=" + D + "supply/order-before.xml", "DEBUG_MODE=Y");
		YFCElement promise = only("findInventory");
		// Only L2 is sent to findInventory, with a required quantity of 3.
		assertEquals("L2", promise.getChildElement("PromiseLines").getChildElement("PromiseLine").getAttribute("LineId"));
		assertEquals("3", promise.getChildElement("PromiseLines").getChildElement("PromiseLine").getAttribute("RequiredQty"));
		YFCNodeList<YFCElement> dates = all(only("changeOrder"), "EXTNFenlatiaSupplyDates");
		assertEquals(2, dates.getLength());
		// Supply dates are written in line order: L1 dated 2020-01-01 and L2 dated 2099-01-01.
		assertEquals("L1", dates.item(0).getAttribute("OrderLineKey"));
		assertEquals("2020-01-01", dates.item(0).getAttribute("ProductAvailDate"));
		assertEquals("L2", dates.item(1).getAttribute("OrderLineKey"));
		assertEquals("2099-01-01", dates.item(1).getAttribute("ProductAvailDate"));
		// EnterpriseDemandCorrectionsUE, called by findInventory, takes the line's own 3 off its scheduled demand
		YFCNodeList<YFCElement> demands = all(only("getDemandCorrections"), "Demand");
		assertEquals("7", demands.item(0).getAttribute("Quantity"));
		assertEquals("4", demands.item(1).getAttribute("Quantity"));
		// and hands what it did back on the environment, for the debug record
		YFCElement debug = only("CreateATASupplyDatesDebugDataService");
		assertEquals("OHKS", debug.getAttribute("OrderHeaderKey"));
		// DemandCorrectionsOutput holds an XML document as text, so it is parsed back to check
		// that its first demand is the corrected 7.
		assertEquals("7", root(YFCDocument.getDocumentFor(debug.getAttribute("DemandCorrectionsOutput")).getDocument())
				.getElementsByTagName("Demand").item(0).getAttribute("Quantity"));
	}

	@Test
	void orderLineMissingFromTheOldOrderCountsAsAChangeAndTheSupplyDatesAreSaved() throws Throwable {
		// Same schedule output, but the earlier order has only one line, and supply dates are
		// still saved for both lines.
		run(CalculateSupplyDatesAPI.class, "calculateSupplyDates", "supply/schedule-output.xml", D + "supply",
				"Txn.ORDER_DOCUMENT=" + D + "supply/order-before-one-line.xml");
		assertEquals(2, all(only("changeOrder"), "EXTNFenlatiaSupplyDates").getLength());
	}

	@Test
	void lineInPlainScheduledStatusGetsNoSupplyDates() throws Throwable {
		// With the first line in plain scheduled status, only L2 gets supply dates.
		run(CalculateSupplyDatesAPI.class, "calculateSupplyDates", "supply/schedule-output-plain-scheduled.xml", D + "supply",
				"Txn.ORDER_DOCUMENT=" + D + "supply/order-before.xml");
		YFCNodeList<YFCElement> dates = all(only("changeOrder"), "EXTNFenlatiaSupplyDates");
		assertEquals(1, dates.getLength());
		assertEquals("L2", dates.item(0).getAttribute("OrderLineKey"));
	}

	@Test
	void firstTransferShipsTheReleasedQuantityAndResolvesTheRepackHold() throws Throwable {
		// Release REL1 ships from DC46, the shipment is confirmed once, and RPKG-HOLD-REL is set
		// to status 1300.
		run(CompleteRepackNextStep.class, "shipConfirmFirstTransfer", "repack/orderline.xml", D + "repack");
		YFCElement shipment = only("createShipment");
		assertEquals("DC46", shipment.getAttribute("ShipNode"));
		YFCNodeList<YFCElement> releases = all(shipment, "OrderRelease");
		assertEquals(1, releases.getLength());
		assertEquals("REL1", releases.item(0).getAttribute("OrderReleaseKey"));
		assertEquals(1, Host.calls("confirmShipment").size());
		YFCElement hold = all(only("changeOrder"), "OrderHoldType").item(0);
		assertEquals("RPKG-HOLD-REL", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
	}

	@Test
	void secondTransferShipsFromTheRepackNode() throws Throwable {
		// The second transfer ships release REL2 from repack node RPK_A.
		run(CompleteRepackNextStep.class, "shipConfirmSecondTransfer", "repack/orderline.xml", D + "repack");
		YFCElement shipment = only("createShipment");
		assertEquals("RPK_A", shipment.getAttribute("ShipNode"));
		assertEquals("REL2", all(shipment, "OrderRelease").item(0).getAttribute("OrderReleaseKey"));
	}

	@Test
	void firstTransferIsReceivedFromItsShippedShipment() throws Throwable {
		// Receipt at RPK_A refers to shipment SH1 and holds one line for ITEM1.
		run(CompleteRepackNextStep.class, "receiveFirstTransfer", "repack/orderline.xml", D + "repack");
		YFCElement receipt = only("receiveOrder");
		assertEquals("RPK_A", receipt.getAttribute("ReceivingNode"));
		assertEquals("SH1", receipt.getAttribute("ShipmentKey"));
		YFCNodeList<YFCElement> lines = all(receipt, "ReceiptLine");
		assertEquals(1, lines.getLength());
		assertEquals("ITEM1", lines.item(0).getAttribute("ItemID"));
	}

	@Test
	void secondTransferIsReceivedAtItsLastNode() throws Throwable {
		// Receipt is at ST9, and the shipment query is made for line R4.
		run(CompleteRepackNextStep.class, "receiveSecondTransfer", "repack/orderline.xml", D + "repack");
		YFCElement receipt = only("receiveOrder");
		assertEquals("ST9", receipt.getAttribute("ReceivingNode"));
		assertEquals("R4", only("getShipmentList").getChildElement("ShipmentLines").getChildElement("ShipmentLine").getAttribute("OrderLineKey"));
	}

	@Test
	void ecomTransferDecrementsTheBulkLinesOfItsItem() throws Throwable {
		// The bulk lines are queried for buyer ECOMMCA, and bulk order BULK1's two lines end at 0
		// and 8.
		run(EComBulkDecrement.class, "bulkDecrement", "bulk/transfer-order.xml", D + "bulk");
		assertEquals("ECOMMCA", only("getOrderLineList").getChildElement("Order").getAttribute("BuyerOrganizationCode"));
		YFCElement change = only("ECommBulkDecrementService");
		assertEquals("BULK1", change.getAttribute("OrderNo"));
		YFCNodeList<YFCElement> lines = all(change, "OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("0", lines.item(0).getAttribute("OrderedQty"));
		assertEquals("8", lines.item(1).getAttribute("OrderedQty"));
		assertEquals("ITEM1", lines.item(1).getChildElement("Item").getAttribute("ItemID"));
	}

	@ParameterizedTest
	@ValueSource(classes = { EComBulkDecrement.class, MexTOBulkDecrement.class })
	void transferWithTwoLinesOfOneItemDecrementsFromWhatTheFirstLineLeft(Class<?> type) throws Throwable {
		// Both decrement classes share this case. The second transfer line draws on what the first
		// left, so the bulk lines end at 0 and 4.
		run(type, "bulkDecrement", "bulk/transfer-order-two-lines.xml", D + "bulk");
		YFCNodeList<YFCElement> lines = all(only("ECommBulkDecrementService"), "OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("0", lines.item(0).getAttribute("OrderedQty"));
		assertEquals("4", lines.item(1).getAttribute("OrderedQty"));
	}

	@Test
	void mexicoTransferDecrementsTheBulkLinesOfItsItem() throws Throwable {
		run(MexTOBulkDecrement.class, "bulkDecrement", "bulk/transfer-order.xml", D + "bulk");
		assertEquals("FENLATIA_MEX_ENT", only("getOrderLineList").getChildElement("Order").getAttribute("EnterpriseCode"));
		YFCNodeList<YFCElement> lines = all(only("ECommBulkDecrementService"), "OrderLine");
		assertEquals("0", lines.item(0).getAttribute("OrderedQty"));
		assertEquals("8", lines.item(1).getAttribute("OrderedQty"));
	}

	@Test
	void cancelledQuantityGoesBackToTheLastConsumedBulkLine() throws Throwable {
		// bulkIncrement returns null. The cancelled quantity is recorded on decrement record K1 as
		// an adjustment of -5.
		assertNull(run(EcommBulkIncrement.class, "bulkIncrement", "increment/cancel.xml", D + "increment"));
		YFCElement record = only("FenlatiaEntChangeBulkDecrementRecords");
		assertEquals("K1", record.getAttribute("InvAdjDecrementKey"));
		// Parsed as a double so that "-5" and "-5.0" both pass.
		assertEquals(-5.0, Double.parseDouble(record.getAttribute("AdjustedQty")));
		YFCElement consumed = only("UpdateBulkOrderDemandConsumed");
		assertEquals("D2", consumed.getAttribute("BulkOrderDemandConsumedKey"));
		// Here the exact text 2.0 is compared, so the format of the written value matters. The
		// same holds for the 12.0 below.
		assertEquals("2.0", consumed.getAttribute("DemandConsumed"));
		YFCElement change = only("changeOrder");
		assertEquals("BOHK", change.getAttribute("OrderHeaderKey"));
		assertEquals("12.0", change.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("OrderedQty"));
	}

	@Test
	void raisedQuantityLeavesTheBulkOrderAndItsConsumedDemandAlone() throws Throwable {
		// A raised quantity updates neither the consumed demand nor the bulk order.
		run(EcommBulkIncrement.class, "bulkIncrement", "increment/increase.xml", D + "increment");
		assertEquals(0, Host.calls("UpdateBulkOrderDemandConsumed").size());
		assertEquals(0, Host.calls("changeOrder").size());
	}
}
