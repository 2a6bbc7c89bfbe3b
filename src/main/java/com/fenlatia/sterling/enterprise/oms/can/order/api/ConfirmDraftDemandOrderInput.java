/*
 * Prepares a draft order document and then confirms it. Fixed header values are stamped on the
 * order, and the ship-complete flag is moved into the order's Extn. For LIVE orders, pick
 * instructions and special instructions are copied from the ship-to customer, or from the bill-to
 * customer when the ship-to has none. Each order line then gets delivery and fulfillment values
 * plus hierarchy attributes from an item lookup. The enriched input goes to changeOrder before
 * confirmDraftOrder runs with the same OrderHeaderKey, so the confirmed order carries these
 * changes; getCodeDescription turns a special instruction code into its long description.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfirmDraftDemandOrderInput extends FenlatiaBaseCustomAPI 
{
	private static final YFCLogCategory LOGGER = YFCLogCategory
			.instance(ConfirmDraftDemandOrderInput.class);

	/**
	 * 
	 * This method is used to confirm the draft order with qualification logic
	 * 
	 */
	public Document confirmDraftDemandOrderInput (YFSEnvironment env, Document docInXML) 
	{
		LOGGER.debug ("Started confirmDraftDemandOrderInput");
		Element eleInXML = docInXML.getDocumentElement();
		// Both XPath lookups are absolute from the root, so the root must be Order. The BillTo
		// element is fetched once here and may be null; that is checked only just before FirstName
		// is copied.
		Element eleInXMLExtn = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order/Extn");
		Element eleInXMLBillTo = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order/PersonInfoBillTo");
		// An Extn is created when missing because later steps write ExtnIsShipComplete and the
		// pick attributes into it without checking again.
		if(YFCCommon.isVoid(eleInXMLExtn))
		{
			eleInXMLExtn = XMLUtil.createChild(eleInXML, "Extn");
			LOGGER.debug("Order/Extn element is not present in the input");
		}
		
		Element eleInXMLInstructions = null;
		
		// Every LIVE path reassigns this before it is read. It is false when there is no store
		// number, no ship-to customer, no ship-to Extn, or all four pick attributes are blank. The
		// special-instruction loop can set it back to true. It is read only by the bill-to
		// fallback, so for non-LIVE orders its value never matters.
		Boolean bShipToInstrPresent = true;
		
		//Set the Input Order Attributes
		eleInXML.setAttribute("EntryType", "Jesta");
		eleInXML.setAttribute("AllocationRuleID", "CA_E_SCH_D");
		// DOM getAttribute returns an empty string for a missing attribute, so an absent
		// FreightTerms just skips this branch instead of failing.
		if (eleInXML.getAttribute("FreightTerms").equals("Collect"))
		{
			eleInXML.setAttribute("IsShipSingleNode", "Y");
		}
		// A header value of Y is sent to the API as N, and the original Y is kept in
		// ExtnIsShipComplete. Any other value, including absent, leaves the header as given and
		// sets ExtnIsShipComplete to N.
		if (eleInXML.getAttribute("IsShipComplete").equals("Y"))
		{
			eleInXML.setAttribute("IsShipComplete", "N");
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "Y");
		}
		else
		{
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "N");
		}
			
		// Only LIVE orders get customer lookups and instructions; other order types go straight to
		// line enrichment.
		if (eleInXML.getAttribute("OrderType").equals("LIVE"))
		{
			// This element is created before any lookup, so a LIVE order always sends
			// Instructions, even when no Instruction child is added.
			eleInXMLInstructions = XMLUtil.createChild(eleInXML, "Instructions");
			// The store number is used as the ship-to customer ID in the lookup below.
			if (!YFCCommon.isVoid(eleInXMLExtn.getAttribute("ExtnCustomerStoreNo")))
			{
				LOGGER.debug("Preparing the input for retrieving ship to customer details");
				//Retrieve the Ship To Customer Details
				Document docInShipToGetCustomerDetails = XMLUtil
						.createDocument("Customer");
				docInShipToGetCustomerDetails.getDocumentElement().setAttribute(
						"CustomerID", eleInXMLExtn.getAttribute("ExtnCustomerStoreNo"));
				docInShipToGetCustomerDetails.getDocumentElement().setAttribute(
						"OrganizationCode", "FENLATIA_CAN");
				LOGGER.debug("Ship To getCustomerDetails input XML::"+ XMLUtil.getXMLString(docInShipToGetCustomerDetails));
				Document docOutShipToCustomerDetails = CommonUtil.executeFlow(env, 
						"FenlatiaEntGetCustomerDetailsSync", docInShipToGetCustomerDetails);
				LOGGER.debug("Ship To getCustomerDetails output XML::"+ XMLUtil.getXMLString(docOutShipToCustomerDetails));
				// Only the first Customer child of the service output is used; a result with none
				// counts as no ship-to customer.
				Element eleOutShipToCustomerDetails = XMLUtil.getChildElement(docOutShipToCustomerDetails.getDocumentElement(), "Customer");
				if (YFCCommon.isVoid(eleOutShipToCustomerDetails))
				{
					bShipToInstrPresent = false;
					LOGGER.debug("Could not find ship to customer; setting bShipToInstrPresent to false");
				}
				else
				{
					//Check whether Ship To Customer Pick Instructions are present
					Element eleOutShipToCustomerDetailsExtn = XMLUtil.getChildElement(eleOutShipToCustomerDetails, "Extn");
					if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn)) {
						//Check whether the Pick Instructions are blank or not
						if (YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia")) && 
							YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip")) && 
							YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate")) &&
							YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments")))
						{
							bShipToInstrPresent = false;
							LOGGER.debug("ShipVia, ZoneSkip, FillRate and Comments are empty for Ship To customer; setting bShipToInstrPresent to false"); 
						}
						LOGGER.debug("bShipToInstrPresent is " + bShipToInstrPresent);
						// getElementsByTagName matches EXTNSpecialInstructions at any depth under
						// the customer's Extn, not only direct children.
						NodeList inExtnSpecialInstructionsList = eleOutShipToCustomerDetailsExtn.getElementsByTagName("EXTNSpecialInstructions");
						for (int x = 0; x < inExtnSpecialInstructionsList.getLength(); x++) {
							Element eleInExtnSpecialInstructions = (Element) inExtnSpecialInstructionsList.item(x);
							if (!YFCCommon.isVoid(eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"))) 
							{
								// One non-blank code is enough to make ship-to instructions count
								// as present, even if all four pick attributes were blank. In that
								// case the bill-to pick attributes and bill-to special
								// instructions are not used.
								bShipToInstrPresent = true;
								LOGGER.debug("bShipToInstrPresent inside Ship To Instr loop is " + bShipToInstrPresent);
								Element eleCommonCodeOp = getCodeDescription(env, eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode")); 
								Element eleCommonCode = (Element) eleCommonCodeOp.getElementsByTagName("CommonCode").item(0);
								// A code whose lookup returns no CommonCode is logged and skipped.
								// It still set the flag to true above.
								if(YFCCommon.isVoid(eleCommonCode))
								{
									LOGGER.debug("Could not retrieve the special instr. code description");
								}
								else
								{
									Element eleInXMLInstruction = XMLUtil.createChild(eleInXMLInstructions, "Instruction");
									Element eleInXMLInstructionExtn = XMLUtil.createChild(eleInXMLInstruction, "Extn");
									eleInXMLInstruction.setAttribute("InstructionType", "SPECIAL");
									eleInXMLInstruction.setAttribute("InstructionText", eleCommonCode.getAttribute("CodeLongDescription"));
									eleInXMLInstructionExtn.setAttribute("ExtnInstructionCode", eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"));
								}
							}
						}
						//Use the Shipping Pick Instructions of the Ship To Customer
						if(bShipToInstrPresent)
						{
							// Each value is copied only when non-blank, so a blank customer value
							// never overwrites what the order's Extn already holds.
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia")))
								eleInXMLExtn.setAttribute("ExtnShipVia", eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia"));
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip")))
								eleInXMLExtn.setAttribute("ExtnZoneSkip", eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"));
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate")))
								eleInXMLExtn.setAttribute("ExtnFillRate", eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate"));
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments")))
								eleInXMLExtn.setAttribute("ExtnOpenTextComments", eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"));
						}
					}
					//Shipping Pick Instructions are blank
					else
					{
						bShipToInstrPresent = false;
						LOGGER.debug("Ship To Customer Pick Instructions are not present; setting bShipToInstrPresent to false");
					}
				}
			}
			else
			{
				LOGGER.debug("Extn Customer Store No is not present");
				bShipToInstrPresent = false;
			}
			
			//Retrieving the Bill To Customer Details
			if (!YFCCommon.isVoid(eleInXML.getAttribute("BillToID"))) 
			{
				LOGGER.debug("Preparing the input for retrieving bill to customer details");
				Document docInBillToGetCustomerDetails = XMLUtil
						.createDocument("Customer");
				docInBillToGetCustomerDetails.getDocumentElement().setAttribute(
						"CustomerID", eleInXML.getAttribute("BillToID"));
				docInBillToGetCustomerDetails.getDocumentElement().setAttribute(
						"OrganizationCode", "FENLATIA_CAN");
				LOGGER.debug("Bill To getCustomerDetails input XML::"+ XMLUtil.getXMLString(docInBillToGetCustomerDetails));
				Document docOutBillToCustomerDetails = CommonUtil.executeFlow(env, 
						"FenlatiaEntGetCustomerDetailsSync", docInBillToGetCustomerDetails);
				LOGGER.debug("Bill To getCustomerDetails output XML::"+ XMLUtil.getXMLString(docOutBillToCustomerDetails));
				Element eleOutBillToCustomerDetails= XMLUtil.getChildElement(docOutBillToCustomerDetails.getDocumentElement(), "Customer");
				if (YFCCommon.isVoid(eleOutBillToCustomerDetails))
				{
					LOGGER.debug("Could not find the Bill To Customer");
				}
				else
				{
					// FirstName is only written into a PersonInfoBillTo already present in the
					// input; none is created here.
					if (YFCCommon.isVoid(eleInXMLBillTo))
					{
						LOGGER.debug("Bill To element is not present in the input XML");
					}
					//Bill To element present in the input
					else
					{
						// Takes the first BillingPersonInfo anywhere under the customer, and
						// copies only its FirstName when non-blank.
						Element eleOutBillToCustomerDetailsBillingInfo = (Element) eleOutBillToCustomerDetails.getElementsByTagName("BillingPersonInfo").item(0);
						if (YFCCommon.isVoid(eleOutBillToCustomerDetailsBillingInfo))
						{
							LOGGER.debug("Bill To Customer Billing Info is absent");
						}
						else
						{
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsBillingInfo.getAttribute("FirstName")))
								eleInXMLBillTo.setAttribute("FirstName", eleOutBillToCustomerDetailsBillingInfo.getAttribute("FirstName"));
						}
					}
					
					//Check whether Bill To Customer Pick Instructions are present
					Element eleOutBillToCustomerDetailsExtn = XMLUtil.getChildElement(eleOutBillToCustomerDetails, "Extn");
					if (YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn)) 
					{
						LOGGER.debug("Bill To Customer Pick Instructions are absent");
					}
					else
					{
						// ExtnCSR is copied whenever it is non-blank, independent of the ship-to
						// flag.
						if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnCSR")))
							eleInXMLExtn.setAttribute("ExtnCSR", eleOutBillToCustomerDetailsExtn.getAttribute("ExtnCSR"));
						
						//Use the Shipping Pick Instructions of the Bill To Customer
						if(!bShipToInstrPresent)
						{
							LOGGER.debug("Bill To Customer Pick Instructions are present");
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnShipVia")))
								eleInXMLExtn.setAttribute("ExtnShipVia", eleOutBillToCustomerDetailsExtn.getAttribute("ExtnShipVia"));
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnZoneSkip")))
								eleInXMLExtn.setAttribute("ExtnZoneSkip", eleOutBillToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"));
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnFillRate")))
								eleInXMLExtn.setAttribute("ExtnFillRate", eleOutBillToCustomerDetailsExtn.getAttribute("ExtnFillRate"));
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments")))
								eleInXMLExtn.setAttribute("ExtnOpenTextComments", eleOutBillToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"));
							NodeList inExtnBillToSpecialInstructionsList = eleOutBillToCustomerDetailsExtn.getElementsByTagName("EXTNSpecialInstructions");
							for (int y = 0; y < inExtnBillToSpecialInstructionsList.getLength(); y++) {
								Element eleInExtnBillToSpecialInstructions = (Element) inExtnBillToSpecialInstructionsList.item(y);
								if (!YFCCommon.isVoid(eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"))) {
									LOGGER.debug("bShipToInstrPresent inside Bill To Instr. loop is " + bShipToInstrPresent);
									Element eleCommonCodeOp = getCodeDescription(env, eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode")); 
									Element eleCommonCode = (Element) eleCommonCodeOp.getElementsByTagName("CommonCode").item(0);
									if(YFCCommon.isVoid(eleCommonCode))
									{
										LOGGER.debug("Could not retrieve the special instr. code description");
									}
									else
									{
										// Bill-to instructions are appended to the same
										// Instructions element that the ship-to loop uses.
										Element eleInXMLInstruction = XMLUtil.createChild(eleInXMLInstructions, "Instruction");
										Element eleInXMLInstructionExtn = XMLUtil.createChild(eleInXMLInstruction, "Extn");
										eleInXMLInstruction.setAttribute("InstructionType", "SPECIAL");
										eleInXMLInstruction.setAttribute("InstructionText", eleCommonCode.getAttribute("CodeLongDescription"));
										eleInXMLInstructionExtn.setAttribute("ExtnInstructionCode", eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"));
									}
								}
							}
						}
					}
				}
			}
			else
			{
				LOGGER.debug("Bill To Customer Info is absent");
			}
		}
		
					
		//Setting OrderLineExtn Attributes
		NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
		for (int i = 0; i < inOrderLineList.getLength(); i++) 
		{
			Element eleInOrderLine = (Element) inOrderLineList.item(i);
			Element eleInOrderLineItem = XMLUtil.getChildElement(eleInOrderLine, "Item");
			Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
			if (YFCCommon.isVoid(eleInOrderLineExtn))
				eleInOrderLineExtn = XMLUtil.createChild(eleInOrderLine, "Extn");
			eleInOrderLine.setAttribute("PrimeLineNo", eleInOrderLine.getAttribute("PrimeLineNo"));
			eleInOrderLine.setAttribute("SubLineNo", eleInOrderLine.getAttribute("SubLineNo"));
			// Delivery method and fulfillment type are overwritten on every line with fixed
			// values, replacing anything the input carried.
			eleInOrderLine.setAttribute("DeliveryMethod", "SHP");
			eleInOrderLine.setAttribute("FulfillmentType", "FENLATIA_CAN_ENT_FT01");
			// The header CustomerPONo replaces the line's value only when the header value is
			// non-blank; otherwise the line keeps its own.
			if (!YFCCommon.isVoid(eleInXML.getAttribute("CustomerPONo")))
				eleInOrderLine.setAttribute("CustomerPONo", eleInXML.getAttribute("CustomerPONo"));
			
			//Retrieving Item details for setting the Order Line Extn Attributes
			Document docInGetItemList = XMLUtil.createDocument("Item");
			// Each line's Item supplies ItemID, ProductClass and UnitOfMeasure, and these are
			// combined with the fixed organization code.
			docInGetItemList.getDocumentElement().setAttribute("ItemID",eleInOrderLineItem.getAttribute("ItemID"));
			docInGetItemList.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CAN");
			docInGetItemList.getDocumentElement().setAttribute("ProductClass", eleInOrderLineItem.getAttribute("ProductClass"));
			docInGetItemList.getDocumentElement().setAttribute("UnitOfMeasure", eleInOrderLineItem.getAttribute("UnitOfMeasure"));
			
			LOGGER.debug("getItemList input XML::"
					+ XMLUtil.getXMLString(docInGetItemList));
			// One item list call is made per order line; lines with the same item are looked up
			// again.
			Document docOutItemList = CommonUtil.executeFlow(env,
					"FenlatiaEntGetItemListSync", docInGetItemList);
			Element eleOutItem = XMLUtil.getChildElement(docOutItemList.getDocumentElement(), "Item");
			// Brand comes from ProductLine of the first Item's PrimaryInformation. It is left
			// unset when no Item comes back or ProductLine is blank.
			Element eleOutItemPrimaryInfo = YFCCommon.isVoid(eleOutItem) ? null : XMLUtil.getChildElement(eleOutItem, "PrimaryInformation");
			if (!YFCCommon.isVoid(eleOutItemPrimaryInfo) && !YFCCommon.isVoid(eleOutItemPrimaryInfo.getAttribute("ProductLine")))
				eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchyBrand", eleOutItemPrimaryInfo.getAttribute("ProductLine"));
			
			// AdditionalAttribute elements are gathered from the whole output. Both Name and
			// AttributeGroupID must match, and if several match, the last one's Value wins.
			NodeList inAddtnlAttrList = docOutItemList.getElementsByTagName("AdditionalAttribute");
			for (int j = 0; j < inAddtnlAttrList.getLength(); j++) 
			{
				Element eleInAddtnlAttribute = (Element) inAddtnlAttrList.item(j);
				if (eleInAddtnlAttribute.getAttribute("Name").equals("Class") && eleInAddtnlAttribute.getAttribute("AttributeGroupID").equals("ENTERPRISE_HIERARCHY"))
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchyClass", eleInAddtnlAttribute.getAttribute("Value"));
				if (eleInAddtnlAttribute.getAttribute("Name").equals("SBU") && eleInAddtnlAttribute.getAttribute("AttributeGroupID").equals("ENTERPRISE_HIERARCHY"))
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchySBU", eleInAddtnlAttribute.getAttribute("Value"));
			}	
		}
		LOGGER.debug("changeOrder input XML::"
				+ XMLUtil.getXMLString(docInXML));
		// changeOrder has to run before confirmDraftOrder so that the confirmed order includes all
		// the values set above; its return value is not used.
		CommonUtil.invokeAPI(env, "changeOrder",
				docInXML);
		
		//Invoke confirmDraftOrder to confirm the Draft Order
		Document docInConfirmOrder =  XMLUtil.createDocument("ConfirmDraftOrder");
		// OrderHeaderKey is read from the input root and identifies the draft order to confirm.
		docInConfirmOrder.getDocumentElement().setAttribute("OrderHeaderKey",eleInXML.getAttribute("OrderHeaderKey"));
		LOGGER.debug("docInConfirmOrder input XML::"
				+ XMLUtil.getXMLString(docInConfirmOrder));
		CommonUtil.invokeAPI(env, "confirmDraftOrder",
				docInConfirmOrder);
		
		// Returns the enriched input document rather than the output of either API.
		return docInXML;
	}
	
	
	
	/**
	 * 
	 * This method will fetch the Code description 
	 * 
	 */
	private static Element getCodeDescription (YFSEnvironment env, String sCodeValue){
		// The output template limits each returned CommonCode to these three attributes.
		Document docTemplate = XMLUtil.createDocument("CommonCodeList");
		Element eleTemplate = docTemplate.getDocumentElement();
		Element eleCommonCodeTemplate = XMLUtil.createChild(eleTemplate, "CommonCode");
		eleCommonCodeTemplate.setAttribute("CodeValue", "");
		eleCommonCodeTemplate.setAttribute("CodeShortDescription", "");
		eleCommonCodeTemplate.setAttribute("CodeLongDescription", "");
		
		Document docInXML = XMLUtil.createDocument("CommonCode");
		Element eleInXML = docInXML.getDocumentElement();
		eleInXML.setAttribute("OrganizationCode", "FENLATIA_CAN");
		// Codes are looked up under the fixed organization and the SPECIAL_INSTRUCTIONS code type,
		// keyed by the value passed in.
		eleInXML.setAttribute("CodeType", "SPECIAL_INSTRUCTIONS");
		eleInXML.setAttribute("CodeValue", sCodeValue);
		LOGGER.debug("getCodeDescription Input XML" + XMLUtil.getXMLString(docInXML));
		
		Document docCommonCodeOutput = CommonUtil.invokeAPI(env, docTemplate,
				"getCommonCodeList", docInXML);
		Element eleCommonCodeOutput = docCommonCodeOutput.getDocumentElement();
		LOGGER.debug("getCodeDescription Output XML" + XMLUtil.getElementXMLString(eleCommonCodeOutput));
		// Returns the list root. Callers take its first CommonCode, which is absent when the code
		// is unknown.
		return eleCommonCodeOutput;
	}

}
