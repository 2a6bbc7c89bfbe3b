/*
 * Checks the shipping tax handler on an order whose shipping discount equals its shipping charge.
 * In the returned document the third HeaderCharge and the header tax are set to 0.0, while the
 * second HeaderCharge keeps 7.95.
 */
package com.jalleno.oms.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCRemoveShipDisTaxAndShipTaxTest {

	@Test
	void fullShippingDiscountBlanksTheDiscountTaxAndShippingTaxOfTheInput() throws Throwable {
		Document out = (Document) Host.run(TWCCRemoveShipDisTaxAndShipTax.class.getName(), "blankShipTaxAndShipDisTax",
				"src/test/resources/own/ship-discount-equals-charge.xml");
		YFCElement order = YFCDocument.getDocumentFor(out).getDocumentElement();
		assertEquals("0.0", order.getChildElement("HeaderCharges").getElementsByTagName("HeaderCharge").item(2).getAttribute("ChargeAmount"));
		assertEquals("7.95", order.getChildElement("HeaderCharges").getElementsByTagName("HeaderCharge").item(1).getAttribute("ChargeAmount"));
		assertEquals("0.0", order.getChildElement("HeaderTaxes").getChildElement("HeaderTax").getAttribute("Tax"));
	}
}
