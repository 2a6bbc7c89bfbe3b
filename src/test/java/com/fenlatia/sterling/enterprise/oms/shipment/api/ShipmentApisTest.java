package com.fenlatia.sterling.enterprise.oms.shipment.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class ShipmentApisTest {

	private static final String DIR = "src/test/resources/frelease/";

	private static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	@Test
	void processShipmentToJestaMovesEachOrderLineUnderItsOrder() throws Throwable {
		YFCElement out = root(Host.run(ProcessShipmentToJesta.class.getName(), "processShipmentToJesta", DIR + "shipment-two-orders.xml"));
		String[] expected = { "SO1001:1", "SO1002:3" };
		int i = 0;
		for (YFCElement line : out.getChildElement("ShipmentLines").getChildren("ShipmentLine")) {
			YFCElement order = line.getChildElement("Order");
			assertEquals(expected[i++], order.getAttribute("OrderNo") + ":" + order.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("PrimeLineNo"));
			assertEquals(null, line.getChildElement("OrderLine"));
		}
		assertEquals(2, i);
	}
}
