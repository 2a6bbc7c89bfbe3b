/*
 * Runs the short-action-line condition with only an input file and no host directory.
 * short-line.xml must evaluate to true and no-short.xml to false, and each result is compared
 * against the boxed CSV value.
 */
package com.fenlatia.sterling.enterprise.oms.po.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.Host;

class FenlatiaHasShortActionLinesTest {

	@ParameterizedTest
	@CsvSource({ "short-line.xml, true", "no-short.xml, false" })
	void trueOnlyForAnOrderWithAShortLine(String input, boolean expected) throws Throwable {
		assertEquals(expected, Host.run(FenlatiaHasShortActionLines.class.getName(), "evaluateCondition", "src/test/resources/fdemand/po/" + input));
	}
}
