/*
 * Acts on a fraud verdict for an international order. processIntOrder takes the first Order
 * element of its input and first lets isIntlOrderNull look that order up with getOrderList. When
 * the stored order has no international order id but the input carries one for a non-GREEN
 * verdict, isIntlOrderNull saves that id with changeOrder. processIntOrder then issues its own
 * changeOrder call according to FraudState and returns its input.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCProcessIntOrder implements YIFCustomApi {
	private static final YFCLogCategory LOGGER = YFCLogCategory
			.instance(TWCCProcessIntOrder.class);
	/**
	 * Read once per instance; it controls only the isDebugEnabled-guarded logging in
	 * isIntlOrderNull.
	 */
	private boolean isDebugEnabled = LOGGER.isDebugEnabled();

	/**
	 * No configuration properties are used.
	 */
	public void setProperties(Properties properties) throws Exception {
	}

	/**
	 * Cancels the order when the FraudState is RED or CANCELLED, and resolves
	 * the international validation hold when the FraudState is GREEN.
	 */
	public Document processIntOrder(YFSEnvironment env, Document inXML) {
		LOGGER.debug("Started processIntOrder");

		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		boolean isIntlOrderNull = false;
		YFCElement orderEle = null;
		YFCNodeList<YFCElement> orderNodeList = inputDoc
				.getElementsByTagName("Order");
		if (!YFCCommon.isVoid(orderNodeList)) {
			orderEle = orderNodeList.item(0);
			// The lookup runs before FraudState is checked, so for every verdict it can throw
			// OrderNotReceived and stop the call before any cancel or resolve. Its result is used
			// only in the GREEN branch.
			isIntlOrderNull = isIntlOrderNull(env, orderEle);
		}

		// The comparison ignores case; any other value, including an empty one, leads to no
		// changeOrder call here, and the input is returned.
		if ("RED".equalsIgnoreCase(orderEle.getAttribute("FraudState"))
				|| "CANCELLED".equalsIgnoreCase(orderEle
						.getAttribute("FraudState"))) {
			LOGGER.debug("RED = " + orderEle.getAttribute("FraudState"));
			YFCDocument cancelOrder = YFCDocument.createDocument("Order");
			cancelOrder.getDocumentElement().setAttribute("Action", "CANCEL");
			cancelOrder.getDocumentElement().setAttribute("OrderNo",
					orderEle.getAttribute("OrderNo"));
			cancelOrder.getDocumentElement().setAttribute("Override", "Y");
			cancelOrder.getDocumentElement().setAttribute("DocumentType",
					"0001");
			cancelOrder.getDocumentElement().setAttribute("EnterpriseCode",
					"FENLATIA.COM");
			cancelOrder.getDocumentElement().setAttribute(
					"ModificationReasonCode", "AUTO_407");
			cancelOrder.getDocumentElement().setAttribute(
					"ModificationReasonText", "FiftyOne Order Cancellation");
			LOGGER.debug("canceling order, calling Change order api for document = "
					+ cancelOrder.toString());

			// The changeOrder response is wrapped but not used.
			YFCDocument
					.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder",
							cancelOrder.getDocument()));

		} else if ("GREEN".equalsIgnoreCase(orderEle
				.getAttribute("FraudState"))) {
			YFCDocument resolveOrder = YFCDocument.createDocument("Order");
			resolveOrder.getDocumentElement().setAttribute("OrderNo",
					orderEle.getAttribute("OrderNo"));
			resolveOrder.getDocumentElement().setAttribute("DocumentType",
					"0001");
			resolveOrder.getDocumentElement().setAttribute("EnterpriseCode",
					"FENLATIA.COM");
			resolveOrder.getDocumentElement().setAttribute("Override", "Y");
			YFCElement orderHoldTypes = resolveOrder.getDocumentElement()
					.createChild("OrderHoldTypes");
			YFCElement orderHoldType = orderHoldTypes
					.createChild("OrderHoldType");
			orderHoldType.setAttribute("HoldType", "INTL_VALIDATION_HOLD");
			orderHoldType.setAttribute("Status", "1300");
			orderHoldType
					.setAttribute("ReasonText",
							"Resolving the International hold since GREEN FraudState received");
			YFCElement extnOrder = orderEle.getChildElement("Extn");
			// The international id goes into the resolve request only when isIntlOrderNull
			// reported that the stored order had no id. The value copied is the one from the
			// input, whatever it holds.
			if (isIntlOrderNull && extnOrder != null) {
				String strIntOrderID = extnOrder
						.getAttribute("ExtnIntlE4XOrderID");
				YFCElement orderExtn = resolveOrder.getDocumentElement()
						.createChild("Extn");
				orderExtn.setAttribute("ExtnIntlE4XOrderID", strIntOrderID);
			}
			LOGGER.debug("Resolving International hold order, calling Change order api for document = "
					+ resolveOrder.toString());

			YFCDocument
					.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder",
							resolveOrder.getDocument()));
		}

		// The input is returned as received, whichever branch ran.
		return inXML;
	}

	/**
	 * Returns true when getOrderList finds the order with an OrderNo longer than two characters
	 * and a stored ExtnIntlE4XOrderID of at most one character. It returns false when the input
	 * OrderNo is too short or the stored id is already set. As a side effect it may store the
	 * input's id with changeOrder.
	 */
	public boolean isIntlOrderNull(YFSEnvironment env, YFCElement inOrderEle) {
		boolean isExtnIntlE4XOrderIDNull = false;
		String strOrderNo = inOrderEle.getAttribute("OrderNo");
		String strFraudStatus = inOrderEle.getAttribute("FraudState");
		YFCElement intExtnEle = inOrderEle.getChildElement("Extn");
		String strIntlOrderID = (intExtnEle == null) ? null : intExtnEle
				.getAttribute("ExtnIntlE4XOrderID");
		if (isDebugEnabled)
			LOGGER.debug("isIntlOrderNull" + strIntlOrderID);
		// Example: an OrderNo of "AB" returns false without any API call.
		if ((strOrderNo == null) || (strOrderNo.trim().length() <= 2))
			return false;
		YFCDocument getOrderListIn = YFCDocument.createDocument("Order");
		getOrderListIn.getDocumentElement().setAttribute("OrderNo", strOrderNo);
		getOrderListIn.getDocumentElement().setAttribute("DocumentType",
				"0001");
		getOrderListIn.getDocumentElement().setAttribute("EnterpriseCode",
				"FENLATIA.COM");
		// An OrderList document naming the attributes wanted from getOrderList; it is passed along
		// with the query below.
		YFCDocument getOrderListOut = YFCDocument
				.createDocument("OrderList");
		YFCElement orderEle = getOrderListOut.getDocumentElement()
				.createChild("Order");

		orderEle.setAttribute("OrderNo", "");
		orderEle.setAttribute("OrderHeaderKey", "");
		orderEle.setAttribute("EnterpriseCode", "FENLATIA.COM");
		YFCElement extnEle = orderEle.createChild("Extn");
		extnEle.setAttribute("ExtnCRMCustomerID", " ");
		extnEle.setAttribute("ExtnIntlE4XOrderID", "");
		
		Document orderListOut = CommonUtil.invokeAPI(env,
				getOrderListOut.getDocument(), "getOrderList",
				getOrderListIn.getDocument());
		if (isDebugEnabled)
			LOGGER.debug("get Order List " + XMLUtil.getXMLString(orderListOut));
		NodeList orderListNl = orderListOut.getDocumentElement()
				.getElementsByTagName("Order");
		// Only the first Order in the result is used; no match raises OrderNotReceived.
		Element orderEl = (Element) orderListNl.item(0);
		if (orderEl==null)
		{
			YFSException yfse = new YFSException();
			yfse.setErrorCode("OrderNotReceived");
			yfse.setErrorDescription("Order not yet received in Sterling");
			throw yfse;
		}
		String strOutOrderNo = orderEl.getAttribute("OrderNo");
		// Takes the first Extn anywhere in the result as the order's Extn.
		NodeList extnOrderListNl = orderListOut.getDocumentElement()
				.getElementsByTagName("Extn");
		Element extnOrderEl = (Element) extnOrderListNl.item(0);
		String strIntOrderID = extnOrderEl.getAttribute("ExtnIntlE4XOrderID");
		if (isDebugEnabled)
			LOGGER.debug("Order list"
					+ extnOrderEl.getAttribute("ExtnIntlE4XOrderID"));
		// && binds tighter than ||, so this returns false when the stored OrderNo is too short, or
		// when the stored id has more than one character after trimming. A stored id of one
		// character counts as absent.
		if ((strOutOrderNo == null) || (strOutOrderNo.trim().length() <= 2)
				|| (strIntOrderID != null) && (strIntOrderID.trim().length() > 1))
			return false;
		// Past the check above, the stored order lacks an id, so the answer is true whether or not
		// the update below runs.
		isExtnIntlE4XOrderIDNull=true;
		// The update is skipped when the input verdict has at most one character, is GREEN, or the
		// input id has at most one character. Example: FraudState RED, input id "AB12" and an
		// empty stored id lead to changeOrder saving "AB12", and the method returns true.
		if ((strFraudStatus == null) || (strFraudStatus.trim().length() <= 1)
				|| ("GREEN".equalsIgnoreCase(strFraudStatus.trim()))
				|| (strIntlOrderID == null) || (strIntlOrderID.trim().length() <= 1))
			return isExtnIntlE4XOrderIDNull;
		// The query document, which already holds OrderNo, DocumentType and EnterpriseCode, is
		// reused as the changeOrder input by adding an Extn carrying the input id.
		YFCElement extnInputEle = getOrderListIn.getDocumentElement()
				.createChild("Extn");
		extnInputEle.setAttribute("ExtnIntlE4XOrderID", strIntlOrderID);
		if (isDebugEnabled)
			LOGGER.debug("Change Order before cancel "
					+ getOrderListIn.toString());

		// Unlike the calls above, this goes through CommonUtil.invoke, and its result is ignored.
		CommonUtil.invoke(env, "changeOrder", getOrderListIn.getDocument());

		return isExtnIntlE4XOrderIDNull;
	}
}
