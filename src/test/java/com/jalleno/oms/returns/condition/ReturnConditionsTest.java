package com.jalleno.oms.returns.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.w3c.dom.Document;

import standin.Host;

class ReturnConditionsTest {

	/**
	 * A case's folder name is appended directly to this path, so the trailing slash is needed.
	 */
	static final String HOST = "src/test/resources/jret/conditions/";

	@TempDir
	static Path dir;

	// the return's details (getOrderDetails.1.xml) and, for TWCCIsOrderIntlOrInvoiced, its sales order's (getOrderDetails.2.xml)
	static Stream<Arguments> cases() {
		// Each row gives the condition class, the fixture folder, the key written into the input,
		// the expected result, and the key the last getOrderDetails request must carry; only
		// TWCCIsOrderIntlOrInvoiced ends on a sales order key.
		return Stream.of(
				Arguments.of("TWCCCheckExchangeOrderStatus", "exchanged-intl", "ROHK31", true, "ROHK31"),
				Arguments.of("TWCCCheckExchangeOrderStatus", "invoiced-domestic", "ROHK32", false, "ROHK32"),
				Arguments.of("TWCCCheckIfReturnOrderIsInvoiced", "invoiced-domestic", "ROHK32", true, "ROHK32"),
				Arguments.of("TWCCCheckIfReturnOrderIsInvoiced", "exchanged-intl", "ROHK31", false, "ROHK31"),
				Arguments.of("TWCCIsOrderIntlOrInvoiced", "exchanged-intl", "ROHK31", true, "SOHK31"),
				Arguments.of("TWCCIsOrderIntlOrInvoiced", "invoiced-domestic", "ROHK32", true, "SOHK32"),
				Arguments.of("TWCCIsOrderIntlOrInvoiced", "open-domestic", "ROHK33", false, "SOHK33"));
	}

	@ParameterizedTest(name = "{0} {1} {3}")
	@MethodSource("cases")
	void condition(String condition, String host, String returnKey, boolean expected, String lastOrderKey) throws Throwable {
		Path input = Files.createTempFile(dir, condition, ".xml");
		Files.writeString(input, "<Order OrderHeaderKey='" + returnKey + "'/>");
		assertEquals(expected, Host.run(getClass().getPackageName() + "." + condition, "evaluateCondition", input.toString(), HOST + host));
		List<Document> details = Host.calls("getOrderDetails");
		assertEquals(lastOrderKey, YFCDocument.getDocumentFor(details.get(details.size() - 1)).getDocumentElement().getAttribute("OrderHeaderKey"));
	}
}
