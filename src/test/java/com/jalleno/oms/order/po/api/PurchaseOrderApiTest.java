/*
 * Runs two purchase order handlers through Host against fixtures under the jorder directory and
 * reads back the documents they sent. The disposition handler looks up the order's integration
 * errors by an OrderNo reference and reprocesses the matching one with its stored input. The
 * acknowledgement handler moves an accepted order through changeOrderStatus and cancels a rejected
 * one through changeOrder.
 */
package com.jalleno.oms.order.po.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;

import standin.Host;

class PurchaseOrderApiTest {

	static final String DATA = "src/test/resources/jorder/";

	/**
	 * Returns the root of the nth recorded call to the named API or service, counting from 0.
	 */
	static YFCElement call(String name, int n) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(n)).getDocumentElement();
	}

	@Test
	void autoReprocessPODispositionReprocessesTheOrdersOrderNotFoundErrors() throws Throwable {
		Host.run(TWCCAutoReprocessPODisposition.class.getName(), "autoReprocessPODisposition", DATA + "poerr/order.xml", DATA + "poerr/host");
		assertEquals("::OrderNo=PO100", call("getIntegrationErrorList", 0).getAttribute("ErrorReference"));
		assertEquals(1, Host.calls("reprocessIntegrationError").size());
		YFCElement reprocess = call("reprocessIntegrationError", 0);
		assertEquals("T1", reprocess.getAttribute("ErrorTxnId"));
		// The reprocess request carries the error's transaction id and resends the original order
		// XML as an attribute value.
		assertEquals("<Order OrderNo=\"PO100\"/>", reprocess.getChildElement("InputXml").getAttribute("InputXml"));
	}

	@Test
	void updateOrderWithAcknowledgementsAcceptsOrCancelsThePurchaseOrder() throws Throwable {
		String c = TWCCVendorAcknowledgement.class.getName();
		Host.run(c, "updateOrderWithAcknowledgements", DATA + "vendor/accepted.xml");
		YFCElement accepted = call("changeOrderStatus", 0);
		assertEquals("PO100", accepted.getAttribute("OrderNo"));
		assertEquals("0005", accepted.getAttribute("DocumentType"));
		assertEquals("3300.001", accepted.getAttribute("BaseDropStatus"));
		Host.run(c, "updateOrderWithAcknowledgements", DATA + "vendor/rejected.xml");
		YFCElement rejected = call("changeOrder", 0);
		assertEquals("PO101", rejected.getAttribute("OrderNo"));
		assertEquals("CANCEL", rejected.getAttribute("Action"));
		assertEquals("AUTO_405", rejected.getAttribute("ModificationReasonCode"));
	}
}
