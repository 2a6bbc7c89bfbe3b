/*
 * Returns true when getOrderDetails, asked for the order named by the input's OrderHeaderKey,
 * lists at least one ExchangeOrder. The output template requests only the keys of the order and
 * its exchange orders. Any exception is printed, and the result stays false.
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

public class TWCCCheckExchangeOrderStatus implements YCPDynamicConditionEx {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCCheckExchangeOrderStatus.class);

	@Override
	public boolean evaluateCondition(YFSEnvironment env, String conditionName, Map conditionParams, Document inXML) {

		YFCDocument inputDoc = null;
		boolean checkIfAlertToBeRaised = false;

		try {
			inputDoc = YFCDocument.getDocumentFor(inXML);
			LOGGER.debug("inside TWCCCheckExchangeOrderStatus ::");

			YFCElement orderEle = inputDoc.getDocumentElement();
			String strOHK = orderEle.getAttribute("OrderHeaderKey");

			/**
			 * Fetch Returnorder Details
			 */

			// get order details.
			YFCDocument getOrdDetlIP = YFCDocument.createDocument("Order");
			getOrdDetlIP.getDocumentElement().setAttribute("OrderHeaderKey", strOHK);
			YFCDocument getOrdDetTmp = YFCDocument.createDocument("Order");
			getOrdDetTmp.getDocumentElement().setAttribute("OrderHeaderKey", "");
			// Builds the template path Order/ExchangeOrders/ExchangeOrder with an empty
			// OrderHeaderKey, so the output carries just those elements.
			getOrdDetTmp.getDocumentElement().createChild("ExchangeOrders");
			getOrdDetTmp.getDocumentElement().getChildElement("ExchangeOrders").createChild("ExchangeOrder");
			getOrdDetTmp.getDocumentElement().getChildElement("ExchangeOrders").getChildElement("ExchangeOrder")
					.setAttribute("OrderHeaderKey", "");

			YFCDocument getOrdDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
					getOrdDetTmp.getDocument(), "getOrderDetails", getOrdDetlIP.getDocument()));
			// One exchange order gives a length of 1 and true, and none gives 0 and false. A null
			// list also counts as true.
			if (getOrdDetails.getElementsByTagName("ExchangeOrder") == null
					|| getOrdDetails.getElementsByTagName("ExchangeOrder").getLength() > 0) {

				LOGGER.debug("condition true");

				checkIfAlertToBeRaised = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return checkIfAlertToBeRaised;
	}

	/**
	 * The map is ignored, so this condition takes no configured properties.
	 */
	@Override
	public void setProperties(Map arg0) {
	}

}
