/*
 * Tests the email data builders of TWCCEmailGetOrderDetails through Host, giving each an invoice
 * or shipment XML, a data directory and a NotificationType parameter. emailGetOrderDetails and
 * emailGetOrderDetailsOnShipmentInvoice are checked in two ways. The first is the keys they pass
 * to getOrderDetails and getShipmentList. The second is the merged order they return, which
 * carries the NotificationType, a ShipmentList and, for refunds, the return payment methods.
 */
package com.jalleno.oms.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCEmailGetOrderDetailsTest {

	static final String DATA = "src/test/resources/jcus/common/";

	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	@Test
	void anInternationalShipmentEmailCarriesTheE4XOrderAndEmail() throws Throwable {
		YFCElement order = root(Host.run(TWCCEmailGetOrderDetails.class.getName(), "emailGetOrderDetails", DATA + "shipment.xml", DATA + "shipment",
				"NotificationType=TSD_OMS_Shipment_Confirmation"));
		// The order is looked up by header key OHK900. It is the second getShipmentList call, at
		// index 1, that must carry the enterprise code.
		assertEquals("OHK900", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("CARTERS", root(Host.calls("getShipmentList").get(1)).getAttribute("EnterpriseCode"));
		// The returned order carries the customer email and echoes the NotificationType parameter
		// back.
		assertEquals("intl@example.com", order.getAttribute("CustomerEMailID"));
		assertEquals("TSD_OMS_Shipment_Confirmation", order.getAttribute("NotificationType"));
		YFCElement shipment = order.getChildElement("ShipmentList").getChildElement("Shipment");
		assertEquals("Y", shipment.getAttribute("IsInternationalShipment"));
		// The shipment must be flagged as international, and its first line must carry the OrderNo
		// that the data gives for it.
		assertEquals("E4X900", shipment.getChildElement("ShipmentLines").getChildElement("ShipmentLine").getAttribute("OrderNo"));
	}

	@Test
	void aShipmentInvoiceEmailJoinsTheOrderAndItsShipment() throws Throwable {
		YFCElement order = root(Host.run(TWCCEmailGetOrderDetails.class.getName(), "emailGetOrderDetailsOnShipmentInvoice", DATA + "shipment-invoice.xml",
				DATA + "invoice", "NotificationType=TSD_OMS_Shipment_Invoice"));
		// Here the first getShipmentList call is keyed by ShipmentKey SK910, and the result joins
		// order W910 with that shipment's tracking number.
		assertEquals("SK910", root(Host.calls("getShipmentList").get(0)).getAttribute("ShipmentKey"));
		assertEquals("W910", order.getAttribute("OrderNo"));
		assertEquals("TSD_OMS_Shipment_Invoice", order.getAttribute("NotificationType"));
		assertEquals("1Z910", order.getChildElement("ShipmentList").getChildElement("Shipment").getAttribute("TrackingNo"));
	}

	@Test
	void aReturnRefundToAnOrderPaidByCardAndPayPalIsShownOnce() throws Throwable {
		YFCElement order = root(Host.run(TWCCEmailGetOrderDetails.class.getName(), "emailGetOrderDetails", DATA + "return-refund-invoice.xml",
				DATA + "return-refund", "NotificationType=TSD_OMS_RETURN_REFUND"));
		assertEquals("OHK920", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		YFCNodeList<YFCElement> methods = order.getChildElement("ReturnInvoicePaymentMethods").getElementsByTagName("ReturnInvoicePaymentMethod");
		// Two payment methods are expected, and only the sum of their refunded amounts is checked.
		// The 50.0 must be counted once across both methods, whatever the split between them.
		assertEquals(2, methods.getLength());
		assertEquals(50.0, methods.item(0).getDoubleAttribute("TotalRefundedAmount") + methods.item(1).getDoubleAttribute("TotalRefundedAmount"));
	}

	@Test
	void anInvoiceOfAnotherDocumentTypeAnswersNothing() throws Throwable {
		// A return invoice gives null and makes no call of any kind, since Host.calls() with no
		// name is empty.
		assertNull(Host.run(TWCCEmailGetOrderDetails.class.getName(), "emailGetOrderDetailsOnShipmentInvoice", DATA + "return-invoice.xml", DATA + "invoice"));
		assertTrue(Host.calls().isEmpty());
	}
}
