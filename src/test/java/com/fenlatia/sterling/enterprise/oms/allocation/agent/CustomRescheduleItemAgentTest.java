/*
 * Runs the reschedule-item agent on a criteria file, with the reschedule-item folder supplying the
 * rows the host holds, and checks what the agent sends out. Each unprocessed trigger row becomes
 * one job, and each job sends one unScheduleOrder call carrying the order key, the trigger key and
 * the row count. A single multiApi call then carries the rows that were read.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.Host;

class CustomRescheduleItemAgentTest {

	private static final String DIR = "src/test/resources/db/reschedule-item";

	@Test
	void eachUnprocessedTriggerRowsOrderIsUnscheduled() throws Throwable {
		@SuppressWarnings("unchecked")
		List<Document> jobs = (List<Document>) Host.run(CustomRescheduleItemAgent.class.getName(), "agent", DIR + "/criteria.xml", DIR);
		assertEquals(2, jobs.size());
		List<Document> unschedules = Host.calls("unScheduleOrder");
		assertEquals(2, unschedules.size());
		assertEquals("2026121011000201", unschedules.get(0).getDocumentElement().getAttribute("OrderHeaderKey"));
		assertEquals("2026121011000202", unschedules.get(1).getDocumentElement().getAttribute("OrderHeaderKey"));
		// The second job keeps its own trigger key, and its TotalRow of 2 matches the two rows
		// this run read.
		assertEquals("2026121011000002", unschedules.get(1).getDocumentElement().getAttribute("InventoryChangeKey"));
		assertEquals("2", unschedules.get(1).getDocumentElement().getAttribute("TotalRow"));
		// the two rows read go back as processed
		Element multiApi = Host.calls("multiApi").get(0).getDocumentElement();
		assertEquals(2, multiApi.getElementsByTagName("EXTNITEMRESCHEDULETRIGGER").getLength());
		assertEquals("2026121011000001", ((Element) multiApi.getElementsByTagName("EXTNITEMRESCHEDULETRIGGER").item(0)).getAttribute("InventoryChangeKey"));
	}
}
