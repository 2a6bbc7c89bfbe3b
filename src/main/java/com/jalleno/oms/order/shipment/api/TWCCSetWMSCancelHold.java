/*
 * Handles an incoming cancel message for an order release by checking the order's WMS cancel holds
 * and then taking one of two paths. setWMSCancelHold first calls getOrderListOP to fetch the order
 * key and hold types, stores the key in the shared OrderHeaderKey field and in the input, and then
 * lets determineHoldStatus set three boolean fields from the holds. If a TWCC_WMS_CANCEL_REQ hold
 * exists, it resolves that hold when its status is 1100 and calls changeRelease with the message
 * at once. Otherwise it adds a TWCC_WMS_CANCEL_HOLD hold when none is active, moves the cancelled
 * lines to status 3300.500, and stores the message through TWCCInsertCancelMsg.
 */
package com.jalleno.oms.order.shipment.api;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCBaseApi;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCSetWMSCancelHold {
	
	private static final YFCLogCategory logger = YFCLogCategory.instance(TWCCSetWMSCancelHold.class);
	/**
	 * Log levels are read once when the instance is created, so later level changes do not affect
	 * this instance.
	 */
	private boolean isDebugEnabled = logger.isDebugEnabled();
	private boolean isVerboseEnabled = logger.isVerboseEnabled();
	/**
	 * Set by determineHoldStatus when a TWCC_WMS_CANCEL_HOLD hold has a status other than 1300,
	 * which stops that hold from being added again; all three flags are only ever set to true.
	 */
	private boolean WMSCancelHoldExistFlag = false;
	/**
	 * Set when the TWCC_WMS_CANCEL_REQ hold is at status 1100, which makes setWMSCancelHold move
	 * it to 1300.
	 */
	boolean resolveWMSReqCancelHold = false;
	/**
	 * Set when any TWCC_WMS_CANCEL_REQ hold is present; it selects the direct changeRelease path.
	 */
	private boolean didWMSReqCancelHoldPreviouslyExist = false;
	/**
	 * Set from the getOrderList output and read by moveOrderToPendingWMSCancel, which therefore
	 * depends on setWMSCancelHold running first.
	 */
	private String OrderHeaderKey = null;
	
	public Document setWMSCancelHold(YFSEnvironment env,Document inDoc){
		
		logger.beginTimer("Inside TWCCInsertCancelMessage :: setWMSCancelHold :: Start");
		
		if(isDebugEnabled){
			logger.debug(" Inside setWMSCancelHold method");
		}
		
		if(isVerboseEnabled){
			logger.debug("Input received to  setWMSCancelHold  "+XMLUtil.getXMLString(inDoc));
		}
		
			
		Document orderListOpDoc = getOrderListOP(env,inDoc);
		// Only the first Order in the list is used when the lookup criteria match several orders.
		Element orderElement=(Element) orderListOpDoc.getElementsByTagName("Order").item(0);
		
		if (orderElement != null) {
			OrderHeaderKey = orderElement.getAttribute("OrderHeaderKey");
		}
		
		// DOM getAttribute returns an empty string for a missing attribute, so this check fires
		// only when no Order came back and the field still holds its initial null.
		if (OrderHeaderKey == null) {
			
			YFSException ex = new YFSException();
			ex.setErrorCode("WMS_CANCEL_PROCESSING_MISSING_DATA_EXCEPTION");
			ex.setErrorDescription("TWCCSetWMSCancelHold :: Could not find Order No. for cancel message "+ XMLUtil.getXMLString(inDoc));
			throw ex;
		}
		
		// Writing the found key into the message lets changeRelease and the stored message
		// identify the order even when the input carried only OrderNo.
		inDoc.getDocumentElement().setAttribute("OrderHeaderKey", OrderHeaderKey);
		
		determineHoldStatus(orderListOpDoc);
		
		if (isDebugEnabled) {
			logger.debug("Flag  WMSCancelHoldExistFlag is : " + WMSCancelHoldExistFlag);
			logger.debug("Flag resolveWMSReqCancelHold  is :"+resolveWMSReqCancelHold);
			logger.debug("Flag didWMSReqCancelHoldPreviouslyExist  is :"+didWMSReqCancelHoldPreviouslyExist);
		}
		if(didWMSReqCancelHoldPreviouslyExist){
			if(isVerboseEnabled){
				logger.verbose("didWMSReqCancelHoldPreviouslyExist = true");
			}
			
			if(resolveWMSReqCancelHold){
				if(isVerboseEnabled){
					logger.verbose("resolveWMSReqCancelHold = true. Invoking setNewHoldStatus method to resolve the Hold...");
				}
				// The request hold is resolved only when it was still at status 1100, but
				// changeRelease below is called in either case.
				setNewHoldStatus(env,OrderHeaderKey,"TWCC_WMS_CANCEL_REQ","1300");
			}
			
			if(isDebugEnabled){
				logger.debug("Invoking changeRelease API");
			}
			
			if(isVerboseEnabled){
				logger.debug("Calling changeRelease API with input "+XMLUtil.getXMLString(inDoc));
			}
			
			CommonUtil.invokeAPI(env, "changeRelease", inDoc);
			
			
			if (isDebugEnabled) {
				logger.debug("Returning from setWMSCancelHold method"	+"...output = " + XMLUtil.getXMLString(inDoc));
			}
			
			
			return inDoc;
		}else{
			if(isVerboseEnabled){
				logger.verbose("didWMSReqCancelHoldPreviouslyExist = false");
			}
			
			if(!WMSCancelHoldExistFlag){
				
				// A new TWCC_WMS_CANCEL_HOLD at status 1100 is added only when no such hold with a
				// status other than 1300 exists, so an active hold is not duplicated.
				setNewHoldStatus(env,OrderHeaderKey,"TWCC_WMS_CANCEL_HOLD","1100");
			}
			
			// The status move and the message insert run whether or not a new hold was just added.
			moveOrderToPendingWMSCancel(env,inDoc);
			
			if(isVerboseEnabled){
				logger.debug(" Calling TWCCInsertCancelMsg Service with input "+XMLUtil.getXMLString(inDoc));
			}
			/**
			 * Calling TWCCInsertCancelMsg service to store the cancel message.
			 */
			CommonUtil.invokeService(env, "TWCCInsertCancelMsg", inDoc);
			
			if (isDebugEnabled) {
				logger.debug("Returning from setWMSCancelHold method"	+"...output = " + XMLUtil.getXMLString(inDoc));
			}
			
			return inDoc;
		}
		
	}

	/**
	 * Sends changeOrder with a single OrderHoldType carrying the given type and status and an
	 * empty reason, with Override set to Y.
	 */
	private void setNewHoldStatus(YFSEnvironment env,String orderHeaderKey,String HoldType,String Status) {
		
		if(isDebugEnabled){
			logger.debug(" Inside setNewHoldStatus Method");
		}
		
		Document changeOrderDoc = XMLUtil.createDocument("Order");
		Element changeOrderEle = changeOrderDoc.getDocumentElement();
		changeOrderEle.setAttribute("OrderHeaderKey", orderHeaderKey);
		changeOrderEle.setAttribute("Override", "Y");
		Element orderHoldTypes = changeOrderDoc.createElement("OrderHoldTypes");
		Element orderHoldType = changeOrderDoc.createElement("OrderHoldType");
		orderHoldType.setAttribute("HoldType",HoldType);
		orderHoldType.setAttribute("Status", Status);
		orderHoldType.setAttribute("ReasonText", "");
		orderHoldTypes.appendChild(orderHoldType);
		changeOrderEle.appendChild(orderHoldTypes);
		if(isVerboseEnabled)
		{
			logger
					.verbose("Change Order  Template I/P  "
							+ XMLUtil.getXMLString(changeOrderDoc));

			logger.verbose("Invoking changeOrder api...");
		}
		
		CommonUtil.invokeAPI(env, "changeOrder", changeOrderDoc);

		
	}

	private void moveOrderToPendingWMSCancel(YFSEnvironment env,Document cancelDoc) {
		if (isVerboseEnabled)
			logger.verbose("Inside moveOrderToPendingWMSCancel method .. Input = "
					+ XMLUtil.getXMLString(cancelDoc));

		Element cancelDocElement = cancelDoc.getDocumentElement();
		Document changeOrderStatusInputDoc = XMLUtil
				.createDocument("OrderStatusChange");
		Element cosInputRoot = changeOrderStatusInputDoc.getDocumentElement();
		// Takes the key from the field set by setWMSCancelHold rather than from the document
		// passed in.
		cosInputRoot.setAttribute("OrderHeaderKey", OrderHeaderKey);
		cosInputRoot.setAttribute("TransactionId",
				"TWCC_UPDATE_WMS_STATUS.0001.ex");
		
		Element cosInputOrderLines = changeOrderStatusInputDoc
				.createElement("OrderLines");
		// getElementsByTagName matches OrderLine elements at any depth below the root; with none,
		// an empty OrderLines element is still sent.
		NodeList orderLineList = cancelDocElement.getElementsByTagName("OrderLine");
		if (isVerboseEnabled) {
			logger.verbose("Iterating OrderLine with the list of size "
					+ orderLineList.getLength());
		}
		if (orderLineList != null && orderLineList.getLength() > 0) {

			for (int count = 0; count < orderLineList.getLength(); count++) {

				Element cosInputOrderLine = null;
				Element orderLine = (Element) orderLineList.item(count);
				cosInputOrderLine = changeOrderStatusInputDoc
						.createElement("OrderLine");
				cosInputOrderLine.setAttribute("OrderLineKey",
						orderLine.getAttribute("OrderLineKey"));
				cosInputOrderLine.setAttribute("BaseDropStatus", "3300.500");
				// Cancel quantities arrive as negative changes; stripping the minus sign turns
				// "-2" into "2".
				cosInputOrderLine.setAttribute("Quantity", orderLine
						.getAttribute("ChangeInQuantity").replace("-", ""));
				cosInputOrderLine.setAttribute("PrimeLineNo", orderLine
						.getAttribute("PrimeLineNo"));
				cosInputOrderLine.setAttribute("SubLineNo", orderLine
						.getAttribute("SubLineNo"));
				// Every line gets the release number and key from the message root, so one message
				// is handled as covering a single release.
				cosInputOrderLine.setAttribute("ReleaseNo", cancelDocElement.getAttribute("ReleaseNo"));
				cosInputOrderLine.setAttribute("OrderReleaseKey", cancelDocElement.getAttribute("OrderReleaseKey"));
				cosInputOrderLines.appendChild(cosInputOrderLine);

			}
		}
		cosInputRoot.appendChild(cosInputOrderLines);
		if (isDebugEnabled) {
			logger.verbose("Invoking changeOrderStatus API with the above input and returning...");
		}

		if (isVerboseEnabled) {
			logger.debug("changeOrderStatus input: "
					+ XMLUtil.getXMLString(changeOrderStatusInputDoc));
		}
		TWCCBaseApi.invokeAPI(env, "changeOrderStatus",
				changeOrderStatusInputDoc);
		if (isVerboseEnabled)
			logger.verbose("Returning from moveOrderToPendingWMSCancel method ...");
	}
	
	public Document getOrderListOP(YFSEnvironment env, Document inDoc)
	{
		if(isDebugEnabled)
			logger.verbose("Inside  getOrderListOP ...");
		
		Element inDocElement = inDoc.getDocumentElement();
		// Lookup criteria are copied from the cancel message; missing attributes are sent as empty
		// strings.
		Document orderDoc = XMLUtil.createDocument("Order");
		Element orderDocElement = orderDoc.getDocumentElement();
		
		orderDocElement.setAttribute("OrderNo", inDocElement.getAttribute("OrderNo"));
		
		orderDocElement.setAttribute("OrderHeaderKey",inDocElement.getAttribute("OrderHeaderKey"));
		orderDocElement.setAttribute("EnterpriseCode", inDocElement.getAttribute("EnterpriseCode"));
		orderDocElement.setAttribute("SellerOrganizationCode", inDocElement.getAttribute("SellerOrganizationCode"));
		orderDocElement.setAttribute("DocumentType", inDocElement.getAttribute("DocumentType"));
		
		// The output template limits getOrderList to each order's OrderHeaderKey and its hold
		// types and statuses, which are the only values setWMSCancelHold and determineHoldStatus
		// read.
		YFCDocument OrderList = YFCDocument.createDocument("OrderList");
		YFCElement Order = OrderList.getDocumentElement().createChild("Order");
		Order.setAttribute("OrderHeaderKey", "");
		YFCElement OrderHoldTypes = Order.createChild("OrderHoldTypes");
		YFCElement OrderHoldType = OrderHoldTypes.createChild("OrderHoldType");
		OrderHoldType.setAttribute("HoldType", "");
		OrderHoldType.setAttribute("Status", "");

		if (isVerboseEnabled)
			logger.debug("getOrderList Template  :::" + XMLUtil.getXMLString(OrderList.getDocument()));

		if (isVerboseEnabled)
			logger.debug("getOrderList Input   :::" + XMLUtil.getXMLString(orderDoc));
		
		env.setApiTemplate("getOrderList", OrderList.getDocument());
		
		Document orderListOpDoc = CommonUtil.invokeAPI(env, "getOrderList", orderDoc);
		
		// Cleared right after the call so the template does not carry over to other getOrderList
		// calls made with the same environment.
		env.clearApiTemplate("getOrderList");

		if (isVerboseEnabled) {
			logger.verbose("getOrderList Output   :::" + XMLUtil.getXMLString(orderListOpDoc));
			logger.verbose("Returning from getOrderListOP....");
		}
	
	 return orderListOpDoc;
	}
	
	public void determineHoldStatus(Document inDoc){
		if (isVerboseEnabled) {
			logger.verbose("Inside determineHoldStatus. Input = "
					+ XMLUtil.getXMLString(inDoc));
		}

		// Holds of every Order in the output are scanned, not only the first. For example, a
		// TWCC_WMS_CANCEL_REQ hold at 1100 sets both request flags, while a TWCC_WMS_CANCEL_HOLD
		// at 1300 leaves WMSCancelHoldExistFlag false.
		NodeList nlOrdHoldList = inDoc.getElementsByTagName("OrderHoldType");

		for (int count = 0; count < nlOrdHoldList.getLength(); count++) {

			Element orderHoldNode = (Element) nlOrdHoldList.item(count);
			String holdType = orderHoldNode.getAttribute("HoldType");
			String status = orderHoldNode.getAttribute("Status");

			if (holdType != null && holdType.equals("TWCC_WMS_CANCEL_REQ")) {

				didWMSReqCancelHoldPreviouslyExist = true;

				if ("1100".equals(status)) {
					resolveWMSReqCancelHold = true;
				}	
				
			} else if (holdType != null && holdType.equals("TWCC_WMS_CANCEL_HOLD")) {
				
				if (status != null && !status.equals("1300")) {
					WMSCancelHoldExistFlag = true;
				}

			}
		}

		if (isVerboseEnabled) {
			logger.verbose("Returning from determineHoldStatus method.");
		}
	}

}
