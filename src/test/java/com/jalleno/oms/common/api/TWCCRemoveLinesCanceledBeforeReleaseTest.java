/*
 * Runs removeLinesCanceledBeforeRelease on a cancelled order and on a released order, each with
 * its own fixture, and checks which order-posting service is called. A cancelled order is posted
 * as an update with action CANCEL_CSA and is never created. A released order is posted as a create
 * and then gets its ES order id saved through changeOrder.
 */
package com.jalleno.oms.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCRemoveLinesCanceledBeforeReleaseTest {

	static final String DIR = "src/test/resources/jcust/remove-lines/";

	@Test
	void aCancelledStoreOrderIsPostedAsACancellation() throws Throwable {
		Host.run(TWCCRemoveLinesCanceledBeforeRelease.class.getName(), "removeLinesCanceledBeforeRelease", DIR + "cancelled-order.xml", DIR + "cancelled");
		assertEquals("CANCEL_CSA", Host.calls("TWCCPostOrderUpdateToES").get(0).getDocumentElement().getAttribute("Action"));
		// The cancellation is posted without any create.
		assertEquals(0, Host.calls("TWCCPostOrderCreateToES").size());
	}

	@Test
	void aReleasedWebPickupOrderIsCreatedInTheStoreSystemAndCounted() throws Throwable {
		Host.run(TWCCRemoveLinesCanceledBeforeRelease.class.getName(), "removeLinesCanceledBeforeRelease", DIR + "released-order.xml", DIR + "released");
		assertEquals("BCAR600", Host.calls("TWCCPostOrderCreateToES").get(0).getDocumentElement().getAttribute("OrderNo"));
		YFCDocument change = YFCDocument.getDocumentFor(Host.calls("changeOrder").get(0));
		assertEquals("OHK6", change.getDocumentElement().getAttribute("OrderHeaderKey"));
		// The changeOrder writes the ES order id to the header Extn of OHK6.
		assertEquals("12345678901234567801", change.getDocumentElement().getChildElement("Extn").getAttribute("ExtnESOrderID"));
	}
}
