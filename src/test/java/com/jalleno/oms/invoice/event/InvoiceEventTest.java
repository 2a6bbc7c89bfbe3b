/*
 * Tests invoice event handlers through Host. They cover reopening or resetting a last invoice, the
 * inline UDA inventory message, and invoice publishing per brand, for single brand stores and for
 * BOSS consolidation. Each test runs a handler on an invoice or order XML with a data directory
 * and parameters. It then reads the documents Host.calls lists for the API or service it expects,
 * mostly through sent, which also asserts there was exactly one such call.
 */
package com.jalleno.oms.invoice.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

import standin.Host;

class InvoiceEventTest {

	private static final String DIR = "src/test/resources/jpay/invoice/";

	/**
	 * Asserts that exactly one document was sent under the name and returns its root, so every use
	 * also checks that the call was neither missing nor repeated.
	 */
	private static YFCElement sent(String name) {
		List<Document> calls = Host.calls(name);
		assertEquals(1, calls.size());
		return YFCDocument.getDocumentFor(calls.get(0)).getDocumentElement();
	}

	/**
	 * Returns the first InvoiceHeader found anywhere under the root of the single message sent to
	 * the service.
	 */
	private static YFCElement postedHeader(String service) {
		return sent(service).getElementsByTagName("InvoiceHeader").item(0);
	}

	@Test
	void shippedBCAROrderReopensItsLastNonReshipInvoiceByKey() throws Throwable {
		Host.run(TWCCActivateBCARLastInvoiceToRepublish.class.getName(), "activateLastInvoiceToResend", DIR + "bcar-shipped.xml", DIR + "last-invoice");
		// changeOrderInvoice must target key 20261201000000003. The status-00 test below uses the
		// same input and data but expects a different key, because that handler picks the last
		// invoice by number and this one picks it by key.
		assertEquals("20261201000000003", sent("changeOrderInvoice").getAttribute("OrderInvoiceKey"));
	}

	@Test
	void orderThatIsNotBCARIsLeftAlone() throws Throwable {
		Host.run(TWCCActivateBCARLastInvoiceToRepublish.class.getName(), "activateLastInvoiceToResend", DIR + "inline-uda.xml", DIR + "last-invoice");
		// inline-uda.xml is not a BCAR order, so no API is called at all.
		assertTrue(Host.calls().isEmpty());
	}

	@Test
	void lastNonReshipInvoiceByNumberGoesBackToStatus00() throws Throwable {
		Host.run(TWCCChangeLastInvStatusTo00.class.getName(), "changeLastInvStatusTo00", DIR + "bcar-shipped.xml", DIR + "last-invoice");
		YFCElement invoice = sent("changeOrderInvoice");
		assertEquals("20261201000000002", invoice.getAttribute("OrderInvoiceKey"));
		// The chosen invoice is set back to status 00.
		assertEquals("00", invoice.getAttribute("Status"));
	}

	@Test
	void inlineUDAMessageHasAQuantityPerUPC() throws Throwable {
		// Only a parameter follows the input here; no data directory is passed.
		Host.run(TWCCInlineUDAInvAdjMsgAPI.class.getName(), "publishInventoryMsg", DIR + "inline-uda.xml", "ManufacturerNameCode=OSH-CAR");
		YFCNodeList<YFCElement> lines = sent("TWCCPostInlineUDAMessageSyncService").getElementsByTagName("InlineUDALine");
		// There is one line per UPC, with quantity 1 here. DateInvoiced uses the yyyy-MM-dd
		// HH:mm:ss form, and ExtnESOrderID is 00.
		assertEquals(1, lines.getLength());
		assertEquals("0123456789029", lines.item(0).getAttribute("UPC"));
		assertEquals("1", lines.item(0).getAttribute("Quantity"));
		assertEquals("2026-12-09 14:30:00", lines.item(0).getAttribute("DateInvoiced"));
		assertEquals("00", lines.item(0).getAttribute("ExtnESOrderID"));
	}

	@Test
	void shipmentInvoiceIsPublishedPerBrandWithInvoiceNumbersFromTheSequences() throws Throwable {
		Host.run(TWCCPublishInvoiceMsgAPI.class.getName(), "publishInvoiceMsg", DIR + "publish.xml", DIR + "publish", "PriceModifyReasonCode=PRICE_MATCH");
		YFCElement fenlatia = postedHeader("TWCCPostFenlatiaInvoiceMessageSyncService");
		// Each brand service receives exactly one message. The two invoice numbers differ in their
		// first segment, 998 and 991, and the first brand's total is 44.28.
		assertEquals("998-2026-12-09-5001-07", fenlatia.getAttribute("InvoiceNo"));
		assertEquals("44.28", fenlatia.getAttribute("TotalAmount"));
		YFCElement oshkosh = postedHeader("TWCCPostOshKoshInvoiceMessageSyncService");
		assertEquals("991-2026-12-09-5001-07", oshkosh.getAttribute("InvoiceNo"));
		// The second brand's first HeaderCharge is 3.0, written with one decimal, and the update
		// service receives invoice key INV1.
		assertEquals("3.0", oshkosh.getElementsByTagName("HeaderCharge").item(0).getAttribute("ChargeAmount"));
		assertEquals("INV1", sent("TWCCPostMsgToUpdateInvoiceSyncService").getAttribute("OrderInvoiceKey"));
	}

	@ParameterizedTest
	@ValueSource(classes = { TWCCPublishInvoiceMsgAPI.class, TWCCPublishInvoiceMsgAPI_SBS.class })
	void shipmentWithTwoVirtualGiftCardsIsPublishedWithEachCardsSerial(Class<?> type) throws Throwable {
		// Both publishing classes must list two ShipmentTagSerial elements, one per card, with the
		// second one being 6002.
		Host.run(type.getName(), "publishInvoiceMsg", DIR + "publish-gift-cards.xml", DIR + "publish", "PriceModifyReasonCode=PRICE_MATCH");
		YFCNodeList<YFCElement> serials = postedHeader("TWCCPostFenlatiaInvoiceMessageSyncService").getElementsByTagName("ShipmentTagSerial");
		assertEquals(2, serials.getLength());
		assertEquals("6002", serials.item(1).getAttribute("SerialNo"));
	}

	@Test
	void singleBrandStoreInvoiceIsPublishedWholeWithTheLinesStoreOrder() throws Throwable {
		Host.run(TWCCPublishInvoiceMsgAPI_SBS.class.getName(), "publishInvoiceMsg", DIR + "publish.xml", DIR + "publish", "PriceModifyReasonCode=PRICE_MATCH");
		YFCElement header = postedHeader("TWCCPostFenlatiaInvoiceMessageSyncService");
		assertEquals("998-2026-12-09-5001-07", header.getAttribute("InvoiceNo"));
		// The single brand store version posts one message with the whole 77.49 rather than the
		// per-brand 44.28. It takes ExtnESOrderID from the order's Extn and calls the inline UDA
		// adjustment service once.
		assertEquals("77.49", header.getAttribute("TotalAmount"));
		assertEquals("ES7781", header.getChildElement("Order").getChildElement("Extn").getAttribute("ExtnESOrderID"));
		assertEquals(1, Host.calls("TWCCInlineUDAInvAdjustmentAPI").size());
	}

	@Test
	void bossInvoicesAreConsolidatedIntoOneRevenuePosting() throws Throwable {
		Host.run(TWCCSendBOSSConsolidateInvToSA.class.getName(), "sendConsolidateInvMsg", DIR + "publish.xml", DIR + "boss");
		YFCElement header = postedHeader("TWCCPostFenlatiaInvoiceMessageSyncService");
		assertEquals("998-2026-12-09-5001-07", header.getAttribute("InvoiceNo"));
		// BOSS consolidation yields one header with a total of 35.5, a first tax of 1.5, two
		// LineDetail elements, and a container count of 2 given as text.
		assertEquals("35.5", header.getAttribute("TotalAmount"));
		assertEquals("1.5", header.getElementsByTagName("TaxSummaryDetail").item(0).getAttribute("Tax"));
		assertEquals(2, header.getElementsByTagName("LineDetail").getLength());
		assertEquals("2", header.getChildElement("Shipment").getChildElement("Containers").getAttribute("TotalNumberOfRecords"));
	}

	@Test
	void bossInvoiceOfAnOrderWithNoInvoiceToConsolidateIsStillPosted() throws Throwable {
		Host.run(TWCCSendBOSSConsolidateInvToSA.class.getName(), "sendConsolidateInvMsg", DIR + "publish.xml", DIR + "boss-none");
		YFCElement header = postedHeader("TWCCPostFenlatiaInvoiceMessageSyncService");
		assertEquals("998-2026-12-09-5001-07", header.getAttribute("InvoiceNo"));
		// With nothing to consolidate, the header is still posted with zero LineDetail elements,
		// and the invoice update still goes out for INV1.
		assertEquals(0, header.getElementsByTagName("LineDetail").getLength());
		assertEquals("INV1", sent("TWCCPostMsgToUpdateInvoiceSyncService").getAttribute("OrderInvoiceKey"));
	}
}
