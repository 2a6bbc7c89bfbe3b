/*
 * Fetches hold types through the getHoldTypeList API, renames the response root to
 * HoldTypeLineList and drops two hold types before returning it. It works on plain W3C DOM nodes
 * rather than the YFC wrappers, but otherwise follows the same steps: a fixed five-attribute
 * output template, a pass that gathers matches, then a pass that removes them. The returned
 * document is the API response itself, edited in place.
 */
package com.fenlatia.sterling.enterprise.oms.massupdate;

import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CarterGetLineHoldTypeList {

	private YFCLogCategory log = YFCLogCategory.instance(CarterGetLineHoldTypeList.class);

	public Document getHoldTypeLineList(YFSEnvironment env, Document inXml) {

		log.debug("::CarterGetLineHoldTypeList.getHoldTypeList in xml is::" + 
				XmlUtils.getString(inXml));
		
		YFCDocument getHoldTypeListTemplate = getHoldTypeOutputTemplate();
		
		Document docOutgetHoldTypeList = CommonUtil.invokeAPI(env, getHoldTypeListTemplate.getDocument(), "getHoldTypeList", inXml);
		
		Element yeleHoldTypeList = docOutgetHoldTypeList.getDocumentElement();
		// The HoldType list is taken before the root is renamed, and later steps keep using the
		// yeleHoldTypeList reference taken here.
		NodeList ynlHoldType = yeleHoldTypeList.getElementsByTagName("HoldType");
		
		// A null namespace gives the root the plain name HoldTypeLineList. Callers receive that
		// name instead of HoldTypeList.
		docOutgetHoldTypeList.renameNode(yeleHoldTypeList, null, "HoldTypeLineList");
		
		ArrayList<Element> holdRemoveList = new ArrayList<Element>();
		
		for (int i = 0; i < ynlHoldType.getLength(); i++) {
			
			// getElementsByTagName returns only element nodes, so this cast holds for every item.
			Element yeleHoldType = (Element) ynlHoldType.item(i);
			// W3C getAttribute returns an empty string for a missing attribute, so such elements
			// fail both comparisons and are kept.
			String strHoldType = yeleHoldType.getAttribute("HoldType");
			
			if (strHoldType != null && (strHoldType.equals("CA_E_SCH_HOLD") || strHoldType.equals("IBA_HOLD"))) {
				holdRemoveList.add(yeleHoldType);
			}
		}
		
		// Removal is deferred to this loop so the index loop above sees every HoldType in its
		// original position.
		for (Element yel : holdRemoveList) {
			yeleHoldTypeList.removeChild(yel);	
		}
		
		log.debug("getHoldTypeListTemplate -> after removal " + XmlUtils.getString(docOutgetHoldTypeList));
		
		return docOutgetHoldTypeList;
	}
	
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
