/*
 * Tests the work-order visibility agent by calling its agent method with the criteria file and one
 * of three host directories. The agent returns a list of job documents, and the rows they hold
 * lead to messages posted to FenlatiaPostWorkOrderVisiblityToJestaSync. The tests read these
 * messages back in post order.
 */
package com.fenlatia.sterling.enterprise.oms.repackage.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class FenlatiaWorkOrderVisiblityAgentTest {

	@Test
	void eachUnprocessedRowPostsAWorkOrderVisibilityMessage() throws Throwable {
		List<?> jobs = (List<?>) Host.run(FenlatiaWorkOrderVisiblityAgent.class.getName(), "agent",
				"src/test/resources/frelease/agent-criteria.xml", "src/test/resources/frelease/wo-agent");
		// The wo-agent data must yield one job document holding two Record rows.
		assertEquals(1, jobs.size());
		assertEquals(2, YFCDocument.getDocumentFor((Document) jobs.get(0)).getElementsByTagName("Record").getLength());
		List<Document> posted = Host.calls("FenlatiaPostWorkOrderVisiblityToJestaSync");
		assertEquals(2, posted.size());
		// Messages are expected in row order, so posted.get(i) must match orderNos[i].
		String[] orderNos = { "TO50010001", "TO50010002" };
		for (int i = 0; i < 2; i++) {
			YFCElement order = YFCDocument.getDocumentFor(posted.get(i)).getDocumentElement();
			assertEquals(orderNos[i], order.getAttribute("OrderNo"));
			assertEquals("D", order.getAttribute("Action"));
			assertEquals("9001", order.getChildElement("Extn").getAttribute("ExtnCustomerDCNo"));
			StringBuilder lines = new StringBuilder();
			for (YFCElement line : order.getChildElement("OrderLines").getChildren("OrderLine")) {
				// Each line adds its action and then its quantity with no separator. The two lines
				// must read DI0 and PQ2.00, in document order.
				lines.append(line.getAttribute("Action")).append(line.getAttribute("OrderedQty")).append(' ');
			}
			assertEquals("DI0 PQ2.00", lines.toString().trim());
		}
	}

	@Test
	void updateOfAConversionSendsANewLineAsAnAddedItem() throws Throwable {
		// With the convert host data, both posted messages must show action AI on their first
		// line.
		Host.run(FenlatiaWorkOrderVisiblityAgent.class.getName(), "agent",
				"src/test/resources/frelease/agent-criteria.xml", "src/test/resources/frelease/wo-agent-convert");
		List<Document> posted = Host.calls("FenlatiaPostWorkOrderVisiblityToJestaSync");
		assertEquals(2, posted.size());
		for (Document message : posted) {
			YFCElement line = YFCDocument.getDocumentFor(message).getDocumentElement().getChildElement("OrderLines").getChildElement("OrderLine");
			assertEquals("AI", line.getAttribute("Action"));
		}
	}

	@Test
	void rowWithAnOrderNumberShorterThanTenCharactersIsPosted() throws Throwable {
		// The five-character order number TO501 must be posted unchanged, as the only message.
		Host.run(FenlatiaWorkOrderVisiblityAgent.class.getName(), "agent",
				"src/test/resources/frelease/agent-criteria.xml", "src/test/resources/frelease/wo-agent-short");
		List<Document> posted = Host.calls("FenlatiaPostWorkOrderVisiblityToJestaSync");
		assertEquals(1, posted.size());
		assertEquals("TO501", YFCDocument.getDocumentFor(posted.get(0)).getDocumentElement().getAttribute("OrderNo"));
	}
}
