package com.fenlatia.sterling.enterprise.oms.common.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;

class CommonConditionsTest {

	static final String D = "src/test/resources/fsched/condition/";

	@Test
	void objectSetEarlierInTheTransactionIsFound() throws Throwable {
		assertEquals(true, Host.run(IsObjPresentInEnv.class.getName(), "evaluateCondition", D + "order.xml", "OBJ_NAME=OrderNo",
				"OrderNo=Y100", "Txn.ENV_KEY_PREFIX_Y100=Y100"));
		assertEquals(false, Host.run(IsObjPresentInEnv.class.getName(), "evaluateCondition", D + "order.xml", "OBJ_NAME=OrderNo",
				"OrderNo=Y100", "Txn.ENV_KEY_PREFIX_Y200=Y200", "SET_IN_ENV=Y"));
	}
}
