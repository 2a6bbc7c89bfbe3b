/*
 * Drives the demand-order API classes of this package through Host and checks the documents they
 * send to each platform API. Each test runs one class method on an XML input from the fdemand/can
 * folder, usually together with a folder that holds the stored answers to its lookups. It then
 * reads back, by API name and index, the calls the code made. assertChangedOrder is public so the
 * Hong Kong test can hold its changeOrder and changeOrderStatus output to the same expectations.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

import standin.Host;

public class DemandOrderApisTest {

	static final String DIR = "src/test/resources/fdemand/can/";

	/**
	 * Wraps a W3C document in a YFCDocument so the tests can use the YFC child and attribute
	 * getters on its root.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Returns the root of the document sent to the named API at index n, where 0 is the first call
	 * the tests expect.
	 */
	static YFCElement sent(String api, int n) {
		return root(Host.calls(api).get(n));
	}

	@ParameterizedTest
	@ValueSource(classes = { PrepareDemandOrderDateChangeInput.class, PrepareDemandOrderDateChangeInputMex.class })
	void orderDatesFollowTheLineDates(Class<?> type) throws Throwable {
		Host.run(type.getName(), "prepareDemandOrderDateChangeInput", DIR + "date/order.xml");
		YFCElement order = sent("changeOrder", 0);
		assertEquals("OH1", order.getAttribute("OrderHeaderKey"));
		assertEquals("2026-05-03", order.getAttribute("ReqShipDate"));
		assertEquals("2026-06-15", order.getAttribute("ReqCancelDate"));
		if (type == PrepareDemandOrderDateChangeInput.class) {
			assertEquals("2026-05-12", order.getChildElement("Extn").getAttribute("ExtnArriveByDate"));
		}
	}

	@ParameterizedTest
	@ValueSource(classes = { PrepareDemandOrderDateChangeInput.class, PrepareDemandOrderDateChangeInputMex.class })
	void orderDatesStayWhenNoLineHasDates(Class<?> type) throws Throwable {
		// The input has no dates on its lines, so the expected header dates here are the ones the
		// order already had rather than dates derived from lines.
		Host.run(type.getName(), "prepareDemandOrderDateChangeInput", DIR + "date/order-without-line-dates.xml");
		YFCElement order = sent("changeOrder", 0);
		assertEquals("2026-05-01", order.getAttribute("ReqShipDate"));
		assertEquals("2026-06-30", order.getAttribute("ReqCancelDate"));
		if (type == PrepareDemandOrderDateChangeInput.class) {
			assertEquals("2026-05-09", order.getChildElement("Extn").getAttribute("ExtnArriveByDate"));
		}
	}

	@Test
	void draftOrderTakesCustomerAndItemDetailsBeforeConfirm() throws Throwable {
		// Confirming a draft sends a changeOrder filled from the lookups in the confirm folder,
		// followed by a confirmDraftOrder for the same header key, OH7.
		Host.run(ConfirmDraftDemandOrderInput.class.getName(), "confirmDraftDemandOrderInput", DIR + "confirm/draft.xml", DIR + "confirm");
		YFCElement order = sent("changeOrder", 0);
		assertEquals("CA_E_SCH_D", order.getAttribute("AllocationRuleID"));
		// IsShipComplete on the header and ExtnIsShipComplete under Extn are expected to differ, N
		// and Y, so the two must be set separately.
		assertEquals("N", order.getAttribute("IsShipComplete"));
		YFCElement extn = order.getChildElement("Extn");
		assertEquals("Y", extn.getAttribute("ExtnIsShipComplete"));
		assertEquals("UPS", extn.getAttribute("ExtnShipVia"));
		assertEquals("CSR4", extn.getAttribute("ExtnCSR"));
		assertEquals("Ana", order.getChildElement("PersonInfoBillTo").getAttribute("FirstName"));
		assertEquals("Tail-lift delivery", order.getChildElement("Instructions").getChildElement("Instruction").getAttribute("InstructionText"));
		YFCElement line = order.getElementsByTagName("OrderLine").item(0);
		assertEquals("PO55", line.getAttribute("CustomerPONo"));
		// Brand and SBU are copied onto each line's Extn; the attribute names keep the spelling
		// Enterpise exactly as the code under test uses it.
		assertEquals("BRANDX", line.getChildElement("Extn").getAttribute("ExtnEnterpiseHierarchyBrand"));
		assertEquals("KIDS", line.getChildElement("Extn").getAttribute("ExtnEnterpiseHierarchySBU"));
		assertEquals("OH7", sent("confirmDraftOrder", 0).getAttribute("OrderHeaderKey"));
	}

	@Test
	void draftOrderLineWithoutExtnIsConfirmed() throws Throwable {
		// A draft line that has no Extn child still comes out with one that carries the brand, and
		// the confirm call still follows.
		Host.run(ConfirmDraftDemandOrderInput.class.getName(), "confirmDraftDemandOrderInput", DIR + "confirm/draft-line-without-extn.xml", DIR + "confirm");
		YFCElement line = sent("changeOrder", 0).getElementsByTagName("OrderLine").item(0);
		assertEquals("BRANDX", line.getChildElement("Extn").getAttribute("ExtnEnterpiseHierarchyBrand"));
		assertEquals("OH7", sent("confirmDraftOrder", 0).getAttribute("OrderHeaderKey"));
	}

	@Test
	void draftOrderListIsAskedForCanada() throws Throwable {
		// Only the task document is given, with no host folder, so the enterprise code and status
		// 1000 come from the class itself.
		YFCElement out = root((Document) Host.run(PrepareGetOrderListInput.class.getName(), "prepareGetOrderListInput", DIR + "task.xml"));
		assertEquals("FENLATIA_CAN_ENT", out.getAttribute("EnterpriseCode"));
		assertEquals("1000", out.getAttribute("Status"));
	}

	@Test
	void taskQueueInputIsHandedOn() throws Throwable {
		// The task queue input is handed on to manageTaskQueue with its TaskQKey of TQ1.
		Host.run(ManageTaskQAPI.class.getName(), "manageTaskQueue", DIR + "task.xml");
		assertEquals("TQ1", sent("manageTaskQueue", 0).getAttribute("TaskQKey"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Cancel:cancel.xml", "Complete:complete.xml" })
	void openAlertsAndOrderHoldsAreResolved(String c) throws Throwable {
		// Each value is split on the colon into the part of the class name, Cancel or Complete,
		// and the input file under the resolve folder.
		String[] p = c.split(":");
		// The class name is built from the package of the Cancel class, so both resolve classes
		// must live in that package.
		Host.run(FenlatiaEntCANResolveCancelOrderSync.class.getPackage().getName() + ".FenlatiaEntCANResolve" + p[0] + "OrderSync", "resolveAlertAndHold", DIR + "resolve/" + p[1], DIR + "resolve");
		assertEquals("CO1", sent("getExceptionListForOrder", 0).getAttribute("OrderNo"));
		// Index 1 is the second resolveException call, and it must carry inbox IB2.
		assertEquals("IB2", sent("resolveException", 1).getChildElement("Inbox").getAttribute("InboxKey"));
		YFCElement holds = sent("changeOrder", 0).getChildElement("OrderHoldTypes");
		List<YFCElement> resolved = new java.util.ArrayList<YFCElement>();
		for (YFCElement h : holds.getChildren()) {
			resolved.add(h);
		}
		// Two holds are expected to be resolved: the first is checked by its hold type, the second
		// by its status of 1300.
		assertEquals(2, resolved.size());
		assertEquals("CA_O_CREDIT", resolved.get(0).getAttribute("HoldType"));
		assertEquals("1300", resolved.get(1).getAttribute("Status"));
		// For the cancel class only, a second changeOrder is expected that sets Reset to Y on the
		// supply-dates list.
		if ("Cancel".equals(p[0])) {
			assertEquals("Y", sent("changeOrder", 1).getElementsByTagName("EXTNFenlatiaSupplyDatesList").item(0).getAttribute("Reset"));
		}
	}

	@Test
	void releaseHoldMovesTheHeldQuantity() throws Throwable {
		// Releasing the hold reads the details of line OL3, then moves its quantity of 4 to drop
		// status 1100.01 through the CNG_STA transaction.
		Host.run(PrepareDemandOrderLineHoldStatusChange.class.getName(), "prepareDemandOrderLineHoldChange", DIR + "hold/line-hold.xml", DIR + "hold");
		assertEquals("OL3", sent("getOrderLineDetails", 0).getAttribute("OrderLineKey"));
		YFCElement change = sent("changeOrderStatus", 0);
		assertEquals("OH9", change.getAttribute("OrderHeaderKey"));
		assertEquals("CAN_ENT_CNG_STA.0001.ex", change.getAttribute("TransactionId"));
		YFCElement line = change.getElementsByTagName("OrderLine").item(0);
		assertEquals("4", line.getAttribute("Quantity"));
		assertEquals("1100.01", line.getAttribute("BaseDropStatus"));
	}

	@Test
	void releaseHoldMovesTheLinesOfBothHoldStatuses() throws Throwable {
		Host.run(PrepareDemandOrderLineHoldStatusChange.class.getName(), "prepareDemandOrderLineHoldChange", DIR + "hold-mixed/line-holds.xml", DIR + "hold-mixed");
		// Lines in two hold statuses produce two changeOrderStatus calls, one per transaction.
		assertEquals(2, Host.calls("changeOrderStatus").size());
		YFCElement held = sent("changeOrderStatus", 0);
		assertEquals("CAN_ENT_CNG_STA.0001.ex", held.getAttribute("TransactionId"));
		assertEquals("OL3", held.getElementsByTagName("OrderLine").item(0).getAttribute("OrderLineKey"));
		YFCElement released = sent("changeOrderStatus", 1);
		// The second call goes through the _2 transaction and carries only OL4, so OL3 is not sent
		// twice.
		assertEquals("CAN_ENT_CNG_STA_2.0001.ex", released.getAttribute("TransactionId"));
		assertEquals(1, released.getElementsByTagName("OrderLine").getLength());
		assertEquals("OL4", released.getElementsByTagName("OrderLine").item(0).getAttribute("OrderLineKey"));
	}

	@Test
	void changeInputTakesTheStoredLineAndEarlierDates() throws Throwable {
		// The status part of assertChangedOrder is checked as well, and one inventory-change
		// record is expected for item SKU9.
		Host.run(PrepareDemandOrderChangeInput.class.getName(), "prepareDemandOrderChangeInput", DIR + "change/change.xml", DIR + "change");
		assertChangedOrder(true);
		assertEquals("SKU9", sent("FenlatiaEntIBCreateInventoryChangeRecordSync", 0).getAttribute("ItemID"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "PrepareDemandOrderCreateOnSuccess:prepareDemandOrderCreateOnSuccess", "PrepareDemandOrderOnCancelSync:prepareDemandOrderOnCancelSync" })
	void rescheduleTriggerOnlyForItemsWithoutAnOpenOne(String c) throws Throwable {
		String[] p = c.split(":");
		// Both classes live in this test's package, so their names are built from it; p[1] names
		// the method to call.
		Host.run(DemandOrderApisTest.class.getPackage().getName() + "." + p[0], p[1], DIR + "trigger/order.xml", DIR + "trigger");
		// Only one trigger is expected, for SKU2 at DC2; the other item in the order already has
		// an open trigger in the trigger folder.
		assertEquals(1, Host.calls("FenlatiaEntIBCreateInventoryChangeRecordSync").size());
		YFCElement trigger = sent("FenlatiaEntIBCreateInventoryChangeRecordSync", 0);
		assertEquals("SKU2", trigger.getAttribute("ItemID"));
		assertEquals("DC2", trigger.getAttribute("ShipNode"));
	}

	/** shared with the other countries' copies */
	public static void assertChangedOrder(boolean completes) {
		// Expects the header and arrive-by dates from the change folder, the stored line number 5
		// and customer PO CPO8 on the line, and H_NEW as the second of two holds.
		YFCElement order = sent("changeOrder", 0);
		assertEquals("2026-04-15", order.getAttribute("ReqShipDate"));
		assertEquals("2026-05-01", order.getAttribute("ReqCancelDate"));
		assertEquals("2026-04-22", order.getChildElement("Extn").getAttribute("ExtnArriveByDate"));
		YFCElement line = order.getElementsByTagName("OrderLine").item(0);
		assertEquals("5", line.getAttribute("PrimeLineNo"));
		assertEquals("CPO8", line.getAttribute("CustomerPONo"));
		assertEquals(2, line.getElementsByTagName("OrderHoldType").getLength());
		assertEquals("H_NEW", line.getElementsByTagName("OrderHoldType").item(1).getAttribute("HoldType"));
		// When completes is false, the changeOrderStatus call is not checked; both callers shown
		// pass true and expect quantity 6 on release R5.
		if (completes) {
			YFCElement status = sent("changeOrderStatus", 0).getElementsByTagName("OrderLine").item(0);
			assertEquals("6", status.getAttribute("Quantity"));
			assertEquals("R5", status.getAttribute("OrderReleaseKey"));
		}
	}

	@Test
	void repackageTransferOrderGetsItsLinesAndVisibilityRecord() throws Throwable {
		// The repackage order is first created as a draft with no lines; its lines are then added
		// by a changeOrder on the new key OH50, and a visibility record is sent for work order
		// WO50.
		Host.run(FenlatiaENTCANCreateRpkOrdersSync.class.getName(), "createRpkOrder", DIR + "rpk/transfer.xml", DIR + "rpk");
		assertEquals("Y", sent("createOrder", 0).getAttribute("DraftOrderFlag"));
		assertEquals(0, sent("createOrder", 0).getElementsByTagName("OrderLine").getLength());
		YFCElement change = sent("changeOrder", 0);
		assertEquals("OH50", change.getAttribute("OrderHeaderKey"));
		YFCElement line = change.getElementsByTagName("OrderLine").item(0);
		assertEquals("DC1", line.getAttribute("ShipNode"));
		assertEquals("2026-05-04", line.getAttribute("ReqDeliveryDate"));
		assertEquals("5", line.getChildElement("OrderLineTranQuantity").getAttribute("OrderedQty"));
		assertEquals("WO50", sent("FenlatiaCreateWOVisiblityRecord", 0).getAttribute("OrderNo"));
	}

	@Test
	void repackageOrderWithoutBillToIsRefused() {
		// Without a bill-to, createRpkOrder throws YFS10364 with BillToID among the error
		// attributes.
		YFCException e = assertThrows(YFCException.class, () -> Host.run(FenlatiaENTCANCreateRpkOrdersSync.class.getName(), "createRpkOrder", DIR + "rpk/no-bill-to.xml", DIR + "rpk"));
		assertEquals("YFS10364", e.getErrorDescription());
		assertTrue(e.getAttributes().containsKey("BillToID"));
		// The refusal comes before any createOrder is sent.
		assertEquals(0, Host.calls("createOrder").size());
	}

	@Test
	void completedOrderIsNotChanged() {
		// The same change input run against the completed folder is refused with EXTNYFS10137.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(PrepareDemandOrderChangeInput.class.getName(), "prepareDemandOrderChangeInput", DIR + "change/change.xml", DIR + "completed"));
		assertEquals("EXTNYFS10137", e.getErrorCode());
	}
}
