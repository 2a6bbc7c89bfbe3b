package com.jalleno.oms.tax.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;

import standin.Host;

class CARECValidateOrderTaxUpdateTaxBreakUPTest {

	@Test
	void breakupThatDoesNotAddUpToTheGrandTaxIsCleared() throws Throwable {
		Host.run(CARECValidateOrderTaxUpdateTaxBreakUP.class.getName(), "validateOrderTaxUpdTaxBreakUp", "src/test/resources/jpay/tax/carec.xml");
		YFCElement order = YFCDocument.getDocumentFor(Host.calls("changeOrder").get(0)).getDocumentElement();
		assertEquals("OHK9", order.getAttribute("OrderHeaderKey"));
		// A breakup that does not add up is cleared by writing "0.00" to the order's Extn through
		// changeOrder.
		assertEquals("0.00", order.getChildElement("Extn").getAttribute("ExtnCAProvidenceTax"));
	}

	@Test
	void breakupThatAddsUpToTheGrandTaxToTheCentIsKept() throws Throwable {
		Host.run(CARECValidateOrderTaxUpdateTaxBreakUP.class.getName(), "validateOrderTaxUpdTaxBreakUp", "src/test/resources/jpay/tax/carec-adds-up.xml");
		// A breakup that adds up is left alone, and no changeOrder call is made at all.
		assertTrue(Host.calls("changeOrder").isEmpty());
	}
}
