/*
 * Runs the e-commerce RTAM agent in three running modes, each chosen by its own criteria file with
 * its own host folder, and checks what it updates and publishes. Activity mode works out
 * availability from the folder's supply and demand. Quick mode republishes stored alerts, and full
 * mode creates one alert per item from bulk supply. A full run with no rows still records a
 * COMPLETED sequence status, and a criteria file without a running mode fails.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCException;
import org.junit.jupiter.api.Test;

import standin.Host;

class CustomEcommRTAMTest {

	static final String D = "src/test/resources/fsched/rtam/";

	static YFCElement call(String name, int i) {
		return YFCDocument.getDocumentFor(Host.calls(name).get(i)).getDocumentElement();
	}

	/**
	 * Runs the agent method with a criteria file and a host folder under the rtam folder, and
	 * returns its job list.
	 */
	static List<?> agent(String criteria, String host) throws Throwable {
		return (List<?>) Host.run(CustomEcommRTAM.class.getName(), "agent", D + criteria, D + host);
	}

	@Test
	void activityTriggerPublishesTheNetAvailabilityOfTheDatabase() throws Throwable {
		// One activity trigger gives one job; alert row AK1 is updated with onhand 4.0 and alert
		// level 3.
		assertEquals(1, agent("criteria1.xml", "activity").size());
		YFCElement alert = call("UpdateRTAMInventoryAlerts", 0);
		assertEquals("AK1", alert.getAttribute("RTAMInventoryAlertsKey"));
		assertEquals("4.0", alert.getAttribute("OnhandQuantity"));
		assertEquals("3", alert.getAttribute("AlertLevel"));
		YFCElement published = call("PublishCustomRTAMInventoryAlertActivityBased", 0);
		// onhand supply 10 at node 46 less the 4 of e-com demand
		assertEquals("6.0", published.getAttribute("OnhandAvailableQuantity"));
		assertEquals("7.0", published.getAttribute("FutureAvailableQuantity"));
		assertEquals("2030-02-15", published.getAttribute("FutureAvailableDate"));
		assertEquals("FENLATIA_CAN", published.getChildElement("Item").getAttribute("OrganizationCode"));
		assertEquals("0123", published.getChildElement("Item").getChildElement("ItemAliasList").getChildElement("ItemAlias").getAttribute("AliasValue"));
		// The trigger row TR1 that started the run is marked processed.
		assertEquals("Y", call("UpdateRTAMTrigger", 0).getAttribute("IsProcessed"));
		assertEquals("TR1", call("UpdateRTAMTrigger", 0).getAttribute("RTAMTriggerKey"));
	}

	@Test
	void quickSyncRepublishesTheStoredAlerts() throws Throwable {
		// Quick sync gives one job, which republishes the quantities and dates of stored alert AK7
		// and updates that row.
		assertEquals(1, agent("criteria2.xml", "quick").size());
		YFCElement published = call("PublishCustomRTAMInventoryAlert", 0);
		assertEquals("5.0", published.getAttribute("OnhandAvailableQuantity"));
		assertEquals("2030-01-01", published.getAttribute("OnhandAvailableDate"));
		assertEquals("REALTIME_ONHAND", published.getAttribute("AlertType"));
		assertEquals("2.0", published.getAttribute("FutureAvailableQuantity"));
		assertEquals("AK7", call("UpdateRTAMInventoryAlerts", 0).getAttribute("RTAMInventoryAlertsKey"));
	}

	@Test
	void fullSyncTakesTheBulkSupplyAndStockedAlertItemsOfTheDatabase() throws Throwable {
		// Two items in the full folder give two jobs, one created alert for each in item order,
		// and one publish per item.
		assertEquals(2, agent("criteria3.xml", "full").size());
		assertEquals("ITEM1", call("CreateRTAMInventoryAlerts", 0).getAttribute("ItemID"));
		assertEquals("ITEM2", call("CreateRTAMInventoryAlerts", 1).getAttribute("ItemID"));
		assertEquals("4.0", call("PublishCustomRTAMInventoryAlert", 0).getAttribute("OnhandAvailableQuantity"));
		assertEquals(2, Host.calls("PublishCustomRTAMInventoryAlert").size());
	}

	@Test
	void fullSyncWithNothingToSyncCompletesTheRun() throws Throwable {
		// no host folder: no rows
		assertEquals(0, agent("criteria3.xml", "none").size());
		// Only the last status call is checked, so earlier status rows from the same run do not
		// matter.
		int n = Host.calls("CreateAgentsSequenceStatus").size();
		assertEquals("COMPLETED", call("CreateAgentsSequenceStatus", n - 1).getAttribute("Status"));
	}

	@Test
	void runningModeMustBeConfigured() {
		// The exception message is matched in full, so any change to its wording breaks this test.
		YFCException e = assertThrows(YFCException.class, () -> agent("criteria-no-mode.xml", "quick"));
		assertEquals("In CustomEcommRTAM RunningMode Not Configured", e.getMessage());
	}
}
