/*
 * Checks that the physical-gift-card condition evaluates to Boolean.TRUE for shipment SHK610,
 * passed as a setting. It also checks that the condition's shipment-line lookup uses that same
 * shipment key.
 */
package com.jalleno.oms.order.shipment.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCIsPGCShipmentTest {

	static final String DATA = "src/test/resources/jagents/shipment/";

	@Test
	void shipmentWithAPhysicalGiftCardIsPgc() throws Throwable {
		assertEquals(Boolean.TRUE, Host.run(TWCCIsPGCShipment.class.getName(), "evaluateCondition", DATA + "pgc-shipment.xml", DATA + "pgc", "ShipmentKey=SHK610"));
		assertEquals("SHK610", YFCDocument.getDocumentFor(Host.calls("getShipmentLineList").get(0)).getDocumentElement().getAttribute("ShipmentKey"));
	}
}
