/*
 * Runs the invoice number user exit through Host with an input file and a fixture directory. It
 * checks the composed InvoiceNo, and that the first getCommonCodeList call the exit made asked for
 * CodeType GET_INVOICE_NO.
 */
package com.jalleno.oms.invoice.userexit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCGetInvoiceNumberUEImplTest {

	@Test
	void invoiceNumberIsStoreShipDateAndTransactionPlusTheNextSequenceValue() throws Throwable {
		Document out = (Document) Host.run(TWCCGetInvoiceNumberUEImpl.class.getName(), "getInvoiceNo",
				"src/test/resources/jpay/invoice/invoice-no.xml", "src/test/resources/jpay/invoice/invoice-no");
		assertEquals("899-2026-12-09-5001-07", out.getDocumentElement().getAttribute("InvoiceNo"));
		assertEquals("GET_INVOICE_NO", Host.calls("getCommonCodeList").get(0).getDocumentElement().getAttribute("CodeType"));
	}
}
