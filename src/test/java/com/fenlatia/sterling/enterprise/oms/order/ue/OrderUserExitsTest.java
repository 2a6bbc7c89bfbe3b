/*
 * Runs the order user exits through Host, each on an input file under D and a fixture directory,
 * and checks the documents they return. Arguments prefixed with Txn. are passed with the run. In
 * the supply tests, the RELEASE.0001 value leads to a cross-dock common-code lookup and one supply
 * being dropped. Without it, no call is recorded at all.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class OrderUserExitsTest {

	static final String D = "src/test/resources/fsched/misc/";

	static YFCElement root(Object doc) {
		return YFCDocument.getDocumentFor((Document) doc).getDocumentElement();
	}

	@Test
	void backorderAlertsAreConsolidatedByOrder() throws Throwable {
		// A backorder alert gets a consolidation template whose Inbox has an empty OrderNo
		// attribute, while an alert of another kind gets no template.
		YFCElement inbox = root(Host.run(BeforeCreateExceptionUEImpl.class.getName(), "beforeCreateException", D + "ue-misc/inbox-backorder.xml", D + "ue-misc"));
		assertEquals("", inbox.getChildElement("ConsolidationTemplate").getChildElement("Inbox").getAttribute("OrderNo"));
		inbox = root(Host.run(BeforeCreateExceptionUEImpl.class.getName(), "beforeCreateException", D + "ue-misc/inbox-other.xml", D + "ue-misc"));
		assertNull(inbox.getChildElement("ConsolidationTemplate"));
	}

	@Test
	void releaseCannotUseSuppliesBeyondTheCrossDockLeadDays() throws Throwable {
		// Of three supplies, one is removed, leaving two with the first ETA 2000-01-01. The limit
		// comes from the CROSS_DOCK_CONFIG codes of FENLATIA_CAN_ENT.
		YFCElement item = root(Host.run(FenlatiaINVgetSupplyCorrectionsUE.class.getName(), "getSupplyCorrections", D + "supply-ue/supplies.xml",
				D + "supply-ue", "Txn.CUSTOM_CURRENT_TRANSACTION=RELEASE.0001"));
		YFCNodeList<YFCElement> supplies = item.getElementsByTagName("Supply");
		assertEquals(2, supplies.getLength());
		assertEquals("2000-01-01", supplies.item(0).getAttribute("ETA"));
		assertEquals("CROSS_DOCK_CONFIG", root(Host.calls("getCommonCodeList").get(0)).getAttribute("CodeType"));
		assertEquals("FENLATIA_CAN_ENT", root(Host.calls("getCommonCodeList").get(0)).getAttribute("OrganizationCode"));
	}

	@Test
	void inventoryInquiryKeepsAllSupplies() throws Throwable {
		YFCElement item = root(Host.run(FenlatiaINVgetSupplyCorrectionsUE.class.getName(), "getSupplyCorrections", D + "supply-ue/supplies.xml", D + "supply-ue"));
		assertEquals(3, item.getElementsByTagName("Supply").getLength());
		// Host.calls() with no name returns every recorded call, so this also shows that no lookup
		// is made.
		assertEquals(0, Host.calls().size());
	}

	@Test
	void changedLinesGetTheirCancelDateAsOrderDate() throws Throwable {
		// SourcingClassification is removed. Item 1 is the second OrderDate found anywhere in the
		// document, expected to be the Cancel Date with requested date 2030-03-01.
		YFCElement order = root(Host.run(FenlatiaYFSBeforeChangeOrderUEImpl.class.getName(), "beforeChangeOrder", D + "ue-misc/change-order.xml", D + "ue-misc"));
		assertNull(order.getAttribute("SourcingClassification"));
		YFCNodeList<YFCElement> dates = order.getElementsByTagName("OrderDate");
		assertEquals("Cancel Date", dates.item(1).getAttribute("DateTypeId"));
		assertEquals("2030-03-01", dates.item(1).getAttribute("RequestedDate"));
	}

	@Test
	void jestaOrderIsPreparedForCreate() throws Throwable {
		// A single Jesta fixture checks the header defaults, the Extn fields, the bill-to name,
		// and the first line's hold, fulfillment type, PO number, class and requested date.
		YFCElement order = root(Host.run(FenlatiaYFSBeforeCreateOrderUEImpl.class.getName(), "beforeCreateOrder", D + "create-ue/order.xml", D + "create-ue"));
		assertEquals("CA_E_SCH_D", order.getAttribute("AllocationRuleID"));
		assertEquals("02.3", order.getAttribute("PriorityCode"));
		assertEquals("02", order.getAttribute("LevelOfService"));
		assertEquals("Y", order.getAttribute("IsShipSingleNode"));
		YFCElement extn = order.getChildElement("Extn");
		assertEquals("2030-01-15", extn.getAttribute("ExtnSchedulingDate"));
		assertEquals("Y", extn.getAttribute("ExtnIsShipComplete"));
		assertEquals("CSR1", extn.getAttribute("ExtnCSR"));
		assertEquals("UPS", extn.getAttribute("ExtnShipVia"));
		assertEquals("Pack and Hold", extn.getAttribute("ExtnShipNow"));
		assertEquals("Bay Stores", order.getChildElement("PersonInfoBillTo").getAttribute("FirstName"));
		YFCElement line = order.getElementsByTagName("OrderLine").item(0);
		assertEquals("STYLE_HOLD", line.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
		assertEquals("02", line.getAttribute("FulfillmentType"));
		assertEquals("PO77", line.getAttribute("CustomerPONo"));
		assertEquals("TOPS", line.getChildElement("Extn").getAttribute("ExtnEnterpiseHierarchyClass"));
		assertEquals("2030-02-01", line.getChildElement("OrderDates").getChildElement("OrderDate").getAttribute("RequestedDate"));
	}

	@Test
	void repackageOrderWithoutAPriorityCodeGetsTheDefaultPriority() throws Throwable {
		YFCElement order = root(Host.run(FenlatiaYFSBeforeCreateOrderUEImpl.class.getName(), "beforeCreateOrder", D + "create-ue/order-repackage.xml", D + "create-ue"));
		// A repackage order without a priority code gets 01.01.01.01.
		assertEquals("01.01.01.01", order.getAttribute("PriorityCode"));
	}

	@Test
	void assemblyLineWhoseSkuHasNoSeparatorGetsTheRatioOfItsKitComponent() throws Throwable {
		YFCElement order = root(Host.run(FenlatiaYFSBeforeCreateOrderUEImpl.class.getName(), "beforeCreateOrder", D + "create-ue-kit/order-assembly.xml", D + "create-ue-kit"));
		YFCElement extn = order.getElementsByTagName("OrderLine").item(0).getChildElement("Extn");
		// Kit ratio is written as text with two decimals, while the pre-pack quantity is the whole
		// number 2.
		assertEquals("2.00", extn.getAttribute("ExtnKitRatio"));
		assertEquals("2", extn.getAttribute("EXTNPrePackQty"));
	}

	@Test
	void lineOfAHeldItemWithoutHoldTypesGetsTheStyleHold() throws Throwable {
		YFCElement order = root(Host.run(FenlatiaYFSBeforeCreateOrderUEImpl.class.getName(), "beforeCreateOrder", D + "create-ue/order-no-holds.xml", D + "create-ue"));
		YFCElement line = order.getElementsByTagName("OrderLine").item(0);
		assertEquals("STYLE_HOLD", line.getChildElement("OrderHoldTypes").getChildElement("OrderHoldType").getAttribute("HoldType"));
	}

	@Test
	void demandOrderChangeTakesPriorityDatesAndFulfillmentFromTheOrder() throws Throwable {
		// With Txn.DEMAND_ORDER_CHANGE_SERVICE=Y, the change takes priority 02.4, buyer BAY and
		// the scheduling date from the order. Both lines, CL2 included, get fulfillment type 02.
		YFCElement order = root(Host.run(FenlatiaYFSBeforeChangeOrderUEImpl.class.getName(), "beforeChangeOrder", D + "create-ue/demand-change.xml",
				D + "create-ue", "Txn.DEMAND_ORDER_CHANGE_SERVICE=Y"));
		assertEquals("02.4", order.getAttribute("PriorityCode"));
		assertEquals("BAY", order.getAttribute("BuyerOrganizationCode"));
		assertEquals("2030-01-15", order.getChildElement("Extn").getAttribute("ExtnSchedulingDate"));
		YFCNodeList<YFCElement> lines = order.getElementsByTagName("OrderLine");
		assertEquals(2, lines.getLength());
		assertEquals("02", lines.item(0).getAttribute("FulfillmentType"));
		assertEquals("CL2", lines.item(1).getAttribute("OrderLineKey"));
		assertEquals("02", lines.item(1).getAttribute("FulfillmentType"));
	}
}
