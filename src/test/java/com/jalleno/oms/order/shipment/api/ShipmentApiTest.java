/*
 * Drives the shipment APIs, services, agents and user exits through Host and checks what they
 * return and what they call. The input and host files come from one shared folder. Some methods
 * read extra key=value settings such as VALID_STATUS or DELAY_IN_MINS. Failure cases assert the
 * YFSException error code and, where it matters, that no changing call was recorded. The WMS
 * cancel flow is covered in three steps: the cancel message is stored with a delay, the hold is
 * put and the lines are moved, and an agent later replays the message and resolves the hold.
 */
package com.jalleno.oms.order.shipment.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSException;
import java.text.SimpleDateFormat;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.Host;

class ShipmentApiTest {

	static final String DATA = "src/test/resources/jagents/shipment/";

	/**
	 * Gives the YFC root element of a DOM document so attributes are read without a separate wrap
	 * each time.
	 */
	static YFCElement root(Document doc) {
		return YFCDocument.getDocumentFor(doc).getDocumentElement();
	}

	/**
	 * Searches the whole document, so matching elements at any depth are found, not only children
	 * of the root.
	 */
	static YFCNodeList<YFCElement> all(Document doc, String tag) {
		return YFCDocument.getDocumentFor(doc).getElementsByTagName(tag);
	}

	@Test
	void shortShippedQuantityIsCancelledAndTheRestConfirmed() throws Throwable {
		Host.run(TWCCConfirmShipment.class.getName(), "confirmShipment", DATA + "wms-ship-confirm.xml");
		YFCElement release = root(Host.calls("changeRelease").get(0));
		assertEquals("AUTO_404", release.getAttribute("ModificationReasonCode"));
		assertEquals("REL6002", release.getAttribute("OrderReleaseKey"));
		YFCNodeList<YFCElement> lines = release.getElementsByTagName("OrderLine");
		// The short-shipped line carries a change of -1 and the fully shipped line carries 0; only
		// the remaining shipped line, OL621, is then confirmed.
		assertEquals("-1", lines.item(0).getAttribute("ChangeInQuantity"));
		assertEquals("0", lines.item(1).getAttribute("ChangeInQuantity"));
		YFCNodeList<YFCElement> shipped = all(Host.calls("confirmShipment").get(0), "ShipmentLine");
		assertEquals(1, shipped.getLength());
		assertEquals("OL621", shipped.item(0).getAttribute("OrderLineKey"));
	}

	@Test
	void decimalShortAndShippedQuantitiesAreCancelledAndConfirmed() throws Throwable {
		Host.run(TWCCConfirmShipment.class.getName(), "confirmShipment", DATA + "wms-ship-confirm-decimal.xml");
		// With decimal quantities the same change is written as "-1.00", so this check depends on
		// the exact number text.
		assertEquals("-1.00", root(Host.calls("changeRelease").get(0)).getElementsByTagName("OrderLine").item(0).getAttribute("ChangeInQuantity"));
		assertEquals("OL631", all(Host.calls("confirmShipment").get(0), "ShipmentLine").item(0).getAttribute("OrderLineKey"));
	}

	@Test
	void deliveredStatusIsStoredOnTheContainerAndMailed() throws Throwable {
		// The settings make DL both a valid status and one that sends mail, so this run must store
		// the status and call the email service.
		Host.run(TWCCFedexUpdates.class.getName(), "updateShipmentContainer", DATA + "fedex-delivered.xml", DATA + "fedex", "VALID_STATUS=IT,DL,DE", "EMAIL_FOR_STATUS=DL");
		assertEquals("794600000001", root(Host.calls("getShipmentContainerList").get(0)).getAttribute("TrackingNo"));
		YFCElement container = all(Host.calls("changeShipment").get(0), "Container").item(0);
		assertEquals("SC603", container.getAttribute("ShipmentContainerKey"));
		assertEquals("DL", container.getChildElement("Extn").getAttribute("ExtnTrackStatusCode"));
		// The instruction text joins status code, description, date and event description with " |
		// ". The event description is empty here, so the text ends in "EDesc - ".
		assertEquals("ST - DL | SD - Delivered | SDate - 2026-12-09T10:00:00 | EDesc - ",
				container.getElementsByTagName("Instruction").item(0).getAttribute("InstructionText"));
		assertEquals("SC603", root(Host.calls("TWCCFedexUpdatesEmailService").get(0)).getAttribute("ShipmentContainerKey"));
	}

	@Test
	void statusOutsideTheValidOnesIsRefused() {
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCFedexUpdates.class.getName(), "updateShipmentContainer",
				DATA + "fedex-unknown-status.xml", DATA + "fedex", "VALID_STATUS=IT,DL,DE", "EMAIL_FOR_STATUS=DL"));
		assertEquals("TWCC_FEDEX_UPDATES_INVALID_STATUS_CODE", e.getErrorCode());
		// An unknown status fails before any changeShipment call is recorded, so nothing is
		// written to the container.
		assertEquals(0, Host.calls("changeShipment").size());
	}

	@Test
	void fedexEmailCarriesTheOrderAndTheDeliveryInstruction() throws Throwable {
		// The NotificationType setting is copied onto the Order root of the email document, next
		// to the order number and customer address.
		Document out = (Document) Host.run(TWCCFedexUpdatesEmail.class.getName(), "generateEmailXML", DATA + "fedex-email-container.xml", DATA + "fedex-email", "NotificationType=FEDEX_DELIVERED");
		YFCElement order = root(out);
		assertEquals("Order", order.getNodeName());
		assertEquals("BCAR6003", order.getAttribute("OrderNo"));
		assertEquals("jane@example.com", order.getAttribute("CustomerEMailID"));
		assertEquals("FEDEX_DELIVERED", order.getAttribute("NotificationType"));
		YFCNodeList<YFCElement> instructions = order.getElementsByTagName("Instruction");
		// Exactly one Instruction must reach the email.
		assertEquals(1, instructions.getLength());
		assertEquals("Left at front door", instructions.item(0).getAttribute("InstructionText"));
	}

	@Test
	void cancelMessageIsKeptForLater() throws Throwable {
		// Taken before the run, so the expected available date can be checked against it.
		long before = System.currentTimeMillis();
		Document out = (Document) Host.run(TWCCInsertCancelMessage.class.getName(), "insertCancelMessage", DATA + "wms-cancel-release.xml", "DELAY_IN_MINS=30");
		YFCElement msg = root(out);
		assertEquals("OHK6006", msg.getAttribute("OrderHeaderKey"));
		assertEquals("N", msg.getAttribute("IsProcessed"));
		assertTrue(msg.getAttribute("MsgXml").contains("ChangeInQuantity=\"-2\""));
		// The format has no zone or milliseconds, so it is parsed in the default zone and loses up
		// to a second.
		long available = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(msg.getAttribute("AvailableDate")).getTime();
		// With DELAY_IN_MINS=30 the available date should lie 30 × 60000 = 1,800,000 ms after the
		// start. One minute (60000 ms) of slack covers the run time and the dropped milliseconds.
		assertTrue(Math.abs(available - before - 30 * 60000L) < 60000L);
	}

	@Test
	void cancelMessageWithoutItsDelayIsRefused() {
		// Without the DELAY_IN_MINS setting the call fails with the missing-configuration error
		// code.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCInsertCancelMessage.class.getName(), "insertCancelMessage", DATA + "wms-cancel-release.xml"));
		assertEquals("WMS_CANCEL_PROCESSING_MISSING_CONFIG_EXCEPTION", e.getErrorCode());
	}

	@Test
	void pendingCancelMessagesAreReplayedOnTheirReleases() throws Throwable {
		List<?> jobs = (List<?>) Host.run(TWCCInvokeChangeReleaseAgent.class.getName(), "agent", DATA + "change-release-criteria.xml", DATA + "change-release");
		assertEquals(2, jobs.size());
		// The message lookup asks only for entries with IsProcessed N.
		assertEquals("N", root(Host.calls("TWCCGetCancelMsg").get(0)).getAttribute("IsProcessed"));
		List<Document> releases = Host.calls("changeRelease");
		assertEquals("OHK6071", root(releases.get(0)).getAttribute("OrderHeaderKey"));
		assertEquals("3", root(releases.get(1)).getAttribute("ReleaseNo"));
		// The second update call marks message CR672 as processed with Y.
		YFCElement update = root(Host.calls("TWCCUpdateCancelMsg").get(1));
		assertEquals("CR672", update.getAttribute("ChangeReleaseKey"));
		assertEquals("Y", update.getAttribute("IsProcessed"));
	}

	@Test
	void bossShipToHomeShipmentRelievesTheStoreLiability() throws Throwable {
		Host.run(TWCCSendReliveLiabilReqForBossS2H.class.getName(), "buildReliveLiabilReqForBossS2H", DATA + "boss-ship-to-home.xml");
		YFCElement request = root(Host.calls("TWCCDropBOSSShip2HomeReq").get(0));
		assertEquals("STORE12", request.getAttribute("ExtnESStoreId"));
		assertEquals("10000000000012345601", request.getAttribute("ExtnESOrderID"));
		assertEquals("Shipped", request.getAttribute("CurrentOrderStatus"));
		// The request carries the store, the ES order ID, the status text "Shipped" and the
		// enterprise code.
		assertEquals("CARTERS.COM", request.getAttribute("EnterpriseCode"));
	}

	@Test
	void wmsCancelPutsTheHoldMovesTheLinesAndKeepsTheMessage() throws Throwable {
		Host.run(TWCCSetWMSCancelHold.class.getName(), "setWMSCancelHold", DATA + "wms-cancel-release.xml", DATA + "cancel-hold");
		YFCElement hold = all(Host.calls("changeOrder").get(0), "OrderHoldType").item(0);
		assertEquals("TWCC_WMS_CANCEL_HOLD", hold.getAttribute("HoldType"));
		// The hold is put with status 1100. The agent test below expects 1300 when the same hold
		// type is changed later.
		assertEquals("1100", hold.getAttribute("Status"));
		YFCElement line = all(Host.calls("changeOrderStatus").get(0), "OrderLine").item(0);
		// The status change names base drop status 3300.500, quantity 2 and release ORK6006. The
		// same order key OHK6006 then appears in the stored cancel message.
		assertEquals("3300.500", line.getAttribute("BaseDropStatus"));
		assertEquals("2", line.getAttribute("Quantity"));
		assertEquals("ORK6006", line.getAttribute("OrderReleaseKey"));
		assertEquals("OHK6006", root(Host.calls("TWCCInsertCancelMsg").get(0)).getAttribute("OrderHeaderKey"));
		// No changeRelease is made in this step; the release itself is left to the stored message.
		assertEquals(0, Host.calls("changeRelease").size());
	}

	@Test
	void wmsCancelOfAnUnknownOrderIsRefused() {
		// With host data that finds no order, the call fails with the missing-data error code.
		YFSException e = assertThrows(YFSException.class, () -> Host.run(TWCCSetWMSCancelHold.class.getName(), "setWMSCancelHold", DATA + "wms-cancel-release.xml", DATA + "cancel-no-order"));
		assertEquals("WMS_CANCEL_PROCESSING_MISSING_DATA_EXCEPTION", e.getErrorCode());
	}

	@Test
	void orderListOfTheCancelledReleaseComesWithItsHolds() throws Throwable {
		Document out = (Document) Host.run(TWCCSetWMSCancelHold.class.getName(), "getOrderListOP", DATA + "wms-cancel-release.xml", DATA + "cancel-hold");
		assertEquals("BCAR6006", root(Host.calls("getOrderList").get(0)).getAttribute("OrderNo"));
		// The first recorded call of any name must carry a template given as a DOM document.
		assertTrue(Host.calls().get(0).template instanceof Document);
		assertEquals("OHK6006", all(out, "Order").item(0).getAttribute("OrderHeaderKey"));
	}

	@Test
	void pendingWmsCancelIsAppliedAndItsHoldResolved() throws Throwable {
		// A single job is returned for the one pending message WM681, which is applied to order
		// OHK6081 before its hold is changed.
		List<?> jobs = (List<?>) Host.run(TWCCWMSCancelMsgAgent.class.getName(), "agent", DATA + "cancel-msg-criteria.xml", DATA + "cancel-msg");
		assertEquals(1, jobs.size());
		assertEquals("OHK6081", root(Host.calls("changeRelease").get(0)).getAttribute("OrderHeaderKey"));
		YFCElement hold = all(Host.calls("changeOrder").get(0), "OrderHoldType").item(0);
		assertEquals("TWCC_WMS_CANCEL_HOLD", hold.getAttribute("HoldType"));
		assertEquals("1300", hold.getAttribute("Status"));
		assertEquals("WM681", root(Host.calls("TWCCUpdateCancelMsg").get(0)).getAttribute("WMSCancelMsgKey"));
	}
}
