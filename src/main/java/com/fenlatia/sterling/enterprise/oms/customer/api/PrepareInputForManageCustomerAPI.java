/*
 * Prepares a customer document for a later manage-customer call by changing the caller's XML in
 * place. prepareInputForManageCustomer looks the customer up with getCustomerList. When a
 * ParentCustomer child is sent, it prefixes the customer ID and the buyer organization IDs with
 * the parent customer's ID. Only when the lookup found no customer and no parent is given does it
 * fill each blank packing and labelling attribute under Extn from a getCommonCodeList lookup,
 * using the output template from prepareOpTemplateForGetCommonCodeList. The same input Document is
 * changed and returned, so the caller sees every edit.
 */
package com.fenlatia.sterling.enterprise.oms.customer.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps no fields of its own besides the static logger; every value used in a call lives in local
 * variables of that call.
 */
public class PrepareInputForManageCustomerAPI extends FenlatiaBaseCustomAPI {
	/**
	 * Shared logger for the timer start and the debug and verbose dumps of the input and of each
	 * API output.
	 */
	private static final YFCLogCategory log = YFCLogCategory.instance(PrepareInputForManageCustomerAPI.class);

	/**
	 * Expects a root element carrying CustomerID, OrganizationCode and EnterpriseCode, with
	 * optional Extn, ParentCustomer and BuyerOrganization children. Any exception from an API call
	 * propagates to the caller. By that point some attributes may already have been rewritten,
	 * because all changes are made directly on docinXML.
	 */
	public Document prepareInputForManageCustomer(YFSEnvironment env, Document docinXML) throws Exception {
		log.beginTimer("PrepareInputForManageCustomerAPI started");

		// The whole input is serialized to a string on every call to build this message, whatever
		// the log level.
		log.debug("PrepareInputForManageCustomerAPI.prepareInputForManageCustomer Input:-->" + XmlUtils.getString(docinXML));
		//set default value for Carton details
		Element eleInXml = docinXML.getDocumentElement();
		// Only a direct child named Extn of the root counts; a deeper Extn is not picked up.
		Element eleInXmlExtn = XMLUtil.getChildElement(eleInXml, "Extn");
		String strCallOrgCode=null;
		// EnterpriseCode, not OrganizationCode, is the CallingOrganizationCode for every common
		// code lookup below. It is read once here and never changes during the call.
		strCallOrgCode=eleInXml.getAttribute("EnterpriseCode");
		// An Extn child is created when absent, so the defaulting branch always has an element to
		// write to. For a customer that is found, or that has a parent, this new Extn stays in the
		// returned document with no attributes.
		if(YFCCommon.isVoid(eleInXmlExtn)){
			eleInXmlExtn = XMLUtil.createChild(eleInXml, "Extn");
			log.debug("Customer/Extn element is not present in the input");
		}
		//call getCustomerList
		Element eleCustomerIp = docinXML.getDocumentElement();
		// An absent attribute reads as an empty string from getAttribute, so these two values are
		// never null.
		String strCustomerID = eleCustomerIp.getAttribute("CustomerID");
		String strCustomerOrgCode = eleCustomerIp.getAttribute("OrganizationCode");
		// The lookup input carries only the customer ID and organization code exactly as received.
		Document docgetCustomerListIp = FenlatiaXMLUtil.createDocument("Customer");
		Element eleGetCustomerListIp = docgetCustomerListIp.getDocumentElement();
		eleGetCustomerListIp.setAttribute("CustomerID", strCustomerID);
		eleGetCustomerListIp.setAttribute("OrganizationCode", strCustomerOrgCode);

		// getCustomerList runs before the parent prefixing below, so the search uses the
		// unprefixed CustomerID. For example, a customer sent as C9 under parent P1 is searched as
		// C9, not as P1-C9.
		Document docGetCustoemrListOp = CommonUtil.invokeAPI(env, "getCustomerList",
				docgetCustomerListIp);
		log.verbose("getCustomerList output is:"+FenlatiaXMLUtil.getElementXMLString(docGetCustoemrListOp.getDocumentElement()));
		// Only the first Customer of the list result is kept. A null result marks the customer as
		// not yet existing and is one of the two conditions for the defaulting branch.
		Element eleCustomerOP = (Element)FenlatiaXpathUtil.getNode(docGetCustoemrListOp,"/CustomerList/Customer");

		//when a parent customer is given, prefix the customer and buyer organization IDs with the parent customer ID
		Element eleParentCustomerDetails = XMLUtil.getChildElement(eleInXml, "ParentCustomer");
		// BuyerOrganization is read before the parent check; it is only changed when a parent is
		// present.
		Element eleBuyerOrg = XMLUtil.getChildElement(eleInXml, "BuyerOrganization");
		// Example with parent P1, customer C9 and BuyerOrganizationCode B2: the root CustomerID
		// becomes P1-C9, BuyerOrganization/@OrganizationCode becomes P1-C9, and
		// BuyerOrganizationCode becomes P1-B2.
		if(!YFCCommon.isVoid(eleParentCustomerDetails)){
			String strParentcustomerID=eleParentCustomerDetails.getAttribute("CustomerID");
			// The parent reference is given the child's OrganizationCode, which replaces any value
			// sent on ParentCustomer.
			eleParentCustomerDetails.setAttribute("OrganizationCode",strCustomerOrgCode);
			// Read before any root attribute is rewritten, so the value that gets prefixed is the
			// caller's original code.
			String strBuyerOrgCodeID= eleInXml.getAttribute("BuyerOrganizationCode");
			//			Getting Customer Id from Parent Customer Id
			eleGetCustomerListIp.setAttribute("CustomerID",strParentcustomerID+"-"+strCustomerID);
			// This rewrite changes the CustomerID in the returned document. Calling the method
			// again on its own output would prefix the ID a second time, for example P1-P1-C9.
			eleInXml.setAttribute("CustomerID", strParentcustomerID+"-"+strCustomerID);
			if(!YFCCommon.isVoid(eleBuyerOrg)){
				// The buyer organization child takes the composite customer ID, not the prefixed
				// BuyerOrganizationCode value.
				eleBuyerOrg.setAttribute("OrganizationCode", strParentcustomerID+"-"+strCustomerID);
			}
			// The prefix is applied only to a non-blank code, so no bare "P1-" style value is
			// written when BuyerOrganizationCode is missing.
			if(!YFCCommon.isVoid(strBuyerOrgCodeID)){
				eleInXml.setAttribute("BuyerOrganizationCode", strParentcustomerID+"-"+strBuyerOrgCodeID);
			}
		}

			// Defaulting applies only to customers that the lookup did not find. The input for an
			// existing customer passes through with its Extn values untouched.
			if(eleCustomerOP == null){
				// This re-reads the same ParentCustomer child checked earlier, so a new customer
				// that has a parent never receives any defaults.
				Element eleParentCustomer = XMLUtil.getChildElement(eleInXml, "ParentCustomer");
				if(eleParentCustomer == null){
					//new customer without a parent customer: default the missing Extn values
					//ExtnPalletEPCType
					//Defaulting PalletEPCType
					String strPalletEPCType=null;
					// The fourteen blocks that follow share one pattern. Each reads an Extn
					// attribute and, if it is blank, calls getCommonCodeList for one code type
					// under the enterprise. The CodeValue of the first returned CommonCode is then
					// written back to that attribute.
					strPalletEPCType=eleInXmlExtn.getAttribute("ExtnPalletEPCType");
					// An empty value counts as missing, so an attribute the caller sent as "" is
					// overwritten as well. A non-blank caller value is kept. A new customer sent
					// with no Extn values therefore costs fourteen API calls.
					if(YFCCommon.isVoid(strPalletEPCType)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						// CallingOrganizationCode comes from EnterpriseCode, so defaults are
						// resolved per enterprise rather than per customer organization.
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_PLLT_EPC_TYP");
						// A fresh template document is built for every lookup; none is reused
						// between blocks.
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for pallet epc type is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						// The first matching CommonCode wins. If a code type has several values,
						// only the first in the returned order is used. Because CodeValue is read
						// from this node with no fallback, each code type reached needs at least
						// one configured entry.
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutPalletEPCtype = eleCommonCode.getAttribute("CodeValue");
						// The code value is copied as plain text, with no parsing or validation.
						eleInXmlExtn.setAttribute("ExtnPalletEPCType", strOutPalletEPCtype);
					}
					//Extn.ExtnPalletCubing
					//Defaulting PalletCubing
					String strPalletCubing=null;
					strPalletCubing=eleInXmlExtn.getAttribute("ExtnPalletCubing");
					// Each block is independent and runs in sequence. If a later lookup throws,
					// the defaults from earlier blocks are already on Extn in the caller's
					// document.
					if(YFCCommon.isVoid(strPalletCubing)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						// Code type strings must match the configured CommonCode types exactly,
						// character for character.
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_PALLT_CUBING");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for pallet cubing is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutPalletCubing = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnPalletCubing", strOutPalletCubing);
					}
					//Extn.ExtnCartonEPCType
					//Defaulting CartonEPCType
					String strCartonEPCType=null;
					strCartonEPCType=eleInXmlExtn.getAttribute("ExtnCartonEPCType");
					// Same rule as the other blocks: only a blank ExtnCartonEPCType triggers the
					// lookup.
					if(YFCCommon.isVoid(strCartonEPCType)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_CRTN_EPC_TYP");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for carton epc type is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutCrtonEPCType = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnCartonEPCType", strOutCrtonEPCType);
					}
					//Extn.ExtnCartonMaxUnits
					//Defaulting CartonMaxUnits
					String strCartonMaxUnits=null;
					strCartonMaxUnits=eleInXmlExtn.getAttribute("ExtnCartonMaxUnits");
					// ExtnCartonMaxUnits receives whatever text the code value holds; nothing here
					// checks that it is a number.
					if(YFCCommon.isVoid(strCartonMaxUnits)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_CRTN_MX_UNIT");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for carton max unit is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutCartonMaxUnits = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnCartonMaxUnits", strOutCartonMaxUnits);
					}
					//Extn.ExtnCartonCubing
					//Defaulting CartonCubing
					String strCartonCubing=null;
					strCartonCubing=eleInXmlExtn.getAttribute("ExtnCartonCubing");
					// The carton cubing default is looked up under its own code type and never
					// copied from ExtnPalletCubing.
					if(YFCCommon.isVoid(strCartonCubing)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_CARTN_CUBING");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for carton cubing is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutCartonCubing = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnCartonCubing", strOutCartonCubing);
					}
					//Extn.ExtnCartonMaxWeight
					//Defaulting CartonMaxWeight
					String strCartonMaxWeight=null;
					strCartonMaxWeight=eleInXmlExtn.getAttribute("ExtnCartonMaxWeight");
					// The code type here is spelled DEFAUT_CRTN_MX_WEGHT and must match the
					// configured type with that exact spelling.
					if(YFCCommon.isVoid(strCartonMaxWeight)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						// The string is sent to the API unchanged; correcting its spelling here
						// alone would stop the configured default from being found.
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAUT_CRTN_MX_WEGHT");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for carton max weight is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutCartonMaxWeight = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnCartonMaxWeight", strOutCartonMaxWeight);
					}
					//Extn.ExtnCartonLabelType
					//Defaulting CartonLabelType
					String strCartonLabelType=null;
					strCartonLabelType=eleInXmlExtn.getAttribute("ExtnCartonLabelType");
					// The carton label type default is independent of the count of carton labels
					// filled further down.
					if(YFCCommon.isVoid(strCartonLabelType)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_CRTN_LABL_TY");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for carton label type is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutCartonLabelType = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnCartonLabelType", strOutCartonLabelType);
					}
					//Extn.ExtnCartonType
					//Defaulting CartonType
					String strCartonType=null;
					strCartonType=eleInXmlExtn.getAttribute("ExtnCartonType");
					// As elsewhere, a caller-supplied ExtnCartonType is left as sent, even if it
					// is not among the configured values.
					if(YFCCommon.isVoid(strCartonType)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_CARTON_TYPE");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output is for carton type :"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutCartonType = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnCartonType", strOutCartonType);
					}
					//Extn.ExtnBolType
					//Defaulting BolType
					String strBolType=null;
					strBolType=eleInXmlExtn.getAttribute("ExtnBolType");
					// The BOL type default comes from the DEFAULT_BOL_TYPE code type under the
					// same enterprise.
					if(YFCCommon.isVoid(strBolType)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_BOL_TYPE");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for bol type is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutBolType = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnBolType", strOutBolType);
					}
					//Extn.ExtnPackingSlipType
					//Defaulting PackingSlipType
					String strPackingSlipType=null;
					strPackingSlipType=eleInXmlExtn.getAttribute("ExtnPackingSlipType");
					// The packing slip type and the number of packing slips are defaulted
					// separately, each from its own code type.
					if(YFCCommon.isVoid(strPackingSlipType)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_PCKNG_SLP_TY");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for packing slip type is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutPackingSlipType = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnPackingSlipType", strOutPackingSlipType);
					}
					//Extn.ExtnNoOfPackingSlips
					//Defaulting no of packing slip
					String strNoOfPackingSlip=null;
					strNoOfPackingSlip=eleInXmlExtn.getAttribute("ExtnNoOfPackingSlips");
					// ExtnNoOfPackingSlips is stored as the raw code value string, so any count
					// format is whatever the configuration holds.
					if(YFCCommon.isVoid(strNoOfPackingSlip)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_NO_PCK_SLIP");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for no of packing slip is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutNoOfPackingSlip = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnNoOfPackingSlips", strOutNoOfPackingSlip);
					}
					//Extn.ExtnNoOfCartonLabels
					//Defaulting no of Carton label slip
					String strNoOfCartonLabel=null;
					strNoOfCartonLabel=eleInXmlExtn.getAttribute("ExtnNoOfCartonLabels");
					// The code type DEFAUT_NO_CRTN_LBL is also used exactly as spelled here.
					if(YFCCommon.isVoid(strNoOfCartonLabel)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAUT_NO_CRTN_LBL");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for no of carton label is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutNoOfCartonLabel = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnNoOfCartonLabels", strOutNoOfCartonLabel);
					}
					//Extn.ExtnNoOfContentLabels
					//Defaulting no of Content label slip
					String strNoOfContentLabel=null;
					strNoOfContentLabel=eleInXmlExtn.getAttribute("ExtnNoOfContentLabels");
					// The count of content labels is filled only when blank, like every other
					// attribute in this branch.
					if(YFCCommon.isVoid(strNoOfContentLabel)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_NO_CNT_LBL");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for No of Content label is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutNoOfContentLabel = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnNoOfContentLabels", strOutNoOfContentLabel);
					}
					//Extn.ExtnPrepackCubing
					//Defaulting prepackCubing label
					String strPrepackCubing=null;
					strPrepackCubing=eleInXmlExtn.getAttribute("ExtnPrepackCubing");
					// This is the last default; after it the Extn element holds a value for each
					// of the fourteen attributes, provided every lookup returned a CommonCode.
					if(YFCCommon.isVoid(strPrepackCubing)){
						String strCommonCodeType=null;
						//calling getCommonCodeList to fetch the default value
						Document docGetCommonCodeIp = FenlatiaXMLUtil.createDocument("CommonCode");
						Element eleGetCommonCodeIp = docGetCommonCodeIp.getDocumentElement();
						eleGetCommonCodeIp.setAttribute("CallingOrganizationCode", strCallOrgCode);
						eleGetCommonCodeIp.setAttribute("CodeType", "DEFAULT_PREPACK_CUBI");
						Document docOutputTemplate = prepareOpTemplateForGetCommonCodeList();
						Document docGetCommonCodeOp = CommonUtil.invokeAPI(env, docOutputTemplate,"getCommonCodeList", docGetCommonCodeIp);
						log.verbose("getCommonCodeList output for Prepack Cubing is:"+FenlatiaXMLUtil.getElementXMLString(docGetCommonCodeOp.getDocumentElement()));
						Element eleCommonCode = (Element)FenlatiaXpathUtil.getNode(docGetCommonCodeOp,"//CommonCodeList/CommonCode");
						String strOutPrepackCubing = eleCommonCode.getAttribute("CodeValue");
						eleInXmlExtn.setAttribute("ExtnPrepackCubing", strOutPrepackCubing);
					}

				}
			}

		// Returns the same Document object it received, not a copy, with all prefixing and
		// defaulting applied.
		return docinXML;
		}

	/**
	 * Builds a getCommonCodeList output template with one CommonCode element that carries empty
	 * CodeType and CodeValue attributes. This asks the API to return just those two attributes for
	 * each code, and the caller reads only CodeValue.
	 */
	private Document prepareOpTemplateForGetCommonCodeList(){
		Document docGetCommonCodeListTmp = FenlatiaXMLUtil.createDocument("CommonCodeList");
		Element eleGetCommonCodeListTmp = docGetCommonCodeListTmp.getDocumentElement();

		Element eleCommonCode = FenlatiaXMLUtil.createChild(eleGetCommonCodeListTmp, "CommonCode");
		// The empty string marks the attribute as wanted in the output; its value itself carries
		// no meaning.
		eleCommonCode.setAttribute("CodeType", "");
		eleCommonCode.setAttribute("CodeValue", "");
		return docGetCommonCodeListTmp;
	}
	}
