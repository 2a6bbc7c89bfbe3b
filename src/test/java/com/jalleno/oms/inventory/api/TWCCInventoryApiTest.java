/*
 * Covers inventory adjustment and sync. An adjustment is applied when it is newer than the node's
 * last sync time and dropped when older. A node's adjustment server is suspended and resumed
 * through modifyServer. The node's sync timestamp is updated when a record exists and created when
 * none does.
 */
package com.jalleno.oms.inventory.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class TWCCInventoryApiTest {

	static final String DATA = "src/test/resources/jcus/inventory/";

	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	@Test
	void anAdjustmentNewerThanTheNodeSyncIsApplied() throws Throwable {
		// The node's last sync time is read through TWCCgetTimeStamp by ShipNode, and
		// adjustInventory receives the item of the newer adjustment.
		Host.run(TWCCInventoryAdjAPI.class.getName(), "checkUpdateInvAdj", DATA + "adjust-newer.xml", DATA + "adj");
		assertEquals("DC1", root(Host.calls("TWCCgetTimeStamp").get(0)).getAttribute("ShipNode"));
		assertEquals("100200", root(Host.calls("adjustInventory").get(0)).getChildElement("Item").getAttribute("ItemID"));
	}

	@Test
	void anAdjustmentOlderThanTheNodeSyncIsDropped() throws Throwable {
		Host.run(TWCCInventoryAdjAPI.class.getName(), "checkUpdateInvAdj", DATA + "adjust-older.xml", DATA + "adj");
		assertTrue(Host.calls("adjustInventory").isEmpty());
	}

	@Test
	void theAdjustmentServerOfTheNodeIsSuspendedAndResumed() throws Throwable {
		// Each pair is a method and the Action it must send. The property maps node DC1 to its
		// server name, which resolves to id SRV-1. The size check of 1 in both iterations only
		// holds if each Host.run starts a fresh call record.
		for (String[] c : new String[][] { { "suspendServer", "Suspend" }, { "resumeServer", "Resume" } }) {
			Host.run(TWCCInventorySyncAPI.class.getName(), c[0], DATA + "node.xml", DATA + "servers", "AdjustmentServerNames_DC1=TWCCAdjServerDC1");
			assertEquals(1, Host.calls("modifyServer").size(), c[0]);
			YFCElement server = root(Host.calls("modifyServer").get(0));
			assertEquals("SRV-1", server.getAttribute("Id"), c[0]);
			assertEquals(c[1], server.getAttribute("Action"), c[0]);
		}
	}

	@Test
	void aNewerSyncUpdatesTheNodesTimestamp() throws Throwable {
		// With an older stored time, the existing record K1 is updated through TWCCUpdateTimeStamp
		// with the input's time.
		Host.run(TWCCInventorySyncAPI.class.getName(), "createInvSyncTimeStamp", DATA + "node.xml", DATA + "ts-older");
		YFCElement update = root(Host.calls("TWCCUpdateTimeStamp").get(0));
		assertEquals("K1", update.getAttribute("InvSyncTimeKey"));
		assertEquals("2026-12-10T10:00:00", update.getAttribute("SyncTimeStamp"));
	}

	@Test
	void aNodeWithoutTimestampGetsOne() throws Throwable {
		// With no stored record no update is made; a new record is written through
		// TWCCsetTimeStamp instead.
		Host.run(TWCCInventorySyncAPI.class.getName(), "createInvSyncTimeStamp", DATA + "node.xml", DATA + "ts-none");
		assertTrue(Host.calls("TWCCUpdateTimeStamp").isEmpty());
		assertEquals("2026-12-10T10:00:00", root(Host.calls("TWCCsetTimeStamp").get(0)).getAttribute("SyncTimeStamp"));
	}
}
