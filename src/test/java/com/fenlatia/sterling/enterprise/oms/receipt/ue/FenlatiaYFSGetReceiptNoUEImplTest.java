/*
 * Runs the receipt-number user exit on the same input against two host data sets. With none it
 * must return ASN700-1 and with closed ASN700-3, and every run must query getReceiptList by
 * shipment ASN700. An input with no shipment is refused with the shared code.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.Host;

class FenlatiaYFSGetReceiptNoUEImplTest {

	private static final String DIR = "src/test/resources/fdemand/receipt/";

	@ParameterizedTest
	@CsvSource({ "none, ASN700-1", "closed, ASN700-3" })
	void receiptNoFollowsTheLatestClosedReceipt(String host, String expected) throws Throwable {
		assertEquals(expected, Host.run(FenlatiaYFSGetReceiptNoUEImpl.class.getName(), "getReceiptNo", DIR + "receipt-no.xml", DIR + host));
		// Reads ShipmentNo through plain DOM calls on the first Shipment element of the first
		// getReceiptList query.
		assertEquals("ASN700", Host.calls("getReceiptList").get(0).getDocumentElement().getElementsByTagName("Shipment").item(0).getAttributes().getNamedItem("ShipmentNo").getNodeValue());
	}

	@Test
	void receiptWithoutShipmentIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(FenlatiaYFSGetReceiptNoUEImpl.class.getName(), "getReceiptNo", DIR + "no-shipment.xml", DIR + "none"));
		assertEquals("EXTNCARE005210", e.getErrorCode());
	}
}
