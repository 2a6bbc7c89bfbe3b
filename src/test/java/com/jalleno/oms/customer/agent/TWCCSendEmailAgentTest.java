/*
 * Runs the email agent's task method on one task document against two host directories and
 * inspects the service calls it made. With the normal directory it reads order details by
 * OrderHeaderKey, posts the email with the ship-to address's email ID and registers completion of
 * the task queue entry. With the reship directory it posts no email and still registers completion
 * for the same order.
 */
package com.jalleno.oms.customer.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCSendEmailAgentTest {

	static final String DATA = "src/test/resources/jcus/customer/";

	/**
	 * Wraps a recorded call document so its root can be read with the YFC accessors.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	@Test
	void theEmailGoesToTheShipToAddressAndTheTaskIsClosed() throws Throwable {
		Host.run(TWCCSendEmailAgent.class.getName(), "task", DATA + "email-task.xml", DATA + "agent");
		assertEquals("OHK400", root(Host.calls("TWCCgetOrderDetailsExactTargetEmail").get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("ann@example.com", root(Host.calls("TWCCPostEmailMessageExactTarget").get(0)).getAttribute("CustomerEMailID"));
		assertEquals("TQ400", root(Host.calls("registerProcessCompletion").get(0)).getChildElement("CurrentTask").getAttribute("TaskQKey"));
	}

	@Test
	void aReshipOrderOnlyClosesTheTask() throws Throwable {
		Host.run(TWCCSendEmailAgent.class.getName(), "task", DATA + "email-task.xml", DATA + "agent-reship");
		assertTrue(Host.calls("TWCCPostEmailMessageExactTarget").isEmpty());
		assertEquals("OHK400", root(Host.calls("registerProcessCompletion").get(0)).getChildElement("CurrentTask").getAttribute("DataKey"));
	}
}
