/*
 * Reacts to an exchange sales order, one with document type 0001 and OrderPurpose EXCHANGE, by
 * checking the return order linked through ReturnOrderHeaderKeyForExchange. That return is read
 * through getOrderDetails using a small template. If it is still Created, was created by
 * TWCCCreateReturnServer and is flagged as returned by a gift recipient, the TWCCReturnReceived
 * service moves it to received. After that, FRAUD_CHECK_ORD_MOD holds on the exchange order that
 * are in status 1100 are resolved one changeOrder call at a time, using input built by
 * resolveOrderHold. A failed status change stops the method before any hold is touched.
 */
package com.jalleno.oms.returns.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.jalleno.oms.util.XMLUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TWCCReceiveGiftReturn extends TWCCBaseCustomAPI {

	private YFCLogCategory LOGGER = YFCLogCategory
			.instance(TWCCReceiveGiftReturn.class);

	/**
	 * Returns nothing; when the document type or purpose does not match, the call only logs.
	 */
	public void receiveGiftReturn(YFSEnvironment env, Document inDoc)
			throws Exception {

		LOGGER.debug("Entered TWCCReceiveGiftReturn API");
		Element inDocEle = inDoc.getDocumentElement(); // Order element

		String inDocOrderPurpose = inDocEle.getAttribute("OrderPurpose");
		String inDocType = inDocEle.getAttribute("DocumentType");

		LOGGER.debug("Checking document type and whether this order's OrderPurpose=EXCHANGE");
		if ("0001".equalsIgnoreCase(inDocType)
				&& "EXCHANGE".equalsIgnoreCase(inDocOrderPurpose)) {
			LOGGER.debug("Indeed this order is an Exchange Order");

			String orderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
			String returnOHK = inDocEle
					.getAttribute("ReturnOrderHeaderKeyForExchange");

			LOGGER.debug("ReturnOHKForExchange is: " + returnOHK);

			Document returnOrderDetailsOutput = null;
			Document returnOrderDetailsInput = XMLUtil
					.createDocument("Order");
			Element returnOrderDetailsInEle = returnOrderDetailsInput.getDocumentElement();
			returnOrderDetailsInEle.setAttribute("OrderHeaderKey", returnOHK);
			
			//Template for the getOrderDetails call
			Document returnOrderDetailsTemplate = XMLUtil.createDocument("Order");
			Element returnOrderDetailsTemplateEle = returnOrderDetailsTemplate.getDocumentElement();
			// The template names just the three attributes read after the call, so the output is
			// limited to those on the Order root.
			returnOrderDetailsTemplateEle.setAttribute("Createuserid", "");
			returnOrderDetailsTemplateEle.setAttribute("ReturnByGiftRecipient", "");
			returnOrderDetailsTemplateEle.setAttribute("Status", "");
			
			LOGGER.debug("GetOrderDetails Input: "+ XMLUtil.getXMLString(returnOrderDetailsInput));
				
			returnOrderDetailsOutput = CommonUtil
					.invokeAPI(env, 
							returnOrderDetailsTemplate,
							"getOrderDetails", 
							returnOrderDetailsInput);
	
			LOGGER.debug("******************GetOrdDetails Out:"+ XMLUtil.getXMLString(returnOrderDetailsOutput));

			// A null result skips both the status change and the hold resolution.
			if (returnOrderDetailsOutput!= null) {
				Element returnOrderDetailsOutputEle = returnOrderDetailsOutput
						.getDocumentElement();
				String createUserID = returnOrderDetailsOutputEle
						.getAttribute("Createuserid");
				String returnByGiftRecipient = returnOrderDetailsOutputEle
						.getAttribute("ReturnByGiftRecipient");
				String returnOrderStatus = returnOrderDetailsOutputEle.getAttribute("Status");
				
				// All three checks must pass and each ignores case; with Status "Created",
				// Createuserid "TWCCCreateReturnServer" and ReturnByGiftRecipient "N", nothing
				// further happens.
				if ("Created".equalsIgnoreCase(returnOrderStatus)
						&& "TWCCCreateReturnServer".equalsIgnoreCase(createUserID)
						&& "Y".equalsIgnoreCase(returnByGiftRecipient)) {
				try {
					//Move the return order to Received status
					YFCDocument changeOrderStatusInput = YFCDocument.createDocument("OrderStatusChange");
					changeOrderStatusInput
							.getDocumentElement()
							.setAttribute(
									"BaseDropStatus",
									"3900");
					changeOrderStatusInput
							.getDocumentElement()
									.setAttribute(
											"EnterpriseCode",
											"FENLATIA.COM");
					changeOrderStatusInput
							.getDocumentElement()
							.setAttribute(
									"IgnoreTransactionDependencies",
									"Y");
					// The status change targets the return order under document type 0003, not the
					// exchange order received as input.
					changeOrderStatusInput
							.getDocumentElement()
							.setAttribute(
									"DocumentType",
									"0003");
					changeOrderStatusInput
							.getDocumentElement()
							.setAttribute(
									"TransactionId",
									"RECEIVE_ORDER.0003");
					
					changeOrderStatusInput
							.getDocumentElement()
							.setAttribute(
									"OrderHeaderKey",
									returnOHK);
					
					// The service output is wrapped but not kept; only its effect on the return
					// order matters here.
					YFCDocument.getDocumentFor(CommonUtil.invokeService(
							env,
							"TWCCReturnReceived",
							changeOrderStatusInput.getDocument()));
					}
					catch (Exception e) {
						// Any failure is logged and rethrown as a YFSException that carries the
						// cause's message, so the caller sees the error and no hold is resolved.
						LOGGER.error(e);
						YFSException yfse = new YFSException();
						yfse.setErrorCode("Error while moving the new created return order to received status");
						yfse.setErrorDescription(e.getMessage());
						throw yfse;
					}
			
				// getElementsByTagName searches the whole input at any depth, so OrderHoldType
				// elements anywhere under the exchange order are scanned.
				NodeList nlExchangeOrderHolds = (NodeList) inDoc
						.getElementsByTagName("OrderHoldType");
			
				// Resolve the FRAUD_CHECK_ORD_MOD hold if it is still in created status
				for (int i = 0; i < nlExchangeOrderHolds.getLength(); i++) {
			
					Element eleOrderHoldType = (Element) nlExchangeOrderHolds.item(i);
			
					String holdTypeStr = eleOrderHoldType.getAttribute("HoldType");
					String holdStatusStr = eleOrderHoldType.getAttribute("Status");
			
					if ("FRAUD_CHECK_ORD_MOD"
							.equalsIgnoreCase(holdTypeStr)) {
			
						LOGGER.debug("Indeed this Exchange Order has the hold FRAUD_CHECK_ORD_MOD");
			
						// Holds of this type in any other status are left alone, and each matching
						// entry triggers its own changeOrder call.
						if ("1100".equalsIgnoreCase(holdStatusStr)) {
							LOGGER.debug("Hold FRAUD_CHECK_ORD_MOD is in created status (1100)");
							// The changeOrder input is built from the exchange order root, not
							// from this hold element; only the hold type is passed in.
							Document changeOrderInput = resolveOrderHold(
									inDoc,
									"FRAUD_CHECK_ORD_MOD");
							
							LOGGER.debug("Input to ChangeOrder API: "+ XMLUtil.getXMLString(changeOrderInput));
			
							// The changeOrder output is not read.
							CommonUtil.invokeAPI(env,
									"changeOrder",
									changeOrderInput);
						}
					}
				}
					
				}
			}
		}
	}
	/**
	 * @param inDoc
	 *            This method forms the input to the changeOrder API for
	 *            resolving the order Hold.
	 */
	private Document resolveOrderHold(Document inDoc, String holdType)
			throws Exception {

		Document outDoc = null;

		Element inDocEle = inDoc.getDocumentElement();

		// These identifiers are copied from the incoming root so that changeOrder acts on the same
		// exchange order.
		String strOrderHeaderKey = inDocEle.getAttribute("OrderHeaderKey");
		String strOrderNo = inDocEle.getAttribute("OrderNo");
		String strEnterpriseCode = inDocEle.getAttribute("EnterpriseCode");
		String strDocumentType = inDocEle.getAttribute("DocumentType");

		outDoc = XMLUtil.createDocument("Order");
		Element root = outDoc.getDocumentElement();

		root.setAttribute("OrderHeaderKey", strOrderHeaderKey);
		root.setAttribute("OrderNo", strOrderNo);
		root.setAttribute("EnterpriseCode", strEnterpriseCode);
		root.setAttribute("DocumentType", strDocumentType);
		root.setAttribute("Action", "MODIFY");

		Element orderHoldTypes = XMLUtil.createChild(root, "OrderHoldTypes");
		Element orderHoldType = XMLUtil
				.createChild(orderHoldTypes, "OrderHoldType");

		orderHoldType.setAttribute("HoldType", holdType);
		// The single OrderHoldType carries the given type with status 1300, the value this class
		// sends in order to resolve the hold.
		orderHoldType.setAttribute("Status", "1300");

		LOGGER.debug("************ Review Returns Hold XML formed ************ ");

		return outDoc;

	}
}
