package com.fenlatia.sterling.enterprise.oms.order.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.Host;

class OrderConditionsTest {

	static final String D = "src/test/resources/fsched/condition/";

	/**
	 * The columns are the class name in this package, the input file and the host folder under D,
	 * and the expected result.
	 */
	@ParameterizedTest
	@CsvSource({
		// the receiving node is one of the common code's nodes
		"CompareShipnodeAndReceivingNode, shipment.xml, compare, true",
		// or any later one
		"CompareShipnodeAndReceivingNode, shipment-second.xml, compare, true",
		// shipping to itself needs no receipt
		"CompareShipnodeAndReceivingNode, shipment-same-node.xml, compare, false",
		"FenlatiaIsBulkOrderCondition, order.xml, bulk-y, true",
		"FenlatiaIsBulkOrderCondition, order.xml, bulk-n, false",
		// cancel date long past, within the 24 hours of the common code
		"FenlatiaOrderNotReleasedCondition, order.xml, notreleased, true",
		// a line sent to node, 48 hours past its cancel date
		"FenlatiaOrderNotShippedCondition, order.xml, notshipped, true" })
	void evaluatesTheOrder(String condition, String input, String host, boolean expected) throws Throwable {
		// Every condition gets OrderHeaderKey=OHK100. The expected value is boxed to a Boolean, so
		// a condition that returns a String fails.
		Object result = Host.run(OrderConditionsTest.class.getPackageName() + "." + condition, "evaluateCondition", D + input, D + host,
				"OrderHeaderKey=OHK100");
		assertEquals(expected, result);
	}
}
