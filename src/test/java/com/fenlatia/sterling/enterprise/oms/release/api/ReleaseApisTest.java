/*
 * Tests the release services, each run through Host on a file under DIR. Each test checks the
 * first changeOrder or changeRelease call that was recorded, or the document returned. The pick
 * release monitor is the only one run without a host directory.
 */
package com.fenlatia.sterling.enterprise.oms.release.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class ReleaseApisTest {

	private static final String DIR = "src/test/resources/frelease/";

	private static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Parses only the first call recorded under the name.
	 */
	private static YFCElement sent(String name) {
		return root(Host.calls(name).get(0));
	}

	@Test
	void pickReleaseMonitorHoldsTheOrder() throws Throwable {
		// The monitor must put hold type IBM_O_O on the order keyed OHK7.
		Host.run(FenlatiaEntCANPickReleaseMonitorSync.class.getName(), "pickReleaseMonitor", DIR + "pick-release-monitor.xml");
		YFCElement order = sent("changeOrder");
		assertEquals("OHK7", order.getAttribute("OrderHeaderKey"));
		assertEquals("IBM_O_O", order.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
	}

	@Test
	void partialReleaseHoldsOnlyTheLinesNotYetReleased() throws Throwable {
		Host.run(FenlatiaEntPartiallyReleaseSync.class.getName(), "partiallyReleaseSync", DIR + "partial-release.xml", DIR + "partial-release");
		// Joins key:hold pairs in document order so that one assertion checks which lines are held
		// and in what order. Only L2 and L3 may appear, each with CAN_PARTIAL_REL_HOLD.
		StringBuilder held = new StringBuilder();
		for (YFCElement line : sent("changeOrder").getChildElement("OrderLines").getChildren("OrderLine")) {
			held.append(line.getAttribute("OrderLineKey")).append(':')
					.append(line.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType")).append(' ');
		}
		assertEquals("L2:CAN_PARTIAL_REL_HOLD L3:CAN_PARTIAL_REL_HOLD", held.toString().trim());
	}

	@Test
	void releaseForJestaStampsShipFromDateAndFillRateAndSendsTheReleasedQuantities() throws Throwable {
		// The changeRelease Extn must carry the ship-from date, fill rate 60.0 and multiple-node
		// flag Y. The returned document carries order SO1001.
		YFCElement out = root(Host.run(FenlatiaEntProcessReleaseForJesta.class.getName(), "processReleaseToJesta", DIR + "release-jesta.xml", DIR + "release-jesta"));
		YFCElement extn = sent("changeRelease").getChildElement("Extn");
		assertEquals("2026-12-15", extn.getAttribute("ExtnShipFromDCDate"));
		assertEquals("60.0", extn.getAttribute("ExtnReleaseFillRate"));
		assertEquals("Y", extn.getAttribute("ExtnMultipleShipNodes"));
		assertEquals("SO1001", out.getChildElement("Order").getAttribute("OrderNo"));
		StringBuilder qty = new StringBuilder();
		for (YFCElement line : out.getChildElement("OrderLines").getChildren("OrderLine")) {
			qty.append(line.getChildElement("OrderStatuses").getChildElement("OrderStatus").getAttribute("StatusQty")).append(' ');
		}
		// 4 and 2 are the StatusQty values of the first OrderStatus on each of the two lines, in
		// document order.
		assertEquals("4 2", qty.toString().trim());
	}

	@Test
	void releaseForWMSCarriesTheOrderCustomerAndOrganizationDetails() throws Throwable {
		// The WMS output must take customer and bill-to names, ship-via, the routing instruction,
		// pallet type, line SBU and the line instruction text from the release-wms host data.
		YFCElement out = root(Host.run(FenlatiaEntProcessReleaseForWMS.class.getName(), "processReleaseForWMS", DIR + "release-wms.xml", DIR + "release-wms"));
		assertEquals("WMS", out.getAttribute("MessageDestination"));
		YFCElement order = out.getChildElement("Order");
		assertEquals("Bay DC Toronto", order.getAttribute("CustomerName"));
		assertEquals("Hudson's Bay", order.getAttribute("BillToName"));
		assertEquals("TRUCK", order.getChildElement("Extn").getAttribute("ExtnShipVia"));
		assertEquals("ROUTING", order.getChildElement("Instructions").getChildElement("Instruction").getAttribute("InstructionType"));
		assertEquals("EURO", out.getChildElement("Extn").getAttribute("ExtnPalletType"));
		YFCElement line = out.getChildElement("OrderLines").getChildElement("OrderLine");
		assertEquals("KIDS", line.getChildElement("Extn").getAttribute("ExtnEnterpriseHierarchySBU"));
		assertEquals("Fold", line.getChildElement("Instructions").getChildElement("Instruction").getAttribute("InstructionText"));
	}

	@Test
	void transferReleaseForESPSSplitsTheKitIntoComponentLines() throws Throwable {
		YFCElement out = root(Host.run(FenlatiaEntProcessTOReleaseForWMS.class.getName(), "processReleaseForWMS", DIR + "release-to-wms.xml", DIR + "release-to-wms"));
		// The transfer version targets eSPS and must replace the kit with component lines COMP-A
		// and COMP-B. These get sub-line numbers 2 and 3 and quantities 4.0 and 2.0.
		assertEquals("eSPS", out.getAttribute("MessageDestination"));
		assertEquals("Fenlatia_Canada", out.getChildElement("Order").getAttribute("BillToName"));
		assertEquals("UCC128", out.getChildElement("Order").getChildElement("Extn").getAttribute("ExtnCartonLabelType"));
		StringBuilder lines = new StringBuilder();
		for (YFCElement line : out.getChildElement("OrderLines").getChildren("OrderLine")) {
			lines.append(line.getAttribute("SubLineNo")).append(':').append(line.getChildElement("Item").getAttribute("ItemID"))
					.append('=').append(line.getAttribute("OrderedQty")).append(' ');
		}
		assertEquals("2:COMP-A=4.0 3:COMP-B=2.0", lines.toString().trim());
	}
}
