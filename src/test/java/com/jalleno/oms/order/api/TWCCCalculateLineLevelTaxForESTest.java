/*
 * Runs the line-level tax calculation on sample order XML through Host and reads the result
 * document's header. The first two tests check the OverallTotals GrandTax string, and the third
 * checks the city in PersonInfoShipTo.
 */
package com.jalleno.oms.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCCalculateLineLevelTaxForESTest {

	@Test
	void grandTaxIsTheSumOfTheLineTaxes() throws Throwable {
		// The expected value is compared as a string, so the calculation must write GrandTax with
		// exactly two decimals.
		Document out = (Document) Host.run(TWCCCalculateLineLevelTaxForES.class.getName(), "calculateLineLevelTaxs", "examples/order-with-tax.xml");
		assertEquals("3.75", YFCDocument.getDocumentFor(out).getDocumentElement().getChildElement("OverallTotals").getAttribute("GrandTax"));
	}

	@Test
	void lineWithoutTaxAddsNoTax() throws Throwable {
		// One line of this order has no tax. The run must still return a document, and its
		// GrandTax must hold only the taxes of the other lines.
		Document out = (Document) Host.run(TWCCCalculateLineLevelTaxForES.class.getName(), "calculateLineLevelTaxs", "src/test/resources/jagents/order/order-line-without-tax.xml");
		assertEquals("1.25", YFCDocument.getDocumentFor(out).getDocumentElement().getChildElement("OverallTotals").getAttribute("GrandTax"));
	}

	@Test
	void pickupOrderTakesTheStoreShipToOfALineWhenTheLastLineHasNone() throws Throwable {
		// The last line of this pickup order has no ship-to, so the header address has to be taken
		// from an earlier line's store ship-to.
		Document out = (Document) Host.run(TWCCCalculateLineLevelTaxForES.class.getName(), "calculateLineLevelTaxs", "src/test/resources/jagents/order/bopis-order-last-line-without-ship-to.xml");
		assertEquals("Decatur", YFCDocument.getDocumentFor(out).getDocumentElement().getChildElement("PersonInfoShipTo").getAttribute("City"));
	}
}
