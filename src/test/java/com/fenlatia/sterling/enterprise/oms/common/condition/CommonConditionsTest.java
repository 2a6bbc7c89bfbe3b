/*
 * Checks two conditions. IsObjPresentInEnv looks for the value of the attribute named by OBJ_NAME
 * among the transaction values. ExportData is true when EXPORT_DATA is Y, false when it is N, and
 * with no such property it reads the host property LOG_EXPORT_DATA.
 */
package com.fenlatia.sterling.enterprise.oms.common.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import standin.Host;

class CommonConditionsTest {

	static final String D = "src/test/resources/fsched/condition/";

	@Test
	void objectSetEarlierInTheTransactionIsFound() throws Throwable {
		// Arguments that start with Txn. become transaction values: a key for Y100 matches OrderNo
		// Y100 and gives true, while a key for Y200 gives false.
		assertEquals(true, Host.run(IsObjPresentInEnv.class.getName(), "evaluateCondition", D + "order.xml", "OBJ_NAME=OrderNo",
				"OrderNo=Y100", "Txn.ENV_KEY_PREFIX_Y100=Y100"));
		assertEquals(false, Host.run(IsObjPresentInEnv.class.getName(), "evaluateCondition", D + "order.xml", "OBJ_NAME=OrderNo",
				"OrderNo=Y100", "Txn.ENV_KEY_PREFIX_Y200=Y200", "SET_IN_ENV=Y"));
	}

	@Test
	void dataIsExportedWhenTheHostOrTheConditionSaysSo() throws Throwable {
		// With no EXPORT_DATA property, the answer comes from a getProperty call for
		// LOG_EXPORT_DATA against the misc folder.
		assertEquals(true, Host.run(ExportData.class.getName(), "evaluateCondition", D + "order.xml", "src/test/resources/fsched/misc"));
		assertEquals("LOG_EXPORT_DATA", com.yantra.yfc.dom.YFCDocument.getDocumentFor(Host.calls("getProperty").get(0)).getDocumentElement().getAttribute("PropertyName"));
		assertEquals(false, Host.run(ExportData.class.getName(), "evaluateCondition", D + "order.xml", "EXPORT_DATA=N"));
		assertEquals(true, Host.run(ExportData.class.getName(), "evaluateCondition", D + "order.xml", "EXPORT_DATA=Y"));
	}
}
