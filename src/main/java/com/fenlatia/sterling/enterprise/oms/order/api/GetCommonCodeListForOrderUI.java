/*
 * Fetches the common code list as the parent of the calling organization. The organization
 * hierarchy service is called with the input's CallingOrganizationCode as OrganizationKey. The
 * ParentOrganizationCode it returns replaces CallingOrganizationCode on the input document, with
 * every other attribute left as it was. The whole input is then forwarded to the common code list
 * service, and that service's output is returned unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.order.api;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXMLLiterals;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * API to retrieve the common code list for the parent organization of the
 * calling organization through FenlatiaENTGetCommonCodeListForUISync
 */
public class GetCommonCodeListForOrderUI extends FenlatiaBaseCustomAPI implements FenlatiaXMLLiterals {

	/** logger */
	private static YFCLogCategory log = YFCLogCategory.instance(GetCommonCodeListForOrderUI.class);

	/**
	 * Reads the calling organization code, calls the service
	 * FenlatiaENTGetOrganizationHierarchySync and gets the parent org code, then
	 * it is set as CallingOrganizationCode and invokes the
	 * FenlatiaENTGetCommonCodeListForUISync service to retrieve the common code
	 * list
	 * 
	 * @param env
	 * @param inDoc
	 * @return Document
	 * @throws Exception
	 */
	public Document getCommonCodeListForOrderUI(YFSEnvironment env, Document inDoc) throws Exception {
		log.beginTimer("getCommonCodeListForOrderUI getCommonCodeListForOrderUI");
		log.debug("getCommonCodeListForOrderUI getCommonCodeListForOrderUI started");
		log.debug(new StringBuilder("getCommonCodeListForOrderUI.getCommonCodeListForOrderUI Input :---> ")
				.append(XmlUtils.getString(inDoc)).toString());
		final Element eleGetCommonCodeListIP = inDoc.getDocumentElement();
		final String strEnterpriseCode = eleGetCommonCodeListIP.getAttribute("CallingOrganizationCode");
		final Document docGetOrgHeriarchyIP = XMLUtil.createDocument("Organization");
		final Element eleGetOrgHeriarchyIP = docGetOrgHeriarchyIP.getDocumentElement();
		// The calling organization code serves as the organization key for the hierarchy lookup.
		eleGetOrgHeriarchyIP.setAttribute("OrganizationKey", strEnterpriseCode);
		log.debug(new StringBuilder("FenlatiaENTGetOrganizationHierarchySync:Final input ---->")
				.append(XmlUtils.getString(docGetOrgHeriarchyIP)).toString());
		final Document docGetOrgHeriarchyOP = CommonUtil.invokeService(env,
				"FenlatiaENTGetOrganizationHierarchySync", docGetOrgHeriarchyIP);
		log.debug(new StringBuilder("FenlatiaENTGetOrganizationHierarchySync:Final output ---->")
				.append(XmlUtils.getString(docGetOrgHeriarchyOP)).toString());
		// If the response root has no ParentOrganizationCode, DOM getAttribute returns an empty
		// string, and that value is written as the calling organization.
		final String strParentOrgCode = docGetOrgHeriarchyOP.getDocumentElement()
				.getAttribute("ParentOrganizationCode");
		// The caller's own input document is changed in place, so after this call the caller sees
		// the parent code instead of its own.
		eleGetCommonCodeListIP.setAttribute("CallingOrganizationCode", strParentOrgCode);
		log.debug(new StringBuilder("FenlatiaENTGetCommonCodeListForUISync:Final input ---->")
				.append(XmlUtils.getString(inDoc)).toString());
		final Document docGetCommonCodeListIPOP = CommonUtil.invokeService(env,
				"FenlatiaENTGetCommonCodeListForUISync", inDoc);
		log.debug(new StringBuilder("getCommonCodeListForOrderUI:Final Output ---->")
				.append(XmlUtils.getString(docGetCommonCodeListIPOP)).toString());
		log.endTimer("getCommonCodeListForOrderUI getCommonCodeListForOrderUI");
		return docGetCommonCodeListIPOP;
	}
}
