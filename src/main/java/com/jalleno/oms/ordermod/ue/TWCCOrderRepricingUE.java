/*
 * Implements the order-repricing user exit. The first call in a transaction records the order's
 * stored grand total, and every call sets the CompleteReprice, ProrateCharges and ChangeLOS flags
 * on the input from its header and line modification types, then copies UnitPrice into any zero
 * RetailPrice or ListPrice. The public helpers rework the same repricing document. getItemPrice
 * builds an ItemList request from unlocked lines, calls a pricing service and writes rounded unit
 * prices back. proratePromoCharges spreads qualifying discount header charges over the lines by
 * extended price, and updateLOSCharges sets a header charge from the LOS_CHARGES common code.
 * Three instance maps carry data between getItemPrice's request and response steps and between
 * move2OrderLines's two passes; nothing shown clears them, so entries from earlier calls on the
 * same instance remain.
 */
package com.jalleno.oms.ordermod.ue;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.YFSOrderRepricingUE;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Repricing user exit. SHIPPING_DISCOUNT and DISCOUNT_TAX_CHARGE, used in handleHeaderCharges, are
 * inherited constants because this class does not declare them.
 */
public class TWCCOrderRepricingUE extends TWCCBaseCustomAPI implements YFSOrderRepricingUE {
	private static YFCLogCategory log = YFCLogCategory.instance(TWCCOrderRepricingUE.class);
	
	/**
	 * Maps an ItemID to its OrderLineKeys joined by ";". formInDoc fills it and setUnitPriceToDoc
	 * reads it, so one priced Item in the service response reaches every line that carries that
	 * item; for example, lines L1 and L2 of item 12 give "L1;L2".
	 */
	private HashMap<String, String> hmItemOrderLine = new HashMap<String, String>();//Item - OrderLineKeys
	/**
	 * Maps an OrderLineKey to the OrderLine element inside the input document, so the attributes
	 * setUnitPriceToDoc sets through these references land directly in the repricing input.
	 */
	private HashMap<String, Element> hmOrderLine = new HashMap<String, Element>();//OrderLineKey - OrderLine element
	/**
	 * Maps an OrderLineKey to UnitPrice times OrderedQty for each line that shares a promotion
	 * charge; move2OrderLines writes it in its first pass and reads it in its second to weight
	 * each line.
	 */
	private HashMap<String,Double> hmExtendedPrice = new HashMap<String, Double>();//OrderLineKey - ExtendedPrice

	@Override
	public Document orderReprice(YFSEnvironment env, Document inDoc)
			throws YFSUserExitException {
		
		// The "isFH" transaction object acts as a once-per-transaction guard: the first call sets
		// it to "Y" and loads the grand total, and later calls in the same transaction skip the
		// lookup. The Double returned by getOrderGrandTotal is ignored here; only the CurOrderTot
		// transaction object it sets is kept.
		if(YFCCommon.isVoid(env.getTxnObject("isFH")))
		{
			env.setTxnObject("isFH", "Y");
			getOrderGrandTotal(env,inDoc);
		}
        // The flag logic runs on every call, whether or not the grand total was loaded.
        return validateOrderMod(inDoc);
	}

	/*
	 * @param	: Input document for orderReprice.xml
	 * 
	 * @return	: Input document with CompleteReprice, ProrateCharges and ChangeLOS attributes set
	 */
	public Document validateOrderMod(Document inDoc) {

		Element eleInDoc = null;
		Element eleOrderLines = null;
		boolean boolOrdCancel = false;

		eleInDoc = inDoc.getDocumentElement();
		// All three flags start at "N", so any flag that no modification type turns on stays "N"
		// in the returned document.
		eleInDoc.setAttribute("CompleteReprice", "N");
		eleInDoc.setAttribute("ProrateCharges", "N");
		eleInDoc.setAttribute("ChangeLOS","N");

		Element eleModificationTypes = XMLUtil.getChildElement(eleInDoc,
				"ModificationTypes");
		// getElementsByTagName matches ModificationType elements at any depth under the header
		// ModificationTypes element, not only its direct children.
		NodeList nlModiType = eleModificationTypes
				.getElementsByTagName("ModificationType");
		int intModType = nlModiType.getLength();

		for (int i = 0; i < intModType; i++) {

			Element eleModificationType = (Element) nlModiType.item(i);
			String strModificationTypeName = eleModificationType
					.getAttribute("Name");

			log.debug("*****************Modification Type Name Is: "
					+ strModificationTypeName);

			// A header CANCEL overrides every other type. It resets all three flags to "N",
			// undoing any PRICE or LOS flags set by earlier entries, and returns at once, so the
			// line scan and updateRetailPrice are skipped. For example, the types PRICE then
			// CANCEL return all three flags as "N".
			if ("CANCEL".equalsIgnoreCase(strModificationTypeName)) {
				boolOrdCancel = true;
				eleInDoc.setAttribute("CompleteReprice", "N");
				eleInDoc.setAttribute("ProrateCharges", "N");
				eleInDoc.setAttribute("ChangeLOS","N");
				return inDoc;
			}

			// PRICE turns on both full repricing and charge proration, while a level-of-service or
			// carrier service code change turns on only ChangeLOS. No branch clears a flag, so
			// PRICE together with LEVEL_OF_SERVICE ends with all three flags set to "Y".
			if ("PRICE".equalsIgnoreCase(strModificationTypeName)) {
				eleInDoc.setAttribute("CompleteReprice", "Y");
				eleInDoc.setAttribute("ProrateCharges", "Y");
			} else if ("LEVEL_OF_SERVICE".equalsIgnoreCase(strModificationTypeName)
					|| "CARRIER_SERVICE_CODE".equalsIgnoreCase(strModificationTypeName))
				eleInDoc.setAttribute("ChangeLOS","Y");

		}

		if (!boolOrdCancel) {

			int intCountLineModType = 0;

			/*
			 * Line level modification types:
			 * <OrderLines> <OrderLine PrimeLineNo="8"> <ModificationTypes>
			 * <ModificationType Name="CANCEL"/> </ModificationTypes>
			 * </OrderLine> </OrderLines>
			 */

			eleOrderLines = XMLUtil.getChildElement(eleInDoc, "OrderLines");
			// Line-level types are read from each OrderLine under the header OrderLines element;
			// lines without their own ModificationTypes are passed over.
			NodeList nlOrderLine = eleOrderLines
					.getElementsByTagName("OrderLine");
			int intCountOrderLine = nlOrderLine.getLength();

			for (int j = 0; j < intCountOrderLine; j++) {
				Element eleOrderLine = (Element) nlOrderLine.item(j);
				Element eleLineModificationTypes = XMLUtil.getChildElement(
						eleOrderLine, "ModificationTypes");

				if (!YFCCommon.isVoid(eleLineModificationTypes)) {
					NodeList nlLineModificationType = eleLineModificationTypes
							.getElementsByTagName("ModificationType");
					intCountLineModType = nlLineModificationType.getLength();

					for (int k = 0; k < intCountLineModType; k++) {
						Element eleLineModificationType = (Element) nlLineModificationType
								.item(k);
						String strLineModificationTypeName = eleLineModificationType
								.getAttribute("Name");
						// A CANCEL on any line turns on CompleteReprice, keeps ProrateCharges and
						// ChangeLOS as they stand, and returns at once, so later lines and
						// updateRetailPrice are not processed. A line carrier service code change
						// sets ChangeLOS and the scan continues.
						if ("CANCEL"
								.equalsIgnoreCase(strLineModificationTypeName)) {
							eleInDoc.setAttribute("CompleteReprice", "Y");
							return inDoc;
						}else if ("CARRIER_SERVICE_CODE".equalsIgnoreCase(strLineModificationTypeName))
							eleInDoc.setAttribute("ChangeLOS","Y");
					}
				}
			}
		}
		
		// Only reached when no CANCEL was found on the header or on any line.
		inDoc = updateRetailPrice(inDoc);
		return inDoc;

	}
	
	/* This method is to update the RetailPrice and listprice if it is coming as zero.*/
	
	private Document updateRetailPrice (Document inDoc) {
		
		// Searches the whole document for OrderLine elements and copies the UnitPrice attribute
		// text unchanged. For example, RetailPrice="0" with UnitPrice="12.50" becomes
		// RetailPrice="12.50"; ListPrice is checked separately the same way.
		NodeList ndlOrderLine = inDoc.getElementsByTagName("OrderLine");
		int iOrderLineLength=ndlOrderLine.getLength();
		
		for(int iOrderLineCount=0; iOrderLineCount<iOrderLineLength;iOrderLineCount++){
			
			Element eleOrderLine = (Element) ndlOrderLine.item(iOrderLineCount);
			Element eleLinePriceInfo = XMLUtil.getChildElement(eleOrderLine, "LinePriceInfo");
			Double dblRetailPrice =  XMLUtil.getDoubleAttribute(eleLinePriceInfo, "RetailPrice");
			
			if(dblRetailPrice==0){
				eleLinePriceInfo.setAttribute("RetailPrice", eleLinePriceInfo.getAttribute("UnitPrice"));
			}
			Double dblListPrice = XMLUtil.getDoubleAttribute(eleLinePriceInfo, "ListPrice");
			
			if(dblListPrice==0){
				eleLinePriceInfo.setAttribute("ListPrice", eleLinePriceInfo.getAttribute("UnitPrice"));
			}
			
		}
		return inDoc;
	}
	

	/*
	 * @param	: Input document for orderReprice.xml 
	 *  
	 * @return	: Input document with unit prices from the item price service
	 */
	public Document getItemPrice(YFSEnvironment env, Document inDoc)
			throws Exception {

		Document outDoc = null;
		Document docFormedForWs = null;

		// formInDoc fills hmItemOrderLine and hmOrderLine as a side effect, and setUnitPriceToDoc
		// depends on them, so it has to run first.
		docFormedForWs = formInDoc(env, inDoc);

		log.debug("************* Getting the Item Price *****************");

		// The pricing service is called only when at least one line qualified for the request;
		// otherwise inDoc comes back untouched.
		if ((docFormedForWs.getElementsByTagName("Item")).getLength() > 0) {
			outDoc = CommonUtil.invokeService(env,
					"TWCCInvokeItemPriceInterfaceSyncService", docFormedForWs);
			// An empty service response stops repricing with a YFSException whose error code
			// carries the message.
			if(YFCCommon.isVoid(outDoc))
			{
				log.debug("WebService response out XML is null");
				YFSException yfse = new YFSException();
				yfse.setErrorCode("WebService reponse document is Voided");
				yfse.setErrorDescription(yfse.getMessage());
				throw yfse;
			}
			
			inDoc = setUnitPriceToDoc(outDoc, inDoc);
		}
		return inDoc;
	}

	/*
	 * Builds the ItemList request for the item price service from the order
	 * lines whose price is not locked, and remembers which order lines
	 * belong to each item.
	 */

	private Document formInDoc(YFSEnvironment env, Document docToForm)
			throws Exception {

		Element eleInDocItem = null;
		Element elePriceInfo = null;
		Element eleOrderLine = null;
		Element eleItem = null;
		Element eleOutItem = null;
		Element eleItemList = null;
		Document docFormed = null;
		NodeList n1 = null;
		Element eleOrderLines = null;
		Element eleLinePriceInfo = null;

		int intCount = 0;

		eleInDocItem = docToForm.getDocumentElement();
		elePriceInfo = XMLUtil.getChildElement(eleInDocItem, "PriceInfo");
		eleOrderLines = XMLUtil.getChildElement(eleInDocItem, "OrderLines");
		n1 = eleOrderLines
		.getElementsByTagName("OrderLine");

		docFormed = XMLUtil.createDocument("ItemList");
		eleItemList = docFormed.getDocumentElement();
		// The request carries the currency from the header PriceInfo and the header
		// ActualPricingDate as its PricingDate.
		eleItemList.setAttribute("Currency", elePriceInfo
				.getAttribute("Currency"));
		eleItemList.setAttribute("PricingDate", eleInDocItem
				.getAttribute("ActualPricingDate"));

		if (!YFCCommon.isVoid(n1)) {
			intCount = n1.getLength();
			for (int i = 0; i < intCount; i++) {
				
				eleOrderLine = (Element) n1.item(i);
				eleLinePriceInfo= XMLUtil.getChildElement(eleOrderLine, "LinePriceInfo");
				// Only lines with a LinePriceInfo whose IsPriceLocked is "N" (in any case) are
				// priced. A missing IsPriceLocked reads as an empty string from DOM getAttribute,
				// so such lines are left out too.
				if (!YFCCommon.isVoid(eleLinePriceInfo)
						&& "N".equalsIgnoreCase(eleLinePriceInfo
								.getAttribute("IsPriceLocked"))) {
					
					hmOrderLine.put(eleOrderLine.getAttribute("OrderLineKey"), eleOrderLine);
					
					eleItem = XMLUtil.getChildElement(eleOrderLine, "Item");
					// Appends this line's key to any keys already held for the same ItemID, giving
					// for example "L1" after the first line and "L1;L2" after the second.
					String strItemLineID = (String) hmItemOrderLine.get(eleItem.getAttribute("ItemID"));

					if(YFCCommon.isStringVoid(strItemLineID))
						strItemLineID = eleOrderLine.getAttribute("OrderLineKey");
					else
						strItemLineID =  strItemLineID+";"+eleOrderLine.getAttribute("OrderLineKey");

					hmItemOrderLine.put(eleItem.getAttribute("ItemID"), strItemLineID);
					// One Item is added per qualifying line, so an item carried by two lines
					// appears twice in the request while the map holds both keys under one ItemID.
					eleOutItem = XMLUtil.createChild(eleItemList, "Item");

										
					String orderEnterprise=eleInDocItem.getAttribute("EnterpriseCode");
					String itemOrgCode = "";
					
					log.debug("Gett Item Organization code Begin : "+eleItem.getAttribute("ItemID")+" - "+eleItem.getAttribute("UnitOfMeasure")+" - "+orderEnterprise);
					// Looked up once per qualifying line; on any lookup failure the Item gets an
					// empty OrganizationCode.
					itemOrgCode = getItemOrgCode(env,eleItem.getAttribute("ItemID"),eleItem.getAttribute("UnitOfMeasure"),orderEnterprise);
					log.debug("Gett Item Organization code End :"+itemOrgCode);
					
					eleOutItem.setAttribute("ItemID", eleItem.getAttribute("ItemID"));
					eleOutItem.setAttribute("OrganizationCode",itemOrgCode);
					eleOutItem.setAttribute("UnitOfMeasure",eleItem.getAttribute("UnitOfMeasure"));
				}
			}
		}
		// An empty ShipToAddress element is always appended after the items.
		XMLUtil.createChild(eleItemList, "ShipToAddress");

		return docFormed;
	}




	/**
	 * Get ItemOrganization Code
	 * @param env
	 * @return
	 * @throws YFSException
	 */
	public String getItemOrgCode(YFSEnvironment env,String ItemID,String uom,String OrderEnterPrice) throws YFSException
	{
		log.debug("getItemOrgCode :: Start :"+ItemID+" : "+uom+" : "+OrderEnterPrice);
		String itemOrganization ="";

		// Queries getItemDetails with the order's enterprise as OrganizationCode and returns the
		// OrganizationCode from the output's root. Any exception, including a null output, is
		// printed and swallowed, and the method then returns an empty string.
		Document itemDetailsInput=XMLUtil.createDocument("Item");
		Element itemEle=itemDetailsInput.getDocumentElement();
		itemEle.setAttribute("ItemID", ItemID);
		itemEle.setAttribute("OrganizationCode", OrderEnterPrice);
		itemEle.setAttribute("UnitOfMeasure", uom);

		Document itemDetailsOutput = null;
		try {
			itemDetailsOutput = CommonUtil.invokeAPI(env, itemDetailsInput, "getItemDetails", itemDetailsInput);
			itemOrganization = itemDetailsOutput.getDocumentElement().getAttribute("OrganizationCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.debug("getItemOrgCode :: end :"+itemDetailsOutput);
		return itemOrganization;
	}

	/**
	 * Output document afer webservice call 
	 * 
<ItemList Currency="USD">
   <Item ItemID="12" OrganizationCode="DEFAULT" UnitOfMeasure="CS">
      <ComputedPrice ListPrice="36.076" UnitPrice="23.999"/>
      <ComputedPriceDetail Currency="USD" IsQtyBreak="Y"/>
   </Item>
   <Item ItemID="13" OrganizationCode="DEFAULT" UnitOfMeasure="CS">
      <ComputedPrice ListPrice="36.076" UnitPrice="23.999"/>
      <ComputedPriceDetail Currency="USD" IsQtyBreak="Y"/>
   </Item>
</ItemList>
	 * 
	 * 
	 */
	private Document setUnitPriceToDoc(Document docAfterWS, Document inDoc)
	throws Exception {

		Element eleItem = null;
		Element eleCurrOrderLine = null;
		Element itemEle = null;
		Element eleLinePriceInfo = null;
		Element computePriceEle = null;

		Element eleItemList = docAfterWS.getDocumentElement();
		NodeList nlItem = eleItemList.getElementsByTagName("Item");

		// A response whose root or Item list is void stops repricing with a YFSException.
		if(YFCCommon.isVoid(eleItemList) || YFCCommon.isVoid(nlItem))
		{
			YFSException yfse = new YFSException();
			yfse.setErrorCode("The webservice reponse in void at either root or no nodes for child element");
			yfse.setErrorDescription(yfse.getMessage());
			throw yfse;
		}

		int intCountItem = nlItem.getLength();
		int i = 0;

		String strOrderLineKey = null;
		String strItemID = null;
		String strHashMapLineID = null;
		String[] strLineID = null;

		for (i = 0; i < intCountItem; i++) {
			
			itemEle = (Element) nlItem.item(i);
			computePriceEle = XMLUtil.getChildElement(itemEle, "ComputedPrice");
			strItemID = itemEle.getAttribute("ItemID");
			// Response items are matched to order lines by ItemID alone, so each response ItemID
			// must have been in the request; UnitOfMeasure and OrganizationCode are copied from
			// the response, not compared.
			strHashMapLineID = (String) hmItemOrderLine.get(strItemID);
			strLineID = strHashMapLineID.split(";");

			// Every line holding this item gets the response's ItemID, OrganizationCode,
			// UnitOfMeasure and rounded UnitPrice. If the same ItemID appears twice in the
			// response, the later Item's values overwrite the earlier ones.
			for (int j = 0; j < strLineID.length; j++) {
				strOrderLineKey = strLineID[j];
				eleCurrOrderLine = (Element) hmOrderLine.get(strOrderLineKey);
				
				eleItem = XMLUtil.getChildElement(eleCurrOrderLine, "Item");
				eleItem.setAttribute("ItemID", itemEle.getAttribute("ItemID"));
				eleItem.setAttribute("OrganizationCode",itemEle.getAttribute("OrganizationCode"));
				eleItem.setAttribute("UnitOfMeasure",itemEle.getAttribute("UnitOfMeasure"));
				
				eleLinePriceInfo = XMLUtil.getChildElement(eleCurrOrderLine, "LinePriceInfo");
				Double dUnitPrice = Double.parseDouble(computePriceEle.getAttribute("UnitPrice"));
				// The "##.##" pattern keeps at most two decimals and drops trailing zeros before
				// the value is parsed back. For example, 23.999 formats as "24", parses to 24.0
				// and is written as "24.0".
				DecimalFormat decim = new DecimalFormat("##.##");
				dUnitPrice=Double.parseDouble(decim.format(dUnitPrice));
				eleLinePriceInfo.setAttribute("UnitPrice", dUnitPrice.toString());
			}
		}
		return inDoc;
	}

	/*
	 * @param	: Input document for orderReprice.xml
	 * 
	 * @return	: Input document with promotion header charges prorated to the lines
	 */
	public Document proratePromoCharges(YFSEnvironment env, Document inDoc)
			throws Exception {

		List<String> popList = null;

		log.debug("********** ProratePromoCharges *************");
		
		// The promotion category list must be fetched first because handleHeaderCharges uses it to
		// pick which header charges to move.
		popList = getPromoChargesList(env, inDoc);
		inDoc = handleHeaderCharges(popList, inDoc);
		return inDoc;
	}

	/*
	 * @param	: Input document for orderReprice.xml
	 * 
	 * @return	: Code values of the PROMO_CHARGES common codes
	 */
	private List<String> getPromoChargesList(YFSEnvironment env, Document inDoc)
	throws Exception {

		List<String> list = new ArrayList<String>();

		Document docProrateCharges = XMLUtil.createDocument("CommonCode");
		Element eleCommonCode = docProrateCharges.getDocumentElement();

		Document outDoc = null;

		// Asks for PROMO_CHARGES codes whose CodeShortDescription is "Y". Their CodeValues are the
		// charge categories that handleHeaderCharges treats as promotions.
		eleCommonCode.setAttribute("CodeType", "PROMO_CHARGES");
		eleCommonCode.setAttribute("CodeShortDescription", "Y");
		
		/*
		 * XML --- <CommonCode CodeType="PROMO_CHARGES"
		 * CodeShortDescription="Y"/>
		 */
		log.debug("************** XML For getCommonList API Call : "+ XMLUtil.getXMLString(docProrateCharges));

		try{
			
		outDoc = CommonUtil.invokeAPI(env, "getCommonCodeList",
				docProrateCharges);
		
		Element eleCommonCodeList = outDoc.getDocumentElement();

		NodeList n1CommonCode = eleCommonCodeList.getElementsByTagName("CommonCode");
	
		// An output with no root or no CommonCode entries stops processing; this exception is
		// itself caught below and rewrapped.
		if(YFCCommon.isVoid(eleCommonCodeList) || YFCCommon.isVoid(n1CommonCode)){
			YFSException yfse = new YFSException();
			yfse.setErrorCode("CommonCodeList or commonCode is missing");
			yfse.setErrorDescription("****** getPromoChargesList : CommonCodeList or commonCode is missing ******* "); 
			throw yfse;
		}
        
		for (int i = 0; i < n1CommonCode.getLength(); i++) {

			Element eleCommonCodeOp = (Element) n1CommonCode.item(i);
			String strCodeValue = eleCommonCodeOp.getAttribute("CodeValue");

			list.add(strCodeValue);
		}
	
		log.debug("************** XML From getCommonList API Call : "+ XMLUtil.getXMLString(outDoc));
		return list;
		}
		catch(YFSException e){
			// Any YFSException thrown in the try block, including the "missing" one above, is
			// replaced by one with a generic error code and the original message as its
			// description.
			YFSException yfse= new YFSException();
			yfse.setErrorCode("Unable to resolve the getCommonCodeList API Call");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
	}

	/*
	 * @param	: Input document for orderReprice.xml featuring promo charges
	 * 
	 * @return	: Input document with imparted prorated promotions
	 */
	private Document handleHeaderCharges(List<String> popList, Document inDoc) {

		Element eleHeaderCharge = null;
		Element eleInDoc = inDoc.getDocumentElement();
		Element eleHeaderCharges = XMLUtil.getChildElement(eleInDoc,
				"HeaderCharges");

		log.debug("********** In Handle Header Charges ************" + XMLUtil.getXMLString(inDoc));

		NodeList n1 = YFCCommon.isVoid(eleHeaderCharges) ? null
				: eleHeaderCharges.getElementsByTagName("HeaderCharge");
		
		// proratePromoCharges needs a HeaderCharges element with at least one HeaderCharge;
		// without one it throws.
		if (YFCCommon.isVoid(eleHeaderCharges) || YFCCommon.isVoid(n1)) {
			log.debug("************* HeaderCharges Or HeaderCharge Element is missing ****************");
			YFSException yfse = new YFSException();
			yfse.setErrorCode("HeaderCharges Or HeaderCharge Element is missing");
			yfse.setErrorDescription("HandleHeaderCharges method -- HeaderCharges Or HeaderCharge Element is missing");
			throw yfse;

		}

		else {
			
			int intCountHeaderCharge = n1.getLength();
			for (int x = 0; x < popList.size(); x++) {
				log.debug("The Promo List Contents are :" + popList.get(x));
			}
			for (int i = 0; i < intCountHeaderCharge; i++) {
				log.debug("Count for Header Charge in inXML:"+ intCountHeaderCharge);
				eleHeaderCharge = (Element) n1.item(i);
				log.debug("eleHeaderCharge::" + eleHeaderCharge);

				if (YFCCommon.isVoid(eleHeaderCharge)) {
					break;
				}
				if (YFCCommon.isVoid(eleHeaderCharge)) {
					log.debug("Element null");
				}

				String strChargeName = eleHeaderCharge.getAttribute("ChargeName");
				
				// A header charge moves to the lines only when its category is in the promotion
				// list, it is a discount, its name is not blank and not "Excess Tax" (in any
				// case), and its name contains neither inherited constant.
				if (popList.contains(eleHeaderCharge.getAttribute("ChargeCategory"))
						&& "Y".equalsIgnoreCase(eleHeaderCharge.getAttribute("IsDiscount"))
						&& !"Excess Tax".equalsIgnoreCase(strChargeName)
						&& !YFCCommon.isStringVoid(strChargeName)
						&& !strChargeName.contains(SHIPPING_DISCOUNT)
						&& !strChargeName.contains(DISCOUNT_TAX_CHARGE)) {
					
					// The charge is first spread over the lines and then removed from the header,
					// so its amount ends up only on the lines.
					inDoc = move2OrderLines(inDoc, eleHeaderCharge);
					XMLUtil.removeChild(eleHeaderCharges, eleHeaderCharge);
					// the node list is live, so the next charge moved into this index
					--i;
					log.debug("Removed Header Charge Element"+ eleHeaderCharge.toString());
				}	
			}

			// Reset="Y" is set on HeaderCharges even when no charge was moved.
			eleHeaderCharges.setAttribute("Reset","Y");
		}

		return inDoc;

	}

	/*
	 * @param	: Input document for orderReprice.xml featuring promo charges
	 * 
	 * @return	: Input document with imparted prorated promotions
	 */

	private Document move2OrderLines(Document inDoc, Element eleHeaderCharge) {

		log.debug("***************** In move2OrderLines *********************");
		Double dLineChargeAmount = 0.0;
		Double dHeaderChargeAmount = 0.0;
		Double dExtendedPrice = 0.0;
		Double dSumExtndedPrice = 0.0;
		Double dWeightedMean = 0.0;
		Double dHeaderChargeConsumed = 0.0;
		Double dCurrentLineChargeTotal=0.0;
		Double dOrderLineChargeAmount=0.0;
		
		//Initializing to 0.0 to avoid null pointer exception
		Double dChargeLeft=0.0;

		// A new DecimalFormat is made on each call; each line's share is rounded to at most two
		// decimals with it.
		DecimalFormat decim = new DecimalFormat("##.##");

		Element eleInDoc = inDoc.getDocumentElement();
		Element eleOrderLines = XMLUtil.getChildElement(eleInDoc, "OrderLines");
		if (!YFCCommon.isVoid(eleOrderLines)) {


			NodeList nlOrderLine = eleOrderLines.getElementsByTagName("OrderLine");
			if (!YFCCommon.isVoid(nlOrderLine)) {

				int intCountOrderLine = nlOrderLine.getLength();
				int intActualCountOrderLine = 0;

				// Only the last line's OrderedQty is checked. With no OrderLine at all, item(-1)
				// returns null and getAttribute throws a NullPointerException.
				Element eleLastOrderLine = (Element) nlOrderLine.item(intCountOrderLine - 1);

				// a trailing line with zero ordered quantity takes no share of the charge
				if (Double.parseDouble(eleLastOrderLine.getAttribute("OrderedQty")) == 0.0) {
					intActualCountOrderLine = intCountOrderLine - 1;
				} 
				else
					intActualCountOrderLine = intCountOrderLine;

				for (int i = 0; i < intActualCountOrderLine; i++) {

					Element eleOrderLine = (Element) nlOrderLine.item(i);

					Element eleLinePriceInfo = XMLUtil.getChildElement(eleOrderLine, "LinePriceInfo");
					if (!YFCCommon.isVoid(eleLinePriceInfo)) {
						boolean GiftCardIitem =validateItemType(eleOrderLine);
						Double dUnitPrice = Double.parseDouble(eleLinePriceInfo.getAttribute("UnitPrice"));
						Double dOrderedQty = Double.parseDouble(eleOrderLine.getAttribute("OrderedQty"));
						// Extended price is UnitPrice times OrderedQty; for example, 10.00 × 3 =
						// 30.0.
						dExtendedPrice = dUnitPrice * dOrderedQty;
						// gift card and return lines take no share of the charge
						if(!GiftCardIitem && !validateReturnLine(eleOrderLine))
						{
						// Only lines counted in the sum are put in the map, so the second pass can
						// use containsKey to skip gift card and return lines.
						hmExtendedPrice.put(eleOrderLine.getAttribute("OrderLineKey"),
								dExtendedPrice);


						dSumExtndedPrice = dSumExtndedPrice + dExtendedPrice;
						}
					} 
					else
						log.debug("LinePriceInfo is missing");
				}

				// The header amount is used with its sign as given, so a negative discount gives
				// negative line shares.
				dHeaderChargeAmount = Double.parseDouble(eleHeaderCharge.getAttribute("ChargeAmount"));

				for (int j = 0; j < intActualCountOrderLine; j++) {
					boolean IsLineChargeExisting = false;
					Element eleOrderLine = (Element) nlOrderLine.item(j);
					String strOrderLineKey = eleOrderLine
							.getAttribute("OrderLineKey");


					Double dExtPrice = null;
					if (hmExtendedPrice.containsKey(strOrderLineKey)) {

						dExtPrice = (Double) hmExtendedPrice.get(strOrderLineKey);
						if (dExtPrice != 0.0 || !YFCCommon.isDoubleVoid(dExtPrice)) {

							// Each line's weight is its extended price over the sum. For example,
							// lines of 30 and 10 make a sum of 40, so a -10.00 charge splits as
							// 0.75 × -10 = -7.5 and 0.25 × -10 = -2.5.
							dWeightedMean = dExtPrice / dSumExtndedPrice;
							log.debug("Weighted mean:"+ dWeightedMean.toString());

							dLineChargeAmount = (dWeightedMean*dHeaderChargeAmount);
							dLineChargeAmount = Double.parseDouble(decim.format(dLineChargeAmount));

							log.debug("Calculated Weighted Mean's Line Charge Amount:"+ dLineChargeAmount.toString());
							//Inorder to know the order line charge applied
							dHeaderChargeConsumed += dLineChargeAmount;
							log.debug("Total HeaderCharge to be Consumed with this iteration:::" + dHeaderChargeConsumed.toString());

							

							Element eleLineCharges = XMLUtil.getChildElement(eleOrderLine, "LineCharges");
							// Assumes the line has a LineCharges element; the new charge is added
							// to it or merged into a matching charge already there.
							NodeList nlLineCharge = eleLineCharges.getElementsByTagName("LineCharge");
							int intCountlineCharge = nlLineCharge.getLength();
							log.debug("Total Number of Line Charges::" + intCountlineCharge+ "in LineKey:::"+ eleOrderLine.getAttribute("OrderLineKey"));

							if(intCountlineCharge == 0)
							{

								log.debug("No Line Charge present under Line Charges,so adding one" + "\n"
										+ "Charge Category:::"+ eleHeaderCharge.getAttribute("ChargeCategory") + "\n"
										+ "Charge Name:::"+ eleHeaderCharge.getAttribute("ChargeName")
										+ "OrderLineKey::"+eleOrderLine.getAttribute("OrderLineKey"));


								Element eleAddLineCharge =XMLUtil.createChild(eleLineCharges,
								"LineCharge");
								
								
								
								// On the last counted line, the charge left is the header amount
								// minus the shares already consumed plus this line's share, which
								// is the header amount less what earlier lines got. For example,
								// 10.00 over three equal lines gives 3.33, 3.33, then 10 − 9.99 +
								// 3.33 = 3.34, so rounding loss lands on the last line.
								if(j == intActualCountOrderLine -1){
									
									// the last line takes whatever is left of the header charge
									dChargeLeft = (dHeaderChargeAmount-dHeaderChargeConsumed)+dLineChargeAmount;
									
									log.debug("************** dChargeLeft to be added to the last Order Line : "+ dChargeLeft.toString());
									
									eleAddLineCharge.setAttribute("ChargeAmount",dChargeLeft.toString());
									eleAddLineCharge.setAttribute("ChargePerLine",dChargeLeft.toString());
									eleAddLineCharge.setAttribute("ChargeCategory",eleHeaderCharge.getAttribute("ChargeCategory"));
								    eleAddLineCharge.setAttribute("ChargeName",eleHeaderCharge.getAttribute("ChargeName"));
								    
								    // Skips the non-last attribute settings below, which would
								    // otherwise overwrite the remainder.
								    continue;
								}

								
								log.debug("************** Line Charges element emptyOrderLineKey::"+ eleOrderLine.getAttribute("OrderLineKey"));
								
								log.debug("dLineChargeAmount to be applied" +dLineChargeAmount.toString()
										+ "Charge Category"+ eleHeaderCharge.getAttribute("ChargeCategory")+ "Charge Name"+eleHeaderCharge
										.getAttribute("ChargeName"));
								
								eleAddLineCharge.setAttribute("ChargeAmount",dLineChargeAmount.toString());
								eleAddLineCharge.setAttribute(  "ChargeCategory",eleHeaderCharge.getAttribute("ChargeCategory"));
							    eleAddLineCharge.setAttribute("ChargeName",eleHeaderCharge.getAttribute("ChargeName"));
								eleAddLineCharge.setAttribute("ChargePerLine",  dLineChargeAmount.toString());

							}
							else
							{
								for (int k = 0; k < intCountlineCharge;  k++) {

									Element eleAddLineCharge = (Element) nlLineCharge.item(k);
									String strLineChargeCategory = eleAddLineCharge
									.getAttribute("ChargeCategory");
									log.debug("************** Reading Existing ChargeCategory: "+ strLineChargeCategory);

									String strLineChargeCategoryName = eleAddLineCharge
									.getAttribute("ChargeName");
									log.debug("************** Reading Existing ChargeName: "+ strLineChargeCategoryName);

									// A matching line charge has the same category and name as the
									// header charge, ignoring case; only the first match is
									// updated because of the break below.
									if (strLineChargeCategory.equalsIgnoreCase(eleHeaderCharge
											.getAttribute("ChargeCategory"))
											&& strLineChargeCategoryName
											.equalsIgnoreCase(eleHeaderCharge
													.getAttribute("ChargeName"))) {


										log.debug("Order Line have a similar charge already[match found with header charge]"+ strLineChargeCategory+ ";"+ strLineChargeCategoryName);

										
										// A matching line charge with a blank ChargeAmount makes
										// parseDouble throw a NumberFormatException.
										dOrderLineChargeAmount= Double.parseDouble(eleAddLineCharge.getAttribute("ChargeAmount"));
										if(dOrderLineChargeAmount!=0.0){
											// A non-zero existing amount is kept and the new share
											// is added to it; for example, an existing -2.00 plus
											// a share of -1.50 gives -3.50. On the last line the
											// remainder is added to that sum instead.
											dCurrentLineChargeTotal = dLineChargeAmount + dOrderLineChargeAmount;
											log.debug("Previous Line Charge Amt "+dOrderLineChargeAmount.toString());
											log.debug("Calculated Line Charge to be applied now due to proration"+ dCurrentLineChargeTotal.toString());
											
											if(j ==intActualCountOrderLine -1){
												
												dChargeLeft =  (dHeaderChargeAmount-dHeaderChargeConsumed)+dCurrentLineChargeTotal;
												eleAddLineCharge.setAttribute("ChargeAmount",dChargeLeft.toString());
												eleAddLineCharge.setAttribute("ChargePerLine",dChargeLeft.toString());
												log.debug("Setting charges for last linecharge amt" + dChargeLeft.toString() + "charge per line"+dChargeLeft.toString());
												
											}
											else
											{	
												log.debug("Setting charges for non last linescharge amt"+ dCurrentLineChargeTotal.toString()+ "charge per line"+dCurrentLineChargeTotal.toString());
												
												eleAddLineCharge.setAttribute("ChargeAmount",	dCurrentLineChargeTotal.toString());
												eleAddLineCharge.setAttribute("ChargePerLine",	 dCurrentLineChargeTotal.toString());
											}
										}
										else
										{
											/*if its the last orderline charge, include
											 * deviation caused due to Double operations*/
											if(j ==intActualCountOrderLine -1){
												
												// An existing amount of zero is replaced, not added
												// to, using the same remainder rule as a new charge.
												dChargeLeft = (dHeaderChargeAmount-dHeaderChargeConsumed)+dLineChargeAmount;
												
												log.debug("&& For lines with blank line charge amount ");
												
												eleAddLineCharge.setAttribute("ChargeAmount",dChargeLeft.toString());
												eleAddLineCharge.setAttribute("ChargePerLine",dChargeLeft.toString());
												log.debug("&& Setting charges for last line"+dChargeLeft.toString());
											}
											else{
												
												eleAddLineCharge.setAttribute("ChargeAmount",dLineChargeAmount.toString());
												eleAddLineCharge.setAttribute("ChargePerLine",dLineChargeAmount.toString());
												log.debug("&& Setting charges for [previously blank amt - non last line] "+dChargeLeft.toString());
											}
										}


										// Marks the match so that no duplicate LineCharge is added
										// for this header charge.
										IsLineChargeExisting = true;

										
										break;
									}


								}

								if (!IsLineChargeExisting) {
									log.debug("Not matching line charge-applied header charges[discount] found"
											+ eleOrderLine.getAttribute("OrderLineKey"));

									// No existing line charge matched, so a new LineCharge with
									// the header charge's category and name is appended and given
									// the share or, on the last line, the remainder.
									Element eleAddLineCharge = XMLUtil
											.createChild(eleLineCharges, "LineCharge");
									
									
									if(j ==intActualCountOrderLine-1){
										
										dChargeLeft = (dHeaderChargeAmount-dHeaderChargeConsumed)+dLineChargeAmount;
										log.debug("************** dChargeLeft to be added to the last Order Line : "+ dChargeLeft.toString());
										eleAddLineCharge.setAttribute("ChargeAmount",dChargeLeft.toString());
										eleAddLineCharge.setAttribute("ChargePerLine",dChargeLeft.toString());
										eleAddLineCharge.setAttribute(  "ChargeCategory",eleHeaderCharge.getAttribute("ChargeCategory"));
									    eleAddLineCharge.setAttribute("ChargeName",eleHeaderCharge.getAttribute("ChargeName"));
									    continue;
									}
									
									
									
									eleAddLineCharge.setAttribute("ChargeAmount",dLineChargeAmount.toString());
									eleAddLineCharge.setAttribute(  "ChargeCategory",eleHeaderCharge.getAttribute("ChargeCategory"));
								    eleAddLineCharge.setAttribute("ChargeName",eleHeaderCharge.getAttribute("ChargeName"));
									eleAddLineCharge.setAttribute("ChargePerLine",dLineChargeAmount.toString());
								}
							}
						}

					}
				}

			}
		}
		return inDoc;
	}
	
	/* This method is to validate the Gift card items
	  */
		private boolean validateItemType(Element eleOrderLine){
		
		boolean isVGCItem = false;
		
		// Reads ItemType from the first PrimaryInformation element anywhere under the line. "VGC"
		// or "PGC", in any case, counts as a gift card; a line without PrimaryInformation does
		// not.
		Element eleItem = (Element) eleOrderLine.getElementsByTagName("PrimaryInformation").item(0);
		if(eleItem!=null)
		{
		String strItemType = eleItem.getAttribute("ItemType");
		if(strItemType.equalsIgnoreCase("VGC") || strItemType.equalsIgnoreCase("PGC"))
			isVGCItem = true;
		}
		return isVGCItem;
	}
		/* This method is to validate the Return Line
		  */
			private boolean validateReturnLine(Element eleOrderLine){
				
			boolean isReturnLine = false;
			// MaxLineStatus is parsed only when it is longer than two characters; shorter or
			// missing values stay 0.0 and never count as a return line. A non-numeric value throws
			// a NumberFormatException.
			String strLineStatus = eleOrderLine.getAttribute("MaxLineStatus");
			Double dLineStatus = 0.0;
			if(!strLineStatus.isEmpty() && strLineStatus.length()>2)
			{
				dLineStatus = Double.parseDouble(strLineStatus);
			}
			
			// The range check includes both ends, so both 3700.01 and 3700.02 match.
			if(dLineStatus >= 3700.01 && dLineStatus<=3700.02)
				isReturnLine = true;
			
			return isReturnLine;
		}
	
	/*
	 * @param	: Input document for orderReprice.xml
	 * 
	 * @return	: Input document with Header levelel charges applied on LOS
	 * Change
	 */
	public Document updateLOSCharges(YFSEnvironment env, Document inDoc)
			throws Exception {

		Element eleInDoc = inDoc.getDocumentElement();
		// getLOS gives the first line's CarrierServiceCode, or the header's when the line has
		// none.
		String strLevelOfService = getLOS(eleInDoc);
		String commonCodeEnterprise = eleInDoc.getAttribute("EnterpriseCode");

		// common codes of this enterprise are looked up under DEFAULT
		if (commonCodeEnterprise != null && commonCodeEnterprise.equalsIgnoreCase("FENLATIA.COM")) {
			commonCodeEnterprise = "DEFAULT";
		}


		log.debug("************** In updateLOSCharges for Level Of Service"+ strLevelOfService);

		// Without a level of service there is nothing to update.
		if (!YFCCommon.isStringVoid(strLevelOfService)) {

			Document docGetCommonCodeList = XMLUtil
			.createDocument("CommonCode");
			Element eleCommonCode = docGetCommonCodeList.getDocumentElement();
			eleCommonCode.setAttribute("CodeType", "LOS_CHARGES");
			// Looks up the LOS_CHARGES entry whose CodeValue is the level of service, under the
			// chosen enterprise.
			eleCommonCode.setAttribute("CodeValue", strLevelOfService);
			eleCommonCode.setAttribute("OrganizationCode",commonCodeEnterprise);

			Document docAfterAPICall = null;
			// CodeLongDescription holds <Charge Category>;<Charge Name>,
			// CodeShortDescription holds the charge amount.
			
			try {
			docAfterAPICall = CommonUtil.invokeAPI(env, "getCommonCodeList",
					docGetCommonCodeList);
			}
			catch (YFSException e){
				// Only YFSException is rewrapped here; other exceptions from the call propagate as
				// declared.
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Unable to resolve the getCommonCodeList API Call");
				yfse.setErrorDescription(e.getMessage());
				throw yfse;
			}
		
			if (YFCCommon.isVoid(docAfterAPICall)) {
				YFSException yfse = new YFSException();
				yfse.setErrorCode("getCommonCodeList is null or empty");
				yfse
				.setErrorDescription("getCommonCodeList is empty or null,hence failed to apply LOS Charges");
				throw yfse;

			} 
			
			else {
				
				NodeList nlCommonCode = docAfterAPICall.getElementsByTagName("CommonCode");
				log.debug("Count of Common Code List"+ nlCommonCode.getLength());
				// The header charge is changed only when at least one matching common code came
				// back.
				if (nlCommonCode.getLength() > 0)
					inDoc = updateHeaderCharge(docAfterAPICall, inDoc);
			}

		}

		return inDoc;
	}

	/*
	 * @param	: Input document for orderReprice.xml featuring LOS charges
	 * 
	 * @return	: Input document with imparted prorated LOS charges
	 */
	private Document updateHeaderCharge(Document docAfterAPICall, Document inDoc) {
		
		/* Find out if Header Charges exist or not. If it does not exist,
		 * add it; if it does exist, set the values to charges components.
		 */

		String strChargeCategory = null;
		String strChargeName = null;
		String strChargeAmt = null;
		boolean IsAvailHeaderCharge = false;
		Element elehdrcharge = null;

		Element indoc = inDoc.getDocumentElement();

		Element eleHeaderCharges = XMLUtil.getChildElement(indoc,
		"HeaderCharges");
		Element eleCommonCodeList = docAfterAPICall.getDocumentElement();
		// Only the first CommonCode in the list is used, even when the lookup returns several.
		Element eleCommonCode = XMLUtil.getChildElement(eleCommonCodeList,
		"CommonCode");

		String strCodeLongDescription = eleCommonCode
		.getAttribute("CodeLongDescription");

		// CodeLongDescription is split on ";" into category and name; for example,
		// "Shipping;Express" gives category "Shipping" and name "Express". A value without ";" has
		// no index 1 and throws an ArrayIndexOutOfBoundsException.
		String[] strindexValues = strCodeLongDescription.split(";");
		strChargeCategory = strindexValues[0];
		strChargeName = strindexValues[1];
		// CodeShortDescription is copied unchanged as the charge amount text.
		strChargeAmt = eleCommonCode.getAttribute("CodeShortDescription");

		if (!YFCCommon.isVoid(eleHeaderCharges)) {
			NodeList nListHdrCharge = eleHeaderCharges
					.getElementsByTagName("HeaderCharge");
			
			if (nListHdrCharge.getLength() > 0) {

				for (int i = 0; i < nListHdrCharge.getLength(); i++) {
					
					elehdrcharge = (Element) nListHdrCharge.item(i);
					
					// A header charge with the same category and name (ignoring case) gets the new
					// amount, and HeaderCharges gets Reset="Y" only in this case.
					if (strChargeCategory.equalsIgnoreCase(elehdrcharge.getAttribute("ChargeCategory")) 
							&& strChargeName.equalsIgnoreCase(elehdrcharge.getAttribute("ChargeName"))) {
						
						elehdrcharge.setAttribute("ChargeAmount", strChargeAmt);
						IsAvailHeaderCharge = true;
						eleHeaderCharges.setAttribute("Reset","Y");
					}
					else if(strChargeCategory.equalsIgnoreCase(elehdrcharge.getAttribute("ChargeCategory")))
						// other charges of the same category are blanked out
						elehdrcharge.setAttribute("ChargeAmount", " ");
					
				}

				// When no existing charge matched, a new billable, non-discount HeaderCharge is
				// appended. The branches for an empty list and for a missing HeaderCharges element
				// below build the same charge.
				if (!IsAvailHeaderCharge) {
					elehdrcharge = XMLUtil.createChild(eleHeaderCharges,
					"HeaderCharge");
					elehdrcharge.setAttribute("ChargeCategory",strChargeCategory);
					elehdrcharge.setAttribute("ChargeName", strChargeName);
					elehdrcharge.setAttribute("IsDiscount", "N");
					elehdrcharge.setAttribute("IsBillable", "Y");
					elehdrcharge.setAttribute("ConsiderForProfitMargin", "Y");
					elehdrcharge.setAttribute("ChargeAmount", strChargeAmt);
				}

			} 
			
			else if (nListHdrCharge.getLength() == 0) {
				elehdrcharge = XMLUtil.createChild(eleHeaderCharges,
				"HeaderCharge");
				elehdrcharge.setAttribute("ChargeCategory",strChargeCategory);
				elehdrcharge.setAttribute("ChargeName", strChargeName);
				elehdrcharge.setAttribute("IsDiscount", "N");
				elehdrcharge.setAttribute("IsBillable", "Y");
				elehdrcharge.setAttribute("ConsiderForProfitMargin","Y");
				elehdrcharge.setAttribute("ChargeAmount", strChargeAmt);
			}
		} 
		else {
			// Without a HeaderCharges element one is created, and Reset is not set on it.
			eleHeaderCharges = XMLUtil.createChild(indoc, "HeaderCharges");
			elehdrcharge = XMLUtil.createChild(eleHeaderCharges,"HeaderCharge");
			elehdrcharge.setAttribute("ChargeCategory",strChargeCategory);
			elehdrcharge.setAttribute("ChargeName", strChargeName);
			elehdrcharge.setAttribute("IsDiscount", "N");
			elehdrcharge.setAttribute("IsBillable", "Y");
			elehdrcharge.setAttribute("ConsiderForProfitMargin", "Y");
			elehdrcharge.setAttribute("ChargeAmount", strChargeAmt);
		}

		return inDoc;
	}

	/*
	 * Returns the CarrierServiceCode of the first order line, or the order's
	 * CarrierServiceCode when the line has none.
	 */
	
	@SuppressWarnings("deprecation")
	private String getLOS(Element eleInDoc) {
		String strLOS = null;
		// Takes the first OrderLine anywhere in the document. getAttribute returns an empty string
		// when neither the line nor the header has a CarrierServiceCode, and updateLOSCharges then
		// does nothing.
		Element eleFirstOrderLine = (Element) eleInDoc.getElementsByTagName(
		"OrderLine").item(0);
		
		if (!YFCCommon.isVoid(eleFirstOrderLine))
			strLOS = eleFirstOrderLine.getAttribute("CarrierServiceCode");
		
		if (YFCCommon.isStringVoid(strLOS))
			strLOS = eleInDoc.getAttribute("CarrierServiceCode");

		return strLOS;
	}
	/**
     * Returns the input document unchanged.
     *
     * @param inDoc Input to the api
     * 
     * @return Transformed input document
     */
    public Document orderRepriceTransform(Document inDoc) throws Exception {
		 return inDoc;
    }
    
    
    private void applyReqFraudCheckHold(YFSEnvironment env,Document inDoc)
    {
    	log.debug("Inside applyReqFraudCheckHold");
    	try
    	{
    		// Sets the same "isFH" key that orderReprice checks, so once it is set in a
    		// transaction orderReprice skips the grand total lookup. A YFSException from the
    		// environment is rewrapped with a hold error code.
    		env.setTxnObject("isFH","Y");
    	}
       catch(YFSException e)
       {
    	   YFSException yfse = new YFSException();
    	   yfse.setErrorCode("Unable to apply hold");
		   yfse.setErrorDescription(e.getMessage());
		   throw yfse;    	   
       }
    	   
    }


   private Double getOrderGrandTotal(YFSEnvironment env,Document inDoc)
   {
	   log.debug("Inside getOrderGrandTotal");
	   
	   String strOHK=inDoc.getDocumentElement().getAttribute("OrderHeaderKey");
	   String strEnterpriseCode=inDoc.getDocumentElement().getAttribute("EnterpriseCode");
	   String strDocumentType=inDoc.getDocumentElement().getAttribute("DocumentType");
	   Document inDocGetOrderDet=XMLUtil.createDocument("Order");
	   Element eleOrderDet=inDocGetOrderDet.getDocumentElement();
	   // Reads the order back with getOrderDetails, using the key, document type and enterprise of
	   // the repricing input.
	   eleOrderDet.setAttribute("OrderHeaderKey", strOHK);
	   eleOrderDet.setAttribute("DocumentType", strDocumentType);
	   eleOrderDet.setAttribute("EnterpriseCode", strEnterpriseCode);
	   Document outDocGetOrderDet=null;
	   Double dOldGrandTotal=0.0;
	   
	   
	   	log.debug("************** XML For getOrderDetails API Call : "+ XMLUtil.getXMLString(inDocGetOrderDet));
	   try
	   {
		   outDocGetOrderDet = CommonUtil.invokeAPI(env, "getOrderDetails", inDocGetOrderDet);
		  if(!YFCCommon.isVoid(outDocGetOrderDet))
		  {
			  // Takes GrandTotal from the first OverallTotals element in the output and stores it
			  // as a Double under "CurOrderTot". When the output or OverallTotals is missing,
			  // CurOrderTot is left unset and 0.0 is returned. A blank GrandTotal throws a
			  // NumberFormatException, which is not caught here.
			  Element eleOverallTotals=(Element)outDocGetOrderDet.getDocumentElement().getElementsByTagName("OverallTotals").item(0);
			  if(!YFCCommon.isVoid(eleOverallTotals))
			  {
				  dOldGrandTotal=Double.parseDouble(eleOverallTotals.getAttribute("GrandTotal"));
				  env.setTxnObject("CurOrderTot", dOldGrandTotal);
			  }
		  }
		  
		   
	   }
	   
	   
	   
	   catch(YFSException e)
	   {
		  // Only a YFSException from the API call is rewrapped, with a grand-total error code and
		  // the original message as its description.
		  YFSException yfse = new YFSException();
		  yfse.setErrorCode("Error in getOrderDetails API,Unable get the DB GrandTotal");
		  yfse.setErrorDescription(e.getMessage());
		  throw yfse;
		   
	   }
	   return dOldGrandTotal;
	   
   }
}
