/*
 * Runs the allocation agents, the manual schedule process and related services through Host, each
 * on an input file and a host fixture directory under D. It then checks the documents Host holds
 * for each named call. The helpers wrap those documents as YFCElements. minutesFromNow turns a
 * stamped date into minutes from the test clock, so time stamps are checked within a tolerance.
 * Tests that loop over several agent classes read call index 0 and exact call counts after each
 * run, so their assertions only hold if each Host.run starts with no calls from the run before.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.fenlatia.sterling.enterprise.oms.allocation.ManualCustomScheduleProcess;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class AllocationAgentsTest {

	/**
	 * Ends in a slash, so plain file or directory names can be appended directly, as agent() does
	 * with criteria.xml and a host directory such as "schedule" or "to".
	 */
	static final String D = "src/test/resources/fsched/alloc/";

	/**
	 * Wraps a W3C document so its attributes and children can be read through the YFC element API.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Returns the root of the i-th document Host holds for the named call, counting from zero, so
	 * call("getOrderList", 1) is the second list query of the run. List.get throws if fewer calls
	 * were made.
	 */
	static YFCElement call(String name, int i) {
		return root(Host.calls(name).get(i));
	}

	/**
	 * Runs the agent method of class c with the shared criteria file and the named host directory,
	 * and casts the result to a list whose size the tests compare.
	 */
	static List<?> agent(Class<?> c, String host) throws Throwable {
		return (List<?>) Host.run(c.getName(), "agent", D + "criteria.xml", D + host);
	}

	/**
	 * Parses a zone-less local date-time and subtracts the current time, and integer division
	 * truncates toward zero. A stamp 90 seconds in the past gives -90000 / 60000 = -1, and one a
	 * day ahead gives 86400000 / 60000 = 1440. A text that does not match the pattern throws
	 * ParseException.
	 */
	static long minutesFromNow(String date) throws Exception {
		return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date).getTime() - new Date().getTime()) / 60000;
	}

	@Test
	void scheduleCompletionStampsTheTimeOfTheRun() throws Throwable {
		// Schedule completion takes only its order file and no host directory.
		Host.run(PerformScheduleCompletion.class.getName(), "performScheduleCompletion", "src/test/resources/fsched/order/schedule-completion.xml");
		YFCElement change = call("changeOrder", 0);
		assertEquals("OHK2024", change.getAttribute("OrderHeaderKey"));
		// One minute either way covers the truncation in minutesFromNow and the time between the
		// run and this check.
		assertTrue(Math.abs(minutesFromNow(change.getChildElement("Extn").getAttribute("ExtnSchedulingDate"))) <= 1);
	}

	@Test
	void manualScheduleUnschedulesTheBulkOrderAndSchedulesBoth() throws Throwable {
		// With the "manual" host directory, bulk order B1 is expected to be dropped to status 1310
		// through changeOrderStatus. OHKD and then B1 are expected to be scheduled.
		Host.run(ManualCustomScheduleProcess.class.getName(), "callScheduleOrderApi", D + "manual/order.xml", D + "manual");
		YFCElement status = call("changeOrderStatus", 0);
		assertEquals("B1", status.getAttribute("OrderNo"));
		assertEquals("1310", status.getAttribute("BaseDropStatus"));
		assertEquals("CUST_UNSCHD_STATUS_CHGR.0001.ex", status.getAttribute("TransactionId"));
		assertEquals(2, Host.calls("scheduleOrder").size());
		assertEquals("OHKD", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
		assertEquals("B1", call("scheduleOrder", 1).getAttribute("OrderNo"));
		// the unscheduled bulk order waits a day, the scheduled orders are stamped now
		assertTrue(minutesFromNow(call("changeOrder", 0).getChildElement("Extn").getAttribute("ExtnSchedulingDate")) <= -1439);
		assertTrue(Math.abs(minutesFromNow(call("changeOrder", 1).getChildElement("Extn").getAttribute("ExtnSchedulingDate"))) <= 1);
	}

	@Test
	void manualScheduleOfAnOrderWithoutReferencesSchedulesItAlone() throws Throwable {
		// Same order file, but the "manual-noref" directory gives no referenced orders, so no
		// status change is expected and only OHKD is scheduled.
		Host.run(ManualCustomScheduleProcess.class.getName(), "callScheduleOrderApi", D + "manual/order.xml", D + "manual-noref");
		assertEquals(0, Host.calls("changeOrderStatus").size());
		assertEquals(1, Host.calls("scheduleOrder").size());
		assertEquals("OHKD", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
	}

	@Test
	void scheduleAgentsScheduleTheDueOrdersUnderSequencing() throws Throwable {
		// Both schedule agents run against the same fixtures, and each must produce exactly one
		// job and one scheduleOrder call for OHK1.
		for (Class<?> c : new Class<?>[] { CustomScheduleAgent.class, CustomEcomScheduleAgent.class }) {
			List<?> jobs = agent(c, "schedule");
			assertEquals(1, jobs.size(), c.getSimpleName());
			assertEquals("OHK1", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
			assertEquals(1, Host.calls("scheduleOrder").size());
			// orders due by now less the 60 minutes of lead time
			long due = minutesFromNow(call("getOrderList", 0).getChildElement("Extn").getAttribute("ExtnSchedulingDate"));
			// The range -61 to -59 allows for truncation and elapsed time around the expected -60.
			assertTrue(due <= -59 && due >= -61, c.getSimpleName());
			// The second order query is expected to filter on priority code 1.
			assertEquals("1", call("getOrderList", 1).getAttribute("PriorityCode"));
			List<Document> status = Host.calls("CreateAgentsSequenceStatus");
			assertEquals("INPROGRESS", root(status.get(0)).getAttribute("Status"));
			// The first sequence status written must be INPROGRESS and the last COMPLETED, however
			// many come between.
			assertEquals("COMPLETED", root(status.get(status.size() - 1)).getAttribute("Status"));
		}
		// After the loop only the last agent's calls remain to be read, so this transaction ID is
		// the one CustomEcomScheduleAgent writes.
		assertEquals("CARTER_CUST_SCHED_ECOMCA.0001.ex", call("CreateAgentsSequenceStatus", 0).getAttribute("TransactionID"));
	}

	@Test
	void scheduleAgentsScheduleNothingWhileSequencingBlocksThem() throws Throwable {
		for (Class<?> c : new Class<?>[] { CustomScheduleAgent.class, CustomEcomScheduleAgent.class }) {
			// While sequencing is blocked, each agent must return no jobs, make no order query and
			// write no sequence status.
			assertEquals(0, agent(c, "schedule-blocked").size(), c.getSimpleName());
			assertEquals(0, Host.calls("getOrderList").size(), c.getSimpleName());
			assertEquals(0, Host.calls("CreateAgentsSequenceStatus").size(), c.getSimpleName());
		}
	}

	@Test
	void transferScheduleAgentFirstUnschedulesSalesOrdersOfItsItems() throws Throwable {
		// Sales order SOHK is unscheduled exactly once. Transfer order TOHK is then scheduled with
		// ScheduleAndRelease set to Y.
		assertEquals(1, agent(CustomTOScheduleAgent.class, "to").size());
		assertEquals(1, Host.calls("unScheduleOrder").size());
		assertEquals("SOHK", call("unScheduleOrder", 0).getAttribute("OrderHeaderKey"));
		YFCElement schedule = call("scheduleOrder", 0);
		assertEquals("TOHK", schedule.getAttribute("OrderHeaderKey"));
		assertEquals("Y", schedule.getAttribute("ScheduleAndRelease"));
	}

	@Test
	void scheduleAgentsDoNotFetchAnOrderThatStaysBelow1500AgainInTheRun() throws Throwable {
		for (Class<?> c : new Class<?>[] { CustomScheduleAgent.class, CustomEcomScheduleAgent.class, CustomTOScheduleAgent.class }) {
			// All three agents run on the "to" fixtures.
			assertEquals(1, agent(c, "to").size(), c.getSimpleName());
			// the order keeps its priority code and status, and is stamped with a scheduling date not before the run
			String stamped = call("changeOrder", 0).getChildElement("Extn").getAttribute("ExtnSchedulingDate");
			// The second order query is compared with the first: the same priority code, the same
			// ExtnSchedulingDate bound, and an LT query type on that date.
			YFCElement next = call("getOrderList", 1).getChildElement("Extn");
			assertEquals("1", call("getOrderList", 1).getAttribute("PriorityCode"), c.getSimpleName());
			assertEquals(call("getOrderList", 0).getChildElement("Extn").getAttribute("ExtnSchedulingDate"), next.getAttribute("ExtnSchedulingDate"), c.getSimpleName());
			assertEquals("LT", next.getAttribute("ExtnSchedulingDateQryType"), c.getSimpleName());
			// compareTo orders the stamps as text. This matches time order when both follow the
			// yyyy-MM-dd'T'HH:mm:ss pattern that minutesFromNow parses.
			assertTrue(stamped.compareTo(next.getAttribute("ExtnSchedulingDate")) >= 0, c.getSimpleName());
		}
	}

	@Test
	void createdOrdersAreScheduledWithTheirHoldLiftedAndPutBackWhenStuck() throws Throwable {
		// One job: C1 is scheduled, and its ENT_HOLD is changed in two separate changeOrder calls.
		assertEquals(1, agent(CustomScheduleAgentForCreated.class, "created").size());
		assertEquals("C1", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
		YFCElement lift = call("changeOrder", 0).getChildElement("OrderHoldTypes").getChildElement("OrderHoldType");
		// The first changeOrder sets the hold to status 1300 and the second sets it back to 1100.
		YFCElement back = call("changeOrder", 1).getChildElement("OrderHoldTypes").getChildElement("OrderHoldType");
		assertEquals("ENT_HOLD", lift.getAttribute("HoldType"));
		assertEquals("1300", lift.getAttribute("Status"));
		assertEquals("1100", back.getAttribute("Status"));
	}

	@Test
	void createdOrdersOnAPageAfterOneWithoutThemAreScheduled() throws Throwable {
		// The "created-pages" fixtures give a first page with no eligible order, so C3 must come
		// from a later page.
		assertEquals(1, agent(CustomScheduleAgentForCreated.class, "created-pages").size());
		assertEquals("C3", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
		// the next page starts after the last order of the page before
		assertEquals("C2", call("getPage", 1).getChildElement("PreviousPage").getChildElement("Order").getAttribute("OrderHeaderKey"));
	}

	@Test
	void unscheduleAgentsSuspendTheSchedulerUnscheduleAndResumeIt() throws Throwable {
		// Each unschedule agent must make exactly two modifyServer calls on server S7, Suspend
		// first and Resume second. It must also change the status of order U1 under the 0006
		// transaction.
		for (Class<?> c : new Class<?>[] { CustomUnscheduleAgent.class, CustomeComUnscheduleAgent.class }) {
			assertEquals(1, agent(c, "unschedule").size());
			assertEquals(2, Host.calls("modifyServer").size(), c.getSimpleName());
			assertEquals("S7", call("modifyServer", 0).getAttribute("Id"));
			assertEquals("Suspend", call("modifyServer", 0).getAttribute("Action"));
			assertEquals("Resume", call("modifyServer", 1).getAttribute("Action"));
			YFCElement status = call("changeOrderStatus", 0);
			assertEquals("U1", status.getAttribute("OrderHeaderKey"));
			assertEquals("CUST_UNSCHD_STATUS_CHGR.0006.ex", status.getAttribute("TransactionId"));
		}
	}

	@Test
	void integrationErrorsOfTheCodeAreReprocessedWithTheirInput() throws Throwable {
		// Only errors of the FenlatiaEntIBOrderSync flow are listed, and the stored input of error
		// E1 is passed back unchanged in the InputXml child.
		assertEquals(1, agent(FenlatiaENTCANReprocessErrorMessage.class, "reprocess").size());
		assertEquals("FenlatiaEntIBOrderSync", call("getIntegrationErrorList", 0).getAttribute("FlowName"));
		YFCElement reprocess = call("reprocessIntegrationError", 0);
		assertEquals("E1", reprocess.getAttribute("ErrorTxnId"));
		assertEquals("<Order OrderNo='J5'/>", reprocess.getChildElement("InputXml").getAttribute("InputXml"));
	}

	@Test
	void integrationErrorWithoutInputIsTakenOnceARun() throws Throwable {
		// An error with no stored input still counts as one job but is not reprocessed.
		assertEquals(1, agent(FenlatiaENTCANReprocessErrorMessage.class, "reprocess-noinput").size());
		assertEquals(0, Host.calls("reprocessIntegrationError").size());
	}

	@Test
	void ecomOrdersAreRescheduledAfterTheEnterpriseOrdersOfTheirItems() throws Throwable {
		// This agent returns an empty list even though it does work, so the checks rely on the
		// recorded calls alone.
		assertEquals(0, agent(FenlatiaENTReSchEcomOrders.class, "resch").size());
		assertEquals("ITEM1", call("getOrderLineList", 1).getChildElement("Item").getAttribute("ItemID"));
		assertEquals("CAN1", call("unScheduleOrder", 0).getAttribute("OrderHeaderKey"));
		// Enterprise order CAN1 is both unscheduled and passed to ManualCustomScheduleService.
		assertEquals("CAN1", call("ManualCustomScheduleService", 0).getAttribute("OrderHeaderKey"));
		assertEquals("ECOM1", call("scheduleOrder", 0).getAttribute("OrderHeaderKey"));
		// each e-com order of the backordered lines, once
		assertEquals("ECOM2", call("scheduleOrder", 1).getAttribute("OrderHeaderKey"));
		// Exactly two scheduleOrder calls show that no e-com order is scheduled twice.
		assertEquals(2, Host.calls("scheduleOrder").size());
	}

	@Test
	void ataFeedGivesOnhandAndFutureSupplyPerKit() throws Throwable {
		// The agent path and the single-order path must post the same feed from the same fixtures,
		// so checkFeed runs after each.
		assertEquals(1, agent(CustomATAFeedToCR.class, "ata").size());
		checkFeed();
		assertEquals("A1", call("getOrderList", 1).getAttribute("OrderHeaderKey"));
		// checkFeed reads call index 0 again, so it relies on this run replacing the agent run's
		// calls.
		Host.run(FenlatiaOrderATAFeedToCR.class.getName(), "generateNPostATAFeedXML", D + "ata/order.xml", D + "ata");
		checkFeed();
	}

	/**
	 * Checks the first line of the first feed posted: ordered quantity 2, an on-hand entry with
	 * PAD quantity 1, and a future entry with PAD quantity 2.
	 */
	static void checkFeed() {
		YFCElement line = call("FenlatiaEntCANPublishATAFeedToCRSync", 0).getChildElement("OrderLines").getChildElement("OrderLine");
		assertEquals("2", line.getAttribute("OrderedQty"));
		YFCElement onhand = line.getChildElement("Extn").getChildElement("EXTNFenlatiaSupplyDatesList").getChildElement("EXTNFenlatiaSupplyDates");
		assertEquals("Y", onhand.getAttribute("OnhandSupply"));
		assertEquals("1", onhand.getAttribute("PADQuantity"));
		// getElementsByTagName searches the whole line, so item 1 is the second supply-dates entry
		// in document order. The first is the on-hand entry read above.
		YFCElement future = line.getElementsByTagName("EXTNFenlatiaSupplyDates").item(1);
		assertEquals("2", future.getAttribute("PADQuantity"));
		assertEquals("2099-02-01", future.getAttribute("ProductAvailDate"));
	}

	@Test
	void ecomRescheduleUnschedulesTheOrdersOfItsEF002TriggerRows() throws Throwable {
		// The reschedule agents take their own criteria file from resched-db instead of the shared
		// one that agent() uses.
		List<?> jobs = (List<?>) Host.run(CustomRescheduleEcomItemAgent.class.getName(), "agent", D + "resched-db/criteria.xml", D + "resched-db");
		assertEquals(1, jobs.size());
		assertEquals("EF002-BAG", call("getOrderLineList", 0).getChildElement("Item").getAttribute("ItemID"));
		YFCElement unschedule = call("unScheduleOrder", 0);
		assertEquals("RO1", unschedule.getAttribute("OrderHeaderKey"));
		assertEquals("K1", unschedule.getAttribute("InventoryChangeKey"));
		// Trigger key K1 goes on the unschedule call and appears again in the multiApi call.
		assertEquals("K1", call("multiApi", 0).getElementsByTagName("EXTNITEMRESCHEDULETRIGGER").item(0).getAttribute("InventoryChangeKey"));
		assertEquals("CAN_ENT_ITEM_RESCH_ECOM.0001.ex", call("CreateAgentsSequenceStatus", 0).getAttribute("TransactionID"));
	}

	@Test
	void mexicoRescheduleUnschedulesTheLinesOfItsOtherTriggerRows() throws Throwable {
		// Same fixtures as the e-com reschedule, but this agent picks SHIRT9 and key K2 instead of
		// the EF002 row. It unschedules two lines of RO1.
		List<?> jobs = (List<?>) Host.run(CustomMexRescheduleItemAgent.class.getName(), "agent", D + "resched-db/criteria.xml", D + "resched-db");
		assertEquals(1, jobs.size());
		assertEquals("SHIRT9", call("getOrderLineList", 0).getChildElement("Item").getAttribute("ItemID"));
		YFCElement unschedule = call("unScheduleOrder", 0);
		assertEquals("RO1", unschedule.getAttribute("OrderHeaderKey"));
		assertEquals("K2", unschedule.getAttribute("InventoryChangeKey"));
		assertEquals(2, unschedule.getElementsByTagName("OrderLine").getLength());
		assertEquals("ROL2", unschedule.getElementsByTagName("OrderLine").item(1).getAttribute("OrderLineKey"));
	}
}
