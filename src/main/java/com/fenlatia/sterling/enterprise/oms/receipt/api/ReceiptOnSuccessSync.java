/*
 * Handles a successful transfer-order receipt. For each receipt line received at node 55, it
 * reduces matching bulk sales orders of the same item by the received quantity. It then posts a
 * negative on-hand adjustment for that item at the receiving node. bulkDecrement queries bulk
 * order lines through callGetOrderLineListAPI. It consumes the quantity line by line, groups
 * changeOrder documents per bulk order number and sends each one to ECommBulkDecrementService. The
 * input document is returned unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.inventory.api.InventorySyncAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ReceiptOnSuccessSync extends FenlatiaBaseCustomAPI {
	
	private YFCLogCategory log = YFCLogCategory.instance(InventorySyncAPI.class);
	private Properties entprop;
	/**
	 * Service called once per bulk order with its changeOrder document.
	 */
	private static String serviceName ="ECommBulkDecrementService";
	@Override
	public void setProperties(Properties p_prop){
		if(null != p_prop){
			this.entprop = p_prop;		
		}
	}

	/**
	 * Each qualifying receipt line triggers first the bulk-order decrement and then the inventory
	 * adjustment, both inside the caller's transaction.
	 */
	public Document receiveOrderSuccess(YFSEnvironment env, Document inXML) throws Exception {
		
		YFCDocument ydInputDoc = YFCDocument.getDocumentFor(inXML);
		log.debug("TO ON-Success:: Input XML to receiveOnSuccess(): " + XMLUtil.getXMLString(inXML));
		YFCElement inputElem = ydInputDoc.getDocumentElement();
		
		String receivingNode = inputElem.getAttribute("ReceivingNode");
		YFCNodeList<YFCElement> receiptLineList = inputElem.getElementsByTagName("ReceiptLine");
		String entCode = inputElem.getAttribute("EnterpriseCode");
		
		for (YFCElement yeReceiptLineElm : receiptLineList) {
			// A void line aborts the whole call with YFSException, after adjustments for earlier
			// lines were already invoked.
			if (yeReceiptLineElm == null || YFCElement.isVoid(yeReceiptLineElm)) {
				throw new YFSException("Invalid Receipt Input XML Structure!","EXTNCARE005230",
				"/Receipt/ReceiptLines/ReceiptLine Element missing in XML message received.");
			}
			
			// Lines at any other receiving node are passed over; trim ignores surrounding spaces
			// in the node value.
			if (receivingNode.trim().equals("55")) {	
			String quantity = yeReceiptLineElm.getAttribute("Quantity");
			String item = yeReceiptLineElm.getAttribute("ItemID");
			String orderNo = yeReceiptLineElm.getAttribute("OrderNo");
			
			//To convert float to INT value
			int sTotOrdQty = Math.round(Float.parseFloat(quantity));
			
			bulkDecrement(env,item,sTotOrdQty,orderNo, entCode);

			log.debug("Details-- " + item + sTotOrdQty + orderNo + entCode);
			//decrement bulk order quantity in MEX node
			
			StringBuffer invAdjustment = new StringBuffer();
			String productClass ="1stQuality";
			String uom = "EACH";

			// Reason code for the adjustment is read from the REASON_CODE common code list and
			// trimmed before it goes into the XML.
			String mexReasonCode = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,"REASON_CODE","DEFAULT","MEX_NEGATIVE_ADJ").trim();

			invAdjustment.append("<Items>");
			
			// The raw receipt Quantity string gets a "-" prefix, so "4.00" becomes
			// Quantity='-4.00' and removes on-hand supply. The rounded value is used only for the
			// bulk decrement.
			invAdjustment.append("<Item ItemID="+"'" + item+"'"+" ProductClass="+"'"+productClass+"'" + "  UnitOfMeasure=" +"'" + uom+"'"+"  OrganizationCode="+"'FENLATIA_MEX'" + " " +" AdjustmentType=" + "'ADJUSTMENT'"
						+"  ShipNode=" +"'" +receivingNode+"'"+" SupplyType=" + "'ONHAND'" +" " +" SegmentType=" + "''" +" Segment=" + "'' "
						+" Availability=" + "'TRACK'" +"  ReasonText=" + "''" +"  ReasonCode='"+ mexReasonCode +"' " +" Quantity='-"+ quantity + "'" + "/>");
			invAdjustment.append("</Items>");
			
			Document docInventoryAdjustment = null;
					
			docInventoryAdjustment = XmlUtils.createFromString(invAdjustment.toString());
				    
			// Method to Invoke the Adjust Invenotry API
			CommonUtil.invokeAPI(env, "adjustInventory", docInventoryAdjustment);
			
			
			}// end of if loop
		} // end of for loop
	
		return inXML;
	}
	
	/**
	 * Queries order lines for the item on document type 0001 orders of the enterprise flagged
	 * ExtnBulkInd Y. StatusQryType LT with Status 9000 keeps only lines whose status is below
	 * 9000.
	 */
	private YFCDocument callGetOrderLineListAPI(YFSEnvironment env, String sItemID,
			String entCode) throws SAXException, IOException {
		
		// Step1: Prepare getOrderLineList input XML
		log.debug("***************Prepare getOrderLineList Input XML***************");
		
		YFCDocument getOrderLineListDoc = YFCDocument.createDocument("OrderLine");
		YFCElement getOrderLineListEle = getOrderLineListDoc.getDocumentElement();		
		getOrderLineListEle.setAttribute("LatestFirst", "N");

		// Condition for this – a. Status Qry Type = LT
		// b. Status = 9000
		
		getOrderLineListEle.setAttribute("Status", "9000");
		getOrderLineListEle.setAttribute("StatusQryType", "LT");
		
		// condition for this – a. Order /@ Document Type = 0001
		// b. Order /@ EnterpriseCode = EnterpriseCode of the receipt
		
		YFCElement ordEle = getOrderLineListEle.createChild("Order");		
		ordEle.setAttribute("DocumentType", "0001");
		ordEle.setAttribute("EnterpriseCode", entCode);
		
		YFCElement ordLineItemEle = getOrderLineListEle.createChild("Item");	
		ordLineItemEle.setAttribute("ItemID", sItemID);

		// condition for this – a. Order /Extn/@ExtnBulkInd = Y
		
		YFCElement ordExtnEle = ordEle.createChild("Extn");
		ordExtnEle.setAttribute("ExtnBulkInd", "Y");
		
		log.debug("Input for getOrderLineList: " + getOrderLineListEle);
		
		// Step2: Prepare getOrderLineList template XML
		log.debug("***************Prepare getOrderLineList Template XML***************");
		
		// The template limits output to the attributes bulkDecrement copies into changeOrder.
		String sdgetOrdLineListTemp = 
    			"<OrderLineList>"
				+"<OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''>"
				+"<ItemDetails ItemID='' />"
				+"<Order DocumentType='' OrderHeaderKey='' OrderNo='' EnterpriseCode='' PrimeLineNo='' SubLineNo=''"
				 + " BuyerOrganizationCode='' BillToID='' CustomerPONo='' OrderDate=''/>"
				+"</OrderLine>"
				+"</OrderLineList>";		
		log.debug("Template XML for getOrderLineList:" + sdgetOrdLineListTemp);
		
		YFCDocument dgetOrdLineListTemp = YFCDocument.parse(sdgetOrdLineListTemp);
		Document getOrdLineListTemp = dgetOrdLineListTemp.getDocument();
		
		// Step3: Invoke getOrderLineList API
		Document outGetOrderLineListDoc = CommonUtil.invokeAPI(env, getOrdLineListTemp, "getOrderLineList", getOrderLineListDoc.getDocument());
		YFCDocument outDoc = YFCDocument.getDocumentFor(outGetOrderLineListDoc);
		
		log.debug("Output for getOrderLineList: " + outDoc);
		return outDoc;
	}

	/**
	 * Spreads sTotOrdQty across the returned bulk lines in list order, lowering each line's
	 * OrderedQty until the quantity is used up. Results are batched into one changeOrder document
	 * per bulk order.
	 */
	public void bulkDecrement(YFSEnvironment env, String sItemID, int sTotOrdQty, String toOrderNo, String entCode) 
			throws SAXException, IOException, XPathExpressionException {

		// Invoke getOrderLineList API and get the Output document
		YFCDocument outGetOrderLineListDoc = callGetOrderLineListAPI(env, sItemID, entCode);
		YFCElement outGetOrdLineListEle = outGetOrderLineListDoc.getDocumentElement();
		
		// Get the list of OrderLine nodes from getOrderLineList Output Document
		YFCNodeList<YFCElement> outGetOrdLineList = null;
		outGetOrdLineList = YXPath.getYFCNodeList("/OrderLineList/OrderLine", outGetOrdLineListEle);
		HashMap<String, YFCDocument> BulkReductionOPXml = new HashMap<String, YFCDocument>();
		
		for (YFCElement outGetOrdLine : outGetOrdLineList) {
			
			log.debug("getOrderLineList - OrderLine: " + outGetOrdLine);

			// Get the values of all the attributes in the API call output XML
			
			YFCElement eleItem = outGetOrdLine.getChildElement("ItemDetails");
			String sOutGetOrdLineListItemID = eleItem.getAttribute("ItemID");
					
			YFCElement eleOrder = outGetOrdLine.getChildElement("Order");

			// Returned lines whose ItemID differs, ignoring case, are left untouched.
			if (sOutGetOrdLineListItemID.equalsIgnoreCase(sItemID)) {
				
				String bulkLineQty = outGetOrdLine.getAttribute("OrderedQty");
				String bulkDocType = eleOrder.getAttribute("DocumentType");
				String bulkLineOHK = eleOrder.getAttribute("OrderHeaderKey");
				String bulkLineOrderNo = eleOrder.getAttribute("OrderNo");
				String bulkEntCode = eleOrder.getAttribute("EnterpriseCode");
				String bulkLinePrimeLineNo = outGetOrdLine.getAttribute("PrimeLineNo");
				String bulkLineSubLineNo = outGetOrdLine.getAttribute("SubLineNo");
				
				log.debug("getOrderLineList - OrderHeaderKey: " + bulkLineOHK + " - OrderNo: " + bulkLineOrderNo
						+ " - PL#: " + bulkLinePrimeLineNo + " - OrderedQuantity: " + bulkLineQty);
				
				// Convert OrderedQty from String to Integer
				int newQty = Math.round(Float.parseFloat(bulkLineQty));
				//Comparison  of number of Items present in order line and total decrement quantity of TO
				if(newQty >= sTotOrdQty)
				{
					// OrderLine qty is greater than the total quantity present in TO lines
					newQty = newQty - sTotOrdQty;
					sTotOrdQty = 0;
				}
				else
				{
					// OrderLine qty is lesser than the total quantity present in TO lines
					// Decrement order line with 0 quantity and share remaining decrement quantity among rest of the order lines
					sTotOrdQty = sTotOrdQty - newQty;
					newQty = 0;
					
				}
				log.debug("New Qty for Bulk Order Line: " + newQty);
				log.debug("Balance undecremented quantity on TO: " + sTotOrdQty);
				
				// Step1: Prepare changeOrder API input XML
				log.debug("***************Prepare changeOrder Input XML***************");	
				// The first line of a bulk order creates its changeOrder header; later lines of
				// the same order are appended to it.
				if(!BulkReductionOPXml.containsKey(bulkLineOrderNo.trim())) {
					YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");		
					YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();
				
					// Update input document as part of the change order input
					changeOrdEle.setAttribute("OrderNo", bulkLineOrderNo);
					changeOrdEle.setAttribute("DocumentType", bulkDocType);
					changeOrdEle.setAttribute("OrderHeaderKey", bulkLineOHK);
					changeOrdEle.setAttribute("EnterpriseCode", bulkEntCode);
					changeOrdEle.setAttribute("ModificationReasonCode", "TO_BULK_DECREMENT");
					changeOrdEle.setAttribute("ModificationReasonText", "Decremented for TO: " + toOrderNo);
					changeOrdEle.setAttribute("BuyerOrganizationCode", eleOrder.getAttribute("BuyerOrganizationCode"));
					changeOrdEle.setAttribute("BillToID", eleOrder.getAttribute("BillToID"));
					changeOrdEle.setAttribute("CustomerPONo", eleOrder.getAttribute("CustomerPONo"));
					changeOrdEle.setAttribute("OrderDate", eleOrder.getAttribute("OrderDate"));			
							
					YFCElement ordLineEle = changeOrdEle.createChild("OrderLines").createChild("OrderLine");
									
					ordLineEle.setAttribute("PrimeLineNo", bulkLinePrimeLineNo);
					ordLineEle.setAttribute("SubLineNo", bulkLineSubLineNo);
					// OrderedQty is the reduced absolute quantity, not a delta.
					ordLineEle.setAttribute("OrderedQty", newQty);
					ordLineEle.setAttribute("ShipNode", outGetOrdLine.getAttribute("ShipNode"));			
					
					YFCElement ordLineItemEle = ordLineEle.createChild("Item");	
					ordLineItemEle.setAttribute("ItemID", sItemID);	
					BulkReductionOPXml.put(bulkLineOrderNo.trim(), changeOrdDoc);
				}
				
				else if (BulkReductionOPXml.containsKey(bulkLineOrderNo)) {
					YFCDocument bulkDecrementXML = BulkReductionOPXml.get(bulkLineOrderNo);
					YFCElement eleInXml = bulkDecrementXML.getDocumentElement();
					YFCElement ordLinesEle = eleInXml.getChildElement("OrderLines");
					YFCElement ordLineEle = ordLinesEle.createChild("OrderLine");
					ordLineEle.setAttribute("PrimeLineNo", bulkLinePrimeLineNo);
					ordLineEle.setAttribute("SubLineNo", bulkLineSubLineNo);
					ordLineEle.setAttribute("OrderedQty", newQty);
					ordLineEle.setAttribute("ShipNode", outGetOrdLine.getAttribute("ShipNode"));			
					
					YFCElement ordLineItemEle = ordLineEle.createChild("Item");	
					ordLineItemEle.setAttribute("ItemID", sItemID);
					BulkReductionOPXml.put(bulkLineOrderNo, bulkDecrementXML);	
				}
			}
			// The loop stops as soon as the quantity is used up. If the lines run out first, the
			// leftover is simply not applied and the documents built so far are still sent.
			if(sTotOrdQty == 0) {
			// Breaking out of loop to execute output document when TO total qty reaches zero
				break;	
			}
		}
		// Sends each grouped changeOrder through the service; HashMap gives no fixed order across
		// bulk orders.
		Collection<YFCDocument> bulkXml = BulkReductionOPXml.values();
		Iterator<YFCDocument> it = bulkXml.iterator();
		while(it.hasNext())
		  {
			YFCDocument changeOrdDoc = it.next();
			CommonUtil.invokeService(env, serviceName, changeOrdDoc.getDocument());
		  }
		log.endTimer("Ending bulkDecrement");
	}
	
}
