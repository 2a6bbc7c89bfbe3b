/*
 * Fetches hold types through the getHoldTypeList API and drops two specific hold types from the
 * result before returning it. The caller's input is passed to the API unchanged, with a fixed
 * output template that limits each HoldType to five attributes. The response is edited in place:
 * matching elements are gathered in one pass, removed in a second, and the same document is
 * returned.
 */
package com.fenlatia.sterling.enterprise.oms.massupdate;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class CarterGetHoldTypeList {

	private YFCLogCategory log = YFCLogCategory.instance(CarterGetHoldTypeList.class);

	public Document getHoldTypeList(YFSEnvironment env, Document inXml) {

		log.debug("::CarterGetHoldTypeList.getHoldTypeList in xml is::" + 
				XmlUtils.getString(inXml));
		
		// A fresh template is built on every call, so nothing is shared between invocations.
		YFCDocument getHoldTypeListTemplate = getHoldTypeOutputTemplate();
		
		Document docOutgetHoldTypeList = CommonUtil.invokeAPI(env, getHoldTypeListTemplate.getDocument(), "getHoldTypeList", inXml);
		
		log.debug("getHoldTypeListTemplate -> " + XmlUtils.getString(docOutgetHoldTypeList));
		
		YFCElement yeleHoldTypeList = YFCDocument.getDocumentFor(docOutgetHoldTypeList).getDocumentElement();
		YFCNodeList<YFCElement> ynlHoldType = yeleHoldTypeList.getElementsByTagName("HoldType");
		
		// Matches are gathered first and removed afterwards, so no removal can shift the positions
		// the index loop is walking.
		ArrayList<YFCElement> holdRemoveList = new ArrayList<YFCElement>();
		
		for (int i = 0; i < ynlHoldType.getLength(); i++) {
			
			YFCElement yeleHoldType = ynlHoldType.item(i);
			String strHoldType = yeleHoldType.getAttribute("HoldType");
			
			// Matching is exact and case-sensitive: HoldType="IBA_HOLD" is dropped, while
			// "iba_hold" or an absent attribute stays in the list.
			if (strHoldType != null && (strHoldType.equals("CA_E_SCH_HOLD") || strHoldType.equals("IBA_HOLD"))) {
				holdRemoveList.add(yeleHoldType);
			}
		}
		
		for (YFCElement yel : holdRemoveList) {
			yeleHoldTypeList.removeChild(yel);	
		}
		
		log.debug("getHoldTypeListTemplate -> after removal " + XmlUtils.getString(docOutgetHoldTypeList));
		
		return docOutgetHoldTypeList;
	}
	
	/**
	 * Builds the output template for getHoldTypeList: a HoldTypeList root with one HoldType child
	 * whose empty attributes name the fields to return.
	 */
	private YFCDocument getHoldTypeOutputTemplate() {

		// Create YFCDocument of getHoldTypeList template
		YFCDocument getHoldTypesTemplate = YFCDocument.createDocument("HoldTypeList");

		// Create HoldType element and assign attributes
		YFCElement getHoldTypeElement = getHoldTypesTemplate.getDocumentElement()
				.createChild("HoldType");
		getHoldTypeElement.setAttribute("HoldType",	"");
		getHoldTypeElement.setAttribute("HoldTypeDescription",	"");
		getHoldTypeElement.setAttribute("HoldTypeKey",	"");
		getHoldTypeElement.setAttribute("OrganizationCode",	"");
		getHoldTypeElement.setAttribute("ProcessTransactionId",	"");

		log.debug("::template :: getOrderHoldTypeList " + getHoldTypesTemplate.toString());

		return getHoldTypesTemplate;
	}
}
