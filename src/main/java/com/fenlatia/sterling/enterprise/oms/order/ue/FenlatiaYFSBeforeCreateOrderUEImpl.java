/*
 * Enriches an incoming order just before it is created, changing the DOM in place and returning
 * the same document. Header work runs first. The OrderDate time is reset based on the current
 * US/Eastern daylight state, and scheduling date, priority, level of service, allocation rule and
 * ship-complete flags are set. Ship-to and bill-to customers are then fetched to copy pick data
 * and special instructions, with a local flag deciding whether bill-to data stands in for ship-to
 * data. For sales assembly orders each line gets a kit ratio and prepack quantity from item
 * details, and the whole call can be rejected with YFSException. Every line then gets a style
 * level hold check, delivery and fulfillment defaults, item hierarchy attributes and a cancel
 * date, while the private helpers escape values for hand-built item XML, cut the date part from
 * OrderDate and resolve special instruction codes through the common code list.
 */
package com.fenlatia.sterling.enterprise.oms.order.ue;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSBeforeCreateOrderUE;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class  FenlatiaYFSBeforeCreateOrderUEImpl extends FenlatiaBaseCustomAPI implements YFSBeforeCreateOrderUE {
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaYFSBeforeCreateOrderUEImpl.class);
	
	/**
	 * Only the DOM overload below does any work; this string overload returns null without reading
	 * its input.
	 */
	@Override
	public String beforeCreateOrder(YFSEnvironment env, String arg1) throws YFSUserExitException {
		return null;
	}
	
	
	@Override
	public Document beforeCreateOrder(YFSEnvironment env, Document docInXML) throws YFSUserExitException {
		log.beginTimer("beforeCreateOrder");
		
		// The XPath lookups below address this root as /Order, and new header children such as
		// Extn and Instructions are created directly under it.
		Element eleInXML = docInXML.getDocumentElement();

		String strProgID = env.getProgId(); // Get the progID to determine whether the request is from sterling console
		// Console requests keep OrderDate exactly as sent; any other program ID, including an
		// empty one, gets the time rewrite below.
		boolean isConsole = "console".equalsIgnoreCase(strProgID);
		
		/*
		 * Get the value and set the attribute in Document
		 */
		Element eleInXMLOrder = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order");
		Element eleInXMLExtn = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order/Extn");
		/* Create Order/Extn when it is missing */
		if (YFCCommon.isVoid(eleInXMLExtn)) {
			// A freshly created Extn has no attributes, so ExtnBulkInd reads as an empty string
			// and the customer lookup block further down is skipped for such orders.
			eleInXMLExtn = XMLUtil.createChild(eleInXML, "Extn");
			log.debug("Order/Extn element is not present in the input");
		}
		// The bill-to person is read once here and is used later only as the target for the
		// customer's billing FirstName.
		Element eleInXMLBillTo = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/Order/PersonInfoBillTo");

		// DOM getAttribute returns an empty string rather than null for an absent attribute, so
		// the equals calls below compare against empty strings. enterpriseCode alone chooses the
		// organization codes, allocation rule and product organization used throughout the method.
		String buyerOrganizationCode = eleInXMLOrder.getAttribute("BuyerOrganizationCode");
		String orderType = eleInXMLOrder.getAttribute("OrderType");
		String extnBulkIndicator = eleInXMLExtn.getAttribute("ExtnBulkInd");
		String documentType = eleInXMLOrder.getAttribute("DocumentType");
		String enterpriseCode = eleInXMLOrder.getAttribute("EnterpriseCode");
		String requestedShipDate = eleInXMLOrder.getAttribute("ReqShipDate");
		String priorityNumber = eleInXMLOrder.getAttribute("PriorityNumber");
		// Order date change start
		String orderDate=eleInXMLOrder.getAttribute("OrderDate");
		// Prepack item lookups use the enterprise code itself as the item organization, unlike the
		// style hold check, which strips the "_ENT" suffix.
		String interCompProdOrgCode=enterpriseCode;
		// These two common code values name the order types handled as sales assembly orders in
		// the prepack block. They are trimmed because they are compared with OrderType by exact
		// equals.
		String sales_assembly_order_Type_Basic=FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,"ORDER_TYPE_BASIC","DEFAULT","SALES_ASSEMBLY_ORDER").trim();
		String sales_assembly_order_Type_Convert=FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,"ORDER_TYPE_CONVERT","DEFAULT","SALES_ASSEMBLY_ORDER").trim();
        new SimpleDateFormat("yyyy-MM-dd");
        Date sysdate = new Date();
        TimeZone tz = TimeZone.getTimeZone("US/Eastern");
        // Daylight time is decided from the current system time, not from the order's own date.
        boolean inDs =tz.inDaylightTime(sysdate);
        // Outside daylight time the time part becomes 05:00:00, and inside it 04:00:00, which are
        // the five- and four-hour Eastern offsets from UTC; the date part is kept as sent. For
        // example, a value ending in T13:22:10 keeps everything before the T and ends in T05:00:00
        // in winter.
        if(!inDs && !isConsole && !YFCCommon.isVoid(orderDate))	{
        	orderDate=getDatePart(orderDate)+"T05:00:00";
        	eleInXMLOrder.setAttribute("OrderDate",orderDate);
        }else if(inDs && !isConsole && !YFCCommon.isVoid(orderDate))	{
        	orderDate=getDatePart(orderDate)+"T04:00:00";
        	eleInXMLOrder.setAttribute("OrderDate",orderDate);
        }
		
        // Order date change end
		eleInXMLExtn.setAttribute("ExtnSchedulingDate",
				FenlatiaEntReleaseUtil.getExtnSchedulingDate(env, buyerOrganizationCode, requestedShipDate));
		// The priority helper receives the whole order root along with the bulk indicator, order
		// type, priority number and enterprise, and its result replaces any PriorityCode in the
		// input.
		eleInXMLOrder.setAttribute("PriorityCode", FenlatiaEntReleaseUtil.getOrderPriority(env,
				eleInXML, extnBulkIndicator, orderType, priorityNumber, enterpriseCode));
		/* Set LOS based on IP and PriorityNumber */
		String orderHeaderLOS = FenlatiaEntReleaseUtil.prepIpPriorityNCallCommonCodeList(env, buyerOrganizationCode,
				extnBulkIndicator, orderType, enterpriseCode, "CAN_ENT_LOS", documentType).trim();				
		// LevelOfService is overwritten only when the trimmed lookup result is non-blank; an empty
		// result leaves whatever the input carried.
		if (!YFCCommon.isVoid(orderHeaderLOS)) {
			eleInXMLOrder.setAttribute("LevelOfService", orderHeaderLOS);
		}
		/* Allocation rule per enterprise */
		Boolean bShipToInstrPresent = true; 
		eleInXML.setAttribute("EntryType", "Jesta");
		
		
		// Only the three listed enterprises get an AllocationRuleID; any other enterprise code
		// leaves the attribute as received.
		if(enterpriseCode.equals("FENLATIA_CAN_ENT")) {
			eleInXML.setAttribute("AllocationRuleID", "CA_E_SCH_D");
			
		} else if (enterpriseCode.equals("FENLATIA_CHN_ENT")) {
			eleInXML.setAttribute("AllocationRuleID", "CN_E_SCH_D");
			
		} else if (enterpriseCode.equals("FENLATIA_MEX_ENT")) {
			eleInXML.setAttribute("AllocationRuleID", "MX_E_SCH_D");
		}
		
		// Only the exact, case-sensitive value "Collect" forces single-node shipping; other
		// freight terms leave IsShipSingleNode untouched.
		if((eleInXML.getAttribute("FreightTerms")).equals("Collect")) {

			eleInXML.setAttribute("IsShipSingleNode", "Y");
		}

		/*********Updating ship complete from the out of the box field to the Extn field ********************/

		if((eleInXML.getAttribute("IsShipComplete")).equals("Y")) {

			// A ship-complete request moves to the extension: the standard flag is set to N and
			// ExtnIsShipComplete records Y. Any other value, including none, yields
			// ExtnIsShipComplete N.
			eleInXML.setAttribute("IsShipComplete", "N");
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "Y");
		}
		else {
			eleInXMLExtn.setAttribute("ExtnIsShipComplete", "N");
		}
		
		// Customer lookups run only when ExtnBulkInd is exactly N or Y. The bShipToInstrPresent
		// flag starts true and ends false when there is no store number, no ship-to customer, no
		// ship-to Extn, or no ship-to pick data. A ship-to special instruction with a code sets it
		// back to true. When the flag ends false, bill-to pick data and instructions are used
		// instead.
		if(((eleInXMLExtn.getAttribute("ExtnBulkInd")).equals("N")) || ((eleInXMLExtn.getAttribute("ExtnBulkInd")).equals("Y")) ) {
			// Instructions is added whenever this block runs, even if no Instruction ends up
			// inside it.
			Element eleInXMLInstructions = XMLUtil.createChild(eleInXML, "Instructions");
			if (!YFCCommon.isVoid(eleInXMLExtn.getAttribute("ExtnCustomerStoreNo"))) {
				// Call getCustomerDetails
				log.debug("Preparing the input for retrieving ship to customer details");
				// The ship-to customer ID is the trimmed buyer organization, a hyphen and the
				// untrimmed store number; for example, buyer "B1 " and store "0042" give
				// "B1-0042".
				String extnStoreNo = buyerOrganizationCode.trim() + "-" + eleInXMLExtn.getAttribute("ExtnCustomerStoreNo");
				Document docInShipToGetCustomerDetails = XMLUtil.createDocument("Customer");
				docInShipToGetCustomerDetails.getDocumentElement().setAttribute("CustomerID",
						extnStoreNo);

				/* Enterprise specific customer master */
				
				if(enterpriseCode.equals("FENLATIA_CAN_ENT")) {
					// For an enterprise outside the three listed, OrganizationCode stays unset on
					// the lookup input. The same mapping repeats for the bill-to, item and common
					// code lookups.
					docInShipToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CAN");
					
				} else if (enterpriseCode.equals("FENLATIA_CHN_ENT")) {
					docInShipToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CHN");
					
				} else if (enterpriseCode.equals("FENLATIA_MEX_ENT")) {
					docInShipToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_MEX");
				}

				log.debug("Ship To getCustomerDetails input XML::" + XMLUtil.getXMLString(docInShipToGetCustomerDetails));

				Document docOutShipToCustomerDetails = CommonUtil.executeFlow(env,
						"FenlatiaEntGetCustomerDetailsSync",
						docInShipToGetCustomerDetails);

				log.debug("Ship To getCustomerDetails output XML::" + XMLUtil.getXMLString(docOutShipToCustomerDetails));

				// The service output root is expected to wrap a Customer element; a missing child
				// is handled as customer not found and clears the flag.
				Element eleOutShipToCustomerDetails = XMLUtil.getChildElement(docOutShipToCustomerDetails.getDocumentElement(),
						"Customer");

				if (YFCCommon.isVoid(eleOutShipToCustomerDetails)) {
					bShipToInstrPresent = false;
					log.debug("Could not find ship to customer; setting bShipToInstrPresent to false");
				} else {

					Element eleOutShipToCustomerDetailsExtn = XMLUtil.getChildElement(eleOutShipToCustomerDetails,
							"Extn");

					if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn)) {

						// All four pick fields being empty clears the flag, but the loop below can
						// set it true again. A customer with only coded special instructions
						// therefore still counts as having ship-to instructions.
						if(YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnShipVia")) 
								&& YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnZoneSkip")) 
								&& YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnFillRate"))
								&& YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"))) {
									
								// Set bShipToInstrPresent to false here
								bShipToInstrPresent = false;
										
								log.debug("ShipVia, ZoneSkip, FillRate and Comments are empty for Ship To customer; setting bShipToInstrPresent to false");
							}
							log.debug("bShipToInstrPresent is "+ bShipToInstrPresent);
							// Check Special Instructions @Ship to Level
							NodeList inExtnSpecialInstructionsList = eleOutShipToCustomerDetailsExtn
							.getElementsByTagName("EXTNSpecialInstructions");

							// getElementsByTagName searches all descendants of the customer Extn,
							// so EXTNSpecialInstructions elements at any depth are read, in
							// document order.
							for (int x = 0; x < inExtnSpecialInstructionsList.getLength(); x++) {
								Element eleInExtnSpecialInstructions = (Element) inExtnSpecialInstructionsList.item(x);
										
								if (!YFCCommon.isVoid(eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"))) {
									bShipToInstrPresent = true;
											
									log.debug("bShipToInstrPresent inside Ship To Instr loop is " + bShipToInstrPresent);
											
									// Callers take the first CommonCode under the lookup result. A
									// code with no matching common code adds no Instruction,
									// although the flag has already been set true.
									Element eleCommonCodeOp=getCodeDescription(env, eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"),enterpriseCode);
									Element eleCommonCode=(Element)eleCommonCodeOp.getElementsByTagName("CommonCode").item(0);				
											
									if(YFCCommon.isVoid(eleCommonCode)) {
										log.debug("Could not retrieve the special instr. code description");
									} else {

										// Each resolved code becomes a SPECIAL Instruction whose
										// text is the common code long description and whose Extn
										// keeps the original instruction code.
										Element eleInXMLInstruction = XMLUtil.createChild(eleInXMLInstructions, "Instruction");
										Element eleInXMLInstructionExtn = XMLUtil.createChild(eleInXMLInstruction, "Extn");
										eleInXMLInstruction.setAttribute("InstructionType", "SPECIAL");
										eleInXMLInstruction.setAttribute("InstructionText", eleCommonCode.getAttribute("CodeLongDescription"));
										eleInXMLInstructionExtn.setAttribute("ExtnInstructionCode", eleInExtnSpecialInstructions.getAttribute("ExtnInstructionCode"));
									}
								}
							}

							// Updating ShipVia, ZoneSkip, FillRate and Comments from Ship-to
							// Customer Pick Instructions
							if (bShipToInstrPresent) {

								// Each ship-to field is copied only if non-empty, so empty
								// customer values never overwrite values already on the order. If
								// the flag became true only through a special instruction, all
								// four fields are empty and nothing is copied.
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
								if (!YFCCommon.isVoid(eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"))) {
									eleInXMLExtn.setAttribute("ExtnOpenTextComments",
											eleOutShipToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"));
								}
							}

						} else {
							// Set bShipToInstrPresent to false
							bShipToInstrPresent = false;
							log.debug("Ship To Customer Pick Instructions are not present; setting bShipToInstrPresent to false");
						}

					}
				} else {
				log.debug("Extn Customer Store No is not present");
					//set bShipToInstrPresent to false
					bShipToInstrPresent = false;
				}

			// Call getCustomerDetails
			if (!YFCCommon.isVoid(eleInXML.getAttribute("BillToID"))) {

				log.debug("Preparing the input for retrieving bill to customer details");
				Document docInBillToGetCustomerDetails = XMLUtil.createDocument("Customer");
				docInBillToGetCustomerDetails.getDocumentElement().setAttribute("CustomerID",
						eleInXML.getAttribute("BillToID"));

				/* Enterprise specific customer master */
					
				if(enterpriseCode.equals("FENLATIA_CAN_ENT")) {
					docInBillToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CAN");
						
				} else if (enterpriseCode.equals("FENLATIA_CHN_ENT")) {
					docInBillToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CHN");
					
				} else if (enterpriseCode.equals("FENLATIA_MEX_ENT")) {
					docInBillToGetCustomerDetails.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_MEX");
				}	

				log.debug("Bill To getCustomerDetails input XML::" + XMLUtil.getXMLString(docInBillToGetCustomerDetails));

				Document docOutBillToCustomerDetails = CommonUtil.executeFlow(env,
						"FenlatiaEntGetCustomerDetailsSync",
						docInBillToGetCustomerDetails);

				log.debug("Bill To getCustomerDetails output XML::" + XMLUtil.getXMLString(docOutBillToCustomerDetails));

				Element eleOutBillToCustomerDetails = XMLUtil.getChildElement(
						docOutBillToCustomerDetails.getDocumentElement(), "Customer");

				if (YFCCommon.isVoid(eleOutBillToCustomerDetails)) {
					log.debug("Could not find the Bill To Customer");
				} else {
					
					// When the input has no PersonInfoBillTo, no billing name is copied, but CSR
					// and pick data are still handled below.
					if(YFCCommon.isVoid(eleInXMLBillTo)) {
						log.debug("Bill To element is not present in the input XML");
					}
					else {
						// Only the first BillingPersonInfo anywhere under the customer is used,
						// and only its FirstName is copied, and only when non-empty.
						Element eleOutBillToCustomerDetailsBillingInfo = (Element) eleOutBillToCustomerDetails
								.getElementsByTagName("BillingPersonInfo").item(0);
						
						if(YFCCommon.isVoid(eleOutBillToCustomerDetailsBillingInfo)) {
							log.debug("Bill To Customer Billing Info is absent");
						}
						else {
							
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsBillingInfo.getAttribute("FirstName"))) {
								eleInXMLBillTo.setAttribute("FirstName",
										eleOutBillToCustomerDetailsBillingInfo.getAttribute("FirstName"));
							}
						}
					}

					Element eleOutBillToCustomerDetailsExtn = XMLUtil
							.getChildElement(eleOutBillToCustomerDetails, "Extn");

					if (YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn)) {
						log.debug("Bill To Customer Pick Instructions are absent");
					} else {

						// ExtnCSR comes from the bill-to customer whether or not ship-to
						// instructions were found.
						if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnCSR"))) {
							eleInXMLExtn.setAttribute("ExtnCSR",
									eleOutBillToCustomerDetailsExtn.getAttribute("ExtnCSR"));
						}

						// Check if Ship To has instructions
						if (!bShipToInstrPresent) {
							log.debug("Bill To Customer Pick Instructions are present");

							// ship via, zone skip, fill rate and comments update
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
							if (!YFCCommon.isVoid(eleOutBillToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"))) {
								eleInXMLExtn.setAttribute("ExtnOpenTextComments",
										eleOutBillToCustomerDetailsExtn.getAttribute("ExtnOpenTextComments"));
							}
							// Check Special Instructions @Bill to Level
							NodeList inExtnBillToSpecialInstructionsList = eleOutBillToCustomerDetailsExtn
							.getElementsByTagName("EXTNSpecialInstructions");
							// The bill-to instructions follow the same code-to-description path as
							// the ship-to loop and are appended to the same Instructions element.
							for (int y = 0; y < inExtnBillToSpecialInstructionsList.getLength(); y++) {
								Element eleInExtnBillToSpecialInstructions = (Element) inExtnBillToSpecialInstructionsList
										.item(y);
								
								if (!YFCCommon.isVoid(eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"))) {
									
									log.debug("bShipToInstrPresent inside Bill To Instr. loop is " + bShipToInstrPresent);

									Element eleCommonCodeOp=getCodeDescription(env, eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"),enterpriseCode);
									Element eleCommonCode=(Element)eleCommonCodeOp.getElementsByTagName("CommonCode").item(0);				
									
									if(YFCCommon.isVoid(eleCommonCode))
									{
										log.debug("Could not retrieve the special instr. code description");
									}
									else {

										Element eleInXMLInstruction = XMLUtil.createChild(eleInXMLInstructions, "Instruction");
										Element eleInXMLInstructionExtn = XMLUtil.createChild(eleInXMLInstruction, "Extn");
										eleInXMLInstruction.setAttribute("InstructionType", "SPECIAL");
										eleInXMLInstruction.setAttribute("InstructionText", eleCommonCode.getAttribute("CodeLongDescription"));
										eleInXMLInstructionExtn.setAttribute("ExtnInstructionCode",eleInExtnBillToSpecialInstructions.getAttribute("ExtnInstructionCode"));

										// Enable Pack and Hold
										if (!YFCCommon.isVoid(eleCommonCode.getAttribute("CodeLongDescription"))
												&& (eleCommonCode.getAttribute("CodeLongDescription").trim()).equals("Pack and Hold".trim())) 
										{
											eleInXMLExtn.setAttribute("ExtnShipNow", "Pack and Hold");
											log.debug("Pack and Hold enable");
										}
									}
								}
							}
						}

					}

				}
			} else {
					log.debug("Bill To Customer Info is absent");
				}
			}
		
				
		// Prepackkit order determination code
		
		NodeList inOrderLineList = docInXML.getElementsByTagName("OrderLine");
				
		// The prepack block runs only for sales orders (DocumentType 0001) whose OrderType equals
		// one of the two common code values. inOrderLineList holds every OrderLine element
		// anywhere in the document.
		if(((orderType.equals(sales_assembly_order_Type_Basic)) 
				|| (orderType.equals(sales_assembly_order_Type_Convert))) 
				&& (documentType.equals("0001"))) { 
		for (int i = 0; i < inOrderLineList.getLength(); i++) {

			Element eleInOrderLine = (Element) inOrderLineList.item(i);
			String lineQtyStr = eleInOrderLine.getAttribute("OrderedQty");
			// OrderedQty must parse as a number, and fractions are cut, so "12.75" becomes 12. An
			// empty or non-numeric value throws NumberFormatException.
			int lineQty = (int) Double.parseDouble(lineQtyStr.trim());
			
			Element eleInOrderLineItem = XMLUtil.getChildElement(eleInOrderLine, "Item");
			Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
			// The target SKU comes from the line Extn and supplies the component list and KitCode;
			// the source SKU from the line Item is looked up only for its own KitCode.
			String sourceSKU = eleInOrderLineItem.getAttribute("ItemID");
			String targetSku = eleInOrderLineExtn.getAttribute("EXTNTargetSKU");
			String uom = eleInOrderLineItem.getAttribute("UnitOfMeasure");
			// The item lookup inputs are built as strings, so each value is escaped before it is
			// placed between single quotes.
			String manageItemTemp_Stst = "<Item ItemGroupCode='PROD' ItemID='" + escapeXmlAttribute(targetSku)
					+ "' OrganizationCode='" + escapeXmlAttribute(interCompProdOrgCode)
					+ "' UnitOfMeasure='" + escapeXmlAttribute(uom) + "'></Item>";
			
			String manageItemTemp_sourceSku = "<Item ItemGroupCode='PROD' ItemID='" + escapeXmlAttribute(sourceSKU)
					+ "' OrganizationCode='" + escapeXmlAttribute(interCompProdOrgCode)
					+ "' UnitOfMeasure='" + escapeXmlAttribute(uom) + "'></Item>";

			
			YFCDocument dmanageItemTemp_stat = null;
			YFCDocument dmanageItemTemp_source = null;
			
			// Parse failures here are only printed, not rethrown.
			try {
				dmanageItemTemp_stat = YFCDocument.parse(manageItemTemp_Stst);
				dmanageItemTemp_source = YFCDocument.parse(manageItemTemp_sourceSku);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Document tmpDoc = FenlatiaCommonUtil.invokeAPI(env,
					"getItemDetails.Repackage",
					"getItemDetails",
					dmanageItemTemp_stat.getDocument());
			YFCElement itemDetailsEle = YFCDocument.getDocumentFor(tmpDoc).getDocumentElement();
			YFCElement primInfo = itemDetailsEle.getChildElement("PrimaryInformation");
			// PrimaryInformation is expected in both getItemDetails outputs; kitCode from the
			// target decides the PK handling below.
			String kitCode = primInfo.getAttribute("KitCode");
			// Get KitCode from sourceSKU
			
			Document tmpDoc_source = FenlatiaCommonUtil.invokeAPI(env,
					"getItemDetails.Repackage",
					"getItemDetails",
					dmanageItemTemp_source.getDocument());
			YFCElement itemDetailsEle_source = YFCDocument.getDocumentFor(tmpDoc_source).getDocumentElement();
			YFCElement primInfo_source = itemDetailsEle_source.getChildElement("PrimaryInformation");
			String kitCode_source = primInfo_source.getAttribute("KitCode");

			
			log.debug("KitCode: " + kitCode_source);
			
			// An empty source KitCode takes this branch; a non-empty one takes the setup kit
			// branch, where the ratio is the full component total.
			if (YFCCommon.isVoid(kitCode_source)) { // Kit is not a setup kit
				int totalOfComponents = 0;
				YFCNodeList<YFCElement> compList = null;
				try {
					// Get the tree of Components of the kit
					compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				for (YFCElement comp : compList) {
					// Each component adds its KitQuantity rounded to the nearest whole number. For
					// example, 2.5, 1.0 and 3.0 add up to 3 + 1 + 3 = 7.
					totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
					String compItem = comp.getAttribute("ComponentItemID");
					
					// The source prefix is the SKU text before the first "_X_", or the whole SKU
					// if there is none; for example, "ABC_X_2" gives "ABC". A component matches if
					// its ID contains that prefix and the target kit code is PK.
					if (compItem.contains(sourceSKU.split("_X_")[0])
							&& kitCode.equals("PK")) {
						eleInOrderLineExtn.setAttribute("ExtnKitRatio", comp.getAttribute("KitQuantity"));
						// The kit quantity's integer part is the text before its first decimal
						// point, so "3.00" gives 3. OrderedQty 12 with ratio 3 passes, while 10
						// with ratio 3 leaves a remainder of 1 and rejects the whole order.
						int lineKitQty = Integer
								.parseInt(comp.getAttribute("KitQuantity").substring(0,
										comp.getAttribute("KitQuantity").indexOf(".")));

						if (lineQty % lineKitQty != 0) {
						    throw new YFSException("Invalid Sales Assembly Create Order Input XML Structure!", "CRIERR005005", "Line Ratio not divisable by Kit Ratio for Item# " + sourceSKU);
						}
					} else if (compList.getLength() == 0) {
						eleInOrderLineExtn.setAttribute("ExtnKitRatio", "1");
					} 
				}
				log.debug("Component Quantity total: " + totalOfComponents);
				// Targets whose kit code is not PK get a prepack quantity of 1, even though the
				// component total was computed.
				if (kitCode.equals("PK")) {
					eleInOrderLineExtn.setAttribute("EXTNPrePackQty", Integer.toString(totalOfComponents));
				} else {
					eleInOrderLineExtn.setAttribute("EXTNPrePackQty", "1");
				}
			} else { //Kit is a setup kit
				YFCNodeList<YFCElement> compList = null;
				int totalOfComponents = 0;
				try {
					compList = YXPath.getYFCNodeList("/Item/Components/Component", itemDetailsEle);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				for (YFCElement comp : compList) {
					totalOfComponents += Math.round(Float.parseFloat(comp.getAttribute("KitQuantity")));
				}
				// The setup kit branch writes the target's component total to both values; for
				// example, components of 2.0 and 4.0 give 6 for each. No divisibility check is
				// made here.
				eleInOrderLineExtn.setAttribute("EXTNPrePackQty", Integer.toString(totalOfComponents));
				eleInOrderLineExtn.setAttribute("ExtnKitRatio", Integer.toString(totalOfComponents));
			}
		}
	}
		//Prepackkit order determination code ends
		
		
		for (int i = 0; i < inOrderLineList.getLength(); i++) {
			// This loop runs for every order line, whatever the document or order type, and adds
			// style level holds, line defaults and item hierarchy attributes.
			Element eleInOrderLine = (Element) inOrderLineList.item(i);
			Element eleInOrderLineItem = XMLUtil.getChildElement(eleInOrderLine, "Item");
			Element eleInOrderLineExtn = XMLUtil.getChildElement(eleInOrderLine, "Extn");
			Element eleInOrderLineHolds = XMLUtil.getChildElement(eleInOrderLine, "OrderHoldTypes");

			Element eleInOrderItem = XMLUtil.getChildElement(eleInOrderLine, "Item");

			// Status validation for Style Level Hold start	
			String itemId = eleInOrderItem.getAttribute("ItemID").trim();
			// The product organization is the enterprise code up to the first "_ENT"; for example,
			// "FENLATIA_CAN_ENT" gives "FENLATIA_CAN". An enterprise code without "_ENT" makes
			// substring throw StringIndexOutOfBoundsException.
			String prodOrgCode = enterpriseCode.substring(0,enterpriseCode.indexOf("_ENT"));
			String uom = eleInOrderItem.getAttribute("UnitOfMeasure");
			eleInOrderItem.getAttribute("ProductClass");
			String manageItemTemp_Stst = "<Item ItemGroupCode='PROD' ItemID='" + escapeXmlAttribute(itemId)
					+ "' OrganizationCode='" + escapeXmlAttribute(prodOrgCode)
					+ "' UnitOfMeasure='" + escapeXmlAttribute(uom) + "'></Item>";

			try {

				YFCDocument dmanageItemTemp_stat = YFCDocument.parse(manageItemTemp_Stst);
				log.debug("Template XML for manageItem Resolve Hold:" + manageItemTemp_Stst);

				// The output template limits getItemDetails to the item's Extn ExtnStatus, which
				// is the only value the hold check reads.
				String manageItemTemp_Stst_temp = "<Item ><Extn ExtnStatus=''/></Item>";
				log.debug("Template XML for manageItem:" + manageItemTemp_Stst_temp);

				YFCDocument manageItemTemp_temp = YFCDocument.parse(manageItemTemp_Stst_temp);

				Document getItemDetailsTemp = manageItemTemp_temp.getDocument();
				// call to getItemDetails
				Document outGetItemDetails = CommonUtil.invokeAPI(env,
						getItemDetailsTemp,
						"getItemDetails",
						dmanageItemTemp_stat.getDocument());

				Element eleInGetItemXML = outGetItemDetails.getDocumentElement();
				Element eleItemXMLExtn = (Element) FenlatiaXpathUtil.getNode(eleInGetItemXML, "/Item/Extn");

				String itemStatus = eleItemXMLExtn.getAttribute("ExtnStatus").trim();
				// Only an exact HOLD status, after trimming, adds a hold. The hold type comes from
				// a common code, and OrderHoldTypes is created only if missing, so holds already
				// on the line are kept.
				if (itemStatus.trim().equals("HOLD")) {
					String style_Release_Hold = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,"STYLE_LEVEL_HOLD","DEFAULT","STYLE_LEVEL_RELEASE").trim();
					if (YFCCommon.isVoid(eleInOrderLineHolds)) {
						eleInOrderLineHolds = XMLUtil.createChild(eleInOrderLine, "OrderHoldTypes");
					}
					Element eleOrderLineHoldTemplate = XMLUtil.createChild(eleInOrderLineHolds, "OrderHoldType");

					eleOrderLineHoldTemplate.setAttribute("Status", "1100");
					eleOrderLineHoldTemplate.setAttribute("HoldType", style_Release_Hold);
				} 
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Status validation for Style Level Hold end

			eleInOrderLine.setAttribute("PrimeLineNo", eleInOrderLine.getAttribute("PrimeLineNo"));
			// Writing PrimeLineNo and SubLineNo back with their own values keeps values that are
			// present. A missing one is added as an empty attribute, because getAttribute returns
			// an empty string.
			eleInOrderLine.setAttribute("SubLineNo", eleInOrderLine.getAttribute("SubLineNo"));
			eleInOrderLine.setAttribute("DeliveryMethod", "SHP");

			// FulfillmentType is set only on sales orders. CustomerPONo is copied down from the
			// header only when the header has one, and it replaces any line value.
			if (SCUtil.equals(documentType, "0001")) {
					eleInOrderLine.setAttribute("FulfillmentType" , 
							FenlatiaEntReleaseUtil.getFulfillmentType(env, buyerOrganizationCode, extnBulkIndicator, 
									orderType, documentType, enterpriseCode ));
				}
			if (!YFCCommon.isVoid(eleInXML.getAttribute("CustomerPONo"))) {
				eleInOrderLine.setAttribute("CustomerPONo", eleInXML.getAttribute("CustomerPONo"));
			}



			Document docInGetItemList = XMLUtil.createDocument("Item");
			// The item list lookup combines ItemID, ProductClass and UnitOfMeasure from the line
			// Item with the enterprise-mapped organization.
			docInGetItemList.getDocumentElement().setAttribute("ItemID", eleInOrderLineItem.getAttribute("ItemID"));

			/* Enterprise specific item master */

			if(enterpriseCode.equals("FENLATIA_CAN_ENT")) {
				docInGetItemList.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CAN");

			} else if (enterpriseCode.equals("FENLATIA_CHN_ENT")) {
				docInGetItemList.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_CHN");

			} else if (enterpriseCode.equals("FENLATIA_MEX_ENT")) {
				docInGetItemList.getDocumentElement().setAttribute("OrganizationCode","FENLATIA_MEX");
			}

			docInGetItemList.getDocumentElement().setAttribute("ProductClass",
					eleInOrderLineItem.getAttribute("ProductClass"));
			docInGetItemList.getDocumentElement().setAttribute("UnitOfMeasure",
					eleInOrderLineItem.getAttribute("UnitOfMeasure"));

			log.debug("getItemList input XML::" + XMLUtil.getXMLString(docInGetItemList));

			Document docOutItemList = CommonUtil.executeFlow(env,
					"FenlatiaEntGetItemListSync",
					docInGetItemList);

			// Only the first Item in the output supplies ProductLine, while the hierarchy
			// attributes below are collected from the whole output document.
			Element eleOutItem = XMLUtil.getChildElement(docOutItemList.getDocumentElement(), "Item");

			Element eleOutItemPrimaryInfo = XMLUtil.getChildElement(eleOutItem,
					"PrimaryInformation");

			if (!YFCCommon.isVoid(eleOutItemPrimaryInfo)) {
				if (!YFCCommon.isVoid(eleOutItemPrimaryInfo.getAttribute("ProductLine"))) {
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchyBrand",
							eleOutItemPrimaryInfo.getAttribute("ProductLine"));
				}
			}

			// ExtnEnterpiseHierarchyClass
			NodeList inAddtnlAttrList = docOutItemList.getElementsByTagName("AdditionalAttribute");

			// Only attributes in group ENTERPRISE_HIERARCHY named Class or SBU are copied; if
			// several match, the last one wins.
			for (int j = 0; j < inAddtnlAttrList.getLength(); j++) {
				Element eleInAddtnlAttribute = (Element) inAddtnlAttrList.item(j);

				if (eleInAddtnlAttribute.getAttribute("Name").equals("Class") && eleInAddtnlAttribute
						.getAttribute("AttributeGroupID").equals("ENTERPRISE_HIERARCHY")) {
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchyClass",
							eleInAddtnlAttribute.getAttribute("Value"));
				}
				if (eleInAddtnlAttribute.getAttribute("Name").equals("SBU")
						&& eleInAddtnlAttribute.getAttribute("AttributeGroupID")
								.equals("ENTERPRISE_HIERARCHY")) {
					eleInOrderLineExtn.setAttribute("ExtnEnterpiseHierarchySBU",
							eleInAddtnlAttribute.getAttribute("Value"));
				}
			}
		}
		Element eleinputElement = docInXML.getDocumentElement();
		/** Add the requested cancel date of each order line as an order date */
		if (eleinputElement == null) {
			throw new YFSException("Invalid beforeCreateOrder Input XML Structure!", "CRIERR005005", "A non XML message was received.");
		} else {
			log.debug("beforeCreateOrder Input XML: " + XMLUtil.getElementXMLString(eleinputElement));

			// Each OrderLine gets an OrderDates child holding a Cancel Date entry. An absent
			// ReqCancelDate yields an empty RequestedDate.
			NodeList nlOrderLine = eleinputElement.getElementsByTagName("OrderLine");
			int iNodeListLength = nlOrderLine.getLength();
			for(int iLoopCntrl = 0; iNodeListLength > iLoopCntrl; iLoopCntrl++){
				Element eleOrderLine = (Element)nlOrderLine.item(iLoopCntrl);
				String strReqCancelDate = eleOrderLine.getAttribute("ReqCancelDate");
				log.debug("ReqCancelDate for OrderLine "+iLoopCntrl+" is: "+strReqCancelDate);	
				Element eleOrderDates = XMLUtil.createChild(eleOrderLine, "OrderDates");
				Element eleOrderDate = XMLUtil.createChild(eleOrderDates, "OrderDate");
				eleOrderDate.setAttribute("DateTypeId", "Cancel Date");
				eleOrderDate.setAttribute("RequestedDate", strReqCancelDate);
			}
		}
		log.debug("beforeCreateOrder output: " + XMLUtil.getXMLString(docInXML));
		

		log.endTimer("beforeCreateOrder");

		// The input document, with all changes above made in place, is returned as the same
		// object.
		return docInXML;
	}

	/* Escapes a value placed inside a single-quoted XML attribute */
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first so that the ampersands of entities added by later replacements are
		// not escaped again. For example, "A&B's" becomes "A&amp;B&apos;s".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/* Returns the date portion of a date-time value */
	private static String getDatePart(String dateTime) {
		// The value is cut at the first T; a value without one is returned whole, so "X" stays "X"
		// and the caller still appends its time part.
		int timeIdx = dateTime.indexOf("T");
		return timeIdx < 0 ? dateTime : dateTime.substring(0, timeIdx);
	}

	/* Looks up the special instruction description through common code */
	 private static Element getCodeDescription(YFSEnvironment env, String sCodeValue,String enterpriseCode) {

	  // The output template keeps only CodeValue and the two descriptions of each CommonCode.
	  Document docTemplate = XMLUtil.createDocument("CommonCodeList");
	  Element eleTemplate = docTemplate.getDocumentElement();
	  Element eleCommonCodeTemplate = XMLUtil.createChild(eleTemplate, "CommonCode");
	  eleCommonCodeTemplate.setAttribute("CodeValue", "");
	  eleCommonCodeTemplate.setAttribute("CodeShortDescription", "");
	  eleCommonCodeTemplate.setAttribute("CodeLongDescription", "");

	  Document docInXML = XMLUtil.createDocument("CommonCode");
	  Element eleInXML = docInXML.getDocumentElement();
	  /* Enterprise specific common code */
		
		if(enterpriseCode.equals("FENLATIA_CAN_ENT")) {
			eleInXML.setAttribute("OrganizationCode","FENLATIA_CAN");
			
		} else if (enterpriseCode.equals("FENLATIA_CHN_ENT")) {
			eleInXML.setAttribute("OrganizationCode","FENLATIA_CHN");
			
		} else if (enterpriseCode.equals("FENLATIA_MEX_ENT")) {
			eleInXML.setAttribute("OrganizationCode","FENLATIA_MEX");
		}	
	  // The input filters by CodeType SPECIAL_INSTRUCTIONS and the given code value. The returned
	  // root is the list element, so callers must look for its first CommonCode child and treat
	  // its absence as no description.
	  eleInXML.setAttribute("CodeType", "SPECIAL_INSTRUCTIONS");
	  eleInXML.setAttribute("CodeValue", sCodeValue);

	  log.debug("getCodeDescription Input XML" + XMLUtil.getXMLString(docInXML));

	  Document docCommonCodeOutput = CommonUtil.invokeAPI(
	          env, docTemplate, "getCommonCodeList", docInXML);

	  Element eleCommonCodeOutput = docCommonCodeOutput.getDocumentElement();

	  log.debug("getCodeDescription Output XML"
	          + XMLUtil.getElementXMLString(eleCommonCodeOutput));

	  return eleCommonCodeOutput;
	 }
}
