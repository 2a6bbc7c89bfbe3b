/*
 * During a reship, puts a remorse hold on the order when the first line has a ReshipParentLineKey,
 * then fetches each line's parent line details to copy its gift flags and learn whether that
 * parent was chained from another order. Lines whose parent is chained become a reshipOrderLines
 * request against the header key of the first chained parent. Any other line instead gets the
 * order's PersonInfoShipTo imported into it. If at least one line was chained, the exit returns a
 * document holding only the order key; otherwise it returns the input with its added gift and
 * ship-to data. The changeOrder, getOrderList, getOrderLineDetails and reshipOrderLines calls run
 * in that order.
 */
package com.jalleno.oms.order.po.userexit;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSReshipOrderLinesUE;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCReshipOrderLinesUE implements YFSReshipOrderLinesUE {
	private static final YFCLogCategory LOG = YFCLogCategory
			.instance(TWCCReshipOrderLinesUE.class);
	public Document reshipOrderLines(YFSEnvironment env,Document inputDoc) throws YFSUserExitException {
		YFCDocument input = YFCDocument.getDocumentFor(inputDoc);
		if (LOG.isDebugEnabled()) {
			LOG.debug("TWCCReshipOrderLinesUE::reshipOrderLines::input:" + input);
		}
		Element eleReship = inputDoc.getDocumentElement();
		String OrderHeaderKey = eleReship.getAttribute("OrderHeaderKey");
		System.out.println("OrderHeaderKey="+OrderHeaderKey);
		
		// Only the first OrderLine is checked; a non-empty ReshipParentLineKey on it triggers a
		// single changeOrder for the whole order.
		NodeList nodeOrderLine = inputDoc.getElementsByTagName("OrderLine");
		Element eleOrderLine= (Element) nodeOrderLine.item(0);
		String ReshipParentLineKey = eleOrderLine.getAttribute("ReshipParentLineKey");
		if(!ReshipParentLineKey.isEmpty()){
			System.out.println("ReshipParentLineKey="+ReshipParentLineKey);
			Document docChangeOrderInput = XMLUtil.createDocument("Order");
			Element elementCO= docChangeOrderInput.getDocumentElement();
			elementCO.setAttribute("OrderHeaderKey",OrderHeaderKey);
			// Override is set to Y on the order, and the hold is added with the fixed type, status
			// and reason text shown.
			elementCO.setAttribute("Override", "Y");
			Element elementHoldTypes = docChangeOrderInput.createElement("OrderHoldTypes");
			Element elementHoldType = docChangeOrderInput.createElement("OrderHoldType");
			elementHoldType.setAttribute("HoldType", "REMORSE_HOLD");
			elementHoldType.setAttribute("Status","1100");
			elementHoldType.setAttribute("ReasonText","Remorse hold applied because of reship line");
			elementHoldTypes.appendChild(elementHoldType);
			elementCO.appendChild(elementHoldTypes);
			System.out.println(" ***** Input to chanegorder  ****:"+XMLUtil.getXMLString(docChangeOrderInput));
			CommonUtil.invokeAPI(env, "changeOrder", docChangeOrderInput);
		}
		
		
		
		YFCNodeList<YFCElement> orderlineList = input.getDocumentElement().getElementsByTagName("OrderLine");
		
		// salesSO stays empty until the first chained line supplies its ChainedFromOrderHeaderKey;
		// later lines never replace it.
		String salesSO="";
       String poOHK=input.getDocumentElement().getAttribute("OrderHeaderKey");
       
       //Input for getOrderList	       
       YFCDocument inputGetOrderList = YFCDocument.createDocument("Order");
	   inputGetOrderList.getDocumentElement().setAttribute("OrderHeaderKey", poOHK);
	    
		//Template for getOrderList
		YFCDocument inputGetOrderListTemplate = YFCDocument.createDocument("OrderList");
		YFCElement orderEle = inputGetOrderListTemplate.getDocumentElement().createChild("Order");
		orderEle.setAttribute("OrderHeaderKey", "");
		orderEle.createChild("PersonInfoShipTo");
		

		
		YFCDocument outputGetOrderList = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(
				env, inputGetOrderListTemplate.getDocument(), "getOrderList",inputGetOrderList.getDocument()));
		
		YFCNodeList<YFCElement> personInfoShipToList = outputGetOrderList.getDocumentElement().getElementsByTagName("PersonInfoShipTo");
		YFCElement personInfoShipTo = null;
		// Only the first PersonInfoShipTo found is used, and the same element is imported into
		// every line that is not chained.
		if(personInfoShipToList!=null){
			personInfoShipTo = personInfoShipToList.item(0);
		}
		//Input for reshipOrderLines
		YFCDocument inputReship = YFCDocument.createDocument("Order");	
		YFCElement orderLinesReship=inputReship.getDocumentElement().createChild("OrderLines");
		
		boolean bIsChainedOrder=false;
		
		for(YFCElement reshipLine : orderlineList){
           // The input line's ReshipParentLineKey is the key of the parent line whose details are
           // fetched below.
           String poOrderLineKey = reshipLine.getAttribute("ReshipParentLineKey");
	       //Input for getorderLineDetails
	       YFCDocument inputGetOrderLineDetails = YFCDocument.createDocument("OrderLineDetail");
	       inputGetOrderLineDetails.getDocumentElement().setAttribute("OrderLineKey", poOrderLineKey);
	       
	       //Template for getOrderLineDetails
	       YFCDocument inputGetOrderLineDetailsTemplate = YFCDocument.createDocument("OrderLineDetail");
	       inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("ChainedFromOrderHeaderKey", "");
	       inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("ChainedFromOrderLineKey", "");
	       inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("OrderLineKey", "");
	       inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("OrderHeaderKey", "");
	       inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("GiftFlag", "");
	       inputGetOrderLineDetailsTemplate.getDocumentElement().setAttribute("GiftWrap", "");
	        
	       if (LOG.isDebugEnabled()) {
			  LOG.debug("TWCCReshipOrderLinesUE::reshipOrderLines::inputGetOrderLineDetails:" + inputGetOrderLineDetails);
			}
	       
		   YFCDocument outputGetOrderLineDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(
				env, inputGetOrderLineDetailsTemplate.getDocument(), "getOrderLineDetails",inputGetOrderLineDetails.getDocument()));
		  
		   YFCElement reshipInputOrderLine = orderLinesReship.createChild("OrderLine");
		   
		   YFCElement outputGetOrderLineDetailsEle = outputGetOrderLineDetails.getDocumentElement();
		   // The gift values fall back to N only when the output has no root element; otherwise
		   // they take whatever the details return, even an empty value.
		   String giftFlagSO = "N";
		   String giftWrapSO = "N";
		   if(outputGetOrderLineDetailsEle!=null){
			   giftFlagSO = outputGetOrderLineDetailsEle.getAttribute("GiftFlag");
			   giftWrapSO = outputGetOrderLineDetailsEle.getAttribute("GiftWrap");
		   }
		   // The gift values are also written back onto the input line, so they appear in the
		   // document returned when nothing is chained.
		   reshipLine.setAttribute("GiftFlag", giftFlagSO);
		   reshipLine.setAttribute("GiftWrap", giftWrapSO);
		   
		   String chainedFromOLKTemp = "";
		   String chainedFromOHKTemp = "";
		   chainedFromOLKTemp = outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderLineKey");
		   chainedFromOHKTemp = outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderHeaderKey");
		   
		   // A line counts as chained only when both ChainedFrom keys are non-empty; e.g. a header
		   // key paired with an empty line key is not chained.
		   boolean bIsChainedLine = !(chainedFromOHKTemp == null || "".equalsIgnoreCase(chainedFromOHKTemp)) && !(chainedFromOLKTemp == null || "".equalsIgnoreCase(chainedFromOLKTemp));
		   if(bIsChainedLine){
			   bIsChainedOrder=true;
		   }
		   if(bIsChainedLine){
		   // The reship request targets the source line, and QuantityToReship is taken from the
		   // input line's OrderedQty.
		   reshipInputOrderLine.setAttribute("OrderLineKey", outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderLineKey"));
		   reshipInputOrderLine.setAttribute("QuantityToReship", reshipLine.getAttribute("OrderedQty"));
		   reshipInputOrderLine.setAttribute("GiftFlag", giftFlagSO);
		   reshipInputOrderLine.setAttribute("GiftWrap", giftWrapSO);
		   
		   if(salesSO==null|| "".equalsIgnoreCase(salesSO.trim())){
			   salesSO=outputGetOrderLineDetails.getDocumentElement().getAttribute("ChainedFromOrderHeaderKey");
		   }
		  }
		   else{
		   // The OrderLine created for the request is removed again, and the ship-to element is
		   // imported into the input line instead.
		   orderLinesReship.removeChild(reshipInputOrderLine);
		   reshipLine.importNode(personInfoShipTo);
		   }
		}
		// A single chained line is enough to send one reship request for all chained lines, under
		// the header key kept in salesSO.
		if(bIsChainedOrder){
		inputReship.getDocumentElement().setAttribute("OrderHeaderKey", salesSO);
		if (LOG.isDebugEnabled()) {
			LOG.debug("TWCCReshipOrderLinesUE::reshipOrderLines::inputReship:" + inputReship);
		}
		// The reshipOrderLines output is wrapped but not read.
		YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "reshipOrderLines", inputReship.getDocument()));
		
		// On this path the returned document carries only the order's OrderHeaderKey, so the input
		// lines and their new gift values are not returned.
		YFCDocument dummyInput = YFCDocument.createDocument("Order");
		dummyInput.getDocumentElement().setAttribute("OrderHeaderKey", poOHK);
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("TWCCReshipOrderLinesUE::reshipOrderLines::dummyInput:" + dummyInput);
		}
		
		return dummyInput.getDocument();
		}
		else{
			
			return input.getDocument();
		}
	}
}
