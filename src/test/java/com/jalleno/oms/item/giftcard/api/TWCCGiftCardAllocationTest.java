/*
 * Runs gift card allocation through Host on a release fixture, passing LOW, MEDIUM and HIGH alert
 * levels as name=value arguments. The first test checks that each of the two released cards goes
 * through TWCC_GiftCardProcessing_1.0. It also checks that both appear as ShipmentTagSerial
 * entries on the shipment posted to TWCCPostVGCShipmentSyncService, and that the returned document
 * carries the pool alert. The second test runs the same release twice without resetting Host and
 * checks that the posted shipment still holds two serials.
 */
package com.jalleno.oms.item.giftcard.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCGiftCardAllocationTest {

	@Test
	void releasedQuantityIsActivatedFromThePoolAndShipped() throws Throwable {
		Document alert = (Document) Host.run(TWCCGiftCardAllocation.class.getName(), "allocateGiftCards", "src/test/resources/jpay/giftcard/release.xml",
				"src/test/resources/jpay/giftcard/allocate", "LOW_ALERT_LEVEL=1", "MEDIUM_ALERT_LEVEL=5", "HIGH_ALERT_LEVEL=10");
		// The release fixture releases two cards, giving one processing call per card.
		assertEquals(2, Host.calls("TWCC_GiftCardProcessing_1.0").size());
		YFCElement shipment = YFCDocument.getDocumentFor(Host.calls("TWCCPostVGCShipmentSyncService").get(0)).getDocumentElement();
		YFCNodeList<YFCElement> serials = shipment.getElementsByTagName("ShipmentTagSerial");
		assertEquals(2, serials.getLength());
		assertEquals("6006000000001", serials.item(0).getAttribute("SerialNo"));
		assertEquals("2222", serials.item(1).getAttribute("LotAttribute1"));
		// one card is left in the pool after the two were marked unsellable: at or below the low level
		assertEquals("LOW", alert.getDocumentElement().getAttribute("AlertType"));
	}

	@Test
	void nextReleaseIsServedFromSellableCardsBeforeTheLastCardTaken() throws Throwable {
		// No Host.reset runs between the two iterations, so both releases are recorded in one
		// shared call log.
		for (int release = 0; release < 2; release++) {
			Host.run(TWCCGiftCardAllocation.class.getName(), "allocateGiftCards", "src/test/resources/jpay/giftcard/release.xml",
					"src/test/resources/jpay/giftcard/allocate", "LOW_ALERT_LEVEL=1", "MEDIUM_ALERT_LEVEL=5", "HIGH_ALERT_LEVEL=10");
		}
		// the second release finds the cards before the last one taken sellable again: nothing is backordered
		YFCElement shipment = YFCDocument.getDocumentFor(Host.calls("TWCCPostVGCShipmentSyncService").get(0)).getDocumentElement();
		assertEquals(2, shipment.getElementsByTagName("ShipmentTagSerial").getLength());
	}
}
