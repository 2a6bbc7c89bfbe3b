/*
 * Checks a createOrder input for required values, then strips certain order line holds before
 * returning the document. Header attributes are tested in a fixed sequence and the first empty one
 * becomes the reported name. Order lines are examined only when every header value is present, and
 * each line is tested in its own sequence. The scan stops at the first failing line. A failure
 * throws a YFSException carrying an error code, while a void document throws a separate error.
 * Hold removal runs only after validation passes.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Validates a createOrder input XML
 * <br> (a) Validates the mandatory Elements/Attributes on the input <br> (b) Removes holds in status 1300 from the OrderLines in input XML
 */
@SuppressWarnings("rawtypes")
public class ValidateCreateOrderInput extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(ValidateCreateOrderInput.class);

	/**
	 * Checks the mandatory order and order line attributes, throwing a YFSException for the first one missing,
	 * and returns the input without the order line holds in status 1300.
	 * 
	 * @param env
	 * @param docInXML
	 * @return the input document
	 */
	public Document validateCreateOrderInput(YFSEnvironment env, Document docInXML) throws Exception {
		LOGGER.beginTimer("validateCreateOrderInput");
		LOGGER.debug("Started validateCreateOrderInput");

		// Stays false unless a line passes every check. An input with no OrderLine elements
		// therefore also fails, with an empty attribute name in the message.
		boolean bInputValid= false;

		Element eleInXML = null;
		if (!YFCCommon.isVoid(docInXML)) {
			eleInXML = docInXML.getDocumentElement();
				
			LOGGER.debug("Input XML to ValidateCreateOrderInput is : " + XMLUtil.getElementXMLString(eleInXML));
			String sAttrName= "";
			
			if (YFCCommon.isVoid(eleInXML.getAttribute("BillToID"))) {
				sAttrName= "BillToID";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("BuyerOrganizationCode"))) {
				sAttrName= "BuyerOrganizationCode";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("EnterpriseCode"))) {
				sAttrName= "EnterpriseCode";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("OrderNo"))) {
				sAttrName= "OrderNo";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("PriorityNumber"))) {
				sAttrName= "PriorityNumber";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("ReqCancelDate"))) {
				sAttrName= "ReqCancelDate";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("ReqShipDate"))) {
				sAttrName= "ReqShipDate";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("SellerOrganizationCode"))) {
				sAttrName= "SellerOrganizationCode";
			} else if (YFCCommon.isVoid(eleInXML.getAttribute("SourcingClassification"))) {
				sAttrName= "SourcingClassification";
			} else {
				// getElementsByTagName matches OrderLine at any depth under the document, not only
				// under OrderLines.
				NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
				for (int i = 0; i < inOrderLineList.getLength(); i++) {
					Element eleInOrderLine = (Element) inOrderLineList.item(i);
					Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
					// Reset for each line so that an earlier valid line cannot mask a later
					// invalid one.
					bInputValid= false;
					if (YFCCommon.isVoid(eleInOrderLine.getAttribute("OrderedQty"))) {
						sAttrName= "OrderedQty";
					} else if (YFCCommon.isVoid(eleInOrderLine.getAttribute("ReqCancelDate"))) {
						sAttrName= "ReqCancelDate";
					} else if (YFCCommon.isVoid(eleInOrderLine.getAttribute("ReqShipDate"))) {
						sAttrName= "ReqShipDate";
					} else if (YFCCommon.isVoid(eleInOrderLineExtn)) {
						sAttrName= "Extn";
					} else if (YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaLineNo"))) {
						sAttrName= "ExtnJestaLineNo";
					} else if (YFCCommon.isVoid(eleInOrderLineExtn.getAttribute("ExtnJestaSKUCounter"))) {
						sAttrName= "ExtnJestaSKUCounter";
					} else {
						bInputValid= true;
					}
					// stop at the first order line missing a mandatory value
					if (!bInputValid) {
						break;
					}
				}
			}
		
			if (!bInputValid) {
				// A missing line Extn element gets its own code EXTNCARE002001; every missing
				// attribute shares EXTNCARE001001 with the name in the message.
				if (sAttrName.equalsIgnoreCase("Extn")) {
					throw new YFSException("Extn element under OrderLine is missing in the input", "EXTNCARE002001", "Extn element under OrderLine is missing in the input");
				} else {
					String sMessage= "Mandatory Attribute - " + sAttrName + " - is missing in the input";
					throw new YFSException(sMessage, "EXTNCARE001001", "Missing mandatory attribute in the input");
				}
			}
			
			// remove the holds in status 1300 under each OrderLine's OrderHoldTypes
		  	NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
          	for (int j = 0; j < inOrderLineList.getLength(); j++) {
	            Element eleInOrderLine = (Element) inOrderLineList.item(j);
	            Element eleInOrderLineHolds = XMLUtil.getChildElement(eleInOrderLine, "OrderHoldTypes");
              
              	Iterator itr = XMLUtil.getChildren(eleInOrderLineHolds);
	            while (itr.hasNext()) {
	                Element eleInOrderLineHold = (Element) itr.next();
                	// The status is compared exactly with "1300"; a hold with no Status attribute
                	// reads as an empty string and is kept.
                	if (eleInOrderLineHold.getAttribute("Status").equals("1300"))
                      eleInOrderLineHolds.removeChild(eleInOrderLineHold);
              }
            }
          
			LOGGER.debug("Ending validateCreateOrderInput");
		} else {
			// Reached only when the document itself is void, before any attribute is read.
			throw new YFSException("Invalid Input XML", "EXTNCARE005005", "A non XML message was received");
		}
		LOGGER.endTimer("ValidateCreateOrderInput");
		// The same document is returned, now without the removed holds.
		return docInXML;
	}
}
