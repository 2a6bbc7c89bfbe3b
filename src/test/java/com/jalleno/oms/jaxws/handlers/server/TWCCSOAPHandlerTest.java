/*
 * Captures System.err while the SOAP handler's handleMessage runs on a request fixture. It checks
 * that the log holds both the handler's banner text and the OrderStatusRequest body it received.
 */
package com.jalleno.oms.jaxws.handlers.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.Host;

class TWCCSOAPHandlerTest {

	@Test
	void logsTheBodyItReceivesOnTheEndpoint() throws Throwable {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			Host.run(TWCCSOAPHandler.class.getName(), "handleMessage", "src/test/resources/jcust/ws/request.xml");
		} finally {
			// Restoring System.err in finally keeps a failing run from leaving later tests writing
			// into this buffer.
			System.setErr(err);
		}
		String text = log.toString();
		assertTrue(text.contains("Received SOAPMessage/SOAPBody contents of") && text.contains("<OrderStatusRequest OrderNo=\"JCAR100\">"), text);
	}
}
