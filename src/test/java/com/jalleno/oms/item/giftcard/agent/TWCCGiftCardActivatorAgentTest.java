/*
 * Runs the gift card activator agent's task method through Host against one task fixture and three
 * fixture directories. Each test reads the shipment updates sent as TWCCChangeShipment calls.
 * Their Extn ExtnGiftCardSummary attribute holds a nested XML document with Activated and
 * NotActivated GiftCard lists. The tests check which cards landed where, what order note was
 * posted, and whether the task queue entry was updated or completed.
 */
package com.jalleno.oms.item.giftcard.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCGiftCardActivatorAgentTest {

	private static final String DIR = "src/test/resources/jpay/giftcard/";

	@Test
	void shippedCardsAreActivatedAndTheRejectedOneIsRetried() throws Throwable {
		Host.run(TWCCGiftCardActivatorAgent.class.getName(), "task", DIR + "task.xml", DIR + "activate");
		YFCElement summaryUpdate = YFCDocument.getDocumentFor(Host.calls("TWCCChangeShipment").get(0)).getDocumentElement();
		// The summary is stored as an XML string inside an attribute, so it has to be parsed a
		// second time to reach its elements.
		YFCElement summary = YFCDocument.getDocumentFor(summaryUpdate.getChildElement("Extn").getAttribute("ExtnGiftCardSummary")).getDocumentElement();
		assertEquals("7777000000001", summary.getChildElement("Activated").getChildElement("GiftCard").getAttribute("CardNumber"));
		assertEquals("7777000000002", summary.getChildElement("NotActivated").getChildElement("GiftCard").getAttribute("CardNumber"));
		assertEquals("7777000000001", YFCDocument.getDocumentFor(Host.calls("TWCCUpdateOrderNoteswithGiftCardSummary").get(0)).getDocumentElement().getChildElement("GiftCardActivated").getAttribute("ActivatedString"));
		// The task entry TQ1 goes through manageTaskQueue, and registerProcessCompletion is never
		// called, so the shipment stays queued for the rejected card.
		assertEquals("TQ1", Host.calls("manageTaskQueue").get(0).getDocumentElement().getAttribute("TaskQKey"));
		// The second TWCCChangeShipment call records ExtnGiftCardCounter as 1 on the shipment's
		// Extn.
		assertEquals("1", YFCDocument.getDocumentFor(Host.calls("TWCCChangeShipment").get(1)).getDocumentElement().getChildElement("Extn").getAttribute("ExtnGiftCardCounter"));
		assertTrue(Host.calls("registerProcessCompletion").isEmpty());
	}

	@Test
	void cardThatMetAServiceFaultIsKeptForRetry() throws Throwable {
		Host.run(TWCCGiftCardActivatorAgent.class.getName(), "task", DIR + "task.xml", DIR + "card-service-down");
		YFCElement summaryUpdate = YFCDocument.getDocumentFor(Host.calls("TWCCChangeShipment").get(0)).getDocumentElement();
		YFCElement summary = YFCDocument.getDocumentFor(summaryUpdate.getChildElement("Extn").getAttribute("ExtnGiftCardSummary")).getDocumentElement();
		assertEquals("7777000000002", summary.getChildElement("NotActivated").getChildElement("GiftCard").getAttribute("CardNumber"));
		// A service fault leaves the card in NotActivated, and the same task entry is kept through
		// manageTaskQueue as in the rejection case.
		assertEquals("TQ1", Host.calls("manageTaskQueue").get(0).getDocumentElement().getAttribute("TaskQKey"));
	}

	@Test
	void shipmentPastItsRetriesIsClosedWithoutActivating() throws Throwable {
		Host.run(TWCCGiftCardActivatorAgent.class.getName(), "task", DIR + "task.xml", DIR + "retries-used");
		// With the fixture's retries used up, the task is completed exactly once and
		// TWCC_GiftCardProcessing_1.0 is never invoked, so no card is activated.
		assertEquals(1, Host.calls("registerProcessCompletion").size());
		assertTrue(Host.calls("TWCC_GiftCardProcessing_1.0").isEmpty());
	}
}
