/*
 * Runs verifyAddressWithAVS against two fixtures, one answering with a verified address and one
 * answering with a SOAP fault, and reads the PersonInfo element of the result. On success the
 * output merges the AVS address with the input's name and contact fields. On a fault, an exception
 * record goes to createException and the address comes back marked as not verified.
 */
package com.jalleno.oms.avs.userexit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCAddressValidationServiceUETest {

	static final String DATA = "src/test/resources/jcus/avs/";

	/**
	 * Returns null when the root has no PersonInfo child, so the later getAttribute calls would
	 * then fail with a NullPointerException.
	 */
	static YFCElement personInfo(Object out) {
		return YFCDocument.getDocumentFor((Document) out).getDocumentElement().getChildElement("PersonInfo");
	}

	@Test
	void theVerifiedAddressKeepsTheNamesAndContactsOfTheInput() throws Throwable {
		YFCElement p = personInfo(Host.run(TWCCAddressValidationServiceUE.class.getName(), "verifyAddressWithAVS", DATA + "address.xml", DATA + "host-ok"));
		// The zip code comes from the AVS answer, while first name, phone and e-mail come from
		// address.xml.
		assertEquals("30301-1234", p.getAttribute("ZipCode"));
		assertEquals("Ann", p.getAttribute("FirstName"));
		assertEquals("4045550100", p.getAttribute("DayPhone"));
		assertEquals("ann@example.com", p.getAttribute("EMailID"));
	}

	@Test
	void aSoapFaultRaisesTheAlertAndAnswersAvsDown() throws Throwable {
		Object out = Host.run(TWCCAddressValidationServiceUE.class.getName(), "verifyAddressWithAVS", DATA + "address.xml", DATA + "host-fault");
		YFCElement inbox = YFCDocument.getDocumentFor(Host.calls("createException").get(0)).getDocumentElement();
		assertEquals("soap:Server", inbox.getAttribute("ExceptionType"));
		// The description is the fault reason with "ErrorReason : " in front.
		assertEquals("ErrorReason : AVS timed out", inbox.getAttribute("Description"));
		assertEquals("TWCC_AVS_FAILURE_ALERT_QUEUE", inbox.getAttribute("QueueId"));
		assertEquals("AVS_DOWN", personInfo(out).getAttribute("AVSReturnCode"));
		assertEquals("N", personInfo(out).getAttribute("IsAddressVerified"));
	}
}
