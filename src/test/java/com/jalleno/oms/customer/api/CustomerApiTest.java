/*
 * Tests the customer APIs through Host: customer sync, linking guest orders, customer data
 * migration, profile management and ship-lane mapping. Each test builds its call with the run
 * helper. It then checks the returned document and the documents Host.calls lists per API, such as
 * getCustomerList, manageCustomer, getOrderList and changeOrder. Several pairs use the same input
 * with a different data directory, or with none, to show how the outcome depends on it.
 */
package com.jalleno.oms.customer.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class CustomerApiTest {

	static final String DATA = "src/test/resources/jcus/customer/";

	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Builds the Host.run arguments as class name, method, then the input under DATA. Each extra
	 * argument that contains = is passed through as a key=value parameter. Any other extra
	 * argument is a data directory and gets the DATA prefix, so "sync" becomes DATA + "sync". With
	 * no extra arguments, only the class, method and input are passed.
	 */
	static Document run(Class<?> type, String method, String input, String... rest) throws Throwable {
		List<String> args = new ArrayList<String>(Arrays.asList(type.getName(), method, DATA + input));
		for (String r : rest) {
			args.add(r.contains("=") ? r : DATA + r);
		}
		return (Document) Host.run(args.toArray(new String[0]));
	}

	@Test
	void anExistingDemandwareCustomerLendsItsIds() throws Throwable {
		Document out = run(TWCCCustomerSyncDemandware.class, "checkExistingCustomer", "sync-customer.xml", "sync");
		// The existing customer is looked up by external ID DW100, and its IDs are then copied
		// onto the returned document.
		assertEquals("DW100", root(Host.calls("getCustomerList").get(0)).getAttribute("ExternalCustomerID"));
		YFCElement contact = root(out).getChildElement("CustomerContactList").getChildElement("CustomerContact");
		assertEquals("C100", root(out).getAttribute("CustomerID"));
		assertEquals("CC100", contact.getAttribute("CustomerContactID"));
		YFCNodeList<YFCElement> addresses = contact.getElementsByTagName("CustomerAdditionalAddress");
		// Address IDs are checked by position, so A1 and A2 must come back in that order, and the
		// second one must be marked N as default bill-to.
		assertEquals("A1", addresses.item(0).getAttribute("CustomerAdditionalAddressID"));
		assertEquals("A2", addresses.item(1).getAttribute("CustomerAdditionalAddressID"));
		assertEquals("N", addresses.item(1).getAttribute("IsDefaultBillTo"));
	}

	@Test
	void theExistingAddressesOfTwoDefaultTypesAreNotImportedAgain() throws Throwable {
		Document out = run(TWCCCustomerSyncDemandware.class, "checkExistingCustomer", "sync-customer-two-defaults.xml", "sync");
		YFCElement contact = root(out).getChildElement("CustomerContactList").getChildElement("CustomerContact");
		YFCNodeList<YFCElement> addresses = contact.getElementsByTagName("CustomerAdditionalAddress");
		// With addresses of two default types already present, exactly two addresses remain, A1
		// and A2, so none is imported a second time.
		assertEquals(2, addresses.getLength());
		assertEquals("A1", addresses.item(0).getAttribute("CustomerAdditionalAddressID"));
		assertEquals("A2", addresses.item(1).getAttribute("CustomerAdditionalAddressID"));
	}

	@Test
	void aDemandwareCustomerWithoutExternalIdIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCCustomerSyncDemandware.class, "checkExistingCustomer", "sync-customer-no-id.xml", "sync"));
		// A customer with no external ID fails with error code YCM0002.
		assertEquals("YCM0002", e.getErrorCode());
	}

	@Test
	void theGuestOrderOfTheCustomerGetsItsBillToId() throws Throwable {
		run(TWCCLinkGuestUserOrderToCustomer.class, "linkOrderToCustomer", "link-customer.xml", "link");
		// The customer is read by key CK200 and its orders are searched by external customer ID
		// DW200 in Extn. changeOrder then sets BillToID C200 on order OHK200.
		assertEquals("CK200", root(Host.calls("getCustomerDetails").get(0)).getAttribute("CustomerKey"));
		assertEquals("DW200", root(Host.calls("getOrderList").get(0)).getChildElement("Extn").getAttribute("ExtnDWRECustomerID"));
		YFCElement change = root(Host.calls("changeOrder").get(0));
		assertEquals("OHK200", change.getAttribute("OrderHeaderKey"));
		assertEquals("C200", change.getAttribute("BillToID"));
	}

	@Test
	void aCustomerWithoutExternalIdLinksNoOrder() throws Throwable {
		// The input is the same as above but no data directory is passed, and the test expects
		// that no getOrderList call follows.
		run(TWCCLinkGuestUserOrderToCustomer.class, "linkOrderToCustomer", "link-customer.xml");
		assertTrue(Host.calls("getOrderList").isEmpty());
	}

	@Test
	void aMigratedCustomerUnknownToOmsIsCreated() throws Throwable {
		// manageCustomer must receive external ID DW300 and the contact's two PersonInfo entries
		// in the order the checks expect, and the order document gets BillToID C300 back.
		Document out = run(TWCCManageCustomerDataMigration.class, "manageCustomerProfile", "order-customer.xml", "migration");
		YFCElement customer = root(Host.calls("manageCustomer").get(0));
		assertEquals("DW300", customer.getAttribute("ExternalCustomerID"));
		YFCElement contact = customer.getChildElement("CustomerContactList").getChildElement("CustomerContact");
		assertEquals("bob@example.com", contact.getAttribute("EmailID"));
		YFCNodeList<YFCElement> persons = contact.getElementsByTagName("PersonInfo");
		assertEquals("Atlanta", persons.item(0).getAttribute("City"));
		assertEquals("Decatur", persons.item(1).getAttribute("City"));
		assertEquals("C300", root(out).getAttribute("BillToID"));
	}

	@Test
	void aMigratedCustomerOfAnOrderWithoutBillToIsCreatedWithItsShipTo() throws Throwable {
		// Without a bill-to, the contact gets one additional address, built from the ship-to and
		// marked as the default ship-to.
		Document out = run(TWCCManageCustomerDataMigration.class, "manageCustomerProfile", "order-customer-no-bill-to.xml", "migration");
		YFCElement contact = root(Host.calls("manageCustomer").get(0)).getChildElement("CustomerContactList").getChildElement("CustomerContact");
		YFCNodeList<YFCElement> addresses = contact.getElementsByTagName("CustomerAdditionalAddress");
		assertEquals(1, addresses.getLength());
		assertEquals("Y", addresses.item(0).getAttribute("IsDefaultShipTo"));
		assertEquals("Atlanta", addresses.item(0).getChildElement("PersonInfo").getAttribute("City"));
		assertEquals("C300", root(out).getAttribute("BillToID"));
	}

	@Test
	void anOrderWithoutExtnIsNotMigrated() throws Throwable {
		// When Extn is missing, no API is called and no BillToID is set on the returned order.
		Document out = run(TWCCManageCustomerDataMigration.class, "manageCustomerProfile", "order-no-extn.xml", "migration");
		assertTrue(Host.calls().isEmpty());
		assertEquals(null, root(out).getAttribute("BillToID"));
	}

	@Test
	void anOrderWithoutCustomerIdIsNotMigrated() throws Throwable {
		// A missing customer ID behaves like the missing Extn case: no calls are made and no
		// BillToID is set.
		Document out = run(TWCCManageCustomerDataMigration.class, "manageCustomerProfile", "order-no-customer-id.xml", "migration");
		assertTrue(Host.calls().isEmpty());
		assertEquals(null, root(out).getAttribute("BillToID"));
	}

	@Test
	void theProfileOfAKnownCustomerIsLookedUpInTheCustomerMaster() throws Throwable {
		// This uses the same order input as the migration test, but runs through
		// TWCCManageCustomerProfile with the profile data. The customer is found by a
		// getCustomerList call in the customer-master organization, and manageCustomer is never
		// called. The BillToID comes back as C301 instead of C300.
		Document out = run(TWCCManageCustomerProfile.class, "manageCustomerProfile", "order-customer.xml", "profile");
		assertEquals("CARTERS_CM", root(Host.calls("getCustomerList").get(0)).getAttribute("OrganizationCode"));
		assertTrue(Host.calls("manageCustomer").isEmpty());
		assertEquals("C301", root(out).getAttribute("BillToID"));
	}

	@Test
	void aShipToWithoutCityIsRefused() {
		// A ship-to without a city is refused with ShipToMandatoryError.
		YFSException e = assertThrows(YFSException.class, () -> run(TWCCManageCustomerProfile.class, "manageCustomerProfile", "order-shipto-no-city.xml", "profile"));
		assertEquals("ShipToMandatoryError", e.getErrorCode());
	}

	@Test
	void theDemandwareShipLaneBecomesTheLevelOfService() throws Throwable {
		// The ship lane is mapped through common codes of type TWCC_SHIP_LANE, which gives
		// LevelOfService SECOND_DAY.
		Document out = run(TWCCShipLaneFromDW.class, "manageShipLane", "shiplane-order.xml", "shiplane");
		assertEquals("TWCC_SHIP_LANE", root(Host.calls("getCommonCodeList").get(0)).getAttribute("CodeType"));
		assertEquals("SECOND_DAY", root(out).getAttribute("LevelOfService"));
	}

	@Test
	void anUnmappedShipLaneIsKept() throws Throwable {
		// Without the shiplane data directory, LevelOfService is expected to stay 2DAY rather than
		// become SECOND_DAY.
		Document out = run(TWCCShipLaneFromDW.class, "manageShipLane", "shiplane-order.xml");
		assertEquals("2DAY", root(out).getAttribute("LevelOfService"));
	}
}
