/*
 * Checks that publishing an invoice stamps a SeqNo on it. The first run through Host yields 1.
 * After Host.reset, two calls that share one YFSEnvironment yield 2 on the second, so the counter
 * advances once per call within that environment.
 */
package com.jalleno.oms.invoice.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfs.japi.YFSEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCGetSAInvSeqNoTest {

	private static final String INPUT = "src/test/resources/db/invoice-seq/sterling-invoice.xml";

	@Test
	void theSequenceCountsFromOnePerDatabase() throws Throwable {
		Document first = (Document) Host.run(TWCCGetSAInvSeqNo.class.getName(), "publishInvoiceMsg", INPUT);
		assertEquals("1", first.getDocumentElement().getAttribute("SeqNo"));
		// a second call in one environment takes the sequence's next value
		Host.reset(null);
		YFSEnvironment env = Host.environment("admin", "TWCCGetSAInvSeqNo");
		// Both calls below receive the same parsed document; only the second result is checked.
		Document in = YFCDocument.getDocumentFor(Files.readString(Path.of(INPUT))).getDocument();
		new TWCCGetSAInvSeqNo().publishInvoiceMsg(env, in);
		assertEquals("2", new TWCCGetSAInvSeqNo().publishInvoiceMsg(env, in).getDocumentElement().getAttribute("SeqNo"));
	}
}
