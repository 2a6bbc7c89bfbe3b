package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * This class is to validate Item ID present for Inventory
 * Service Item ID  and OrderLine Item ID . Raise an exception if both IDs dont'
 * match
 */
public class CARECCAValidateReservationItemID {

	
	/**
	 *
	 * <p>
	 * This is method to validate Item ID present for Inventory Service Item ID
	 * and OrderLine Item ID . Raise an exception if both IDs dont' match
	 * </p>
	 *
	 * @param env
	 *            environment variable required for making modification to an
	 *            order
	 * @param inXML
	 *            input xml containing ItemID of Inventory Service Item ID and
	 *            OrderLine Item ID
	 * @exception YFSException
	 *                exception thrown when OrderLine Item ID is mismatch
	 *                Inventory Service Item ID
	 * @return input change order document
	 */

	public Document validateItemID(YFSEnvironment env, Document inXML) {

		// Every OrderLine is checked against every reservation it carries. Lines with no
		// OrderLineReservation, and reservations whose list returns no Item, pass unchecked.
		String ordLineItemID, ordLineResItemID, reservationID, reservationItemID;
		YFCElement ordEle, itemEle, ordLineReservation, item;
		YFCNodeList<YFCElement> orderLines, ordLineReservations, items;
		Document invReservationList;

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);

		ordEle = inputDoc.getDocumentElement();

		orderLines = ordEle.getElementsByTagName("OrderLine");

		for (YFCElement orderLine : orderLines) {

			itemEle = orderLine.getChildElement("Item");

			ordLineItemID = itemEle.getAttribute("ItemID");

			ordLineReservations = orderLine.getElementsByTagName("OrderLineReservation");

			for (YFCElement ordLineReservation2 : ordLineReservations) {

				ordLineReservation = ordLineReservation2;

				ordLineResItemID = ordLineReservation.getAttribute("ItemID");

				reservationID = ordLineReservation.getAttribute("ReservationID");

				YFCDocument getInvResListInput = YFCDocument.createDocument("InventoryReservation");
				getInvResListInput.getDocumentElement().setAttribute("ReservationID", reservationID);

				// One getInventoryReservationList call is made per OrderLineReservation, looked up
				// only by its ReservationID.
				invReservationList = CommonUtil.invokeAPI(env, "getInventoryReservationList",
						getInvResListInput.getDocument());

				YFCDocument invReservationListInput = YFCDocument.getDocumentFor(invReservationList);

				items = invReservationListInput.getDocumentElement().getElementsByTagName("Item");

				for (YFCElement item2 : items) {

					item = item2;

					reservationItemID = item.getAttribute("ItemID");

					// Both comparisons ignore case, and both must hold. The first mismatch throws
					// and stops all remaining lines, so the order is rejected rather than partly
					// validated.
					if (!reservationItemID.equalsIgnoreCase(ordLineResItemID)
							|| !reservationItemID.equalsIgnoreCase(ordLineItemID)) {

						YFSException yfsException = new YFSException();

						yfsException.setErrorCode("Reservation ItemID Mismatch");

						yfsException.setErrorDescription("ItemID mismatch in OrderLine and Inventory Reservation");

						throw yfsException;

					}

				}

			}

		}

		// The input is returned unchanged; this method only validates.
		return inXML;

	}
}
