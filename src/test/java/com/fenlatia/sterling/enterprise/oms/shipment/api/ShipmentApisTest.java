/*
 * Runs the shipment-side APIs through Host.run, each on an input XML and usually a fixture, and
 * checks either the returned shipment or the documents sent to named services and APIs. The cases
 * cover posting shipments and change releases outward, transfer order cancel and visibility
 * records, and China inventory adjustment records. They also cover creating and changing inbound
 * shipments for purchase and transfer orders, and splitting bundles and prepacks into their
 * components. Several cases end in a YFSException whose error code is checked.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class ShipmentApisTest {

	private static final String DIR = "src/test/resources/frelease/";

	private static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	/**
	 * Returns the i-th document sent to the named service or API, counting from zero.
	 */
	private static YFCElement sent(String name, int i) {
		return root(Host.calls(name).get(i));
	}

	/**
	 * Joins ItemID=Quantity of each ShipmentLine in document order with single spaces, for example
	 * "COMP-A=2.0 COMP-B=1.0"; the shipment must have a ShipmentLines element.
	 */
	private static String lines(YFCElement shipment) {
		StringBuilder s = new StringBuilder();
		for (YFCElement line : shipment.getChildElement("ShipmentLines").getChildren("ShipmentLine")) {
			s.append(line.getAttribute("ItemID")).append('=').append(line.getAttribute("Quantity")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	void processShipmentToJestaMovesEachOrderLineUnderItsOrder() throws Throwable {
		YFCElement out = root(Host.run(ProcessShipmentToJesta.class.getName(), "processShipmentToJesta", DIR + "shipment-two-orders.xml"));
		// Expected order number and prime line number pairs, in the order the lines appear.
		String[] expected = { "SO1001:1", "SO1002:3" };
		int i = 0;
		for (YFCElement line : out.getChildElement("ShipmentLines").getChildren("ShipmentLine")) {
			YFCElement order = line.getChildElement("Order");
			// Each line's order and its first order line sit under an Order element, and no
			// OrderLine is left directly on the ShipmentLine.
			assertEquals(expected[i++], order.getAttribute("OrderNo") + ":" + order.getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("PrimeLineNo"));
			assertNull(line.getChildElement("OrderLine"));
		}
		// Checking the count catches an output with fewer than two lines, and a third line would
		// already fail on the array index.
		assertEquals(2, i);
	}

	@Test
	void processShipmentToJestaForTODropsBundleLinesAndAddsTheDekitReasonCode() throws Throwable {
		YFCElement out = root(Host.run(ProcessShipmentToJestaForTO.class.getName(), "processShipmentToJesta", DIR + "shipment-to.xml", DIR + "shipment-codes"));
		// The dekit reason code is set on the root, and only ITEM-A with quantity 3 remains once
		// the bundle lines are dropped.
		assertEquals("TRD", out.getAttribute("JestaReasonCode"));
		assertEquals("ITEM-A=3", lines(out));
	}

	@Test
	void processChangeReleasePostsTheBackOrderedQuantityAsNegative() throws Throwable {
		Host.run(ProcessChangeRelease.class.getName(), "processChangeRelease", DIR + "change-release.xml");
		YFCElement release = sent("FenlatiaEntPostChangeReleaseToJestaSync", 0);
		assertEquals("SO1001", release.getChildElement("Order").getAttribute("OrderNo"));
		YFCElement line = release.getChildElement("OrderLines").getChildElement("OrderLine");
		// The back-ordered quantity of 3.5 goes out negated, and the
		// StatusBreakupForBackOrderedQty element is not in the sent line.
		assertEquals("-3.5", line.getChildElement("OrderStatuses").getChildElement("OrderStatus").getAttribute("StatusQty"));
		assertNull(line.getChildElement("StatusBreakupForBackOrderedQty"));
	}

	@Test
	void cancelOfATransferOrderWritesAVisibilityUpdate() throws Throwable {
		Host.run(FenlatiaEntCancelTOSync.class.getName(), "onCancel", DIR + "cancel-to.xml");
		YFCElement record = sent("FenlatiaCreateWOVisiblityRecord", 0);
		// Action, order number and reason code are joined with spaces and checked as one string.
		assertEquals("UPDATE TO2001 WO CANCELLED", record.getAttribute("Action") + " " + record.getAttribute("OrderNo") + " " + record.getAttribute("ReasonCode"));
	}

	@Test
	void shipConfirmAndReceiptWriteVisibilityRecordsWithTheRepackSequence() throws Throwable {
		Host.run(FenlatiaEntShipConfirmWOVisiblity.class.getName(), "fenlatiaEntShipConfirmWOVisiblity", DIR + "rpk-ship-confirm.xml", DIR + "rpk-order");
		// The action carries the repack sequence after a colon.
		assertEquals("SHIPPED:3", sent("FenlatiaCreateWOVisiblityRecord", 0).getAttribute("Action"));
		Host.run(FenlatiaEntReceiveWOVisiblity.class.getName(), "fenlatiaEntReceiveWOVisiblity", DIR + "rpk-receipt.xml", DIR + "rpk-order");
		// Reading index 0 again finds the receipt record only because the second Host.run starts
		// with an empty call list.
		assertEquals("RECEIVED:1", sent("FenlatiaCreateWOVisiblityRecord", 0).getAttribute("Action"));
	}

	@Test
	void chinaShipConfirmCreatesOrAddsToTheUnprocessedDecrement() throws Throwable {
		Host.run(FenlatiaChnShipConfirmInvAdjProcessor.class.getName(), "processInvAdjMsg", DIR + "inv-adj.xml");
		// With no stored record, the first run creates one with the message's quantity of 4.
		assertEquals("4", sent("FenlatiaEntCreateBulkDecrementRecord", 0).getAttribute("AdjustedQty"));
		Host.run(FenlatiaChnShipConfirmInvAdjProcessor.class.getName(), "processInvAdjMsg", DIR + "inv-adj.xml", DIR + "inv-adj-existing");
		YFCElement record = sent("FenlatiaEntChangeBulkDecrementRecords", 0);
		assertEquals("K100", record.getAttribute("InvAdjDecrementKey"));
		// With the inv-adj-existing fixture, the second run changes record K100 instead of
		// creating one, and its quantity ends at 10.0.
		assertEquals(10.0, record.getDoubleAttribute("AdjustedQty"));
	}

	@Test
	void createAsnStampsThePOKeysAndMovesThePOLineToTheAsnReceivingNode() throws Throwable {
		YFCElement out = root(Host.run(FenlatiaBeforeCreateInboundShipment.class.getName(), "beforeEnterpriseCreateInboundShipment", DIR + "asn-create.xml", DIR + "asn"));
		YFCElement line = out.getChildElement("ShipmentLines").getChildElement("ShipmentLine");
		// The shipment line is given the purchase order's header and line keys.
		assertEquals("POH1 POL2", line.getAttribute("OrderHeaderKey") + " " + line.getAttribute("OrderLineKey"));
		YFCElement changed = sent("changeOrder", 0).getChildElement("OrderLines").getChildElement("OrderLine");
		// changeOrder moves line POL2 to the ASN's receiving node, DC05.
		assertEquals("POL2 DC05", changed.getAttribute("OrderLineKey") + " " + changed.getAttribute("ReceivingNode"));
	}

	@Test
	void createAsnWithoutPrimeLineNoIsRefused() throws Throwable {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(FenlatiaBeforeCreateInboundShipment.class.getName(), "beforeEnterpriseCreateInboundShipment", DIR + "asn-no-prime-line.xml", DIR + "asn"));
		// A line without a prime line number is refused with this error code.
		assertEquals("EXTNCARE005230", e.getErrorCode());
	}

	@Test
	void changeAsnUnconfirmsDeletesAndRecreatesTheShipment() throws Throwable {
		Host.run(FenlatiaBeforeChangeInboundShipment.class.getName(), "beforeEnterpriseChangeInboundShipment", DIR + "asn-change.xml", DIR + "asn");
		// The change runs as an unconfirm, a delete, a change of the order line, and then a new
		// createShipment for POL2.
		assertEquals("ASN1", sent("unconfirmShipment", 0).getAttribute("ShipmentNo"));
		assertEquals("Delete", sent("changeShipment", 0).getAttribute("Action"));
		assertEquals("DC05", sent("changeOrder", 0).getChildElement("OrderLines").getChildElement("OrderLine").getAttribute("ReceivingNode"));
		YFCElement created = sent("createShipment", 0);
		assertEquals("POL2", created.getChildElement("ShipmentLines").getChildElement("ShipmentLine").getAttribute("OrderLineKey"));
	}

	@Test
	void changeAsnWithoutAnActionRecreatesTheShipment() throws Throwable {
		Host.run(FenlatiaBeforeChangeInboundShipment.class.getName(), "beforeEnterpriseChangeInboundShipment", DIR + "asn-change-no-action.xml", DIR + "asn");
		assertEquals("ASN1", sent("unconfirmShipment", 0).getAttribute("ShipmentNo"));
		// Even without an Action attribute, the shipment is unconfirmed and then created exactly
		// once.
		assertEquals(1, Host.calls("createShipment").size());
	}

	@Test
	void transferAsnFromESPSTakesTheLineKeysFromTheOrderLineList() throws Throwable {
		YFCElement out = root(Host.run(FenlatiaBeforeCreateTOInboundShipmentFromeSPS.class.getName(), "beforeEnterpriseCreateInboundShipment", DIR + "to-asn.xml", DIR + "to-order"));
		assertEquals("Create-Modify", out.getAttribute("Action"));
		// The output is set to Create-Modify and carries no ConfirmShip attribute.
		assertNull(out.getAttribute("ConfirmShip"));
		// The line key TOL2 is looked up from the order line list of the to-order fixture.
		assertEquals("TOL2", out.getChildElement("ShipmentLines").getChildElement("ShipmentLine").getAttribute("OrderLineKey"));
	}

	@Test
	void transferAsnFromESPSWithoutLinesIsRefused() throws Throwable {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(FenlatiaBeforeCreateTOInboundShipmentFromeSPS.class.getName(), "beforeEnterpriseCreateInboundShipment", DIR + "to-asn-empty.xml", DIR + "to-order"));
		// An ASN with no lines is refused with this error code.
		assertEquals("EXTNCARE005310", e.getErrorCode());
	}

	@Test
	void transferAsnByPrimeLineShipsTheOrderLineQuantity() throws Throwable {
		YFCElement out = root(Host.run(FenlatiaBeforeCreateTOInboundShipmentFromeSPS_WithPL.class.getName(), "beforeEnterpriseCreateInboundShipment", DIR + "to-asn.xml", DIR + "to-order"));
		// The line ships the order line's quantity of 6 for COMP-A, and no ReceivingNode is set on
		// the header.
		assertEquals("COMP-A=6", lines(out));
		assertNull(out.getAttribute("ReceivingNode"));
	}

	@Test
	void transferAsnByPrimeLineKeepsAKittingLineThatIsNoBundleParent() throws Throwable {
		YFCElement out = root(Host.run(FenlatiaBeforeCreateTOInboundShipmentFromeSPS_WithPL.class.getName(), "beforeEnterpriseCreateInboundShipment", DIR + "to-asn.xml", DIR + "to-order-kitting"));
		// With the kitting fixture, the kitting line that is no bundle parent stays and ships 5 of
		// COMP-A.
		assertEquals("COMP-A=5", lines(out));
	}

	@Test
	void transferShipConfirmFromESPSSplitsTheBundleInKitProportion() throws Throwable {
		YFCElement out = root(Host.run(FenlatiaCanEntProcessTOShipConfirmFromESPS.class.getName(), "processShipConfirmForTransferFromESPS", DIR + "to-ship-confirm.xml", DIR + "to-order"));
		// The bundle is replaced by its components, two of COMP-A and one of COMP-B per kit.
		assertEquals("COMP-A=2.0 COMP-B=1.0", lines(out));
	}

	@Test
	void repackShipConfirmShipsAndReceivesThePrepackAsItsComponents() throws Throwable {
		Host.run(FenlatiaEntRpkTOShipConfirmPPK.class.getName(), "shipConfirmPPKLine", DIR + "rpk-ppk-ship.xml", DIR + "rpk-ppk");
		// The prepack is confirmed as its components rather than as itself.
		assertEquals("COMP-A=2.0 COMP-B=1.0", lines(sent("confirmShipment", 0)));
		StringBuilder received = new StringBuilder();
		for (YFCElement line : sent("receiveOrder", 0).getChildElement("ReceiptLines").getChildren("ReceiptLine")) {
			received.append(line.getAttribute("PrimeLineNo")).append('=').append(line.getAttribute("Quantity")).append(' ');
		}
		// The receipt lines use prime line numbers 3 and 4 and carry the same quantities as were
		// shipped.
		assertEquals("3=2.0 4=1.0", received.toString().trim());
		YFCElement hold = sent("changeOrder", 0).getChildElement("OrderLines").getChildElement("OrderLine");
		// Line P3 gets a hold type whose status is checked as 1300.
		assertEquals("P3 1300", hold.getAttribute("OrderLineKey") + " " + hold.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("Status"));
	}

	@Test
	void repackShipConfirmWithTwoLinesOfOnePrepackShipsItsComponentsOnce() throws Throwable {
		Host.run(FenlatiaEntRpkTOShipConfirmPPK.class.getName(), "shipConfirmPPKLine", DIR + "rpk-ppk-ship-split.xml", DIR + "rpk-ppk");
		StringBuilder items = new StringBuilder();
		for (YFCElement line : sent("confirmShipment", 0).getChildElement("ShipmentLines").getChildren("ShipmentLine")) {
			items.append(line.getAttribute("ItemID")).append(' ');
		}
		// Two shipment lines of one prepack still yield just one line per component.
		assertEquals("COMP-A COMP-B", items.toString().trim());
	}
}
