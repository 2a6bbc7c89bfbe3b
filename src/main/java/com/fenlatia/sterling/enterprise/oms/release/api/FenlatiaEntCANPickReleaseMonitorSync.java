/*
 * Reads the OrderHeaderKey from a MonitorConsolidation input and places an order-level IBM_O_O
 * hold on that order through changeOrder. The changeOrder input is built as a string, parsed into
 * a DOM, and passed to the API. The method then returns its own input document unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.release.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FenlatiaEntCANPickReleaseMonitorSync extends FenlatiaBaseCustomAPI {
	
	private static final  YFCLogCategory LOGGER = YFCLogCategory.instance(FenlatiaEntCANPickReleaseMonitorSync.class);
	
	public Document pickReleaseMonitor(YFSEnvironment env, Document docInXML) throws Exception {

		Element eleInXML = docInXML.getDocumentElement();
		//<MonitorConsolidation>
		// <Order OrderHeaderKey="" />
		//</MonitorConsolidation>
		Element eleInXMLOrder = (Element) FenlatiaXpathUtil.getNode(eleInXML, "/MonitorConsolidation/Order");
		// The key is trimmed before use, so surrounding whitespace in the input attribute never
		// reaches changeOrder.
		String orderHeaderKey = eleInXMLOrder.getAttribute("OrderHeaderKey").trim();
		
		//Create the IBM_O_O hold by invoking changeOrder API with below structure
		//<Order OrderHeaderKey="">
		//<OrderHoldTypes>
		//	<OrderHoldType HoldType="IBM_O_O" ReasonText="..." Status="1100"/>
		//</OrderHoldTypes>
		//</Order> 
		
		StringBuffer strCreateHoldInputXml = new StringBuffer();
		// The key goes inside a single-quoted attribute, so it is escaped first. A key such as O'K
		// becomes O&apos;K; unescaped, the quote would end the attribute early and the string
		// would not parse.
		strCreateHoldInputXml.append("<Order OrderHeaderKey='" + escapeAttribute(orderHeaderKey) + "'>");
		strCreateHoldInputXml.append("<OrderHoldTypes>");
		strCreateHoldInputXml.append("<OrderHoldType HoldType='IBM_O_O' ReasonText='Order is within 7 days of shipping date' Status='1100'/>");
		strCreateHoldInputXml.append("</OrderHoldTypes>");
		strCreateHoldInputXml.append("</Order>");
		Document docCreateHoldInputXml = XmlUtils.createFromString(strCreateHoldInputXml.toString());
		
		CommonUtil.invokeAPI(env, "changeOrder", docCreateHoldInputXml);
		
		// The changeOrder output is discarded; the caller gets back exactly the document it passed
		// in.
		return docInXML;
	}

	//Escapes a value for use inside a single-quoted XML attribute.
	private static String escapeAttribute(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
