/*
 * Runs the custom close-shipment agent on its criteria and host data, then checks three things:
 * the jobs it returns, the page size of its task-queue query, and the shipments it hands on to the
 * close-shipment agent. Two jobs come back and two hand-offs are recorded, SHK601 then SHK603,
 * each filtered on the CLOSE_SHIPMENT transaction.
 */
package com.jalleno.oms.order.shipment.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCCustomCloseShipmentAgentTest {

	static final String DATA = "src/test/resources/jagents/shipment/";

	@Test
	void shipmentsPastTheBufferOrOfOtherEnterprisesGoToTheCloseShipmentAgent() throws Throwable {
		List<?> jobs = (List<?>) Host.run(TWCCCustomCloseShipmentAgent.class.getName(), "agent", DATA + "close-criteria.xml", DATA + "close");
		assertEquals(2, jobs.size());
		// The task-queue lookup asks for at most 10 records per fetch.
		assertEquals("10", YFCDocument.getDocumentFor(Host.calls("getTaskQueueDataList").get(0)).getDocumentElement().getAttribute("MaximumRecords"));
		List<Document> closed = Host.calls("YDMCloseShipmentAgent");
		assertEquals(2, closed.size());
		YFCElement first = YFCDocument.getDocumentFor(closed.get(0)).getDocumentElement();
		assertEquals("SHK601", first.getAttribute("DataKey"));
		assertEquals("CLOSE_SHIPMENT", first.getChildElement("TransactionFilters").getAttribute("TransactionId"));
		assertEquals("SHK603", YFCDocument.getDocumentFor(closed.get(1)).getDocumentElement().getAttribute("DataKey"));
	}
}
