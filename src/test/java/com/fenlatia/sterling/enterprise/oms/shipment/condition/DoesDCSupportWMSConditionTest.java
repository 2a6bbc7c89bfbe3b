/*
 * Checks evaluateCondition on three ASN inputs against the shipment-codes fixture, and only the
 * shipment whose receiving node supports WMS yields true.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.Host;

class DoesDCSupportWMSConditionTest {

	@ParameterizedTest
	@CsvSource({
		"asn-shipment.xml, true",
		"asn-shipment-no-wms.xml, false",
		"asn-shipment-no-receiving-node.xml, false" })
	void anAsnGoesOnlyToAnotherNodeThatCanReceiveIt(String input, boolean expected) throws Throwable {
		// assertEquals boxes the expected boolean and compares with equals, so the condition must
		// return a Boolean and not the text "true".
		assertEquals(expected, Host.run(DoesDCSupportWMSCondition.class.getName(), "evaluateCondition",
				"src/test/resources/frelease/" + input, "src/test/resources/frelease/shipment-codes"));
	}
}
