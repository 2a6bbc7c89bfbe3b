/*
 * Checks the source system condition against one item message: with the argument
 * Txn.SourceSystem=PIP_ITEM_MASTER it returns TRUE, and without any argument it returns FALSE.
 */
package com.jalleno.oms.item.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCCheckSourceSystemConditionTest {

	private static final String ITEM = "src/test/resources/jpay/item/item.xml";

	@Test
	void itemMessageFromThePIPItemMasterMeetsTheCondition() throws Throwable {
		assertEquals(Boolean.TRUE, Host.run(TWCCCheckSourceSystemCondition.class.getName(), "evaluateCondition", ITEM, "Txn.SourceSystem=PIP_ITEM_MASTER"));
	}

	@Test
	void itemMessageWithoutASourceSystemDoesNot() throws Throwable {
		assertEquals(Boolean.FALSE, Host.run(TWCCCheckSourceSystemCondition.class.getName(), "evaluateCondition", ITEM));
	}
}
