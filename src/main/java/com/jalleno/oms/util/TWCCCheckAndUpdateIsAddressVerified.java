/*
 * Marks an order's ship-to address as verified when the order carries a verify-address hold in
 * status 1300 and the address is still flagged unverified. The check reads the first
 * PersonInfoShipTo and every OrderHoldType in the input. The update runs through the
 * TWCCUpdPersonInfoTable flow with a PersonInfo document.
 */
package com.jalleno.oms.util;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Iterator;

import org.w3c.dom.Document;

	public class TWCCCheckAndUpdateIsAddressVerified 
	                                    extends TWCCBaseCustomAPI
	{
		private static final YFCLogCategory logger =  YFCLogCategory.instance(TWCCCheckAndUpdateIsAddressVerified.class);
		
		//This method checks for order has on hold Verify Address on it and PersonInfoShipTo has IsAddressVerified=N
		//If so, it marks the ship-to address as verified
	public static void checkIsAddressVerifiedAndUpdate(YFSEnvironment env, Document InXml)
	{
		if(logger.isDebugEnabled())
		logger.debug("TWCCXMLUtil :: checkIsAddressVerifiedAndUpdate :: Start");
			YFCDocument docInXml = YFCDocument.getDocumentFor(InXml);
			// getElementsByTagName searches all descendants, so holds and ship-to elements are
			// found at any depth under the root, but only the first PersonInfoShipTo is used.
			YFCNodeList<YFCElement> orderHoldTypeList = docInXml.getDocumentElement().getElementsByTagName("OrderHoldType");
			YFCNodeList<YFCElement> personShipToEle = docInXml.getDocumentElement().getElementsByTagName("PersonInfoShipTo");
			String personInfoKey = null;
			String OHK = null;
			OHK = docInXml.getDocumentElement().getAttribute("OrderHeaderKey");
			
			// All three checks ignore case, and the hold loop runs only when the address flag is N
			// or n.
			if(("N").equalsIgnoreCase(personShipToEle.item(0).getAttribute("IsAddressVerified")))
			{
				for(YFCElement orderHoldTypeEle :orderHoldTypeList){
					if(("YCD_VERIFY_ADDRESS").equalsIgnoreCase(orderHoldTypeEle.getAttribute("HoldType")))
					{
						if(("1300").equalsIgnoreCase(orderHoldTypeEle.getAttribute("Status")))
						{
							personInfoKey = personShipToEle.item(0).getAttribute("PersonInfoKey");
							Document personInfoInput = XMLUtil.createDocument("PersonInfo");
							personInfoInput.getDocumentElement().setAttribute("PersonInfoKey",personInfoKey);
							personInfoInput.getDocumentElement().setAttribute("IsAddressVerified","Y");
							personInfoInput.getDocumentElement().setAttribute("OrderHeaderKey",OHK);
							personInfoInput.getDocumentElement().setAttribute("InsideChangeOrder","Y");
							CommonUtil.executeFlow(env, "TWCCUpdPersonInfoTable", personInfoInput);
							// Stops after the first matching hold, so the flow runs at most once
							// per call even if several verify-address holds match.
							break;
						}
					}
				}	
			}
		if(logger.isDebugEnabled())
		logger.debug("TWCCXMLUtil :: checkIsAddressVerifiedAndUpdate :: End");
	}
	}
