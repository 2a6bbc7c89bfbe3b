/*
 * Enriches a draft order document and then confirms it, using the input XML as a working copy that
 * is changed in place and returned. The header is stamped with fixed entry and allocation values,
 * and the ship-complete flag is moved into Order/Extn. For LIVE orders, ship-via, zone-skip,
 * fill-rate, comment and special-instruction values are taken from the ship-to customer, with the
 * bill-to customer as fallback. Each order line then gets fixed delivery settings and hierarchy
 * values from an item lookup. The result is saved with changeOrder before confirmDraftOrder runs,
 * and getCodeDescription supplies instruction text for both customer passes.
 */
package com.fenlatia.sterling.enterprise.oms.jpn.order.api;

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

public class ConfirmDraftDemandOrderInput extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(ConfirmDraftDemandOrderInput.class);

	/**
	 * Returns the same docInXML it received, now enriched, not the output of either API call; the
	 * input must carry OrderHeaderKey because the confirm step reads it from the root.
	 */
	public Document confirmDraftDemandOrderInput(YFSEnvironment env, Document docInXML) {

		LOGGER.debug("Started confirmDraftDemandOrderInput");
		Element eleInXML = docInXML.getDocumentElement();
		// The absolute path is resolved from the root element, so Extn and PersonInfoBillTo are
		// found only as direct children of an Order root; the bill-to element is captured here
		// once and reused in the bill-to pass.
		Element eleInXMLExtn = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order/Extn");
		Element eleInXMLBillTo = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order/PersonInfoBillTo");

		// Check whether the Order/Extn element is present in the order or not
		if (YFCCommon.isVoid(eleInXMLExtn)) {
			// Creating Extn here guarantees every later setAttribute on eleInXMLExtn has a target,
			// so the ship-complete and customer steps need no null checks of their own.
			eleInXMLExtn = XMLUtil.createChild(eleInXML, "Extn");
			LOGGER.debug("Order/Extn element is not present in the input");
		}
		// Starts true but is only read inside the LIVE branch, where every path through the
		// ship-to lookup assigns it before the bill-to pass reads it.
		Boolean bShipToInstrPresent = true;
		// These two fixed values overwrite whatever the caller supplied on the header.
		eleInXML.setAttribute("EntryType", "Jesta");
		eleInXML.setAttribute("AllocationRuleID", "JP_E_SCH_D");

		// If Freight terms is Collect, set Ship Single Node as "Y"
		if (eleInXML.getAttribute("FreightTerms").equals("Collect")) {
			eleInXML.setAttribute("IsShipSingleNode", "Y");
		}

		// Transferring ship complete flag into extended field and
		// resetting the original order flag to "N"
		if (eleInXML.getAttribute("IsShipComplete").equals("Y")) {
			eleInXML.setAttribute("IsShipComplete", "N");
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "Y");
		} else {
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "N");
		}

		// Customer instructions are only collected for LIVE orders
		if (eleInXML.getAttribute("OrderType").equals("LIVE")) {

			// The Instructions container is added for every LIVE order, even if no instruction is
			// appended to it later; both customer passes append into this one element.
			Element eleInXMLInstructions = XMLUtil.createChild(eleInXML, "Instructions");

			// checking ship to customer pickup instructions Starts here
			if (!YFCCommon.isVoid(eleInXMLExtn.getAttribute("ExtnCustomerStoreNo"))) {

				LOGGER.debug("Preparing the input for retrieving ship to customer details");
				Document docInShipToGetCustomerDetails = XMLUtil.createDocument("Customer");
				docInShipToGetCustomerDetails.getDocumentElement().setAttribute("CustomerID",
						eleInXMLExtn.getAttribute("ExtnCustomerStoreNo"));
				docInShipToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode", "FENLATIA_JPN");

				LOGGER.debug("Ship To getCustomerDetails input XML::"
						+ XMLUtil.getXMLString(docInShipToGetCustomerDetails));
				Document docOutShipToCustomerDetails = CommonUtil.executeFlow(env, "FenlatiaEntGetCustomerDetailsSync",
						docInShipToGetCustomerDetails);
				LOGGER.debug("Ship To getCustomerDetails output XML::"
						+ XMLUtil.getXMLString(docOutShipToCustomerDetails));

				Element eleOutShipToCustomerDetails = XMLUtil
						.getChildElement(docOutShipToCustomerDetails.getDocumentElement(), "Customer");
				// A missing Customer in the lookup output, a missing customer Extn, or a void
				// store number all end with the flag false, which lets the bill-to customer supply
				// the fields below.
				if (YFCCommon.isVoid(eleOutShipToCustomerDetails)) {
					bShipToInstrPresent = false;
					LOGGER.debug("Could not find ship to customer; setting bShipToInstrPresent to false");
				} else {
					Element eleOutShipToCustomerDetailsExtn = XMLUtil
							.getChildElement(eleOutShipToCustomerDetails, "Extn");
					if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn)) {
						// check if Ship via , Zoneskip, Fill rate and OpenText comments are empty
						if (YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia"))
								&& YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"))
								&& YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate"))
								&& YFCCommon
										.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"))) {
							// The flag is cleared only when all four fields are empty, and the
							// loop below can set it back to true; for example, empty ShipVia,
							// ZoneSkip, FillRate and comments but one special instruction with
							// code "A" leaves the flag true, so the bill-to fallback is skipped.
							bShipToInstrPresent = false;
							System.out.println(
									"ShipVia, ZoneSkip, FillRate and Comments are empty for Ship To customer; setting bShipToInstrPresent to false");
						}
						LOGGER.debug("bShipToInstrPresent is " + bShipToInstrPresent);
						// Transfering Extn level Special Instructions from Output to Instructions
						// element in Input XML
						NodeList inExtnSpecialInstructionsList = eleOutShipToCustomerDetailsExtn
								.getElementsByTagName("EXTNSpecialInstructions");
						// getElementsByTagName searches all descendants of the customer Extn, so
						// special-instruction elements at any depth are picked up, in document
						// order.
						for (int x = 0; x < inExtnSpecialInstructionsList.getLength(); x++) {
							Element eleInExtnSpecialInstructions = (Element) inExtnSpecialInstructionsList.item(x);
							if (!YFCCommon.isVoid(eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"))) {
								// The flag becomes true on any non-empty instruction code, even
								// when the description lookup below finds nothing; as a result, a
								// false flag means no ship-to instruction was appended, so
								// Instructions never mixes ship-to and bill-to entries.
								bShipToInstrPresent = true;
								LOGGER.debug("bShipToInstrPresent inside Ship To Instr loop is " + bShipToInstrPresent);
								// Call to common code to fetch the code description
								Element eleCommonCodeOp = getCodeDescription(env,
										eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"));
								// Only the first CommonCode in the lookup result is used; if
								// several entries match, the rest are ignored.
								Element eleCommonCode = (Element) eleCommonCodeOp.getElementsByTagName("CommonCode")
										.item(0);
								if (YFCCommon.isVoid(eleCommonCode)) {
									System.out.println("Could not retrieve the special instr. code description");
								} else {
									// Create Instruction, Instructions. Instr Extn Elements in Input XML and set the
									// values
									Element eleInXMLInstruction = XMLUtil.createChild(eleInXMLInstructions,
											"Instruction");
									Element eleInXMLInstructionExtn = XMLUtil.createChild(eleInXMLInstruction, "Extn");
									// Each instruction is typed SPECIAL, with the long description
									// as its text and the original code kept on its Extn.
									eleInXMLInstruction.setAttribute("InstructionType", "SPECIAL");
									eleInXMLInstruction.setAttribute("InstructionText",
											eleCommonCode.getAttribute("CodeLongDescription"));
									eleInXMLInstructionExtn.setAttribute("ExtnInstructionCode",
											eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"));
								}
							}
						}

						// Check if bShipToInstrPresent is true, then set the Order extn level columns
						// from Ship to customer
						if (bShipToInstrPresent) {
							// Each field is copied only when non-empty, so a ship-to customer with
							// just ShipVia set overwrites only ExtnShipVia and leaves the other
							// order fields as the input had them, with no per-field fallback to
							// bill-to.
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia"))) {
								eleInXMLExtn.setAttribute("ExtnShipVia",
										eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia"));
							}
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"))) {
								eleInXMLExtn.setAttribute("ExtnZoneSkip",
										eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"));
							}
							if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate"))) {
								eleInXMLExtn.setAttribute("ExtnFillRate",
										eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate"));
							}
							if (!YFCCommon
									.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"))) {
								eleInXMLExtn.setAttribute("ExtnOpenTextComments",
										eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"));
							}
						}
					} else {
						// No Ship To Instructions (Ship Via, Zone Skip, FillRate, Comments, Special
						// Instructions)
						bShipToInstrPresent = false;
						LOGGER.debug(
								"Ship To Customer Pick Instructions are not present; setting bShipToInstrPresent to false");
					}
				}
			} else {
				// Extn Customer store number is not present
				LOGGER.debug("Extn Customer Store No is not present");
				bShipToInstrPresent = false;
			}

			// Checking bill to customer pickup instructions Starts here
			// Bill To ID is not void
			if (!YFCCommon.isVoid(eleInXML.getAttribute("BillToID"))) {
				LOGGER.debug("Preparing the input for retrieving bill to customer details");
				Document docInBillToGetCustomerDetails = XMLUtil.createDocument("Customer");
				docInBillToGetCustomerDetails.getDocumentElement().setAttribute("CustomerID",
						eleInXML.getAttribute("BillToID"));
				docInBillToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode", "FENLATIA_JPN");

				LOGGER.debug("Bill To getCustomerDetails input XML::"
						+ XMLUtil.getXMLString(docInBillToGetCustomerDetails));
				Document docOutBillToCustomerDetails = CommonUtil.executeFlow(env, "FenlatiaEntGetCustomerDetailsSync",
						docInBillToGetCustomerDetails);
				LOGGER.debug("Bill To getCustomerDetails output XML::"
						+ XMLUtil.getXMLString(docOutBillToCustomerDetails));

				Element eleOutBillToCustomerDetails = XMLUtil
						.getChildElement(docOutBillToCustomerDetails.getDocumentElement(), "Customer");

				// The bill-to pass runs whether or not ship-to values were found; only the
				// ship-via group and instructions below depend on the flag.
				if (YFCCommon.isVoid(eleOutBillToCustomerDetails)) {
					LOGGER.debug("Could not find the Bill To Customer");
				} else {
					if (YFCCommon.isVoid(eleInXMLBillTo)) {
						LOGGER.debug("Bill To element is not present in the input XML");
					} else {
						// BillingPersonInfo is looked up at any depth under Customer and only the
						// first match is used; its FirstName replaces the input bill-to first name
						// only when non-empty.
						Element eleOutBillToCustomerDetailsBillingInfo = (Element) eleOutBillToCustomerDetails
								.getElementsByTagName("BillingPersonInfo").item(0);
						if (YFCCommon.isVoid(eleOutBillToCustomerDetailsBillingInfo)) {
							LOGGER.debug("Bill To Customer Billing Info is absent");
						} else {
							// Set FirstName of the Bill To from the customer's billing info
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsBillingInfo.getAttribute("FirstName"))) {
								eleInXMLBillTo.setAttribute("FirstName",
										eleOutBillToCustomerDetailsBillingInfo.getAttribute("FirstName"));
							}
						}
					}
					// The Extn lookup is outside the PersonInfoBillTo check, so CSR and the
					// fallback fields are still applied when the input has no bill-to element.
					Element eleOutBillToCustomerDetailsExtn = XMLUtil
							.getChildElement(eleOutBillToCustomerDetails, "Extn");
					if (YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn)) {
						LOGGER.debug("Bill To Customer Pick Instructions are absent");
					} else {
						// Set the CSR
						if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnCSR"))) {
							// ExtnCSR always comes from the bill-to customer when present,
							// regardless of whether the ship-to customer supplied instructions.
							eleInXMLExtn.setAttribute("ExtnCSR",
									eleOutBillToCustomerDetailsExtn.getAttribute("ExtnCSR"));
						}
						// If the bShipToInstrPresent is false, populate below details from BillToDetails
						if (!bShipToInstrPresent) {
							LOGGER.debug("Bill To Customer Pick Instructions are present");

							// Set order extn level fields from Bill To details (ShipVia, ZoneSkip,
							// FillRate, Open Text Comments)
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnShipVia"))) {
								eleInXMLExtn.setAttribute("ExtnShipVia",
										eleOutBillToCustomerDetailsExtn.getAttribute("ExtnShipVia"));
							}
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"))) {
								eleInXMLExtn.setAttribute("ExtnZoneSkip",
										eleOutBillToCustomerDetailsExtn.getAttribute("ExtnZoneSkip"));
							}
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnFillRate"))) {
								eleInXMLExtn.setAttribute("ExtnFillRate",
										eleOutBillToCustomerDetailsExtn.getAttribute("ExtnFillRate"));
							}
							if (!YFCCommon
									.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"))) {
								eleInXMLExtn.setAttribute("ExtnOpenTextComments",
										eleOutBillToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"));
							}

							// Transfering Extn level Special Instructions from Output to Instructions
							// element in Input XML
							NodeList inExtnBillToSpecialInstructionsList = eleOutBillToCustomerDetailsExtn
									.getElementsByTagName("EXTNSpecialInstructions");
							for (int y = 0; y < inExtnBillToSpecialInstructionsList.getLength(); y++) {
								Element eleInExtnBillToSpecialInstructions = (Element) inExtnBillToSpecialInstructionsList
										.item(y);
								if (!YFCCommon.isVoid(
										eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"))) {
									System.out.println("bShipToInstrPresent inside Bill To Instr. loop is "
											+ bShipToInstrPresent);
									// Call to common code to fetch the code description
									Element eleCommonCodeOp = getCodeDescription(env,
											eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"));
									Element eleCommonCode = (Element) eleCommonCodeOp
											.getElementsByTagName("CommonCode").item(0);
									if (YFCCommon.isVoid(eleCommonCode)) {
										System.out.println("Could not retrieve the special instr. code description");
									} else {
										// Create Instruction, Instructions. Instr Extn Elements in Input XML and set
										// the values
										Element eleInXMLInstruction = XMLUtil.createChild(eleInXMLInstructions,
												"Instruction");
										Element eleInXMLInstructionExtn = XMLUtil.createChild(eleInXMLInstruction,
												"Extn");
										eleInXMLInstruction.setAttribute("InstructionType", "SPECIAL");
										eleInXMLInstruction.setAttribute("InstructionText",
												eleCommonCode.getAttribute("CodeLongDescription"));
										eleInXMLInstructionExtn.setAttribute("ExtnInstructionCode",
												eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"));
									}
								}
							}
						}
					}
				}
			} else {
				LOGGER.debug("Bill To Customer Info is absent");
			}

		}
		// Adding Primary Information Data to the OrderLines
		NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
		for (int i = 0; i < inOrderLineList.getLength(); i++) {
			Element eleInOrderLine = (Element) inOrderLineList.item(i);
			// ItemID, ProductClass and UnitOfMeasure are read from this Item child below without a
			// null check, so each order line is expected to carry an Item element.
			Element eleInOrderLineItem = XMLUtil.getChildElement(eleInOrderLine, "Item");
			Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
			// The line Extn is created when absent so the hierarchy attributes set below always
			// have a target.
			if (YFCCommon.isVoid(eleInOrderLineExtn)) {
				eleInOrderLineExtn = XMLUtil.createChild(eleInOrderLine, "Extn");
			}

			eleInOrderLine.setAttribute("PrimeLineNo", eleInOrderLine.getAttribute("PrimeLineNo"));
			eleInOrderLine.setAttribute("SubLineNo", eleInOrderLine.getAttribute("SubLineNo"));

			// Hardcoding delivery method and fulfillment type for JP
			eleInOrderLine.setAttribute("DeliveryMethod", "SHP");
			eleInOrderLine.setAttribute("FulfillmentType", "FENLATIA_JPN_ENT_FT01");

			// Setting CustomerPONo to line from header
			if (!YFCCommon.isVoid(eleInXML.getAttribute("CustomerPONo"))) {
				eleInOrderLine.setAttribute("CustomerPONo", eleInXML.getAttribute("CustomerPONo"));

			}

			// calling getItemList API
			Document docInGetItemList = XMLUtil.createDocument("Item");
			docInGetItemList.getDocumentElement().setAttribute("ItemID", eleInOrderLineItem.getAttribute("ItemID"));
			docInGetItemList.getDocumentElement().setAttribute("OrganizationCode", "FENLATIA_JPN");
			docInGetItemList.getDocumentElement().setAttribute("ProductClass",
					eleInOrderLineItem.getAttribute("ProductClass"));
			docInGetItemList.getDocumentElement().setAttribute("UnitOfMeasure",
					eleInOrderLineItem.getAttribute("UnitOfMeasure"));
			LOGGER.debug("getItemList input XML::" + XMLUtil.getXMLString(docInGetItemList));

			// One item lookup is made per order line, keyed on item ID, product class, unit of
			// measure and the fixed organization code.
			Document docOutItemList = CommonUtil.executeFlow(env, "FenlatiaEntGetItemListSync", docInGetItemList);
			Element eleOutItem = XMLUtil.getChildElement(docOutItemList.getDocumentElement(), "Item");
			// A lookup that returns no Item yields null here, and the ProductLine brand step is
			// then skipped.
			Element eleOutItemPrimaryInfo = YFCCommon.isVoid(eleOutItem) ? null : XMLUtil.getChildElement(eleOutItem, "PrimaryInformation");
			if (!YFCCommon.isVoid(eleOutItemPrimaryInfo)) {
				if (!YFCCommon.isVoid(eleOutItemPrimaryInfo.getAttribute("ProductLine"))) {
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchyBrand",
							eleOutItemPrimaryInfo.getAttribute("ProductLine"));
				}
			}

			// This search covers the whole lookup output, so attributes of every returned Item are
			// scanned; if several match, the last one in document order wins for each of Class and
			// SBU.
			NodeList inAddtnlAttrList = docOutItemList.getElementsByTagName("AdditionalAttribute");
			for (int j = 0; j < inAddtnlAttrList.getLength(); j++) {
				Element eleInAddtnlAttribute = (Element) inAddtnlAttrList.item(j);
				// Set the enterprise hierarchy Class and SBU values from Additional Attributes
				if (eleInAddtnlAttribute.getAttribute("Name").equals("Class")
						&& eleInAddtnlAttribute.getAttribute("AttributeGroupID").equals("ENTERPRISE_HIERARCHY")) {
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchyClass",
							eleInAddtnlAttribute.getAttribute("Value"));
				}
				if (eleInAddtnlAttribute.getAttribute("Name").equals("SBU")
						&& eleInAddtnlAttribute.getAttribute("AttributeGroupID").equals("ENTERPRISE_HIERARCHY")) {
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchySBU",
							eleInAddtnlAttribute.getAttribute("Value"));
				}
			}
		}
		LOGGER.debug("changeOrder input XML::" + XMLUtil.getXMLString(docInXML));
		// changeOrder must run before confirmDraftOrder so that the header, instruction and line
		// enrichments are saved on the draft before it is confirmed.
		CommonUtil.invokeAPI(env, "changeOrder", docInXML);

		// The confirm input carries only OrderHeaderKey, so everything else the confirmed order
		// holds comes from the changeOrder call above.
		Document docInConfirmOrder = XMLUtil.createDocument("ConfirmDraftOrder");
		docInConfirmOrder.getDocumentElement().setAttribute("OrderHeaderKey",
				eleInXML.getAttribute("OrderHeaderKey"));
		LOGGER.debug("docInConfirmOrder input XML::" + XMLUtil.getXMLString(docInConfirmOrder));
		CommonUtil.invokeAPI(env, "confirmDraftOrder", docInConfirmOrder);

		return docInXML;
	}

	/**
	 * Looks up one SPECIAL_INSTRUCTIONS common code for the fixed organization and returns the
	 * root of the result, which callers search for the first CommonCode to read
	 * CodeLongDescription.
	 */
	private static Element getCodeDescription(YFSEnvironment env, String sCodeValue) {
		// Prepare the output template
		Document docTemplate = XMLUtil.createDocument("CommonCodeList");
		Element eleTemplate = docTemplate.getDocumentElement();
		Element eleCommonCodeTemplate = XMLUtil.createChild(eleTemplate, "CommonCode");
		eleCommonCodeTemplate.setAttribute("CodeValue", "");
		eleCommonCodeTemplate.setAttribute("CodeShortDescription", "");
		eleCommonCodeTemplate.setAttribute("CodeLongDescription", "");

		// Prepare the input xml
		Document docInXML = XMLUtil.createDocument("CommonCode");
		Element eleInXML = docInXML.getDocumentElement();
		eleInXML.setAttribute("OrganizationCode", "FENLATIA_JPN");
		eleInXML.setAttribute("CodeType", "SPECIAL_INSTRUCTIONS");
		eleInXML.setAttribute("CodeValue", sCodeValue);

		// Call the common code
		System.out.println("getCodeDescription Input XML" + XMLUtil.getXMLString(docInXML));
		// Passing the template as a separate argument shapes the getCommonCodeList output; the
		// root element is returned as is, so a lookup with no match gives a root without
		// CommonCode children, which callers check for.
		Document docCommonCodeOutput = CommonUtil.invokeAPI(env, docTemplate, "getCommonCodeList", docInXML);
		Element eleCommonCodeOutput = docCommonCodeOutput.getDocumentElement();
		System.out.println("getCodeDescription Output XML" + XMLUtil.getElementXMLString(eleCommonCodeOutput));
		return eleCommonCodeOutput;
	}
}
