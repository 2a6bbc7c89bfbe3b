/*
 * Replaces coded instruction text on an order with the matching common-code long description, then
 * saves the order through changeOrder. stampInstructions chooses a path by whether an OrderLines
 * element exists. The line path finds the enterprise through getOrderList by OrderHeaderKey and
 * reads ORD_PROD_INSTRUCTION codes. The header path takes EnterpriseCode from the input root and
 * reads ORD_SPE_INSTRUCTION codes. Both paths share prepareInstructionElement, so stamping behaves
 * the same at either level, and the input document is edited in place.
 */
package com.fenlatia.sterling.enterprise.oms.Instructions.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaEntStampInstructions {

	private YFCLogCategory log = YFCLogCategory.instance(FenlatiaEntStampInstructions.class);

	public Document stampInstructions(YFSEnvironment env, Document docIpXml) {
		log.verbose(":Input xml coming is:" + FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
		
		Element eleDocIpXml = docIpXml.getDocumentElement();
		
		// A null result means no OrderLines element under any Order, which sends control to the
		// header-level path.
		Element eleOrdLines = (Element) FenlatiaXpathUtil.getNode(eleDocIpXml, "//Order/OrderLines");
		
		//If OrderLines is present stamp the OrderLine instructions and call change order,
		//else stamp the Order instructions and call change order
		
		if (!YFCCommon.isVoid(eleOrdLines)) {
			log.verbose(":Calling updateIpXmlNCallChangeOrderForOrderLines:");
			updateIpXmlNCallChangeOrderForOrderLines(docIpXml, env);
		} else {
			log.verbose(":Calling updateIpXmlNCallChangeOrderForOrder:");
			updateIpXmlNCallChangeOrderForOrder(docIpXml, env);
		}
		// The caller gets back the input document as stamped, not the changeOrder output, which is
		// discarded.
		return docIpXml;
	}
	
	
	private void updateIpXmlNCallChangeOrderForOrderLines(Document docIpXml, YFSEnvironment env) {
		//Call getCommonCodeList
		Document docGetCommonCodeListOp = callGetCommonCodeList(docIpXml, true, env);
		
		//Get the "//Order/OrderLines/OrderLine" nodes
		Element eleIpXml = docIpXml.getDocumentElement();
		// The leading // collects OrderLine elements anywhere in the document, and the code list
		// fetched once above is reused for every line.
		NodeList nlOrderLine = FenlatiaXpathUtil.getNodeList(eleIpXml, "//Order/OrderLines/OrderLine");
		
		for (int j = 0; j < nlOrderLine.getLength(); j++) {
			Element eleOrderLine = (Element) nlOrderLine.item(j);
			//Get the Instruction node list
			NodeList nlInstruction = eleOrderLine.getElementsByTagName("Instruction");
			// getElementsByTagName returns every descendant Instruction of the line at any depth,
			// not only direct children.
			prepareInstructionElement(nlInstruction, docGetCommonCodeListOp);
		}
		
		//Call change order
		callSrvcOrApi(docIpXml, "changeOrder", null, env, null);
	}

	/**
	 * An instruction with empty InstructionText, or with no CommonCode whose CodeValue equals it,
	 * is left untouched. On a match the text becomes the long description and the original code
	 * moves to a new Extn child as ExtnInstructionCode.
	 */
	private void prepareInstructionElement(NodeList nlInstruction, Document docGetCommonCodeListOp) {
		Element eleInstr;
		String strInstrTxt = null;
		String strCodeValue = null;
		String strCodeLongDesc = null;
		
		int iInstruction = nlInstruction.getLength();
		for (int i=0; i<iInstruction; i++) {
			eleInstr = (Element)nlInstruction.item(i);
			strInstrTxt = eleInstr.getAttribute("InstructionText");	
			
			if (!YFCCommon.isVoid(strInstrTxt)) {
				// The text is quoted through toXPathLiteral so a value containing quotes still
				// forms a valid predicate; text AB yields CommonCode[@CodeValue='AB'].
				Element eleCommonCode = (Element) FenlatiaXpathUtil.getNode(docGetCommonCodeListOp, "//CommonCodeList/CommonCode[@CodeValue=" + toXPathLiteral(strInstrTxt) + "]");
				if (!YFCCommon.isVoid(eleCommonCode)) {
					eleCommonCode.getAttribute("CodeShortDescription");
					strCodeLongDesc = eleCommonCode.getAttribute("CodeLongDescription");
					strCodeValue = eleCommonCode.getAttribute("CodeValue");
					eleInstr.setAttribute("InstructionText", strCodeLongDesc);
					Element eleExtnInstr = FenlatiaXMLUtil.createChild(eleInstr, "Extn");
					eleExtnInstr.setAttribute("ExtnInstructionCode", strCodeValue);
					log.verbose(":Instruction element is:" + (FenlatiaXMLUtil.getElementXMLString(eleInstr)));
				}
			}
		}
	}
	
	//Quote a value as an XPath string literal, using concat() when it holds both quote kinds
	private String toXPathLiteral(String strValue) {
		// With no single quote the value can sit inside single quotes as is.
		if (!strValue.contains("'")) {
			return "'" + strValue + "'";
		}
		// A value with a single quote but no double quote is wrapped in double quotes, so O'Neil
		// becomes "O'Neil".
		if (!strValue.contains("\"")) {
			return "\"" + strValue + "\"";
		}
		// With both quote kinds, each single quote is cut out and re-added as a double-quoted
		// literal: a'b"c becomes concat('a',"'",'b"c').
		return "concat('" + strValue.replace("'", "',\"'\",'") + "')";
	}
	
	private void updateIpXmlNCallChangeOrderForOrder(Document docIpXml, YFSEnvironment env) {
		
		//Call getCommonCodeList
		Document docGetCommonCodeListOp = callGetCommonCodeList(docIpXml, false, env);
		
		//Get all Instruction node from the docIpXml
		Element eleIpXml = docIpXml.getDocumentElement();
		NodeList nlInstruction = FenlatiaXpathUtil.getNodeList(eleIpXml, "//Order/Instructions/Instruction");
		prepareInstructionElement(nlInstruction, docGetCommonCodeListOp);
		
		//Call change order
		callSrvcOrApi(docIpXml, "changeOrder", null, env, null);
	}
	
	/**
	 * isOrderLine decides both where CallingOrganizationCode comes from and which CodeType is
	 * requested.
	 */
	private Document callGetCommonCodeList(Document docIpXml, boolean isOrderLine, YFSEnvironment env){
		String strCallOrgCode = null;
		String strCommonCodeType = null;
		
		Element eleIpXml = docIpXml.getDocumentElement();
		
		//prepare input xml for getCommonCodeList
		Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
		Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
		
		if (isOrderLine) {
			// The line path needs OrderHeaderKey on the input root, because the enterprise code is
			// read from the stored order, not from the input.
			strCallOrgCode = callGetOrderListForEnterpriseCode(docIpXml, env);
			strCommonCodeType = "ORD_PROD_INSTRUCTION";
		} else {
			strCallOrgCode = eleIpXml.getAttribute("EnterpriseCode");
			strCommonCodeType = "ORD_SPE_INSTRUCTION";
		}
		
		// The same DocumentType is sent on both paths.
		String strDocType = "0001";
		
		eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
		eleGetCommonCodeIp.setAttribute("CodeType", strCommonCodeType);
		eleGetCommonCodeIp.setAttribute("DocumentType", strDocType);
		
		//Preapre output tmple for getCommonCodeList
		Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
		
		//Call getCommonCodeList
		Document docGetCommonCodeOp = callSrvcOrApi(docGetCommonCodeIp, "getCommonCodeList", null, env, docOutputTemplate);
		log.verbose(":getCommonCodeList output is:" + FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
		return docGetCommonCodeOp;
	}
	
	/**
	 * The template names the CommonCode attributes to return; CodeValue and CodeLongDescription
	 * are the ones the stamping step reads.
	 */
	private Document prepareOpTemplateForGetCommonCodeList() {
		Document docGetCommonCodeListTmp = FenlatiaXMLUtil.createDocument("CommonCodeList");
		Element eleGetCommonCodeListTmp = docGetCommonCodeListTmp.getDocumentElement();
		Element eleCommonCode = FenlatiaXMLUtil.createChild(eleGetCommonCodeListTmp, "CommonCode");
		
		eleCommonCode.setAttribute("CodeName", "");
		eleCommonCode.setAttribute("CodeShortDescription", "");
		eleCommonCode.setAttribute("CodeType", "");
		eleCommonCode.setAttribute("CodeValue", "");
		eleCommonCode.setAttribute("CodeLongDescription", "");
		
		return docGetCommonCodeListTmp;
	}
	
	private String callGetOrderListForEnterpriseCode(Document docIpXml, YFSEnvironment env) {
		//Get the OrderHeaderKey
		Element eleIpXml = docIpXml.getDocumentElement();
		String strOrdHeaderKey = eleIpXml.getAttribute("OrderHeaderKey");
		
		//prepare input xml for getOrderList
		Document docGetOrderListIp = FenlatiaXMLUtil.createDocument("Order");
		Element eleGetOrderListIp = docGetOrderListIp.getDocumentElement();
		eleGetOrderListIp.setAttribute("OrderHeaderKey", strOrdHeaderKey);
		
		//Prepare output template for getOrderList
		Document docGetOrderListOpTmp = prepareOutputTemplateForGetOrderList();
		
		//Call getOrderList
		Document docGetOrderListOp = callSrvcOrApi(docGetOrderListIp, "getOrderList", null, env, docGetOrderListOpTmp);
		log.verbose("Get Order List output is:" + FenlatiaXMLUtil.getElementXMLString(docGetOrderListOp.getDocumentElement()));
		// Only the first Order in the list is used, and the code expects getOrderList to return
		// one for the key.
		Element eleOrder = (Element) FenlatiaXpathUtil.getNode(docGetOrderListOp, "//OrderList/Order");
		String strCallOrgCode = eleOrder.getAttribute("EnterpriseCode");
		log.verbose(":Organization code in case of OrderLine is:" + strCallOrgCode);
		return strCallOrgCode;
	}
	
	private Document prepareOutputTemplateForGetOrderList() {
		Document docOpTmpGOL = FenlatiaXMLUtil.createDocument("OrderList");
		Element eleOpTmpGOL = docOpTmpGOL.getDocumentElement();
		Element eleOrder = FenlatiaXMLUtil.createChild(eleOpTmpGOL, "Order");
		eleOrder.setAttribute("EnterpriseCode", "");
		return docOpTmpGOL;
	}
	
	/**
	 * An API name takes precedence over a service name. The template is applied only when both a
	 * template and an API name are given. With neither name, nothing is invoked and null is
	 * returned.
	 */
	private Document callSrvcOrApi(Document docIpXml,String strApiName, String strSrvName, YFSEnvironment env, Document docOpTemp) {
		Document docOpXml = null;
		if(!YFCCommon.isVoid(docOpTemp) && !YFCCommon.isVoid(strApiName)){
			env.setApiTemplate(strApiName, docOpTemp);
		}
		log.debug("::Input xml is::" +FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
		if(!YFCCommon.isVoid(strApiName)){
			docOpXml = FenlatiaCommonUtil.invokeAPI(env, strApiName, docIpXml);
		} else if(!YFCCommon.isVoid(strSrvName)){
			docOpXml = FenlatiaCommonUtil.invokeService(env, strSrvName, docIpXml);
		}
		return docOpXml;
	}}
