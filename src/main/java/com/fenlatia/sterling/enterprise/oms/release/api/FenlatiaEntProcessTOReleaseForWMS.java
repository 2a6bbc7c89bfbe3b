/*
 * Reworks an order release for sending on to a warehouse, then returns it. processReleaseForWMS
 * reads the ShipmentAdvice keys and fetches the release with getOrderReleaseDetails. It stamps
 * common-code values and the order's bill-to address on the release, and picks MessageDestination
 * eSPS or WMS from the CANNOT_RECEIVE_RELSE lookup. That lookup result then decides how each
 * kitting or dekitting line is reshaped: merged into its bundle parent, split into one line per
 * kit component, or given the catalog component list. stampCustomerInstructions and its helpers
 * copy the receiving customer's Extn settings onto the release, and the getOrderList result is
 * kept for component line lookups during dekitting.
 */
package com.fenlatia.sterling.enterprise.oms.release.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.repackage.api.RepackageOrderHelper;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * This Class is used for processing TO order release
 */
public class FenlatiaEntProcessTOReleaseForWMS extends FenlatiaBaseCustomAPI
{
    /**
     * Logger for the debug traces and for the timer that brackets processReleaseForWMS.
     */
    private YFCLogCategory log = YFCLogCategory.instance(FenlatiaEntProcessTOReleaseForWMS.class);

    /**
     * The input root must have a ShipmentAdvice child. All later steps edit the
     * getOrderReleaseDetails output in place, in the order shown, because later steps read values
     * set earlier, such as the eSPS lookup result and the order Extn element.
     */
    public Document processReleaseForWMS(YFSEnvironment env, Document docInXML) throws Exception
    {
    	log.beginTimer("processReleaseForWMS");
		YFCDocument inDoc = YFCDocument.getDocumentFor(docInXML);
		log.debug("::Input xml for processReleaseForWMS is::" + inDoc);
    	YFCElement eleInXml = inDoc.getDocumentElement();
    	// SalesOrderNo, EnterpriseCode and ReleaseNo are the only values read from the input;
    	// everything else comes from API and flow calls.
    	YFCElement eleShipAdvice = eleInXml.getChildElement("ShipmentAdvice");
    	String strOrdNo = eleShipAdvice.getAttribute("SalesOrderNo");
    	String strEntCode = eleShipAdvice.getAttribute("EnterpriseCode");
    	String strReleaseNo = eleShipAdvice.getAttribute("ReleaseNo");
    	/******************************* Code Block: Calling API GetOrderReleaseDetails *********************************/
    	// Preparing input xml for "getOrderReleaseDetails"
		YFCDocument docInGetReleaseDetails = YFCDocument.createDocument("OrderReleaseDetail");
		// The same order number, document type and enterprise are reused for the getOrderList flow
		// below, so both lookups address the same order.
		YFCElement eleInGetReleaseDetails = docInGetReleaseDetails.getDocumentElement();
		eleInGetReleaseDetails.setAttribute("OrderNo",strOrdNo);
		eleInGetReleaseDetails.setAttribute("DocumentType","0006");
		eleInGetReleaseDetails.setAttribute("EnterpriseCode",strEntCode);
		eleInGetReleaseDetails.setAttribute("ReleaseNo",strReleaseNo);
		log.debug("eleOutGetReleaseDetailsOrder ::" + eleInGetReleaseDetails);
		
		// The template limits the output to the release header, the Order with its Extn, the
		// ship-to address, and order lines with Extn, Item, BundleParentLine and KitLines. It also
		// returns the BundleParentOrderLines that the kitting logic reads.
		Document orderReleasesTemplate = getOrderReleaseDetailsTemplate();
		Document docOutGetReleaseDetails =  CommonUtil.invokeAPI(env, orderReleasesTemplate, "getOrderReleaseDetails",docInGetReleaseDetails.getDocument());
		YFCDocument orderReleaseDoc = YFCDocument.getDocumentFor(docOutGetReleaseDetails);
		
		YFCElement orderReleaseEle = orderReleaseDoc.getDocumentElement();
		// This Order element receives the instructions and bill-to names, and its Extn is read
		// later for the receiving node and the work order type.
		YFCElement eleOutGetReleaseDetailsOrder = orderReleaseEle.getChildElement("Order");
		
		// If enterprise is Mexico below code will fetch special instructions from common code and add as order instruction
       	if(strEntCode.equals("FENLATIA_MEX_ENT")) 
       	{
       		// Only the FENLATIA_MEX_ENT enterprise code gets a special instruction; an empty
       		// trimmed value leaves the Order without an Instructions element.
       		String special_Instruction_text = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, strEntCode, "DEFAULT","WO_SPECIAL_INSTRUCT").trim();
       		if(!XMLUtil.isVoid(special_Instruction_text))
       		{
       			// The instruction is nested as Instructions/Instruction/Extn with the common-code
       			// text and the fixed type VS.
       			YFCElement orderInsturctionsElem = eleOutGetReleaseDetailsOrder.createChild("Instructions");
       			YFCElement orderInsturctionElem = orderInsturctionsElem.createChild("Instruction");
       			YFCElement orderInsturctionExtnElem = orderInsturctionElem.createChild("Extn");
       			orderInsturctionExtnElem.setAttribute("ExtnInstructionCode",special_Instruction_text);
       			orderInsturctionExtnElem.setAttribute("ExtnInstructionType","VS");
       		}
		}       	
       	// for every enterprise the bill-to name comes from the WO_BILL_TO_NAME common code
       	String bill_to_name = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, strEntCode, "DEFAULT","WO_BILL_TO_NAME").trim();
       	// populate BillToName and CustomerName with bill_to_name value  for all enterprises
       	eleOutGetReleaseDetailsOrder.setAttribute("BillToName",bill_to_name);
       	// Both names are set even when the trimmed value is empty, so any existing value is
       	// replaced.
       	eleOutGetReleaseDetailsOrder.setAttribute("CustomerName",bill_to_name);

		log.debug("getOrderReleaseDetails Output ::" + orderReleaseDoc);
		
		// Copy the bill-to address of the order onto the getOrderReleaseDetails API output
		YFCDocument docInGetOrderList = YFCDocument.createDocument("Order");
		YFCElement docInGetOrderListEle  = docInGetOrderList.getDocumentElement();
		docInGetOrderListEle.setAttribute("DocumentType","0006");
		docInGetOrderListEle.setAttribute("EnterpriseCode",strEntCode);
		docInGetOrderListEle.setAttribute("OrderNo",strOrdNo);
		
		log.debug("getOrderList input XML::"+docInGetOrderList);
		
		// The order list comes from a configured service flow, not a direct API call. Its Order
		// child is kept in eleOutGetOrderList and reused later by getComponentOrderLine.
		Document docOutGetOrderList = CommonUtil.executeFlow(env, "FenlatiaEntGetOrderListSync", docInGetOrderList.getDocument());
		Element eleOutGetOrderList = XMLUtil.getChildElement(docOutGetOrderList.getDocumentElement(), "Order");
		
		if(!YFCCommon.isVoid(eleOutGetOrderList))
		{	
			log.debug("Details of the order to be updated ::" + XMLUtil.getElementXMLString(eleOutGetOrderList));
			// The leading // makes the path absolute over the whole order list document, not
			// relative to this Order element.
			Element elePIBillToGOL = (Element)FenlatiaXpathUtil.getNode(eleOutGetOrderList, "//OrderList/Order/PersonInfoBillTo");
			Element eleGORelPIBill = null;
			if (! YFCCommon.isVoid(elePIBillToGOL))
			{
				// importNode with deep set to false copies the element and its attributes into the
				// release document but none of its children; the copy is then appended under the
				// release's Order element.
				eleGORelPIBill = (Element)docOutGetReleaseDetails.importNode(elePIBillToGOL, false);
				Element eleGOOrdRel = (Element)FenlatiaXpathUtil.getNode(docOutGetReleaseDetails.getDocumentElement(), "//OrderRelease/Order");
				eleGOOrdRel.appendChild(eleGORelPIBill);
			}
		
		}
		
		// This Extn comes from the template. ExtnReceivingNode fills an empty release
		// ReceivingNode for kitting, and ExtnWorkOrderType picks between the kitting and dekitting
		// branches below.
		YFCElement orderExtnEle = eleOutGetReleaseDetailsOrder.getChildElement("Extn");
		String rcvNode = orderExtnEle.getAttribute("ExtnReceivingNode");
		orderExtnEle.getAttribute("ExtnShipNode");
		orderExtnEle.getAttribute("ExtnConversionNode");
		String woType = orderExtnEle.getAttribute("ExtnWorkOrderType");
		// The CANNOT_RECEIVE_RELSE lookup is keyed on this release-level ShipNode, not on a node
		// from the order Extn.
		String shipNode_ESPS_WMS = orderReleaseEle.getAttribute("ShipNode");
		
		
		// ExtnCartonLabelType of the work order comes from the WO_CARTON_LABEL common code
		String carton_label = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, strEntCode, "DEFAULT","WO_CARTON_LABEL").trim();	        	
		// Each of the three common-code values here is written to the order Extn only when
		// non-empty, so an unset code leaves whatever the API returned.
		if(!XmlUtils.isVoid(carton_label))
		{
			orderExtnEle.setAttribute("ExtnCartonLabelType", carton_label);
		}
		
		// ExtnCartonCubing of the work order comes from the WO_CARTON_CUBING common code
		String carton_cubing = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, strEntCode, "DEFAULT","WO_CARTON_CUBING").trim();	        	
		if(!XmlUtils.isVoid(carton_cubing))
		{
			orderExtnEle.setAttribute("ExtnCartonCubing", carton_cubing);
		}
		
		// ExtnDivisionID of the work order comes from the WO_DEVISION_ID common code
		String division_id = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, strEntCode, "DEFAULT","WO_DEVISION_ID").trim();	        	
		if(!XmlUtils.isVoid(division_id))
		{
			orderExtnEle.setAttribute("ExtnDivisionID", division_id);
		}
		// A ship node listed in the CANNOT_RECEIVE_RELSE common code sends its release to eSPS
		String eSPSNode = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, shipNode_ESPS_WMS, strEntCode, "CANNOT_RECEIVE_RELSE");
		// eSPSNode is kept for the whole line loop. Beyond setting the destination here, a
		// non-null value makes kitting lines fold into their bundle parent and dekitting lines
		// split into one line per component.
		if(eSPSNode!=null)
        {
        	log.debug("NODE FOUND IN CC!!!!!! Setting MessageDestination to eSPS for Release");
			orderReleaseEle.setAttribute("MessageDestination", "eSPS");
        }
        else
        {
        	log.debug("NODE NOT FOUND IN CC!!!!!! Setting MessageDestination to WMS for Release");
        	orderReleaseEle.setAttribute("MessageDestination", "WMS");
        }
    
		// Stamp the customer instructions of the receiving node on the release
		String strCustNo = orderReleaseEle.getAttribute("ReceivingNode");
		// The release ReceivingNode is used as the customer ID. This runs before the kitting
		// branch may fill an empty ReceivingNode, so that filled value is never used for customer
		// instructions.
		if(strCustNo!=null && strCustNo.length()>0)
		{
			stampCustomerInstructions(strCustNo, strEntCode, orderReleaseDoc.getDocument(), env);
		}
		// Every release line is visited, but only lines of a KITTING or DEKITTING work order with
		// a qualifying order type are changed.
		YFCNodeList<YFCElement> releaseLinesEle = YXPath.getYFCNodeList("/OrderRelease/OrderLines/OrderLine", orderReleaseEle);
		
		for (YFCElement releaseLine : releaseLinesEle)
		{
			YFCElement releaseLineExtnEle = (YFCElement)releaseLine.getChildElement("Extn");
            
			log.debug("The release line being considered is ::::>>> " + releaseLine);
			
			// ExtnRpkSetNo is only logged; ExtnRpkSeqNo below matters for TRSFR_CONV_TRSFR orders.
			String rpkSetNo = releaseLineExtnEle.getAttribute("ExtnRpkSetNo");
			log.debug("Processing Set #: "+rpkSetNo);
			
			String rpkSeqNo = releaseLineExtnEle.getAttribute("ExtnRpkSeqNo");
			//Now if Kitting work order
			String orderType = eleOutGetReleaseDetailsOrder.getAttribute("OrderType");
			if (!YFCCommon.isVoid(woType) && woType.equals("KITTING")){

				// CONVERT, TRSFR_CONV and CONV_TRSFR always qualify; TRSFR_CONV_TRSFR qualifies
				// only when the line's ExtnRpkSeqNo is 2. Lines of any other order type pass
				// through unchanged.
				if(orderType.equals("CONVERT") || orderType.equals("TRSFR_CONV") || orderType.equals("CONV_TRSFR") || (orderType.equals("TRSFR_CONV_TRSFR") && rpkSeqNo.equals("2")))
				{
					// BundleParentLine names the kit parent of this component line. Its
					// OrderLineKey links both to a converted release line and to the
					// BundleParentOrderLine entry.
					YFCElement bpLine = (YFCElement)releaseLine.getChildElement("BundleParentLine");
					log.debug("BundleParentLine For this Release Line: "+bpLine);
					
					String bpOLK = bpLine.getAttribute("OrderLineKey");
					
					if(eSPSNode!=null)
					{
						// A release line keyed by the bundle parent exists only after an earlier
						// component of the same parent was converted further down, since that step
						// copies the parent key onto the line.
						YFCElement replacementLine = (YFCElement)YXPath.getYFCElement("/OrderRelease/OrderLines/OrderLine[@OrderLineKey='"+bpOLK+"']", orderReleaseEle);
						if(replacementLine!=null)
						{
							log.debug("BundleParentLine Found as OrderLine: "+replacementLine);
							log.debug("ReleaseLine: "+releaseLine);
							String bpQty = replacementLine.getAttribute("StatusQuantity");
							String statusQty = releaseLine.getAttribute("StatusQuantity");
							// Example: the converted line holds StatusQuantity 2 and this
							// component holds 3, so the string 5.0 is stored and this component
							// line is removed.
							bpQty = (Float.parseFloat(bpQty) + Float.parseFloat(statusQty))+"";
							replacementLine.setAttribute("StatusQuantity", bpQty);
							releaseLine.getParentElement().removeChild(releaseLine);
							log.debug("Removed Release line");
							// continue skips the bundle-parent bookkeeping because the merged line
							// already carries the parent item and number.
							continue;
						}
					}
					
					log.debug("BundleParentLine Not Yet Substituted For Release Line");

					// Skipped for CONVERT, whose ship-to address stays as released.
					if(!SCUtil.equals(orderType, "CONVERT")) {
						/*
						* If order type is Conversion, the Ship-To Address of the release is retained,
						* else it is mapped to the receiving node present in the Order Extn.
						* */
						String relRcvNode = orderReleaseEle.getAttribute("ReceivingNode");
						// An existing ReceivingNode on the release is kept; only an empty one is
						// replaced by the order's ExtnReceivingNode.
						if(relRcvNode==null || relRcvNode.length() == 0)
						{
							//Use the receiving node of the order extn as the ReceivingNode
							orderReleaseEle.setAttribute("ReceivingNode", rcvNode);

							// Organization lookup input, with a template that returns only the
							// organization's CorporatePersonInfo.
							String apiXml = "<Organization OrganizationCode='"+rcvNode+"'/>";
							String tmpXml = "<OrganizationList><Organization OrganizationCode=''><CorporatePersonInfo/></Organization></OrganizationList>";
							
							log.debug("Invoking getOrgList: "+apiXml);

							Document docOutGetOrgList = CommonUtil.invokeAPI(env, XMLUtil.getDocument(tmpXml), "getOrganizationList", XMLUtil.getDocument(apiXml));

							YFCDocument orgListDoc = YFCDocument.getDocumentFor(docOutGetOrgList);
							YFCElement addressEle = YXPath.getYFCElement("/OrganizationList/Organization/CorporatePersonInfo", orgListDoc.getDocumentElement());

							YFCElement personInfo = orderReleaseEle.getChildElement("PersonInfoShipTo");

							// All CorporatePersonInfo attributes are copied onto PersonInfoShipTo,
							// replacing same-named ship-to fields and keeping the rest.
							personInfo.setAttributes(addressEle.getAttributes());

							log.debug("After updating Address: "+orderReleaseEle);
						}
					}

					// bpLine is rebound from the line's BundleParentLine to the matching
					// BundleParentOrderLine, whose Item and StatusQuantity are what get updated.
					bpLine = (YFCElement)YXPath.getYFCElement("/OrderRelease/BundleParentOrderLines/BundleParentOrderLine[@OrderLineKey='"+bpOLK+"']", orderReleaseEle);
					log.debug("Found BundleParentORDERLine: "+bpLine);
					
					YFCElement itemEle = bpLine.getChildElement("Item");
					String bpItemID = itemEle.getAttribute("ItemID");
					log.debug("Got bpItemID: "+bpItemID);
					
					// The BP_ prefix marks a parent not yet handled in this call. Stripping it
					// sends every later component of the same parent to the else branch, which
					// adds to the quantity. Example: BP_ABC becomes ABC, which is then looked up
					// with getItemList.
					if(bpItemID.startsWith("BP_"))
					{
						//This is the first processing for the Bundle Parent Item ID.
						//Strip BP_ Prefix
						bpItemID = bpItemID.substring("BP_".length());
						itemEle.setAttribute("ItemID", bpItemID);

						String xmlTemplate = "<ItemList><Item ItemID=''><Extn/></Item></ItemList>";
						String xmlInput = "<Item ItemID = '"+bpItemID+"' CallingOrganizationCode = '"+strEntCode+"'/>";

						log.debug("Invoking getITemList: "+xmlInput);
						Document docOutGetItemList = CommonUtil.invokeAPI(env, XMLUtil.getDocument(xmlTemplate), "getItemList", XMLUtil.getDocument(xmlInput));

						YFCDocument itemDoc = YFCDocument.getDocumentFor(docOutGetItemList);
						log.debug("Got ItemList: "+itemDoc);

						YFCElement itemExtnFromList = (YFCElement)YXPath.getYFCElement("/ItemList/Item/Extn", itemDoc.getDocumentElement());
                        // The catalog item's Extn is added under the parent's Item, so the parent
                        // carries the item's extended attributes.
                        itemEle.importNode(itemExtnFromList);
						
						// The first component sets the parent quantity to its own StatusQuantity,
						// replacing what the API returned.
						bpLine.setAttribute("StatusQuantity", releaseLine.getAttribute("StatusQuantity"));
						
					}else{
						//This is the non-first processing, hence the StatusQuantity needs to be cumulated
						String bpQty = bpLine.getAttribute("StatusQuantity");
						String statusQty = releaseLine.getAttribute("StatusQuantity");
						// Example: a parent at 4 and this line at 2 give 6.0, written back as a
						// string.
						bpQty = (Float.parseFloat(bpQty) + Float.parseFloat(statusQty))+"";
						bpLine.setAttribute("StatusQuantity", bpQty);
					}
					
					// For eSPS this first component line becomes the parent line itself. It takes
					// the parent Item, line numbers and key, and loses KitQty and
					// BundleParentLine, so later components of the same parent merge into it at
					// the lookup above.
					if(eSPSNode!=null)
					{
						//Remove item of ReleaseLine, Add Item to ReleaseLine of bpLine
						releaseLine.removeChild(releaseLine.getChildElement("Item"));
						releaseLine.importNode(itemEle);
						releaseLine.setAttribute("PrimeLineNo", bpLine.getAttribute("PrimeLineNo"));
						releaseLine.setAttribute("SubLineNo", bpLine.getAttribute("SubLineNo"));
						releaseLine.setAttribute("OrderLineKey", bpLine.getAttribute("OrderLineKey"));
						releaseLine.removeAttribute("KitQty");
						//Remove BundleParentLine from ReleaseLine
						releaseLine.removeChild(releaseLine.getChildElement("BundleParentLine"));
	
					}

					log.debug("Final Release Line: "+releaseLine);
				}
			}else if(!YFCCommon.isVoid(woType) && woType.equals("DEKITTING")){
				

				// Same order-type rule as in the kitting branch.
				if(orderType.equals("CONVERT") || orderType.equals("TRSFR_CONV") || orderType.equals("CONV_TRSFR") || (orderType.equals("TRSFR_CONV_TRSFR") && rpkSeqNo.equals("2")))
				{
					// For eSPS the line's own Item and KitLines are removed and replaced by
					// component items. Otherwise the line keeps its item and gets the catalog
					// component list.
					if(eSPSNode!=null)
					{
						YFCElement lineItemElem = releaseLine.getChildElement("Item");
						YFCElement kitLineListElem = releaseLine.getChildElement("KitLines");
						String sItemID = lineItemElem.getAttribute("ItemID");
						
						// KitLines is detached from the line but still read below for the ratio
						// map and the component loop.
						releaseLine.removeChild(lineItemElem);
						if(kitLineListElem != null)
							releaseLine.removeChild(kitLineListElem);
						
						YFCElement releaseLineClone = null;
						// The current SubLineNo is the base; each component increments it by one
						// before using it.
						int subLineNumber  = releaseLine.getIntAttribute("SubLineNo");
						log.debug("Current order line being considered is ::>> " + releaseLine);
						log.debug("Prime Line number for the line is :: " + (releaseLine.getAttribute("PrimeLineNo")) + " and sub line number is " + subLineNumber);
						
						// Maps each component key to its share of the line's OrderedQty, read here
						// before any component overwrites it. The map is empty when the line has
						// no KitLines.
						Map<String, Double> kitComponentsRatios = kitLineListElem == null ? new HashMap<String, Double>() : this.getKitComponentRatio(kitLineListElem, releaseLine.getDoubleAttribute("OrderedQty"), strEntCode);


						// With no kit lines, an eComm SKU is replaced by a single component item
						// whose ID is derived from its own.
						if((kitLineListElem == null || kitLineListElem.getChildNodes().getLength() == 0) && eSPSNode!=null && RepackageOrderHelper.isEcommSku(sItemID)){

							log.debug("Found eComm SKU" + sItemID + " for the eSPS node :: " + eSPSNode);
							// Example: ItemID ABC_X_6 splits to ABC, giving the component ID
							// ABC_X_X. split takes a regular expression, and _X_ holds no special
							// characters.
							String[] sToken = sItemID.split("_X_");
							String componentItemID = sToken[0] + "_X_" + "X";
							log.debug("The component item id is --> " + componentItemID);

							YFCElement newOrderLineItem = YFCDocument.createDocument("Item").getDocumentElement();
							newOrderLineItem.setAttributes(lineItemElem.getAttributes());
							newOrderLineItem.setAttribute("ItemID", componentItemID);
							// The component's order line comes from the getOrderList result,
							// matched on the new ID plus the original ProductClass and
							// UnitOfMeasure. Its PrimeLineNo and SubLineNo are stored on the new
							// Item, not on the release line.
							YFCElement componentOrderLine = getComponentOrderLine(eleOutGetOrderList,componentItemID,lineItemElem.getAttribute("ProductClass"),lineItemElem.getAttribute("UnitOfMeasure"));
							newOrderLineItem.setAttribute("PrimeLineNo", componentOrderLine.getAttribute("PrimeLineNo"));
							newOrderLineItem.setAttribute("SubLineNo", componentOrderLine.getAttribute("SubLineNo"));
							log.debug("Adding a new component element with the eComm component.");
							//Adding the ecomm component to the release line.
							releaseLine.importNode(newOrderLineItem);
							log.debug("The release line is after importing the new item element is -->" + releaseLine);
						}

						
						
						
						//adding the components
						if(kitLineListElem != null)
						for(YFCElement kitLine : kitLineListElem.getElementsByTagName("KitLine")){

							//Each kit component gets its own release line, identical except for the sub line no, which is incremented by one per component
							subLineNumber++;
							// Example: a line with SubLineNo 1 and components A and B puts A on
							// the existing line as SubLineNo 2 and B on a new copy as SubLineNo 3.
							log.debug("Iterating for the kit component :: >> " + kitLine);
							YFCElement newOrderLineItem = YFCDocument.createDocument("Item").getDocumentElement();
							newOrderLineItem.setAttributes(kitLine.getAttributes());
		
							//extracting the total kit quantity from the map which has the ratios computed. 
							String sItemUniqueId = kitLine.getAttribute("ItemID") + kitLine.getAttribute("UnitOfMeasure") + kitLine.getAttribute("ProductClass") + strEntCode;
							// The key is built exactly as in getKitComponentRatio so the lookup
							// finds the share computed there.
							double dTotalKitCompQty = kitComponentsRatios.get(sItemUniqueId).doubleValue();
							newOrderLineItem.setAttribute("ComponentQty", dTotalKitCompQty);
							log.debug("New order line item getting added is " + newOrderLineItem);

							// releaseLineClone is null only for the first component, which reuses
							// the original line and replaces its SubLineNo and OrderedQty.
							if(releaseLineClone == null)
							{
								log.debug(" Adding the first kit component to the current/existing order line !!!");
								releaseLineClone = releaseLine;
								releaseLineClone.setIntAttribute("SubLineNo", subLineNumber);
								releaseLineClone.setDoubleAttribute("OrderedQty", dTotalKitCompQty);
								releaseLineClone.importNode(newOrderLineItem);
								log.debug(" Order release element after adding the first kit component is " + orderReleaseEle);
							}
							else
							{
								// Later components copy the original line, which by now holds the
								// first component's Item. That Item is removed, and SubLineNo and
								// OrderedQty are reset before the new component is added.
								releaseLineClone = (YFCElement)releaseLine.cloneNode(true);
								releaseLineClone.removeChild(releaseLineClone.getChildElement("Item"));
								log.debug(" Copy of the order release element is created  " + releaseLineClone);
								
								releaseLineClone.setIntAttribute("SubLineNo", subLineNumber);
								releaseLineClone.setDoubleAttribute("OrderedQty", dTotalKitCompQty);
								releaseLineClone.importNode(newOrderLineItem);
								log.debug(" After importing the kit component line the state of the " + releaseLineClone);
								// The copy is appended at the end of OrderLines, not next to the
								// original line.
								releaseLine.getParentElement().appendChild(releaseLineClone);
								log.debug(" Order release element after adding the first kit component is " + orderReleaseEle);

							}
							
						}
					}
					else
					{
					
							// Non-eSPS dekitting keeps the line and its Item, and asks the catalog
							// for the prepack's components instead.
							YFCElement lineItemElem = releaseLine.getChildElement("Item");
							YFCElement kitLineListElem = releaseLine.getChildElement("KitLines");
							String prepackSKU = lineItemElem.getAttribute("ItemID");

							// This template adds the Components list, with component IDs and
							// KitQuantity, to the item output.
							String xmlTemplate = getItemListXMLTemplate();
							String xmlInput = "<Item ItemID = '"+prepackSKU+"' CallingOrganizationCode = '"+strEntCode+"'/>";

							log.debug("Invoking getITemList: "+xmlInput);
							Document docOutGetItemList = CommonUtil.invokeAPI(env, XMLUtil.getDocument(xmlTemplate), "getItemList", XMLUtil.getDocument(xmlInput));

							YFCDocument itemDoc = YFCDocument.getDocumentFor(docOutGetItemList);
							log.debug("Got ItemList: "+itemDoc);

							// code to import item element to line element
		                    YFCElement lineComponents = (YFCElement)YXPath.getYFCElement("/ItemList/Item/Components", itemDoc.getDocumentElement());

		                    // The catalog Components element goes under the line's Item, and
		                    // KitLines is then dropped so the line carries one component list.
		                    lineItemElem.importNode(lineComponents);
		                    if(kitLineListElem != null){
		                    	releaseLine.removeChild(kitLineListElem);
		                    }
					}
				}
			}
	
		}

		log.debug("Returning Document: " + orderReleaseDoc);
		log.endTimer("processReleaseForWMS");
		// The raw DOM from getOrderReleaseDetails is returned. The bill-to element was appended to
		// it directly, and the other edits went through orderReleaseDoc, which was built from it.
		return docOutGetReleaseDetails;
	}

	
	/**
	 * Looks up, in the getOrderList output, the order line whose Item matches item ID, product
	 * class and unit of measure together. The three values are placed between single quotes in the
	 * path.
	 */
	private YFCElement getComponentOrderLine(Element eleOutGetOrderList, String componentItemID,String sProductClass,String sUOM) throws XPathExpressionException{
		YFCDocument orderListDoc = YFCDocument.getDocumentFor(eleOutGetOrderList.getOwnerDocument());
		// Starts from the owner document, so the path can begin at the OrderList root even though
		// only its Order child was passed in.
		YFCElement componentOrderLine = (YFCElement)YXPath.getYFCElement("/OrderList/Order/OrderLines/OrderLine[Item[@ItemID='" + componentItemID + "'"+" and " + "@ProductClass='" + sProductClass + "' "+" and " + "@UnitOfMeasure='"+sUOM+"' ]" + "]", orderListDoc.getDocumentElement());
		return componentOrderLine;
	}
	
	/*
	 * This method is responsible for computing the separate kit components qty for each KIT order line.
	 * @param kitLineListElem
	 * @param dOrderedQty
	 * @return kitComponentRatio
	 */
	private Map<String, Double> getKitComponentRatio(YFCElement kitLineListElem,double dOrderedQty,String sEntCode)
	{
		// Each component's quantity is its KitQty divided by the sum of all KitQty values, times
		// the line's OrderedQty. Example: KitQty 2 and 1 with OrderedQty 6 give 2/3 of 6 = 4 and
		// 1/3 of 6 = 2.
		Map<String, Double> kitComponentRatio = new HashMap<String, Double>();
		
		double dTotalKitQty = 0.0;
		
		// The first pass only sums KitQty, so the second pass can take each share of the total.
		for(YFCElement kitLine : kitLineListElem.getElementsByTagName("KitLine"))
		{
			double dKitQty = kitLine.getDoubleAttribute("KitQty");
			dTotalKitQty+= dKitQty;
		}
		
		for(YFCElement kitLine : kitLineListElem.getElementsByTagName("KitLine")){
			// The key joins ItemID, UnitOfMeasure, ProductClass and the enterprise code with no
			// separator.
			String sItemUniqueId = kitLine.getAttribute("ItemID") + kitLine.getAttribute("UnitOfMeasure") + kitLine.getAttribute("ProductClass") + sEntCode;
			double dKitQty = kitLine.getDoubleAttribute("KitQty");
			double totalKitComponentQty = (dKitQty/dTotalKitQty) * dOrderedQty;
			// When two kit lines share a key, the first one's quantity is kept and the later one
			// is ignored, so both components later read the same value.
			if(kitComponentRatio.get(sItemUniqueId) == null){
				kitComponentRatio.put(sItemUniqueId, new Double(totalKitComponentQty));
			}
		}
		return kitComponentRatio;
	}
	
	/**
	 * This method prepares the output template for getOrderReleaseDetails API
	 * @return
	 */
	private Document getOrderReleaseDetailsTemplate()
	{
		// The API output is limited to the attributes and elements listed here. The two KitLine
		// entries differ only in which item attributes they list.
		String xmlTemplate = "<OrderRelease OrderDate='' ReceivingNode='' ReqDeliveryDate='' ShipAdviceNo='' ShipNode=''>" + 
							 " <Order>" + 
							 " <Extn/>" +
							 " </Order>" +
					 		 " <PersonInfoShipTo AddressLine1='' AddressLine2='' AddressLine3='' City='' Country='' DayPhone='' FirstName='' State='' ZipCode=''/>" +
					 		 " <PackListPriceInfo TotalAmount=''/>" +
					 		 " <OrderLines>" +
							 " <OrderLine Action='' AllocationDate='' AllocationLeadTime='' ApptStatus='' ApptWarning='' AvailableQtyForStopDelivery='' AwaitingDeliveryRequest='' BuyerMarkForNodeId='' BuyerReceivingNodeId='' CanAddServiceLines='' CarrierAccountNo='' CarrierServiceCode='' ChainedFromOrderHeaderKey='' ChainedFromOrderLineKey='' CommittedQuantity='' ConditionVariable1='' ConditionVariable2='' ConfigurationKey='' CustomerLinePONo='' CustomerPONo='' DeliveryCode='' DeliveryMethod='' DepartmentCode='' DependencyShippingRule='' DependentOnLineKey='' DerivedFromOrderHeaderKey='' DerivedFromOrderLineKey='' DerivedFromOrderReleaseKey='' DistributionRuleId='' FillQuantity='' FirstIterationSeqNo='' FreightTerms='' FulfillmentType='' FutureAvailabilityDate='' GiftFlag='' GiftWrap='' GroupSequenceNumber='' HasChainedLines='' HasDeliveryLines='' HasDerivedChild='' HasServiceLines='' HoldFlag='' HoldReasonCode='' ImportLicenseExpDate='' ImportLicenseNo='' InStorePaymentRequired='' IntentionalBackorder='' InvoicedExtendedPrice='' InvoicedQty='' InvoicedQuantity='' IsBlindLine='' IsBundleParent='' IsFirmPredefinedNode='' ItemGroupCode='' ItemNotExist='' KitCode='' KitQty='' LastIterationSeqNo='' LevelOfService='' LineSeqNo='' LineType='' MaxLineStatus='' MaxLineStatusDesc='' MergeNode='' MinLineStatus='' MinLineStatusDesc='' MinShipByDate='' MultipleStatusesExist='' OpenQty='' OrderHeaderKey='' OrderLineKey='' OrderedQty='' OrigOrderLineKey='' OriginalOrderedQty='' OtherCharges='' OverallStatus='' PackListType='' ParentOfDependentGroup='' PersonalizeCode='' PersonalizeFlag='' PickableFlag='' PipelineKey='' PrimeLineNo='' ProcureFromNode='' PromisedApptEndDate='' PromisedApptStartDate='' Purpose='' ReceivingNode='' RemainingQty='' ReqCancelDate='' ReqDeliveryDate='' ReqShipDate='' ReservationID='' ReservationMandatory='' ReservationPool='' ReturnReason='' ReturnReasonLongDesc='' ReturnReasonShortDesc='' ReturnableQty='' SCAC='' ScacAndService='' ScacAndServiceKey='' SchedFailureReasonCode='' Segment='' SegmentType='' SerialNo='' ShipNode='' ShipToID='' ShipToKey='' ShipTogetherNo='' ShipmentConsolidationGroupId='' SourceFromOrganization='' SplitQty='' Status='' StatusQuantity='' SubLineNo='' SubstituteItemID='' SubstituteItemUOM='' Timezone='' TranDiscrepancyQty='' isHistory=''>" +
							 " <Extn/>" +
							 " <Item/>" +
							 " <BundleParentLine ItemID='' OrderLineKey='' PrimeLineNo='' SubLineNo=''/>" +
							 " <KitLines NumberOfKitLines=''>" +
		  					 " <KitLine CostCurrency='' CountryOfOrigin='' ComponentQty='' CustomerItem='' CustomerItemDesc='' DepartmentCode='' ECCNNo='' HarmonizedCode='' ISBN='' ItemDesc='' ItemID='' ItemShortDesc='' ItemWeight='' ItemWeightUOM='' KitQty='' ManufacturerItem='' ManufacturerItemDesc='' ManufacturerName='' NMFCClass='' NMFCCode='' NMFCDescription='' ProductClass='' ProductLine='' ScheduleBCode='' SupplierItem='' SupplierItemDesc='' TaxProductCode='' UPCCode='' UnitCost='' UnitOfMeasure=''>" +
							 " <KitLineTranQuantity ComponentQty='' KitQty='' TransactionalUOM=''/>" +
							 " </KitLine>" +
							 " <KitLine ComponentQty='' CustomerItem='' CustomerItemDesc='' DepartmentCode='' ItemDesc='' ItemID='' ItemShortDesc='' ItemWeight='' ItemWeightUOM='' KitQty='' ProductClass='' SupplierItem='' SupplierItemDesc='' UPCCode='' UnitCost='' UnitOfMeasure=''>" +
							 " <KitLineTranQuantity ComponentQty='' KitQty='' TransactionalUOM=''/>" +
							 " </KitLine>" +
							 " </KitLines>" +
							 " </OrderLine>" +
							 " </OrderLines>" +
							 " <BundleParentOrderLines>" +
							 " <BundleParentOrderLine ItemID='' OrderLineKey='' PrimeLineNo='' SubLineNo=''>" +
							 " <Item/>" +
							 " </BundleParentOrderLine>" +
							 " </BundleParentOrderLines>" +
							 " </OrderRelease>";
		
		return FenlatiaXMLUtil.getDocument(xmlTemplate); 
	}
	
	private String getItemListXMLTemplate()
	{
		// Template for getItemList that returns the item's Extn and, for each component, its ID,
		// unit, kit code and KitQuantity.
		String itemDetailsTemp = "<ItemList><Item ItemID=''>" +
				"<Extn/><Components><Component ComponentDescription='' ComponentItemGroupCode='' ComponentItemID='' ComponentItemKey='' ComponentKitCode='' ComponentOrganizationCode='' ComponentUnitOfMeasure='' ItemKey='' KitQuantity=''/> </Components></Item></ItemList>";

		log.debug("Item details template is "+itemDetailsTemp);

		return itemDetailsTemp;
	}

	/**
	 * This Method is used to check the output from GetCustomerList
	 * for Customer Pickup Extensions
	 * @param docOpGCustList
	 * @return boolean
	 */
	private boolean chkForCustPickInstr(Document docOpGCustList)
	{
		// false is returned for a void document, a missing Customer Extn, or an Extn without
		// attributes.
		boolean bCustPickInstrPres = false;
		if(!YFCCommon.isVoid(docOpGCustList))
		{
			Element eleOpGOCustList = docOpGCustList.getDocumentElement();
			// getNode returns a single node, so only one customer's Extn is examined.
			Element eleCustExtn = (Element) FenlatiaXpathUtil.getNode(eleOpGOCustList,"//CustomerList/Customer/Extn");
			NamedNodeMap nNodeMp = null;
			if(!YFCCommon.isVoid(eleCustExtn))
			{
				nNodeMp = eleCustExtn.getAttributes();
			}
			// nNodeMp is set only when eleCustExtn is non-void, and the same check guards the
			// length test.
			if(!YFCCommon.isVoid(eleCustExtn) && nNodeMp.getLength() > 0)
			{
				bCustPickInstrPres = true;
			}
		}	
		return bCustPickInstrPres;	
	}
	
	
	/**
	 * This Method is used to add the customer pickup instructions to the orderReleaseDoc.
	 * These instructions exist as Extn attributes of the Output xml of GetCustomerList returned value
	 * @param orderReleaseDoc
	 * @param getCustomerListDoc
	 */
	private void addCustPickInstructions(Document orderReleaseDoc, Document getCustomerListDoc)
	{
		//Extn attributes from getCustomerList output
			Element eleOpGOCustList = getCustomerListDoc.getDocumentElement();
			// The caller calls this only after chkForCustPickInstr found this Extn with
			// attributes.
			Element eleCustExtn = (Element) FenlatiaXpathUtil.getNode(eleOpGOCustList,"//CustomerList/Customer/Extn");
		//Corresponding Order Release
			Element eleOpGORel = orderReleaseDoc.getDocumentElement();
		//Populating Extn of Order Release
			String strPalletEPCType = eleCustExtn.getAttribute("ExtnPalletEPCType");
			String strPalletType = eleCustExtn.getAttribute("ExtnPalletType");
			String strPalletCubing = eleCustExtn.getAttribute("ExtnPalletCubing");
			String strCartonEpcType = eleCustExtn.getAttribute("ExtnCartonEPCType");
			String strCartMaxUnits = eleCustExtn.getAttribute("ExtnCartonMaxUnits");
			String strCartCubing = eleCustExtn.getAttribute("ExtnCartonCubing");
			String strCartMaxWeigh = eleCustExtn.getAttribute("ExtnCartonMaxWeight");
			String strCartLblType = eleCustExtn.getAttribute("ExtnCartonLabelType");
			String strCartonType = eleCustExtn.getAttribute("ExtnCartonType");
			String strBolType = eleCustExtn.getAttribute("ExtnBolType");
			String strPckingSlipTyp = eleCustExtn.getAttribute("ExtnPackingSlipType");
			String strConsignAcct = eleCustExtn.getAttribute("ExtnConsignmentAcct");
			String strNoOfPckSlips = eleCustExtn.getAttribute("ExtnNoOfPackingSlips");
			String strConsolCode = eleCustExtn.getAttribute("ExtnConsolidationCode");
			String strPickTktProfile = eleCustExtn.getAttribute("ExtnPickTicketProfileNo");
			String strConsolidProf = eleCustExtn.getAttribute("ExtnConsolidationProfile");
			String strContentLblType = eleCustExtn.getAttribute("ExtnContentLabelType");
			String strThirdPartyBill = eleCustExtn.getAttribute("ExtnThirdPartyBill");
			String strNoOfCarton = eleCustExtn.getAttribute("ExtnNoOfCartonLabels");
			String strNoContentLbl = eleCustExtn.getAttribute("ExtnNoOfContentLabels");
			String strExpCode = eleCustExtn.getAttribute("ExtnExportCode");
			String strMajOrdGrp = eleCustExtn.getAttribute("ExtnMajorOrderGroupAttribute");
			String strPrePckCubing = eleCustExtn.getAttribute("ExtnPrepackCubing");
			String strPriceTktType = eleCustExtn.getAttribute("ExtnPriceTicketType");
			// The values land on an Extn child of the release root, not on the Order Extn that
			// holds the common-code values.
			Element eleExtnORel = FenlatiaXMLUtil.createChild(eleOpGORel, "Extn");
			
			eleExtnORel.setAttribute("ExtnPalletEPCType", strPalletEPCType);
			eleExtnORel.setAttribute("ExtnPalletType", strPalletType);
			eleExtnORel.setAttribute("ExtnPalletCubing", strPalletCubing);
			eleExtnORel.setAttribute("ExtnCartonEPCType", strCartonEpcType);
			eleExtnORel.setAttribute("ExtnCartonMaxUnits", strCartMaxUnits);
			eleExtnORel.setAttribute("ExtnCartonCubing", strCartCubing);
			eleExtnORel.setAttribute("ExtnCartonMaxWeight", strCartMaxWeigh);
			eleExtnORel.setAttribute("ExtnCartonLabelType", strCartLblType);
			eleExtnORel.setAttribute("ExtnCartonType", strCartonType);
			eleExtnORel.setAttribute("ExtnBolType", strBolType);
			eleExtnORel.setAttribute("ExtnPackingSlipType", strPckingSlipTyp);
			eleExtnORel.setAttribute("ExtnConsignmentAcct", strConsignAcct);
			eleExtnORel.setAttribute("ExtnNoOfPackingSlips", strNoOfPckSlips);
			eleExtnORel.setAttribute("ExtnConsolidationCode", strConsolCode);
			eleExtnORel.setAttribute("ExtnPickTicketProfileNo", strPickTktProfile);
			eleExtnORel.setAttribute("ExtnConsolidationProfile", strConsolidProf);
			eleExtnORel.setAttribute("ExtnContentLabelType", strContentLblType);
			eleExtnORel.setAttribute("ExtnThirdPartyBill", strThirdPartyBill);
			eleExtnORel.setAttribute("ExtnNoOfCartonLabels", strNoOfCarton);
			eleExtnORel.setAttribute("ExtnNoOfContentLabels", strNoContentLbl);
			eleExtnORel.setAttribute("ExtnExportCode", strExpCode);
			eleExtnORel.setAttribute("ExtnMajorOrderGroupAttribute", strMajOrdGrp);
			eleExtnORel.setAttribute("ExtnPrepackCubing", strPrePckCubing);
			eleExtnORel.setAttribute("ExtnPriceTicketType", strPriceTktType);
	}
	
	/**
	 * This Method is used to prepare a temp getCustomerList output template,
	 * with all values blank by default
	 * @return doc
	 */
	private Document prepOpTempCustList()
	{
		// Builds the output template CustomerList/Customer/Extn with blank values for the same
		// twenty-four Extn attributes that addCustPickInstructions copies.
		Document docIpTmpCustList = FenlatiaXMLUtil.createDocument("CustomerList");
		Element eleIpTmpCustList = docIpTmpCustList.getDocumentElement();
		Element eleCustomer = FenlatiaXMLUtil.createChild(eleIpTmpCustList, "Customer");
		Element eleCustExtn = FenlatiaXMLUtil.createChild(eleCustomer, "Extn");
		String strBlankVal = "";
		eleCustExtn.setAttribute("ExtnPalletEPCType", strBlankVal);
		eleCustExtn.setAttribute("ExtnPalletType", strBlankVal);
		eleCustExtn.setAttribute("ExtnPalletCubing", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonEPCType", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonMaxUnits", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonCubing", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonMaxWeight", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonLabelType", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonType", strBlankVal);
		eleCustExtn.setAttribute("ExtnBolType", strBlankVal);
		eleCustExtn.setAttribute("ExtnPackingSlipType", strBlankVal);
		eleCustExtn.setAttribute("ExtnConsignmentAcct", strBlankVal);
		eleCustExtn.setAttribute("ExtnNoOfPackingSlips", strBlankVal);
		eleCustExtn.setAttribute("ExtnConsolidationCode", strBlankVal);
		eleCustExtn.setAttribute("ExtnPickTicketProfileNo", strBlankVal);
		eleCustExtn.setAttribute("ExtnConsolidationProfile", strBlankVal);
		eleCustExtn.setAttribute("ExtnContentLabelType", strBlankVal);
		eleCustExtn.setAttribute("ExtnThirdPartyBill", strBlankVal);
		eleCustExtn.setAttribute("ExtnNoOfCartonLabels", strBlankVal);
		eleCustExtn.setAttribute("ExtnNoOfContentLabels", strBlankVal);
		eleCustExtn.setAttribute("ExtnExportCode", strBlankVal);
		eleCustExtn.setAttribute("ExtnMajorOrderGroupAttribute", strBlankVal);
		eleCustExtn.setAttribute("ExtnPrepackCubing", strBlankVal);
		eleCustExtn.setAttribute("ExtnPriceTicketType", strBlankVal);
		return docIpTmpCustList;
	}
	
	/**
	 * This Method is used to stamp customer pickup instructions extracted from GetCustomerList
	 * 
	 * @param strCustNo
	 * @param entCode
	 * @param orderReleaseDoc
	 * @param env
	 * @throws Exception
	 */
	private void stampCustomerInstructions(String strCustNo, String entCode, Document orderReleaseDoc, YFSEnvironment env) throws Exception
	{
		// Runs getCustomerList with the receiving node as CustomerID within the enterprise. The
		// customer's Extn settings are copied onto the release only when that Extn has attributes;
		// otherwise the release is left as it is.
		boolean bCustPickInstrPres = false;
		//Preparing xml for output template of getCustomerList in order to try to get Ext Attributes first
				Document docTmpCustList = prepOpTempCustList();
				
		//Getting Customer List 
				Document docOpGCustList = null;
				Document docIpXmlCust = FenlatiaXMLUtil.createDocument("Customer");
				Element eleIpCust = docIpXmlCust.getDocumentElement();
				eleIpCust.setAttribute("CustomerID", strCustNo);
				eleIpCust.setAttribute("EnterpriseCode", entCode);
				
				log.debug("::GetCustomerList i/p xml In order to Stamp Customer Instructions ::" + XmlUtils.getString(docIpXmlCust));
				//Calling the API by passing the template xml
				docOpGCustList = CommonUtil.invokeAPI(env, docTmpCustList, "getCustomerList", docIpXmlCust); 
				log.debug("::GetCustomerList o/p xml ::" + XmlUtils.getString(docOpGCustList));
				
				//Checking for Customer Pickup Instructions
				bCustPickInstrPres = chkForCustPickInstr(docOpGCustList);
				
				//If customer Pickup Instructions exist then add to corresponding orderReleaseDoc
				if(bCustPickInstrPres)
				{
					addCustPickInstructions(orderReleaseDoc, docOpGCustList);
				}
		
	}
	
}
