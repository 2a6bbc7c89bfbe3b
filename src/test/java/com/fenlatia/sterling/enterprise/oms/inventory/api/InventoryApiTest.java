/*
 * Tests the inventory APIs: ATP details from the graph, the adjustment check, suspending and
 * resuming adjustment servers, the sync timestamp, the loaded-inventory sync, the reschedule
 * trigger on an inventory change, and a stock adjustment that takes its reason from a common code.
 * Each test runs one method on an input under fsched/inv or misc/ue-misc, with a folder of stored
 * lookup answers, then reads back the calls the method made.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class InventoryApiTest {

	static final String D = "src/test/resources/fsched/inv/";

	static YFCElement call(String name, int i) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(i)).getDocumentElement();
	}

	@Test
	void inventoryGraphGivesTheRunningNetAvailability() throws Throwable {
		// Available accumulates across the ATP rows: 6.0 then 8.0, and the second row's
		// NetAvailablity of 2 is the step between them; the attribute name is spelled as the code
		// writes it.
		Document out = (Document) Host.run(FenlatiaEntInventoryGraph.class.getName(), "getATPDetails", D + "item.xml", D);
		YFCNodeList<YFCElement> atp = YFCDocument.getDocumentFor(out).getDocumentElement().getElementsByTagName("AvailableToPromiseInventory");
		assertEquals("6.0", atp.item(0).getAttribute("Available"));
		assertEquals("8.0", atp.item(1).getAttribute("Available"));
		assertEquals("2", atp.item(1).getAttribute("NetAvailablity"));
	}

	@Test
	void adjustmentWithAReasonIsPassedOn() throws Throwable {
		// An adjustment that carries a reason goes on to adjustInventory with reason DAMAGED under
		// Item.
		Host.run(InventoryAdjAPI.class.getName(), "checkUpdateInvAdj", D + "adjustment.xml");
		assertEquals("DAMAGED", call("adjustInventory", 0).getChildElement("Item").getAttribute("ReasonCode"));
	}

	@Test
	void adjustmentOfAWmsItemWithoutReasonIsRefused() {
		// A WMS item without a reason is refused with EXTNCARE005005 before adjustInventory is
		// called.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(InventoryAdjAPI.class.getName(), "checkUpdateInvAdj", D + "adjustment-wms.xml"));
		assertEquals("EXTNCARE005005", e.getErrorCode());
		assertEquals(0, Host.calls("adjustInventory").size());
	}

	@Test
	void adjustmentServersAreSuspended() throws Throwable {
		// The server names come as one semicolon-separated property; each name maps to an Id in
		// the folder, A1 and B1, and each gets a Suspend call in the listed order.
		Host.run(InventorySyncAPI.class.getName(), "suspendServer", D + "sync.xml", D, "AdjustmentServerNames=AdjServerA;AdjServerB");
		assertEquals(2, Host.calls("modifyServer").size());
		assertEquals("A1", call("modifyServer", 0).getAttribute("Id"));
		assertEquals("B1", call("modifyServer", 1).getAttribute("Id"));
		assertEquals("Suspend", call("modifyServer", 1).getAttribute("Action"));
	}

	@Test
	void serversOfTheSyncedOrganizationAreResumed() throws Throwable {
		// The organization comes from the transaction value, and the property named after that
		// organization gives the server, so only AdjServerB, Id B1, is resumed.
		Host.run(InventorySyncAPI.class.getName(), "resumeServer", D + "sync.xml", D, "FENLATIA_CAN=AdjServerB",
				"Txn.ENTInventoryOrganizationCode=FENLATIA_CAN");
		assertEquals(1, Host.calls("modifyServer").size());
		assertEquals("B1", call("modifyServer", 0).getAttribute("Id"));
		assertEquals("Resume", call("modifyServer", 0).getAttribute("Action"));
	}

	@Test
	void newerSyncMovesTheNodesTimeStamp() throws Throwable {
		// The node's stored timestamp row T1 is moved to the sync time of the input.
		Host.run(InventorySyncAPI.class.getName(), "createInvSyncTimeStamp", D + "sync.xml", D);
		YFCElement update = call("FenlatiaUpdateTimeStampSync", 0);
		assertEquals("T1", update.getAttribute("InvSyncTimeKey"));
		assertEquals("2030-05-01T10:00:00", update.getAttribute("SyncTimeStamp"));
	}

	@Test
	void loadedInventoryIsSyncedForItsEnterprise() throws Throwable {
		Host.run(InventorySyncAPI.class.getName(), "checkSyncLoadedInventory", D + "sync.xml", D);
		assertEquals("DC46", call("syncLoadedInventory", 0).getAttribute("ShipNode"));
	}

	@Test
	void itemWithoutAnUnprocessedRescheduleTriggerGetsOne() throws Throwable {
		// HAT3 has no unprocessed trigger in the change folder, so one is created under its
		// enterprise.
		Host.run(InventoryChangeAPI.class.getName(), "inventoryChangeAPI", D + "change/hat.xml", D + "change");
		YFCElement trigger = call("FenlatiaEntIBCreateInventoryChangeRecordSync", 0);
		assertEquals("HAT3", trigger.getAttribute("ItemID"));
		assertEquals("FENLATIA_CAN_ENT", trigger.getAttribute("EnterpriseCode"));
		Host.run(InventoryChangeAPI.class.getName(), "inventoryChangeAPI", D + "change/shirt.xml", D + "change");
		// The count is zero after the shirt run even though the hat run made one call, so each
		// Host.run starts a fresh call list.
		assertEquals(0, Host.calls("FenlatiaEntIBCreateInventoryChangeRecordSync").size());
	}

	@Test
	void ebayAdjustmentTakesItsReasonFromTheCommonCode() throws Throwable {
		// The adjustment looks up the common code of type EBAY_STK_ADJ and returns its value as
		// ReasonCode on the output root.
		Document out = (Document) Host.run(FenlatiaEbayStockAdjustment.class.getName(), "inventorystockAdjustmentAPI",
				"src/test/resources/fsched/misc/ue-misc/supply.xml", "src/test/resources/fsched/misc/ue-misc");
		assertEquals("EBAY", out.getDocumentElement().getAttribute("ReasonCode"));
		assertEquals("EBAY_STK_ADJ", call("getCommonCodeList", 0).getAttribute("CodeType"));
	}
}
