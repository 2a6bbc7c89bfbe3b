/*
 * Changes the status of the sequence-2 RPK lines on transfer orders after a receipt arrives for
 * their sequence-1 lines. For each receipt line, the order is fetched with getOrderDetails and
 * cached by order number. The matching order line is found by PrimeLineNo, and qualifying lines
 * add the sequence-2, non-bundle-parent lines of the same RPK set to a per-order OrderStatusChange
 * document. Once every receipt line is processed, changeOrderStatus is called once per collected
 * order. Instance fields carry state between methods: setOrderDetailsFromMap sets orderEle, which
 * the main loop then reads.
 */
package com.fenlatia.sterling.enterprise.oms.receipt.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;

public class FenlatiaIBTORpkChangeStatusOnReceipt extends FenlatiaBaseCustomAPI{

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaIBTOReceiveOrderOnSuccess.class);
	/**
	 * Defaults for the status-change transaction and the two base drop statuses; setProperties
	 * replaces each one only when its property is present and non-empty.
	 */
	String transactionId = "RPK_STATUS_CHANGER.0006.ex";
	String baseStatusTC = "1100.0100.0100";
	String baseStatusTCT = "1100.0300.0100";
	static String RECEIVED_STATUS = "3900";

	Properties props;
	// Input 
	String documentType;
	String orderNo;
	String shipNode;
	String entCode;
	
	// State
	HashMap<String, YFCElement> orderDetailsMap =  new HashMap<String, YFCElement>();
	YFCDocument orderDoc;
	YFCElement orderEle;
	YFCDocument inDoc;
	YFCElement inEle;
	
	// Output
	HashMap<String, YFCDocument> changeOrderStatusMap = new HashMap<String, YFCDocument>();
	
	public Document changeStatusOfRpkLines(YFSEnvironment env, Document docInXML)  throws Exception {
		log.beginTimer("changeStatusOfRpkLines");
		
		//to skip re-entrancy
		Object obj = env.getTxnObject("RPK_RECEIVE_ORDER_TO");
		if(obj != null){
			log.debug ("Nested invocation. Exiting.");
			return docInXML;
		}
		else{
			env.setTxnObject("RPK_RECEIVE_ORDER_TO", "RPK_RECEIVE_ORDER_TO");
		}
		
		//Get input
		inDoc = YFCDocument.getDocumentFor(docInXML);
		inEle=inDoc.getDocumentElement();
		log.debug("::Input xml for changeStatusOfRpkLines is::"+ inEle);
		documentType = inEle.getAttribute("DocumentType");
		entCode = inEle.getAttribute("EnterpriseCode");
		shipNode = inEle.getAttribute("ShipNode");

		boolean invokeApis = false;
		YFCNodeList<YFCElement> receiptLines = YXPath.getYFCNodeList("/Receipt/ReceiptLines/ReceiptLine", inEle);

		for (YFCElement receiptLine : receiptLines) {
			log.debug("Processing Receipt Line: " + receiptLine);
			
			String primeLineNo = receiptLine.getAttribute("PrimeLineNo");
			log.debug("Processing Line with PL#: " + primeLineNo);
			
			orderNo = receiptLine.getAttribute("OrderNo");
			log.debug("Invoking getOrderDetails: " + orderNo);

			// Leaves the order for orderNo in orderEle, which the XPath on the next lines depends
			// on.
			setOrderDetailsFromMap(env, orderNo);

			YFCElement orderLine = YXPath.getYFCElement("/Order/OrderLines/OrderLine[@PrimeLineNo='"+primeLineNo+"']", orderEle);

			YFCElement orderLineExtn = orderLine.getChildElement("Extn");			

			String rpkSeqNo = orderLineExtn.getAttribute("ExtnRpkSeqNo");
			String rpkSetNo = orderLineExtn.getAttribute("ExtnRpkSetNo");
			// Prefixing with "" turns a missing attribute into the text "null", so the equals
			// checks below do not throw.
			String orderType = ""+orderEle.getAttribute("OrderType");
			String woType = "" + orderEle.getChildElement("Extn").getAttribute("ExtnWorkOrderType");

			// Only sequence-1 lines qualify, on TRSFR_CONV orders or on TRSFR_CONV_TRSFR orders
			// whose work order type is REWORK or KITTING.
			if((orderType.equals("TRSFR_CONV") && rpkSeqNo.equals("1")) 
					|| (woType.equals("REWORK") && orderType.equals("TRSFR_CONV_TRSFR") && rpkSeqNo.equals("1"))
					|| ((woType.equals("KITTING") && orderType.equals("TRSFR_CONV_TRSFR") && rpkSeqNo.equals("1")))
					){
				prepareXML(receiptLine, orderLine, orderType, woType, rpkSetNo, orderNo);
			}
		}

		// Each order in the map gets one changeOrderStatus call; HashMap gives no fixed order
		// across orders.
		Set<String> keySet = changeOrderStatusMap.keySet();

		Iterator<String> keys = keySet.iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			YFCDocument doc = changeOrderStatusMap.get(key);
			log.debug("Invoking changeOrderStatus for Order: " + key);
			log.debug("Input is: " + doc);
			FenlatiaCommonUtil.invokeAPI(env, "changeOrderStatus", doc.getDocument());
		}
		
		log.endTimer("changeStatusOfRpkLines");
		return docInXML;
	}

	/**
	 * Creates the order's status-change header on first use, picking BaseDropStatus by order type
	 * (TRSFR_CONV uses baseStatusTC, all other qualifying types use baseStatusTCT). Then it
	 * appends the sequence-2 lines of the given RPK set.
	 */
	private void prepareXML(YFCElement receiptLine, YFCElement orderLine, String orderType, String woType, String rpkSetNo, String orderNo) throws Exception {
		
		log.debug("Preparing XML for Order#: " + orderNo);
		YFCElement chgOrdStatusEle;

		orderEle = orderDetailsMap.get(orderNo);
			
		YFCDocument chgOrdStatusDoc = changeOrderStatusMap.get(orderNo);
		if(chgOrdStatusDoc == null){
			chgOrdStatusDoc = YFCDocument.getDocumentFor("<OrderStatusChange TransactionId='"+transactionId+"'><OrderLines/></OrderStatusChange>");
			chgOrdStatusEle = chgOrdStatusDoc.getDocumentElement();
			chgOrdStatusEle.setAttribute("DocumentType", documentType);
			chgOrdStatusEle.setAttribute("EnterpriseCode", entCode);
			chgOrdStatusEle.setAttribute("OrderNo", orderNo);
			if(orderType.equals("TRSFR_CONV")){
				chgOrdStatusEle.setAttribute("BaseDropStatus", baseStatusTC);
			}
			else{
				chgOrdStatusEle.setAttribute("BaseDropStatus", baseStatusTCT);
			}
			changeOrderStatusMap.put(orderNo, chgOrdStatusDoc);
		}
		else{
			chgOrdStatusEle = chgOrdStatusDoc.getDocumentElement();
		}

		YFCNodeList<YFCElement> bundleLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSeqNo='2' and @ExtnRpkSetNo='"+rpkSetNo+"']]", orderEle);
		YFCElement coslinesEle = chgOrdStatusEle.getChildElement("OrderLines");

		for (YFCElement bundleLine : bundleLines) {
			
			String isBP = bundleLine.getAttribute("IsBundleParent");
			// Bundle parents are skipped, so only component or standalone lines are listed for the
			// status change.
			if(isBP != null && isBP.equals("Y")){continue;}

			// Looks the line up in the document being built, so two receipt lines from the same
			// RPK set add each sequence-2 line only once.
			YFCElement coslineEle = YXPath.getYFCElement("OrderLine[@PrimeLineNo='"+bundleLine.getAttribute("PrimeLineNo")+"']", coslinesEle);

			if(coslineEle == null){
				coslineEle = coslinesEle.createChild("OrderLine");
				coslineEle.setAttribute("PrimeLineNo", bundleLine.getAttribute("PrimeLineNo"));
				coslineEle.setAttribute("SubLineNo", bundleLine.getAttribute("SubLineNo"));
				// Asks changeOrderStatus to move all quantity available in the drop status instead
				// of a stated Quantity.
				coslineEle.setAttribute("ChangeForAllAvailableQty", "Y");
			}
		}
	}

	/**
	 * A null argument keeps the previous props. For example, TRANSACTION_ID set to an empty string
	 * leaves transactionId at its default.
	 */
	@Override
	public void setProperties(Properties properties) {
		if (null != properties) {
			props = properties;
		}
		log.debug("PROPERTIES - " + props);
		String tmp = props.getProperty("TRANSACTION_ID");
		if (tmp != null && tmp.length() > 0) {
			transactionId = tmp;
		}
		log.debug("transactionId - " + transactionId);
		
		tmp = props.getProperty("BASE_DROP_STATUS_CT");
		if (tmp != null && tmp.length() > 0) {
			baseStatusTC = tmp;
		}
		log.debug("baseStatus1 - " + baseStatusTC);
		tmp = props.getProperty("BASE_DROP_STATUS_TCT");
		if (tmp != null && tmp.length() > 0) {
			baseStatusTCT = tmp;
		}
		log.debug("baseStatusTCT - " + baseStatusTCT);

	}
	
	/**
	 * Fills orderEle from the cache, or calls getOrderDetails through FenlatiaCommonUtil.invokeAPI
	 * on a miss and caches the result under orderNo.
	 */
	private void setOrderDetailsFromMap(YFSEnvironment env, String orderNo){
		
		orderEle = orderDetailsMap.get(orderNo);

		if(orderEle == null){
	
			YFCDocument odoc = YFCDocument.createDocument("Order");
			YFCElement oele = odoc.getDocumentElement();
			oele.setAttribute("OrderNo", orderNo);
			oele.setAttribute("EnterpriseCode", entCode);
			oele.setAttribute("DocumentType", documentType);	
	
			orderDoc = YFCDocument.getDocumentFor(FenlatiaCommonUtil.invokeAPI(env,"getOrderDetails.0006.Repackage","getOrderDetails",odoc.getDocument()));
			orderEle = orderDoc.getDocumentElement();

			log.debug("Obtained Output of getOrderDetails: "+orderEle);
			
			orderDetailsMap.put(orderNo, orderEle);
		}
	}
	
	/**
	 * Sums StatusQty of RECEIVED_STATUS OrderStatus entries under the bundle-parent lines of the
	 * set's sequence-1 lines in orderEle. For example, entries of 2 and 3 give 5.0.
	 */
	private Float computeNetReceivedQty(String rpkSetNo, String orderType, String woType) throws Exception{
		
		YFCNodeList<YFCElement> bundleLines = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine[Extn[@ExtnRpkSeqNo='1' and @ExtnRpkSetNo='"+rpkSetNo+"']", orderEle);
		Float rcdQty = 0.0f;

		for (YFCElement bundleLine : bundleLines) {
			
			String isBP = bundleLine.getAttribute("IsBundleParent");
			if(isBP != null && isBP.equals("Y")){
				
				YFCNodeList<YFCElement> statusLines = bundleLine.getElementsByTagName("OrderStatus");
				for (YFCElement statusLine : statusLines) {
					if(statusLine.getAttribute("Status").equals(RECEIVED_STATUS)){
						rcdQty += Float.parseFloat(statusLine.getAttribute("StatusQty"));
					}
				}
			
			}
		}

		log.debug("Total Received Qty: "+rcdQty);
		return rcdQty;
		
	}

}
