/*
 * Reserves inventory for an order's lines when a common-code switch allows it, and writes the
 * resulting reservations back onto those lines. stampReservationIDOnOrderLines first asks
 * isReservationEnabled. If reservation is off, the input comes back untouched. Otherwise it builds
 * a Promise request with one PromiseLine per OrderLine, numbered by position, and the order number
 * as reservation ID. It calls reserveAvailableInventory under a temporary output template and
 * passes the output to stampReservationOnLines. That method matches returned promise lines to
 * order lines and appends their reservations, so the caller's input Document is changed in place
 * and also returned.
 */
package com.jalleno.oms.order.userexit;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCBaseApi;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to reserve inventory for the order lines and stamp the reservations on them.
 */
public class TWCCReserveAvailableInventory implements FenlatiaXMLLiterals {

	/**
	 * One logger is shared by all instances; the two flags below cache its levels.
	 */
	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCReserveAvailableInventory.class);

	private boolean isDebugEnabled;
	private boolean isVerboseEnabled;
	{
	    // Read once per instance in the initializer, so a log level changed after construction is
	    // not seen by an existing instance.
	    isDebugEnabled = LOGGER.isDebugEnabled();
	    isVerboseEnabled = LOGGER.isVerboseEnabled();
	}
	
	/**
	 * Returns the same inXML object it received, either unchanged or with OrderLineReservations
	 * added. A YFSException from isReservationEnabled or from the API call stops the method before
	 * any line is changed.
	 */
	public Document stampReservationIDOnOrderLines(YFSEnvironment env, Document inXML) throws ParserConfigurationException, SAXException, IOException, TransformerException {
		
		// First of all, check if reservation is to be done or not.
		if(!isReservationEnabled(env)) {
			if(isDebugEnabled) {
				LOGGER.debug("Reservation is not required. Returning the input XML as output from stampReservationIDOnOrderLines method.");
			}
			return inXML;
		}
		// The order number becomes the ReservationID for every line. DOM getAttribute yields an
		// empty string, not null, when OrderNo is absent.
		String orderNo = inXML.getDocumentElement().getAttribute("OrderNo");
		if(isDebugEnabled) {
			LOGGER.debug("Inside stampReservationIDOnOrderLines OF TWCCReserveAvailableInventory. OrderNo = " + orderNo);
		}
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Input XML is: " + XMLUtil.getXMLString(inXML));
		}
		
		// IgnorePromised N and CheckInventory Y are fixed request flags; the organization code is
		// also a fixed literal rather than taken from the order.
		Document docPromise = XMLUtil.createDocument("Promise");
		Element elePromise = docPromise.getDocumentElement();
		elePromise.setAttribute("OrganizationCode", "CARTERSINC");
		elePromise.setAttribute("IgnorePromised", "N");
		elePromise.setAttribute("CheckInventory", "Y");
		
		Element eleRsrvtnParams = docPromise.createElement("ReservationParameters");
		eleRsrvtnParams.setAttribute("ReservationID", orderNo);
		elePromise.appendChild(eleRsrvtnParams);
		
		Element elePromiseLines = docPromise.createElement("PromiseLines");
		
		// getElementsByTagName returns every OrderLine descendant in document order.
		// stampReservationOnLines walks the same list in the same order, which is what lets the
		// position-based LineId below pair results back to lines.
		NodeList nlOrderLineList = inXML.getElementsByTagName("OrderLine");
		for(int count = 0 ; count < nlOrderLineList.getLength() ; count ++) {
			Element eleOrderLine = (Element) nlOrderLineList.item(count);
			// Only the first Item under each line is used for item, product class and unit of
			// measure.
			Element eleItem = (Element) eleOrderLine.getElementsByTagName("Item").item(0);
			
			Element elePromiseLine = docPromise.createElement("PromiseLine");
			
			// Set FulfillmentType
			String strFulfillmentType = eleOrderLine.getAttribute("FulfillmentType");
			// DOM returns an empty string for a missing attribute, so the emptiness test is the
			// check that matters here.
			if(strFulfillmentType != null && !strFulfillmentType.isEmpty()) {
				if(isVerboseEnabled) {
					LOGGER.verbose("Order line fulfillment type = " + strFulfillmentType);
				}
				elePromiseLine.setAttribute("FulfillmentType", eleOrderLine.getAttribute("FulfillmentType"));
			} else {
				// Default value is the product sourcing fulfillment type.
				String defaultFulfillmentType = "Fulfillment Type for Product Sourcing";
				if(defaultFulfillmentType != null && !defaultFulfillmentType.isEmpty()) {
					if(isVerboseEnabled) {
						LOGGER.verbose("Order line fulfillment type is empty. Set the default " + defaultFulfillmentType);
					}
					elePromiseLine.setAttribute("FulfillmentType", defaultFulfillmentType);
				} else {
					YFSException yfsException = new YFSException();
					yfsException.setErrorCode("RCAR_RESERVATION_MISSING_DATA_EXCEPTION");
					yfsException.setErrorDescription("Could not find default Fulfillment type defined in TWCCConstants file. "
							+ "Value expected for A_FULLFIMENT_TYPE_FOR_PRODUCT_SOURCING. Cannot proceed.");
					throw yfsException;
				}
			}
			
			elePromiseLine.setAttribute("ItemID", eleItem.getAttribute("ItemID"));
			elePromiseLine.setAttribute("ProductClass", eleItem.getAttribute("ProductClass"));
			elePromiseLine.setAttribute("UnitOfMeasure", eleItem.getAttribute("UnitOfMeasure"));
			// The ordered quantity is passed as the required quantity, copied as text without
			// conversion.
			elePromiseLine.setAttribute("RequiredQty", eleOrderLine.getAttribute("OrderedQty"));
			// LineId is the zero-based position of the line in the order, e.g. the third OrderLine
			// is sent as "2" and later looked up under the key "LineId:2".
			elePromiseLine.setAttribute("LineId", String.valueOf(count));
			
			elePromiseLines.appendChild(elePromiseLine);
		}
		elePromise.appendChild(elePromiseLines);
		
		// The output template asks only for the reservation attributes that
		// stampReservationOnLines copies; each attribute is listed with an empty value to request
		// it.
		YFCDocument reservationTemplate = YFCDocument.createDocument("PromiseHeader");
		YFCElement elPromiseLines = reservationTemplate.getDocumentElement().createChild("PromiseLines");
		YFCElement elPromiseLine = elPromiseLines.createChild("PromiseLine");
		YFCElement elReservations = elPromiseLine.createChild("Reservations");
		YFCElement elReservation = elReservations.createChild("Reservation");
		elReservation.setAttribute("ItemID", "");
		elReservation.setAttribute("ProductClass", "");
		elReservation.setAttribute("UnitOfMeasure", "");
		elReservation.setAttribute("ReservationID", "");
		elReservation.setAttribute("ReservedQty", "");
		elReservation.setAttribute("ShipNode", "");
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Setting reserveAvailableInventory api template: " + XMLUtil.getXMLString(reservationTemplate.getDocument()));
		}
		// The template must be set before the call, and it is cleared right after so later
		// reserveAvailableInventory calls in the same environment return their normal output.
		env.setApiTemplate("reserveAvailableInventory", reservationTemplate.getDocument());
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Invoking reserveAvailableInventory API: Input is: " + XMLUtil.getXMLString(docPromise));
		}
		Document rsrvAvInventoryOutDoc = CommonUtil.invokeAPI(env, "reserveAvailableInventory", docPromise);
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Clearing the Api template.");
		}
		env.clearApiTemplate(("reserveAvailableInventory"));
		
		if (isVerboseEnabled) {
			LOGGER.verbose("O/P XML of reserveAvailableInventory API:::::" + XMLUtil.getXMLString(rsrvAvInventoryOutDoc));
		}
		
		if(isDebugEnabled) {
			LOGGER.debug("Invoking stampReservationOnLines method.");
		}
		// Mutates inXML directly; nothing is returned from this step.
		stampReservationOnLines(inXML, rsrvAvInventoryOutDoc);
		
		if(isDebugEnabled) {
			LOGGER.debug("Exiting stampReservationIDOnOrderLines OF TWCCReserveAvailableInventory." + XMLUtil.getXMLString(inXML));
		}
		return inXML;
	}

	/**
	 * Builds a lookup of the API's PromiseLine elements keyed both by ItemID and by "LineId:" plus
	 * LineId. Each OrderLine, taken in document order, is then matched first by its position and,
	 * failing that, by its first Item's ItemID. Each line with at least one Reservation gets one
	 * new OrderLineReservations child holding a copy of every reservation.
	 */
	public void stampReservationOnLines(Document createOrderIP, Document reservedInventoryDoc) {
		if(isVerboseEnabled) {
			LOGGER.verbose("Inside stampReservationOnLines method...");
		}
		Map<String, Element> reservedMap = new HashMap<String, Element>();
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Fetching list of PromiseLine elements");
		}
		NodeList nlPromiseLine = reservedInventoryDoc.getElementsByTagName("PromiseLine");
		for(int count = 0 ; count < nlPromiseLine.getLength() ; count++) {
			Element elePromiseLine = (Element)nlPromiseLine.item(count);
			if(isVerboseEnabled) {
				LOGGER.verbose("Fetched PromiseLine element for count " + count + ". ItemID = " + elePromiseLine.getAttribute("ItemID"));
				LOGGER.verbose("Adding to map...");
			}
			// When several promise lines share an ItemID, the last one put wins, so the ItemID
			// fallback always yields the last such line.
			reservedMap.put(elePromiseLine.getAttribute("ItemID"), elePromiseLine);
			// The position key is added only when the output carries a LineId; the prefix keeps
			// these keys apart from ItemID keys.
			if(!elePromiseLine.getAttribute("LineId").isEmpty()) {
				reservedMap.put("LineId:" + elePromiseLine.getAttribute("LineId"), elePromiseLine);
			}
		}
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Fetching OrderLine list from Order XML...");
		}
		NodeList nlOrderLine = createOrderIP.getElementsByTagName("OrderLine");
		for(int ordelineCount = 0 ; ordelineCount < nlOrderLine.getLength() ; ordelineCount++) {
			if(isVerboseEnabled) {
				LOGGER.verbose("Fetching OrderLine element for count " + ordelineCount);
			}
			Element eleOrderLine = (Element)nlOrderLine.item(ordelineCount);
			
			if(isVerboseEnabled) {
				LOGGER.verbose("Fetching Item element from the OrderLine.");
			}
			Element eleItem = (Element)eleOrderLine.getElementsByTagName("Item").item(0);
			
			if(isVerboseEnabled) {
				LOGGER.verbose("Fetching PromiseLine element from the Map for ItemID = " + eleItem.getAttribute("ItemID"));
			}
			// The order line's index is used as its LineId, relying on the request having been
			// built from the same OrderLine list order.
			Element elePromiseLineElement = reservedMap.get("LineId:" + ordelineCount);
			if(elePromiseLineElement == null) {
				elePromiseLineElement = reservedMap.get(eleItem.getAttribute("ItemID"));
			}
			
			if(isVerboseEnabled) {
				LOGGER.verbose("Fetching list of Reservation elements from the PromiseLine element.");
			}
			NodeList nlReservation = elePromiseLineElement.getElementsByTagName("Reservation");
			
			// if reservation nodelist is greater than 0, then proceed.
			if(nlReservation != null && nlReservation.getLength() > 0) {
				if(isVerboseEnabled) {
					LOGGER.verbose("List of Reservation elements is > 0. Creating OrderLineReservations element for setting on OrderLine element.");
				}
				Element eleOrderLineReservations = createOrderIP.createElement("OrderLineReservations");
				for(int index = 0 ; index < nlReservation.getLength() ; index++) {
					if(isVerboseEnabled) {
						LOGGER.verbose("Reached Reservation Element for count = " + index);
						LOGGER.verbose("Setting OrderLineReservation element.");
					}
					Element eleOrderLineReservation = createOrderIP.createElement("OrderLineReservation");
					Element eleReservation = (Element)nlReservation.item(index);
					eleOrderLineReservation.setAttribute("ItemID", eleReservation.getAttribute("ItemID"));
					eleOrderLineReservation.setAttribute("ProductClass", eleReservation.getAttribute("ProductClass"));
					eleOrderLineReservation.setAttribute("UnitOfMeasure", eleReservation.getAttribute("UnitOfMeasure"));
					// The API's ShipNode and ReservedQty are renamed to Node and Quantity on the
					// order line reservation.
					eleOrderLineReservation.setAttribute("Node", eleReservation.getAttribute("ShipNode"));
					eleOrderLineReservation.setAttribute("ReservationID", eleReservation.getAttribute("ReservationID"));
					eleOrderLineReservation.setAttribute("Quantity", eleReservation.getAttribute("ReservedQty"));
					if(isVerboseEnabled) {
						LOGGER.verbose("ItemID = " + eleReservation.getAttribute("ItemID"));
						LOGGER.verbose("ProductClass = " + eleReservation.getAttribute("ProductClass"));
						LOGGER.verbose("UnitOfMeasure = " + eleReservation.getAttribute("UnitOfMeasure"));
						LOGGER.verbose("Node = " + eleReservation.getAttribute("Node"));
						LOGGER.verbose("ReservationID = " + eleReservation.getAttribute("ReservationID"));
						LOGGER.verbose("Quantity = " + eleReservation.getAttribute("Quantity"));
					}
					eleOrderLineReservations.appendChild(eleOrderLineReservation);
				}
				// The new block is appended as the last child of the order line.
				eleOrderLine.appendChild(eleOrderLineReservations);
			}
		}
		if(isVerboseEnabled) {
			LOGGER.verbose("Returning from stampReservationOnLines method...");
		}
	}
	
	
	/**
	 * Reads the RCAR_RESV_ENABLED common code for the DEFAULT organization and looks only at the
	 * first CommonCode returned. CodeValue YES gives true and NO gives false, compared without
	 * regard to case, so "Yes" or "no" also work. A null API output, a result with no CommonCode,
	 * or any other value, including blank, throws a YFSException.
	 */
	private boolean isReservationEnabled(YFSEnvironment env) {
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Inside isReservationEnabled ...");
		}
		
		String apiName = "getCommonCodeList";
		if(isVerboseEnabled) {
			LOGGER.verbose("Api Name = " + apiName);
		}
		
		// Prepare input document to getCommonCodeList API.
		Document commonCodeInDoc = XMLUtil.createDocument("CommonCode");
		Element root = commonCodeInDoc.getDocumentElement();
		root.setAttribute("CodeType", "RCAR_RESV_ENABLED");
		root.setAttribute("OrganizationCode", "DEFAULT");
		
		if(isVerboseEnabled) {
			LOGGER.verbose("Invoking " + apiName + " with input " + XMLUtil.getXMLString(commonCodeInDoc));
		}
		// This lookup is invoked through TWCCBaseApi, while the reservation call uses CommonUtil.
		Document outDoc = TWCCBaseApi.invokeAPI(env, apiName, commonCodeInDoc);
		if (outDoc == null) {
			YFSException yfsException = new YFSException();
			yfsException.setErrorCode("RCAR_RESERVATION_EXCEPTION");
			yfsException.setErrorDescription("Could not get output from getCommonCodeList invocation. Please set up "
					+ "Common Code @DEFAULT with CodeType = RCAR_RESV_ENABLED and CodeValue = YES/NO. Input to API is " + XMLUtil.getXMLString(commonCodeInDoc));
			throw yfsException;
		} else {
			Element outDocRoot = outDoc.getDocumentElement();
			NodeList commonCodeList = outDocRoot.getElementsByTagName("CommonCode");
			// An empty list means the common code is not configured, which is treated as an error
			// rather than as disabled.
			if(commonCodeList != null && commonCodeList.getLength() > 0) {
				Element commonCode = (Element) commonCodeList.item(0);
				if (commonCode != null) {
					String codeValue = commonCode.getAttribute("CodeValue");
					if(isVerboseEnabled) {
						LOGGER.debug("CodeValue is: "+codeValue);
					}
					if(codeValue.equalsIgnoreCase("YES")) {
						if(isVerboseEnabled) {
							LOGGER.debug("Returning true...");
						}
						return true;
					} else if (codeValue.equalsIgnoreCase("NO")) {
						if(isVerboseEnabled) {
							LOGGER.debug("Returning false...");
						}
						return false;
					} else {
						YFSException yfsException = new YFSException();
						yfsException.setErrorCode("RCAR_RESERVATION_EXCEPTION");
						yfsException.setErrorDescription("Incorrect data set up in common code. Value expected is YES/NO. Value configured is" + codeValue);
						throw yfsException;
					}
				} else {
					if(isVerboseEnabled) {
						LOGGER.verbose("Returning false from isReservationEnabled.");
					}
					return false;
				}
			} else {
				YFSException yfsException = new YFSException();
				yfsException.setErrorCode("RCAR_RESERVATION_EXCEPTION");
				yfsException.setErrorDescription("Could not get output from getCommonCodeList invocation. Please set up "
						+ "Common Code @DEFAULT with CodeType = RCAR_RESV_ENABLED and CodeValue = YES/NO. Input to API is " + XMLUtil.getXMLString(commonCodeInDoc));
				throw yfsException;
			}
		}
	}
}
