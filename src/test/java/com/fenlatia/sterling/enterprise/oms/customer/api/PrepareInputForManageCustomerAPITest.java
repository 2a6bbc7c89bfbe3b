/*
 * Tests the customer input preparer on two inputs. A new customer gets its missing Extn defaults
 * from two getCommonCodeList calls: the first made for the enterprise, the second asking for the
 * bol type. A store of a parent customer is re-keyed under the parent's ID and needs no lookup.
 */
package com.fenlatia.sterling.enterprise.oms.customer.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class PrepareInputForManageCustomerAPITest {

	static final String DIR = "src/test/resources/fdemand/customer/";

	/**
	 * Runs the preparer on one input from the customer folder, with the new folder's stored
	 * answers, and returns the root of the document it produces.
	 */
	static YFCElement run(String input) throws Throwable {
		Document out = (Document) Host.run(PrepareInputForManageCustomerAPI.class.getName(), "prepareInputForManageCustomer", DIR + input, DIR + "new");
		return YFCDocument.getDocumentFor(out).getDocumentElement();
	}

	@Test
	void newCustomerGetsTheMissingDefaultsFromCommonCodes() throws Throwable {
		YFCElement extn = run("new-customer.xml").getChildElement("Extn");
		assertEquals("SSCC", extn.getAttribute("ExtnPalletEPCType"));
		assertEquals("VICS", extn.getAttribute("ExtnBolType"));
		assertEquals("T1", extn.getAttribute("ExtnCartonType"));
		// Only two lookups are expected for three defaults, so each lookup is not tied to exactly
		// one attribute.
		assertEquals(2, Host.calls("getCommonCodeList").size());
		assertEquals("DEFAULT_BOL_TYPE", Host.calls("getCommonCodeList").get(1).getDocumentElement().getAttribute("CodeType"));
		assertEquals("FENLATIA_CAN_ENT", Host.calls("getCommonCodeList").get(0).getDocumentElement().getAttribute("CallingOrganizationCode"));
	}

	@Test
	void storeOfAParentCustomerIsKeyedUnderItsParent() throws Throwable {
		YFCElement customer = run("store.xml");
		// The customer ID, buyer organization code and buyer organization are all expected with
		// the parent prefix P1-.
		assertEquals("P1-C1", customer.getAttribute("CustomerID"));
		assertEquals("P1-BO7", customer.getAttribute("BuyerOrganizationCode"));
		assertEquals("P1-C1", customer.getChildElement("BuyerOrganization").getAttribute("OrganizationCode"));
		assertEquals("FENLATIA_CAN", customer.getChildElement("ParentCustomer").getAttribute("OrganizationCode"));
		// A store makes no common-code lookups at all.
		assertEquals(0, Host.calls("getCommonCodeList").size());
	}
}
