/*
 * Puts a line-level hold on order lines that are still below status 3200 when the order's maximum
 * status has already reached 3200. The hold type comes from FenlatiaEntReleaseUtil, called with
 * the input's ShipToId. The order's lines are fetched with getOrderLineList, and the qualifying
 * line keys are collected. One changeOrder call then holds all of those lines at once. The input
 * document is returned unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.release.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.release.ue.FenlatiaEntReleaseUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FenlatiaEntPartiallyReleaseSync extends FenlatiaBaseCustomAPI {

	
	private static final  YFCLogCategory LOGGER = YFCLogCategory.instance(FenlatiaEntPartiallyReleaseSync.class);
	
	public Document partiallyReleaseSync(YFSEnvironment env, Document docInXML) throws Exception {
	
		LOGGER.debug("Started partiallyReleaseSync");
		
		// A void input does not return; it throws YFSException with code EXTNCARE001000.
		if(!YFCCommon.isVoid(docInXML)) {
			LOGGER.debug("partiallyReleaseSync input XML::" + XMLUtil.getXMLString(docInXML));
			Element eleInXML = docInXML.getDocumentElement();
			
			String buyerOrg = eleInXML.getAttribute("ShipToId").trim();
			// The looked-up hold type is trimmed and used unchanged for every held line.
			String holdType = FenlatiaEntReleaseUtil.prepIpNCallCommonCodeList(env,buyerOrg,"DEFAULT","CAN_ENT_PARTIAL_HOLD").trim();
			// Call getOrderLineList passing Order Header Key
			//<OrderLine OrderHeaderKey="" />
			Document docInGetOrderList = XMLUtil.createDocument("OrderLine");
			// The untrimmed key goes into getOrderLineList, while the trimmed copy built next is
			// the one written into changeOrder.
			docInGetOrderList.getDocumentElement().setAttribute("OrderHeaderKey", eleInXML.getAttribute("OrderHeaderKey"));
			final String orderHeaderKey = eleInXML.getAttribute("OrderHeaderKey").trim();
			LOGGER.debug("getOrderLineList input XML::" + XMLUtil.getXMLString(docInGetOrderList));
			Document docOutGetOrderList = CommonUtil.invokeAPI(env, "getOrderLineList", docInGetOrderList);
			LOGGER.debug("getOrderLineList output XML::" + XMLUtil.getXMLString(docOutGetOrderList));
			
			NodeList inOrderLineList = docOutGetOrderList.getElementsByTagName("OrderLine");
			// MaxOrderStatus is read only from the first line's Order child, because every
			// returned line was fetched by the same OrderHeaderKey.
			Element maxOrderStatusElm = XMLUtil.getChildElement((Element) inOrderLineList.item(0), "Order");
			String maxOrdStatus = maxOrderStatusElm.getAttribute("MaxOrderStatus");
			int maxOrderStatus = 0;
			// A status such as 3200.100 is cut to its integer part, 3200, before parsing. A void
			// status leaves 0, so no line can meet the maxOrderStatus >= 3200 test.
			if(!YFCCommon.isVoid(maxOrdStatus)) {
				if(maxOrdStatus.contains("."))
				{
					maxOrdStatus = maxOrdStatus.substring(0,maxOrdStatus.indexOf("."));
					maxOrderStatus = Integer.parseInt(maxOrdStatus);
				} else {
					maxOrderStatus = Integer.parseInt(maxOrdStatus);
				}
			}
			
			List<String> orderLineKeyList = new ArrayList<String>();
			for (int i = 0; i < inOrderLineList.getLength(); i++) {

				LOGGER.debug("inOrderLineList.getLength()::" + inOrderLineList.getLength());
				final Element eleInOrderLine = (Element) inOrderLineList.item(i);
				// Each line's MinLineStatus is truncated the same way, so 1500.10 is compared as
				// 1500.
				String strMinLineStatus = eleInOrderLine.getAttribute("MinLineStatus");
				LOGGER.debug("----MinLineStatus------------- " + strMinLineStatus);
				int iMinLineStatus = 0;
				if(!YFCCommon.isVoid(strMinLineStatus)) {
					if (strMinLineStatus.contains("."))
					{
						strMinLineStatus = strMinLineStatus.substring(0,strMinLineStatus.indexOf("."));
						iMinLineStatus = Integer.parseInt(strMinLineStatus);
					} else {
						iMinLineStatus = Integer.parseInt(strMinLineStatus);
					}
				}
					
				int iReleasedStatus = 3200;
				final String orderLineKey = eleInOrderLine.getAttribute("OrderLineKey").trim();
				// Example with MaxOrderStatus 3200.01, which becomes 3200: a line at 1500 is held;
				// a line at 3350 is not; a line with no MinLineStatus becomes 0 and is not held.
				if(iMinLineStatus > 0 && iMinLineStatus < iReleasedStatus && maxOrderStatus >= iReleasedStatus) {
					orderLineKeyList.add(orderLineKey.trim());
				}
			}
			// Invoke change order to put the hold on the lines not yet released.
			//<Order OrderHeaderKey="">
			//<OrderLines>
			//	<OrderLine OrderLineKey="">
			//	<OrderHoldTypes>
			//		<OrderHoldType HoldType="" Status="1100" />
			//	</OrderHoldTypes>
			//	</OrderLine>
			//</OrderLines>
			//</Order>
			
			if(orderLineKeyList.size() > 0) {
				// This code runs only when at least one line qualified; otherwise no changeOrder
				// call is made.
				StringBuffer strCreateHoldInputXml = new StringBuffer();
				strCreateHoldInputXml.append("<Order OrderHeaderKey='" + escapeAttribute(orderHeaderKey) + "'>");
				strCreateHoldInputXml.append("<OrderLines>");
				for (String orderline : orderLineKeyList) {
					// Each selected line gets its own OrderHoldTypes element with the same hold
					// type and Status 1100, all under one Order.
					strCreateHoldInputXml.append("<OrderLine OrderLineKey='" +  escapeAttribute(orderline) + "' ><OrderHoldTypes>");
					strCreateHoldInputXml.append("<OrderHoldType HoldType='" + escapeAttribute(holdType) + "' Status='1100'/>");		
					strCreateHoldInputXml.append("</OrderHoldTypes> </OrderLine>");
				}
				
				strCreateHoldInputXml.append("</OrderLines>");
				strCreateHoldInputXml.append("</Order>");
				// Escaping the key and hold-type values keeps the built string well-formed XML for
				// this parse.
				Document docResolveHoldInputXml = XmlUtils.createFromString(strCreateHoldInputXml.toString());
				
				LOGGER.debug("FenlatiaEntPartiallyReleaseSync Input XML to changeOrder to Create 'Release Hold' hold: " +
				XMLUtil.getXMLString(docResolveHoldInputXml));
				
				CommonUtil.invokeAPI(env, "changeOrder", docResolveHoldInputXml);
			}		
		} else {
			throw new YFSException("Input XML is invalid", "EXTNCARE001000", "Input XML is invalid");	
		}
		// The changeOrder output is discarded, and the original input is returned whether or not
		// any hold was placed.
		return docInXML;
	}

	//Escapes a value for use inside a single-quoted XML attribute.
	private static String escapeAttribute(String value) {
		// The ampersand is replaced first so that entities added by the later replacements are not
		// escaped again. For example, a<b becomes a&lt;b rather than a&amp;lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
