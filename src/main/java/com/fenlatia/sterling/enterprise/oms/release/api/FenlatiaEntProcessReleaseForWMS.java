/*
 * Turns an incoming shipment-advice message into an order-release document marked for WMS.
 * processReleaseForWMS reads the first ShipmentAdvice, finds the order with getOrderList, then
 * fetches the release by OrderHeaderKey and ReleaseNo through a service. The first OrderRelease
 * becomes a standalone document that every later step changes in place: customer packing settings
 * go on its root Extn, organization names go on its Order, and order fields, line fields and
 * instructions are copied over from the getOrderList output. All API and service calls go through
 * callSrvcOrApi, which sets an output template on the environment before API calls. The steps
 * depend on each other in order: the release lookup needs the OrderHeaderKey from getOrderList,
 * and the customer lookup needs the store and DC numbers read from the release.
 */
package com.fenlatia.sterling.enterprise.oms.release.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaCommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Has no state besides the logger, so one instance can serve repeated calls; each call builds its
 * own documents.
 */
public class FenlatiaEntProcessReleaseForWMS {
private YFCLogCategory log=YFCLogCategory.instance(FenlatiaEntProcessReleaseForWMS.class);
	
	/**
	 * Returns the enriched release document, not the input; the input document is only read.
	 */
	public Document processReleaseForWMS(YFSEnvironment env, Document docIpXml) {

		log.beginTimer("FenlatiaEntProcessReleaseForWMS.processReleaseForWMS");
		log.debug("::Input xml for processReleaseForWMS is::"+ XmlUtils.getString(docIpXml.getDocumentElement()));
		
		Element eleIpXml = docIpXml.getDocumentElement();
		
		Document docOpGol = prepIpNCallGetOrdList(eleIpXml,env);
		Element eleOpGol = docOpGol.getDocumentElement();
		
		log.debug("::Output xml of getOrderList is::"+XmlUtils.getString(docOpGol));
		// Assumes getOrderList found at least one Order; the first match supplies OrderHeaderKey,
		// BillToID and, later, the order-level fields and instructions.
		Element eleOrderGOLOp = (Element) FenlatiaXpathUtil.getNode(eleOpGol, "//OrderList/Order");
		String strOrdHeadKey = eleOrderGOLOp.getAttribute("OrderHeaderKey");
		
		// The release lookup is scoped by the key from getOrderList plus the ReleaseNo from the
		// shipment advice, so it cannot run before the order lookup.
		Document docOpGORel = prepIpXmlNCallGORelList(strOrdHeadKey,eleIpXml,env);
		
		Element eleOpGORel = (Element) FenlatiaXpathUtil.getNode(docOpGORel, "//OrderReleaseList/OrderRelease");
		// From here on, only this document is enriched and returned; the release-list output is
		// not touched again.
		Document docOpGoRelDup = FenlatiaXMLUtil.getDocumentForElement(eleOpGORel);
		log.debug(":Duplicate document is:"+ XmlUtils.getString(docOpGoRelDup));
		
		Element eleOpGORelDup = docOpGoRelDup.getDocumentElement();
    	eleOpGORelDup.setAttribute("MessageDestination", "WMS");
		
		// An XPath starting with // searches the whole owning document, so this finds the Order
		// under the release root even though the context is the root element itself.
		Element eleOrd = (Element) FenlatiaXpathUtil.getNode(eleOpGORelDup, "//OrderRelease/Order");
    	String buyOrgCode = eleOrd.getAttribute("BuyerOrganizationCode");
    	
		Element eleOrdExtn = (Element) FenlatiaXpathUtil.getNode(eleOpGORelDup, "//OrderRelease/Order/Extn");
		
		// Customer keys are the buyer organization code joined to a store or DC number with a
		// dash, e.g. "ORG1" and "105" give "ORG1-105"; if both values are empty the result is just
		// "-".
		String strCustNo = buyOrgCode+"-"+eleOrdExtn.getAttribute("ExtnCustomerStoreNo");
		String strCustNo_DC = buyOrgCode+"-"+eleOrdExtn.getAttribute("ExtnCustomerDCNo");
		
		// Writes customer packing attributes onto the release root Extn, trying the store customer
		// first and falling back to the BillToID customer.
		prepIpNCallGetCustList(strCustNo,docIpXml,docOpGoRelDup,env);
		
    	// The default CustomerName is the name of the DC organization; BillToName is the name of
    	// the organization whose key is the order's BillToID. Either is "" when not found.
    	String strCustomerName = getOrganizationName(env, strCustNo_DC);
    	
    	String strBillToName = getOrganizationName(env, eleOrderGOLOp.getAttribute("BillToID"));
    	
    	Element eleOrder = (Element) FenlatiaXpathUtil.getNode(eleOpGORelDup, "//OrderRelease/Order");
    	eleOrder.setAttribute("CustomerName", strCustomerName);
		eleOrder.setAttribute("BillToName", strBillToName);
    	//For these bill-to IDs the customer name is taken from the store organization
    	if(!YFCCommon.isVoid(strBillToName)) {
    		// For these two bill-to IDs, CustomerName is replaced by the store organization's
    		// name, but only when a bill-to name was found. Spaces are trimmed before comparing,
    		// so " RETAILCA" also matches.
    		if ((eleOrderGOLOp.getAttribute("BillToID").trim().equals("RETAILCA")) ||(eleOrderGOLOp.getAttribute("BillToID").trim().equals("POSHENGCN")) )
    		{
    			if(!YFCCommon.isVoid(strCustNo)) {
    			String strRETAILCustomerName = getOrganizationName(env, strCustNo);
    			eleOrder.setAttribute("CustomerName", strRETAILCustomerName); 
    			}
    		}
		}
    	// Runs last and fills Order/Extn and the instructions, which are separate from the root
    	// Extn written by the customer step.
    	addInstructionsFromGOLOp(docOpGol,docOpGoRelDup);
    	
    	log.debug("::Output xml of ProcessReleaseForWMS is::"+XmlUtils.getString(docOpGoRelDup));
		
		log.endTimer("FenlatiaEntProcessReleaseForWMS.processReleaseForWMS");
		return docOpGoRelDup;
	}
	
	/**
	 * Builds an Order input with OrderNo, EnterpriseCode and DocumentType taken from the first
	 * ShipmentAdvice, and calls getOrderList with the template from prepOpTempForGOL.
	 */
	private Document prepIpNCallGetOrdList(Element eleIpXml,YFSEnvironment env)
	{
		Element eleShipmntAdvice = (Element) FenlatiaXpathUtil.getNode(eleIpXml, 
				"//ShipmentAdvices/ShipmentAdvice");
		String strOrdNo = eleShipmntAdvice.getAttribute("SalesOrderNo");
		String strEntCode = eleShipmntAdvice.getAttribute("EnterpriseCode");
		String strDocType = eleShipmntAdvice.getAttribute("DocumentType");
		
		Document docIpGOL = FenlatiaXMLUtil.createDocument("Order");
		Element eleIpGOL = docIpGOL.getDocumentElement();
		eleIpGOL.setAttribute("OrderNo", strOrdNo);
		eleIpGOL.setAttribute("EnterpriseCode", strEntCode);
		eleIpGOL.setAttribute("DocumentType", strDocType);
		
		Document docOpTmpGOL  = prepOpTempForGOL();
		// Passing the API name makes callSrvcOrApi register the template before calling, so the
		// output has the Extn, Instructions and OrderLines that later steps read.
		Document docOpGOL = callSrvcOrApi(docIpGOL, "getOrderList", null, env, docOpTmpGOL );
		return docOpGOL;
	}
	
	/**
	 * Copies data from the getOrderList output into the release's Order: bill-to person info,
	 * fourteen Extn attributes, SPECIAL and ROUTING order instructions, and, for each line, SBU,
	 * prepack fields and PRODUCT instructions.
	 */
	private void addInstructionsFromGOLOp(Document docOpGOL, Document docOpGOrel)
	{

		Element eleGOL = docOpGOL.getDocumentElement();
		log.debug("::GetOrderList output xml is::"+XmlUtils.getString(docOpGOL));
		Element eleOrderextn =(Element) FenlatiaXpathUtil.getNode(eleGOL,"//OrderList/Order/Extn");
		String strShpVia = eleOrderextn.getAttribute("ExtnShipVia");
		String strZoneSkip = eleOrderextn.getAttribute("ExtnZoneSkip");
		String strCritOrd = eleOrderextn.getAttribute("ExtnCriticalOrder");
		String strLabID = eleOrderextn.getAttribute("ExtnLabelID");
		String strCustDc = eleOrderextn.getAttribute("ExtnCustomerDCNo");
		String strCustStor = eleOrderextn.getAttribute("ExtnCustomerStoreNo");
		String strStorGLN = eleOrderextn.getAttribute("ExtnStoreGLN");
		String strDcGln = eleOrderextn.getAttribute("ExtnDCGLN");
		String strJestSalTyp = eleOrderextn.getAttribute("ExtnJestaSalesType");
		String strDivId = eleOrderextn.getAttribute("ExtnDivisionID");
		String strCustCartBarcode = eleOrderextn.getAttribute("ExtnCustomerCartonBarcode");
		String strCustUOM = eleOrderextn.getAttribute("ExtnCustomerUOM");
		
		String strOpenTxtComnts = eleOrderextn.getAttribute("ExtnOpenTextComments"); 
		String strEDIMerchType = eleOrderextn.getAttribute("ExtnEdiMerchType");
		
		Element eleGORel = docOpGOrel.getDocumentElement();
		
		//Get PersonInfoBillTo Node details
		Element elePIBillToGOL  = (Element) FenlatiaXpathUtil.getNode(eleGOL, "//OrderList/Order/PersonInfoBillTo");
		
		Element eleGORelPIBill = null; 
				
		Element eleGOOrdRel = (Element) FenlatiaXpathUtil.getNode(eleGORel, "//OrderRelease/Order");
		// An Instructions element is always added under the release Order, even when no SPECIAL or
		// ROUTING instruction exists, in which case it stays empty.
		Element eleOrdInstrs = FenlatiaXMLUtil.createChild(eleGOOrdRel, "Instructions");
		
		if (!YFCCommon.isVoid(elePIBillToGOL)){
			// Nodes from another document must be imported before they can be appended. A shallow
			// import of an element keeps its attributes but drops its child elements.
			eleGORelPIBill = (Element) docOpGOrel.importNode(elePIBillToGOL, false);
			eleGOOrdRel.appendChild(eleGORelPIBill);
		}
		
		//populate extn
		Element eleGORelOrdExtn = (Element) FenlatiaXpathUtil.getNode(eleGORel, "//OrderRelease/Order/Extn");
		// Each value is written even when empty, because getAttribute returns "" for an attribute
		// that is missing; this overwrites any value already on the release Extn.
		eleGORelOrdExtn.setAttribute("ExtnShipVia", strShpVia);
		eleGORelOrdExtn.setAttribute("ExtnZoneSkip", strZoneSkip);
		eleGORelOrdExtn.setAttribute("ExtnCriticalOrder", strCritOrd);
		eleGORelOrdExtn.setAttribute("ExtnLabelID", strLabID);
		eleGORelOrdExtn.setAttribute("ExtnCustomerDCNo", strCustDc);
		eleGORelOrdExtn.setAttribute("ExtnCustomerStoreNo", strCustStor);
		eleGORelOrdExtn.setAttribute("ExtnStoreGLN", strStorGLN);
		eleGORelOrdExtn.setAttribute("ExtnDCGLN", strDcGln);
		eleGORelOrdExtn.setAttribute("ExtnJestaSalesType", strJestSalTyp);
		eleGORelOrdExtn.setAttribute("ExtnDivisionID", strDivId);
		eleGORelOrdExtn.setAttribute("ExtnCustomerCartonBarcode", strCustCartBarcode);
		eleGORelOrdExtn.setAttribute("ExtnCustomerUOM", strCustUOM);
		eleGORelOrdExtn.setAttribute("ExtnOpenTextComments", strOpenTxtComnts); 
		eleGORelOrdExtn.setAttribute("ExtnEdiMerchType", strEDIMerchType);
		
		
		//get Order Lvl instructions 
		NodeList nlOrdInstr = FenlatiaXpathUtil.getNodeList(eleGOL, "//OrderList/Order/Instructions/Instruction[@InstructionType='SPECIAL' or @InstructionType='ROUTING']");
		int iOrdInstLen = nlOrdInstr.getLength();
		log.debug("Number of instructions at Order level is:"+iOrdInstLen);
		for (int i = 0; i < iOrdInstLen; i++) {
			Element eleOrdIns = (Element) nlOrdInstr.item(i);
			Element eleGORelIns = (Element) docOpGOrel.importNode(eleOrdIns, true);
			log.debug("::After importing instructions::"+FenlatiaXMLUtil.getElementXMLString(eleGORelIns));
			
			eleOrdInstrs.appendChild(eleGORelIns);
		}

			
		// getElementsByTagName returns every OrderLine descendant in document order, so each line
		// of the order is visited once.
		NodeList nlOLine = docOpGOL.getElementsByTagName("OrderLine");
		int iLength = nlOLine.getLength();
		
		for (int i = 0; i < iLength; i++) {

			Element eleOLine = (Element) nlOLine.item(i);
			// Takes the first Extn descendant of the line in document order, which is not limited
			// to the line's direct child.
			Element eleOLExtn =(Element) eleOLine.getElementsByTagName("Extn").item(0);
			String strEntHierSBU = eleOLExtn.getAttribute("ExtnEnterpriseHierarchySBU");
			String strTargetSku = eleOLExtn.getAttribute("EXTNTargetSKU");
			String strPrePackQty = eleOLExtn.getAttribute("EXTNPrePackQty");
			
			String strOLKey = eleOLine.getAttribute("OrderLineKey");
			
			// Selects this line's PRODUCT instructions by matching OrderLineKey in the XPath; the
			// key is inserted between single quotes as it is.
			NodeList nlOLInstr = FenlatiaXpathUtil.getNodeList(docOpGOL, "//OrderList/Order/OrderLines/OrderLine[@OrderLineKey='"+strOLKey+"']"+
						"/Instructions/Instruction[@InstructionType='"+"PRODUCT"+"']");						
			log.debug("OrderLineKey is:"+strOLKey);
			Element eleOLineGORel = (Element) FenlatiaXpathUtil.getNode(eleGORel, "//OrderRelease/OrderLines/OrderLine[@OrderLineKey='"+strOLKey+"']");
			Element eleOLGORelExtn=null;
			// A line with no matching release line is skipped for the Extn fields, and none of its
			// instructions are copied.
			if(!YFCCommon.isVoid(eleOLineGORel)){
				eleOLGORelExtn = (Element)eleOLineGORel.getElementsByTagName("Extn").item(0);
			    //Set Extn field ExtnEnterpriseHierarchySBU
				eleOLGORelExtn.setAttribute("ExtnEnterpriseHierarchySBU", strEntHierSBU);
				
				/*Start:Prepack*/
				if ((!XmlUtils.isVoid(strTargetSku)) && (!XmlUtils.isVoid(strPrePackQty))) {
						eleOLGORelExtn.setAttribute("EXTNTargetSKU", strTargetSku);
						eleOLGORelExtn.setAttribute("EXTNPrePackQty", strPrePackQty);
				}
				/*End:Prepack*/
			}			
			int iOLInstrLength = nlOLInstr.getLength();
			log.debug(":Number of order line instructions are:"+iOLInstrLength);
			Element eleOLInstrs = null;
			// A line-level Instructions element is created only when the release line exists and
			// there is at least one PRODUCT instruction, so lines with none get no empty
			// container.
			if (!YFCCommon.isVoid(eleOLineGORel) && iOLInstrLength > 0)
				eleOLInstrs = FenlatiaXMLUtil.createChild(eleOLineGORel, "Instructions");
			for (int j = 0; j < iOLInstrLength; j++) {
			Element eleOLInstr = (Element) nlOLInstr.item(j);
				if (!YFCCommon.isVoid(eleOLineGORel) && !YFCCommon.isVoid(eleOLInstr)) {
					Element eleGORelOLIns = (Element) docOpGOrel.importNode(eleOLInstr, true);
					eleOLInstrs.appendChild(eleGORelOLIns);
				}
			}
		}		
	}
	
	/**
	 * Looks up the store customer first. If its Extn carries any attribute, those settings are
	 * applied; otherwise the customer named by the release Order's BillToID is looked up instead.
	 */
	private void prepIpNCallGetCustList (String strCustNo,Document docIpXml,Document docOpGORel,YFSEnvironment env)
	{
		boolean bCustPickInstrPres = false;
		Document docTmpCustList  = prepOpTempCustList();
		Document docOpGCustList = null;
		Document docIpXmlCust = null;
		// strCustNo comes from a concatenation that always includes the dash, so this test passes
		// in every call made from processReleaseForWMS.
		if(!YFCCommon.isVoid(strCustNo)) {
			docIpXmlCust = prepIpGetCustList(strCustNo,docIpXml,docOpGORel,env);
			docOpGCustList = callSrvcOrApi(docIpXmlCust, "getCustomerList", null, env, docTmpCustList);
			log.debug("::GetCustomerList o/p xml for OrderRelease/Order/Extn/@ExtnCustomerStoreNo is::"+XmlUtils.getString(docOpGCustList));
			 bCustPickInstrPres = chkForCustPickInstr(docOpGCustList);
		 }
		 if(bCustPickInstrPres) 
			 addCustPickInstructions(docOpGORel,docOpGCustList);
		 else if (!bCustPickInstrPres)
		 {
			Element eleOrdRel = docOpGORel.getDocumentElement();
			Element eleOrder = (Element) FenlatiaXpathUtil.getNode(eleOrdRel, "//OrderRelease/Order");
			String strBillID = eleOrder.getAttribute("BillToID");
			log.debug(":BillToID is:"+strBillID);
			if(!YFCCommon.isVoid(strBillID))
			{
				docIpXmlCust=prepIpGetCustList(strBillID,docIpXml,docOpGORel,env);
				docOpGCustList = callSrvcOrApi(docIpXmlCust, "getCustomerList", null, env, docTmpCustList);
				log.debug("::GetCustomerList o/p xml for OrderRelease/Order/@BillToID is::"+XmlUtils.getString(docOpGCustList));
					// The fallback result is applied without the attribute check;
					// addCustPickInstructions itself returns early when the result has no Customer
					// Extn.
					addCustPickInstructions(docOpGORel,docOpGCustList);
			}
		 }
		
	}

	/**
	 * Builds a Customer input with CustomerID and the EnterpriseCode of the first ShipmentAdvice.
	 * A blank ID only produces an error log entry, and the input is still built and returned with
	 * that blank ID.
	 */
	private Document prepIpGetCustList(String strCustNo,Document docIpXml,Document docOpGORel, YFSEnvironment env ) {

			Document docIpXmlCust = FenlatiaXMLUtil.createDocument("Customer");
			Element eleIpCust = docIpXmlCust.getDocumentElement();
			if(YFCCommon.isVoid(strCustNo)) {
				try {
					throw new YFSException(" Customer ID is blank in incoming message."
							+ FenlatiaXMLUtil.getElementXMLString(docIpXml.getDocumentElement()));
					} 
				catch (YFSException e) {
					
					log.error(e);
				}
				
			}
			
			eleIpCust.setAttribute("CustomerID", strCustNo);
			Element eleDocIp = docIpXml.getDocumentElement();
			Element eleShipAdvice = (Element) FenlatiaXpathUtil.getNode(eleDocIp, 
					"//ShipmentAdvices/ShipmentAdvice");
			
			String strEntCode = eleShipAdvice.getAttribute("EnterpriseCode");
			eleIpCust.setAttribute("EnterpriseCode", strEntCode);
			return docIpXmlCust;
	}
	
	/**
	 * Returns true only when the output exists, has a CustomerList/Customer/Extn, and that Extn
	 * has at least one attribute; a null document gives false.
	 */
	private boolean chkForCustPickInstr (Document docOpGCustList)
	{
			boolean bCustPickInstrPres = false;
			if(!YFCCommon.isVoid(docOpGCustList)) {
				Element eleOpGOCustList = docOpGCustList.getDocumentElement();
				Element eleCustExtn = (Element) FenlatiaXpathUtil.getNode(eleOpGOCustList, "//CustomerList/Customer/Extn");
				NamedNodeMap nNodeMp = null;
				if(!YFCCommon.isVoid(eleCustExtn)){
					nNodeMp = eleCustExtn.getAttributes();
				}
				if(!YFCCommon.isVoid(eleCustExtn) && nNodeMp.getLength()>0)
					bCustPickInstrPres = true;
			}
		return bCustPickInstrPres;
	}

	/**
	 * Copies twenty-four customer Extn attributes onto an Extn that is a direct child of the
	 * OrderRelease root, creating that Extn if it is absent. Empty values are written as well and
	 * overwrite earlier ones.
	 */
	private void addCustPickInstructions (Document docOpGORel,Document docOpGCustList)
	{
		Element eleOpGOCustList =docOpGCustList.getDocumentElement();
		Element eleCustExtn = (Element) FenlatiaXpathUtil.getNode(eleOpGOCustList, "//CustomerList/Customer/Extn");
		if (eleCustExtn == null)
			return;
		
		Element eleOpGORel = docOpGORel.getDocumentElement();
		/*Start: To populate, all these values at Order Prefix*/
		String strPalletEPCType = eleCustExtn.getAttribute("ExtnPalletEPCType");
		String strPalletType = eleCustExtn.getAttribute("ExtnPalletType");
		String strPalletCubing = eleCustExtn.getAttribute("ExtnPalletCubing");
		String strCartonEpcType = eleCustExtn.getAttribute("ExtnCartonEPCType");
		String strCartMaxUnits = eleCustExtn.getAttribute("ExtnCartonMaxUnits");
		String strCartCubing = eleCustExtn.getAttribute("ExtnCartonCubing");
		String strCartMaxWeigh = eleCustExtn.getAttribute("ExtnCartonMaxWeight");
		String strCartLblType = eleCustExtn.getAttribute("ExtnCartonLabelType");
		String strCartonType = eleCustExtn.getAttribute("ExtnCartonType");
		String strBolType = eleCustExtn.getAttribute("ExtnBolType");
		String strPckingSlipTyp = eleCustExtn.getAttribute("ExtnPackingSlipType");
		String strConsignAcct = eleCustExtn.getAttribute("ExtnConsignmentAcct");
		String strNoOfPckSlips = eleCustExtn.getAttribute("ExtnNoOfPackingSlips");
		String strConsolCode = eleCustExtn.getAttribute("ExtnConsolidationCode");
		String strPickTktProfile = eleCustExtn.getAttribute("ExtnPickTicketProfileNo");
		String strConsolidProf = eleCustExtn.getAttribute("ExtnConsolidationProfile");
		String strContentLblType = eleCustExtn.getAttribute("ExtnContentLabelType");
		String strThirdPartyBill = eleCustExtn.getAttribute("ExtnThirdPartyBill");
		String strNoOfCarton = eleCustExtn.getAttribute("ExtnNoOfCartonLabels");
		String strNoContentLbl = eleCustExtn.getAttribute("ExtnNoOfContentLabels");
		String strExpCode = eleCustExtn.getAttribute("ExtnExportCode");
		String strMajOrdGrp = eleCustExtn.getAttribute("ExtnMajorOrderGroupAttribute");
		String strPrePckCubing = eleCustExtn.getAttribute("ExtnPrepackCubing");
		String strPriceTktType = eleCustExtn.getAttribute("ExtnPriceTicketType");
		
		//Populate all the fields in Order Level
		Element eleExtnORel = FenlatiaXMLUtil.getChildElement(eleOpGORel,"Extn");
		// This root-level Extn is separate from OrderRelease/Order/Extn, which
		// addInstructionsFromGOLOp fills.
		if(eleExtnORel==null){
        	eleExtnORel = FenlatiaXMLUtil.createChild(eleOpGORel, "Extn");
        }
		eleExtnORel.setAttribute("ExtnPalletEPCType", strPalletEPCType); 
		eleExtnORel.setAttribute("ExtnPalletType", strPalletType);
		eleExtnORel.setAttribute("ExtnPalletCubing",strPalletCubing);
		eleExtnORel.setAttribute("ExtnCartonEPCType", strCartonEpcType);
		eleExtnORel.setAttribute("ExtnCartonMaxUnits", strCartMaxUnits);
		eleExtnORel.setAttribute("ExtnCartonCubing", strCartCubing);
		eleExtnORel.setAttribute("ExtnCartonMaxWeight", strCartMaxWeigh);
		eleExtnORel.setAttribute("ExtnCartonLabelType", strCartLblType);
		eleExtnORel.setAttribute("ExtnCartonType", strCartonType);
		eleExtnORel.setAttribute("ExtnBolType", strBolType);
		eleExtnORel.setAttribute("ExtnPackingSlipType", strPckingSlipTyp);
		eleExtnORel.setAttribute("ExtnConsignmentAcct", strConsignAcct);
		eleExtnORel.setAttribute("ExtnNoOfPackingSlips", strNoOfPckSlips);
		eleExtnORel.setAttribute("ExtnConsolidationCode", strConsolCode);
		eleExtnORel.setAttribute("ExtnPickTicketProfileNo", strPickTktProfile);
		eleExtnORel.setAttribute("ExtnConsolidationProfile", strConsolidProf);
		eleExtnORel.setAttribute("ExtnContentLabelType", strContentLblType);
		eleExtnORel.setAttribute("ExtnThirdPartyBill", strThirdPartyBill);
		eleExtnORel.setAttribute("ExtnNoOfCartonLabels", strNoOfCarton);
		eleExtnORel.setAttribute("ExtnNoOfContentLabels", strNoContentLbl);
		eleExtnORel.setAttribute("ExtnExportCode", strExpCode);
		eleExtnORel.setAttribute("ExtnMajorOrderGroupAttribute", strMajOrdGrp);
		eleExtnORel.setAttribute("ExtnPrepackCubing", strPrePckCubing);
		eleExtnORel.setAttribute("ExtnPriceTicketType", strPriceTktType);

	}
	
	/**
	 * Output template for getCustomerList that asks for twenty-five customer Extn attributes;
	 * ExtnShipVia is requested here but not copied by addCustPickInstructions.
	 */
	private Document prepOpTempCustList()
	{
		Document docIpTmpCustList = FenlatiaXMLUtil.createDocument("CustomerList");
		Element eleIpTmpCustList = docIpTmpCustList.getDocumentElement();
		Element eleCustomer = FenlatiaXMLUtil.createChild(eleIpTmpCustList, "Customer");
		Element eleCustExtn = FenlatiaXMLUtil.createChild(eleCustomer, "Extn");
		String strBlankVal = "";
		eleCustExtn.setAttribute("ExtnPalletEPCType", strBlankVal); 
		eleCustExtn.setAttribute("ExtnPalletType", strBlankVal);
		eleCustExtn.setAttribute("ExtnPalletCubing",strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonEPCType", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonMaxUnits", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonCubing", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonMaxWeight", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonLabelType", strBlankVal);
		eleCustExtn.setAttribute("ExtnCartonType", strBlankVal);
		eleCustExtn.setAttribute("ExtnBolType", strBlankVal);
		eleCustExtn.setAttribute("ExtnPackingSlipType", strBlankVal);
		eleCustExtn.setAttribute("ExtnConsignmentAcct", strBlankVal);
		eleCustExtn.setAttribute("ExtnNoOfPackingSlips", strBlankVal);
		eleCustExtn.setAttribute("ExtnConsolidationCode", strBlankVal);
		eleCustExtn.setAttribute("ExtnPickTicketProfileNo", strBlankVal);
		eleCustExtn.setAttribute("ExtnConsolidationProfile", strBlankVal);
		eleCustExtn.setAttribute("ExtnContentLabelType", strBlankVal);
		eleCustExtn.setAttribute("ExtnThirdPartyBill", strBlankVal);
		eleCustExtn.setAttribute("ExtnNoOfCartonLabels", strBlankVal);
		eleCustExtn.setAttribute("ExtnNoOfContentLabels", strBlankVal);
		eleCustExtn.setAttribute("ExtnExportCode", strBlankVal);
		eleCustExtn.setAttribute("ExtnMajorOrderGroupAttribute", strBlankVal);
		eleCustExtn.setAttribute("ExtnPrepackCubing", strBlankVal);
		eleCustExtn.setAttribute("ExtnPriceTicketType", strBlankVal);		
		eleCustExtn.setAttribute("ExtnShipVia",strBlankVal);	
		
		return docIpTmpCustList;
	}
		
	/**
	 * Calls the release-list service with OrderHeaderKey and ReleaseNo only. No template is
	 * passed, so the release document's shape depends on the service.
	 */
	private Document prepIpXmlNCallGORelList(String strOrdHeaderKey,Element eleIpXml,YFSEnvironment env)
	{
		Element eleShipAdvice = (Element) FenlatiaXpathUtil.getNode(eleIpXml, 
				"//ShipmentAdvices/ShipmentAdvice");
		eleShipAdvice.getAttribute("SalesOrderNo");
		String strReleasNo = eleShipAdvice.getAttribute("ReleaseNo");
		eleShipAdvice.getAttribute("EnterpriseCode");
		
		Document docIpXmlGORel = FenlatiaXMLUtil.createDocument("OrderRelease");
		Element eleIpXmlGORel = docIpXmlGORel.getDocumentElement();
		eleIpXmlGORel.setAttribute("OrderHeaderKey", strOrdHeaderKey);
		eleIpXmlGORel.setAttribute("ReleaseNo", strReleasNo);
		
		Document docOpGORel = callSrvcOrApi(docIpXmlGORel, null, "FenlatiaEntGetOrdRelListSync", env,null );
		log.debug("::Output xml of getOrderReleaseList is::"+XmlUtils.getString(docOpGORel));
		return docOpGORel;
	}
	
	/**
	 * Calls the API when an API name is given, otherwise the service; with neither name it returns
	 * null. The template is set on the environment only for an API call with a non-null template,
	 * and it stays set on env after the call.
	 */
	private Document callSrvcOrApi(Document docIpXml, String strApiName,String strSrvName,YFSEnvironment env,Document docOpTemp )
	{
		Document docOpXml = null;
		if (!YFCCommon.isVoid(docOpTemp)){
			if (!YFCCommon.isVoid(strApiName)){
			env.setApiTemplate(strApiName, docOpTemp);
			}
		}
		log.debug("::Input xml is::"+XmlUtils.getString(docIpXml));
		if(!YFCCommon.isVoid(strApiName))
			docOpXml = FenlatiaCommonUtil.invokeAPI(env, strApiName, docIpXml);
		else if (!YFCCommon.isVoid(strSrvName))
			docOpXml = FenlatiaCommonUtil.invokeService(env, strSrvName, docIpXml);
	
		return docOpXml;
	}

	/**
	 * getOrderList template: an Order with PersonInfoBillTo, Instructions/Instruction/Extn, Extn,
	 * OrderLines/OrderLine with its own Instructions and Extn, and OrderStatuses/OrderStatus.
	 */
	private Document prepOpTempForGOL()
	{
		Document docOpTmpGOL = FenlatiaXMLUtil.createDocument("OrderList");
		Element eleOpTmpGOL = docOpTmpGOL.getDocumentElement();
		Element eleOrder = FenlatiaXMLUtil.createChild(eleOpTmpGOL, "Order");
		FenlatiaXMLUtil.createChild(eleOrder, "PersonInfoBillTo");
		
		Element eleInstrsOrd =  FenlatiaXMLUtil.createChild(eleOrder, "Instructions");
		Element eleInstrOrd = FenlatiaXMLUtil.createChild(eleInstrsOrd, "Instruction");
		FenlatiaXMLUtil.createChild(eleInstrOrd, "Extn");
		
		//Adding Extn for Order
		FenlatiaXMLUtil.createChild(eleOrder, "Extn");
		Element eleOLines = FenlatiaXMLUtil.createChild(eleOrder, "OrderLines");
		Element eleOLine = FenlatiaXMLUtil.createChild(eleOLines, "OrderLine");
		Element eleInstrsOL = FenlatiaXMLUtil.createChild(eleOLine, "Instructions");
		Element eleInstrOL = FenlatiaXMLUtil.createChild(eleInstrsOL, "Instruction");
		FenlatiaXMLUtil.createChild(eleInstrOL, "Extn");
		
		//Adding Extn for Order Line
		FenlatiaXMLUtil.createChild(eleOLine, "Extn");		 
		Element eleOrdStatuses=FenlatiaXMLUtil.createChild(eleOrder, "OrderStatuses");
		FenlatiaXMLUtil.createChild(eleOrdStatuses, "OrderStatus");
		
		return docOpTmpGOL;
	}
	
	
	
	/*Gets the Organization Name for the given organization code*/
	private String getOrganizationName(YFSEnvironment env,String orgCode)
	{
		log.debug("OrgCode is: "+orgCode);
		String strOrgName = "";
		if (orgCode != null && orgCode.length() > 0) {
			Document getOrgListInput = XMLUtil.createDocument("Organization");
			Element eOrg = getOrgListInput.getDocumentElement();			
			eOrg.setAttribute("OrganizationKey", orgCode);
			log.debug("::Input XML to getOrganizationList is:: "+XmlUtils.getString(getOrgListInput));
			
			Document getOrgListTemplate = XMLUtil.createDocument("OrganizationList");	
			Element eOrgList = getOrgListTemplate.getDocumentElement();
			Element eleOrgOutput = FenlatiaXMLUtil.createChild(eOrgList, "Organization");
			// Blank attributes in the template limit the output to the key and name.
			eleOrgOutput.setAttribute("OrganizationKey", "");
			eleOrgOutput.setAttribute("OrganizationName", "");
			log.debug("::Template of getOrganizationList is:: "+XmlUtils.getString(getOrgListTemplate));
			
			Document getOrgListOutput = callSrvcOrApi(getOrgListInput, "getOrganizationList", null, env, getOrgListTemplate );
			log.debug("::getOrgList Output is::"+XmlUtils.getString(getOrgListOutput));
			if(getOrgListOutput!=null)
			{
				Element elemOrgOut = getOrgListOutput.getDocumentElement();
				NodeList nlOrganization = elemOrgOut.getElementsByTagName("Organization");
				if(nlOrganization.getLength() > 0)
				{
					Element eleOrganization = (Element) nlOrganization.item(0);
					strOrgName = eleOrganization.getAttribute("OrganizationName");
				}
			}		
		} 
		log.debug("Returning Organization Code: "+strOrgName);
		return strOrgName;
	}	

}
