/*
 * Links a customer's latest guest order to that customer. It reads the customer's
 * ExternalCustomerID through getCustomerDetails, using the input CustomerKey. It then finds the
 * most recent order whose Extn carries that ID with ExtnIsGuestOrder "Y", and sets that order's
 * BillToID to the input CustomerID through changeOrder. Nothing is changed when the input is empty
 * or the customer has no ExternalCustomerID. YFSException thrown by the order calls is logged and
 * not rethrown.
 */
package com.jalleno.oms.customer.api;

import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.TWCCBaseApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TWCCLinkGuestUserOrderToCustomer extends TWCCBaseApi
{
	private static final YFCLogCategory LOGGER = YFCLogCategory
			.instance(TWCCLinkGuestUserOrderToCustomer.class);

	public Document linkOrderToCustomer(YFSEnvironment env, Document inDoc)
	{
		LOGGER.debug("Start linkOrderToCustomer:");
		Document outXml = null;
		// A void document or one without child nodes skips all work.
		if (!YFCCommon.isVoid(inDoc) && inDoc.hasChildNodes())
		{
			Element eleCustomer = inDoc.getDocumentElement();
			String sterlingCustomerKey = eleCustomer
					.getAttribute("CustomerKey");
			YFCDocument inputCustomerXml = YFCDocument
					.createDocument("Customer");
			YFCElement custEleExtn = inputCustomerXml.getDocumentElement();
			custEleExtn.setAttribute("CustomerKey",
					sterlingCustomerKey);

			// The template restricts getCustomerDetails to ExternalCustomerID. It is cleared from
			// the environment right after the call, so later getCustomerDetails calls in the same
			// environment are not limited by it. The customer lookup sits outside the try block,
			// so its exceptions propagate to the caller.
			YFCDocument getCustTmp = YFCDocument
					.createDocument("Customer");
			getCustTmp.getDocumentElement().setAttribute(
					"ExternalCustomerID", "");
			env.setApiTemplate("getCustomerDetails",
					getCustTmp.getDocument());

			YFCDocument outputGetCustDetails = YFCDocument
					.getDocumentFor(CommonUtil.invokeAPI(env,
							"getCustomerDetails",
							inputCustomerXml.getDocument()));

			YFCElement eleExtnCustomer = outputGetCustDetails
					.getDocumentElement();
			env.clearApiTemplate("getCustomerDetails");
			String extnDWRECustomerID = eleExtnCustomer
					.getAttribute("ExternalCustomerID");
			String sterlingCustomerID = eleCustomer
					.getAttribute("CustomerID");

			if (LOGGER.isDebugEnabled())
			{
				LOGGER
						.debug("ExtnDWRECustomerID = " + extnDWRECustomerID
								+ " CustomerID = " + sterlingCustomerID);
			}
			if (!YFCCommon.isVoid(extnDWRECustomerID))
			{
				try
				{
					YFCDocument inputGetOrderDetails = YFCDocument
							.createDocument("Order");
					YFCElement orderEleExtn = inputGetOrderDetails
							.getDocumentElement().createChild(
									"Extn");
					orderEleExtn.setAttribute(
							"ExtnDWRECustomerID",
							extnDWRECustomerID);
					orderEleExtn.setAttribute(
							"ExtnIsGuestOrder",
							"Y");
					// MaximumRecords "1" with LatestFirst "Y" asks getOrderList for only the
					// newest matching guest order.
					inputGetOrderDetails.getDocumentElement().setAttribute(
							"MaximumRecords", "1");
					inputGetOrderDetails.getDocumentElement().setAttribute(
							"LatestFirst", "Y");

					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug("Invoke the getOrderList API using");
						LOGGER.debug("ExtnDWRECustomerID = "
								+ extnDWRECustomerID + " "
								+ "ExtnIsGuestOrder = Y");
						LOGGER.debug("Input XML : " + orderEleExtn);
					}

					YFCDocument outputGetOrderList = YFCDocument
							.getDocumentFor(CommonUtil.invokeAPI(env, "getOrderList",
									inputGetOrderDetails.getDocument()));

					if (!YFCCommon.isVoid(outputGetOrderList))
					{
						// Only the first Order child of the list output is examined; with no order
						// found, no change is made.
						YFCElement orderDoc = outputGetOrderList
								.getDocumentElement().getChildElement(
										"Order");

						if (!YFCCommon.isVoid(orderDoc))
						{
							YFCDocument inputChangeOrder = YFCDocument
									.createDocument("Order");
							inputChangeOrder.getDocumentElement().setAttribute(
									"OrderHeaderKey",
									orderDoc
											.getAttribute("OrderHeaderKey"));
							inputChangeOrder.getDocumentElement().setAttribute(
									"BillToID", sterlingCustomerID);
							inputChangeOrder.getDocumentElement().setAttribute(
									"Override",
									"Y");

							if (LOGGER.isDebugEnabled())
							{
								LOGGER
										.debug("Invoke the changeOrder API to set ");
								LOGGER.debug("BillToID = " + sterlingCustomerID);
								LOGGER.debug("Input XML : " + inputChangeOrder);
							}

							// The changeOrder output is discarded; the link exists only as the
							// updated BillToID on the order.
							YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env,
									"changeOrder", inputChangeOrder
											.getDocument()));
						}
					}
				}
				catch (YFSException e)
				{
					LOGGER.error("Exception in YFSException", e);
				}

			}
		}
		LOGGER.debug("End linkOrderToCustomer:");
		return outXml;
	}
}
