/*
 * Runs the shipment purge agent with a criteria file and a fixture folder, then requires exactly
 * one YDMShipmentPurgeAgent request, for shipment SHK-OLD of order OHK-OLD.
 */
package com.jalleno.oms.shipment.purge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCCustomShipmentPurgeTest {

	@Test
	void onlyTheShipmentPastItsRetentionIsPurged() throws Throwable {
		Host.run(TWCCCustomShipmentPurge.class.getName(), "agent", "src/test/resources/jcust/purge/criteria.xml", "src/test/resources/jcust/purge");
		List<Document> purged = Host.calls("YDMShipmentPurgeAgent");
		assertEquals(1, purged.size());
		assertEquals("SHK-OLD", purged.get(0).getDocumentElement().getAttribute("ShipmentKey"));
		assertEquals("OHK-OLD", purged.get(0).getDocumentElement().getAttribute("OrderHeaderKey"));
	}
}
