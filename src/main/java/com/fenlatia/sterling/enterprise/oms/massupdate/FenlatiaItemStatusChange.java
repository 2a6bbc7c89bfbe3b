/*
 * Flips an item's ExtnStatus between HOLD and ACTIVE and mirrors the change onto order lines
 * through a style-level hold type. It first derives an enterprise code and a product code from the
 * input OrganizationCode and reads the current ExtnStatus via getItemDetails. It then looks up the
 * hold type in common codes. For HOLD, it sets the item ACTIVE and moves that hold from status
 * 1100 to 1300 on matching lines. For ACTIVE, it sets the item HOLD and adds the hold at 1100 to
 * each line below status 3700. Each path returns the input document untouched.
 */
package com.fenlatia.sterling.enterprise.oms.massupdate;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class FenlatiaItemStatusChange {

	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaItemStatusChange.class);

	public Document fenlatiaItemStatusChange(YFSEnvironment env, Document inXml) throws SAXException,
		IOException {

		log.debug("::FenlatiaItemStatusChange.fenlatiaItemStatusChange in xml is::" + 
				XmlUtils.getString(inXml));
		
		System.out.println("::FenlatiaItemStatusChange.fenlatiaItemStatusChange in xml is::" + 
				XmlUtils.getString(inXml));
		
		Element eleInXML = inXml.getDocumentElement();
		// W3C getAttribute yields an empty string rather than null when the attribute is absent,
		// so trim() here cannot fail on a missing attribute.
		String itemId = eleInXML.getAttribute("ItemID").trim();
		String organizationCode = eleInXML.getAttribute("OrganizationCode").trim();		
		String uom = eleInXML.getAttribute("UnitOfMeasure");
		eleInXML.getAttribute("ProductClass");	
		
		// Item calls use the code without the suffix, and order queries use the _ENT form. For
		// example, "FENLATIA_CAN" becomes enterprise "FENLATIA_CAN_ENT" with product code
		// "FENLATIA_CAN". "FENLATIA_CAN_ENT" is cut at the first "_ENT", which also gives
		// "FENLATIA_CAN".
		String ProdOrgCode = organizationCode;
		if(!organizationCode.contains("_ENT")) {
			
			organizationCode = organizationCode + "_ENT";			
			
		}else {			
			
			ProdOrgCode = organizationCode.substring(0, organizationCode.indexOf("_ENT"));					
					
		}     
		
		// Values are escaped because they are concatenated into single-quoted attributes of a
		// string that is then parsed as XML.
		String manageItemTemp_Stst =  "<Item ItemGroupCode='PROD' " +
	         "ItemID='" + escapeXml(itemId) + "' OrganizationCode='" + escapeXml(ProdOrgCode) + "' UnitOfMeasure='" + escapeXml(uom) + "'></Item>";
		
		YFCDocument dmanageItemTemp_stat = YFCDocument.parse(manageItemTemp_Stst);

		log.debug("Template XML for changeOrder Resolve Hold:"
				+ manageItemTemp_Stst);
		
		// This output template limits getItemDetails to Item/Extn/@ExtnStatus, which is the only
		// value read from the response.
		String manageItemTemp_Stst_temp = "<Item ><Extn ExtnStatus=''/></Item>"; 		
		
		log.debug("Template XML for getOrderLineList:"
				+ manageItemTemp_Stst_temp);
		
		YFCDocument manageItemTemp_temp = YFCDocument
				.parse(manageItemTemp_Stst_temp);	

		Document getItemDetailsTemp = manageItemTemp_temp.getDocument();
		
		Document outGetItemDetails = CommonUtil.invokeAPI(env, getItemDetailsTemp,
				"getItemDetails", dmanageItemTemp_stat.getDocument());
		
		Element eleInGetItemXML = outGetItemDetails.getDocumentElement();
		Element eleItemXMLExtn = (Element) FenlatiaXpathUtil.getNode(eleInGetItemXML,
				"/Item/Extn");
		String itemStatus = eleItemXMLExtn.getAttribute("ExtnStatus").trim();	
		
		// The trimmed common-code value is the hold type that both branches use, both to find
		// existing line holds and to create new ones.
		String style_Release_Hold = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env, "STYLE_LEVEL_HOLD", "DEFAULT", "STYLE_LEVEL_RELEASE").trim();		
		
		// Only the two listed enterprise codes take action. The test uses the suffixed form, so
		// input given without "_ENT" also qualifies. Any other status or organization falls
		// through with just the two lookups done.
		if((itemStatus.equals("HOLD")) && (organizationCode.equals("FENLATIA_CAN_ENT")||organizationCode.equals("FENLATIA_CHN_ENT"))) {
			
			String manageItemTemp =  "<ItemList ComputeUnitCost='' ValidateAdditionalAttributeValues=''>"
	        		+ "<Item Action='Manage' ItemGroupCode='PROD' ItemID='" + escapeXml(itemId) + "' OrganizationCode='" + escapeXml(ProdOrgCode) + "' UnitOfMeasure='" + escapeXml(uom)	        	
	        		+ "'><Extn ExtnStatus='ACTIVE'/></Item></ItemList>";
			
			YFCDocument dmanageItemTemp = YFCDocument.parse(manageItemTemp);

			log.debug("Template XML for changeOrder Resolve Hold:"
					+ manageItemTemp);
	     
		// The item is set ACTIVE before any line hold is touched, so a failure in the order-line
		// calls leaves the item changed.
		CommonUtil.invokeAPI(env, "manageItem", dmanageItemTemp.getDocument());
		
		// The getOrderLineList input filters by document type 0001, this enterprise, this ItemID
		// and ExtnBulkInd N on the order. This branch applies no status filter.
		YFCDocument getOrderLineListDoc = YFCDocument.createDocument("OrderLine");
		YFCElement getOrderLineListEle = getOrderLineListDoc.getDocumentElement();
		getOrderLineListEle.setAttribute("LatestFirst", "N");
		YFCElement ordEle = getOrderLineListEle.createChild("Order");
		ordEle.setAttribute("DocumentType", "0001");
		ordEle.setAttribute("EnterpriseCode", organizationCode);
		YFCElement ordLineItemEle = getOrderLineListEle.createChild("Item");
		ordLineItemEle.setAttribute("ItemID", itemId);		
		YFCElement ordExtnEle = ordEle.createChild("Extn");  
		ordExtnEle.setAttribute("ExtnBulkInd", "N");  		
		
		log.debug("Input for getOrderLineList: "+getOrderLineListEle);

		// The output template returns only the line and header keys plus each line's
		// OrderHoldTypes, which are all the loop needs.
		String sdgetOrdLineListTemp = "<OrderLineList>"
				+ "<OrderLine OrderLineKey='' OrderHeaderKey=''><OrderHoldTypes/></OrderLine></OrderLineList>";
		log.debug("Template XML for getOrderLineList:"
				+ sdgetOrdLineListTemp);
		YFCDocument dgetOrdLineListTemp = YFCDocument
				.parse(sdgetOrdLineListTemp);	

		Document getOrdLineListTemp = dgetOrdLineListTemp.getDocument();
		
		Document outGetOrderLineListDoc = CommonUtil.invokeAPI(env, getOrdLineListTemp,
				"getOrderLineList", getOrderLineListDoc.getDocument());			
		
		YFCDocument outDoc = YFCDocument.getDocumentFor(outGetOrderLineListDoc);

		YFCElement eleInXMLOrderLineList = outDoc.getDocumentElement();
		
		YFCNodeList<YFCElement> orderLineNodeList = eleInXMLOrderLineList.getElementsByTagName("OrderLine");	
		
		int numSOrderLines = orderLineNodeList.getLength();		
		for (int i = 0; i < numSOrderLines; i++) {
			
			YFCElement eleInXMLOrderLine = orderLineNodeList.item(i); 
			String ordHK = eleInXMLOrderLine.getAttribute("OrderHeaderKey").trim();
			String ordLK = eleInXMLOrderLine.getAttribute("OrderLineKey").trim();
			YFCElement orderLineHold = eleInXMLOrderLine.getChildElement("OrderHoldTypes");
			YFCNodeList<YFCElement> orderLineHoldTypeList = orderLineHold.getElementsByTagName("OrderHoldType");
			
			for(YFCElement orderLineHoldType : orderLineHoldTypeList) {				
				String holdType = orderLineHoldType.getAttribute("HoldType");
				String status = orderLineHoldType.getAttribute("Status");
				// Only holds of the looked-up type in status 1100 are changed. For example, a hold
				// of that type at 1100 is sent to 1300 through changeOrder, while the same type
				// already at 1300, or any other hold type, is left alone.
				if(holdType.equals(style_Release_Hold) && status.equals("1100")) {
					
					// One changeOrder call is made for each matching hold, and each call names
					// only that line and that hold type.
					String resolveOrderLineHold = "<Order Action='MODIFY' OrderHeaderKey='"+escapeXml(ordHK)+"'>"
							+ "<OrderLines><OrderLine Action='MODIFY' OrderLineKey='"+escapeXml(ordLK)+"' >"
							+ " <OrderHoldTypes><OrderHoldType HoldType='"+escapeXml(style_Release_Hold)+"' Status='1300' ReasonText='STYLE_LEVEL_HOLD'/></OrderHoldTypes>"
							+ "</OrderLine></OrderLines></Order>";
					log.debug("Template XML for changeOrder Resolve Hold:"
							+ resolveOrderLineHold);					
					YFCDocument dchangeOrderTemp = YFCDocument
							.parse(resolveOrderLineHold);		

					CommonUtil.invokeAPI(env, "changeOrder",
							dchangeOrderTemp.getDocument());	
				}
			}				
			
		}    // end for
		log.debug("Output for getOrderLineList: "+outDoc);
		return inXml;
		
	}else if((itemStatus.equals("ACTIVE")) && (organizationCode.equals("FENLATIA_CAN_ENT")||organizationCode.equals("FENLATIA_CHN_ENT"))) {
		
		String manageItemTemp =  "<ItemList ComputeUnitCost='' ValidateAdditionalAttributeValues=''>"
	        		+ "<Item Action='Manage' ItemGroupCode='PROD' ItemID='" + escapeXml(itemId) + "' OrganizationCode='" + escapeXml(ProdOrgCode) + "' UnitOfMeasure='" + escapeXml(uom)	        	
	        		+ "'><Extn ExtnStatus='HOLD'/></Item></ItemList>";
		
		YFCDocument dmanageItemTemp = YFCDocument.parse(manageItemTemp);

		log.debug("Template XML for changeOrder Resolve Hold:"
				+ manageItemTemp);
	     
		CommonUtil.invokeAPI(env, "manageItem", dmanageItemTemp.getDocument());
		
		YFCDocument getOrderLineListDoc = YFCDocument.createDocument("OrderLine");
		YFCElement getOrderLineListEle = getOrderLineListDoc.getDocumentElement();
		getOrderLineListEle.setAttribute("LatestFirst", "N");
		// Status 3700 combined with StatusQryType LT limits this query to lines whose status is
		// below 3700.
		getOrderLineListEle.setAttribute("Status", "3700");
		getOrderLineListEle.setAttribute("StatusQryType", "LT");
		YFCElement ordEle = getOrderLineListEle.createChild("Order");
		ordEle.setAttribute("DocumentType", "0001");
		ordEle.setAttribute("EnterpriseCode", organizationCode);
		YFCElement ordLineItemEle = getOrderLineListEle.createChild("Item");
		ordLineItemEle.setAttribute("ItemID", itemId);		
		YFCElement ordExtnEle = ordEle.createChild("Extn");  
		ordExtnEle.setAttribute("ExtnBulkInd", "N");  		
		
		log.debug("Input for getOrderLineList: "+getOrderLineListEle);

		String sdgetOrdLineListTemp = "<OrderLineList>"
				+ "<OrderLine OrderLineKey='' OrderHeaderKey=''><OrderHoldTypes/></OrderLine></OrderLineList>";
		log.debug("Template XML for getOrderLineList:"
				+ sdgetOrdLineListTemp);
		YFCDocument dgetOrdLineListTemp = YFCDocument
				.parse(sdgetOrdLineListTemp);	

		Document getOrdLineListTemp = dgetOrdLineListTemp.getDocument();
		
		Document outGetOrderLineListDoc = CommonUtil.invokeAPI(env, getOrdLineListTemp,
				"getOrderLineList", getOrderLineListDoc.getDocument());
		
		log.debug("changeOrder output XML::" + XMLUtil.getXMLString(outGetOrderLineListDoc));
		
		YFCDocument outDoc = YFCDocument.getDocumentFor(outGetOrderLineListDoc);

		YFCElement eleInXMLOrderLineList = outDoc.getDocumentElement();
		
		YFCNodeList<YFCElement> orderLineNodeList = eleInXMLOrderLineList.getElementsByTagName("OrderLine");	
		
		int numSOrderLines = orderLineNodeList.getLength();		
		for (int i = 0; i < numSOrderLines; i++) {
			
			YFCElement eleInXMLOrderLine = orderLineNodeList.item(i); 
			String ordHK = eleInXMLOrderLine.getAttribute("OrderHeaderKey").trim();
			String ordLK = eleInXMLOrderLine.getAttribute("OrderLineKey").trim();							
					
					// The hold is added at status 1100 to every returned line, with no check for
					// holds the line already carries.
					String createOrderLineHold = "<Order Action='MODIFY' OrderHeaderKey='"+escapeXml(ordHK)+"'>"
							+ "<OrderLines><OrderLine Action='MODIFY' OrderLineKey='"+escapeXml(ordLK)+"' >"
							+ " <OrderHoldTypes><OrderHoldType HoldType='"+escapeXml(style_Release_Hold)+"' Status='1100' ReasonText='STYLE_LEVEL_HOLD'/></OrderHoldTypes>"
							+ "</OrderLine></OrderLines></Order>";
					log.debug("Template XML for changeOrder Resolve Hold:"
							+ createOrderLineHold);					
					YFCDocument dchangeOrderTemp = YFCDocument
							.parse(createOrderLineHold);		

					CommonUtil.invokeAPI(env, "changeOrder",
							dchangeOrderTemp.getDocument());	
			
		}   
		log.debug("Output for getOrderLineList: "+outDoc);
		return inXml;
		
	}
	// This is reached when the status is neither HOLD nor ACTIVE or the enterprise is not one of
	// the two listed. Only getItemDetails and the common-code lookup have run by this point.
	return inXml;		
		
  }

	// Escapes a value for use inside a single-quoted XML attribute
	private static String escapeXml(String value) {
		// Null passes through unchanged instead of being escaped.
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so the "&" inside entities added by later replacements is
		// not escaped again. For example, A&'B becomes A&amp;&apos;B.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
