/*
 * Drives the order agents through Host against task queue and criteria fixtures and inspects the
 * documents they pass on. The release, eCom release and ship advice agents return job lists, and
 * each list must match their YFSReleaseOrderAgent or YFSSendReleaseAgent calls one for one. The
 * aging notification task and the ready-for-pickup task poster are checked through the completion,
 * order change, return and task queue calls they make.
 */
package com.jalleno.oms.order.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import java.time.LocalDate;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class OrderAgentTest {

	static final String DATA = "src/test/resources/jagents/agent/";

	/**
	 * Wraps a DOM document so its root can be read with the YFC getters the assertions use.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	@Test
	void dueReleaseTasksOfTheEnterpriseGoToTheReleaseAgent() throws Throwable {
		// Both release agents read the same task-queue fixture. Two tasks qualify, each yielding
		// one job and one YFSReleaseOrderAgent call, in queue order.
		List<?> jobs = (List<?>) Host.run(TWCCCustReleaseAgent.class.getName(), "agent", DATA + "release-criteria.xml", DATA + "task-queue");
		assertEquals(2, jobs.size());
		List<Document> released = Host.calls("YFSReleaseOrderAgent");
		assertEquals(2, released.size());
		assertEquals("OHK3001", root(released.get(0)).getAttribute("DataKey"));
		assertEquals("OHK3002", root(released.get(1)).getAttribute("DataKey"));
		assertEquals("202612010000000000000002", root(released.get(1)).getAttribute("TaskQKey"));
	}

	@Test
	void dueEcomReleaseTasksGoToTheReleaseAgentIgnoringTheReleaseDate() throws Throwable {
		List<?> jobs = (List<?>) Host.run(TWCCCustReleaseAgenteCom.class.getName(), "agent", DATA + "release-criteria.xml", DATA + "task-queue");
		assertEquals(2, jobs.size());
		List<Document> released = Host.calls("YFSReleaseOrderAgent");
		assertEquals("OHK3001", root(released.get(0)).getAttribute("DataKey"));
		assertEquals("OHK3002", root(released.get(1)).getAttribute("DataKey"));
		// The eCom variant's job carries IgnoreReleaseDate=Y on its TransactionFilters.
		assertEquals("Y", root(released.get(1)).getChildElement("TransactionFilters").getAttribute("IgnoreReleaseDate"));
	}

	@Test
	void dueShipAdviceTasksOfTheDefaultEnterpriseGoToTheSendReleaseAgent() throws Throwable {
		// Same task queue with different criteria: only OHK3002 qualifies, and it is sent under
		// TransactionKey SHIP_ADVICE.
		List<?> jobs = (List<?>) Host.run(TWCCCustShipAdviceAgent.class.getName(), "agent", DATA + "ship-advice-criteria.xml", DATA + "task-queue");
		assertEquals(1, jobs.size());
		List<Document> sent = Host.calls("YFSSendReleaseAgent");
		assertEquals(1, sent.size());
		assertEquals("OHK3002", root(sent.get(0)).getAttribute("DataKey"));
		assertEquals("SHIP_ADVICE", root(sent.get(0)).getAttribute("TransactionKey"));
	}

	@Test
	void orderAgedPastTheLastNotificationIsAbandoned() throws Throwable {
		Host.run(TWCCOrderAgingNotification.class.getName(), "task", DATA + "aging-task.xml", DATA + "aging");
		YFCElement completion = root(Host.calls("registerProcessCompletion").get(0));
		// KeepTaskOpen=N closes the aging task for good. The order is then handed to
		// TWCCAutoReturnOrderCreation, noted through changeOrder, and one email is posted.
		assertEquals("N", completion.getAttribute("KeepTaskOpen"));
		assertEquals("202612010000000000000010", completion.getChildElement("CurrentTask").getAttribute("TaskQKey"));
		assertEquals("BCAR3010", root(Host.calls("TWCCAutoReturnOrderCreation").get(0)).getAttribute("OrderNo"));
		YFCElement note = root(Host.calls("changeOrder").get(0)).getElementsByTagName("Note").item(0);
		assertEquals("Order Aging Fifth Notification Email Sent ", note.getAttribute("NoteText"));
		assertEquals(1, Host.calls("TWCCPostAgedInStoreEmailNotification").size());
	}

	@Test
	void readyForPickupOrderGetsItsAgingTaskAtTheFirstNotification() throws Throwable {
		Host.run(TWCCPostTaskQueueRecord.class.getName(), "manageTaskQueueRecord", DATA + "ready-for-pickup-event.xml", DATA + "post-task");
		YFCElement task = root(Host.calls("manageTaskQueue").get(0));
		assertEquals("OHK3011", task.getAttribute("DataKey"));
		assertEquals("TWCC_OrderAging.0001.ex", task.getAttribute("TransactionId"));
		// Dates are compared by prefix against today, so the check holds whatever time of day is
		// stamped. The task becomes available two days after the ready-for-pickup date set on the
		// order.
		assertTrue(task.getAttribute("AvailableDate").startsWith(LocalDate.now().plusDays(2).toString()));
		YFCElement extn = root(Host.calls("changeOrder").get(0)).getChildElement("Extn");
		assertTrue(extn.getAttribute("ExtnReadyForPickUpDate").startsWith(LocalDate.now().toString()));
	}
}
