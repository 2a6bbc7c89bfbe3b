/*
 * Reduces open bulk order lines by the quantities on a transfer order and sends one changeOrder
 * document per affected bulk order to a configurable service. bulkDecrement reads the transfer
 * order's type and Extn flag. For each transfer line, it asks callGetOrderLineListAPI for bulk
 * lines carrying the same item and spends the line's quantity against them in the order returned.
 * Two maps last for the whole call: one holds the changeOrder document per bulk order number, the
 * other holds each bulk line element already written. A later transfer line for the same bulk line
 * therefore decrements the updated quantity. setProperties can replace the target service name
 * before any call.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Decrements the bulk order lines matching the items of a Basic Transfer Order when ExtnBulkDecrementFlag is 'Y'.
 * 
 * The changeOrder inputs are passed to the configured service, one per bulk order.
 * 
 */
public class MexTOBulkDecrement extends FenlatiaBaseCustomAPI {


	private static YFCLogCategory log = YFCLogCategory.instance(MexTOBulkDecrement.class);

	/**
	 * Expects an /Order/Extn element on the input, because only its first match is read for the
	 * flag and nodes. Returns the input document as given; the changes reach bulk orders only
	 * through the service calls at the end.
	 */
	public Document bulkDecrement(YFSEnvironment env, Document inxml) throws Exception {
		log.beginTimer("Starting bulkDecrement");

		String toOrderNo;
		String toOrderType;

		YFCDocument inDoc = YFCDocument.getDocumentFor(inxml);
		YFCElement inEle = inDoc.getDocumentElement();
		log.debug("MexTODecrement:: Input XML to bulkDecrement(): " + inDoc );
		
		toOrderNo = inEle.getAttribute("OrderNo");
		
		toOrderType = inEle.getAttribute("OrderType");
		// Defaulting to an empty string lets the equals check below run without a null value; an
		// order with no OrderType simply fails that check.
		if (toOrderType == null) {
			toOrderType = "";
		}
		log.debug("Transfer Order toOrderType: " + toOrderType);

		YFCNodeList<YFCElement> confirmTOEleList = YXPath.getYFCNodeList("/Order/Extn",inEle);
		
		YFCElement confirmTOExtnEle = confirmTOEleList.item(0);
		String sExtnBulkDecrementFlag = confirmTOExtnEle.getAttribute("ExtnBulkDecrementFlag");
		log.debug("Transfer Order ExtnBulkDecrementFlag: " + sExtnBulkDecrementFlag);
		
		sExtnShipNode = confirmTOExtnEle.getAttribute("ExtnShipNode");
		sExtnRecNode = confirmTOExtnEle.getAttribute("ExtnReceivingNode");
		
		log.debug("Transfer Order ExtnShipNode: " + sExtnShipNode);

		if (sExtnBulkDecrementFlag == null) {
			sExtnBulkDecrementFlag = "";
		}

		HashMap<String, YFCDocument> BulkReductionOPXml = new HashMap<String, YFCDocument>();
		HashMap<String, YFCElement> bulkLineEleMap = new HashMap<String, YFCElement>();
		// The flag is compared ignoring case, while the order type must equal BASIC_TRSFR exactly.
		// When either test fails, both maps stay empty and no service call is made.
		if (sExtnBulkDecrementFlag.equalsIgnoreCase("Y") && toOrderType.equals("BASIC_TRSFR")) {

			log.debug("Basic Transfer Order and ExtnBulkDecrementFlag is True, Proceed Bulk Decrement");

			//Proceed further for Bulk Reduction
			YFCNodeList<YFCElement> orderLineEleList = null;
			orderLineEleList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine",inEle);
			for (YFCElement orderLineEle : orderLineEleList) {
				
				log.debug("Transfer OrderLine Element: " + orderLineEle);
				String sOrdQty = orderLineEle.getAttribute("OrderedQty");

				log.debug("Source Line identified. Will proceed to look for Bulk Orders. PL#: " + orderLineEle);

				// Quantities are rounded to whole units, so "4.00" becomes 4 and "2.5" becomes 3.
				int sTotOrdQty = Math.round(Float.parseFloat(sOrdQty));
				
				YFCElement itemEle = orderLineEle.getChildElement("Item");
				String sItemID= itemEle.getAttribute("ItemID");
				log.debug("OrderLine/Item/ItemID: " + sItemID);
				
				// An item such as "BP_123" is searched, matched and written into the changeOrder
				// as "123".
				if (sItemID.startsWith("BP_")) {
					sItemID = sItemID.substring("BP_".length());
				}
				
				log.debug("New ItemID: " + sItemID);
				
				// Call getOrderLineList API to get the Orderline information
				YFCDocument outGetOrderLineListDoc = callGetOrderLineListAPI(env, sItemID);
				YFCElement outGetOrdLineListEle = outGetOrderLineListDoc.getDocumentElement();

				YFCNodeList<YFCElement> outGetOrdLineList = null;
				outGetOrdLineList = YXPath.getYFCNodeList("/OrderLineList/OrderLine", outGetOrdLineListEle);

				for (YFCElement outGetOrdLine : outGetOrdLineList) {
					log.debug("getOrderLineList - OrderLine: " + outGetOrdLine);
					YFCElement eleItem = outGetOrdLine.getChildElement("ItemDetails");
					String sOutGetOrdLineListItemID = eleItem.getAttribute("ItemID");
					YFCElement eleOrder = outGetOrdLine.getChildElement("Order");
					
					// Only returned lines whose item equals the transfer item, ignoring case, are
					// decremented.
					if (sOutGetOrdLineListItemID.equalsIgnoreCase(sItemID)) {
						String bulkLineQty = outGetOrdLine.getAttribute("OrderedQty");
						String bulkDocType = eleOrder.getAttribute("DocumentType");
						String bulkLineOHK = eleOrder.getAttribute("OrderHeaderKey");
						String bulkLineOrderNo = eleOrder.getAttribute("OrderNo");
						String bulkEntCode = eleOrder.getAttribute("EnterpriseCode");
						String bulkLinePrimeLineNo = outGetOrdLine.getAttribute("PrimeLineNo");
						String bulkLineSubLineNo = outGetOrdLine.getAttribute("SubLineNo");
						
						log.debug("getOrderLineList - OrderHeaderKey: " + bulkLineOHK + " - OrderNo: " + bulkLineOrderNo + " - PL#: "
								+ bulkLinePrimeLineNo + " - OrderedQuantity: " + bulkLineQty);

						// A bulk line is identified by header key, prime line and sub line
						// together, so lines of one bulk order stay distinct.
						String bulkLineKey = bulkLineOHK + "|" + bulkLinePrimeLineNo + "|" + bulkLineSubLineNo;
						YFCElement existingLineEle = bulkLineEleMap.get(bulkLineKey);
						int newQty = 0;
						// A bulk line already touched by an earlier transfer line starts from its
						// decremented quantity rather than the queried OrderedQty.
						newQty = Math.round(Float.parseFloat(existingLineEle != null ? existingLineEle.getAttribute("OrderedQty") : bulkLineQty));

						// The transfer quantity is spent against the bulk line. Bulk 10 against
						// transfer 4 leaves the bulk line at 6 and nothing outstanding. Bulk 3
						// against transfer 4 sets the bulk line to 0 and carries 1 to the next
						// matching line.
						if (newQty >= sTotOrdQty) {
							newQty = newQty - sTotOrdQty;
							sTotOrdQty = 0;
						} else {
							sTotOrdQty = sTotOrdQty - newQty;
							newQty = 0;
						}
						
						log.debug("New Qty for Bulk Order Line: " + newQty);
						log.debug("Balance undecremented quantity on TO: " + sTotOrdQty);
						
						// Prepare the changeOrder Input XML to make bulk decrement
						log.debug("***************Prepare changeOrder Input XML***************");
						// The stored element sits inside a document already in the order map, so
						// updating it here changes what is later sent.
						if (existingLineEle != null) {
							existingLineEle.setAttribute("OrderedQty", newQty);
						}
						else if(!BulkReductionOPXml.containsKey(bulkLineOrderNo.trim())) {
							// The first line seen for a bulk order creates that order's
							// changeOrder header, copying identifiers and buyer data from the
							// queried line's Order element.
							YFCDocument changeOrdDoc = YFCDocument.createDocument("Order");
							YFCElement changeOrdEle = changeOrdDoc.getDocumentElement();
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
							ordLineEle.setAttribute("OrderedQty", newQty);
							ordLineEle.setAttribute("ShipNode", outGetOrdLine.getAttribute("ShipNode"));

							YFCElement ordLineItemEle = ordLineEle.createChild("Item");
							ordLineItemEle.setAttribute("ItemID", sItemID);
							
							BulkReductionOPXml.put(bulkLineOrderNo.trim(), changeOrdDoc);
							bulkLineEleMap.put(bulkLineKey, ordLineEle);
						}
						else if(BulkReductionOPXml.containsKey(bulkLineOrderNo)) {
							// Further lines for an already started bulk order are appended to the
							// same OrderLines element.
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
							bulkLineEleMap.put(bulkLineKey, ordLineEle);
						}
					}
					// This leaves only the bulk line loop, and the next transfer line is still
					// processed. If the bulk lines run out first, the remaining transfer quantity
					// is dropped without an error.
					if(sTotOrdQty == 0) {
						break;
					}
						
				}
			}
		} else {
			log.debug("Order Type not Basic Transfer or ExtnBulkDecrementFlag is N. Not looking for Bulk Orders.");
		}
		
		// The service is invoked once per bulk order; HashMap gives no fixed order between bulk
		// orders.
		Collection<YFCDocument> bulkXml = BulkReductionOPXml.values();
		Iterator<YFCDocument> it  = bulkXml.iterator();
		while(it.hasNext()) {
			YFCDocument changeOrdDoc = it.next();
			CommonUtil.invokeService(env, serviceName, changeOrdDoc.getDocument());
		}
		
		log.endTimer("Ending bulkDecrement");
		return inxml;
	}

	/**
	 * Queries order lines below status 9000 with document type 0001 and the fixed enterprise. The
	 * order must carry ExtnBulkInd Y, and the item must match the given ID. LatestFirst N asks for
	 * oldest first, which sets the order in which bulk lines are consumed.
	 */
	private YFCDocument callGetOrderLineListAPI(YFSEnvironment env, String sItemID) throws SAXException, IOException {
		// Prepare getOrderLineList Input XML
		log.debug("***************Prepare getOrderLineList Input XML***************");
		YFCDocument getOrderLineListDoc = YFCDocument.createDocument("OrderLine");
		YFCElement getOrderLineListEle = getOrderLineListDoc.getDocumentElement();
		getOrderLineListEle.setAttribute("LatestFirst", "N");
		getOrderLineListEle.setAttribute("Status", "9000");
		getOrderLineListEle.setAttribute("StatusQryType", "LT");
			
		YFCElement ordEle = getOrderLineListEle.createChild("Order");
		ordEle.setAttribute("DocumentType", "0001");
		ordEle.setAttribute("EnterpriseCode", "FENLATIA_MEX_ENT");

		YFCElement ordLineItemEle = getOrderLineListEle.createChild("Item");
		ordLineItemEle.setAttribute("ItemID", sItemID);

		YFCElement ordExtnEle = ordEle.createChild("Extn");
		ordExtnEle.setAttribute("ExtnBulkInd", "Y");
			

		log.debug("Input for getOrderLineList: " + getOrderLineListEle);

		// Prepare getOrderLineList Template XML
		log.debug("***************Prepare getOrderLineList Template XML***************");
		// The output template limits the result to the line and order attributes that
		// bulkDecrement reads or copies into changeOrder.
		String sdgetOrdLineListTemp = "<OrderLineList><OrderLine OrderedQty='' PrimeLineNo='' SubLineNo='' ShipNode='' Status='' MinLineStatus='' MaxLineStatus=''>"
				+ "<ItemDetails ItemID='' /><Order DocumentType='' OrderHeaderKey='' OrderNo='' EnterpriseCode='' PrimeLineNo='' SubLineNo='' BuyerOrganizationCode='' BillToID='' CustomerPONo='' OrderDate=''/></OrderLine></OrderLineList>";

		log.debug("Template XML for getOrderLineList:" + sdgetOrdLineListTemp);
		YFCDocument dgetOrdLineListTemp = YFCDocument.parse(sdgetOrdLineListTemp);
		Document getOrdLineListTemp = dgetOrdLineListTemp.getDocument();

		// Call getOrderLineList API
		Document outGetOrderLineListDoc = CommonUtil.invokeAPI(env,	getOrdLineListTemp,	"getOrderLineList",	getOrderLineListDoc.getDocument());
		YFCDocument outDoc = YFCDocument.getDocumentFor(outGetOrderLineListDoc);
		log.debug("Output for getOrderLineList: " + outDoc);
		
		return outDoc;
	}

	protected Properties props = new Properties();
	private String sExtnShipNode;
	private String sExtnRecNode;
	private static String serviceName = "ECommBulkDecrementService";
	
	/**
	 * A null argument keeps the current properties. A non-empty SERVICE_NAME overrides the default
	 * service. serviceName is static, so the value set here is shared by every instance.
	 */
	@Override
	public void setProperties(Properties properties) {
		if (properties != null) {
			this.props = properties;
		}
		log.debug("PROPERTIES - " + this.props);

		String tmpStr = this.props.getProperty("SERVICE_NAME");
		if (tmpStr != null && tmpStr.length() > 0) {
			this.serviceName = tmpStr;
		}
		log.debug("Service Name - " + this.serviceName);
	}
	
}
