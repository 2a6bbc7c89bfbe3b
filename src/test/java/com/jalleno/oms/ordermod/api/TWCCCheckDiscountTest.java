/*
 * Runs TWCCCheckDiscount.checkDiscount through Host.run on XML order files and checks two
 * outcomes. An order it accepts comes back unchanged. An order it rejects throws a YFSException
 * with error code "Discount Failed".
 */
package com.jalleno.oms.ordermod.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfc.dom.YFCDocument;
import java.nio.file.Files;
import java.nio.file.Paths;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCCheckDiscountTest {

	private static final String C = TWCCCheckDiscount.class.getName();

	@Test
	void validLinesAndShippingDiscountGiveTheOrderUnchanged() throws Throwable {
		String in = "src/test/resources/own/discount-valid.xml";
		// The returned Document is cast directly, so a run that returns anything other than a
		// Document fails here before any comparison.
		Document out = (Document) Host.run(C, "checkDiscount", in);
		// Both sides go through YFCDocument and getString, so the file and the output are compared
		// as serialized text rather than as DOM objects. Any attribute or element the check adds
		// or drops breaks equality.
		assertEquals(YFCDocument.parse(new String(Files.readAllBytes(Paths.get(in)))).getString(),
				YFCDocument.getDocumentFor(out).getString());
	}

	@Test
	void aNegativeLineTotalFailsTheDiscount() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(C, "checkDiscount", "src/test/resources/own/discount-negative-line.xml"));
		assertEquals("Discount Failed", e.getErrorCode());
	}

	@Test
	void aShippingDiscountListedBeforeASmallerShippingChargeFailsTheDiscount() {
		// The amounts alone do not decide this case: a shipping discount placed ahead of a smaller
		// shipping charge is enough to fail.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(C, "checkDiscount", "src/test/resources/own/discount-before-shipping.xml"));
		assertEquals("Discount Failed", e.getErrorCode());
	}
}
