/*
 * Tests the purchase-order hooks by running each one through Host with an input XML from DIR and a
 * host directory from DIR. Each test then checks the document the hook returned, or the documents
 * the hook sent, which Host.calls gives back by API name in call order. The sent helper parses the
 * first recorded call so that assertions can read attributes straight off its root.
 */
package com.fenlatia.sterling.enterprise.oms.po;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class PurchaseOrderApisTest {

	/**
	 * Every run here passes DIR plus a file name as input and DIR plus a directory name as host
	 * data, so moving these fixtures means changing this one constant.
	 */
	static final String DIR = "src/test/resources/fdemand/po/";

	/**
	 * Reads only the first call recorded under the name, so a second call to the same API in one
	 * run goes unchecked. A name with no recorded call makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	static YFCElement sent(String name) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(0)).getDocumentElement();
	}

	@Test
	void modifiedLineIsKeyedToTheActivePurchaseOrderLine() throws Throwable {
		// The returned line must carry the keys POL9 and POH1 from the host's answer and must no
		// longer carry PrimeLineNo, so the change is keyed by line key.
		Document out = (Document) Host.run(FenlatiaBeforeModifyPurchaseOrderAPI.class.getName(), "beforeEnterpriseOrderChange", DIR + "modify.xml", DIR + "modify");
		YFCElement line = YFCDocument.getDocumentFor(out).getElementsByTagName("OrderLine").item(0);
		assertEquals("POL9", line.getAttribute("OrderLineKey"));
		assertEquals("POH1", line.getAttribute("OrderHeaderKey"));
		assertFalse(line.hasAttribute("PrimeLineNo"));
		// The line lookup must filter on both the order number and the Extn SKU counter, so both
		// values are checked on the query that was sent.
		YFCElement query = sent("getOrderLineList");
		assertEquals("PO77", query.getChildElement("Order").getAttribute("OrderNo"));
		assertEquals("2", query.getChildElement("Extn").getAttribute("ExtnJestaSKUCounter"));
	}

	@Test
	void createdLineThatAlreadyExistsIsRefused() {
		// Runs against the same modify host data as the test above, but this input must make the
		// hook throw this error code instead of passing the change on.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(FenlatiaBeforeModifyPurchaseOrderAPI.class.getName(), "beforeEnterpriseOrderChange", DIR + "create-line.xml", DIR + "modify"));
		assertEquals("EXTNCARE005010", e.getErrorCode());
	}

	@Test
	void shortLinesAreShortedAndTheirOpenReceiptsClosed() throws Throwable {
		// One short run must send shortOrder for the order, look up receipts for the shorted line,
		// close the open receipt it finds against shipment ASN9, and return the line marked
		// MODIFY.
		Document out = (Document) Host.run(FenlatiaShortPurchaseOrder.class.getName(), "shortPurchaseOrder", DIR + "short.xml", DIR + "short");
		YFCElement shortOrder = sent("shortOrder");
		assertEquals("PO77", shortOrder.getAttribute("OrderNo"));
		// Exactly one line, POL9, goes to shortOrder.
		assertEquals(1, shortOrder.getElementsByTagName("OrderLine").getLength());
		assertEquals("POL9", shortOrder.getElementsByTagName("OrderLine").item(0).getAttribute("OrderLineKey"));
		assertEquals("POL9", sent("getReceiptList").getElementsByTagName("ReceiptLine").item(0).getAttribute("OrderLineKey"));
		YFCElement close = sent("closeReceipt");
		assertEquals("RH1", close.getAttribute("ReceiptHeaderKey"));
		assertEquals("ASN9", close.getChildElement("Shipment").getAttribute("ShipmentNo"));
		assertEquals("MODIFY", YFCDocument.getDocumentFor(out).getElementsByTagName("OrderLine").item(0).getAttribute("Action"));
	}

	@Test
	void shortLineWithoutKeyIsRefused() {
		// The refusal must come before any shortOrder call, so the recorded count for that API
		// stays at zero.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(FenlatiaShortPurchaseOrder.class.getName(), "shortPurchaseOrder", DIR + "short-no-key.xml", DIR + "short"));
		assertEquals("EXTNCARE005110", e.getErrorCode());
		assertEquals(0, Host.calls("shortOrder").size());
	}
}
