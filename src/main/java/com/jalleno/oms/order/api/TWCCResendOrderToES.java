/*
 * Rewrites the ExtnESOrderID of every Extn element under the order's OrderLines so that its
 * trimmed value ends in "0". The passed document is changed in place and returned, and
 * setProperties keeps no configuration.
 */
package com.jalleno.oms.order.api;

import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCResendOrderToES implements YIFCustomApi {
	private YFCLogCategory log = YFCLogCategory.instance(TWCCResendOrderToES.class);

	public Document changeESorderIDtoResend(YFSEnvironment env, Document doc) {
		String strESOrderID = null;
		YFCDocument yfcDoc = YFCDocument.getDocumentFor(doc);
		if (yfcDoc != null) {
			YFCElement orderEle = yfcDoc.getDocumentElement();
			YFCElement orderLinesEle = orderEle.getChildElement("OrderLines");
			YFCNodeList<YFCElement> orderLineExnList = orderLinesEle.getElementsByTagName("Extn");
			if (!YFCCommon.isVoid(orderLineExnList)) {
				for (int i = 0; i < orderLineExnList.getLength(); i++) {
					YFCElement orderLineExtnEle = orderLineExnList.item(i);
					// Reset for each line so that a line without ExtnESOrderID is not rewritten
					// with the previous line's value.
					strESOrderID = null;
					if (orderLineExtnEle.hasAttribute("ExtnESOrderID")) {
						strESOrderID = orderLineExtnEle.getAttribute("ExtnESOrderID");
					}
					log.debug("TWCCResendOrderToES:changeESorderIDtoResend 1:: " + strESOrderID);

					// Replace the last character of the ES order id with "0"
					if (strESOrderID != null && strESOrderID.trim().length() > 2) {
						// Example: " ES4711 " trims to "ES4711" and becomes "ES4710". Values of
						// two characters or fewer after trimming are left alone, and a rewritten
						// value loses its surrounding spaces.
						strESOrderID = strESOrderID.trim().substring(0, (strESOrderID.trim().length() - 1)).concat("0");
						log.debug("TWCCResendOrderToES:changeESorderIDtoResend 2:: " + strESOrderID);
						orderLineExtnEle.setAttribute("ExtnESOrderID", strESOrderID);
					}
				}
				return doc;
			}
		}

		return doc;
	}

	@Override
	public void setProperties(Properties arg0) throws Exception {
	}
}
