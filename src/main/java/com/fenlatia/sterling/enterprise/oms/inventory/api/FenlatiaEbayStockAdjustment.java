/*
 * Sets the Supply root's ReasonCode to the trimmed REASON_CODE common code looked up for "DEFAULT"
 * and "EBAY_STK_ADJ", modifying and returning the same input document.
 */
package com.fenlatia.sterling.enterprise.oms.inventory.api;

import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FenlatiaEbayStockAdjustment extends FenlatiaBaseCustomAPI {

	public Document inventorystockAdjustmentAPI(YFSEnvironment env,
			Document docInXML) throws Exception {

		// A void input document is returned as is, with no lookup.
		if ((!YFCCommon.isVoid(docInXML))) {

			Element eleInXML = docInXML.getDocumentElement();
			// The path "/Supply" is absolute, so the attribute is set only when the root element
			// is Supply.
			Element eleInXMLSupply = (Element) FenlatiaXpathUtil.getNode(
					eleInXML, "/" + "Supply");
			String ebayReasonCode = FenlatiaEntReleaseUtil
					.prepIpNCallCommonCodeList(env, "REASON_CODE", "DEFAULT",
							"EBAY_STK_ADJ").trim();
			eleInXMLSupply.setAttribute("ReasonCode", ebayReasonCode);
		}

		return docInXML;

	}

}
