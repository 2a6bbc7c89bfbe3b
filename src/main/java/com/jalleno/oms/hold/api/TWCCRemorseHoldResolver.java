/*
 * Resolves an order's REMORSE_HOLD. It takes the first Order element below the input root and
 * reads that order's hold types through getOrderDetails with a hold-type-only template. When the
 * scan finds status 1100 on or after the REMORSE_HOLD entry, it sends a changeOrder with Override
 * Y that sets REMORSE_HOLD to status 1300. No lookup or change happens when no Order element is
 * present, and the input document is returned as given in every case.
 */
package com.jalleno.oms.hold.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

public class TWCCRemorseHoldResolver implements YIFCustomApi {

	private static YFCLogCategory LOGGER = YFCLogCategory.instance(TWCCRemorseHoldResolver.class);

	public Document remorseHoldResolver(YFSEnvironment env, Document inXML) throws Exception {
		LOGGER.debug("Started remorseHoldResolver");
		YFCDocument inputDoc = YFCDocument.getDocumentFor(inXML);
		YFCElement orderEle = (YFCElement) inputDoc.getDocumentElement().getElementsByTagName("Order").item(0);

		YFCDocument getOrderDetailTemplate = YFCDocument.createDocument("Order");
		YFCElement orderHoldTypesTemplate = getOrderDetailTemplate.getDocumentElement().createChild("OrderHoldTypes");
		orderHoldTypesTemplate.createChild("OrderHoldType");

		YFCNodeList<YFCElement> nlHoldTypes = null;
		if(!YFCCommon.isVoid(orderEle)) {
			YFCDocument orderDetails = getOrderDetailsByApi(getOrderDetailTemplate,env,getOrderDetail(orderEle));
			 nlHoldTypes = (YFCNodeList<YFCElement>) orderDetails.getDocumentElement().getElementsByTagName("OrderHoldType");
		}

		// holdTypeStatus is never reset, so once a REMORSE_HOLD entry is seen, a Status of 1100 on
		// it or on any hold type listed after it sets callChangeOrder.
		boolean holdTypeStatus = false;
		boolean callChangeOrder = false;
		if (nlHoldTypes != null) {
			for (YFCElement ele : nlHoldTypes) {
				String holdType = ele.getAttribute("HoldType");
				if (holdType != null & "REMORSE_HOLD".equalsIgnoreCase(holdType)) {
					holdTypeStatus = true;
				}

				if (holdTypeStatus) {
					String status = ele.getAttribute("Status");
					if (status != null && status.equalsIgnoreCase("1100")) {
						callChangeOrder = true;
					}
				}
			}
		}

		// orderEle is non-null here, since callChangeOrder can only be set after the order lookup
		// ran.
		if (callChangeOrder) {
			YFCDocument resolveOrder = YFCDocument.createDocument("Order");
			resolveOrder.getDocumentElement().setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
			resolveOrder.getDocumentElement().setAttribute("Override", "Y");
			YFCElement orderHoldTypes = resolveOrder.getDocumentElement().createChild("OrderHoldTypes");
			YFCElement orderHoldType = orderHoldTypes.createChild("OrderHoldType");
			orderHoldType.setAttribute("HoldType", "REMORSE_HOLD");
			orderHoldType.setAttribute("Status", "1300");
			orderHoldType.setAttribute("ReasonText", "Resolving the Remorse hold since all the quantities are scheduled");

			YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder",
					resolveOrder.getDocument()));

		}
		return inXML;
	}

	/**
	 * Properties passed by the framework are ignored.
	 */
	@Override
	public void setProperties(Properties arg0) throws Exception {
	}

	private YFCDocument getOrderDetail(YFCElement orderEle) {
		YFCDocument getOrderDetail = YFCDocument.createDocument("Order");
		getOrderDetail.getDocumentElement().setAttribute("DocumentType", "0001");
		getOrderDetail.getDocumentElement().setAttribute("EnterpriseCode", orderEle.getAttribute("EnterpriseCode"));
		getOrderDetail.getDocumentElement().setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
		return getOrderDetail;

	}

	/**
	 * The template is cleared after the call so it does not shape other getOrderDetails calls on
	 * the same environment.
	 */
	private YFCDocument getOrderDetailsByApi(YFCDocument template, YFSEnvironment env, YFCDocument orderDetail) throws Exception {
		env.setApiTemplate("getOrderDetails", template.getDocument());
		YFCDocument orderDetails = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
				"getOrderDetails", orderDetail.getDocument()));
		env.clearApiTemplate("getOrderDetails");
		return orderDetails;
	}
}
