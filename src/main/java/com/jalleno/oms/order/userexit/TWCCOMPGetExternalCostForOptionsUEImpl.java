/*
 * Prunes sourcing choices during promising so that lines without a ship node are offered only
 * nodes that can fill every such line in full. The input is logged and sent to service
 * DB_EX_OR_0002, then two passes run over the PromiseLines. The first pass intersects, across
 * unassigned lines, the sets of nodes whose assignment quantity covers RequiredQty. The second
 * pass marks RejectChoice="Y" on every other assignment. The edited document is logged, sent to
 * DB_EX_OR_0003 and returned.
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
import com.yantra.yfs.japi.ue.OMPGetExternalCostForOptionsUE;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class TWCCOMPGetExternalCostForOptionsUEImpl extends TWCCConstants
		implements OMPGetExternalCostForOptionsUE, TWCCXMLLiterals {

	public Document getExternalCostForOptions(final YFSEnvironment env,
			final Document indoc) throws YFSUserExitException {
		YFCDocument inDoc = YFCDocument.getDocumentFor(indoc);
		System.out.println("OMPGetExternalCostForOptionsUE: IN-XML:\n" + inDoc);

		CommonUtil.invokeService(env, "DB_EX_OR_0002", indoc);

		YFCElement elePromise = inDoc.getDocumentElement();
		YFCElement elePromiseLines = elePromise.getChildElement("PromiseLines");

		// Collect the nodes that can ship every unassigned line complete
		Set<String> orderLevelShipCompleteNodes = null;
		boolean bShipCompleteFirstSetDetermined = false;
		Set<String> lineLevelShipCompleteNodes = null;
		for (YFCElement elePromiseLine : elePromiseLines
				.getChildren("PromiseLine")) {
			String sPromiseLineShipNode = elePromiseLine.getAttribute("ShipNode");
			elePromiseLine.getAttribute("FulfillmentType");
			// Lines that already carry a ShipNode take no part in the intersection and are not
			// pruned.
			if (!YFCCommon.isVoid(sPromiseLineShipNode)) {
				continue; // outer loop
			}
			double dReqdLineQty = elePromiseLine
					.getDoubleAttribute("RequiredQty");

			YFCElement elePossibleAssignments = elePromiseLine
					.getChildElement("PossibleAssignments");
			lineLevelShipCompleteNodes = new HashSet<String>();

			for (YFCElement eleAssignment : (Iterable<YFCElement>) elePossibleAssignments
					.getChildren("Assignment")) {
				String sAssignmentShipNode = eleAssignment.getAttribute("ShipNode");
				// Assignments without a ShipNode, or with node "85", are ignored in both passes,
				// so they are never rejected.
				if (YFCCommon.isVoid(sAssignmentShipNode)
						|| YFCCommon.equals(sAssignmentShipNode, "85")) {
					continue;
				}

				double dNodeQty = eleAssignment.getDoubleAttribute("Quantity");
				// A node qualifies for a line only if its own Quantity covers the whole
				// RequiredQty: Quantity 3 against RequiredQty 2 qualifies, while 1 does not.
				if (dNodeQty >= dReqdLineQty) {
					lineLevelShipCompleteNodes.add(sAssignmentShipNode);
				}
			} // end for eleAssignment
			// The first line's set becomes the order set, and each later line narrows it with
			// retainAll: {A, B} and then {B, C} leave {B}.
			if (!bShipCompleteFirstSetDetermined) {
				orderLevelShipCompleteNodes = lineLevelShipCompleteNodes;
				bShipCompleteFirstSetDetermined = true;
			} else {
				orderLevelShipCompleteNodes.retainAll(lineLevelShipCompleteNodes);	
			}
		} // end for elePromiseLine

		// The map is read and then cleared, so a value placed in the transaction does not carry
		// past this call.
		Map<String, Map<String, String>> storeAvailabilityMap = (Map<String, Map<String, String>>) env
				.getTxnObject("storeAvailabilityMap");
		// reset the map at txn level:
		env.setTxnObject("storeAvailabilityMap", null);
		Set<String> selectedStore = new HashSet<String>();
		selectedStore.add("STORE_A");

		// Reject assignments to nodes that cannot ship the order complete
		for (YFCElement elePromiseLine : elePromiseLines.getChildren("PromiseLine")) {
			String sPromiseLineShipNode = elePromiseLine.getAttribute("ShipNode");
			if (!YFCCommon.isVoid(sPromiseLineShipNode)) {
				continue; // outer loop
			}

			YFCElement elePossibleAssignments = elePromiseLine.getChildElement("PossibleAssignments");
			for (YFCElement eleAssignment : (Iterable<YFCElement>) elePossibleAssignments.getChildren("Assignment")) {
				String sAssignmentShipNode = eleAssignment.getAttribute("ShipNode");
				if (YFCCommon.isVoid(sAssignmentShipNode) || YFCCommon.equals(sAssignmentShipNode, "85")) {
					continue;
				}
				// Assignments to nodes in the intersection keep their choice; with the set {B},
				// assignments to A and C are rejected.
				if (orderLevelShipCompleteNodes.contains(sAssignmentShipNode)) {
					continue;
				}				
				eleAssignment.setAttribute("RejectChoice", "Y");
			} // end for eleAssignment

		} // end for elePromiseLine

		System.out.println("OMPGetExternalCostForOptionsUE: OUT-XML:\n"
				+ inDoc);
		CommonUtil.invokeService(env, "DB_EX_OR_0003", indoc);

		return indoc;
	}
}
