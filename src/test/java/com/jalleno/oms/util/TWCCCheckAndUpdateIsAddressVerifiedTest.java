/*
 * Runs checkIsAddressVerifiedAndUpdate on an order fixture with no host folder. The
 * order-hold-resolved input must send one TWCCUpdPersonInfoTable request that sets
 * IsAddressVerified to Y for person info PI9001 of order OHK9001. The order-hold-open input must
 * leave Host.calls() empty.
 */
package com.jalleno.oms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCCheckAndUpdateIsAddressVerifiedTest {

	static final String DATA = "src/test/resources/jcus/util/";

	@Test
	void aResolvedAddressHoldMarksTheShipToVerified() throws Throwable {
		Host.run(TWCCCheckAndUpdateIsAddressVerified.class.getName(), "checkIsAddressVerifiedAndUpdate", DATA + "order-hold-resolved.xml");
		YFCElement update = YFCDocument.getDocumentFor(Host.calls("TWCCUpdPersonInfoTable").get(0)).getDocumentElement();
		assertEquals("PI9001", update.getAttribute("PersonInfoKey"));
		assertEquals("OHK9001", update.getAttribute("OrderHeaderKey"));
		assertEquals("Y", update.getAttribute("IsAddressVerified"));
	}

	@Test
	void anOpenAddressHoldChangesNothing() throws Throwable {
		Host.run(TWCCCheckAndUpdateIsAddressVerified.class.getName(), "checkIsAddressVerifiedAndUpdate", DATA + "order-hold-open.xml");
		assertTrue(Host.calls().isEmpty());
	}
}
