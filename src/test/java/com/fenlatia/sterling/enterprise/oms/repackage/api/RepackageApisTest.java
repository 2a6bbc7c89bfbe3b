/*
 * Drives the repackage APIs through Host, each with an XML input, a data directory (rpk-basic,
 * rpk-convert or rpk-receive) and any key=value parameters. Each test checks both the returned
 * order and the documents that Host.calls lists under an API or service name. The add-line and
 * save cases also check the visibility record sent for the change. The same input gives a
 * different outcome when only the data directory differs.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class RepackageApisTest {

	private static final String DIR = "src/test/resources/frelease/";

	/**
	 * Unwraps a returned org.w3c Document into its YFC root element; the cast fails if the call
	 * returned anything else.
	 */
	private static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Only the first OrderLine is examined, so these tests suit fixtures with a single line of
	 * interest.
	 */
	private static YFCElement firstLine(YFCElement order) {
		return order.getChildElement("OrderLines").getChildElement("OrderLine");
	}

	@Test
	void addedLineOfABasicTransferGoesToTheNextSetWithItsDeliveryDate() throws Throwable {
		YFCElement line = firstLine(root(Host.run(AddLinestoRepackageOrder.class.getName(), "addLinesToRepackageOrder", DIR + "rpk-add-line.xml", DIR + "rpk-basic")));
		// ExtnRpkSetNo must be 2, the next set, and ReqDeliveryDate must carry the date that goes
		// with that set.
		assertEquals("2", line.getChildElement("Extn").getAttribute("ExtnRpkSetNo"));
		assertEquals("2026-12-17", line.getAttribute("ReqDeliveryDate"));
		// The ship and receiving nodes are joined with a space, so one assertion checks both of
		// them.
		assertEquals("DC01 DC02", line.getAttribute("ShipNode") + " " + line.getAttribute("ReceivingNode"));
		YFCElement record = root(Host.calls("FenlatiaCreateWOVisiblityRecord").get(0));
		// The first visibility record must name the UPDATE_ADD_LINE action and the transfer order
		// number TO7001.
		assertEquals("UPDATE_ADD_LINE TO7001", record.getAttribute("Action") + " " + record.getAttribute("OrderNo"));
	}

	@Test
	void addedLineThatIsNoPrepackIsRefusedOnAConversion() throws Throwable {
		// The input is the same as in the previous test and only the data directory changes to
		// rpk-convert; the line is then refused with EXTNCARRPK0002.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(AddLinestoRepackageOrder.class.getName(), "addLinesToRepackageOrder", DIR + "rpk-add-line.xml", DIR + "rpk-convert"));
		assertEquals("EXTNCARRPK0002", e.getErrorCode());
	}

	@Test
	void autoReceiveSendsTheShippedSchedulesOfTheLineSet() throws Throwable {
		// SERVICE_NAME picks the service the receipt is sent to, and STATUS_LIST=3700 sets which
		// schedule statuses are taken.
		Host.run(AutoReceiveTransferOrder.class.getName(), "autoReceiveTransfer", DIR + "rpk-receive.xml", DIR + "rpk-receive", "SERVICE_NAME=FenlatiaProcessTOReceiptSync", "STATUS_LIST=3700");
		YFCElement receipt = root(Host.calls("FenlatiaProcessTOReceiptSync").get(0));
		assertEquals(1, receipt.getElementsByTagName("OrderLine").getLength());
		YFCElement line = firstLine(receipt);
		// Exactly one line is sent, keyed by line RL1 and schedule S1, and it carries the
		// schedule's quantity of 4.
		assertEquals("RL1 S1 4", line.getAttribute("OrderLineKey") + " " + line.getAttribute("OrderLineScheduleKey") + " " + line.getAttribute("Quantity"));
		assertEquals("ITEM-A", line.getChildElement("Item").getAttribute("ItemID"));
	}

	@Test
	void autoReceiveTakesNoScheduleInAStatusThatIsOnlyAPartOfAConfiguredOne() throws Throwable {
		// This uses the same fixture as above, but the list holds 3700.100 and 3950 instead of
		// 3700. Nothing is sent, so a status that is only contained within a listed status does
		// not match it.
		Host.run(AutoReceiveTransferOrder.class.getName(), "autoReceiveTransfer", DIR + "rpk-receive.xml", DIR + "rpk-receive", "SERVICE_NAME=FenlatiaProcessTOReceiptSync", "STATUS_LIST=3700.100, 3950");
		assertTrue(Host.calls("FenlatiaProcessTOReceiptSync").isEmpty());
	}

	@Test
	void savingANewShipDateMovesTheSetLinesAndRecordsTheUpdate() throws Throwable {
		YFCElement out = root(Host.run(SaveRepackageOrderData.class.getName(), "saveRepackageOrder", DIR + "rpk-save.xml", DIR + "rpk-basic"));
		YFCElement line = firstLine(out);
		// The key and both requested dates are joined, so one assertion checks that the ship date
		// and the delivery date both moved.
		assertEquals("RL1 2026-12-16 2026-12-19", line.getAttribute("OrderLineKey") + " " + line.getAttribute("ReqShipDate") + " " + line.getAttribute("ReqDeliveryDate"));
		assertEquals("UPDATE", root(Host.calls("FenlatiaCreateWOVisiblityRecord").get(0)).getAttribute("Action"));
	}

	@Test
	void savingTheStoredDataChangesNothing() throws Throwable {
		YFCElement out = root(Host.run(SaveRepackageOrderData.class.getName(), "saveRepackageOrder", DIR + "rpk-save-same.xml", DIR + "rpk-basic"));
		// Unchanged data gives an output with no OrderLines element and no visibility record.
		assertNull(out.getChildElement("OrderLines"));
		assertEquals(0, Host.calls("FenlatiaCreateWOVisiblityRecord").size());
	}

	@Test
	void modifyingASetLeadTimeMovesItsDeliveryDate() throws Throwable {
		YFCElement line = firstLine(root(Host.run(SaveRepackageOrderData.class.getName(), "modifySetParameters", DIR + "rpk-modify-set.xml", DIR + "rpk-basic")));
		assertEquals("2026-12-19", line.getAttribute("ReqDeliveryDate"));
		// Only the delivery date moves; the ship node stays DC01.
		assertEquals("DC01", line.getAttribute("ShipNode"));
	}
}
