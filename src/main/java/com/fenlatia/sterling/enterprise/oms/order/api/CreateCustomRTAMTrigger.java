/*
 * Records real-time availability triggers for the items on an incoming order. The order's
 * BuyerOrganizationCode is looked up in this component's properties to get an organization code,
 * and orders whose buyer has no mapping are returned untouched. For each OrderLine's Item, the
 * private overload builds one RTAMTrigger document and runs the GetRTAMTriggerList flow with it.
 * It then runs CreateRTAMTrigger with that same document only when no matching unprocessed record
 * comes back. Each path returns the input document unchanged, so the work is done only through
 * these flow calls.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class CreateCustomRTAMTrigger extends FenlatiaBaseCustomAPI {
	private static YFCLogCategory log = YFCLogCategory
			.instance(CreateCustomRTAMTrigger.class);

	public Document createCustomRTAMTrigger(YFSEnvironment env,
			Document inXML) throws Exception {

		Document outXML = inXML;

		log.debug("**createCustomRTAMTrigger**");

		log.debug(XMLUtil.getXMLString(inXML));

		YFCDocument inDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement inEle = inDoc.getDocumentElement();

		String buyerOrganizationCode = inEle.getAttribute("BuyerOrganizationCode");

		String enterpriseCode = inEle.getAttribute("EnterpriseCode");
			
		// The buyer organization code is used as the property key, and the value becomes
		// OrganizationCode on every trigger built for this order; for example, a property
		// BUYER1=ORG1 makes each trigger carry OrganizationCode ORG1.
		String rtamTriggerEnterprise = getProperties().getProperty(buyerOrganizationCode);
		
		System.out.println("Received InCustom RTAM Trigger -- " + rtamTriggerEnterprise);
		
		log.debug("Received InCustom RTAM Trigger -- " + rtamTriggerEnterprise);		
		
		// A missing or empty mapping means this buyer is not set up for triggers, so no flow is
		// run for any line.
		if(rtamTriggerEnterprise==null || "".equals(rtamTriggerEnterprise)){
			log.debug("In CreateCustomRTAMTrigger Bulk Order BuyerOrganizationCode Not Configured");
			return inXML;
		}

		YFCElement orderLinesElem = inEle.getChildElement("OrderLines");

		YFCIterable<YFCElement> orderLineElems = orderLinesElem.getChildren("OrderLine");
		
		if(orderLineElems!=null){
			for (YFCElement orderLineElem : orderLineElems) {
				YFCElement itemElem = orderLineElem.getChildElement("Item");
				// The mapped code is trimmed here, so spaces around the property value reach
				// neither the lookup nor the created record.
				createCustomRTAMTrigger(env, rtamTriggerEnterprise.trim(), itemElem);
			}
		}		
		return outXML;

	}
	
	/**
	 * The same document serves as the query input and as the create input, so a created record
	 * matches exactly what was searched for: organization, item, unit of measure, product class
	 * and IsProcessed N.
	 */
	private void createCustomRTAMTrigger(YFSEnvironment env, String rtamTriggerEnterprise, YFCElement itemElem) throws Exception{
		
		
		YFCDocument rtamTriggerDoc = YFCDocument.createDocument("RTAMTrigger");
		
		YFCElement rtamTriggerEle = rtamTriggerDoc.getDocumentElement();

		rtamTriggerEle.setAttribute("OrganizationCode", rtamTriggerEnterprise);
		rtamTriggerEle.setAttribute("IsProcessed", "N");
		rtamTriggerEle.setAttribute("ItemID",itemElem.getAttribute("ItemID"));
		rtamTriggerEle.setAttribute("UnitOfMeasure", itemElem.getAttribute("UnitOfMeasure"));
		rtamTriggerEle.setAttribute("ProductClass", itemElem.getAttribute("ProductClass"));
		
		log.debug("Input to GetRTAMTriggerList");
		log.debug(XMLUtil.getXMLString(rtamTriggerDoc.getOwnerDocument().getDocument()));
		
		Document getRTAMTriggerListDocOutput = CommonUtil.executeFlow(env, "GetRTAMTriggerList", rtamTriggerDoc.getOwnerDocument().getDocument());
	
		log.debug("Output of GetRTAMTriggerList");
		log.debug(XMLUtil.getXMLString(getRTAMTriggerListDocOutput));
		
		YFCElement getRTAMTriggerListOutputElem = YFCDocument.getDocumentFor(getRTAMTriggerListDocOutput).getDocumentElement();
	
		YFCElement rtamInventoryAlertsElem = getRTAMTriggerListOutputElem.getChildElement("RTAMTrigger");
	
		// Any RTAMTrigger child in the list output means an unprocessed record already exists for
		// this key, so creation is skipped to avoid adding a second pending row.
		if(rtamInventoryAlertsElem!=null){
			log.info("Unprocessed Record exists in EXTN_RTAM_TRIGGER for ItemID:"+itemElem.getAttribute("ItemID"));
		}else{
			log.info("Creating record in EXTN_RTAM_TRIGGER for ItemID:"+itemElem.getAttribute("ItemID"));
			CommonUtil.executeFlow(env, "CreateRTAMTrigger", rtamTriggerDoc.getOwnerDocument().getDocument());
		}

	}
}
