/*
 * Exercises the mass-update classes of this package; each test names one class and method and a
 * resource set under DIR. Most tests then read the inputs recorded for FenlatiaMUChangeSync or
 * other APIs and check keys, dates, priorities and hold statuses per order or line. The hold-type
 * list tests read the returned document instead. The item status test follows a style hold from
 * manageItem through getOrderLineList to one changeOrder per order.
 */
package com.fenlatia.sterling.enterprise.oms.massupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class MassUpdateApisTest {

	static final String DIR = "src/test/resources/fdemand/massupdate/";

	/**
	 * Prefixes the class name with this test's package and both paths with DIR, so input and host
	 * are names relative to the mass-update resources.
	 */
	static Object run(String type, String method, String input, String host) throws Throwable {
		return Host.run(MassUpdateApisTest.class.getPackage().getName() + "." + type, method, DIR + input, DIR + host);
	}

	/**
	 * n is a zero-based index into the calls recorded for that API, in the order they were made.
	 */
	static YFCElement sent(String name, int n) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(n)).getDocumentElement();
	}

	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	@Test
	void releaseGoesToEachSelectedOrder() throws Throwable {
		run("CarterApplyMassCharges", "perfomMassChanges", "release.xml", "host");
		List<Document> calls = Host.calls("FenlatiaMUChangeSync");
		// There is one call per selected order: two calls here, and the second, at index 1,
		// carries OH2.
		assertEquals(2, calls.size());
		assertEquals("OH2", sent("FenlatiaMUChangeSync", 1).getAttribute("OrderHeaderKey"));
		// With a default argument, getAttribute returns "" when InputElement is absent, so this
		// passes whether the attribute is left out or empty.
		assertEquals("", sent("FenlatiaMUChangeSync", 1).getAttribute("InputElement", ""));
	}

	@Test
	void priorityGoesToEachOrderFound() throws Throwable {
		run("CarterApplyMassCharges", "updatePriorityDetails", "priority.xml", "host");
		// The orders are first looked up through getOrderList for the Canada enterprise, and each
		// order found then gets its own change call with the new priority.
		assertEquals("FENLATIA_CAN_ENT", sent("getOrderList", 0).getAttribute("EnterpriseCode"));
		assertEquals("OH8", sent("FenlatiaMUChangeSync", 1).getAttribute("OrderHeaderKey"));
		assertEquals("3", sent("FenlatiaMUChangeSync", 1).getAttribute("PriorityNumber"));
	}

	@Test
	void headerDatesGoToTheOrderAndEachLine() throws Throwable {
		run("CarterApplyMassCharges", "updateHeaderDateDetails", "dates.xml", "host");
		YFCElement order = sent("FenlatiaMUChangeSync", 0);
		assertEquals("2026-07-01", order.getAttribute("ReqShipDate"));
		assertEquals("2026-07-09", order.getChildElement("Extn").getAttribute("ExtnArriveByDate"));
		// Header dates are copied onto every order line: there are two lines here, and the second
		// carries the header's ReqShipDate.
		YFCNodeList<YFCElement> lines = order.getElementsByTagName("OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("OL2", lines.item(1).getAttribute("OrderLineKey"));
		assertEquals("2026-07-01", lines.item(1).getAttribute("ReqShipDate"));
	}

	@Test
	void orderHoldsAreAppliedAndOpenOnesResolved() throws Throwable {
		run("CarterApplyMassCharges", "updateHoldDetails", "holds.xml", "host");
		List<Document> calls = Host.calls("FenlatiaMUChangeSync");
		// Only the last change call is checked. It holds both the new hold, sent with status 1100,
		// and the existing one, sent with status 1300.
		YFCNodeList<YFCElement> holds = sent("FenlatiaMUChangeSync", calls.size() - 1).getElementsByTagName("OrderHoldType");
		assertEquals(2, holds.getLength());
		assertEquals("NEW_HOLD", holds.item(0).getAttribute("HoldType"));
		assertEquals("1100", holds.item(0).getAttribute("Status"));
		assertEquals("OLD_HOLD", holds.item(1).getAttribute("HoldType"));
		assertEquals("1300", holds.item(1).getAttribute("Status"));
	}

	@Test
	void lineHoldsSkipShippedLinesAndResolveHeldOnes() throws Throwable {
		run("CarterApplyMassCharges", "updateHoldLineDetails", "line-holds.xml", "host");
		// Shipped lines are left out of the change, so the two lines sent are OL1, which takes the
		// new hold, and OL2, whose existing hold goes to status 1300.
		YFCNodeList<YFCElement> lines = sent("FenlatiaMUChangeSync", 0).getElementsByTagName("OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("OL1", lines.item(0).getAttribute("OrderLineKey"));
		assertEquals("LINE_HOLD", lines.item(0).getElementsByTagName("OrderHoldType").item(0).getAttribute("HoldType"));
		assertEquals("OL2", lines.item(1).getAttribute("OrderLineKey"));
		assertEquals("1300", lines.item(1).getElementsByTagName("OrderHoldType").item(0).getAttribute("Status"));
	}

	@Test
	void releaseFromTheScreenIsReleased() throws Throwable {
		run("CarterApplyMassCharges", "processChangesFromUI", "ui-release.xml", "host");
		assertEquals("OH5", sent("releaseOrder", 0).getAttribute("OrderHeaderKey"));
		// A release chosen on the screen goes to releaseOrder, and no changeOrder is recorded.
		assertEquals(0, Host.calls("changeOrder").size());
	}

	@Test
	void unknownMassChangeIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> run("CarterApplyMassCharges", "perfomMassChanges", "unknown.xml", "host"));
		// An unknown mass-change type ends in a YFSException with code MASS0001.
		assertEquals("MASS0001", e.getErrorCode());
	}

	@Test
	void systemHoldsAreLeftOutOfTheHoldTypes() throws Throwable {
		YFCElement list = root(run("CarterGetHoldTypeList", "getHoldTypeList", "hold-types.xml", "holds"));
		// Of the hold types in the host response, only the two non-system ones remain, with
		// CREDIT_HOLD first.
		assertEquals(2, list.getElementsByTagName("HoldType").getLength());
		assertEquals("CREDIT_HOLD", list.getElementsByTagName("HoldType").item(0).getAttribute("HoldType"));
	}

	@Test
	void systemHoldsAreLeftOutOfTheLineHoldTypes() throws Throwable {
		YFCElement list = root(run("CarterGetLineHoldTypeList", "getHoldTypeLineList", "hold-types.xml", "holds"));
		// The line variant returns a HoldTypeLineList root and filters the same way.
		assertEquals("HoldTypeLineList", list.getTagName());
		assertEquals(2, list.getElementsByTagName("HoldType").getLength());
		assertEquals("STYLE_LEVEL_HOLD", list.getElementsByTagName("HoldType").item(1).getAttribute("HoldType"));
	}

	@Test
	void activeStyleIsHeldWithItsOpenLines() throws Throwable {
		run("FenlatiaItemStatusChange", "fenlatiaItemStatusChange", "item-style.xml", "item");
		assertEquals("HOLD", sent("manageItem", 0).getElementsByTagName("Extn").item(0).getAttribute("ExtnStatus"));
		assertEquals("FENLATIA_CAN_ENT", sent("getOrderLineList", 0).getChildElement("Order").getAttribute("EnterpriseCode"));
		// There is one changeOrder per order with open lines of the held style: two here, the
		// second for OH2 with CA_STYLE_HOLD.
		assertEquals(2, Host.calls("changeOrder").size());
		YFCElement change = sent("changeOrder", 1);
		assertEquals("OH2", change.getAttribute("OrderHeaderKey"));
		assertEquals("CA_STYLE_HOLD", change.getElementsByTagName("OrderHoldType").item(0).getAttribute("HoldType"));
	}
}
