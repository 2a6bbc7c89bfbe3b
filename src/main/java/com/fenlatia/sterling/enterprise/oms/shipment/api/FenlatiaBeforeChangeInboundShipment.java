/*
 * Runs before a change to an inbound shipment (ASN) and, depending on the input's lines and
 * Action, rebuilds, ignores or unconfirms the existing shipment through platform API calls. The
 * entry method copies header attributes into instance fields, then the two line helpers fetch
 * order details (kept per order in a map) and stamp OrderHeaderKey and OrderLineKey on each
 * ShipmentLine of the input in place. The shipment's current Status then picks the path: below
 * 1600 it is unconfirmed, deleted, its order lines are moved if ReceivingNode changed, and the
 * edited input goes to createShipment; at 1600 or above it is logged and left alone. A Cancel
 * action instead resolves the ShipmentKey and only unconfirms. The helpers read fields the entry
 * method writes first, so they depend on that call order, and one instance carries those fields
 * from one call into the next.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.util.YFCUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Inherits the debug, verbose and error logging helpers and the crlf separator used throughout;
 * per-message values live in instance fields rather than locals.
 */
@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class FenlatiaBeforeChangeInboundShipment extends FenlatiaBaseCustomAPI
{

	// Shared by every instance; used directly for the method timer and handed to the inherited
	// logging helpers.
	private static YFCLogCategory log = YFCLogCategory
			.instance(FenlatiaBeforeChangeInboundShipment.class);

	// Header values copied from the input root at the start of
	// beforeEnterpriseChangeInboundShipment; the private helpers read these fields instead of
	// taking parameters, so they hold this message's values only after that method has assigned
	// them.
	private String strDocumentType = "";
	private String strEnterpriseCode = "";
	private String strOrderHeaderKey = "";
	private String strShipmentNo = "";
	private String strShipNode = "";
	private String strSellerOrgCode = "";
	// Assigned only by getShipmentKey, which only the Cancel path calls, and read by the Cancel
	// inputs and by the audit element on the recreated shipment.
	private String strShipmentKey = "";
	private String strOrderNo = "";
	// Compared exactly against "Cancel" after trimming, so the match is case-sensitive.
	private String strAction = "";


	// ItemID to OrderLineKey of the order line matched by updateShipmentLine; a later shipment
	// line with the same ItemID replaces the earlier entry.
	private HashMap<String, String> itemToOLKmap = new HashMap<String, String>();
	// getOrderDetails output roots keyed by DocumentType, OrderNo and EnterpriseCode joined with
	// no separator, e.g. "0005" + "PO1" + "ENT" gives "0005PO1ENT"; it lets updateShipmentLine
	// reuse an order's details instead of calling the API again.
	private HashMap<String, YFCElement> orderListMap = new HashMap<String, YFCElement>();
	private HashMap<String, YFCElement> itemMap = new HashMap<String, YFCElement>();

	/*
	 * Handles a Change ASN message. When the ASN has lines, the existing
	 * shipment is unconfirmed and deleted (if not yet received), the order
	 * lines are moved to the new receiving node if it changed, and the
	 * shipment is recreated with createShipment. A Cancel action only
	 * unconfirms the existing shipment.
	 */
	public Document beforeEnterpriseChangeInboundShipment(YFSEnvironment env, Document inXML) throws Exception{
		
		// The timer is ended just before createShipment on the rebuild path; the other return
		// paths leave it running.
		log.beginTimer("com.fenlatia.sterling.enterprise.oms.shipment.api.beforeEnterpriseChangeInboundShipment");
		debug(log,"Started beforeEnterpriseChangeInboundShipment");
		YFCDocument yfcInXMLDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement yfcInXml = null;
		
		// Check if incoming input XMl message is invoke propterly.
		if (YFCDocument.isVoid(yfcInXMLDoc)) {
			throw new YFSException("Invalid Change Shipment Input XML Structure!", "EXTNCARE005405", "A non XML message was received.");		
		}
				
		// Get root element
		yfcInXml = yfcInXMLDoc.getDocumentElement();
		verbose(log, new StringBuilder("beforeEnterpriseChangeInboundShipment Input XML: ").append(crlf).append(yfcInXml).toString());
		// These three use an empty-string default, so a missing DocumentType, EnterpriseCode or
		// OrderNo becomes "" rather than null.
		strDocumentType = yfcInXml.getAttribute("DocumentType", "");
		strEnterpriseCode = yfcInXml.getAttribute("EnterpriseCode", "");
		strOrderNo = yfcInXml.getAttribute("OrderNo", "");
		// Unlike the lines above, no default is given before trim(), so ShipmentNo, ShipNode and
		// SellerOrganizationCode are treated as required.
		strShipmentNo = yfcInXml.getAttribute("ShipmentNo").trim();		
		strShipNode = yfcInXml.getAttribute("ShipNode").trim();
		strSellerOrgCode = yfcInXml.getAttribute("SellerOrganizationCode").trim();
		// Trimming lets " Cancel " still select the Cancel path.
		strAction = yfcInXml.getAttribute("Action", "").trim();
		
		// Output template that limits getShipmentDetails to ShipmentNo, ReceivingNode and Status;
		// both getShipmentDetails calls below reuse it.
		StringBuffer strCreateTemplateInputXml = new StringBuffer();
		strCreateTemplateInputXml
		.append("<Shipment ShipmentNo='' ReceivingNode='' Status=''/>");		
		Document docOrderLineListTemplateXml = XmlUtils
		.createFromString(strCreateTemplateInputXml.toString());
		
		// getElementsByTagName searches the whole document, so ShipmentLine elements at any depth
		// are counted and later edited.
		YFCNodeList<YFCElement> nlShipmentLineList = yfcInXMLDoc.getElementsByTagName("ShipmentLine");	
		// Three paths follow: lines present and not Cancel rebuilds the shipment, no lines and not
		// Cancel only logs, and Cancel unconfirms whether or not lines are present.
		if(!(nlShipmentLineList.getLength() == 0) && !strAction.equals("Cancel"))
		{
		// Get Order details.
		updateEnterpiseInboundShipmentLines(env, nlShipmentLineList, yfcInXml, orderListMap);		
		
		// The shipment lookup runs after the lines were stamped, so a line that matches no single
		// order line aborts the rebuild before any shipment is touched; values are escaped because
		// they are concatenated into an XML string.
		StringBuffer strGetShipmentDetailsInput = new StringBuffer();
		strGetShipmentDetailsInput
		.append("<Shipment ShipNode='" + escapeAttr(strShipNode) + "' ShipmentNo='" + escapeAttr(strShipmentNo) + "'  SellerOrganizationCode='" + escapeAttr(strSellerOrgCode) +"'/>");						

		Document docGetShipmentDetailsInput = XmlUtils
		.createFromString(strGetShipmentDetailsInput.toString());
	
		// The output holds only the attributes named in the template, so Status and ReceivingNode
		// are the only data used from it.
		Document docOutGetShipmentDetails = CommonUtil.invokeAPI(env, docOrderLineListTemplateXml, "getShipmentDetails", docGetShipmentDetailsInput);
		Element eleGetShipmentDetails = docOutGetShipmentDetails.getDocumentElement();
		// Status is a numeric string such as "1400" or "1100.10"; it is parsed to a double below.
		String shipmentStatus = eleGetShipmentDetails.getAttribute("Status").trim();
		String originalReceivingNode = eleGetShipmentDetails.getAttribute("ReceivingNode").trim();
		// Strips ReceivingNodeFromPO from every input line, because this same document is later
		// sent to createShipment.
		for(YFCElement shipmentLineElement : nlShipmentLineList){		
			shipmentLineElement.removeAttribute("ReceivingNodeFromPO");		
		}
		
		// Worked cases: "1400" gives 1400.0 and takes the rebuild branch; "1600" gives 1600.0 and
		// takes the ignore branch; "1100.10" gives 1100.1 and is rebuilt.
		Double asnStatus = Double.parseDouble(shipmentStatus);
		
		// Shipment not yet received: unconfirm & delete the ASN, then recreate it
		if (!YFCDocument.isVoid(shipmentStatus) && asnStatus < 1600) 
		{			
			
			// The unconfirm input names the shipment by ShipmentNo, ShipNode and
			// SellerOrganizationCode, not by ShipmentKey as the Cancel path does.
			YFCDocument yfcUnconfirmInputDoc = YFCDocument.createDocument("Shipment");
			YFCElement yfcUnconfirmInputElem = yfcUnconfirmInputDoc.getDocumentElement();
			yfcUnconfirmInputElem.setAttribute("ShipmentNo", strShipmentNo);
			yfcUnconfirmInputElem.setAttribute("ShipNode", strShipNode);
			yfcUnconfirmInputElem.setAttribute("SellerOrganizationCode", strSellerOrgCode);			
			// The ShipmentStatusAudit child carries the reason code, text and a timestamp
			// formatted as yyyy-MM-dd'T'HH:mm:ss with no zone.
			YFCElement statAuditElm = yfcUnconfirmInputElem.createChild("ShipmentStatusAudit");
			String rightNow = CommonUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss");
			yfcUnconfirmInputElem.setAttribute("ShipmentNo", strShipmentNo);
			yfcUnconfirmInputElem.setAttribute("ShipNode", strShipNode);
			yfcUnconfirmInputElem.setAttribute("SellerOrganizationCode", strSellerOrgCode);
			statAuditElm.setAttribute("ReasonCode", "Shipment unconfirmed");
			statAuditElm.setAttribute("ReasonText", "Shipment unconfirmed due to request to modify ASN.");
			statAuditElm.setAttribute("StatusDate", rightNow);
			// Unconfirm runs first and the delete below second; both name the shipment by the same
			// three attributes.
			Document op = CommonUtil.invokeAPI(env, "unconfirmShipment", yfcUnconfirmInputDoc.getDocument());
			YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
			
			verbose(log, new StringBuilder("Output of unconfirmShipment: ").append(crlf).append(ydApiOutput.getDocumentElement()).toString());

		
				YFCDocument yfcDeleteShipmentInputDoc = YFCDocument.createDocument("Shipment");
				YFCElement yfcDeleteShipmentInputElem = yfcDeleteShipmentInputDoc.getDocumentElement();
				// changeShipment with Action Delete removes the existing shipment before the same
				// ShipmentNo is sent to createShipment at the end of this branch.
				yfcDeleteShipmentInputElem.setAttribute("Action", "Delete");
				yfcDeleteShipmentInputElem.setAttribute("ShipmentNo", strShipmentNo);
				yfcDeleteShipmentInputElem.setAttribute("ShipNode", strShipNode);
				yfcDeleteShipmentInputElem.setAttribute("SellerOrganizationCode", strSellerOrgCode);
				
				Document opDeleteShipment = CommonUtil.invokeAPI(env, "changeShipment", yfcDeleteShipmentInputDoc.getDocument());
				YFCDocument ydDeleteShipmentApiOutput = YFCDocument.getDocumentFor(opDeleteShipment);
				
				verbose(log, new StringBuilder("Output of changeShipment with Action as Delete: ").append(crlf).append(ydDeleteShipmentApiOutput.getDocumentElement()).toString());

				
				
				// The ASN's ReceivingNode defaults to the shipment's current node, so an ASN
				// without the attribute counts as unchanged and skips changeOrder; e.g. ASN "DC2"
				// against current "DC1" moves the lines to DC2.
				String recevingNodeFromASN = yfcInXml.getAttribute("ReceivingNode", originalReceivingNode).trim();
				
				if(!YFCUtils.equals(recevingNodeFromASN, originalReceivingNode))
				{
					// An empty header OrderNo means each line carries its own OrderNo, so the
					// lines are grouped per order into one multiApi call; otherwise one
					// changeOrder covers all lines.
					if (SCUtil.isVoid(strOrderNo)) {
						log.debug("Multiple order are found for the shipment!!!");
						
						//Find the unique Order No
						String orderFromLine = "";
						// Get ShipmentLines 
						YFCElement shipmentLinesElem = yfcInXml.getChildElement("ShipmentLines");
						// Reads ShipmentLine elements under the ShipmentLines child of the root,
						// so this branch expects that child to exist.
						YFCNodeList<YFCElement> shipmentLineListElem = 
								shipmentLinesElem.getElementsByTagName("ShipmentLine");
						
						int numShipmentLines = shipmentLineListElem.getLength();	
						
						List<String> orderNoArray = new ArrayList<String>();
						
						// For all shipment lines we need to get Order No
						for(int i=0;i<numShipmentLines;i++)
						{
							// Line order numbers are trimmed and deduplicated in first-seen order;
							// lines with OrderNo A, B, A give the list [A, B] and two changeOrder
							// calls.
							orderFromLine = shipmentLineListElem.item(i).getAttribute("OrderNo");
							if(!SCUtil.isVoid(orderFromLine))
								orderFromLine=orderFromLine.trim();
							//Add order if it's not added in the Array
							if(!orderNoArray.contains(orderFromLine))
								orderNoArray.add(orderFromLine);
						}
						
						//Create Multiapi to changeOrder
						YFCDocument multiAPIInputDoc = YFCDocument.createDocument("MultiApi");
						// MultiApi wraps one API element per distinct order so every changeOrder
						// runs through a single invokeAPI call.
						YFCElement multiAPIInputElm = multiAPIInputDoc.getDocumentElement();
						
						
						for(String orderNo : orderNoArray)
						{							
							YFCElement apiElm = multiAPIInputElm.createChild("API");
							apiElm.setAttribute("Name","changeOrder");
							//Create Input Element
							YFCElement inputElm = apiElm.createChild("Input");
							//Create Order Element
							YFCElement orderElm = inputElm.createChild("Order");
							orderElm.setAttribute("DocumentType", strDocumentType);
							orderElm.setAttribute("EnterpriseCode", strEnterpriseCode);
							orderElm.setAttribute("OrderNo", orderNo);								
							//Create OrderLines Element
							
							YFCElement orderLinesElm = orderElm.createChild("OrderLines");
							// Rescans all lines for each order and adds an OrderLine for every
							// line whose OrderNo equals it; the OrderLineKey used exists only
							// because updateShipmentLine stamped it earlier.
							for(YFCElement shipmentLine : shipmentLineListElem)
							{
								if(shipmentLine.getAttribute("OrderNo").equals(orderNo))
								{
									YFCElement orderLineElm = orderLinesElm.createChild("OrderLine");
									String sOrderLineKey = shipmentLine.getAttribute("OrderLineKey");
									orderLineElm.setAttribute("OrderLineKey", sOrderLineKey);
									orderLineElm.setAttribute("ReceivingNode", recevingNodeFromASN);
								}
							}								
						}
						
						// Output is only logged; a failing changeOrder inside the multiApi
						// surfaces as an exception from invokeAPI.
						Document opApiChangeOrder = CommonUtil.invokeAPI(env, "multiApi", multiAPIInputDoc.getDocument());
						YFCDocument changeOrderApiOutput = YFCDocument.getDocumentFor(opApiChangeOrder);
						
						verbose(log, new StringBuilder("Output of changeOrderAPI: ").append(crlf).append(changeOrderApiOutput.getDocumentElement()).toString());
						
					}
				
					else 
					{
						//Single Order found
												
						//Create input Doc
						YFCNodeList<YFCElement> shipmentLines = yfcInXMLDoc.getElementsByTagName("ShipmentLine");
						// Every ShipmentLine in the document is treated as belonging to the header
						// OrderNo, so one changeOrder moves all of them to the new ReceivingNode.
						YFCDocument yfcChangeOrderInputDoc = YFCDocument.createDocument("Order");
						YFCElement yfcChangeOrderInputElm = yfcChangeOrderInputDoc.getDocumentElement();
						yfcChangeOrderInputElm.setAttribute("OrderNo", strOrderNo);
						yfcChangeOrderInputElm.setAttribute("EnterpriseCode", strEnterpriseCode);
						yfcChangeOrderInputElm.setAttribute("DocumentType", strDocumentType);
						YFCElement orderLinesElm = yfcChangeOrderInputElm.createChild("OrderLines");
						
						for(YFCElement shipmentLine : shipmentLines)
						{
							String sOrderLineKey = shipmentLine.getAttribute("OrderLineKey");
							
							YFCElement orderLineElm = orderLinesElm.createChild("OrderLine");
							orderLineElm.setAttribute("OrderLineKey",sOrderLineKey);
							orderLineElm.setAttribute("ReceivingNode", recevingNodeFromASN);
						}				
						
						Document opChangeOrder = CommonUtil.invokeAPI(env, "changeOrder", yfcChangeOrderInputDoc.getDocument());
						YFCDocument changeOrderApiOutput = YFCDocument.getDocumentFor(opChangeOrder);
						
						verbose(log, new StringBuilder("Output of changeOrderAPI: ").append(crlf).append(changeOrderApiOutput.getDocumentElement()).toString());
						
						
					}
				}
				
				// Sets ConfirmShip to Y on the input root, which is the document handed to
				// createShipment below.
				yfcInXml.setAttribute("ConfirmShip", "Y");
	
				// Appends an audit child to the input root with its own reason and a fresh
				// timestamp, reusing the rightNow variable from the unconfirm step.
				YFCElement chgShipStatAuditElm = yfcInXml.createChild("ShipmentStatusAudit");
				rightNow = CommonUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss");
				chgShipStatAuditElm.setAttribute("ShipmentKey", strShipmentKey);
				chgShipStatAuditElm.setAttribute("ReasonCode", "e-SPS ASN Modification");
				chgShipStatAuditElm.setAttribute("ReasonText", new StringBuilder("Sterling received a request to modify ASN ").append(strShipmentNo).toString());
				chgShipStatAuditElm.setAttribute("StatusDate", rightNow);
	
	
				verbose(log, new StringBuilder("beforeEnterpriseChangeInboundShipment output: ").append(crlf).append(yfcInXMLDoc.getDocumentElement()).toString());
	
				debug(log, "End beforeEnterpriseChangeInboundShipment");
				log.endTimer("com.fenlatia.sterling.enterprise.oms.shipment.api.beforeEnterpriseChangeInboundShipment");
				
				
				// The input itself, now carrying stamped keys, stripped line numbers, ConfirmShip
				// and the audit child, is the createShipment input; this is the only path that
				// returns an API output rather than the input.
				Document opConfirmShipment = CommonUtil.invokeAPI(env, "createShipment", yfcInXMLDoc.getDocument());
				YFCDocument ydConfirmShipmentApiOutput = YFCDocument.getDocumentFor(opConfirmShipment);
	
				verbose(log, new StringBuilder("Output of confirmShipment: ").append(crlf).append(ydConfirmShipmentApiOutput.getDocumentElement()).toString());
				return opConfirmShipment;
		}  
		
		//** If Status is greater than 1600.0 **//
		else if (asnStatus >= 1600.0) {
			// The log ties 1600 and above to receipt started or completed; the input is returned
			// unchanged with no API call.
			error(log, "Ignoring modifications to the shipment as receipt has already been started or completed for the shipment");
			return yfcInXMLDoc.getDocument();
		}


		// Throw an error when the shipment status could not be determined.
		else {

			//Create template
			StringBuffer strOutput = new StringBuffer();		
			strOutput.append("<Shipment/>");		
			Document docOrderLineListOutputTemplate = XmlUtils.createFromString(strOutput.toString());		     

			//Throw error
			throw new YFSException(yfcInXMLDoc.getString(), "EXTNCARE005110","Invalid Change ASN Input XML!");
		}

		}
		// Log and skip when the Change Shipment input XML has no shipment line element.
		else if ((nlShipmentLineList.getLength() == 0) && !strAction.equals("Cancel")) {

			// No API is called on this path; the input document is returned as received.
			error(log, "Invalid ASN XML, Not modifying as shipment line is missing in ASN");
			return yfcInXMLDoc.getDocument();
		}
		
		else if((strAction.equals("Cancel"))) 
		{
			
			
			//Cater for ASN cancellation request(unconfirm)			
			// Get Shipment Key
			getShipmentKey(env);
			
			// getShipmentKey must run first because its ShipmentKey goes into the lookup and
			// unconfirm inputs below; it throws unless exactly one shipment matches, so the rest
			// runs with a single key.
			StringBuffer strGetShipmentDetailsInput = new StringBuffer();
			strGetShipmentDetailsInput
			.append("<Shipment ShipNode='" + escapeAttr(strShipNode) + "' ShpmentNo='" + escapeAttr(strShipmentNo) + "'  SellerOrganizationCode='" + escapeAttr(strSellerOrgCode) +"'  ShipmentKey='" + escapeAttr(strShipmentKey)  + "'/>");						

			Document docGetShipmentDetailsInput = XmlUtils
			.createFromString(strGetShipmentDetailsInput.toString());
		
			Document docOutGetShipmentDetails = CommonUtil.invokeAPI(env, docOrderLineListTemplateXml, "getShipmentDetails", docGetShipmentDetailsInput);
			Element eleGetShipmentDetails = docOutGetShipmentDetails.getDocumentElement();
			String shipmentStatus = eleGetShipmentDetails.getAttribute("Status").trim();
			
			// Same threshold as the change path, but here a status of 1600 or above simply skips
			// the unconfirm without logging.
			Double asnStatus = Double.parseDouble(shipmentStatus);
			
			// Shipment not yet received: unconfirm the ASN
			if (!YFCDocument.isVoid(shipmentStatus) && asnStatus < 1600) 
			{			
				
				YFCDocument yfcUnconfirmInputDoc = YFCDocument.createDocument("Shipment");
				YFCElement yfcUnconfirmInputElem = yfcUnconfirmInputDoc.getDocumentElement();
				// The Cancel unconfirm identifies the shipment by ShipmentKey alone, with the same
				// key repeated on the audit child.
				yfcUnconfirmInputElem.setAttribute("ShipmentKey", strShipmentKey);				
				YFCElement statAuditElm = yfcUnconfirmInputElem.createChild("ShipmentStatusAudit");
				String rightNow = CommonUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss");
				statAuditElm.setAttribute("ShipmentKey", strShipmentKey);
				statAuditElm.setAttribute("ReasonCode", "Shipment unconfirmed");
				statAuditElm.setAttribute("ReasonText", "Shipment unconfirmed due to request to modify ASN.");
				statAuditElm.setAttribute("StatusDate", rightNow);
				
				Document op = CommonUtil.invokeAPI(env, "unconfirmShipment", yfcUnconfirmInputDoc.getDocument());
				YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
				
				verbose(log, new StringBuilder("Output of unconfirmShipment: ").append(crlf).append(ydApiOutput.getDocumentElement()).toString());
				
			}
			
			// Returns the input unchanged whether or not the unconfirm ran.
			return yfcInXMLDoc.getDocument();
		}
		else{
			
			// Log the Exception for this scenario
			error(log, "Change Inbound Shipment XML has no Shipment Lines.");
			return yfcInXMLDoc.getDocument();
		}
		
	}

	/**
	 * Loads the order of the shipment and stamps OrderHeaderKey and
	 * OrderLineKey on every shipment line.
	 * @param env
	 * @param nl
	 * @param shipmentElem
	 * @param orderListMap
	 * @throws Exception
	 */
	private void updateEnterpiseInboundShipmentLines(YFSEnvironment env, YFCNodeList<YFCElement> nl, YFCElement shipmentElem, Map<String, YFCElement> orderListMap) throws Exception {

		// Header OrderNo wins; only when it is empty is the first line's OrderNo used, and item(0)
		// relies on the caller having checked the list is non-empty.
		String orderFromLine =  strOrderNo;
		
		if (SCUtil.isVoid(orderFromLine))
			orderFromLine = nl.item(0).getAttribute("OrderNo");
		
		// Overwrites the field without a default; the order keys and order lookups that follow use
		// this value.
		strEnterpriseCode = shipmentElem.getAttribute("EnterpriseCode");
		YFCElement orderDetails = null;
		// Same key format updateShipmentLine builds, so lines of this order hit the cache instead
		// of calling getOrderDetails again.
		String strOrderUniqueId = strDocumentType + orderFromLine + strEnterpriseCode;
		
		StringBuffer strGetOrderDetailsInput = new StringBuffer();
		strGetOrderDetailsInput
			.append("<Order OrderNo='" + escapeAttr(orderFromLine) + "' DocumentType='" + escapeAttr(strDocumentType) + "'  EnterpriseCode='" + escapeAttr(strEnterpriseCode)+"'/>");		
		
				
		Document docGetOrderDetailsInput = XmlUtils
				.createFromString(strGetOrderDetailsInput.toString());
		
		// The template asks getOrderDetails for exactly the order line, Extn and Item attributes
		// updateShipmentLine reads.
		YFCDocument docOrderDetailsTemplate = getOrderDetailsOutputTemplate();
		
		Document opGetOrderDetails = CommonUtil.invokeAPI(env, docOrderDetailsTemplate.getDocument(), "getOrderDetails", docGetOrderDetailsInput);

		YFCDocument getOrderDetailsOutput = YFCDocument.getDocumentFor(opGetOrderDetails);
		
        orderDetails = getOrderDetailsOutput.getDocumentElement();
		// Put unconditionally, replacing any entry left from an earlier call on this instance.
		orderListMap.put(strOrderUniqueId, orderDetails);

		// Lines are stamped in document order; an exception from any line stops the loop, leaving
		// earlier lines already edited.
		for (YFCElement yeShipmentLine : nl) 
		{
			updateShipmentLine(env, yeShipmentLine, shipmentElem, orderListMap);			
		}

	}

	/**
	 * Finds the single open order line matching the shipment line and stamps
	 * its OrderHeaderKey and OrderLineKey on the shipment line.
	 * @param env
	 * @param yeShipmentLine
	 * @param shipmentElem
	 * @param orderDetailsMap
	 * @throws Exception
	 */
	private void updateShipmentLine(YFSEnvironment env, YFCElement yeShipmentLine, YFCElement shipmentElem, Map<String, YFCElement> orderDetailsMap) throws Exception {

		// An absent ItemID becomes "" and then matches only an order line whose ItemID is also "".
		String strItemID 	= yeShipmentLine.getAttribute("ItemID", "");
		// A line's own OrderNo is used only when the header OrderNo is empty, mirroring
		// updateEnterpiseInboundShipmentLines.
		String orderNo	  =	strOrderNo;
		if(SCUtil.isVoid(orderNo))
			orderNo = yeShipmentLine.getAttribute("OrderNo");
							
		String strPrimeLineNo 		= yeShipmentLine.getAttribute("PrimeLineNo");
		// Reject an ASN line with an empty PrimeLineNo
		if(strPrimeLineNo.isEmpty())
		{
			throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005230","/Receipt/ReceiptLines/ReceiptLine/@PrimeLineNo attribute missing in XML message received.");
		}
				
		// Remove line number attributes
		yeShipmentLine.removeAttribute("PrimeLineNo");
		yeShipmentLine.removeAttribute("ShipmentLineNo");
		yeShipmentLine.removeAttribute("ShipmentSubLineNo");
		yeShipmentLine.removeAttribute("SubLineNo");		

		// Example: DocumentType "0005", OrderNo "PO1", EnterpriseCode "ENT" look up "0005PO1ENT".
		String strOrderUniqueId = strDocumentType + orderNo + strEnterpriseCode;

		YFCDocument ydApiOutput = null;
		// A hit reuses the owner document of the cached root; a miss calls getOrderDetails and
		// caches the new root for later lines.
		if(orderDetailsMap.get(strOrderUniqueId)!=null)
			ydApiOutput = orderDetailsMap.get(strOrderUniqueId).getOwnerDocument();
		else{			
		
			StringBuffer strGetOrderDetailsInput = new StringBuffer();
			strGetOrderDetailsInput
				.append("<Order OrderNo='" + escapeAttr(orderNo) + "' DocumentType='" + escapeAttr(strDocumentType) + "'  EnterpriseCode='" + escapeAttr(strEnterpriseCode)+"'/>");		
			
			Document docGetOrderDetailsInput = XmlUtils
					.createFromString(strGetOrderDetailsInput.toString());
			
			YFCDocument docOrderDetailsTemplate = getOrderDetailsOutputTemplate();
			
			Document opGetOrderDetails = CommonUtil.invokeAPI(env, docOrderDetailsTemplate.getDocument(), "getOrderDetails", docGetOrderDetailsInput);
	
			YFCDocument orderDetails = YFCDocument.getDocumentFor(opGetOrderDetails);
			orderDetailsMap.put(strOrderUniqueId, orderDetails.getDocumentElement());
			ydApiOutput = orderDetails;
		}

		YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput.getElementsByTagName("OrderLine");					
		int numberLinesFound = 0;
		YFCElement orderLineMatchingShipmentLine = null;
		YFCElement orderLineListElement  = ydApiOutput.getDocumentElement();
		double lineMaxStatus = 0.0;						
			// There can be more than 1 OrderLines returned, we will take the orderline
			// whose status is less than Cancelled.
			if (nlOutputOrderLines != null) {
				for (YFCElement orderLineElem : nlOutputOrderLines) {
					YFCElement itemElem = orderLineElem.getChildElement("Item");
					YFCElement extnElem = orderLineElem.getChildElement("Extn");
					String strMaxLineStatus 	= orderLineElem.getAttribute("MaxLineStatus").trim();
					// MaxLineStatus is parsed per line; "1100" gives 1100.0 and the line is
					// considered, "9000" or above skips it.
					lineMaxStatus = Double.parseDouble(strMaxLineStatus);
					String primeLineNum = extnElem.getAttribute("ExtnJestaLineNo");
					String itemId = itemElem.getAttribute("ItemID");
					String lineProductClass = itemElem.getAttribute("ProductClass");
					String lineUOM = itemElem.getAttribute("UnitOfMeasure");
					String lineItemGroupCode = orderLineElem.getAttribute("ItemGroupCode");

					// Only OrderLines with status less than 9000(Cancelled) are considered.
					if (lineMaxStatus < 9000.0) 
					{

						   // Both sides are parsed as int, so ASN PrimeLineNo "3" matches an Extn
						   // line number "03"; a non-numeric value throws NumberFormatException.
						   int primeLineNoFromShipLine = Integer.parseInt(strPrimeLineNo);
		                   int primeLineNoFromOrderLine = Integer.parseInt(primeLineNum);
						// Match on line number, item, product class, UOM and item group
						if ((primeLineNoFromShipLine == primeLineNoFromOrderLine) && strItemID.equals(itemId)  
								&& (lineProductClass != null && lineProductClass.equals("1stQuality")) 
								&& (lineUOM != null && lineUOM.equals("EACH"))
								&& (lineItemGroupCode != null && lineItemGroupCode.equals("PROD"))) 
						{
							// Counting stops at the second match, since any count other than one
							// fails the check below.
							numberLinesFound++;
							orderLineMatchingShipmentLine = orderLineElem;
							if(numberLinesFound > 1) break;
						}
					}
				}// for loop ends here

				// Exactly one match is required; zero or two matches throw with the count in the
				// message, e.g. "0 OrderLines found for the given Order input.".
				if(numberLinesFound != 1)
				{
					String logString = new StringBuilder()
							.append("Unable to find a PO Line for the given input attributes: DocumentType[")
							.append(strDocumentType).append("], ").append("EnterpriseCode[")
							.append(strEnterpriseCode).append("], ").append("OrderNo[")
							.append(orderNo).append("], ").append("ItemID[").append(strItemID)
							.append("], ").append("JestaLineNo[").append(strPrimeLineNo).append("]")
							.toString();
					error(log, logString);
					throw new YFSException("Invalid Change Shipment Input XML!", "EXTNCARE005430", new StringBuilder().append(numberLinesFound)
							.append(" OrderLines found for the given Order input. ").append(crlf)
							.append(logString).toString());								
				}

				String orderHeaderKey = orderLineMatchingShipmentLine.getAttribute("OrderHeaderKey", "");
				String orderLineKey = orderLineMatchingShipmentLine.getAttribute("OrderLineKey", "");
				String receivingNode = orderLineMatchingShipmentLine.getAttribute("ReceivingNode", "");
				// These two stamped keys are what the rebuild path later reads for changeOrder and
				// sends on to createShipment.
				yeShipmentLine.setAttribute("OrderHeaderKey", orderHeaderKey);
				yeShipmentLine.setAttribute("OrderLineKey", orderLineKey);
				itemToOLKmap.put(strItemID, orderLineKey);
								
			}
		}
	
	/**
	 * Looks up the ShipmentKey of the shipment by ShipmentNo and stores it in
	 * strShipmentKey. Throws if not exactly one shipment is found.
	 * @param env
	 */
	
	private void getShipmentKey(YFSEnvironment env) {
		
		// The lookup filters by EnterpriseCode, DocumentType and ShipmentNo only; the template
		// returns ShipmentKey, OrderHeaderKey and ShipmentNo.
		YFCDocument inputDoc = getShipmentListInput();
		YFCDocument outputTemplate = getShipmentListTemplate();
		
		Document op = CommonUtil.invokeAPI(env, outputTemplate.getDocument(),"getShipmentList", inputDoc.getDocument());
		YFCDocument ydApiOutput = YFCDocument.getDocumentFor(op);
		
		
		// Every Shipment element in the output is counted, and the count must be exactly one.
		YFCNodeList<YFCElement> nlOutputShipments = ydApiOutput.getElementsByTagName("Shipment");
		int numberShipmentsFound = 0;
		if (nlOutputShipments != null) {
			numberShipmentsFound = nlOutputShipments.getLength();
		}
		// Zero or several shipments are logged and rethrown as YFSException with the count and the
		// identifying fields in the message.
		if (numberShipmentsFound != 1) {
			String logString = new StringBuilder().append(
					"Unable to find a PO Line for the given input attributes: DocumentType[")
					.append(strDocumentType).append("], ").append("EnterpriseCode[")
					.append(strEnterpriseCode).append("], ").append("OrderNo[")
					.append(strOrderNo).append("]").toString();
			error(log, logString);
			throw new YFSException(
					"Invalid Change Shipment Input XML!",
					"EXTNCARE005430",
					new StringBuilder().append(numberShipmentsFound)
							.append(" Shipments found for the given Shipment Input: ")
							.append("DocumentType[").append(strDocumentType).append("], ")
							.append("EnterpriseCode[").append(strEnterpriseCode).append("], ")
							.append("OrderNo[").append(strOrderNo).append("], ")
							.append("ShipmentNo[").append(strShipmentNo).append("]")
							.toString());
		}

		// Reached only when the list holds exactly one Shipment.
		YFCElement yeShipment = nlOutputShipments.item(0);		
		
		strShipmentKey = yeShipment.getAttribute("ShipmentKey", "");
	}

	// Builds an OrderLine query filtered by order, item, product class 1stQuality, UOM EACH, item
	// group PROD and the Extn line number, the same criteria updateShipmentLine checks by hand.
	private YFCDocument getOrderLineListInput(String strItemID,
			String strOrderNo, String primeLineNo) {

		YFCDocument inputDoc = YFCDocument.createDocument("OrderLine");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement itemElm, ordElm, extnElm;		
		itemElm = ipDocElm.createChild("Item");
		ordElm = ipDocElm.createChild("Order");
		extnElm= ipDocElm.createChild("Extn");


		ipDocElm.setAttribute("DocumentType", strDocumentType);
		ipDocElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		ipDocElm.setAttribute("ItemGroupCode", "PROD");		
		
		extnElm.setAttribute("ExtnJestaLineNo", primeLineNo);
		
		itemElm.setAttribute("ItemID", strItemID);	
		itemElm.setAttribute("ProductClass", "1stQuality");
		itemElm.setAttribute("UnitOfMeasure", "EACH");

		ordElm.setAttribute("DocumentType", strDocumentType);
		ordElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		ordElm.setAttribute("OrderNo", strOrderNo);

		verbose(log, new StringBuilder("FenlatiaBeforeChangeInboundShipment:: getOrderLineList ::Input :: ").append(crlf).append(inputDoc.getString()).toString());		
		return inputDoc;
	}

	// A fresh template document is built on each call, so the API never receives a shared,
	// already-modified template.
	private YFCDocument getOrderDetailsOutputTemplate() 
	{
		
		YFCDocument getOrderDetailsOutputTemplate = YFCDocument.createDocument("Order");
		YFCElement getORderDetailsOpTempElem = getOrderDetailsOutputTemplate.getDocumentElement();
		getORderDetailsOpTempElem.setAttribute("OrderNo", "");
		getORderDetailsOpTempElem.setAttribute("DocumentType", "");
		getORderDetailsOpTempElem.setAttribute("EnterpriseCode", "");
		
		YFCElement getOrderLinesElement = getOrderDetailsOutputTemplate.getDocumentElement().createChild("OrderLines");
		// Create an Element as OrderLine
		YFCElement getOrderLineElement = getOrderLinesElement.createChild("OrderLine");
		getOrderLineElement.setAttribute("OrderLineKey", "");
		getOrderLineElement.setAttribute("OrderHeaderKey", "");
		getOrderLineElement.setAttribute("OrderLineKey", "");
		getOrderLineElement.setAttribute("ReceivingNode", "");
		getOrderLineElement.setAttribute("PrimeLineNo", "");
		getOrderLineElement.setAttribute("MaxLineStatus", "");
		getOrderLineElement.setAttribute("ItemGroupCode", "");
		// Created as Extn
		YFCElement getExtnElt = getOrderLineElement.createChild("Extn");
		getExtnElt.setAttribute("ExtnJestaLineNo", "");
		// As Item
		YFCElement getItemElem = getOrderLineElement.createChild("Item");
		getItemElem.setAttribute("ItemID", "");
		getItemElem.setAttribute("ProductClass", "");
		getItemElem.setAttribute("UnitOfMeasure", "");

		verbose(log, new StringBuilder("FenlatiaBeforeChangeInboundShipment:: getOrderLineList ::template :: ").append(crlf).append(getOrderDetailsOutputTemplate.getString()).toString());
		return getOrderDetailsOutputTemplate;
	}

	// Output template for an order line list returning keys, OrderedQty and ReceivingNode per
	// OrderLine.
	private YFCDocument getOrderLineListOutputTemplate() {

		YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
		// Create an Element as OrderLine
		YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderedQty", "");
		getLineListOrderLineElement.setAttribute("ReceivingNode", "");
		
		verbose(log, new StringBuilder("FenlatiaBeforeChangeInboundShipment:: getOrderLineList ::template :: ").append(crlf).append(getOrderLineListTemplate.getString()).toString());
		return getOrderLineListTemplate;
	}
	
	// Reads the current field values, so the caller must have set EnterpriseCode, DocumentType and
	// ShipmentNo first.
	private YFCDocument getShipmentListInput() 
	{
		YFCDocument returnDoc = YFCDocument.createDocument("Shipment");
		YFCElement ipDocElm = returnDoc.getDocumentElement();
		
		ipDocElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		ipDocElm.setAttribute("DocumentType", strDocumentType);		
		ipDocElm.setAttribute("ShipmentNo", strShipmentNo);		

		return returnDoc;
	}
	
	// Template whose single Shipment child names the three attributes getShipmentList should
	// return per shipment.
	private YFCDocument getShipmentListTemplate() {

		YFCDocument getShipmentListTemplate = YFCDocument
				.createDocument("Shipments");

		YFCElement yfcShipmentElement = getShipmentListTemplate
				.getDocumentElement().createChild("Shipment");

		yfcShipmentElement.setAttribute("ShipmentKey", "");
		yfcShipmentElement.setAttribute("OrderHeaderKey", "");
		yfcShipmentElement.setAttribute("ShipmentNo", "");		

		verbose(log, new StringBuilder("FenlatiaBeforeChangeInboundShipment:: getShipmentListTemplate ::template :: ").append(crlf).append(getShipmentListTemplate.getString()).toString());
		return getShipmentListTemplate;
	}

	// Escapes a value for use inside a single-quoted XML attribute
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again; e.g. "O'Neil & Co" becomes "O&apos;Neil &amp; Co".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

}
