/*
 * Drives five tax and charge user exits through Host.run, each with an input from the tax fixture
 * folder and a host folder of canned answers. Each test then checks the output struct the exit
 * returns, the requests it sent that Host.calls hands back, or the YFSException it threw. The run
 * helper builds both paths, and breakup flattens a tax breakup list into one string that can be
 * compared.
 */
package com.jalleno.oms.tax.userexit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSExtnHeaderChargeStruct;
import com.yantra.yfs.japi.YFSExtnOutputHeaderChargesShipment;
import com.yantra.yfs.japi.YFSExtnOutputLineChargesShipment;
import com.yantra.yfs.japi.YFSExtnTaxBreakup;
import com.yantra.yfs.japi.YFSExtnTaxCalculationOutStruct;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TaxUserExitTest {

	private static final String DIR = "src/test/resources/jpay/tax/";

	/**
	 * The input names a file and the host names a folder under DIR: ("line-tax", "order") gives
	 * src/test/resources/jpay/tax/line-tax.xml and src/test/resources/jpay/tax/order.
	 */
	private static Object run(Class<?> type, String method, String input, String host) throws Throwable {
		return Host.run(type.getName(), method, DIR + input + ".xml", DIR + host);
	}

	/**
	 * Each entry renders as "reference1 taxName=tax" plus a space that trim drops at the end, so
	 * two entries give "OLK1 STATE=1.6 OLK1 COUNTY=1.2" and an empty list gives an empty string.
	 */
	private static String breakup(List<YFSExtnTaxBreakup> colTax) {
		StringBuilder sb = new StringBuilder();
		for (YFSExtnTaxBreakup b : colTax) {
			sb.append(b.reference1).append(' ').append(b.taxName).append('=').append(b.tax).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void lineTaxIsTheLinesBreakupFromTheTaxService() throws Throwable {
		YFSExtnTaxCalculationOutStruct out = (YFSExtnTaxCalculationOutStruct) run(TWCCRecalculateLineTaxUE.class, "recalculateLineTax", "line-tax", "order");
		assertEquals("OLK1 STATE=1.6 OLK1 COUNTY=1.2", breakup(out.colTax));
		// The exit must have sent the tax service both order lines and a header charge of 5.00.
		YFCElement request = YFCDocument.getDocumentFor(Host.calls("TWCCGetTaxesWebService").get(0)).getDocumentElement();
		assertEquals(2, request.getElementsByTagName("LineDetail").getLength());
		assertEquals("5.00", request.getElementsByTagName("HeaderCharge").item(0).getAttribute("ChargeAmount"));
	}

	@Test
	void lineTaxFailsWithAnAlertWhenTheTaxServiceIsDown() throws Throwable {
		// With the down folder the exit must throw with the service's fault code, and an alert
		// request naming the failure queue and order Y100 must have been recorded.
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCRecalculateLineTaxUE.class, "recalculateLineTax", "line-tax", "down"));
		assertEquals("soap:Server", e.getErrorCode());
		Document alert = Host.calls("TWCCTaxFailureAlertService").get(0);
		assertEquals("TWCC_TAX_FAILURE_ALERT_QUEUE", alert.getDocumentElement().getAttribute("QueueId"));
		assertEquals("Y100", alert.getDocumentElement().getAttribute("OrderNo"));
	}

	@Test
	void headerTaxIsTheOrdersBreakupFromTheTaxService() throws Throwable {
		YFSExtnTaxCalculationOutStruct out = (YFSExtnTaxCalculationOutStruct) run(TWCCRecalculateHeaderTaxUE.class, "recalculateHeaderTax", "header-tax", "order");
		assertEquals("OHK1 STATE=0.35", breakup(out.colTax));
	}

	@Test
	void orderWithoutAnEntryTypeIsTaxed() throws Throwable {
		// The no-entry-type folder must give both exits the same breakups as the order folder
		// does.
		YFSExtnTaxCalculationOutStruct header = (YFSExtnTaxCalculationOutStruct) run(TWCCRecalculateHeaderTaxUE.class, "recalculateHeaderTax", "header-tax", "no-entry-type");
		assertEquals("OHK1 STATE=0.35", breakup(header.colTax));
		YFSExtnTaxCalculationOutStruct line = (YFSExtnTaxCalculationOutStruct) run(TWCCRecalculateLineTaxUE.class, "recalculateLineTax", "line-tax", "no-entry-type");
		assertEquals("OLK1 STATE=1.6 OLK1 COUNTY=1.2", breakup(line.colTax));
	}

	@Test
	void headerChargesOfADomesticInvoiceAreTheOrders() throws Throwable {
		YFSExtnOutputHeaderChargesShipment out = (YFSExtnOutputHeaderChargesShipment) run(TWCCGetHeaderChargesForShipmentUE.class, "getHeaderChargesForShipment", "header-charges", "charges");
		// assertEquals on doubles compares exactly, so 5.0 and 2.0 must come out without rounding
		// error.
		assertEquals(5.0, out.newShippingCharges);
		assertEquals(2.0, out.newDiscount);
		StringBuilder names = new StringBuilder();
		// Names are joined in list order, so SHIPPING must come before SHIPPING_DISCOUNT.
		for (YFSExtnHeaderChargeStruct c : out.newHeaderCharges) {
			names.append(c.chargeName).append(' ');
		}
		assertEquals("SHIPPING SHIPPING_DISCOUNT", names.toString().trim());
	}

	@Test
	void lineChargeIsProratedByTheShippedQuantity() throws Throwable {
		YFSExtnOutputLineChargesShipment out = (YFSExtnOutputLineChargesShipment) run(TWCCGetLineChargesForShipmentUE.class, "getLineChargesForShipment", "line-charges", "charges");
		assertEquals(1, out.newLineCharges.size());
		assertEquals(6.0, out.newLineCharges.get(0).chargePerLine);
		// The exit must also have requested the line details of OLK1.
		assertEquals("OLK1", Host.calls("getOrderLineDetails").get(0).getDocumentElement().getAttribute("OrderLineKey"));
	}

	@Test
	void returnInvoiceChecksTheReturnOrdersTotal() throws Throwable {
		// The result is ignored here; only the request for the details of return order ROHK1 is
		// checked.
		run(TWCCGetInvoicePricingQtyImpUE.class, "getInvoicePricingQty", "pricing-qty", "refund");
		assertEquals("ROHK1", Host.calls("getOrderDetails").get(0).getDocumentElement().getAttribute("OrderHeaderKey"));
	}

	@Test
	void returnInvoiceThatWouldChargeTheCustomerIsStopped() {
		// The answers in the refund-negative folder must make the exit refuse with this error
		// code.
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCGetInvoicePricingQtyImpUE.class, "getInvoicePricingQty", "pricing-qty", "refund-negative"));
		assertEquals("Return Order Creating Charge to Customer", e.getErrorCode());
	}
}
