/*
 * Runs the close user exit with the close host data. It must set CanReceiptBeClosed to Y for
 * close-old.xml and N for close-recent.xml, and its getCommonCodeList query must use organization
 * FENLATIA_CAN_ENT.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Document;

import standin.Host;

class FenlatiaYFSBeforeCloseReceiptUEImplTest {

	@ParameterizedTest
	@CsvSource({ "close-old.xml, Y", "close-recent.xml, N" })
	void receiptClosesOnceOpenLongerThanTheCommonCodeDays(String input, String expected) throws Throwable {
		Document out = (Document) Host.run(FenlatiaYFSBeforeCloseReceiptUEImpl.class.getName(), "beforeCloseReceipt", "src/test/resources/fdemand/receipt/" + input,
				"src/test/resources/fdemand/receipt/close");
		assertEquals(expected, out.getDocumentElement().getAttribute("CanReceiptBeClosed"));
		assertEquals("FENLATIA_CAN_ENT", Host.calls("getCommonCodeList").get(0).getDocumentElement().getAttribute("OrganizationCode"));
	}
}
