/*
 * Table-driven check of the condition classes in this package. Each case names a condition class,
 * an XML input, the expected boolean and optional key=value properties. The test writes the XML to
 * a temporary file and builds the Host arguments from the class's qualified name,
 * evaluateCondition, the file and the shared host directory. It appends any properties and
 * compares Host.run's result with the expected value. Most conditions appear with one true and one
 * false case, so each side of the decision is exercised.
 */
package com.jalleno.oms.common.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import standin.Host;

class CommonConditionsTest {

	/**
	 * Host directory passed to every condition as the fourth Host argument; rows such as the
	 * fifth-notice and invoice-split cases depend on the answers it provides.
	 */
	static final String HOST = "src/test/resources/jcust/conditions";

	/**
	 * Static, so JUnit creates one temporary directory before the first row and shares it across
	 * all parameterized invocations.
	 */
	@TempDir
	static Path dir;

	static Stream<Arguments> cases() {
		// Template for a shipment invoice with one BOSS-extended line, where %s receives extra
		// OrderLine attributes. An empty argument gives a line without ReshipParentLineKey, and
		// the reship argument gives one with it. Wrapped in RevenuePosting/Invoices, the reship
		// condition expects true only with the key. Bare, the BOSS invoice condition expects true
		// only without it.
		String invoice = "<InvoiceDetail><InvoiceHeader InvoiceType='SHIPMENT' OrderNo='JCAR1'><LineDetails><LineDetail><OrderLine %s><Extn ExtnLineType='BOSS'/></OrderLine></LineDetail></LineDetails></InvoiceHeader></InvoiceDetail>";
		// Web-entered order with one PICK line, shared by the three dynamic-condition rows and the
		// first TWCCIsESOrder row.
		String pickLine = "<Order EntryType='WEB'><OrderLines><OrderLine DeliveryMethod='PICK'/></OrderLines></Order>";
		// Dynamic rows pass bOperator and numbered XPath conditions. With AND, one non-matching
		// path (EntryType ES) makes the result false; with OR, one matching path (EntryType WEB)
		// is enough for true. TWCCIsWebAndS2S expects true for a BCAR order number and false for
		// JCAR with the same OrderType. TWCCProjectConnectConditions picks its rule from the
		// conditionFor property.
		return Stream.of(
				Arguments.of("TWCCDynamicCondition", pickLine, true, new String[] { "bOperator=AND", "Condition1=/Order/OrderLines/OrderLine[@DeliveryMethod='PICK']", "Condition2=/Order[@EntryType='WEB']" }),
				Arguments.of("TWCCDynamicCondition", pickLine, false, new String[] { "bOperator=AND", "Condition1=/Order/OrderLines/OrderLine[@DeliveryMethod='PICK']", "Condition2=/Order[@EntryType='ES']" }),
				Arguments.of("TWCCDynamicCondition", pickLine, true, new String[] { "bOperator=OR", "Condition1=/Order[@EntryType='ES']", "Condition2=/Order[@EntryType='WEB']" }),
				Arguments.of("TWCCIsESOrder", pickLine, true, null),
				Arguments.of("TWCCIsESOrder", "<Order><OrderLines><OrderLine DeliveryMethod='SHP'/></OrderLines></Order>", false, null),
				Arguments.of("TWCCIsOrderHaveOrderLine", "<Order><OrderLines/></Order>", false, null),
				Arguments.of("TWCCIsWebAndS2S", "<Order OrderNo='BCAR1' OrderType='WEB'/>", true, null),
				Arguments.of("TWCCIsWebAndS2S", "<Order OrderNo='JCAR1' OrderType='WEB'/>", false, null),
				Arguments.of("TWCCIsESorWebPickOrder", "<Order EntryType='WEB' SearchCriteria2='ship2store'/>", true, null),
				Arguments.of("TWCCIsESorWebPickOrder", "<Order EntryType='WEB'/>", false, null),
				Arguments.of("TWCCIsRCAROrdInvoice", "<InvoiceDetail><InvoiceHeader OrderNo='JCAR1' DerivedFromOrderNo='RCAR7'/></InvoiceDetail>", true, null),
				Arguments.of("TWCCIsRCAROrdInvoice", "<InvoiceDetail><InvoiceHeader OrderNo='JCAR1'/></InvoiceDetail>", false, null),
				Arguments.of("TWCCIsReshipInvoice", "<RevenuePosting><Invoices><Invoice>" + String.format(invoice, "ReshipParentLineKey='202401010001'") + "</Invoice></Invoices></RevenuePosting>", true, null),
				Arguments.of("TWCCIsReshipInvoice", "<RevenuePosting><Invoices><Invoice>" + String.format(invoice, "") + "</Invoice></Invoices></RevenuePosting>", false, null),
				Arguments.of("TWCCIsThisBOSSOrderInvoice", String.format(invoice, ""), true, null),
				Arguments.of("TWCCIsThisBOSSOrderInvoice", String.format(invoice, "ReshipParentLineKey='202401010001'"), false, null),
				Arguments.of("TWCCIsNonReshipBOSSOrderLineCancel", "<Order EntryType='WEB' Status='Shipped'><Extn ExtnESStoreId='1234'/><OrderLines><OrderLine/></OrderLines></Order>", true, null),
				Arguments.of("TWCCIsNonReshipBOSSOrderLineCancel", "<Order EntryType='ES' Status='Shipped'><Extn ExtnESStoreId='1234'/></Order>", false, null),
				Arguments.of("TWCCIsEligibleToESOrderCreat", "<Order Status='Released'><Extn ExtnIsSOSent='N'/></Order>", true, null),
				Arguments.of("TWCCIsEligibleToESOrderCreat", "<Order Status='Released'><Extn ExtnIsSOSent='Y'/></Order>", false, null),
				Arguments.of("TWCCProjectConnectConditions", "<InvoiceDetail><InvoiceHeader><Order EntryType='ES'/><LineDetails><LineDetail><OrderLine ReshipParentLineKey='202401010001'/></LineDetail></LineDetails></InvoiceHeader></InvoiceDetail>", true, new String[] { "conditionFor=RCARReshipInvoice" }),
				Arguments.of("TWCCProjectConnectConditions", "<InvoiceDetail><InvoiceHeader><Order><Extn ExtnESOrderID='12345'/></Order></InvoiceHeader></InvoiceDetail>", false, new String[] { "conditionFor=RetInvEligibleToSA" }),
				Arguments.of("TWCCIsAllBOSSandBOPISLinesAreReleased", "<Order><OrderLines><OrderLine MinLineStatus='3200'><Extn ExtnESOrderID='5500'/></OrderLine><OrderLine MinLineStatus='9000'><Extn ExtnESOrderID='5600'/></OrderLine></OrderLines></Order>", true, null),
				Arguments.of("TWCCIsAllBOSSandBOPISLinesAreReleased", "<Order><OrderLines><OrderLine MinLineStatus='3200'><Extn ExtnESOrderID='5501'/></OrderLine></OrderLines></Order>", false, null),
				// the return's sales order (from getOrderList) is a ship-to-store order whose fifth notice went out
				Arguments.of("TWCCFifthEmailNotificationNotSent", "<Order DerivedFromOrderHeaderKey='OHK1'/>", false, null),
				Arguments.of("TWCCFifthEmailNotificationNotSent", "<Order/>", true, null),
				// the last BOSS invoice by its number is INV2; the order is fully invoiced
				Arguments.of("TWCCIsBOSSOrderhaveInvSplit", "<InvoiceDetail><InvoiceHeader OrderHeaderKey='OHK1' OrderInvoiceKey='INV2'/></InvoiceDetail>", true, null),
				Arguments.of("TWCCIsBOSSOrderhaveInvSplit", "<InvoiceDetail><InvoiceHeader OrderHeaderKey='OHK1' OrderInvoiceKey='INV1'/></InvoiceDetail>", false, null));
	}

	/**
	 * The display name joins the condition class and the expected result, so a failure points at
	 * the row.
	 */
	@ParameterizedTest(name = "{0} {2}")
	@MethodSource("cases")
	void condition(String condition, String xml, boolean expected, String[] properties) throws Throwable {
		// The condition name is used as the file prefix, keeping each row's input apart in the
		// shared directory.
		Path input = Files.createTempFile(dir, condition, ".xml");
		Files.writeString(input, xml);
		// Argument order for Host.run: target class, method, input file, host directory, then any
		// properties.
		List<String> args = new ArrayList<String>(List.of(getClass().getPackageName() + "." + condition, "evaluateCondition", input.toString(), HOST));
		// Rows with no properties carry null; List.of would throw on a null array, so the guard is
		// needed.
		if (properties != null) {
			args.addAll(List.of(properties));
		}
		// The expected boolean is boxed, so the condition's result must be a Boolean for equals to
		// hold.
		assertEquals(expected, Host.run(args.toArray(new String[0])));
	}
}
