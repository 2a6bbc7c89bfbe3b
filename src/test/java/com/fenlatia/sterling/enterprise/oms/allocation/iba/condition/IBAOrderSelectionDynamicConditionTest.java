/*
 * Checks that the IBA order-selection condition is true for the order line in the resource file
 * when the PriorityNumberRange property is 1-5, and false when it is 4-9. The line's priority
 * therefore lies in the first range but not in the second.
 */
package com.fenlatia.sterling.enterprise.oms.allocation.iba.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;

class IBAOrderSelectionDynamicConditionTest {

	static final String D = "src/test/resources/fsched/misc/iba/";

	@Test
	void orderIsSelectedOnlyWithinThePriorityRange() throws Throwable {
		String c = IBAOrderSelectionDynamicCondition.class.getName();
		// The trailing name=value strings are passed to the condition as its properties.
		assertEquals(true, Host.run(c, "evaluateCondition", D + "orderline.xml", D, "PriorityNumberRange=1-5", "EnterpriseCode=FENLATIA_CAN_ENT"));
		assertEquals(false, Host.run(c, "evaluateCondition", D + "orderline.xml", D, "PriorityNumberRange=4-9", "EnterpriseCode=FENLATIA_CAN_ENT"));
	}
}
