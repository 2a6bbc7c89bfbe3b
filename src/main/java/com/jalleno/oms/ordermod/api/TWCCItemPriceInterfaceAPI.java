/*
 * Implements the user exit that prices a list of items. A client property can skip pricing and
 * return the input as is. Items whose PrimaryInformation ItemType is VGC get a UnitPrice of 0.00
 * built locally, and every other item goes through prepareDocForWS to the
 * TWCCInvokeItemPriceInterfaceSyncService service. When both kinds are present, the locally built
 * gift card items are appended to the service response so one ItemList is returned. Any failure on
 * the pricing path is rethrown as a YFSException carrying the original message as its description.
 */
package com.jalleno.oms.ordermod.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.client.ClientVersionSupport;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSGetExternalPricesForItemListUE;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCItemPriceInterfaceAPI extends TWCCBaseCustomAPI implements
		YFSGetExternalPricesForItemListUE{
	private static YFCLogCategory log = YFCLogCategory.instance(TWCCItemPriceInterfaceAPI.class);
	/**
	 * Returns the item prices. The input is returned unchanged when the client
	 * property SkipPriceCall is Y, gift card items are priced at 0.00, and all
	 * other items are priced by the item price interface service.
	 */
	public Document getExternalPricesForItemList(YFSEnvironment env, Document inDoc)throws YFSUserExitException {
		Document docWithItemUnitPrice=null; 
		Document docWithGiftCardItem =null; 
	    
		// Client properties are checked only when the environment supports client versions;
		// otherwise pricing goes ahead.
		if (env instanceof ClientVersionSupport) {
			ClientVersionSupport clientVersionSupport = (ClientVersionSupport)env;
			HashMap map = clientVersionSupport.getClientProperties();
				if (map != null) {
					String strSkipPricing = (String) map.get("SkipPriceCall");
					// The match ignores case, so y also skips pricing; a missing property gives
					// null and pricing goes ahead.
					if ("Y".equalsIgnoreCase(strSkipPricing)) {
						return inDoc;
					}
				}
		}
		
		try {
			boolean flag = checkForGiftCardItem(inDoc);	//Check if it is a Gift Card item
			
			if(flag){//Gift card call different method
				docWithGiftCardItem = docWithGiftCardItemMethod(inDoc);
				// A deep clone is trimmed so that the caller's input document is left untouched
				// while the regular items are priced.
				Document docRegularItems = (Document) inDoc.cloneNode(true);
				NodeList nlRegularItem = docRegularItems.getDocumentElement().getElementsByTagName("Item");
				// getElementsByTagName returns a live list, so walking it from the end keeps each
				// removal from shifting items still to be visited.
				for(int i=nlRegularItem.getLength()-1;i>=0;i--){
					Element eleItem = (Element) nlRegularItem.item(i);
					if(isGiftCardItem(eleItem)) eleItem.getParentNode().removeChild(eleItem);
				}
				// Because the list is live, its length now counts only the non-gift items left in
				// the clone. Zero means every item was a gift card, and the service is not called.
				if(nlRegularItem.getLength() > 0){//regular items also present, price them by webservice
					docWithItemUnitPrice = getItemPrice(env, docRegularItems);
					NodeList nlGiftItem = docWithGiftCardItem.getDocumentElement().getElementsByTagName("Item");
					for(int i=0;i<nlGiftItem.getLength();i++){
						// importNode copies each gift card Item into the response document, since
						// a node cannot be appended to a different document directly.
						docWithItemUnitPrice.getDocumentElement().appendChild(docWithItemUnitPrice.importNode(nlGiftItem.item(i), true));
					}
					return docWithItemUnitPrice;
				}
				return docWithGiftCardItem;
			}
			else{//regular item then call webservice for price
				docWithItemUnitPrice = getItemPrice(env, inDoc);
				log.debug("Out Document From the user Exit  : " + XMLUtil.getXMLString(docWithItemUnitPrice));
				return docWithItemUnitPrice;
			}
		} catch (Exception e) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("The WebService is Unavailable");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
	}
	
	/**
	 * Check if it is a Gift Card Item
	 * @return 
	 * 	Any item with ItemType = VGC; return true
	 *  Else return false
	 */
	private boolean checkForGiftCardItem(Document inDoc){
		// A void input document is treated as having no gift card items.
		if(!YFCCommon.isVoid(inDoc)){
			Element eleInDoc=inDoc.getDocumentElement();
			NodeList nlItem= eleInDoc.getElementsByTagName("Item");
			for(int i=0;i<nlItem.getLength();i++){
				if(isGiftCardItem((Element) nlItem.item(i))) return true;
			}
		}
		return false;
	}
	
	private boolean isGiftCardItem(Element eleInItem){
		// An item without PrimaryInformation counts as a regular item.
		Element elePrimaryInformation = XMLUtil.getChildElement(eleInItem, "PrimaryInformation");
		return !YFCCommon.isVoid(elePrimaryInformation)
				&& "VGC".equalsIgnoreCase(elePrimaryInformation.getAttribute("ItemType"));
	}
	
	/**
	 * Construct document for Electronic Gift Card with UnitPrice = 0.00.
	 */
	private Document docWithGiftCardItemMethod(Document inDoc){
		Document docWithGiftCardItem = XMLUtil.createDocument("ItemList");
		Element eleDocWithGiftCardItem = docWithGiftCardItem.getDocumentElement();
		
		Element eleInDoc=inDoc.getDocumentElement();
		NodeList nlItem= eleInDoc.getElementsByTagName("Item");
		// Only gift card items are copied; an input with two regular items and one VGC item gives
		// a single Item here.
		for(int i=0;i<nlItem.getLength();i++){
			Element eleInItem = (Element) nlItem.item(i);
			if(!isGiftCardItem(eleInItem)) continue;
			String strDefaultProductClass = null;
			Element elePrimaryInformation = XMLUtil.getChildElement(eleInItem, "PrimaryInformation");
			// This check always passes here, because isGiftCardItem already required
			// PrimaryInformation, so ProductClass is set from DefaultProductClass.
			if(!YFCCommon.isVoid(elePrimaryInformation))
				strDefaultProductClass=elePrimaryInformation.getAttribute("DefaultProductClass");
			
			String strItemID = eleInItem.getAttribute("ItemID");
			String strOrganizationCode = eleInItem.getAttribute("OrganizationCode");
			String strUnitOfMeasure = eleInItem.getAttribute("UnitOfMeasure");
			
			Element eleNewItem = XMLUtil.createChild(eleDocWithGiftCardItem, "Item");
			eleNewItem.setAttribute("ItemID", strItemID);
			eleNewItem.setAttribute("OrganizationCode", strOrganizationCode);
			eleNewItem.setAttribute("UnitOfMeasure", strUnitOfMeasure);
			eleNewItem.setAttribute("ProductClass", strDefaultProductClass);
			Element eleNewComputePrice = XMLUtil.createChild(eleNewItem, "ComputedPrice");
			// Gift card items get a fixed zero unit price instead of a service lookup.
			eleNewComputePrice.setAttribute("UnitPrice", "0.00");		
		}
		
		return docWithGiftCardItem;
	}
	
	/**
	 * Gets price of the item by invoking webservice and receiving the response from webservice
	 * @throws Exception
	 */
	private  Document getItemPrice(YFSEnvironment env, Document inDoc) throws Exception{
		Document docResponseFromWS=null;
		Document docPpreparedForWS = prepareDocForWS(inDoc);
		
		docResponseFromWS = invokeItemPriceInterfaceWebservice(env, docPpreparedForWS);
		return docResponseFromWS;
	}
	
	/**
	 * Prepares the document that needs to be sent to webservice
	 */
	private Document prepareDocForWS(Document docBeforeWS) throws Exception{
	Element eleItemListInDoc=docBeforeWS.getDocumentElement();
	Element eleShipToAddressInDoc=XMLUtil.getChildElement(eleItemListInDoc, "ShipToAddress");
	
	// The request is a new ItemList carrying only Currency, a PricingDate taken from
	// ActualPricingDate, and each item's ID, organization and unit of measure, plus the ship-to
	// City, Country, State and ZipCode when present.
	Document docForWS = XMLUtil.createDocument("ItemList");
	Element eleDocForWS = docForWS.getDocumentElement();
	eleDocForWS.setAttribute("Currency", eleItemListInDoc.getAttribute("Currency"));
	eleDocForWS.setAttribute("PricingDate", eleItemListInDoc.getAttribute("ActualPricingDate"));
	
	// getElementsByTagName matches Item elements at any depth under the root, not only direct
	// children.
	NodeList nodeList=eleItemListInDoc.getElementsByTagName("Item");
	int intCount = nodeList.getLength();
		
		for (int i = 0; i < intCount; i++) {
			 Element eleItemNodeList = ((Element) nodeList.item(i));
			 Element eleItem=XMLUtil.createChild(eleDocForWS, "Item");
			 eleItem.setAttribute("ItemID",eleItemNodeList.getAttribute("ItemID"));
			 eleItem.setAttribute("OrganizationCode", eleItemNodeList.getAttribute("OrganizationCode"));
			 eleItem.setAttribute("UnitOfMeasure", eleItemNodeList.getAttribute("UnitOfMeasure"));
			
		}
		
		// Without a ShipToAddress the request is still sent, just without an address, and the
		// input is only logged at debug level.
		if (!YFCCommon.isVoid(eleShipToAddressInDoc)) {
			
			Element eleShipToAddress=XMLUtil.createChild(eleDocForWS, "ShipToAddress");
			eleShipToAddress.setAttribute("City", eleShipToAddressInDoc.getAttribute("City"));
			eleShipToAddress.setAttribute("Country", eleShipToAddressInDoc.getAttribute("Country"));
			eleShipToAddress.setAttribute("State", eleShipToAddressInDoc.getAttribute("State"));
			eleShipToAddress.setAttribute("ZipCode", eleShipToAddressInDoc.getAttribute("ZipCode"));
			}
			else{
				if (log.isDebugEnabled()) {
					log.debug("***************Ship Address is void,input XML in processing for ws service invoke  :"
							+XMLUtil.getXMLString(docBeforeWS));
				}				}
		return docForWS;
	}
	
	/**
	 * Invokes webservice and returns the response
	 */
	private  Document invokeItemPriceInterfaceWebservice(YFSEnvironment env, Document inDocForWS) {

		Document outDocForWS=null;
			
		try {
			// A service failure becomes a YFSException with a fixed error code. When this is
			// called from getExternalPricesForItemList, that exception is caught and wrapped once
			// more.
			outDocForWS = CommonUtil.invokeService(env,"TWCCInvokeItemPriceInterfaceSyncService", inDocForWS);
		} catch (Exception e) {
			YFSException yfse = new YFSException();
			yfse.setErrorCode("The WebService is Unavailable");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
		// The response is returned exactly as the service gives it; its content is not checked
		// here.
		log.debug("Document After Webservice Call : " + XMLUtil.getXMLString(outDocForWS));

		return outDocForWS;
	}
	
	
}
