/*
 * Posts inventory adjustments for a return receipt, but only for one enterprise code at two ship
 * nodes. updateEbayAdjustment checks the receipt's EnterpriseCode and ShipNode and hands the root
 * element to one of two processors. Each processor turns every ShipmentLine into an Item entry of
 * an Items XML string, parses it and sends it to the adjustInventory API. The two processors
 * differ only in the ShipNode and SupplyType they write. Values taken from the input pass through
 * escapeXmlAttr before they enter the string.
 */
package com.jalleno.oms.returns.api;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TWCCProcessEbayAdjustments extends FenlatiaBaseCustomAPI implements FenlatiaXMLLiterals {
    private static YFCLogCategory logger = YFCLogCategory.instance(TWCCProcessEbayAdjustments.class);
    private static XPath xPath;
    private static XPathFactory factory;
    private String salesOrderAlertQueue = "TWCC_WMS_RETURN_INVALID";

    private String duplicateItemAlertQueue = "TWCC_MULTIPLE_ITEM";

    /**
     * Overwritten on every updateEbayAdjustment call with a name built from the caller's
     * enterprise code, so the value belongs to the last call on this instance.
     */
    private String callingEnterpriseCodeForMultipleItemAlert = null;

    private String correspondingQueueToUseForMultipleItemAlert = null;

    /**
     * Set the same way as the multiple-item queue name, with a _ReviewReturnsAlertService suffix.
     */
    private String callingEnterpriseCodeForReviewReturnsAlert = null;

    private String correspondingServiceToInvokeForReviewReturnsAlert = null;

    private Properties oProperties = new Properties();

    private String alertDescriptionNoOrderFound = "Sales Order does not exist against the item returned";

    private String alertDescriptionBlankOrderNo = "OrderNo on return receipt is blank";

    private String alertDescriptionInvalidQty = "Quantity returned is incorrect";

    private String alertDescriptionInvalidItemID = "ItemId on return receipt is blank";

    private String returnInterface = "IN005 - Return Receipts";

    private static String returnDuplicateHold = "DUPLICATE_ITEM_HOLD";
    
    private String alertDescriptionDuplicateItem = "Duplicate item hold on return order";

    public static final int XML_TRANSFORMER_INDENT_NUM = 4;

    public static final String _CHARGE_CATEGORY = "DISCOUNT";

	private boolean isReturnByGiftRecipient = false;


    /**
     * This is to Update Ebay Adjustments.
     * 
     * @param env
     *            YFSEnvironment
     * @param inputXML
     *            Document
     * @return Document
     * @throws Exception
     */

    public Document updateEbayAdjustment(YFSEnvironment env, Document inputXML) throws Exception {
        logger.debug(":: Entering createUpdateReturn with input ::"
                + YFCDocument.getDocumentFor(inputXML).toString());
        if (inputXML != null) {
            Element inputEle = inputXML.getDocumentElement();
            String inputEnterpriseCode = inputEle.getAttribute("EnterpriseCode");
            //Initializing the multiple item alert queue and return alert service names dynamically based on Enterprise Code
    		callingEnterpriseCodeForMultipleItemAlert = inputEnterpriseCode + "_DuplicateItemAlertQueue";
    		// With enterprise code X the two names become X_DuplicateItemAlertQueue and
    		// X_ReviewReturnsAlertService; an empty code gives the bare suffixes.
    		callingEnterpriseCodeForReviewReturnsAlert = inputEnterpriseCode + "_ReviewReturnsAlertService";
            String shipNode = inputEle.getAttribute("ShipNode");
            // The void checks run first, so the equals calls only see non-empty values; any
            // enterprise or node other than these two pairs skips the adjustment and the input is
            // still returned.
            if(!YFCCommon.isStringVoid(inputEnterpriseCode) && !YFCCommon.isStringVoid(shipNode) &&
            		inputEnterpriseCode.equals("FENLATIA_CAN_ECOM") && shipNode.equals("50")) {
                processEbayReturnAdjustments(env, inputEle);
            }else if(!YFCCommon.isStringVoid(inputEnterpriseCode) && !YFCCommon.isStringVoid(shipNode) &&
            		inputEnterpriseCode.equals("FENLATIA_CAN_ECOM") && shipNode.equals("46")) {
               processPineBushReturnAdjustments(env, inputEle);
            }
        }
        // Returned unchanged whether or not an adjustment was posted.
        return inputXML;
    }


    private void processEbayReturnAdjustments(YFSEnvironment env, Element inputEle) {
    	// Lines are found by an XPath from the root of the input's document; getElementsByTagName
    	// then collects ShipmentLine elements at any depth in document order.
    	Element elemShipmentLines = (Element) FenlatiaXpathUtil.getNode(inputEle, "//Shipment/ShipmentLines");
    	NodeList shipmentLineList = elemShipmentLines.getElementsByTagName("ShipmentLine");
    	StringBuffer invAdjustment = new StringBuffer();
    	invAdjustment.append("<Items>");
    	for(int i = 0; i < shipmentLineList.getLength(); i++) {
    		Element elemShipment = (Element)shipmentLineList.item(i);
        	String itemId = elemShipment.getAttribute("ItemID").trim();
    		String productClass = elemShipment.getAttribute("ProductClass").trim();
    		String quantity = elemShipment.getAttribute("Quantity").trim();
    		String uom = elemShipment.getAttribute("UnitOfMeasure").trim();
    		// The reason code comes from the REASON_CODE common code list and is looked up again
    		// for each line with the same arguments.
    		String ebayReasonCode = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, "REASON_CODE", "DEFAULT", "EBAY_STK_ADJ").trim();
    		// Organization code, adjustment type, ship node 50, supply type ONHAND and
    		// availability are fixed; only item key, unit of measure, quantity and reason code
    		// vary per line. The quantity is copied as text, so its sign and value are whatever
    		// the receipt holds.
    		invAdjustment.append("<Item ItemID='" + escapeXmlAttr(itemId) + "' ProductClass='" + escapeXmlAttr(productClass) + "' " +
    				" UnitOfMeasure='" + escapeXmlAttr(uom) + "' " +
    				" OrganizationCode='FENLATIA_CAN' " + 
    				" AdjustmentType='ADJUSTMENT' " +
    				" ShipNode='50' " +
    				" SupplyType='ONHAND' " +
    				" SegmentType='' " + 
    				" Segment='' " +
    				" Availability='TRACK' " +
    				" ReasonText='' " +
    				" ReasonCode='" +  escapeXmlAttr(ebayReasonCode) + "' " +
    				" Quantity='" + escapeXmlAttr(quantity) + "'" + "/>");
    		
    	}//Close item for loop
    	invAdjustment.append("</Items>");
    	Document docInventoryAdjustment = null;
    	try {
    		// The built string is parsed into a DOM document because adjustInventory takes a
    		// Document; with no ShipmentLine the request is an empty Items element.
    		docInventoryAdjustment = XmlUtils.createFromString(invAdjustment.toString());
    		CommonUtil.invokeAPI(env, "adjustInventory", docInventoryAdjustment);
    	} catch (SAXException e) {
    		// Parse and parser-setup failures are printed and not rethrown, so the caller returns
    		// normally without the adjustment being posted.
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (FactoryConfigurationError e) {
    		e.printStackTrace();
    	}
	}
    
    private void processPineBushReturnAdjustments(YFSEnvironment env, Element inputEle) {
    	Element elemShipmentLines = (Element) FenlatiaXpathUtil.getNode(inputEle, "//Shipment/ShipmentLines");
    	NodeList shipmentLineList = elemShipmentLines.getElementsByTagName("ShipmentLine");
    	StringBuffer invAdjustment = new StringBuffer();
    	invAdjustment.append("<Items>");
    	for(int i = 0; i < shipmentLineList.getLength(); i++) {
    		Element elemShipment = (Element)shipmentLineList.item(i);
        	String itemId = elemShipment.getAttribute("ItemID").trim();
    		String productClass = elemShipment.getAttribute("ProductClass").trim();
    		String quantity = elemShipment.getAttribute("Quantity").trim();
    		String uom = elemShipment.getAttribute("UnitOfMeasure").trim();
    		String ebayReasonCode = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, "REASON_CODE", "DEFAULT", "EBAY_STK_ADJ").trim();
    		// Same layout as the ShipNode 50 processor except for ship node 46 and supply type
    		// HELD.
    		invAdjustment.append("<Item ItemID='" + escapeXmlAttr(itemId) + "' ProductClass='" + escapeXmlAttr(productClass) + "' " +
    				" UnitOfMeasure='" + escapeXmlAttr(uom) + "' " +
    				" OrganizationCode='FENLATIA_CAN' " + 
    				" AdjustmentType='ADJUSTMENT' " +
    				" ShipNode='46' " +
    				" SupplyType='HELD' " +
    				" SegmentType='' " + 
    				" Segment='' " +
    				" Availability='TRACK' " +
    				" ReasonText='' " +
    				" ReasonCode='" +  escapeXmlAttr(ebayReasonCode) + "' " +
    				" Quantity='" + escapeXmlAttr(quantity) + "'" + "/>");
    		
    	}//Close item for loop
    	invAdjustment.append("</Items>");
    	Document docInventoryAdjustment = null;
    	try {
    		docInventoryAdjustment = XmlUtils.createFromString(invAdjustment.toString());
    		CommonUtil.invokeAPI(env, "adjustInventory", docInventoryAdjustment);
    	} catch (SAXException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (FactoryConfigurationError e) {
    		e.printStackTrace();
    	}
	}

    /** Escapes a value for use inside a single-quoted XML attribute. */
    private static String escapeXmlAttr(String value) {
    	// Null yields an empty string, so a missing value writes an empty attribute rather than
    	// failing.
    	if (value == null) {
    		return "";
    	}
    	// Ampersands are replaced first so the entities added by later replacements are not
    	// escaped again: A&B's becomes A&amp;B&apos;s.
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    			.replace("'", "&apos;").replace("\"", "&quot;");
    }

}
