/*
 * Checks that raiseAddressFailedAlert sends the address to exactly one of two alert services. It
 * uses the service paired with the order's enterprise in the key=value argument, or
 * TWCCRaiseAVSAlert when the input has no enterprise.
 */
package com.jalleno.oms.avs.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import org.junit.jupiter.api.Test;

import standin.Host;

class CAREC_AddressFailedAlertAPITest {

	static final String DATA = "src/test/resources/jcus/avs/";

	@Test
	void theAlertGoesToTheServiceOfTheEnterprise() throws Throwable {
		// The last argument pairs an enterprise code with the name of its alert service.
		Host.run(CAREC_AddressFailedAlertAPI.class.getName(), "raiseAddressFailedAlert", DATA + "address.xml", "CARTERS=TWCCCartersAVSAlert");
		assertEquals(1, Host.calls("TWCCCartersAVSAlert").size());
		assertEquals("1 main st", YFCDocument.getDocumentFor(Host.calls("TWCCCartersAVSAlert").get(0)).getDocumentElement().getAttribute("AddressLine1"));
		// The basic service must stay unused whenever the enterprise's own service is called.
		assertTrue(Host.calls("TWCCRaiseAVSAlert").isEmpty());
	}

	@Test
	void withoutEnterpriseTheBasicAlertServiceIsCalled() throws Throwable {
		Host.run(CAREC_AddressFailedAlertAPI.class.getName(), "raiseAddressFailedAlert", DATA + "address-no-enterprise.xml", "CARTERS=TWCCCartersAVSAlert");
		assertEquals(1, Host.calls("TWCCRaiseAVSAlert").size());
		assertTrue(Host.calls("TWCCCartersAVSAlert").isEmpty());
	}
}
