/*
 * Runs two order-modification user exits through Host.run and reads attributes from the root of
 * the returned document. The appeasement exit gets only its input XML, and the test checks the
 * offers it builds and the lines each offer covers. The repricing exit also gets a host folder.
 * Its test checks both the getOrderDetails request the exit sent and the reprice flags and prices
 * it returns.
 */
package com.jalleno.oms.ordermod.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class OrderModUserExitsTest {

	static final String DATA = "src/test/resources/jorder/";

	/**
	 * Wraps the org.w3c Document that Host.run returns so YFC attribute access can be used. The
	 * cast fails if the exit returned something else.
	 */
	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	@Test
	void getAppeasementOffersOffersOnTheCheckedLines() throws Throwable {
		YFCElement out = root(Host.run(TWCCGetAppeasementOffersUE.class.getName(), "getAppeasementOffers", DATA + "appease/offers.xml"));
		assertEquals("LATE_DELIVERY", out.getAttribute("ReasonCode"));
		YFCNodeList<YFCElement> offers = out.getElementsByTagName("AppeasementOffer");
		// Exactly two offers are expected. The first carries TotalToConsider as the string "30.0",
		// and the second is the variable-percent order offer.
		assertEquals(2, offers.getLength());
		assertEquals("30.0", offers.item(0).getAttribute("TotalToConsider"));
		assertEquals("VARIABLE_PERCENT_AMOUNT_ORDER", offers.item(1).getAttribute("OfferType"));
		YFCNodeList<YFCElement> lines = offers.item(1).getElementsByTagName("OrderLine");
		// Only one OrderLine sits under the second offer, so the offer covers just the checked
		// line L1 and not every line of the input.
		assertEquals(1, lines.getLength());
		assertEquals("L1", lines.item(0).getAttribute("OrderLineKey"));
	}

	@Test
	void orderRepriceAsksForARepriceOnAPriceChange() throws Throwable {
		YFCElement out = root(Host.run(TWCCOrderRepricingUE.class.getName(), "orderReprice", DATA + "reprice/order.xml", DATA + "reprice/host"));
		// The exit first fetches the order by the input's header key OHK950; the recorded
		// getOrderDetails request shows which order it read.
		assertEquals("OHK950", root(Host.calls("getOrderDetails").get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("Y", out.getAttribute("CompleteReprice"));
		assertEquals("Y", out.getAttribute("ProrateCharges"));
		assertEquals("Y", out.getAttribute("ChangeLOS"));
		YFCElement price = out.getElementsByTagName("LinePriceInfo").item(0);
		// Prices are compared as strings, so the two-decimal formatting of 15.00 and 20.00 is part
		// of what is checked.
		assertEquals("15.00", price.getAttribute("RetailPrice"));
		assertEquals("20.00", price.getAttribute("ListPrice"));
	}
}
