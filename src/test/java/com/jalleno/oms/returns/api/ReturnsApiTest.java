/*
 * Runs each returns API by class name through Host.run on scenario XML under DATA, then checks the
 * inputs recorded for the host calls it made, read with Host.calls. The parameterized leftAlone
 * cases write small inline orders to temporary files and check that the one call each class would
 * make is absent.
 */
package com.jalleno.oms.returns.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.w3c.dom.Document;

import standin.Host;

class ReturnsApiTest {

	static final String DATA = "src/test/resources/jret/";

	/**
	 * Static, so one folder serves every parameterized case. createTempFile gives each case its
	 * own unique file name.
	 */
	@TempDir
	static Path dir;

	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	static YFCNodeList<YFCElement> all(Document doc, String tag) {
		return YFCDocument.getDocumentFor(doc).getElementsByTagName(tag);
	}

	/**
	 * Builds the fully qualified name in this test's package, so classes under test are named only
	 * as strings and passed to Host.run.
	 */
	static String name(String simpleName) {
		return ReturnsApiTest.class.getPackageName() + "." + simpleName;
	}

	@Test
	void invoicedReturnLinesAreMovedToReturnInvoiced() throws Throwable {
		Host.run(name("TWCCChangeStatusToInvoiced"), "changeStatusInvoice", DATA + "status-invoiced/return-invoice.xml");
		// The status change goes to drop status 3950.01 through the CREATE_ORDER_INVOICE.0003
		// transaction. It is set on the header and on each OrderLine, and ChangeForAllAvailableQty
		// is left unset.
		Document change = Host.calls("changeOrderStatus").get(0);
		assertEquals("CREATE_ORDER_INVOICE.0003", root(change).getAttribute("TransactionId"));
		assertEquals("3950.01", root(change).getAttribute("BaseDropStatus"));
		assertNull(root(change).getAttribute("ChangeForAllAvailableQty"));
		for (YFCElement line : all(change, "OrderLine")) {
			assertEquals("3950.01", line.getAttribute("BaseDropStatus"));
		}
	}

	@Test
	void openDuplicateItemHoldIsResolvedAndReturnReceived() throws Throwable {
		Host.run(name("TWCCConfirmReturnWithDuplicateHold"), "confirmDraftReturn", DATA + "duplicate-hold/draft-return.xml", DATA + "duplicate-hold/host");
		// The draft return RCAR4001 with document type 0003 gets its DUPLICATE_ITEM_HOLD moved to
		// status 1300. The TWCCReturnReceived service is then called for the same return at drop
		// status 3900.
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("RCAR4001", change.getAttribute("OrderNo"));
		assertEquals("0003", change.getAttribute("DocumentType"));
		YFCElement hold = change.getElementsByTagName("OrderHoldType").item(0);
		assertEquals("DUPLICATE_ITEM_HOLD", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
		YFCElement received = root(Host.calls("TWCCReturnReceived").get(0));
		assertEquals("ROHK4", received.getAttribute("OrderHeaderKey"));
		assertEquals("CARTERS.COM", received.getAttribute("EnterpriseCode"));
		assertEquals("3900", received.getAttribute("BaseDropStatus"));
	}

	@Test
	void abandonedPickupQuantityBecomesAReturnShipmentLine() throws Throwable {
		// The result is the returned document, not a recorded call: a shipment at the pickup store
		// holding exactly one line for the 3 abandoned units of ITEM1.
		Document out = (Document) Host.run(name("TWCCCreateROForAbandonedOrder"), "createROForAbandonedOrder", DATA + "abandoned/pickup-order.xml");
		assertEquals("STORE12", root(out).getAttribute("ShipNode"));
		assertEquals("CARTERS.COM", root(out).getAttribute("EnterpriseCode"));
		YFCNodeList<YFCElement> lines = all(out, "ShipmentLine");
		assertEquals(1, lines.getLength());
		assertEquals("ITEM1", lines.item(0).getAttribute("ItemID"));
		assertEquals("3", lines.item(0).getAttribute("Quantity"));
		assertEquals("JCAR3001", lines.item(0).getAttribute("OrderNo"));
	}

	@Test
	void giftRecipientReceiptReceivesTheOpenReturnAndCreatesADraftReturnForTheRest() throws Throwable {
		// The setting maps the CARTERS.COM review alert to TWCCCarterReviewReturnsAlert. The
		// assertions at the end check that this service is used and that the default
		// TWCCReviewReturnsAlert is not.
		Host.run(name("TWCCCreateUpdateReturn"), "createUpdateReturn", DATA + "wms-return/gift-receipt.xml", DATA + "wms-return/host",
				"CARTERS.COM_ReviewReturnsAlertService=TWCCCarterReviewReturnsAlert");
		// one of the four units goes to the return line still open (status 1100)
		YFCElement received = root(Host.calls("TWCCReturnReceived").get(0));
		assertEquals("ROHK20", received.getAttribute("OrderHeaderKey"));
		assertEquals("1", received.getElementsByTagName("OrderLine").item(0).getAttribute("Quantity"));
		// The first changeOrder must carry an OrderDate whose ActualDate matches the expected
		// receipt timestamp.
		assertEquals("2026-12-01T10:00:00", all(Host.calls("changeOrder").get(0), "OrderDate").item(0).getAttribute("ActualDate"));
		// the other three spread over the sales lines of the item, the highest-priced first
		Document create = Host.calls("createOrder").get(0);
		assertEquals("Y", root(create).getAttribute("DraftOrderFlag"));
		assertEquals("Y", root(create).getAttribute("ReturnByGiftRecipient"));
		// The remaining three units are split 2 on SOL22, which has a unit price of 20.0, and 1 on
		// SOL21. The higher-priced sales line is therefore filled first.
		YFCNodeList<YFCElement> lines = all(create, "OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("SOL22", lines.item(0).getAttribute("DerivedFromOrderLineKey"));
		assertEquals(2.0, lines.item(0).getDoubleAttribute("OrderedQty"));
		assertEquals(20.0, lines.item(0).getElementsByTagName("LinePriceInfo").item(0).getDoubleAttribute("UnitPrice"));
		assertEquals("SOL21", lines.item(1).getAttribute("DerivedFromOrderLineKey"));
		assertEquals(1.0, lines.item(1).getDoubleAttribute("OrderedQty"));
		// the item stands on two sales lines: the return goes on the duplicate item hold, with its alert
		assertEquals("DUPLICATE_ITEM_HOLD", all(create, "OrderHoldType").item(0).getAttribute("HoldType"));
		// The alert goes to the TWCC_MULTIPLE_ITEM queue because one item appears on two sales
		// lines.
		assertEquals("TWCC_MULTIPLE_ITEM", root(Host.calls("createException").get(0)).getAttribute("QueueId"));
		// the review alert goes through the enterprise's own service, for the new return
		YFCElement alert = root(Host.calls("TWCCCarterReviewReturnsAlert").get(0));
		assertEquals("RCAR2101", alert.getAttribute("OrderNo"));
		assertTrue(Host.calls("TWCCReviewReturnsAlert").isEmpty());
	}

	@Test
	void receiptReceivesOnlyTheOpenQuantityOfAReturnLineAlreadyPartlyReceived() throws Throwable {
		Host.run(name("TWCCCreateUpdateReturn"), "createUpdateReturn", DATA + "wms-return-received/receipt.xml", DATA + "wms-return-received/host");
		// one unit goes to the return line's open status 1100, not two to its first status entry
		YFCElement received = root(Host.calls("TWCCReturnReceived").get(0));
		assertEquals("ROHK30", received.getAttribute("OrderHeaderKey"));
		assertEquals("1", received.getElementsByTagName("OrderLine").item(0).getAttribute("Quantity"));
		// the other unit goes on a new return
		YFCNodeList<YFCElement> lines = all(Host.calls("createOrder").get(0), "OrderLine");
		assertEquals(1, lines.getLength());
		assertEquals(1.0, lines.item(0).getDoubleAttribute("OrderedQty"));
	}

	@Test
	void receiptOfMoreThanWasShippedRaisesAnAlertAndFails() throws Throwable {
		// five units: one for the open return line, three for the shipped sales line, one for none
		YFSException e = assertThrows(YFSException.class,
				() -> Host.run(name("TWCCCreateUpdateReturn"), "createUpdateReturn", DATA + "wms-return-received/receipt-over.xml", DATA + "wms-return-received/host"));
		// The error code, not the message, carries Invalid Qty. An alert is raised, and since no
		// createOrder is recorded, the check fails before any return is created.
		assertEquals("Invalid Qty", e.getErrorCode());
		assertEquals("TWCC_WMS_RETURN_INVALID", root(Host.calls("createException").get(0)).getAttribute("QueueId"));
		assertTrue(Host.calls("createOrder").isEmpty());
	}

	@Test
	void receiptWithoutOrderNoRaisesAnAlertAndFails() throws Throwable {
		YFSException e = assertThrows(YFSException.class,
				() -> Host.run(name("TWCCCreateUpdateReturn"), "createUpdateReturn", DATA + "wms-return/blank-order.xml"));
		// The order number is checked before any lookup, so getOrderList is never called.
		assertEquals("Blank Order No", e.getErrorCode());
		assertEquals("TWCC_WMS_RETURN_INVALID", root(Host.calls("createException").get(0)).getAttribute("QueueId"));
		assertTrue(Host.calls("getOrderList").isEmpty());
	}

	@Test
	void ebayReturnAdjustsOnHandAtNode50WithTheEbayReasonCode() throws Throwable {
		Host.run(name("TWCCProcessEbayAdjustments"), "updateEbayAdjustment", DATA + "ebay/ebay-return.xml", DATA + "ebay/host");
		// One adjustInventory call carries two Item entries: ITEM91 with quantity 2, and an ONHAND
		// adjustment with reason EBAY_RETURN. The common code type EBAY_STK_ADJ is read first.
		YFCNodeList<YFCElement> items = all(Host.calls("adjustInventory").get(0), "Item");
		assertEquals(2, items.getLength());
		assertEquals("ITEM91", items.item(0).getAttribute("ItemID"));
		assertEquals("2", items.item(0).getAttribute("Quantity"));
		assertEquals("ONHAND", items.item(1).getAttribute("SupplyType"));
		assertEquals("EBAY_RETURN", items.item(1).getAttribute("ReasonCode"));
		assertEquals("EBAY_STK_ADJ", root(Host.calls("getCommonCodeList").get(0)).getAttribute("CodeType"));
	}

	@Test
	void salesOrderDetailsKeepOnlyTheReturnedLines() throws Throwable {
		// The sales order SOHK1 is read with getOrderDetails, and only SOL1 and SOL4 remain in the
		// returned document.
		Document out = (Document) Host.run(name("TWCCROToSODetails"), "roToSODetails", DATA + "ro-to-so/return-order.xml", DATA + "ro-to-so/host");
		assertEquals("SOHK1", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		YFCNodeList<YFCElement> lines = all(out, "OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("SOL1", lines.item(0).getAttribute("OrderLineKey"));
		assertEquals("SOL4", lines.item(1).getAttribute("OrderLineKey"));
	}

	@Test
	void giftReturnIsReceivedAndTheExchangeFraudHoldResolved() throws Throwable {
		// The method returns null. It reads the return ROHK5, marks it received, and makes exactly
		// one changeOrder, on exchange order XOHK5, which moves FRAUD_CHECK_ORD_MOD to status
		// 1300.
		assertNull(Host.run(name("TWCCReceiveGiftReturn"), "receiveGiftReturn", DATA + "gift-receive/exchange-order.xml", DATA + "gift-receive/host"));
		assertEquals("ROHK5", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("ROHK5", root(Host.calls("TWCCReturnReceived").get(0)).getAttribute("OrderHeaderKey"));
		List<Document> changes = Host.calls("changeOrder");
		assertEquals(1, changes.size());
		assertEquals("XOHK5", root(changes.get(0)).getAttribute("OrderHeaderKey"));
		YFCElement hold = all(changes.get(0), "OrderHoldType").item(0);
		assertEquals("FRAUD_CHECK_ORD_MOD", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
	}

	@Test
	void exchangeOfAGiftReturnSuspendsTheCardAndGetsAGiftCard() throws Throwable {
		Host.run(name("TWCCRefundGiftReturn"), "prepareGiftReturnRefund", DATA + "gift-refund/exchange-order.xml", DATA + "gift-refund/host");
		Document change = Host.calls("changeOrder").get(0);
		assertEquals("XOHK6", root(change).getAttribute("OrderHeaderKey"));
		YFCNodeList<YFCElement> methods = all(change, "PaymentMethod");
		// The changeOrder holds two payment methods: the existing PK61 with SuspendAnyMoreCharges
		// set to B, and a new GIFT_CARD.
		assertEquals(2, methods.getLength());
		assertEquals("PK61", methods.item(0).getAttribute("PaymentKey"));
		assertEquals("B", methods.item(0).getAttribute("SuspendAnyMoreCharges"));
		assertEquals("GIFT_CARD", methods.item(1).getAttribute("PaymentType"));
	}

	@Test
	void exchangeOfAGiftReturnSuspendsTheCardListedBeforeAnotherPaymentMethod() throws Throwable {
		Host.run(name("TWCCRefundGiftReturn"), "prepareGiftReturnRefund", DATA + "gift-refund/exchange-order.xml", DATA + "gift-refund-card-first/host");
		// This host file lists the card before another payment method. The first method in the
		// change must still be PK61, of type CREDIT_CARD, with charges suspended.
		YFCElement suspended = all(Host.calls("changeOrder").get(0), "PaymentMethod").item(0);
		assertEquals("PK61", suspended.getAttribute("PaymentKey"));
		assertEquals("CREDIT_CARD", suspended.getAttribute("PaymentType"));
		assertEquals("B", suspended.getAttribute("SuspendAnyMoreCharges"));
	}

	@Test
	void returnAlertsOfTheOrderAreResolved() throws Throwable {
		Host.run(name("TWCCResolveAlertsOnOrderReturn"), "resolveAlerts", DATA + "resolve-alerts/order.xml", DATA + "resolve-alerts/host");
		assertEquals("JCAR7001", root(Host.calls("getExceptionListForOrder").get(0)).getAttribute("OrderNo"));
		List<Document> resolved = Host.calls("resolveException");
		// The alerts are listed by OrderNo, and exactly two are resolved, IB71 then IB73, each in
		// its own resolveException call.
		assertEquals(2, resolved.size());
		assertEquals("IB71", all(resolved.get(0), "Inbox").item(0).getAttribute("InboxKey"));
		assertEquals("IB73", all(resolved.get(1), "Inbox").item(0).getAttribute("InboxKey"));
	}

	@Test
	void invoicedReturnAddsANoteOnItsSalesOrder() throws Throwable {
		// The calls chain in order: the invoice INV8001 gives the return ROHK8, whose details give
		// the sales order SOHK8, which gets the Return Invoiced note through changeOrder.
		Host.run(name("TWCCReturnOrderAddNote"), "addSalesOrderNote", DATA + "add-note/invoice.xml", DATA + "add-note/host");
		assertEquals("INV8001", root(Host.calls("getOrderInvoiceDetails").get(0)).getAttribute("InvoiceNo"));
		assertEquals("ROHK8", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		Document note = Host.calls("changeOrder").get(0);
		assertEquals("SOHK8", root(note).getAttribute("OrderHeaderKey"));
		assertEquals("Return Invoiced", all(note, "Note").item(0).getAttribute("NoteText"));
	}

	// inputs each class checks and then leaves alone: the host call it would make is not made
	static Stream<Arguments> leftAlone() {
		// Each case lists the simple class name, the method, the inline input and the call that
		// must not be made. For example, the eBay shipment is at ShipNode 12 under a Canada
		// enterprise, so no adjustInventory follows.
		return Stream.of(
				Arguments.of("TWCCConfirmReturnWithDuplicateHold", "confirmDraftReturn", "<Order OrderHeaderKey='ROHK4'/>", "changeOrder"),
				Arguments.of("TWCCProcessEbayAdjustments", "updateEbayAdjustment", "<Shipment EnterpriseCode='FENLATIA_CAN_ECOM' ShipNode='12'><ShipmentLines><ShipmentLine ItemID='ITEM91' Quantity='1'/></ShipmentLines></Shipment>", "adjustInventory"),
				Arguments.of("TWCCReceiveGiftReturn", "receiveGiftReturn", "<Order DocumentType='0001' OrderHeaderKey='OHK5' ReturnOrderHeaderKeyForExchange='ROHK5'/>", "getOrderDetails"),
				Arguments.of("TWCCRefundGiftReturn", "prepareGiftReturnRefund", "<Order DocumentType='0003' OrderHeaderKey='ROHK6' EnterpriseCode='CARTERS.COM'/>", "changeOrder"),
				Arguments.of("TWCCResolveAlertsOnOrderReturn", "resolveAlerts", "<Order OrderNo='JCAR7001' Status='3700'/>", "getExceptionListForOrder"));
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("leftAlone")
	void leftAlone(String simpleName, String method, String xml, String notCalled) throws Throwable {
		// Host.run takes file paths, so the inline XML is written to a file under the shared temp
		// folder first. No host file is passed in these cases.
		Path input = Files.createTempFile(dir, simpleName, ".xml");
		Files.writeString(input, xml);
		Host.run(name(simpleName), method, input.toString());
		// Only the absence of the named call is checked; the returned value is not looked at.
		assertTrue(Host.calls(notCalled).isEmpty());
	}
}
