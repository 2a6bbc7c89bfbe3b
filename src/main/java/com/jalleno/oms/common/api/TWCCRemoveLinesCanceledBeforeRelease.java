/*
 * Handles an order cancel event by loading the full order through getOrderDetails. Depending on
 * the order's status, entry type and a web-pickup condition, it pushes a cancel, ship or create
 * update through a charge-enrichment service and then an ES posting service. For BOPIS orders the
 * fetched document is first cut down to its BOSS lines, and the header Status and GrandTax are
 * rewritten from those lines, so every later status check reads that derived status. When a web
 * pickup order not yet sent is in a release-like status, a create is posted and changeOrder then
 * marks the order as sent.
 */
package com.jalleno.oms.common.api;

import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.jalleno.oms.common.condition.TWCCIsWebAndS2S;
import com.jalleno.oms.order.api.TWCCShipmentToOrderDetails;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class TWCCRemoveLinesCanceledBeforeRelease  { 
		
	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCRemoveLinesCanceledBeforeRelease.class);

	/**
	 * Service failures in the cancel and ship branches are logged and swallowed, so the event
	 * still completes. Only a changeOrder failure in invokeChangeOrderCounterNo surfaces as a
	 * YFSException.
	 */
	public void removeLinesCanceledBeforeRelease (YFSEnvironment env, Document inDoc) throws XPathExpressionException {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YFCElement eleOrder = null;
		YFCDocument getOrderDetailsIpDoc = null;		
		YFCDocument getOrderDetailsOPDoc = null;
		String strEntryType = null;
		String strOrderType = "";
		Document getOrderDetailsDoc = null;
		
       
			logger.debug("Event XML published as part of ON_CANCEL event is: "+inpDoc.getDocument());
		
		    // The lookup keys come from the event root. The fetched document, not the event, is
		    // what gets filtered, stamped and posted below.
		    getOrderDetailsIpDoc = YFCDocument.createDocument("Order");
		    getOrderDetailsIpDoc.getDocumentElement().setAttribute("EnterpriseCode", inpDoc.getDocumentElement().getAttribute("EnterpriseCode"));
		    getOrderDetailsIpDoc.getDocumentElement().setAttribute("OrderNo", inpDoc.getDocumentElement().getAttribute("OrderNo"));
		    getOrderDetailsIpDoc.getDocumentElement().setAttribute("DocumentType", "0001");
		    
			getOrderDetailsOPDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "/global/template/getOrderDetailsForES.xml", "getOrderDetails", getOrderDetailsIpDoc.getDocument()));
			logger.debug("getOrderDetailsOPDoc=="+getOrderDetailsOPDoc.toString());
			eleOrder = getOrderDetailsOPDoc.getDocumentElement();
			
			
			if (eleOrder.hasAttribute("OrderType"))
				strOrderType = eleOrder.getAttribute("OrderType");
			
			
			// This runs before Status is read below, so for BOPIS orders ordStatus holds the
			// derived BOSS status. A "Partially ..." value matches none of the exact-status
			// branches that follow.
			if (strOrderType != null && strOrderType.trim().length()>3 && strOrderType.trim().equalsIgnoreCase("BOPIS"))
				getJCARBOSSLineStatusAndRemoveNonBossLines( getOrderDetailsOPDoc);			
			
			strEntryType = eleOrder.getAttribute("EntryType");
			String ordStatus = eleOrder.getAttribute("Status");
           
			boolean isReleaseSentToES = false;
			// Takes the first descendant named Extn. An ExtnIsSOSent of Y (trimmed,
			// case-insensitive) means the create was already posted, and it blocks the release
			// branch below.
			YFCElement ordExtn = (YFCElement) eleOrder.getElementsByTagName("Extn").item(0); 
			if(ordExtn != null && ordExtn.getAttribute("ExtnIsSOSent") != null 
					&& ordExtn.getAttribute("ExtnIsSOSent").trim().equalsIgnoreCase("Y")){
				isReleaseSentToES = true;
			}
			TWCCIsWebAndS2S tWCCIsWebAndS2SObj = new TWCCIsWebAndS2S();
			// The condition is evaluated on the original event document, not on the fetched order
			// details.
			boolean isWebPickUpOrder =tWCCIsWebAndS2SObj.evaluateCondition(env,null,null,  inDoc);
			
			logger.debug("isOnlineESOrder=" + isWebPickUpOrder);
			
	

			// Entry type ES posts CANCEL_CSA. Any other entry type gets here only through the
			// web-pickup condition and posts CANCEL_WEB. The Action is set on the fetched
			// document's root before it is enriched.
			if ((ordStatus).equals("Cancelled")  && ((strEntryType).equals("ES") || isWebPickUpOrder)) {
				if(strEntryType.equalsIgnoreCase("ES"))
				{
					eleOrder.setAttribute("Action", "CANCEL_CSA");
					logger.debug("Entered ES Order Loop");
					try {
						getOrderDetailsDoc = getOrderDetailsOPDoc.getDocument();
						// The document returned by the charge service, not the fetched one, is
						// what the posting service receives.
						getOrderDetailsDoc = CommonUtil.invokeService(env, "TWCCAddESHdrAndLineCharges", getOrderDetailsDoc);
						CommonUtil.invokeService(env, "TWCCPostOrderUpdateToES", getOrderDetailsDoc);
					}catch (Exception e) {
						logger.error("Exception while invoking Service TWCCPostOrderUpdatesToES", e);
					}
				}
				else {
					eleOrder.setAttribute("Action", "CANCEL_WEB");
					logger.debug("Entered BOSS Order Loop");
					try {
						getOrderDetailsDoc = getOrderDetailsOPDoc.getDocument();
						getOrderDetailsDoc = CommonUtil.invokeService(env, "TWCCAddESHdrAndLineCharges", getOrderDetailsDoc);
						CommonUtil.invokeService(env, "TWCCPostOrderUpdateToES", getOrderDetailsDoc);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error("Exception while invoking Service TWCCPostOrderUpdatesToES", e);
					}
				} 
			}


			// The document returned by stampActionCode replaces the fetched one, so the charge and
			// posting services see the stamped actions.
			if ((ordStatus).equals("Shipped")  && ((strEntryType).equals("ES") || isWebPickUpOrder)) {

				TWCCShipmentToOrderDetails ShipToOrdDet = new TWCCShipmentToOrderDetails();
				getOrderDetailsOPDoc = ShipToOrdDet.stampActionCode(getOrderDetailsOPDoc);
				
				try {
					getOrderDetailsDoc = getOrderDetailsOPDoc.getDocument();
					getOrderDetailsDoc = CommonUtil.invokeService(env, "TWCCAddESHdrAndLineCharges", getOrderDetailsDoc);
					CommonUtil.invokeService(env, "TWCCPostOrderUpdateToES", getOrderDetailsDoc);
				}catch (Exception e) {
					logger.error("Exception while invoking Service TWCCPostOrderUpdatesToES in TWCCRemoveLinesCanceledBeforeRelease::removeLinesCanceledBeforeRelease", e);
				}
			}

			// Only web-pickup orders qualify here, whatever their entry type, and only while
			// ExtnIsSOSent is not Y. The status names must match exactly.
			if ((!isReleaseSentToES) && (ordStatus.equals("Released") || ordStatus.equals("Sent To Node") || ordStatus.equals("Processing") || ordStatus.equals("TWCC Waved") || ordStatus.equals("TWCC Packed")) && isWebPickUpOrder) {

				logger.debug("InSide Release Status ==>" );
				
				try {
					getOrderDetailsDoc = getOrderDetailsOPDoc.getDocument();
					getOrderDetailsDoc = CommonUtil.invokeService(env, "TWCCAddESHdrAndLineCharges", getOrderDetailsDoc) ;
					CommonUtil.invokeService(env, "TWCCPostOrderCreateToES", getOrderDetailsDoc);
				}catch (Exception e) {
					logger.error("Exception while invoking Service TWCCPostOrderCreateToES", e);
					// Returning skips changeOrder, so ExtnIsSOSent stays unset and a later event
					// for the same order can reach this branch again.
					return;
				}

				 invokeChangeOrderCounterNo(env, inpDoc); 

			} 
			
			
	}
	
/**
 * Reads Extn and OrderHeaderKey from the event document rather than the fetched details, and does
 * nothing when the event has no Extn. Setting ExtnIsSOSent to Y is what makes later events skip
 * the create branch.
 */
private void invokeChangeOrderCounterNo(YFSEnvironment env, YFCDocument inpDoc){

	YFCElement orderEle =  inpDoc.getDocumentElement();
	YFCElement ordExtnEle = inpDoc.getDocumentElement().getChildElement("Extn");
	if(!YFCCommon.isVoid(ordExtnEle)){
		
		// Replace the order ID's counter suffix with "01"
		String	extnESOrderID = ordExtnEle.getAttribute("ExtnESOrderID");
		// Needs at least 18 characters, or substring throws StringIndexOutOfBoundsException.
		// Everything after the 18th character is dropped, so a 22-character ID ends up 20
		// characters long.
		extnESOrderID = extnESOrderID.substring(0, 18)+"01";
		
		YFCDocument changeOrderIPDoc = null;
		
		changeOrderIPDoc   = YFCDocument.createDocument("Order");
		changeOrderIPDoc.getDocumentElement().setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		YFCElement orderExtnEle = changeOrderIPDoc.getDocumentElement().createChild("Extn");
		orderExtnEle.setAttribute("ExtnESOrderID", extnESOrderID);
		orderExtnEle.setAttribute("ExtnIsSOSent", "Y");
		
		
		logger.debug("changeOrderIPDoc==" + changeOrderIPDoc.getString());
		
		try {
		// The changeOrder output is discarded; only whether the call throws matters.
		YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder", changeOrderIPDoc.getDocument()));
		}
		catch(Exception e){
			logger.error(e);
			// Unlike the posting services, a changeOrder failure is rethrown, and by this point
			// the create has already been posted.
			throw new YFSException(e.getMessage(), "changeOrder API Invocation Failed", "API Invocation Failed");
		}
	}
	
	
}	
	
	
	

	/**
	 * Keeps only lines whose Extn has ExtnLineType BOSS (trimmed, case-insensitive) and removes
	 * every other line that has an Extn. It then writes the header Status and the first
	 * OverallTotals' GrandTax from the kept lines. Lines without an Extn are never visited, so
	 * they are neither removed nor counted.
	 */
	public void getJCARBOSSLineStatusAndRemoveNonBossLines(YFCDocument getOrderDetailsOPDoc) throws XPathExpressionException{
		String strLineType = "";
		String strBOSSLineStatus = "CANCELLED";
		double totalLineTaxAmt = 0.0;
		double lineTaxAmt = 0.0;
		// The sentinels 9999 (minimum) and 0 (maximum) mean that no non-cancelled status has been
		// seen yet.
		double minStatus = 9999;
		double maxStatus = 0;
		double currentMin = 9999;
		double currentMax = 0;
		String strMaxStatusDesc ="";
		

		YFCElement ordEl = getOrderDetailsOPDoc.getDocumentElement();
		YFCNodeList<YFCElement> lineExtnList = YXPath.getYFCNodeList("/Order/OrderLines/OrderLine/Extn", ordEl);
		YFCElement linesEl = YXPath.getYFCElement("/Order/OrderLines", ordEl);
		
		for(YFCElement extnlinEl:lineExtnList){
			strLineType = "";
			strLineType = extnlinEl.getAttribute("ExtnLineType");
			// Lines are reached through their Extn children, so the parent of each Extn is the
			// OrderLine to keep or remove.
			YFCElement lineEl = extnlinEl.getParentElement();
			if (strLineType != null && strLineType.trim().equalsIgnoreCase("BOSS")) {
				lineTaxAmt = getlineTaxAmt(lineEl);
				totalLineTaxAmt +=lineTaxAmt; 
				currentMin = lineEl.getDoubleAttribute("MinLineStatus");
				currentMax =lineEl.getDoubleAttribute("MaxLineStatus");
				// Cancelled status (9000) is ignored for the min/max calculation
				if (currentMin ==9000) currentMin = 9999;
				if (currentMax ==9000) currentMax =0;
				if (currentMin <minStatus) minStatus = currentMin;
				if (currentMax >maxStatus) {
					maxStatus = currentMax;
					// The description comes from the line with the highest status. Because the
					// comparison is strict, a tie keeps the description of the first such line.
					strMaxStatusDesc = lineEl.getAttribute("MaxLineStatusDesc");
				}	
				logger.info("Inside "+TWCCRemoveLinesCanceledBeforeRelease.class.getSimpleName() +"::"+"getJCARBOSSLineStatusAndRemoveNonBossLines :" + "BOSS lines : " 
						+ "Total Line Tax " +totalLineTaxAmt+" Current line Tax "+lineTaxAmt+
						" strBOSSLineStatus "+ strBOSSLineStatus);
             } else {
            	// Non-BOSS lines, including those with no ExtnLineType, are removed from the
            	// fetched document and are therefore not posted.
            	linesEl.removeChild(lineEl);
			}
		
		}
		
		// Example: BOSS lines at 3200/3200 and 3700/3700 give min 3200 and max 3700, so Status is
		// "Partially " plus the 3700 line's description. One line at 3700 and one at 9000 give min
		// = max = 3700 and the plain description. All lines at 9000, or no BOSS lines at all,
		// leave the sentinels in place and give "Cancelled".
		if((minStatus == 9999) && (maxStatus ==0)){
			strBOSSLineStatus = "Cancelled";
		}
		else if(minStatus == maxStatus){
			strBOSSLineStatus = strMaxStatusDesc;
		}
		else {
			strBOSSLineStatus = "Partially "+strMaxStatusDesc;
		}

		logger.info("Inside "+TWCCRemoveLinesCanceledBeforeRelease.class.getSimpleName() +"::"+"getJCARBOSSLineStatusAndRemoveNonBossLines  currentMax "+currentMax+" minStatus "+minStatus+
				" strBOSSLineStatus "+ strBOSSLineStatus);

		YFCElement OrdTotalsEle =(YFCElement) getOrderDetailsOPDoc.getElementsByTagName("OverallTotals").item(0);
		// GrandTax is overwritten with the sum of the kept lines' taxes, so the removed lines' tax
		// drops out; for example, 1.50 + 2.25 gives 3.75.
		OrdTotalsEle.setAttribute("GrandTax", totalLineTaxAmt);

		YFCElement OrdEle = getOrderDetailsOPDoc.getDocumentElement();
		OrdEle.setAttribute("Status", strBOSSLineStatus);
		
	}
	
	
	/**
	 * Returns the Tax of the line's first LineOverallTotals descendant, or 0.0 when that element
	 * or its Tax attribute is absent.
	 */
	public double getlineTaxAmt(YFCElement OrdLinEle){
		double lineTax=0.0;
		YFCElement lineTotalEle =(YFCElement) OrdLinEle.getElementsByTagName("LineOverallTotals").item(0);
		if(lineTotalEle != null ){
			if(lineTotalEle.hasAttribute("Tax")){
				lineTax = lineTotalEle.getDoubleAttribute("Tax");
			}
		}
		
		return lineTax;
	}
		
		
}
