/*
 * Decides whether an order should get the partial-availability hold. It writes
 * ShouldOrderBePutOnPartAvailHold as "Y" or "N" on the input document and returns it.
 * Ship-to-store and backorder flags come from the input. Level of service and each line's item
 * type come from a getOrderDetails call. The attribute is rewritten for each line, so the last
 * value written wins. A YFSException from the API call is logged, and the input is returned
 * without that attribute.
 */
package com.jalleno.oms.hold.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCCheckIfOrderToBePutOnHold implements YIFCustomApi {
	/**
	 * Level-of-service and item-type values are compared with these constants after trimming,
	 * ignoring case.
	 */
	private static final String LOS_2NDDAY="2NDDAY";
	private static final String LOS_OVERNIGHT="OVERNIGHT";
	private static final String ITEM_TYPE_DSV="DSV";

	private static YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCheckIfOrderToBePutOnHold.class);
	public static Document checkForHold(YFSEnvironment env, Document inXML)
			throws Exception {
		LOGGER.debug("Started checkForHold");
		LOGGER.debug("Input XML"+inXML);
		boolean isStoreOrder=false;
		boolean orderInschudleStatus=false;
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		// Getting Order Header Key
		String orderHeaderKey = inXML.getDocumentElement().getAttribute(
				"OrderHeaderKey");

		// preparing Input document of getOrderDetails API
		YFCDocument inputGetOrderDetails = YFCDocument
				.createDocument("Order");
		YFCElement ordEle = null;
		ordEle = inputDoc.getDocumentElement();
		String strOrdNo = ordEle.getAttribute("OrderNo");
		String strSearchCriteria2 = "";
		if(ordEle.hasAttribute("SearchCriteria2")){
			strSearchCriteria2 = ordEle.getAttribute("SearchCriteria2");
		}
		if (strOrdNo != null && !strOrdNo.isEmpty()) {
			// Only orders whose trimmed number starts with BCAR, RCAR or JCAR are checked for the
			// store and backorder flags. Any other order leaves both flags false.
			if (strOrdNo.trim().startsWith("BCAR")
					|| strOrdNo.trim().startsWith("RCAR")
					|| strOrdNo.trim().startsWith("JCAR")) {
				
				if(strSearchCriteria2!= null && strSearchCriteria2.trim().equalsIgnoreCase("ship2store"))
				{
				isStoreOrder=true;
				
				}

				// Lines backordered from status 1500
				YFCNodeList<YFCElement> statusList=null;
				// Matches BackOrderedFrom entries with Status '1500' under any line's
				// StatusBreakupForBackOrderedQty in the input order. One match marks the order as
				// backordered from that status.
				statusList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine/StatusBreakupForBackOrderedQty/BackOrderedFrom[@Status ='1500']", ordEle);
				LOGGER.verbose("statusList length"+statusList.getLength());
				 if(statusList != null && statusList.getLength() > 0){
					 orderInschudleStatus=true;
				 }
				
			}
			
		}
		
		// The template asks for each line's ItemDetails/PrimaryInformation, where ItemType is read
		// in the loop below.
		YFCDocument getOrderDetailTemplate = YFCDocument
				.createDocument("Order");
		YFCElement OrderLinesTemplate = getOrderDetailTemplate
				.getDocumentElement().createChild("OrderLines");
		YFCElement orderLineTemplate=OrderLinesTemplate.createChild("OrderLine");
		YFCElement itemDetailsTemplate =orderLineTemplate.createChild("ItemDetails");
		itemDetailsTemplate.createChild("PrimaryInformation");
		inputGetOrderDetails.getDocumentElement().setAttribute(
				"OrderHeaderKey", orderHeaderKey);
		LOGGER.debug("Input getOrderDetails::::::"
				+ inputGetOrderDetails.toString());
      // Only YFSException is caught. Any other exception propagates to the caller.
      try{
		env.setApiTemplate("getOrderDetails", getOrderDetailTemplate.getDocument());
		YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderDetails", inputGetOrderDetails.getDocument()));
		env.clearApiTemplate("getOrderDetails");
		LOGGER.debug("Output getOrderDetails::::::"
				+ orderDetails.toString());
		
		YFCElement orderEle=orderDetails.getDocumentElement();
		String levelOfService=orderEle.getAttribute("LevelOfService");
		
		YFCNodeList<YFCElement> orderLines = orderEle.getElementsByTagName("OrderLine");
		if(!YFCCommon.isVoid(orderLines) && orderLines.getLength()>0){
			for (YFCElement orderLine: orderLines ){
				YFCElement itemDetails = orderLine.getChildElement("ItemDetails");
				YFCElement primInfo = itemDetails.getChildElement("PrimaryInformation");
				
				String itemType=primInfo.getAttribute("ItemType");
				
				// This check uses the order-level service, so with 2NDDAY or OVERNIGHT every line
				// writes "N" and skips the checks below.
				if(!YFCCommon.isVoid(levelOfService) && levelOfService.length()>0 && (LOS_2NDDAY.equalsIgnoreCase(levelOfService.trim()) || LOS_OVERNIGHT.equalsIgnoreCase(levelOfService.trim()))){
					inputDoc.getDocumentElement().setAttribute("ShouldOrderBePutOnPartAvailHold","N");
					continue;
				}

				if(!YFCCommon.isVoid(itemType) && itemType.length()>0 && ITEM_TYPE_DSV.equalsIgnoreCase(itemType.trim())){
					inputDoc.getDocumentElement().setAttribute("ShouldOrderBePutOnPartAvailHold","N");
					// break stops later lines from writing "Y" again. For example, lines (regular,
					// DSV, regular) write Y, then N, then stop, so the result is N.
					break;
				}
				// A ship-to-store order backordered from status 1500 gets "N" for each non-DSV
				// line. Any other line gets "Y".
				if(isStoreOrder && orderInschudleStatus)
				{
					inputDoc.getDocumentElement().setAttribute("ShouldOrderBePutOnPartAvailHold","N");
					continue;
				}
				inputDoc.getDocumentElement().setAttribute("ShouldOrderBePutOnPartAvailHold","Y");
				
			}
		}
		LOGGER.debug("Ending and return checkForHold"+inputDoc.toString());
      }catch(YFSException yfsException ){
    	  // return input
    	  LOGGER.error("YFSException", yfsException);
      }
		return inputDoc.getDocument();
	}

	@Override
	public void setProperties(Properties props) throws Exception {

	}
}
