/*
 * Returns true only when getOrderDetails for the input's OrderHeaderKey reports InvoiceComplete as
 * Y, in either letter case. The output template limits the response to the order key and that
 * flag. Exceptions from reading the input or calling the API are printed, and the answer stays
 * false.
 */
package com.jalleno.oms.returns.condition;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

public class TWCCCheckIfReturnOrderIsInvoiced implements YCPDynamicConditionEx {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCheckExchangeOrderStatus.class);

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String conditionName, Map conditionParams, Document inXML) {

		YFCDocument inputDoc = null;
		boolean answer = false;

		try {
			inputDoc = YFCDocument.getDocumentFor(inXML);
			LOGGER.debug("inside TWCCCheckIfReturnOrderIsInvoiced ::");

			YFCElement orderEle = inputDoc.getDocumentElement();
			String strOHK = orderEle.getAttribute("OrderHeaderKey");

			/**
			 * Fetch Returnorder Details
			 */

			// get order details.
			YFCDocument getOrdDetlIP = YFCDocument.createDocument("Order");
			getOrdDetlIP.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
			YFCDocument getOrdDetTmp = YFCDocument.createDocument("Order");
			YFCElement getOrdDetTmpEle = getOrdDetTmp.getDocumentElement();
			// Root attributes set to empty values in the template ask the API to return just those
			// attributes.
			if (getOrdDetTmpEle != null) {
				getOrdDetTmpEle.setAttribute("OrderHeaderKey", "");
				getOrdDetTmpEle.setAttribute("InvoiceComplete", "");
			}

			YFCDocument getOrdDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
					getOrdDetTmp.getDocument(), "getOrderDetails", getOrdDetlIP.getDocument()));
			YFCElement getOrdDetailsEle = getOrdDetails.getDocumentElement();
			if (getOrdDetailsEle != null) {
				String isInvoiceComplete = getOrdDetailsEle.getAttribute("InvoiceComplete");
				// "Y" or "y" makes the answer true, while "N", an empty value or a missing
				// attribute leaves it false.
				if (isInvoiceComplete != null && isInvoiceComplete.equalsIgnoreCase("Y")) {
					LOGGER.debug("Condition InvoiceComplete true");
					answer = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return answer;
	}

	/**
	 * Properties are ignored, so the condition takes no configuration.
	 */
	@Override
	public void setProperties(Map arg0) {
	}

}
