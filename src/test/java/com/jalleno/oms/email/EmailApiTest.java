/*
 * Covers the email message builders: the cancel message built from order details and the refusal
 * of input with neither order key nor number. It also covers the resend of a gift-card shipment
 * email and the cancellation email for a release. Each case runs one method through Host and
 * checks the returned document and the APIs or services it called.
 */
package com.jalleno.oms.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class EmailApiTest {

	static final String DATA = "src/test/resources/jcus/email/";

	/**
	 * Takes Object because Host.run returns Object; the cast fails if the method returns anything
	 * other than a Document.
	 */
	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	@Test
	void theCancelMessageKeepsTheCancelledLinesAndTheirLatestCancel() throws Throwable {
		// NotificationType arrives as a property. In the result only the cancelled line OL601
		// remains, with a single OrderStatus of quantity 2, and the reason code and email sit on
		// the order root.
		YFCElement order = root(Host.run(TWCCOrderCancelEmailMsg.class.getName(), "buildCancelEmailMsg", DATA + "cancel-order.xml", DATA + "cancel-msg",
				"NotificationType=TSD_OMS_Order_Cancellation"));
		assertEquals("OHK600001", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("CUST_REQ", order.getAttribute("CancellationReasonCode"));
		assertEquals("intl@example.com", order.getAttribute("CustomerEMailID"));
		YFCNodeList<YFCElement> lines = order.getElementsByTagName("OrderLine");
		assertEquals(1, lines.getLength());
		assertEquals("OL601", lines.item(0).getAttribute("OrderLineKey"));
		YFCNodeList<YFCElement> statuses = lines.item(0).getElementsByTagName("OrderStatus");
		assertEquals(1, statuses.getLength());
		assertEquals("2", statuses.item(0).getAttribute("StatusQty"));
	}

	@Test
	void aCancelMessageWithoutOrderKeyOrNumberIsRefused() {
		YFSException e = assertThrows(YFSException.class,
				() -> Host.run(TWCCOrderCancelEmailMsg.class.getName(), "buildCancelEmailMsg", DATA + "cancel-order-no-keys.xml"));
		assertEquals("Ex_Building_Order_Detail_input", e.getErrorCode());
	}

	@Test
	void onlyTheVantivShipmentEmailIsResent() throws Throwable {
		// Exactly one getShipmentDetails call is made, for SK702, and that shipment's number is
		// what the resend composite service receives.
		Host.run(TWCCResendVGCEmail.class.getName(), "emailGetShipmentListForOrder", DATA + "vgc-order.xml", DATA + "vgc");
		assertEquals(1, Host.calls("getShipmentDetails").size());
		assertEquals("SK702", root(Host.calls("getShipmentDetails").get(0)).getAttribute("ShipmentKey"));
		assertEquals("S702", root(Host.calls("TWCCResendVGCEmailComposite").get(0)).getAttribute("ShipmentNo"));
	}

	@Test
	void theCancellationEmailOfAReleaseCarriesItsReasonOnTheDefaultEnterprise() throws Throwable {
		// getOrderDetails carries the default enterprise code and the shipment lookup uses the
		// release's order number; the result holds the cancellation reason and notification type.
		YFCElement order = root(Host.run(TWCCSendCancellationEmail.class.getName(), "emailGetOrderDetails", DATA + "release-cancel.xml", DATA + "cancellation"));
		assertEquals("FENLATIA.COM", root(Host.calls("getOrderDetails").get(0)).getAttribute("EnterpriseCode"));
		assertEquals("W800", root(Host.calls("getShipmentListForOrder").get(0)).getAttribute("OrderNo"));
		assertEquals("OUT_OF_STOCK", order.getAttribute("CancellationReasonCode"));
		assertEquals("TSD_OMS_Order_Cancellation", order.getAttribute("NotificationType"));
	}
}
