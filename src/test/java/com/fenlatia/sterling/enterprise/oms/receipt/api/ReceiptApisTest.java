/*
 * Runs this package's receipt handlers and on-success services, named by simple class name,
 * through Host with inputs and fixtures under DIR. It then checks the returned receipt or the
 * recorded calls. Most tests call one method alone. receiveInOneTransaction instead runs a handler
 * as a Before step ahead of an on-success service, so the service can read what the handler kept.
 * The last test skips Host.run: it resets Host to a fixture directory, builds the document itself
 * and calls execute directly, so it can inspect the same document object afterwards.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

import standin.Host;

class ReceiptApisTest {

	static final String DIR = "src/test/resources/fdemand/receipt/";

	/**
	 * Qualifies type with this test's package name, so a simple name resolves to the class of that
	 * name beside the test. Input and host are both taken relative to DIR.
	 */
	static Object run(String type, String method, String input, String host) throws Throwable {
		return Host.run(ReceiptApisTest.class.getPackage().getName() + "." + type, method, DIR + input, DIR + host);
	}

	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Root of the n-th document recorded for the named call, counting from zero.
	 */
	static YFCElement sent(String name, int n) {
		return root(Host.calls(name).get(n));
	}

	/**
	 * First ReceiptLine found anywhere in the returned document.
	 */
	static YFCElement line(Object doc) {
		return root(doc).getElementsByTagName("ReceiptLine").item(0);
	}

	/**
	 * Reads a fixture as UTF-8 text. An IOException is rethrown unchecked so callers need not
	 * declare it.
	 */
	static String read(String name) {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(DIR + name).toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void purchaseOrderReceiptLinesGetTheirOrderLineAndTheOrdersNode() throws Throwable {
		Object out = run("FenlatiaIBReceiptMessageHandler", "handleInboundReceiptMessage", "po-receipt.xml", "po");
		assertEquals("POL4", line(out).getAttribute("OrderLineKey"));
		assertFalse(line(out).hasAttribute("PrimeLineNo"));
		assertEquals("NODE8", root(out).getChildElement("Shipment").getAttribute("ShipNode"));
		assertEquals("VEND_CA", sent("getOrderLineList", 0).getChildElement("Order").getAttribute("SellerOrganizationCode"));
		assertEquals("4", sent("getOrderLineList", 0).getChildElement("Extn").getAttribute("ExtnJestaLineNo"));
	}

	@Test
	void oldHandlerKeysTheLineWithoutAskingForTheOrder() throws Throwable {
		Object out = run("FenlatiaIBReceiptMessageHandler_Old", "handleInboundReceiptMessage", "po-receipt.xml", "po");
		// The old handler sets header key POH1 and ship node VEND1 with no getOrderDetails call.
		assertEquals("POH1", line(out).getAttribute("OrderHeaderKey"));
		assertEquals("VEND1", root(out).getChildElement("Shipment").getAttribute("ShipNode"));
		assertEquals(0, Host.calls("getOrderDetails").size());
	}

	@Test
	void oldHandlerKeysEachLineOfTheReceipt() throws Throwable {
		Object out = run("FenlatiaIBReceiptMessageHandler_Old", "handleInboundReceiptMessage", "po-receipt-two-lines.xml", "po-two-lines");
		YFCElement second = root(out).getElementsByTagName("ReceiptLine").item(1);
		assertEquals("POL5", second.getAttribute("OrderLineKey"));
		assertFalse(second.hasAttribute("PrimeLineNo"));
		assertEquals("5", sent("getOrderLineList", 1).getChildElement("Extn").getAttribute("ExtnJestaLineNo"));
	}

	@Test
	void transferReceiptTakesTheShipNodeOfItsOrderLine() throws Throwable {
		Object out = run("FenlatiaIBReceiptMessageHandlerForTO", "handleInboundReceiptMessage", "po-receipt.xml", "po");
		assertEquals("NODE8", root(out).getChildElement("Shipment").getAttribute("ShipNode"));
		assertEquals("TO5", sent("getOrderLineList", 0).getChildElement("Order").getAttribute("OrderNo"));
		assertEquals("4", sent("getOrderLineList", 0).getAttribute("PrimeLineNo"));
	}

	@Test
	void transferReceiptWithPrimeLineNumbersGetsSubLineOne() throws Throwable {
		Object out = run("FenlatiaIBReceiptMessageHandlerForTO_WithPLN", "handleInboundReceiptMessage", "po-receipt.xml", "po");
		assertEquals("1", line(out).getAttribute("SubLineNo"));
		assertEquals("4", line(out).getAttribute("PrimeLineNo"));
		assertFalse(line(out).hasAttribute("ShipmentLineNo"));
		assertEquals(0, Host.calls().size());
	}

	@ParameterizedTest
	@ValueSource(strings = { "FenlatiaIBReceiptMessageHandler", "FenlatiaIBReceiptMessageHandler_Old", "FenlatiaIBReceiptMessageHandlerForTO",
			"FenlatiaIBReceiptMessageHandlerForTO_WithPLN" })
	void receiptWithoutShipmentIsRefused(String type) {
		// All four handlers refuse a receipt without a shipment with the same error code.
		YFSException e = assertThrows(YFSException.class, () -> run(type, "handleInboundReceiptMessage", "no-shipment.xml", "po"));
		assertEquals("EXTNCARE005210", e.getErrorCode());
	}

	/** the host's receipt transaction: the handler keeps the original message, receiveOrder's on-success service reads it */
	static YFCElement receiveInOneTransaction(String handler, String onSuccess, String onSuccessMethod, String host) throws Throwable {
		String p = ReceiptApisTest.class.getPackage().getName() + ".";
		// The Before argument names the handler and its method as class:method, to run ahead of
		// onSuccess on the same receipt file.
		return root(Host.run(p + onSuccess, onSuccessMethod, DIR + "po-receipt.xml", DIR + host, "Before=" + p + handler + ":handleInboundReceiptMessage"));
	}

	@Test
	void purchaseOrderOnSuccessGivesBackTheOriginalReceiptWithoutOrderKeys() throws Throwable {
		YFCElement out = receiveInOneTransaction("FenlatiaIBReceiptMessageHandler", "FenlatiaIBPOReceiveOrderOnSuccess", "receivePOOnSuccess", "po");
		YFCElement line = out.getElementsByTagName("ReceiptLine").item(0);
		assertEquals("4", line.getAttribute("PrimeLineNo"));
		assertNull(line.getAttribute("OrderLineKey"));
		assertEquals("VEND_CA", out.getChildElement("Shipment").getAttribute("SellerOrganizationCode"));
	}

	@Test
	void purchaseOrderOnSuccessOutsideTheReceiptInterfaceIsRefused() {
		// Called alone, with no handler run first, the on-success service refuses with its own
		// error code.
		YFSException e = assertThrows(YFSException.class, () -> run("FenlatiaIBPOReceiveOrderOnSuccess", "receivePOOnSuccess", "po-receipt.xml", "po"));
		assertEquals("EXTNCARE005505", e.getErrorCode());
	}

	@Test
	void transferOnSuccessGetsTheReasonCodeOfItsWorkOrder() throws Throwable {
		// Reason code TDK is read from the REPACK_REASON_CODES common codes after the details of
		// TO5 are fetched.
		Object out = run("FenlatiaIBTOReceiveOrderOnSuccess", "receiveTOOnSuccess", "po-receipt.xml", "to");
		assertEquals("TDK", root(out).getAttribute("JestaReasonCode"));
		assertEquals("TRSFR", root(out).getAttribute("OrderType"));
		assertEquals("TO5", sent("getOrderDetails", 0).getAttribute("OrderNo"));
		assertEquals("REPACK_REASON_CODES", sent("getCommonCodeList", 0).getAttribute("CodeType"));
	}

	@Test
	void transferOnSuccessMarksTheOriginalReceipt() throws Throwable {
		YFCElement out = receiveInOneTransaction("FenlatiaIBReceiptMessageHandlerForTO", "FenlatiaIBTOReceiveOrderOnSuccess", "receiveTOOnSuccess", "to");
		assertEquals("TDK", out.getAttribute("JestaReasonCode"));
		assertEquals("NODE8", out.getChildElement("Shipment").getAttribute("ShipNode"));
	}

	@Test
	void returnReceiptAdjustsInventoryWithItsRmaNumber() throws Throwable {
		// Reason text carries the RMA number, and Reference_5 joins two values with a semicolon.
		run("FenlatiaIBReturnReceiptMessageHandler", "handleIBReturnReceipt", "return.xml", "to");
		YFCElement item = sent("adjustInventory", 0).getChildElement("Item");
		assertEquals("Return Receipt RMA Number: RMA31", item.getAttribute("ReasonText"));
		assertEquals("T77;2026-03-04", item.getAttribute("Reference_5"));
		assertEquals("DC1", item.getAttribute("ShipNode"));
		// The received quantity of 2 is also sent on to the receive on-success sync.
		assertEquals("2", sent("FenlatiaEntIBCANReceivePOOnSuccessSync", 0).getChildElement("Item").getAttribute("Quantity"));
	}

	@Test
	void returnReceiptAtNode50SendsItsSupplyToTheGeneralLedger() throws Throwable {
		// At ship node 50, the supply of SKU4 with quantity 2 goes to the ledger sync.
		run("FenlatiaIBReturnReceiptMessageHandler", "handleIBReturnReceipt", "return-50.xml", "to");
		YFCElement supply = sent("FenlatiaEntOBCANGLSync", 0);
		assertEquals("SKU4", supply.getAttribute("ItemID"));
		assertEquals("2", supply.getAttribute("Quantity"));
		assertEquals("50", supply.getAttribute("ShipNode"));
	}

	@Test
	void returnReceiptAtNode50SendsTheSupplyOfEachLineToTheGeneralLedger() throws Throwable {
		run("FenlatiaIBReturnReceiptMessageHandler", "handleIBReturnReceipt", "return-50-two-lines.xml", "to");
		// One ledger call per line, in line order.
		assertEquals(2, Host.calls("FenlatiaEntOBCANGLSync").size());
		assertEquals("SKU4", sent("FenlatiaEntOBCANGLSync", 0).getAttribute("ItemID"));
		assertEquals("SKU5", sent("FenlatiaEntOBCANGLSync", 1).getAttribute("ItemID"));
		assertEquals("1", sent("FenlatiaEntOBCANGLSync", 1).getAttribute("Quantity"));
	}

	@Test
	void returnReceiptWithoutRmaIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> run("FenlatiaIBReturnReceiptMessageHandler", "handleIBReturnReceipt", "return-no-rma.xml", "to"));
		assertEquals("EXTNCARE001998", e.getErrorCode());
	}

	@Test
	void chinaReturnReceiptIsHeldWithTheCommonCodeReason() throws Throwable {
		// The China handler uses the same return file but adjusts HELD supply with reason code RR.
		// It also sends the supply to the ledger sync without the node-50 fixture.
		run("FenlatiaIBCHNReturnReceiptMessageHandler", "handleIBReturnReceipt", "return.xml", "to");
		YFCElement item = sent("adjustInventory", 0).getChildElement("Item");
		assertEquals("RR", item.getAttribute("ReasonCode"));
		assertEquals("HELD", item.getAttribute("SupplyType"));
		YFCElement supply = sent("FenlatiaEntOBCANGLSync", 0);
		assertEquals("SKU4", supply.getAttribute("ItemID"));
		assertEquals("2", supply.getAttribute("Quantity"));
	}

	@Test
	void chinaReturnReceiptWithoutShipmentIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> run("FenlatiaIBCHNReturnReceiptMessageHandler", "handleIBReturnReceipt", "no-shipment.xml", "to"));
		assertEquals("EXTNCARE005210", e.getErrorCode());
	}

	@Test
	void caseReceiptMarksItsContainerReceived() throws Throwable {
		run("FenlatiaIBPOReceiveOrderOnCaseReceipt", "receivePOOnCaseReceipt", "case-receipt.xml", "po");
		// Container CASE7 is updated with net weight 2.5 and a detail quantity of 6.
		YFCElement container = sent("changeShipment", 0).getElementsByTagName("Container").item(0);
		assertEquals("CASE7", container.getAttribute("ContainerNo"));
		assertEquals("2.5", container.getAttribute("ContainerNetWeight"));
		assertEquals("6", container.getElementsByTagName("ContainerDetail").item(0).getAttribute("Quantity"));
	}

	@Test
	void caseReceiptWithoutLinesIsRefused() {
		// The case receipt reuses the no-shipment file and is refused with the same code as the
		// handlers.
		YFSException e = assertThrows(YFSException.class, () -> run("FenlatiaIBPOReceiveOrderOnCaseReceipt", "receivePOOnCaseReceipt", "no-shipment.xml", "po"));
		assertEquals("EXTNCARE005210", e.getErrorCode());
	}

	@Test
	void repackageTransferReceiptMovesTheConversionLinesOfItsSet() throws Throwable {
		run("FenlatiaIBTORpkChangeStatusOnReceipt", "changeStatusOfRpkLines", "rpk-receipt.xml", "rpk");
		YFCElement change = sent("changeOrderStatus", 0);
		assertEquals("TO1", change.getAttribute("OrderNo"));
		assertEquals("1100.0100.0100", change.getAttribute("BaseDropStatus"));
		assertEquals(1, change.getElementsByTagName("OrderLine").getLength());
		assertEquals("2", change.getElementsByTagName("OrderLine").item(0).getAttribute("PrimeLineNo"));
	}

	@Test
	void repackageTransferReceiptTakesTheConfiguredDropStatus() throws Throwable {
		// The BASE_DROP_STATUS_CT argument replaces that default status.
		Host.run(FenlatiaIBTORpkChangeStatusOnReceipt.class.getName(), "changeStatusOfRpkLines", DIR + "rpk-receipt.xml", DIR + "rpk",
				"BASE_DROP_STATUS_CT=1100.0200.0100");
		assertEquals("1100.0200.0100", sent("changeOrderStatus", 0).getAttribute("BaseDropStatus"));
	}

	@Test
	void unallocableReceiptLinesAreMovedToHeldStatus() throws Throwable {
		// Both receipt lines are received, but only POL4, with quantity 3, is moved by the status
		// change.
		run("ReceiveOrderSyncAPI", "receiveOrder", "sync-receipt.xml", "sync");
		assertEquals("PO77", sent("getOrderDetails", 0).getAttribute("OrderNo"));
		assertEquals(2, sent("receiveOrder", 0).getElementsByTagName("ReceiptLine").getLength());
		YFCElement change = sent("changeOrderStatus", 0);
		assertEquals(1, change.getElementsByTagName("OrderLine").getLength());
		assertEquals("POL4", change.getElementsByTagName("OrderLine").item(0).getAttribute("OrderLineKey"));
		assertEquals("3", change.getElementsByTagName("OrderLine").item(0).getAttribute("Quantity"));
	}

	@Test
	void mexicoReceiptDecrementsTheBulkOrderAndAdjustsInventory() throws Throwable {
		// The receipt for TO9 leaves the bulk lines at 0 and 2 and adjusts inventory by -5 with
		// reason MXN.
		run("ReceiptOnSuccessSync", "receiveOrderSuccess", "bulk-receipt.xml", "bulk");
		YFCElement bulk = sent("ECommBulkDecrementService", 0);
		assertEquals("Decremented for TO: TO9", bulk.getAttribute("ModificationReasonText"));
		assertEquals("0", bulk.getElementsByTagName("OrderLine").item(0).getAttribute("OrderedQty"));
		assertEquals("2", bulk.getElementsByTagName("OrderLine").item(1).getAttribute("OrderedQty"));
		YFCElement item = sent("adjustInventory", 0).getChildElement("Item");
		assertEquals("-5", item.getAttribute("Quantity"));
		assertEquals("MXN", item.getAttribute("ReasonCode"));
	}

	@Test
	void receiptUpdateReadsTheRepackageReasonCodes() throws Throwable {
		run("UpdateReceiveReceipt", "execute", "update-receipt.xml", "rpk");
		assertEquals("RepackageReasonCodes", sent("getCommonCodeList", 0).getAttribute("CodeType"));
		// Entries of Host.calls() also carry the output template given to the call, which here
		// must be rooted at CommonCodeList.
		assertEquals("CommonCodeList", ((Document) Host.calls().get(0).template).getDocumentElement().getTagName());
	}

	@Test
	void receiptUpdateSetsTheReasonCodeListedBeforeOthers() throws Throwable {
		// Host is reset to the update-first fixtures before the call, since this test does not go
		// through Host.run.
		Host.reset(new File(DIR + "update-first"));
		Document receipt = YFCDocument.getDocumentFor(read("update-receipt.xml")).getDocument();
		// execute changes the receipt document in place, which is why the same object is read
		// after the call.
		new UpdateReceiveReceipt().execute(Host.environment("admin", "UpdateReceiveReceipt"), receipt);
		assertEquals("TOR", receipt.getDocumentElement().getAttribute("TransferOrderReceiptReasonCode"));
	}
}
