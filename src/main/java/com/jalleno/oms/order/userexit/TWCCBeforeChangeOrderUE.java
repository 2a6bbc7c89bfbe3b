/*
 * Prepares a changeOrder input document before the platform applies it, and returns the edited
 * document. For one enterprise code, and only when the EnableCanadaBulk property is Y, the
 * document is first passed to TWCCCalcChangeOrderQty. A transaction object marks that this step
 * has run, so a later call in the same transaction returns at once with changeOrder="N". Otherwise
 * the method resolves a missing enterprise code through getOrderList and flags charge-modification
 * notes in the environment. It then fills item details on new-item lines through
 * updateItemRelAttrs and a per-call cache, prorates line charges for cancelled quantity, and
 * aligns LevelOfService with the code that getLOS returns.
 */
package com.jalleno.oms.order.userexit;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCObject;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSBeforeChangeOrderUE;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCBeforeChangeOrderUE extends TWCCBaseCustomAPI implements
		YFSBeforeChangeOrderUE {

	private YFCLogCategory LOGGER = YFCLogCategory
			.instance(TWCCBeforeChangeOrderUE.class);
	protected Properties props = new Properties();
	/**
	 * Static, so the value from setProperties is shared by every instance; a later setProperties
	 * call without a non-empty EnableCanadaBulk keeps the value already stored.
	 */
	private static String enableBulkDecrement = null;

	@Override
	public void setProperties(Properties properties) {
		// A null argument keeps the existing props, so the property read below then comes from
		// whatever was set before.
		if (properties != null) {
			props = properties;
		}
		String tmp = props.getProperty("EnableCanadaBulk");
		if (tmp != null && tmp.length() > 0) {
			enableBulkDecrement = tmp;
		}
	}

	public Document beforeChangeOrder(final YFSEnvironment env,
			Document inputXML) throws YFSUserExitException {
		LOGGER.beginTimer("beforeChangeOrder");

		LOGGER.debug("TWCCBeforeChangeOrderUE :: beforeChangeOrder() :: Started");
		LOGGER.debug("TWCCBeforeChangeOrderUE :: beforeChangeOrder() :: input XML"
				+ XMLUtil.getXMLString(inputXML));

		// Order lines, notes and header edits are all read and made through this wrapper, and its
		// document is what the method returns at the end.
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inputXML);
		YFCNodeList<YFCElement> orderLines = inputDoc
				.getElementsByTagName("OrderLine");

		// DOM getAttribute gives an empty string for a missing attribute, so an absent code
		// becomes "" here and is resolved by the getOrderList lookup further down.
		String enterpriseCode = inputXML.getDocumentElement()
				.getAttribute("EnterpriseCode").trim();

		// A property that was never set counts as N, which leaves the bulk step off.
		if (YFCObject.isNull(enableBulkDecrement)
				|| YFCObject.isVoid(enableBulkDecrement)) {
			enableBulkDecrement = "N";
		}

		if (enableBulkDecrement.trim().equalsIgnoreCase("Y")
				&& enterpriseCode.equalsIgnoreCase("FENLATIA_CAN_ECOM")) {
			boolean bIsBeforeCreateOrderInvocation = false;
			// The marker holds Y only after a previous call in this transaction has run the bulk
			// step; any other value lets the bulk step run again.
			if (env.getTxnObject("beforeChangeOrderInvoked") != null) {
				String beforeChangeOrderIndicator = (String) env
						.getTxnObject("beforeChangeOrderInvoked");
				bIsBeforeCreateOrderInvocation = "Y"
						.equals(beforeChangeOrderIndicator);
				LOGGER.debug("Inside Before changeOrder UE***"
						+ XMLUtil.getXMLString(inputXML));
			}

			// A repeat call returns with changeOrder="N" on the root and skips the notes, item,
			// charge and LevelOfService steps entirely.
			if (bIsBeforeCreateOrderInvocation) {
				LOGGER.endTimer("beforeChangeOrder");
				YFCElement inputYFCEle = YFCDocument.getDocumentFor(inputXML)
						.getDocumentElement();
				inputYFCEle.setAttribute("changeOrder", "N");
				return inputXML;
			} else {

				// Any exception is printed and swallowed, so inputXML keeps its prior value and
				// the transaction is still marked as invoked below.
				try {

					TWCCCalcChangeOrderQty bulkDecrement = new TWCCCalcChangeOrderQty();
					inputXML = bulkDecrement.BulkOrderDecrementAndReserve(env,
							inputXML);

				} catch (Exception e) {
					e.printStackTrace();
				}

				LOGGER.debug("After invoking Bulk Decrement**"
						+ XMLUtil.getXMLString(inputXML));
				env.setTxnObject("beforeChangeOrderInvoked", "Y");
			}

		}

		// A code shorter than 2 characters is looked up by OrderHeaderKey: the input is <Order
		// OrderHeaderKey='...'/> and the template asks only for EnterpriseCode and OrderHeaderKey.
		// If several orders come back the last one's code wins; if none come back the code is left
		// as it was.
		if (enterpriseCode == null || enterpriseCode.isEmpty()
				|| enterpriseCode.trim().length() < 2) {
			String orderHeaderKey = inputXML.getDocumentElement()
					.getAttribute("OrderHeaderKey").trim();
			StringBuffer strOrderListInputXml = new StringBuffer();
			strOrderListInputXml.append("<Order OrderHeaderKey='")
					.append(orderHeaderKey).append("'");

			strOrderListInputXml.append("/>");
			// Getting the Enterprise code
			String tmpStr = "<OrderList> " + " <Order "
					+ " EnterpriseCode=''" + " OrderHeaderKey='' "
					+ "/></OrderList>";
			YFCDocument indoc = YFCDocument
					.getDocumentFor(strOrderListInputXml.toString());
			LOGGER.debug("CustomScheduleAgent Input getOrderList XML: "
					+ indoc);
			Document docOrderListOutput = CommonUtil.invokeAPI(env,
					YFCDocument.getDocumentFor(tmpStr.toString()).getDocument(),
					"getOrderList", indoc.getDocument());
			Element eleOrderListOutput = docOrderListOutput.getDocumentElement();
			NodeList orders = null;
			orders = eleOrderListOutput.getElementsByTagName("Order");

			for (int count = 0; count < orders.getLength(); count++) {
				Element eleOrder = (Element) orders.item(count);
				enterpriseCode = eleOrder.getAttribute("EnterpriseCode");
			}
		}

		// getElementsByTagName searches all descendants, so notes at header or line level both
		// count; any Note whose ReasonCode matches, ignoring case, sets the YCD_ADD_MODIFY_CHARGES
		// transaction object to Y.
		YFCNodeList<YFCElement> orderNotes = inputDoc
				.getElementsByTagName("Notes");

		if (orderNotes.getLength() != 0) {
			YFCNodeList<YFCElement> orderNote = inputDoc
					.getElementsByTagName("Note");

			if (orderNote.getLength() != 0) {
				for (YFCElement orderNoteEle : orderNote) {
					String reasonCode = orderNoteEle.getAttribute("ReasonCode");

					if (reasonCode != null
							&& reasonCode.equalsIgnoreCase("YCD_ADD_MODIFY_CHARGES")) {
						env.setTxnObject("YCD_ADD_MODIFY_CHARGES", "Y");
					}
				}
			}
		}

		/**
		 * 
		 * Populates ItemDesc, UPC code and WebColor for order lines with
		 * a new item.
		 */
		HashMap<String, HashMap<String, String>> hmItemInfo = new HashMap<String, HashMap<String, String>>();
		// hmItemInfo lives only for this call and is keyed by ItemID, so several new-item lines
		// with the same item trigger a single getItemList call.
		for (YFCElement orderLine : orderLines) {
			if ("Y".equalsIgnoreCase(orderLine.getAttribute("NewItem"))) {
				updateItemRelAttrs(env, orderLine, hmItemInfo, enterpriseCode);
			}

			// Each LineCharge keeps only the share of its amount for the quantity not cancelled:
			// ChargeAmount 10, OrderedQty 4, QtyToCancel 1 gives 10 * (4 - 1) / 4 = 7.5.
			// OrderedQty must be above zero, which keeps the division defined.
			if (orderLine.getAttribute("QtyToCancel") != null
					&& orderLine.getDoubleAttribute("QtyToCancel") > 0
					&& orderLine.getDoubleAttribute("OrderedQty") > 0) {
				double ordLineQtyToCancel = orderLine
						.getDoubleAttribute("QtyToCancel");
				double ordLineOrderedQty = orderLine
						.getDoubleAttribute("OrderedQty");
				YFCNodeList<YFCElement> lineCharges = orderLine
						.getElementsByTagName("LineCharge");
				for (YFCElement lineCharge : lineCharges) {
					double chargeAmt = (lineCharge
							.getDoubleAttribute("ChargeAmount") * (ordLineOrderedQty - ordLineQtyToCancel))
							/ ordLineOrderedQty;
					// The prorated amount goes only into ChargePerLine and RemainingChargePerLine;
					// the per-unit and amount fields are zeroed.
					lineCharge.setAttribute("ChargePerUnit", "0.00");
					lineCharge.setAttribute("ChargeAmount", "0.00");
					lineCharge.setAttribute("ChargePerLine", (chargeAmt));
					lineCharge.setAttribute("RemainingChargeAmount", "0.00");
					lineCharge.setAttribute("RemainingChargePerLine",
							(chargeAmt));
					lineCharge.setAttribute("RemainingChargePerUnit", "0.00");

				}
			}
		}
		// Update LevelofService with the CSC from 1st orderline
		YFCElement inElem = inputDoc.getDocumentElement();
		String strLOS = getLOS(inElem);

		// LevelOfService is written only when getLOS finds a non-empty code that differs from the
		// current value, ignoring case.
		if (!YFCObject.isVoid(strLOS)
				&& !strLOS.equalsIgnoreCase(inElem.getAttribute("LevelOfService"))) {
			inElem.setAttribute("LevelOfService", strLOS);
			LOGGER.debug("TWCCBeforeChangeOrderUE :: beforeChangeOrder() :: Updating LoS before returning :: "
					+ strLOS);
		}

		LOGGER.debug("TWCCBeforeChangeOrderUE :: beforeChangeOrder() :: inElem before returning :: "
				+ inElem);

		LOGGER.endTimer("beforeChangeOrder");

		return inputDoc.getDocument();
	}

	/**
	 * Sets UPCCode and ItemDesc on the line's Item and ExtnWebColor on the line's Extn, creating
	 * Extn when it is absent. The values come from getItemList on first sight of an ItemID and
	 * from hmItemInfo afterwards.
	 */
	private void updateItemRelAttrs(final YFSEnvironment env,YFCElement orderLine, final HashMap<String, HashMap<String, String>> hmItemInfo,final String enterpriseCode) {

		// Get Item Element from Order Line Element
		YFCElement eleItem = orderLine.getChildElement("Item");
		String strWebColor = null;
		String strName = null;
		String strSku = null;
		String strItemID = eleItem.getAttribute("ItemID");
		YFCElement eleOLExtn = orderLine.getChildElement("Extn");
		if (YFCCommon.isVoid(eleOLExtn)) {
			eleOLExtn = orderLine.createChild("Extn");
		}

		// check if the item information already exists
		if (!hmItemInfo.containsKey(strItemID)) {
			HashMap<String, String> hmItemInfoDetails = new HashMap<String, String>();
			// if detailed item information doesn't exists fire getItemList to
			// fetch those attributes
			YFCDocument yfcItemDoc = XMLUtil
					.getDocumentFromElement(eleItem);
			Document itemDoc = yfcItemDoc.getDocument();
			/*
			 * For Canada e-commerce, map the "_X_EF002" item ID to the
			 * Sterling catalog item ID
			 */
			if (enterpriseCode.equals("FENLATIA_CAN_ECOM")
					&& strItemID.contains("_X_EF002")) {
				String sterlingItemID = strItemID.substring(0,
						strItemID.length() - 5).concat("X");
				itemDoc.getDocumentElement()
						.setAttribute("ItemID", sterlingItemID);
			}

			Document itemListOutDoc = CommonUtil
					.invokeAPI(env,
							"/global/template/api/getItemList_beforeChangeOrderue.xml",
							"getItemList", itemDoc);

			// When no Item comes back, an empty details map is still cached, so this line and any
			// later line with the same ID get null for all three values.
			if (!YFCCommon.isVoid(itemListOutDoc)) {
				Element eleItemOut = (Element) itemListOutDoc
						.getElementsByTagName("Item").item(0);
				if (!YFCCommon.isVoid(eleItemOut)) {

					NodeList ndlAddlAttr = eleItemOut
							.getElementsByTagName("AdditionalAttribute");
					for (int iAttr = 0; iAttr < ndlAddlAttr.getLength(); iAttr++) {
						Element eleAddlAttr = (Element) ndlAddlAttr.item(iAttr);
						// Only the first AdditionalAttribute named WebColor, ignoring case, is
						// used.
						if ("WebColor"
								.equalsIgnoreCase(eleAddlAttr
										.getAttribute("Name"))) {
							strWebColor = eleAddlAttr
									.getAttribute("Value");
							hmItemInfoDetails.put("WebColor", strWebColor);
							break;
						}
					}

					Element eleItemAliasList = XMLUtil.getChildElement(
							eleItemOut, "ItemAliasList");
					if (!YFCCommon.isVoid(eleItemAliasList)) {
						NodeList ndlAlias = eleItemAliasList
								.getElementsByTagName("ItemAlias");

						for (int iAlias = 0; iAlias < ndlAlias.getLength(); iAlias++) {
							Element eleAlias = (Element) ndlAlias.item(iAlias);
							// Only the first alias named UPC, ignoring case, becomes the Sku.
							if ("UPC"
									.equalsIgnoreCase(eleAlias
											.getAttribute("AliasName"))) {
								strSku = eleAlias
										.getAttribute("AliasValue");
								hmItemInfoDetails.put("Sku", strSku);
								break;
							}
						}
					}

					// An ItemDesc already on the input line wins over the catalog description, and
					// it is cached too, so later lines with the same ItemID receive this line's
					// description.
					strName = eleItem.getAttribute("ItemDesc");
					if (YFCCommon.isStringVoid(strName)) {
						Element elePrimaryInfo = XMLUtil
								.getChildElement(
										eleItemOut,
										"PrimaryInformation");
						if (!YFCCommon.isVoid(elePrimaryInfo)) {
							strName = elePrimaryInfo
									.getAttribute("Description");
						}
					}
					hmItemInfoDetails.put("Name", strName);
				}
			}

			hmItemInfo.put(strItemID, hmItemInfoDetails);

		} else { // if information for the specific item exists in the Map, fetch
					// and use it
			HashMap<String, String> hmItemInfoDetails = hmItemInfo
					.get(strItemID);
			strWebColor = hmItemInfoDetails.get("WebColor");
			strName = hmItemInfoDetails.get("Name");
			strSku = hmItemInfoDetails.get("Sku");
		}

		eleItem.setAttribute("UPCCode", strSku);
		eleItem.setAttribute("ItemDesc", strName);
		eleOLExtn.setAttribute("ExtnWebColor", strWebColor);

	}

	/**
	 * This methods returns the CarrierServiceCode of the 1st OrderLine. If 1st
	 * OrderLine Element is not Found, it returns
	 * ChangeOrderDoc(inElem)'s CarrierServiceCode
	 */
	private String getLOS(YFCElement eleInDoc) {
		String strLOS = null;
		LOGGER.debug("TWCCBeforeChangeOrderUE :: getLOS() :: inputElement ::"
				+ eleInDoc);
		// The first OrderLine is taken in document order; when it is missing or has no
		// CarrierServiceCode, the root's CarrierServiceCode is used instead.
		YFCElement eleFirstOrderLine = (YFCElement) eleInDoc
				.getElementsByTagName("OrderLine").item(0);

		if (!YFCCommon.isVoid(eleFirstOrderLine)) {
			LOGGER.debug("TWCCBeforeChangeOrderUE :: getLOS() :: 1st if: get CarrierServiceCode from 1st OrderLine");
			strLOS = eleFirstOrderLine.getAttribute("CarrierServiceCode");
		}

		if (YFCCommon.isStringVoid(strLOS)) {
			LOGGER.debug("TWCCBeforeChangeOrderUE :: getLOS() :: 2nd if: get CarrierServiceCode from input Element");
			strLOS = eleInDoc.getAttribute("CarrierServiceCode");
		}

		LOGGER.debug("TWCCBeforeChangeOrderUE :: getLOS() :: returningStringLoS ::"
				+ strLOS);
		return strLOS;
	}

}
