package com.fenlatia.sterling.enterprise.oms.migration.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*******************************
 * Migration API
 * This API stamps PersonInfoBillTo tag at the Header 
 * level and PersonInfoShipTo tag at Line level.
 * 
 *
 ******************************/
public class FenlatiaEntStampPIDtlsPOMigration {

	private static YFCLogCategory log = YFCLogCategory.instance(FenlatiaEntStampPIDtlsPOMigration.class);

	/*****************************
	 * This method invokes other helper methods to 
	 * stamp PersonInfoBillTo tag at the Header level and 
	 * PersonInfoShipTo tag at Line level 
	 * 
	 * @param env
	 * @param docIpXml
	 * 
	 * @return docIpXml
	 * 
	 ******************************/
	public Document stampPIDtlsPOMigration(YFSEnvironment env, Document docIpXml) {
		log.beginTimer("FenlatiaEntStampPIDtlsPOMigration.stampPIDtlsPOMigration");
		log.debug(":Input xml to FenlatiaEntStampPIDtlsPOMigration is:"
				+ FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
		Document docIpGetOrgList = null;
		Document docOpGetOrgList = null;

		Element eleIpXml = docIpXml.getDocumentElement();
		// Invoke getOrganizationList to get Billing and Corporate Person info
		docIpGetOrgList = prepIpForCompQryGetOrgList(eleIpXml);
		log.debug(":Input xml to getOrganizationList complex query:"
				+ FenlatiaXMLUtil.getElementXMLString(docIpGetOrgList.getDocumentElement()));

		// Passing a null API name routes this through the CallGetOrgList service rather than an
		// API, and no output template is set.
		docOpGetOrgList = callSrvcOrApi(docIpGetOrgList, null, "CallGetOrgList", env, null);
		log.debug(":getOrganizationList output xml is:"
				+ FenlatiaXMLUtil.getElementXMLString(docOpGetOrgList.getDocumentElement()));

		// stamp the output of getOrgList in the import order input
		updateImportOrdIp(docIpXml, docOpGetOrgList);
		log.debug(":Output xml of FenlatiaEntStampPIDtlsPOMigration is:"
				+ FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
		log.endTimer("FenlatiaEntStampPIDtlsPOMigration.stampPIDtlsPOMigration");
		// The input document is modified in place and returned.
		return docIpXml;
	}

	/*****************************
	 * Helper method to stamp PersonInfoBillTo tag at the Header level and 
	 * PersonInfoShipTo tag at Line level
	 * @param docIpXml
	 * @param docOpGetOrgList
	 * @return void
	 * 
	 ******************************/
	private void updateImportOrdIp(Document docIpXml, Document docOpGetOrgList) {

		Element eleOpGetOrgList = docOpGetOrgList.getDocumentElement();
		Element eleIpXml = docIpXml.getDocumentElement();
		String strBuyOrgCode = eleIpXml.getAttribute("BuyerOrganizationCode");

		// Stamp PersonInfoBillTo in Order tag in Import Order input.
		Element eleBilPerInfo = (Element) FenlatiaXpathUtil.getNode(eleOpGetOrgList,
				("//OrganizationList/Organization[@OrganizationCode='" + strBuyOrgCode + "']/BillingPersonInfo"));
		// PersonInfoBillTo is appended whether or not a matching organization was found.
		Element elePIBillTo = FenlatiaXMLUtil.createChild(eleIpXml, "PersonInfoBillTo");
		XmlUtils.setAttributes(eleBilPerInfo, elePIBillTo);

		// Stamp PersonInfoShipTo tag in OrderLine in Import Order input.
		NodeList nlOrdLine = FenlatiaXpathUtil.getNodeList(eleIpXml, "//Order/OrderLines/OrderLine");
		int iOLineLen = nlOrdLine.getLength();
		for (int i = 0; i < iOLineLen; i++) {
			Element eleOLine = (Element) nlOrdLine.item(i);
			String strRecNode = eleOLine.getAttribute("ReceivingNode");
			// Each line is matched on its own ReceivingNode, so lines that share a node get the
			// same ShipTo attributes. The code is placed inside a quoted XPath literal.
			Element eleCorporatePerInfo = (Element) FenlatiaXpathUtil.getNode(eleOpGetOrgList,
					("//OrganizationList/Organization[@OrganizationCode='" + strRecNode + "']/CorporatePersonInfo"));
			Element elePIShipTo = FenlatiaXMLUtil.createChild(eleOLine, "PersonInfoShipTo");
			XmlUtils.setAttributes(eleCorporatePerInfo, elePIShipTo);
		}
	}

	/*****************************
	 * Helper method to prepare input XML for complex query for getOrganizationList call
	 * @param eleIpXml
	 * @return docOrg
	 * 
	 ******************************/
	private Document prepIpForCompQryGetOrgList(Element eleIpXml) {
		Document docOrg = FenlatiaXMLUtil.createDocument("Organization");
		Element eleOrg = docOrg.getDocumentElement();
		Element eleCompQry = FenlatiaXMLUtil.createChild(eleOrg, "ComplexQuery");
		// The single Or child holds one Exp per organization code, so the query returns the buyer
		// plus every receiving node in one call. Repeated receiving nodes only add repeated Exp
		// entries.
		eleCompQry.setAttribute("Operator", "AND");
		Element eleOr = FenlatiaXMLUtil.createChild(eleCompQry, "Or");

		// Add BuyOrgCode expression
		String strBuyOrgCode = eleIpXml.getAttribute("BuyerOrganizationCode");
		prepExpElement(eleOr, strBuyOrgCode);

		// add expression for All ReceivingNodes available
		NodeList nlOrdLine = FenlatiaXpathUtil.getNodeList(eleIpXml, "//Order/OrderLines/OrderLine");
		int iOLineLen = nlOrdLine.getLength();
		for (int i = 0; i < iOLineLen; i++) {
			Element eleOLine = (Element) nlOrdLine.item(i);
			String strRecNode = eleOLine.getAttribute("ReceivingNode");
			prepExpElement(eleOr, strRecNode);
		}
		return docOrg;
	}

	/*****************************
	 * Helper method to form Exp element for input to getOrganizationList API.
	 * @param eleParElement
	 * @param strOrgCode
	 * @return void
	 * 
	 ******************************/
	private void prepExpElement(Element eleParElement, String strOrgCode) {
		Element eleExp = FenlatiaXMLUtil.createChild(eleParElement, "Exp");
		eleExp.setAttribute("Name", "OrganizationCode");
		eleExp.setAttribute("Value", strOrgCode);
	}

	/*****************************
	 * Helper method to call Service/API generically
	 * @param docIpXml
	 * @param strApiName
	 * @param strSrvName
	 * @param env
	 * @param docOpTemp
	 * @return docOpXml
	 * 
	 ******************************/
	private Document callSrvcOrApi(Document docIpXml, String strApiName, String strSrvName, YFSEnvironment env,
			Document docOpTemp) {
		Document docOpXml = null;
		// The template is applied only when an API name is also given, since services ignore it.
		if (!YFCCommon.isVoid(docOpTemp) && !YFCCommon.isVoid(strApiName)) {
			env.setApiTemplate(strApiName, docOpTemp);
		}
		// The API name wins over the service name. If both are void, null is returned.
		if (!YFCCommon.isVoid(strApiName)) {
			docOpXml = FenlatiaCommonUtil.invokeAPI(env, strApiName, docIpXml);
		} else if (!YFCCommon.isVoid(strSrvName)) {
			docOpXml = FenlatiaCommonUtil.invokeService(env, strSrvName, docIpXml);
		}
		return docOpXml;
	}

}
