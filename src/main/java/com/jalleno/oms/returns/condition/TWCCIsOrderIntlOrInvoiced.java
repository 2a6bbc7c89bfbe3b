/*
 * Returns true when the order named by the input's OrderHeaderKey has InvoiceComplete set to Y, or
 * when the order its lines derive from has Extn/ExtnIsIntlOrder set to Y. The first
 * getOrderDetails call reads the invoice flag and each line's DerivedFromOrderHeaderKey. The
 * second call uses that key to read the extension flag. If the first call throws, neither flag is
 * set. If the second throws, the invoice flag already read still decides the result.
 */
package com.jalleno.oms.returns.condition;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCIsOrderIntlOrInvoiced implements YCPDynamicConditionEx {

	private static YFCLogCategory logger = YFCLogCategory.instance(TWCCIsOrderIntlOrInvoiced.class);

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String conditionName, Map conditionParams, Document inXML) {
		String strIntlOrder = "";
		String strInvoicedFlag = "";

		boolean orderInvoicedOrIntlOrder = false;
		// This is outside the try, so a failure while reading the input or building the first
		// request reaches the caller instead of yielding false.
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		logger.debug("TWCCIsOrderIntlOrInvoiced : Input ::" + inputDoc.toString());

		// Get invoice complete for the order
		YFCDocument getOrdDetlIP = YFCDocument.createDocument("Order");
		getOrdDetlIP.getDocumentElement().setAttribute("OrderHeaderKey",
				inputDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
		YFCDocument getOrdDetTmp = YFCDocument.createDocument("Order");
		getOrdDetTmp.getDocumentElement().setAttribute("InvoiceComplete", "");
		getOrdDetTmp.getDocumentElement().createChild("OrderLines");
		getOrdDetTmp.getDocumentElement().getChildElement("OrderLines").createChild("OrderLine");
		getOrdDetTmp.getDocumentElement().getChildElement("OrderLines").getChildElement("OrderLine")
				.setAttribute("DerivedFromOrderHeaderKey", "");

		try {
			YFCDocument retOrdDetl = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, getOrdDetTmp.getDocument(),
					"getOrderDetails", getOrdDetlIP.getDocument()));
			logger.debug("TWCCIsOrderIntlOrInvoiced : Input ::Return order details ::" + retOrdDetl.toString());

			strInvoicedFlag = retOrdDetl.getDocumentElement().getAttribute("InvoiceComplete");

			YFCNodeList<YFCElement> orderLines = retOrdDetl.getDocumentElement().getElementsByTagName("OrderLine");
			YFCDocument salesOrdIP = YFCDocument.createDocument("Order");
			if (orderLines != null && orderLines.getLength() > 0) {
				// Each line overwrites the same attribute, so the last line's
				// DerivedFromOrderHeaderKey is the one sent. With no lines, the request carries no
				// key.
				for (YFCElement orderLine : orderLines) {
					salesOrdIP.getDocumentElement().setAttribute("OrderHeaderKey",
							orderLine.getAttribute("DerivedFromOrderHeaderKey"));
				}
			}

			YFCDocument getSalesOrdTmp = YFCDocument.createDocument("Order");
			YFCElement orderExtn = getSalesOrdTmp.getDocumentElement().createChild("Extn");
			orderExtn.setAttribute("ExtnIsIntlOrder", "");

			YFCDocument getOrdDetlOP = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
					getSalesOrdTmp.getDocument(), "getOrderDetails", salesOrdIP.getDocument()));
			logger.debug(
					"TWCCIsOrderIntlOrInvoiced : Input :: output of sales order details are ::" + getOrdDetlOP.toString());
			// If the output has no Extn element, the null dereference is caught below, and the
			// international flag stays empty.
			strIntlOrder = getOrdDetlOP.getDocumentElement().getChildElement("Extn")
					.getAttribute("ExtnIsIntlOrder");
		} catch (YFSException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, InvoiceComplete "N" with ExtnIsIntlOrder "y" gives true, and two empty
		// flags give false.
		if (("Y".equalsIgnoreCase(strIntlOrder) || "Y".equalsIgnoreCase(strInvoicedFlag))) {
			orderInvoicedOrIntlOrder = true;
		}
		return orderInvoicedOrIntlOrder;
	}

	@Override
	public void setProperties(Map arg0) {
	}
}
