package com.jalleno.oms.inventory.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//*****************************************************************************
//  *  TWCCInventoryAdjAPI class validates the inventory adjust time stamp
//  *
//  *  Java Methods :
//  * 	public void checkUpdateInvAdj(YFSEnvironment env, Document inXML) throws Exception -- Main method in processing the API
//  *  private Date getDate(String strDate) -- Converts to date object
//*****************************************************************************

public class TWCCInventoryAdjAPI extends TWCCBaseCustomAPI {
	private YFCLogCategory log = YFCLogCategory.instance(TWCCInventoryAdjAPI.class);

	/*
	 *   checkUpdateInvAdj is the main method of the AdjustInventory API
	 *   1. Checks MessageGeneratedOn Timestamp with TWCCInvSyncTimeStamp Table
	 *   2. If greater than Adjust Inventory
	 */
	public void checkUpdateInvAdj(YFSEnvironment env, Document inXML) throws Exception {
		// Only the first Item's ShipNode and MessageGeneratedOn decide whether the whole input
		// document goes to adjustInventory.
		Element eleInDoc = inXML.getDocumentElement();
		NodeList nlItem = eleInDoc.getElementsByTagName("Item");
		Element eleItem = (Element) nlItem.item(0);
		String strShipNode = eleItem.getAttribute("ShipNode");
		String strTimeStamp = eleItem.getAttribute("MessageGeneratedOn");
		log.debug("ShipNode:" + strShipNode + "TimeStamp" + strTimeStamp);
		// An empty or unparseable MessageGeneratedOn becomes the current time, so it compares
		// later than any stored past timestamp.
		Date timeStamp = getDate(strTimeStamp);
		log.debug("The Date is:" + timeStamp.toString());

		// If the service returns nothing, no adjustment is made; if it returns no
		// TWCCInvSyncTimeStamp row for the node, the adjustment is always made.
		Document docWithTimeStamp = getTimeStampFromTwccInvSyncTable(env, strShipNode);

		//Invoking the adjustInventory API
		if (!YFCCommon.isVoid(docWithTimeStamp)) {
			NodeList nlInvSyncTimeStamp = docWithTimeStamp.getElementsByTagName("TWCCInvSyncTimeStamp");
			if (nlInvSyncTimeStamp.getLength() != 0) {
				Element eleTwccInvSyncTimeStamp = (Element) nlInvSyncTimeStamp.item(0);
				String strTimeStampFormInvSyncTimeStampTable = eleTwccInvSyncTimeStamp.getAttribute("SyncTimeStamp");
				Date TimeStampFormInvSyncTimeStampTable = getDate(strTimeStampFormInvSyncTimeStampTable);
				log.debug("The Date from DB is:" + TimeStampFormInvSyncTimeStampTable.toString());
				// Strictly later only, so a message with the same timestamp as the stored one is
				// not applied again.
				if (timeStamp.compareTo(TimeStampFormInvSyncTimeStampTable) > 0) {
					//Message time stamp is later than the stored one
					CommonUtil.invokeAPI(env, "adjustInventory", inXML);
				}
			} else {
				// No stored sync timestamp for this node, so every message is applied.
				CommonUtil.invokeAPI(env, "adjustInventory", inXML);
			}
		}

	}

    /*
	 * Method : private Document getTimeStampFromTwccInvSyncTable()
	 *    TWCCInvSyncTimeStamp has the Time Stamp Information for Every Node
	 * Input : ShipNode
	 * Return: TWCCInvSyncTimeStamp Entry
	 */
	private Document getTimeStampFromTwccInvSyncTable(YFSEnvironment env, String strShipNode)
			throws Exception {
		Document docWithTimeStamp = null;
		Document docWithShipNode = XMLUtil.createDocument("TWCCInvSyncTimeStamp");
		Element eledocWithShipNode = docWithShipNode.getDocumentElement();
		eledocWithShipNode.setAttribute("ShipNode", strShipNode);
		log.debug("The Doc Before get Time Stamp Details:" + XMLUtil.getXMLString(docWithShipNode));
		docWithTimeStamp = CommonUtil.invokeService(env, "TWCCgetTimeStamp", docWithShipNode);
		log.debug("The Doc after get Time Stamp Details:" + XMLUtil.getXMLString(docWithTimeStamp));
		return docWithTimeStamp;

	}

	/*
	 * Converts the string into a Date via YTimestamp; falls back to the current time
	 */
	private Date getDate(String strDate) {
		// This default is kept when parsing or the cast fails; the failure is only logged at debug
		// level.
		Date date = new Date();
		try {
			Object obj = YTimestamp.newTimestamp(strDate);
			date = (Date) obj;
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
		return date;
	}
}
