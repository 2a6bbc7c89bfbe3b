/*
 * Resolves the Partial_Avail_Hold_D hold on an order and lets the order move on once no
 * OrderStatus entry has positive quantity in status 1300. It acts only when the order is not
 * cancelled and carries that hold in status "1100". It then calls changeOrder to set the hold to
 * "1300". Next it resolves the order's open ORDER_BACKORDERED and PartialInventory inbox
 * exceptions in one resolveException call. Last, it calls releaseOrder if shouldOrderBeReleased
 * finds existing releases. The input document is returned unchanged on every path.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCCheckAndResolvePartAvailHold implements YIFCustomApi {
	private static YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCheckAndResolvePartAvailHold.class);
	
public Document checkAndResolvePartAvailHold (YFSEnvironment env, Document inXML) throws Exception{
		LOGGER.debug("Started checkAndResolvePartAvailHold");
		
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement orderEle=inputDoc.getDocumentElement();
		String orderStatus=orderEle.getAttribute("Status");
		// Cancelled orders are returned at once, with no API call.
		if(orderStatus.equalsIgnoreCase("Cancelled")){
			return inXML;
		}
		YFCDocument getOrderDetailTemplate = YFCDocument.createDocument("Order");	
		YFCElement orderHoldTypesTemplate = getOrderDetailTemplate.getDocumentElement().createChild("OrderHoldTypes");
		orderHoldTypesTemplate.createChild("OrderHoldType");
		boolean holdTypeStatus= false;
		String holdType= "";
		if(!YFCCommon.isVoid(orderEle))
		{
			// getElementsByTagName matches OrderHoldType elements at any depth. The loop never
			// resets holdTypeStatus, so a single matching hold in status "1100" is enough,
			// whatever follows it.
			YFCNodeList<YFCElement> nlHoldTypes = inputDoc.getDocumentElement().getElementsByTagName("OrderHoldType");
			for (YFCElement ele: nlHoldTypes ){
			holdType =ele.getAttribute("HoldType");
			if("Partial_Avail_Hold_D".equalsIgnoreCase(holdType)){
				if("1100".equalsIgnoreCase(ele.getAttribute("Status")))
				{
					holdTypeStatus=true;
				}
			}
			}
		}
		// Defaults to true, so an order with no OrderStatuses element, or an empty one, still has
		// its hold resolved.
		boolean callChangeOrder= true;
		if(holdTypeStatus){
			Element orderStatuses=	XMLUtil.getChildElement(inXML.getDocumentElement(), "OrderStatuses");
			if(!YFCCommon.isVoid(orderStatuses)){
				NodeList orderStatusList=orderStatuses.getElementsByTagName("OrderStatus");
				if(!YFCCommon.isVoid(orderStatusList) && orderStatusList.getLength()>0){
					for(int i=0 ; i< orderStatusList.getLength() ; i++){
						Element ele= (Element) orderStatusList.item(i);
				if(!YFCCommon.isVoid(ele))
					{
						String orderStatus1= ele.getAttribute("Status");
						String statusQty= ele.getAttribute("StatusQty");
						if(!YFCCommon.isVoid(statusQty)){
							// Status and StatusQty are parsed as doubles. "1300.00" therefore
							// equals 1300, while a non-numeric value throws NumberFormatException
							// out of the method.
							Double statusQtyD= Double.parseDouble(statusQty.trim());
							
						if(!YFCCommon.isVoid(orderStatus1)){
							if(Double.parseDouble(orderStatus1.trim())==1300){
								// For example, entries (1100, qty 2) and (1300, qty 0) leave
								// callChangeOrder true, but (1300, qty 1) sets it false. The break
								// exits the loop at the first positive match.
								if(statusQtyD>0){
									callChangeOrder = false;
									break;
								}
							}
						}
					}
					}
				}
				}
			}
		}
		if(callChangeOrder && holdTypeStatus){
		YFCDocument resolveOrder= YFCDocument.createDocument("Order");
		resolveOrder.getDocumentElement().setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		// Override "Y" is passed to changeOrder together with the hold status change to "1300" and
		// the reason text.
		resolveOrder.getDocumentElement().setAttribute("Override", "Y");
		YFCElement orderHoldTypes= resolveOrder.getDocumentElement().createChild("OrderHoldTypes");
		YFCElement orderHoldType= orderHoldTypes.createChild("OrderHoldType");
		orderHoldType.setAttribute("HoldType", "Partial_Avail_Hold_D");
		orderHoldType.setAttribute("Status", "1300");
		orderHoldType.setAttribute("ReasonText", "Resolving the partial avilability hold since all the quantities are scheduled");
		// Read here and used later as EnterpriseCode in the releaseOrder input.
		String enterpriseCode= inXML.getDocumentElement().getAttribute("EnterpriseCode");
		Document changeOrdDoc= CommonUtil.invokeAPI(env, "changeOrder", resolveOrder.getDocument());
		YFCDocument out= YFCDocument.getDocumentFor(changeOrdDoc);
		// getExceptionList is queried for inbox records of this order in status OPEN. The template
		// limits each Inbox in the output to ExceptionType, Status and InboxKey.
		YFCDocument inputgetExceptionList= YFCDocument
	              .createDocument("Inbox");
	  YFCDocument getExceptionListTemplate = YFCDocument
	              .createDocument("InboxList");
	  YFCElement yfcInboxEle = getExceptionListTemplate
	              .getDocumentElement().createChild("Inbox");
	  yfcInboxEle.setAttribute("ExceptionType", "");
	  yfcInboxEle.setAttribute("Status", "");
	  yfcInboxEle.setAttribute("InboxKey", "");
	  
	 String orderHeaderKey = inXML.getDocumentElement().getAttribute(
	              "OrderHeaderKey");

	  YFCElement yfcInputGetExceptionList = inputgetExceptionList
	              .getDocumentElement();
	  yfcInputGetExceptionList.setAttribute("OrderHeaderKey", orderHeaderKey);
	  yfcInputGetExceptionList.setAttribute("Status", "OPEN");
	  
	  LOGGER.debug("Input getExceptionList::::::"
              + inputgetExceptionList.toString());
	  // The template is set on the environment just before the call and cleared right after, so it
	  // applies to this one getExceptionList call only.
	  env.setApiTemplate("getExceptionList", getExceptionListTemplate
              .getDocument());
	  Document exceptionList = CommonUtil.invokeAPI(env, "getExceptionList",
              inputgetExceptionList.getDocument());
      env.clearApiTemplate("getExceptionList");
      
      Element inboxList = exceptionList.getDocumentElement();
      NodeList inbox = inboxList.getElementsByTagName("Inbox");
  	// Builds one ResolutionDetails/Inbox/ComplexQuery/Or input. Each matching exception adds an
  	// Exp on InboxKey, so all of them are resolved in a single call.
  	Document inputResolveException = XMLUtil.createDocument("ResolutionDetails");
	Element inboxRes = XMLUtil.createChild(inputResolveException.getDocumentElement(), "Inbox");
	Element eleCompQry = XMLUtil.createChild(inboxRes, "ComplexQuery");
	Element eleOr =  XMLUtil.createChild(eleCompQry, "Or");
	boolean boolResolve = false;
      for (int i = 0; i < inbox.getLength(); i++) {
    	  Element eleInbox = (Element) inbox.item(i);
    	  String strExceptionType =  eleInbox.getAttribute("ExceptionType");
    	  
    	  if ("ORDER_BACKORDERED".equalsIgnoreCase(strExceptionType) || "PartialInventory".equalsIgnoreCase(strExceptionType)){
    		// collect the inbox key for a single resolveException call
    	 String strInbKey =	eleInbox.getAttribute("InboxKey");
  	Element eleExp = XMLUtil.createChild(eleOr, "Exp");
  	eleExp.setAttribute("Name", "InboxKey");
  	eleExp.setAttribute("Value", strInbKey);
  	boolResolve = true;
  	
    	  }
      }
      // boolResolve stays false when no exception matches, so resolveException is never sent an
      // empty Or.
      if (boolResolve == true) {
	  		CommonUtil.invokeAPI(env, "resolveException", inputResolveException);
      }
  	
		// Release the order if it already has order releases
        if (orderHeaderKey != null && !YFCCommon.isVoid(orderHeaderKey)) {
        	// Releasing only goes ahead when getOrderReleaseList reports at least one existing
        	// release for the order.
        	boolean shouldReleaseOrder = shouldOrderBeReleased(env, orderHeaderKey);
        	if(shouldReleaseOrder){
                YFCDocument inputReleaseOrderInput = YFCDocument.createDocument("Order");
                // The release skips the inventory check, the release date and transaction
                // dependencies, with DocumentType "0001" and the enterprise code of the input
                // order.
                inputReleaseOrderInput.getDocumentElement().setAttribute("CheckInventory", "N");
                inputReleaseOrderInput.getDocumentElement().setAttribute("DocumentType", "0001");
                inputReleaseOrderInput.getDocumentElement().setAttribute("IgnoreReleaseDate", "Y");
                inputReleaseOrderInput.getDocumentElement().setAttribute("IgnoreTransactionDependencies", "Y");
                inputReleaseOrderInput.getDocumentElement().setAttribute("EnterpriseCode", enterpriseCode);
                inputReleaseOrderInput.getDocumentElement().setAttribute("OrderHeaderKey", orderHeaderKey);
                CommonUtil.invokeAPI(env, "releaseOrder", inputReleaseOrderInput.getDocument());
        	}
        }
	}
	return inXML;
	}

	@Override
	public void setProperties(Properties props) throws Exception {
		
	}
	/**
	 * Returns true only when getOrderReleaseList reports a TotalNumberOfRecords above zero for the
	 * order key. For example, "2" gives true, while "0", an empty attribute or a null output gives
	 * false. A non-integer count throws NumberFormatException.
	 */
	private boolean shouldOrderBeReleased(YFSEnvironment env, String orderHeaderKey){
      boolean answer = false;
      int releaseTotalNumberOfRecords = 0;
      
      // Create getOrderReleaseList API input document 
      YFCDocument getOrderReleaseInputDoc = YFCDocument.createDocument("OrderRelease");
      YFCElement getOrderReleaseInputEle = getOrderReleaseInputDoc.getDocumentElement();
      
      YFCElement getOrderReleaseInputOrderEle = getOrderReleaseInputEle.createChild("Order");
      getOrderReleaseInputOrderEle.setAttribute("OrderHeaderKey", orderHeaderKey);
      
      // Create getOrderReleaseList API template document
      YFCDocument getOrderReleaseTemplateDoc = YFCDocument.createDocument("OrderReleaseList");
      YFCElement getOrderReleaseTemplateEle = getOrderReleaseTemplateDoc.getDocumentElement();
      // The template asks for TotalNumberOfRecords, the only value this method reads. The release
      // and order fields below only shape the rest of the output.
      getOrderReleaseTemplateEle.setAttribute("TotalNumberOfRecords", "");
        
      YFCElement getOrderReleaseTemplateOrderReleaseEle = getOrderReleaseTemplateEle.createChild("OrderRelease");
      getOrderReleaseTemplateOrderReleaseEle.setAttribute("ReleaseNo", "");
      getOrderReleaseTemplateOrderReleaseEle.setAttribute("OrderHeaderKey", "");
        
      YFCElement getOrderReleaseTemplateOrderEle = getOrderReleaseTemplateOrderReleaseEle.createChild("Order");
      getOrderReleaseTemplateOrderEle.setAttribute("OrderNo", "");
      getOrderReleaseTemplateOrderEle.setAttribute("DocumentType", "");
      getOrderReleaseTemplateOrderEle.setAttribute("EnterpriseCode", "");
      
      // This invokeAPI overload takes the template document together with the input, so no
      // template is set on the environment.
      Document getOrderReleaseOutDoc = CommonUtil.invokeAPI(env, getOrderReleaseTemplateDoc.getDocument(), "getOrderReleaseList", getOrderReleaseInputDoc.getDocument());
      if (getOrderReleaseOutDoc != null) {
             YFCDocument getOrderReleaseListOutputDoc = YFCDocument.getDocumentFor(getOrderReleaseOutDoc);
             if (getOrderReleaseListOutputDoc != null){
                    YFCElement getOrderReleaseListOutputEle = getOrderReleaseListOutputDoc.getDocumentElement();
                    if (getOrderReleaseListOutputEle != null){
                           String totalNumberOfRecordsOut = getOrderReleaseListOutputEle.getAttribute("TotalNumberOfRecords");
                           if (totalNumberOfRecordsOut != null && !YFCCommon.isVoid(totalNumberOfRecordsOut)){
                                 releaseTotalNumberOfRecords = Integer.parseInt(totalNumberOfRecordsOut);
                                 if (releaseTotalNumberOfRecords > 0){
                                        answer = true;
                                 }
                           }
                    }
             }
      }
      
      return answer;
 }

	
}
