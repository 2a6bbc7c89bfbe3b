/*
 * Runs the Hong Kong versions of the demand-order classes on the same resource files as the
 * Canadian test. It checks the places where the enterprise matters: the allocation rule, the line
 * fulfillment type, and the organization or enterprise code used for item and order lookups. The
 * change test reuses the Canadian assertChangedOrder, so both versions must produce the same
 * changed order.
 */
package com.fenlatia.sterling.enterprise.oms.hkg.order.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class HkgDemandOrderApisTest {

	static final String DIR = "src/test/resources/fdemand/can/";

	/**
	 * Unlike the Canadian helper, this one always reads the first call made to the API.
	 */
	static YFCElement sent(String api) {
		return YFCDocument.getDocumentFor(Host.calls(api).get(0)).getDocumentElement();
	}

	@Test
	void draftOrderIsConfirmedWithHongKongRules() throws Throwable {
		Host.run(ConfirmDraftDemandOrderInput.class.getName(), "confirmDraftDemandOrderInput", DIR + "confirm/draft.xml", DIR + "confirm");
		YFCElement order = sent("changeOrder");
		assertEquals("HK_E_SCH_D", order.getAttribute("AllocationRuleID"));
		assertEquals("FENLATIA_HKG_ENT_FT01", order.getElementsByTagName("OrderLine").item(0).getAttribute("FulfillmentType"));
		assertEquals("UPS", order.getChildElement("Extn").getAttribute("ExtnShipVia"));
		// The item lookup goes through the FenlatiaEntGetItemListSync service with the Hong Kong
		// organization code.
		assertEquals("FENLATIA_HKG", sent("FenlatiaEntGetItemListSync").getAttribute("OrganizationCode"));
		assertEquals("OH7", sent("confirmDraftOrder").getAttribute("OrderHeaderKey"));
	}

	@Test
	void changeInputTakesTheStoredLineAndEarlierDates() throws Throwable {
		Host.run(PrepareDemandOrderChangeInput.class.getName(), "prepareDemandOrderChangeInput", DIR + "change/change.xml", DIR + "change");
		// The stored order is looked up under the Hong Kong enterprise code before the shared
		// checks run.
		assertEquals("FENLATIA_HKG_ENT", sent("FenlatiaEntGetOrderListSync").getAttribute("EnterpriseCode"));
		com.fenlatia.sterling.enterprise.oms.can.order.api.DemandOrderApisTest.assertChangedOrder(true);
	}

	@Test
	void completedOrderIsNotChanged() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(PrepareDemandOrderChangeInput.class.getName(), "prepareDemandOrderChangeInput", DIR + "change/change.xml", DIR + "completed"));
		assertEquals("EXTNYFS10137", e.getErrorCode());
		// The refusal comes before any changeOrder is sent.
		assertEquals(0, Host.calls("changeOrder").size());
	}

	@Test
	void draftOrderListIsAskedForHongKong() throws Throwable {
		Document out = (Document) Host.run(PrepareGetOrderListInput.class.getName(), "prepareGetOrderListInput", DIR + "task.xml");
		// The order-list input gets the Hong Kong enterprise code from the task document alone.
		assertEquals("FENLATIA_HKG_ENT", out.getDocumentElement().getAttribute("EnterpriseCode"));
	}
}
