/*
 * Checks that TWCCValidateAttribute accepts an order whose only address is a bill-to and refuses
 * one with no address, calling evaluateCondition without a host directory.
 */
package com.jalleno.oms.common.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCValidateAttributeTest {

	@Test
	void trueWithABillToAddressFalseWithNoAddress() throws Throwable {
		String c = TWCCValidateAttribute.class.getName();
		assertEquals(true, Host.run(c, "evaluateCondition", "src/test/resources/jalleno/order/bill-to-only.xml"));
		assertEquals(false, Host.run(c, "evaluateCondition", "src/test/resources/jalleno/order/no-address.xml"));
	}
}
