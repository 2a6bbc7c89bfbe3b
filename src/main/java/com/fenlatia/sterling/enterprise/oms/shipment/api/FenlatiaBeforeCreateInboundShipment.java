/*
 * Prepares an inbound shipment (ASN) XML before it is created, so that each shipment line carries
 * the OrderHeaderKey and OrderLineKey of exactly one matching PO line fetched through
 * getOrderDetails. beforeEnterpriseCreateInboundShipment copies header attributes into instance
 * fields and calls updateEnterpiseInboundShipmentLines, which pre-fetches one order and then runs
 * updateShipmentLine on every line. It then calls updatePOLinesIfChanges. Fetched orders are
 * cached in orderListMap, so lines of the same order share one getOrderDetails call.
 * updateShipmentLine stamps a temporary ReceivingNodeFromPO attribute, which
 * updatePOLinesIfChanges compares with the shipment's ReceivingNode, updating the PO lines through
 * changeOrder or multiApi when any line differs, before stripping it.
 */
package com.fenlatia.sterling.enterprise.oms.shipment.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class FenlatiaBeforeCreateInboundShipment extends FenlatiaBaseCustomAPI {
	
	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaBeforeCreateInboundShipment.class);
	/**
	 * Header values are kept in instance fields rather than passed as arguments, so every helper
	 * below reads the same shipment's values; updateShipmentLine may also fill strReceivingNode
	 * and strShipNode from the first line when the header leaves them empty.
	 */
	private String strDocumentType = "";
	private String strBuyerOrganizationCode = "";
	private String strEnterpriseCode = "";
	private String strShipNode = "";
	private String strSellerOrganizationCode = "";

	private String strReceivingNode = "";
	private String strOrderNo = "";
	/**
	 * Filled by updateShipmentLine with ItemID to matched OrderLineKey; a later line with the same
	 * ItemID replaces the earlier entry.
	 */
	private HashMap<String, String> itemToOLKmap = new HashMap<String, String>();
	/**
	 * Caches getOrderDetails root elements under DocumentType + OrderNo + EnterpriseCode,
	 * concatenated without a separator, e.g. "D" + "123" + "E" gives "D123E".
	 */
	private HashMap<String, YFCElement> orderListMap = new HashMap<String, YFCElement>();

	/*
	 * Map two elements from PO lines to the incoming XML ASN lines
	 *         1. OrderHeaderKey
	 *         2. OrderLineKey
	 *         
	 * When the ReceivingNode of the ASN differs from the ReceivingNode of a PO line,
	 * update the PO lines with the ReceivingNode of the ASN (changeOrder for a single order,
	 * multiApi of changeOrder calls when the lines belong to several orders).
	 * 
	 * Line number attributes are removed from the ASN lines.
	 * 
	 */
	public Document beforeEnterpriseCreateInboundShipment(YFSEnvironment env, Document inXML) throws Exception {
		log.beginTimer("com.fenlatia.sterling.enterprise.oms.shipment.api.beforeEnterpriseCreateInboundShipment");
		debug(log, "Started beforeEnterpriseCreateInboundShipment");

		Document docCreateInboundShipmentInput = null;
		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inputElem = null;
		YFCNodeList<YFCElement> shipmentLineList = null;
		YFCNodeList<YFCElement> containerList = null;
		
		// A void input document is rejected with an exception rather than passed through.
		if (!YFCDocument.isVoid(ydInputDoc)) {
			inputElem = ydInputDoc.getDocumentElement();
			verbose(log, "beforeEnterpriseCreateInboundShipment Input XML: " + crlf + inputElem);

			// Defaults of "" let the helpers test these fields with isEmpty and SCUtil.isVoid
			// without null checks.
			strBuyerOrganizationCode = inputElem.getAttribute("BuyerOrganizationCode","");
			strDocumentType = inputElem.getAttribute("DocumentType","");
			strEnterpriseCode = inputElem.getAttribute("EnterpriseCode","");
			strOrderNo = inputElem.getAttribute("OrderNo","");
			strShipNode = inputElem.getAttribute("ShipNode","");
			strSellerOrganizationCode = inputElem.getAttribute("SellerOrganizationCode","");
			strReceivingNode = inputElem.getAttribute("ReceivingNode","");
			
			// getElementsByTagName searches all descendants, so a ShipmentLine is found wherever
			// it sits under the root.
			shipmentLineList = ydInputDoc.getElementsByTagName("ShipmentLine");
			if (shipmentLineList.getLength() != 0) {
				// This must run before updatePOLinesIfChanges, because it writes the OrderLineKey
				// and ReceivingNodeFromPO attributes that the PO update reads.
				updateEnterpiseInboundShipmentLines(env, shipmentLineList);
							
				containerList = ydInputDoc.getElementsByTagName("Container");
				// A shipment without containers is only logged as a warning; processing continues.
				if ((containerList == null) || (containerList.getLength() == 0)) {
					warn(log, "Create Inbound Shipment XML has no Containers!");
				}
				
				updatePOLinesIfChanges(env, inputElem);

			} else {
				error(log, "Create Inbound Shipment XML has no Shipment Lines.");
				// With no shipment lines the input is returned unchanged after logging, with no
				// order lookup or PO update.
				return ydInputDoc.getDocument();
			}

		} else {
			throw new YFSException("Invalid Create Shipment Input XML Structure!", "EXTNCARE005330",
					"A non XML message was received.");
		}

		verbose(log,"beforeEnterpriseCreateInboundShipment output: " + crlf + ydInputDoc.getDocumentElement());
		docCreateInboundShipmentInput = ydInputDoc.getDocument();
		debug(log, "End beforeEnterpriseCreateInboundShipment");
		log.endTimer("com.fenlatia.sterling.enterprise.oms.shipment.api.beforeEnterpriseCreateInboundShipment");

		return docCreateInboundShipmentInput;
	} // beforeEnterpriseCreateInboundShipment

	private void updatePOLinesIfChanges(YFSEnvironment env, YFCElement shipmentInElem) {

		
		YFCElement shipmentLinesElem = shipmentInElem.getChildElement("ShipmentLines");
		// Falls back to strReceivingNode, which may already have been filled from a line's
		// ReceivingNode or ShipToCustomerId in updateShipmentLine.
		String recevingNodeFromASN = shipmentInElem.getAttribute("ReceivingNode", strReceivingNode).trim();
		YFCNodeList <YFCElement> shipmentLinesList =  shipmentLinesElem.getElementsByTagName("ShipmentLine");
		boolean bHasReceivingNodeChanged = false;
		for (YFCElement shipmentLine  : shipmentLinesList) {
			String receivingNodeFromPO = shipmentLine.getAttribute("ReceivingNodeFromPO").trim();
			// One differing line is enough, e.g. ASN node "N1" against a PO node "N2" on any line
			// sets the flag for the whole shipment.
			if (!SCUtil.equals(recevingNodeFromASN,receivingNodeFromPO )) {
				// a mismatch on any line triggers the update of the PO lines
				bHasReceivingNodeChanged = true;
			}
		}

		if (bHasReceivingNodeChanged) {
			
			// A header OrderNo means every line belongs to that one order, so a single changeOrder
			// call is enough; otherwise lines are grouped by their own OrderNo.
			if (!SCUtil.isVoid(strOrderNo)) {

				// use changeOrder API to update all lines of the single order
				
				YFCNodeList<YFCElement> shipmentLines = shipmentInElem.getElementsByTagName("ShipmentLine");
			            			            
				/**
				 * set input to the API:
				 * <Order DocumentType="" EnterpriseCode="" OrderNo="">
				 *     <OrderLines>
				 *         <OrderLine OrderLineKey="" ReceivingNode=""/>
				 *     </OrderLines>
				 * </Order>
				 */
		            			            
		            YFCDocument yfcChangeOrderInputDoc = YFCDocument.createDocument("Order");
		            YFCElement yfcChangeOrderInputElm = yfcChangeOrderInputDoc.getDocumentElement();
		            
		            yfcChangeOrderInputElm.setAttribute("OrderNo", strOrderNo);
		            yfcChangeOrderInputElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		            yfcChangeOrderInputElm.setAttribute("DocumentType", strDocumentType);
		            
		            YFCElement orderLinesElm = yfcChangeOrderInputElm.createChild("OrderLines");
		            
		            // Every shipment line contributes its OrderLineKey, set earlier by
		            // updateShipmentLine, with the ASN's receiving node.
		            for (YFCElement shipmntLine: shipmentLines){
		            	String sOrderLineKey = shipmntLine.getAttribute("OrderLineKey");
		            	YFCElement orderLineElm = orderLinesElm.createChild("OrderLine");

		            	orderLineElm.setAttribute("OrderLineKey", sOrderLineKey);
		            	orderLineElm.setAttribute("ReceivingNode", recevingNodeFromASN);

		            	// delete ReceivingNodeFromPO
						shipmntLine.removeAttribute("ReceivingNodeFromPO");

		            }
		            
					// All lines of the order are updated in one changeOrder call; its output is
					// only logged.
					Document opChangeOrder = CommonUtil.invokeAPI(env,"changeOrder", yfcChangeOrderInputDoc.getDocument());
					YFCDocument changeOrderApiOutput=YFCDocument.getDocumentFor(opChangeOrder);
		            verbose(log, "Output of changeOrderAPI: " + crlf + changeOrderApiOutput.getDocumentElement());

			} else {
				log.debug("Multiple order are found for the shipment!!!");

				/*
				 * One changeOrder call per order number inside a MultiApi document:
				 * <MultiApi>
				 *     <API Name="changeOrder">
				 *         <Input>
				 *             <Order OrderNo="" EnterpriseCode="" DocumentType="">
				 *                 <OrderLines>
				 *                     <OrderLine ReceivingNode="" OrderLineKey=""/>
				 *                 </OrderLines>
				 *             </Order>
				 *         </Input>
				 *     </API>
				 * </MultiApi>
				 */
				
				String orderFromLine = "";
				YFCElement shipmentLinesElm = shipmentInElem.getChildElement("ShipmentLines");
				YFCNodeList<YFCElement> shipmentLineListElem = shipmentLinesElm.getElementsByTagName("ShipmentLine");
				int numShipmentLines = shipmentLineListElem.getLength();				                    			

				// Collects distinct order numbers in first-seen order, e.g. lines with OrderNo A,
				// B, A give [A, B].
				List<String> orderNoArray = new ArrayList<String>();
				for (int i=0; i< numShipmentLines; i++){
					orderFromLine = ((YFCElement) shipmentLineListElem.item(i)).getAttribute("OrderNo");
					if (!SCUtil.isVoid(orderFromLine)) {
						orderFromLine = orderFromLine.trim();
					}
					if (!orderNoArray.contains(orderFromLine)) {
						orderNoArray.add(orderFromLine);
					}

				}

             
		            
		            YFCDocument multiAPIInputDoc = YFCDocument.createDocument("MultiApi");
		            YFCElement multiAPIInputElm = multiAPIInputDoc.getDocumentElement();
		            // One changeOrder API element is built per distinct order; for [A, B] that is
		            // two elements, with A holding both of its lines.
		            for (String orderNo : orderNoArray){
		        		YFCElement apiElm = multiAPIInputElm.createChild("API");
		        		apiElm.setAttribute("Name", "changeOrder");
		        		
		        		YFCElement inputElm = apiElm.createChild("Input");
		        		YFCElement orderElm = inputElm.createChild("Order");
		        		orderElm.setAttribute("DocumentType", strDocumentType);
		        		orderElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		        		orderElm.setAttribute("OrderNo", orderNo);
		        		
		        		YFCElement orderLinesElm = orderElm.createChild("OrderLines");
		        		// Each order's OrderLines get only the shipment lines whose OrderNo equals
		        		// that order number.
		        		for (YFCElement shipLine : shipmentLineListElem){
		        			
		        			// add order lines for a specific order number
		        			if (shipLine.getAttribute("OrderNo").equals(orderNo)){
			        			YFCElement orderLineElm = orderLinesElm.createChild("OrderLine");

			        			String sOrderLineKey = shipLine.getAttribute("OrderLineKey");
			        			orderLineElm.setAttribute("OrderLineKey", sOrderLineKey);
			        			orderLineElm.setAttribute("ReceivingNode", recevingNodeFromASN);
		        			}
		        		}
		        		
		            }
		            
					// multiApi runs all the changeOrder calls in a single invocation.
					Document opApiChangeOrder = CommonUtil.invokeAPI(env,"multiApi", multiAPIInputDoc.getDocument());
					YFCDocument changeOrderApiOutput=YFCDocument.getDocumentFor(opApiChangeOrder);
		            verbose(log, "Output of changeOrderAPI: " + crlf + changeOrderApiOutput.getDocumentElement());
		            
			}
		}
		// ReceivingNodeFromPO is removed from every line whether or not an update was sent, so it
		// does not stay in the returned shipment XML.
		for (YFCElement shipmentLineElt: shipmentLinesList) {
			shipmentLineElt.removeAttribute("ReceivingNodeFromPO");

	}
	}
	
	private void updateEnterpiseInboundShipmentLines(YFSEnvironment env, YFCNodeList<YFCElement> nl) throws Exception {
		// Add OrderHeaderKey and OrderLineKey to shipment lines xml. The order details of the
		// shipment's order (or of the first line's order) are fetched and cached up front.

		// Determine orderNo
		
		String orderFromLine = strOrderNo;

		// Without a header OrderNo, the first shipment line's OrderNo decides which order is
		// pre-fetched.
		if(SCUtil.isVoid(orderFromLine)){
			orderFromLine = ((YFCElement) nl.item(0)).getAttribute("OrderNo");
		}
		
		// The key matches the one built in updateShipmentLine, so lines of this order find the
		// cached details instead of calling the API again.
		String strOrderUniqueId = strDocumentType + orderFromLine + strEnterpriseCode;
		StringBuffer strGetOrderDetailsInput = new StringBuffer();
		// Values are escaped because they are placed inside single-quoted attributes of a
		// hand-built XML string.
		strGetOrderDetailsInput.append ("<Order OrderNo='" + escapeAttribute(orderFromLine) + "' DocumentType='"
				+ escapeAttribute(strDocumentType) + "'  EnterpriseCode='" + escapeAttribute(strEnterpriseCode) + "'/>");

		Document docGetOrderDetailsInput = XmlUtils.createFromString(strGetOrderDetailsInput.toString());
		YFCDocument docOrderDetailsTemplate = getOrderDetailsOutputTemplate();
		// The output template limits which attributes come back; updateShipmentLine relies on the
		// fields listed in getOrderDetailsOutputTemplate.
		Document opGetOrderDetails = CommonUtil.invokeAPI(env, docOrderDetailsTemplate.getDocument(), "getOrderDetails", docGetOrderDetailsInput);
		
		YFCDocument getOrderDetailsOutput = YFCDocument.getDocumentFor(opGetOrderDetails);
		YFCElement orderDetails = getOrderDetailsOutput.getDocumentElement();
		orderListMap.put(strOrderUniqueId, orderDetails);
		
		// Each line is matched separately; the first line that fails to match throws and stops the
		// whole call.
		for (YFCElement yeShipmentLine : nl) {
			updateShipmentLine(env, yeShipmentLine);
		}
	}

	/**
	 * Matches one shipment line to one PO line and copies its keys onto the shipment line,
	 * fetching and caching order details when its order is not yet in orderListMap.
	 */
	private void updateShipmentLine(YFSEnvironment env, YFCElement yeShipmentLine) throws Exception {

		String strItemID = yeShipmentLine.getAttribute("ItemID", "");
		String orderNo = yeShipmentLine.getAttribute("OrderNo");
		
		// If the shipment has no ReceivingNode, fall back to the line's
		// ReceivingNode, then to its ShipToCustomerId
		if (strReceivingNode.isEmpty()) {
			// The shipment-level receiving node is filled at most once; after the first line sets
			// it, later lines keep that value.
			strReceivingNode = yeShipmentLine.getAttribute("ReceivingNode", "");
		}

		if (strReceivingNode.isEmpty()) {
			strReceivingNode = yeShipmentLine.getAttribute("ShipToCustomerId", "");
		}

		// PrimeLineNo is required because it is compared with the order line's ExtnJestaLineNo; a
		// missing value throws.
		String strPrimeLineNo = yeShipmentLine.getAttribute("PrimeLineNo", "");
		if (strPrimeLineNo.isEmpty()) {
			throw new YFSException("Invalid Receipt Input XML Structure!", "EXTNCARE005230",
					"/Receipt/ReceiptLines/ReceiptLine/@PrimeLineNo attribute missing in XML message received.");
		}
		
		// The line-number attributes are dropped from the shipment line once PrimeLineNo has been
		// copied into strPrimeLineNo.
		yeShipmentLine.removeAttribute("PrimeLineNo");
		yeShipmentLine.removeAttribute("ShipmentLineNo");
		yeShipmentLine.removeAttribute("ShipmentSubLineNo");
		yeShipmentLine.removeAttribute("SubLineNo");

		if (strShipNode.isEmpty()) {
			strShipNode = yeShipmentLine.getAttribute("ShipNode", "");
		}
		
		// Uses the line's own OrderNo, so the entry pre-fetched from the header OrderNo is reused
		// only when this line's OrderNo yields the same key.
		String strOrderUniqueId = strDocumentType + orderNo + strEnterpriseCode;
		
		YFCDocument ydApiOutput = null;
		
		// A cache hit reuses the owner document of the stored root element, so the search below
		// covers all of that order's lines.
		if (orderListMap.get(strOrderUniqueId) != null) {
			ydApiOutput = orderListMap.get(strOrderUniqueId).getOwnerDocument();
		} else {

			/**
			 *  API getOrderDetails has to be called to fetch the order lines of this shipment line's order.
			 */
			StringBuffer strGetOrderDetailsInput = new StringBuffer();
			// Same escaped getOrderDetails input as in updateEnterpiseInboundShipmentLines, but
			// built from this line's OrderNo.
			strGetOrderDetailsInput.append ("<Order OrderNo='" + escapeAttribute(orderNo) + "' DocumentType='"
					+ escapeAttribute(strDocumentType) + "'  EnterpriseCode='" + escapeAttribute(strEnterpriseCode) + "'/>");

			Document docGetOrderDetailsInput = XmlUtils.createFromString(strGetOrderDetailsInput.toString());
			YFCDocument docOrderDetailsTemplate = getOrderDetailsOutputTemplate();
			Document opGetOrderDetails = CommonUtil.invokeAPI(env, docOrderDetailsTemplate.getDocument(), "getOrderDetails", docGetOrderDetailsInput);
			
			YFCDocument docOrderDetails = YFCDocument.getDocumentFor(opGetOrderDetails);
			YFCElement orderDetails = docOrderDetails.getDocumentElement();
			orderListMap.put(strOrderUniqueId, orderDetails);
			ydApiOutput = orderDetails.getOwnerDocument();		
		}

		
		// Get the OrderHeaderKey and OrderLineKey from the ydApiOutput OrderLine element. 
		// The order line must satisfy the following criteria:-
		//    i.    has MaxLineStatus below 9000
		//    ii.   has ExtnJestaLineNo matching the PrimeLineNo of the shipment line
		//    iii.  has the ItemID of the shipment line
		//    iv.   has ProductClass = 1stQuality
		//    v.    has UnitOfMeasure = EACH
		//    vi.   has ItemGroupCode = PROD
		// Exactly one order line has to match.

		YFCNodeList<YFCElement> nlOutputOrderLines = ydApiOutput.getElementsByTagName("OrderLine");
		
		int numMatchingOrderLines = 0;
		YFCElement orderLineMatchingShipmentLine = null;
		// Each order line must pass the status filter and all six criteria; matches are counted so
		// that zero or several can be rejected.
		if (nlOutputOrderLines != null) {
			for (YFCElement orderLineElem:  nlOutputOrderLines) {
				YFCElement itemElem = orderLineElem.getChildElement("Item");
				YFCElement extnElem = orderLineElem.getChildElement("Extn");
				
		
				// get MaxLineStatus of the orderLineElem
				String strMaxLineStatus = orderLineElem.getAttribute("MaxLineStatus").trim();
	
				// MaxLineStatus is parsed as a double because status values may carry a decimal
				// part, e.g. "1100.10" becomes 1100.1; a non-numeric value throws
				// NumberFormatException.
				Double lineMaxStatus = Double.parseDouble(strMaxLineStatus);
				
				// get Prime line number from the order line
				String primeLineNum = extnElem.getAttribute("ExtnJestaLineNo");
				
				// get item ID
				String itemId = itemElem.getAttribute("ItemID");
				
				String lineProductClass = itemElem.getAttribute("ProductClass");
				String lineUOM = itemElem.getAttribute("UnitOfMeasure");
				String lineItemGroupCode = orderLineElem.getAttribute("ItemGroupCode");
				
				// Lines whose MaxLineStatus is 9000 or above are skipped entirely.
				if (lineMaxStatus < 9000) {
					
					// Line numbers are compared as integers, so "010" and "10" both give 10 and
					// match; a non-numeric value throws NumberFormatException.
					int primeLineNoFromShipLine = Integer.parseInt(strPrimeLineNo);
					int primeLineNoFromOrderLine = Integer.parseInt(primeLineNum);
					if (primeLineNoFromShipLine == primeLineNoFromOrderLine &&
						strItemID.equals(itemId)	&&						
						(lineProductClass != null) && lineProductClass.equals("1stQuality") &&
						(lineUOM != null) && lineUOM.equals("EACH") &&
						(lineItemGroupCode != null) && lineItemGroupCode.equals("PROD")) 
					{
						// The last matching line is remembered, and the loop stops at the second
						// match, since any count other than one fails.
						numMatchingOrderLines++;
						orderLineMatchingShipmentLine = orderLineElem;
						if (numMatchingOrderLines > 1) {
							break;
						}
					}
				} // lineMaxStatus < 9000
			}
			
			// Both zero and several matches throw; because the loop stops early, several matches
			// are always reported as "2 OrderLines found".
			if (numMatchingOrderLines != 1) {
				String logString = 	"Unable to find a PO Line for the given input attributes: " +
						"DocumentType[" + strDocumentType + "], " +  
						"EnterpriseCode["  + strEnterpriseCode + "], " +
						"OrderNo[" + orderNo + "], " + 
						"ItemID[" + strItemID + "], " +  
						"ShipNode["  + strShipNode + "], " +
						"JestaLineNo[" + strPrimeLineNo + "]";
				error(log, logString);
				throw new YFSException("Invalid Create Shipment Input XML!", "EXTNCARE005330",
						numMatchingOrderLines + " OrderLines found for the given Order input. " +
						crlf + logString);
			}


			// UNDERNEATH THIS COMMENT ADDS THE ORDERHEADERKEY, 
			// ORDERLINEKEY AND THE RECEIVINGNODEFROMPO ATTRIBUTE TO THE 
			// SHIPMENT LINES XML.
			
			String orderHeaderKey = orderLineMatchingShipmentLine.getAttribute("OrderHeaderKey", "");
			// Missing keys default to "", so the attributes are always written onto the shipment
			// line.
			String orderLineKey = orderLineMatchingShipmentLine.getAttribute("OrderLineKey", "");

			yeShipmentLine.setAttribute("OrderHeaderKey", orderHeaderKey);
			yeShipmentLine.setAttribute("OrderLineKey", orderLineKey);
			
            // The PO's ReceivingNode is stored on the shipment line only for the comparison in
            // updatePOLinesIfChanges, which removes it again.
            String strReceivingNodeFromPO = orderLineMatchingShipmentLine.getAttribute("ReceivingNode", "");
            yeShipmentLine.setAttribute("ReceivingNodeFromPO", strReceivingNodeFromPO);

			// Records which OrderLineKey each ItemID matched.
			itemToOLKmap.put(strItemID, orderLineKey);
		}
	}

	/**
	 * Escapes a value for use inside a single-quoted XML attribute.
	 */
	private static String escapeAttribute(String value) {
		// A null value passes through unchanged.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so entities added by later replacements are not escaped
		// twice, e.g. "A&B'" becomes "A&amp;B&apos;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	/**
	 * Builds a new output template on each call, listing only the order and line attributes read
	 * by updateShipmentLine.
	 */
	private YFCDocument getOrderDetailsOutputTemplate() {
		/**
		 * This is the template used to format the output of the getOrderDetails API call
		 */		
		YFCDocument getOrderDetailsOutputTemplate = YFCDocument.createDocument("Order");
		YFCElement getORderDetailsOpTempElem = getOrderDetailsOutputTemplate.getDocumentElement();
		getORderDetailsOpTempElem.setAttribute("OrderNo", "");
		getORderDetailsOpTempElem.setAttribute("DocumentType", "");
		getORderDetailsOpTempElem.setAttribute("EnterpriseCode", "");
		
		// One OrderLine element in the template shapes every OrderLine returned by
		// getOrderDetails.
		YFCElement getOrderLinesElement = getOrderDetailsOutputTemplate.getDocumentElement().createChild("OrderLines");
		YFCElement getOrderLineElement = getOrderLinesElement.createChild("OrderLine");
		getOrderLineElement.setAttribute("OrderLineKey", "");
		getOrderLineElement.setAttribute("OrderHeaderKey", "");
		getOrderLineElement.setAttribute("OrderLineKey", "");
		
		// fetches the receiving node from the PO line
		getOrderLineElement.setAttribute("ReceivingNode", "");

		getOrderLineElement.setAttribute("PrimeLineNo", "");
		getOrderLineElement.setAttribute("MaxLineStatus", "");

		getOrderLineElement.setAttribute("ItemGroupCode", "");

		// ExtnJestaLineNo is needed for the line-number comparison against the shipment line's
		// PrimeLineNo.
		YFCElement getExtnElt = getOrderLineElement.createChild("Extn");
		getExtnElt.setAttribute("ExtnJestaLineNo", "");
		
		// ItemID, ProductClass and UnitOfMeasure are requested because the match checks each of
		// them.
		YFCElement getItemElem = getOrderLineElement.createChild("Item");
		getItemElem.setAttribute("ItemID", "");
		getItemElem.setAttribute("ProductClass", "");
		getItemElem.setAttribute("UnitOfMeasure", "");


		verbose(log, "FenlatiaBeforeChangeInboundShipment:: getOrderLineList ::template :: " + crlf
				+ getOrderDetailsOutputTemplate.getString());
		
		return getOrderDetailsOutputTemplate;
	
	}
	
	/**
	 * Builds a getOrderLineList input that filters on the same item, product class, unit of
	 * measure, item group and line number criteria that updateShipmentLine checks by hand, plus
	 * the header's organisations, nodes and order number.
	 */
	private YFCDocument getOrderLineListInput (String strItemID, String strOrderNo, String primeLineNo){
		/**
		 * This is the template used to format the input of the getOrderLineList API call
		 */
		YFCDocument inputDoc  = YFCDocument.createDocument("OrderLine");
		YFCElement ipDocElm = inputDoc.getDocumentElement();
		YFCElement itemElm = ipDocElm.createChild("Item");
		YFCElement ordElm = ipDocElm.createChild("Order");
		YFCElement extnElm = ipDocElm.createChild("Extn");
		ipDocElm.setAttribute("DocumentType", strDocumentType);
		ipDocElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		ipDocElm.setAttribute("ItemGroupCode", "PROD");
		ipDocElm.setAttribute("ReceivingNode", strReceivingNode);
		ipDocElm.setAttribute("ShipNode",strShipNode);
		extnElm.setAttribute("ExtnJestaLineNo",primeLineNo);
		itemElm.setAttribute("ItemID",strItemID);
		itemElm.setAttribute("ProductClass","1stQuality");
		itemElm.setAttribute("UnitOfMeasure", "EACH");
		ordElm.setAttribute("BuyerOrganizationCode", strBuyerOrganizationCode);
		ordElm.setAttribute("DocumentType", strDocumentType);
		ordElm.setAttribute("EnterpriseCode", strEnterpriseCode);
		ordElm.setAttribute("OrderNo", strOrderNo);
		ordElm.setAttribute("ShipNode", strShipNode);
		ordElm.setAttribute("SellerOrganizationCode",strSellerOrganizationCode);
		
		verbose(log, "FenlatiaBeforeCreateInboundShipment:: getOrderLineList ::Input :: " + crlf
				+ inputDoc.getString());

		return inputDoc;

	}
	
	/**
	 * Output template for getOrderLineList that limits each returned OrderLine to its OrderLineKey
	 * and OrderHeaderKey.
	 */
	private YFCDocument getOrderLineListOutputTemplate() {
		/**
		 * This is the template used to format the output of the getOrderLineList API call
		 */
		YFCDocument getOrderLineListTemplate = YFCDocument.createDocument("OrderLineList");
		YFCElement getLineListOrderLineElement = getOrderLineListTemplate.getDocumentElement().createChild("OrderLine");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		getLineListOrderLineElement.setAttribute("OrderHeaderKey", "");
		getLineListOrderLineElement.setAttribute("OrderLineKey", "");
		verbose(log, "FenlatiaBeforeCreateInboundShipment:: getOrderLineList ::template :: " + crlf
				+ getOrderLineListTemplate.getString());
		
		return getOrderLineListTemplate;
	
	}

}
