/*
 * Runs the ASN condition against the same asn host data for two orders: asn-order.xml must give
 * true and asn-order-later.xml false. Each run must also make its getCommonCodeList lookup under
 * calling organization FENLATIA_CAN_ENT.
 */
package com.fenlatia.sterling.enterprise.oms.po.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.Host;

class FenlatiaHasASNCreatedTest {

	@ParameterizedTest
	@CsvSource({ "asn-order.xml, true", "asn-order-later.xml, false" })
	void trueWhenALineIsDueWithinTheAlertHours(String input, boolean expected) throws Throwable {
		assertEquals(expected, Host.run(FenlatiaHasASNCreated.class.getName(), "evaluateCondition", "src/test/resources/fdemand/po/" + input, "src/test/resources/fdemand/po/asn"));
		assertEquals("FENLATIA_CAN_ENT", Host.calls("getCommonCodeList").get(0).getDocumentElement().getAttribute("CallingOrganizationCode"));
	}
}
