/*
 * Decides whether a shipment contains a PGC item by loading its shipment lines through
 * getShipmentLineList with a configured output template. evaluateCondition walks each line's
 * OrderLine, ItemDetails and PrimaryInformation elements and returns true at the first line whose
 * ItemType is PGC in any letter case and whose Quantity is positive. An exception raised while
 * loading or walking the lines is logged and yields false, while an empty criteria map raises a
 * YFSException.
 */
package com.jalleno.oms.order.shipment.condition;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCConstants;
import com.jalleno.oms.util.TWCCXMLLiterals;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCIsPGCShipment extends TWCCConstants implements TWCCXMLLiterals, YCPDynamicConditionEx {

	private YFCLogCategory log = YFCLogCategory
			.instance(TWCCIsPGCShipment.class);
	private boolean isDebugEnabled = log.isDebugEnabled();

	@Override
	public boolean evaluateCondition(YFSEnvironment env,
			String conditionName, Map criteria, Document inDoc) {
		log.debug("TWCCIsPGCShipment :: Condition :: Started");
		boolean bIsPGCShipment = false;
		// An empty or null map goes to the else branch and throws; otherwise the ShipmentKey is
		// taken from the map.
		if (!YFCCommon.isVoid(criteria)) {

			log.debug("TWCCIsPGCShipment :: arg2 :: Not Null");
			try {
				String strShipmentKey = (String) criteria.get("ShipmentKey");
				log.debug("TWCCIsPGCShipment :: ShipmentKey is :: "
						+ strShipmentKey);
				Document getShipmentLineListInDoc = XMLUtil
						.createDocument("ShipmentLine");
				Element eleShipmentLine = getShipmentLineListInDoc
						.getDocumentElement();
				eleShipmentLine.setAttribute("ShipmentKey", strShipmentKey);
				Document getShipmentLineListOutDoc = getShipmentLineList(env,
						getShipmentLineListInDoc);
				YFCDocument getShipLineListDoc = YFCDocument
						.getDocumentFor(getShipmentLineListOutDoc);
				if (getShipLineListDoc != null) {
					YFCElement getShipLineElem = getShipLineListDoc
							.getDocumentElement();
					log.debug("TWCCIsPGCShipment :: getShipLineElem is ::  "
							+ getShipLineElem.toString());
					if (getShipLineElem != null) {
						YFCIterable children = getShipLineElem.getChildren();
						while (((Iterator) children).hasNext()) {
							YFCElement shipLineElem = (YFCElement) ((Iterator) children)
									.next();
							if (shipLineElem != null) {
								log.debug("TWCCIsPGCShipment :: for loop :: shipLineElem is :: "
										+ shipLineElem.toString());
								// A missing or non-numeric Quantity makes parseDouble throw, which
								// the outer catch logs, so the result stays false.
								Double dbShipLineQty = Double
										.parseDouble(shipLineElem
												.getAttribute("Quantity"));
								log.debug("TWCCIsPGCShipment :: for loop :: dbShipLineQty is :: "
										+ dbShipLineQty);
								YFCElement orderLineElem = shipLineElem
										.getChildElement("OrderLine");
								if (orderLineElem != null) {
									YFCElement itemDetailsElem = orderLineElem
											.getChildElement("ItemDetails");
									if (itemDetailsElem != null) {

										YFCElement primaryInfoElem = itemDetailsElem
												.getChildElement("PrimaryInformation");
										if (primaryInfoElem != null) {
											String strItemType = primaryInfoElem
													.getAttribute("ItemType");
											log.debug("TWCCIsPGCShipment :: for loop :: strItemType is :: "
													+ strItemType);
											// Both tests must pass: for two PGC lines with
											// Quantity 0 and 2, the first is skipped and the
											// second sets true, after which break leaves the while
											// loop and no later line is inspected.
											if (!YFCCommon.isVoid(strItemType)
													&& dbShipLineQty > 0.0) {
												if ("PGC"
														.equalsIgnoreCase(strItemType)) {
													log.debug("TWCCIsPGCShipment :: Found PGC Item in Shipment :: "
															+ strShipmentKey);
													bIsPGCShipment = true;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Errors from getShipmentLineList, which rethrows them as YFSException, also land
				// here, so the condition answers false rather than failing its caller.
				log.error("Exception in YFSException", e);
			}
			log.debug("TWCCIsPGCShipment :: Condition output :: "
					+ bIsPGCShipment);
			return bIsPGCShipment;
		} else {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Map object is null,cannot process shipment condition");
			yfse.setErrorDescription("Map object is null,cannot process shipment condition");
			throw yfse;
		}

	}

	private Document getShipmentLineList(YFSEnvironment env,
			Document inDoc) {
		// The template decides which nested elements the output carries, and the walk in
		// evaluateCondition needs OrderLine, ItemDetails and PrimaryInformation with ItemType to
		// find a PGC line.
		String strTemplate = "/global/template/getShipmentListTempForCondition.xml";
		Document docWithShipmentLineList = null;
		try {
			docWithShipmentLineList = CommonUtil.invokeAPI(env,
					strTemplate, "getShipmentLineList", inDoc);
		} catch (Exception e) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("Class:TWCCIsPGCShipment --- Unable to call getShipmentLineList");
			yfse.setErrorDescription("Class:TWCCIsPGCShipment --- Unable to call getShipmentLineList");
			throw yfse;
		}
		return docWithShipmentLineList;
	}

	/**
	 * Properties configured for this condition are ignored.
	 */
	@Override
	public void setProperties(Map map) {
	}
}
