/*
 * Runs callWebService against a SOAP endpoint set up entirely through key=value properties, and
 * checks both sides of the exchange. It checks the answer parsed back into a Document. It also
 * checks the request the SOAP server recorded: the SOAPAction header, the HTTP Basic credentials
 * and the environment string placed in the body.
 */
package com.jalleno.oms.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.Host;
import standin.SoapServer;

class TWCCWebServiceUtilAPITest {

	@Test
	void postsTheInputWithActionAndAuthAndParsesTheAnswer() throws Throwable {
		// endPointURL sends the call to the SOAP server whose recorded requests are read back
		// below; the other properties shape the headers and body that are asserted.
		Document out = (Document) Host.run(TWCCWebServiceUtilAPI.class.getName(), "callWebService", "src/test/resources/jcust/ws/request.xml",
				"src/test/resources/jcust/ws", "endPointURL=standin:soap", "user=omsuser", "password=secret", "soapActionURL=urn:oms:",
				"soapActionOperation=getOrderStatus", "soapActionURI=http://oms.jalleno.com/env", "soapEnv=QA");
		assertEquals("Shipped", out.getDocumentElement().getAttribute("Status"));
		SoapServer.Request request = SoapServer.requests().get(0);
		// The action header is soapActionURL joined directly to soapActionOperation with no
		// separator: urn:oms: plus getOrderStatus.
		assertEquals("urn:oms:getOrderStatus", request.headers.get("SOAPAction").get(0));
		// Basic authentication carries the Base64 form of user and password joined by a colon.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("omsuser:secret".getBytes()), request.headers.get("Authorization").get(0));
		// The namespace wildcard finds the request element whatever prefix the envelope gives it;
		// envString must sit in the soapActionURI namespace and hold the soapEnv value.
		Element sent = (Element) request.body.getElementsByTagNameNS("*", "OrderStatusRequest").item(0);
		assertEquals("JCAR100", sent.getAttribute("OrderNo"));
		assertEquals("QA", sent.getElementsByTagNameNS("http://oms.jalleno.com/env", "envString").item(0).getTextContent());
	}
}
