/*
 * Confirms a return by checking it for a duplicate-item hold in status 1100. When such a hold is
 * found, the hold is moved to status 1300 and the return is sent through a received-status
 * service. confirmDraftReturn reads the return's key and fetches its holds with getOrderDetails.
 * Only when a matching hold exists does it call changeOrder and then the TWCCReturnReceived
 * service, passing a status-change header built by createChangeOrderStatusHeader. The input
 * document is returned unchanged in both cases.
 */
package com.jalleno.oms.returns.api;

import com.jalleno.oms.common.api.TWCCBaseCustomAPI;
import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class TWCCConfirmReturnWithDuplicateHold extends TWCCBaseCustomAPI{
	
	 
	/** Declaring logger object **/
	private static YFCLogCategory logger = YFCLogCategory
			.instance(TWCCConfirmReturnWithDuplicateHold.class);

	/**
	 * Hold type matched, after trimming and ignoring case, against each hold on the return, and
	 * written back as the hold to change.
	 */
	private static String holdType = "DUPLICATE_ITEM_HOLD";
	
	public Document confirmDraftReturn(YFSEnvironment env, Document inXML) {
		YFCDocument inxml = YFCDocument.getDocumentFor(inXML);
		logger.debug("Input  is ::" + inxml.toString());

		String strOHK = "";
		strOHK = inxml.getDocumentElement().getAttribute("OrderHeaderKey");

		YFCDocument getOrdDetailInput = YFCDocument
				.createDocument("Order");

		getOrdDetailInput.getDocumentElement().setAttribute(
				"OrderHeaderKey", strOHK);

		// Output template: limits getOrderDetails to the header identifiers and the hold list,
		// which is all the rest of the method reads.
		YFCDocument getOrdDetailTemp = YFCDocument
				.createDocument("Order");

		getOrdDetailTemp.getDocumentElement().setAttribute(
				"OrderHeaderKey", "");
		getOrdDetailTemp.getDocumentElement().setAttribute(
				"OrderNo", "");
		getOrdDetailTemp.getDocumentElement().setAttribute(
				"EnterpriseCode", "");
		getOrdDetailTemp.getDocumentElement().setAttribute(
				"DocumentType", "");

		YFCElement orderHoldTypesTemp = getOrdDetailTemp.getDocumentElement()
				.createChild("OrderHoldTypes");
		orderHoldTypesTemp.createChild("OrderHoldType");

		// Calling getOrderDetails to fetch all the order holds for the return
		YFCDocument getOrdDetails = YFCDocument
				.getDocumentFor(CommonUtil.invokeAPI(env,
						getOrdDetailTemp.getDocument(),
						"getOrderDetails",
						getOrdDetailInput.getDocument()));

		logger.debug("Output -> getOrderDetails -->>"
				+ getOrdDetails.toString());

		boolean isDuplicateOrderHold = false;

		YFCNodeList<YFCElement> orderHolds = getOrdDetails.getDocumentElement()
				.getElementsByTagName("OrderHoldType");
		// The flag is never reset inside the loop, so one matching hold among many is enough; for
		// example, holds of this type in status 1300 and 1100 give true.
		for (YFCElement hold : orderHolds) {
			if (holdType.equalsIgnoreCase(hold.getAttribute(
					"HoldType").trim())
					&& "1100".equalsIgnoreCase(hold.getAttribute(
							"Status"))) {
				isDuplicateOrderHold = true;
			}
		}
		logger.debug("isDuplicateOrderHold is ::" + isDuplicateOrderHold);
		if (isDuplicateOrderHold) {
			YFCDocument changeOrderInput = YFCDocument
					.createDocument("Order");
			changeOrderInput.getDocumentElement().setAttribute(
					"Action", "MODIFY");
			changeOrderInput.getDocumentElement().setAttribute(
					"Override", "Y");

			changeOrderInput.getDocumentElement().setAttribute(
					"OrderHeaderKey", strOHK);

			// Order number, enterprise and document type are copied from the getOrderDetails
			// output, since only OrderHeaderKey is read from the input.
			changeOrderInput.getDocumentElement().setAttribute(
					"OrderNo",
					getOrdDetails.getDocumentElement().getAttribute(
							"OrderNo"));
			changeOrderInput.getDocumentElement().setAttribute(
					"EnterpriseCode",
					getOrdDetails.getDocumentElement().getAttribute(
							"EnterpriseCode"));

			changeOrderInput.getDocumentElement().setAttribute(
					"DocumentType",
					getOrdDetails.getDocumentElement().getAttribute(
							"DocumentType"));

			YFCElement orderHoldTypes = changeOrderInput.getDocumentElement()
					.createChild("OrderHoldTypes");

			YFCElement orderHoldType = orderHoldTypes
					.createChild("OrderHoldType");

			orderHoldType.setAttribute("HoldType", holdType);
			orderHoldType.setAttribute("Status",
					"1300");
			logger.debug("input to resolve duplicate item hold is ::"
					+ changeOrderInput.toString());
			// Runs before the status change below, so the hold already carries status 1300 when
			// TWCCReturnReceived is invoked.
			CommonUtil.invokeAPI(env, "changeOrder",
					changeOrderInput.getDocument());

			YFCDocument changeOrderStatusNewReturn = null;
			try {
				changeOrderStatusNewReturn = createChangeOrderStatusHeader(getOrdDetails
						.getDocumentElement().getAttribute(
								"EnterpriseCode"));

			} catch (Exception e1) {
				logger.error(e1);
				YFSException yfse = new YFSException();
				yfse.setErrorCode("Error while moving the new created return order to received status");
				yfse.setErrorDescription(e1.getMessage());

			}
			// The helper sets no order key, so it is added here to tie the status change to this
			// return.
			changeOrderStatusNewReturn.getDocumentElement().setAttribute(
					"OrderHeaderKey", strOHK);
			
			/**Returning the status of new return back to received by 
			 * calling TWCCReturnReceived**/
			YFCDocument.getDocumentFor(CommonUtil.invokeService(env,
					"TWCCReturnReceived",
					changeOrderStatusNewReturn.getDocument()));

		}

		// The input is returned as received; the API and service outputs are not merged into it.
		return inXML;
	}
	
	/**
	 * Builds the header of an OrderStatusChange request with fixed drop status 3900, document type
	 * 0003, transaction RECEIVE_ORDER.0003, transaction dependencies ignored and the given
	 * enterprise; it adds no OrderLines and no order key, which the caller must set.
	 */
	private YFCDocument createChangeOrderStatusHeader(String enterpriseCode)
			throws Exception {
		logger.debug("TWCCCreateUpdateReturn:: createChangeOrderStatusHeader :: Start");
		YFCDocument changeOrderStatusInput = YFCDocument
				.createDocument("OrderStatusChange");

		changeOrderStatusInput.getDocumentElement().setAttribute(
				"BaseDropStatus",
				"3900");

		changeOrderStatusInput.getDocumentElement().setAttribute(
				"EnterpriseCode", enterpriseCode);

		changeOrderStatusInput.getDocumentElement().setAttribute(
				"IgnoreTransactionDependencies",
				"Y");

		changeOrderStatusInput.getDocumentElement().setAttribute(
				"DocumentType",
				"0003");

		changeOrderStatusInput.getDocumentElement().setAttribute(
				"TransactionId", "RECEIVE_ORDER.0003");
		logger.debug("TWCCCreateUpdateReturn:: createChangeOrderStatusHeader :: end :"
				+ changeOrderStatusInput.toString());
		return changeOrderStatusInput;
	}

}
