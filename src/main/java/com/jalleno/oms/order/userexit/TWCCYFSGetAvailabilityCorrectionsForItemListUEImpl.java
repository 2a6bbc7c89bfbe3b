/*
 * Passes the availability-correction input to a service for recording, then indexes its supplies
 * by ship node and item ID. Every Item's Supplies/Supply children are folded into a map from ship
 * node to a map of item ID to quantity. The map is stored as the transaction object
 * "storeAvailabilityMap" for later code in the same transaction. The input Document is returned
 * unchanged.
 */
package com.jalleno.oms.order.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetAvailabilityCorrectionsForItemListUE;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * User exit that records the incoming item supplies through a service and
 * stores the supply quantities per ship node and item in a transaction object map.
 */
public class TWCCYFSGetAvailabilityCorrectionsForItemListUEImpl extends TWCCConstants 
		implements YFSGetAvailabilityCorrectionsForItemListUE, TWCCXMLLiterals {

	public Document getAvailabilityCorrectionsForItemList(YFSEnvironment env, Document inDoc) throws YFSUserExitException {
		//Record to database table
		CommonUtil.invokeService(env, "DB_EX_OR_0001", inDoc);
		YFCElement inEle = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		System.out.println("YFSGetAvailabilityCorrectionsForItemListUE: IN-XML:");
		System.out.println(inEle);
		
		Map<String, Map<String, String>> storeAvailabilityMap = new HashMap<String, Map<String,String>>();
		// Only direct Item children of the root are read.
		for (YFCElement itemEle : inEle.getChildren("Item")) {
			String sItemID = itemEle.getAttribute("ItemID");
			
			YFCElement itemSuppliesEle = itemEle.getChildElement("Supplies");
			// Items without a Supplies element add nothing to the map.
			if (itemSuppliesEle == null) {
				continue;
			}
			for (YFCElement itemSupplyEle : itemSuppliesEle.getChildren("Supply")) {
				String sShipNode = itemSupplyEle.getAttribute("ShipNode");
				String sQuantity = itemSupplyEle.getAttribute("Quantity");
				
				updateInMap(storeAvailabilityMap, sShipNode, sItemID, sQuantity);
			}
		}
		//Save output to env map.
		env.setTxnObject("storeAvailabilityMap", storeAvailabilityMap);
		return inDoc;
	}

	/**
	 * Records one supply quantity for a node and item, creating the node's inner map on first use.
	 * Quantities stay as strings and are not summed: two supplies for node N1 and item A with 5
	 * then 3 leave "3" stored.
	 */
	private void updateInMap(Map<String, Map<String, String>> storeAvailabilityMap, String sShipNode, 
			String sItemID, String sQuantity) {
		Map<String, String> shipNodeMap = storeAvailabilityMap.get(sShipNode); 
		if (YFCCommon.isVoid(shipNodeMap)) {
			shipNodeMap = new HashMap<String, String>();
		}
		shipNodeMap.put(sItemID, sQuantity);
		// Putting the inner map back is what stores a newly created map for that node.
		storeAvailabilityMap.put(sShipNode, shipNodeMap);
	}

}
