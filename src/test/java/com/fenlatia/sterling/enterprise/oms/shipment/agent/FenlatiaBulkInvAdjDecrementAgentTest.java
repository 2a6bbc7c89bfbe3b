/*
 * Runs the bulk decrement agent's agent method on a criteria XML and fixture and expects exactly
 * one job, whose root holds the last adjustment key handled. It then checks every order sent to
 * ECommBulkDecrementService, first for its modification reason code and then for its first line's
 * quantity. Quantities are collected per order number, so if one order were sent twice only its
 * last quantity would be checked.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class FenlatiaBulkInvAdjDecrementAgentTest {

	@Test
	void theUnprocessedAdjustmentDecrementsTheOldestBulkLinesFirst() throws Throwable {
		List<?> jobs = (List<?>) Host.run(FenlatiaBulkInvAdjDecrementAgent.class.getName(), "agent",
				"src/test/resources/frelease/bulk-criteria.xml", "src/test/resources/frelease/bulk-agent");
		assertEquals(1, jobs.size());
		YFCElement records = YFCDocument.getDocumentFor((Document) jobs.get(0)).getDocumentElement();
		// The job's root records 101 as the last adjustment key handled.
		assertEquals("101", records.getAttribute("LastInvAdjDecrementKey"));
		Map<String, String> qty = new HashMap<String, String>();
		for (Document order : Host.calls("ECommBulkDecrementService")) {
			YFCElement o = YFCDocument.getDocumentFor(order).getDocumentElement();
			assertEquals("TO_BULK_DECREMENT", o.getAttribute("ModificationReasonCode"));
			qty.put(o.getAttribute("OrderNo"), o.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("OrderedQty"));
		}
		// BULK1 is emptied to 0.0 while BULK2 keeps 8.0, so the decrement is taken from BULK1
		// before BULK2 is touched.
		assertEquals("0.0", qty.get("BULK1"));
		assertEquals("8.0", qty.get("BULK2"));
	}
}
