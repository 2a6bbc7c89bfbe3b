/*
 * Covers the BOPIS APIs: rewriting the ES order id to end in 00, moving picked-up lines through
 * changeOrderStatus, and turning a ready-for-pickup message into changeRelease and confirmShipment
 * calls. Each test runs one class through Host.run with an input XML from the bopis folder, plus a
 * fixture of stored order data for all but the first test. It then inspects the documents sent to
 * each API.
 */
package com.jalleno.oms.bopis.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class BopisApiTest {

	static final String DATA = "src/test/resources/jagents/bopis/";

	/**
	 * Takes a Document directly, so results of Host.run are cast before they are passed in.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	@Test
	void bopisLinesGetTheirEsOrderIdEndingIn00() throws Throwable {
		Document out = (Document) Host.run(TWCCChangeBOPISESOrderIDLastDigitsTo00.class.getName(), "changeBOPISESorderIDTo00", DATA + "bopis-order.xml");
		YFCNodeList<YFCElement> lines = root(out).getElementsByTagName("OrderLine");
		// Both lines and the header's pick bar code carry the same 20-digit value, ending in 00.
		assertEquals("10000000000012345600", lines.item(0).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals("10000000000012345600", lines.item(1).getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals("10000000000012345600", root(out).getChildElement("Extn").getAttribute("BOPISPickBarCode"));
	}

	@Test
	void pickedUpLinesInReadyForPickupGetTheirStatusChanged() throws Throwable {
		Host.run(ProcessPOSPickedUpMessages.class.getName(), "processCustomerPickedUp", DATA + "picked-up.xml", DATA + "picked-up");
		List<Document> changes = Host.calls("changeOrderStatus");
		// Only one status change is made for the whole order, and it holds every picked-up line.
		assertEquals(1, changes.size());
		YFCElement change = root(changes.get(0));
		assertEquals("BCAR1001", change.getAttribute("OrderNo"));
		assertEquals("3700.7777", change.getAttribute("BaseDropStatus"));
		YFCNodeList<YFCElement> lines = change.getElementsByTagName("OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("1", lines.item(0).getAttribute("PrimeLineNo"));
		assertEquals("3", lines.item(1).getAttribute("PrimeLineNo"));
		assertEquals("REL1001", lines.item(1).getAttribute("OrderReleaseKey"));
		assertTrue(!lines.item(0).hasAttribute("ReleaseNo"));
	}

	@Test
	void pickedUpMessageOfAnOrderWithoutLinesChangesNothing() throws Throwable {
		Host.run(ProcessPOSPickedUpMessages.class.getName(), "processCustomerPickedUp", DATA + "picked-up.xml", DATA + "picked-up-unknown");
		// With the picked-up-unknown fixture no lines are found, so no status change is sent and
		// no exception is thrown.
		assertEquals(0, Host.calls("changeOrderStatus").size());
	}

	@Test
	void pickedUpLineNotReadyForPickupIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(ProcessPOSPickedUpMessages.class.getName(), "processCustomerPickedUp",
				DATA + "picked-up-not-ready.xml", DATA + "picked-up"));
		assertEquals("BOPIS_PICKED_UP_EXCEPTION10000011", e.getErrorCode());
		// The refusal comes before any status change is sent.
		assertEquals(0, Host.calls("changeOrderStatus").size());
	}

	@Test
	void readyForPickupConfirmsThePickedQuantityAndCancelsTheRest() throws Throwable {
		Host.run(ProcessReadyForCustomerPU.class.getName(), "processReadyForCustomerPU", DATA + "ready-for-pickup.xml", DATA + "ready-for-pickup");
		List<Document> releases = Host.calls("changeRelease");
		assertEquals(2, releases.size());
		YFCElement shortLine = root(releases.get(0)).getElementsByTagName("OrderLine").item(0);
		assertEquals("1", shortLine.getAttribute("PrimeLineNo"));
		assertEquals("1.0", shortLine.getAttribute("StatusQuantity"));
		YFCElement missingLine = root(releases.get(1)).getElementsByTagName("OrderLine").item(0);
		assertEquals("2", missingLine.getAttribute("PrimeLineNo"));
		assertEquals("0.0", missingLine.getAttribute("StatusQuantity"));
		YFCElement shipment = root(Host.calls("confirmShipment").get(0));
		assertEquals("STORE12", shipment.getAttribute("ShipNode"));
		YFCElement container = shipment.getChildElement("Containers").getChildElement("Container");
		// Only the start of the tracking number is fixed, so its remaining characters are not
		// checked.
		assertTrue(container.getAttribute("CODReturnTrackingNo").startsWith("12345600998" + "77"));
		YFCElement shipmentLine = shipment.getChildElement("ShipmentLines").getChildElement("ShipmentLine");
		assertEquals("SKU1", shipmentLine.getAttribute("ItemID"));
		assertEquals("REL1001", shipmentLine.getAttribute("OrderReleaseKey"));
		// The status change refers to the same release as the confirmed shipment line.
		assertEquals("REL1001", root(Host.calls("changeOrderStatus").get(0)).getElementsByTagName("OrderLine").item(0).getAttribute("OrderReleaseKey"));
	}

	@Test
	void readyForPickupWithNothingPickedConfirmsNoShipment() throws Throwable {
		Host.run(ProcessReadyForCustomerPU.class.getName(), "processReadyForCustomerPU", DATA + "ready-for-pickup-none.xml", DATA + "ready-for-pickup");
		assertEquals(2, Host.calls("changeRelease").size());
		// Both lines still get a changeRelease, but with nothing picked there is no shipment to
		// confirm.
		assertTrue(Host.calls("confirmShipment").isEmpty());
	}
}
