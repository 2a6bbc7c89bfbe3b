/*
 * Closes out a cancelled order in three passes, in a fixed order, each keyed by the OrderNo or
 * OrderHeaderKey on the input root element. Open exceptions are fetched with
 * getExceptionListForOrder and resolved one at a time through resolveException. processOutDoc then
 * turns the getOrderHoldTypeList response into a list of hold type names, and resolveHolds
 * releases the qualifying ones in a single changeOrder. A last changeOrder asks for the supply
 * dates list to be reset on every order line in the input. A YFSException from resolveException
 * stops the run before any hold or line change is sent, and the input document is returned
 * unchanged.
 */
package com.fenlatia.sterling.enterprise.oms.can.order.api;

import com.fenlatia.sterling.enterprise.oms.common.api.FenlatiaBaseCustomAPI;
import com.fenlatia.sterling.enterprise.oms.util.CommonUtil;
import com.fenlatia.sterling.enterprise.oms.util.XMLUtil;
import com.fenlatia.sterling.enterprise.oms.util.YXPath;
import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***
 * Resolve the alerts and holds for a complete Cancel Order.
 *
 */
public class FenlatiaEntCANResolveCancelOrderSync extends FenlatiaBaseCustomAPI {

	private static final YFCLogCategory LOGGER = YFCLogCategory.instance(FenlatiaEntCANResolveCancelOrderSync.class);
	/**
	 * Overwritten on every pass of the alert loop and never cleared, so it keeps the InboxKey of
	 * the last exception processed, even across calls on the same instance.
	 */
	String inboxKey = null;

	/**
	 * This API resolves the alerts and holds on order
	 *
	 * @param env
	 * @param docInXML
	 * @return docInXML
	 * @throws Exception
	 */
	public Document resolveAlertAndHold(YFSEnvironment env, Document docInXML) throws Exception {
		Document resExResult = null;
		LOGGER.debug("Started FenlatiaEntCANResolveCompleteCancelOrderSync");
		if (!YFCCommon.isVoid(docInXML)) {
			LOGGER.debug("FenlatiaEntCANResolveCompleteCancelOrderSync input XML::" + XMLUtil.getXMLString(docInXML));
			YFCDocument inputDoc = YFCDocument.getDocumentFor(docInXML);
			YFCElement orderEle = inputDoc.getDocumentElement();
			// OrderNo is read straight from the root, so the input root is expected to be the
			// Order element itself.
			String orderNo = orderEle.getAttribute("OrderNo");

			// remove the alerts
			Document exceptionReqDoc = XMLUtil.createDocument("Inbox");
			Element exceptionReqEle = exceptionReqDoc.getDocumentElement();
			exceptionReqEle.setAttribute("OrderNo", orderNo);
			// Only exceptions in OPEN status are requested, so already resolved ones are not sent
			// again.
			exceptionReqEle.setAttribute("Status", "OPEN");

			Document inbExceptionList = CommonUtil.invokeAPI(env, "getExceptionListForOrder", exceptionReqDoc);

			// getElementsByTagName searches all descendants, so every Inbox in the response is
			// visited; an empty response goes straight to the hold step.
			NodeList inbExNodeList = inbExceptionList.getDocumentElement().getElementsByTagName("Inbox");
			int iNumElements = inbExNodeList.getLength();
			Element eleInbx = null;
			for (int i = 0; i < iNumElements; i++) {
				eleInbx = (Element) inbExNodeList.item(i);

				inboxKey = eleInbx.getAttribute("InboxKey");
				String queueId = eleInbx.getAttribute("QueueId");
				// Each exception gets its own ResolutionDetails request carrying OrderNo, InboxKey
				// and QueueId.
				Document resolutionDetDoc = XMLUtil.createDocument("ResolutionDetails");
				Element eleResDetail = resolutionDetDoc.getDocumentElement();
				Element inboxEle = XMLUtil.createChild(eleResDetail, "Inbox");
				inboxEle.setAttribute("OrderNo", orderNo);
				inboxEle.setAttribute("InboxKey", inboxKey);
				inboxEle.setAttribute("QueueId", queueId);
				try {
					resExResult = CommonUtil.invokeAPI(env,"resolveException", resolutionDetDoc);
					LOGGER.debug("TWCCResolveAlertsOnOrderReturn->resolveAlerts(): resolutionDetDoc :" + XMLUtil.getXMLString(resolutionDetDoc));
					
				} catch (YFSException e) {
					// Only YFSException is rewrapped, with code ResolveException_Error and the
					// original message; throwing it aborts the remaining exceptions, the hold
					// release and the supply date reset.
					YFSException yfse = new YFSException();
					yfse.setErrorCode("ResolveException_Error");
					yfse.setErrorDescription(e.getMessage());
					throw yfse;
				}
			}

			// remove the holds
			String strOrderHeaderKey = orderEle.getAttribute("OrderHeaderKey");

			Document getHoldTypeListInDoc = XMLUtil.createDocument("OrderHoldType");
			Element eleHoldTypeListIn = getHoldTypeListInDoc.getDocumentElement();
			eleHoldTypeListIn.setAttribute("OrderHeaderKey", strOrderHeaderKey);
			// Limits the hold query to this order header key and to holds in status 1100.
			eleHoldTypeListIn.setAttribute("Status", "1100");

			StringBuffer strCreateTemplateInputXml = new StringBuffer();
			strCreateTemplateInputXml
					.append("<OrderHoldTypes><OrderHoldType HoldType='' HoldLevel='ORDER'/></OrderHoldTypes>");
			// Output template for the hold list call; processOutDoc reads only HoldType from the
			// OrderHoldType elements it returns.
			Document docOrderLineListTemplateXml = XmlUtils.createFromString(strCreateTemplateInputXml.toString());

			// API_GET_ORDER_HOLD_TYPE_LIST is inherited from FenlatiaBaseCustomAPI.
			Document docOutGetOrderHoldList = CommonUtil.invokeAPI(env, docOrderLineListTemplateXml,
					API_GET_ORDER_HOLD_TYPE_LIST, getHoldTypeListInDoc);

			ArrayList<String> holdTypesOnOrder = processOutDoc(docOutGetOrderHoldList);
			// Skips the changeOrder when no holds were listed; resolveHolds filters further, so it
			// can still send a request with no OrderHoldType entries.
			if (holdTypesOnOrder.size() > 0) {
				resolveHolds(env, holdTypesOnOrder, docInXML);
			}

			// reset the supply dates list on every order line
		    YFCElement inEle = YFCDocument.getDocumentFor(docInXML).getDocumentElement();

		    YFCDocument odoc = YFCDocument.createDocument("Order");
		    YFCElement oele = odoc.getDocumentElement();
		    oele.setAttribute("OrderNo", inEle.getAttribute("OrderNo"));
		    oele.setAttribute("OrderHeaderKey", inEle.getAttribute("OrderHeaderKey"));
		    oele.setAttribute("EnterpriseCode", inEle.getAttribute("EnterpriseCode"));
		    // DocumentType is fixed to 0001 rather than taken from the input.
		    oele.setAttribute("DocumentType", "0001");
		    LOGGER.debug("New Order Element:" + oele);

		    YFCElement olines = oele.createChild("OrderLines");
		    // The leading // searches from the document root, so every OrderLine under an
		    // Order/OrderLines path anywhere in the input is picked up.
		    YFCNodeList<YFCElement> orderLines=YXPath.getYFCNodeList(
						"//Order/OrderLines/OrderLine", inEle);
		    for (YFCElement orderLine : orderLines ) {                        
                LOGGER.debug("MinLineStatus equal to cancelled. OrderLine Number: " + orderLine.getAttribute("PrimeLineNo"));
                YFCElement oline = olines.createChild("OrderLine");
                // PrimeLineNo and SubLineNo are the only line identifiers copied, so changeOrder
                // matches lines by these two numbers; every matched line is added whatever its
                // status.
                oline.setAttribute("PrimeLineNo", orderLine.getAttribute("PrimeLineNo"));
                oline.setAttribute("SubLineNo", orderLine.getAttribute("SubLineNo"));
                // Sets Reset="Y" on Extn/EXTNFenlatiaSupplyDatesList for the line; no other line
                // attribute is sent.
                oline.createChild("Extn").createChild("EXTNFenlatiaSupplyDatesList").setAttribute("Reset", "Y");
            }

		    LOGGER.debug("Final Input for changeOrder API:"+oele);

		    // The response is discarded; any exception from this call propagates to the caller
		    // after alerts and holds are already resolved.
		    CommonUtil.invokeAPI(env,"changeOrder", odoc.getDocument()); 

		} else {
			// A void input throws code EXTNCARE001000 before any API is called.
			throw new YFSException("Input XML is invalid", "EXTNCARE001000", "Input XML is invalid");
		}
		
		return docInXML;
	}// resolveAlertAndHold

	/**
	 * This private method adds the hold type to the arraylist for further
	 * process from the getOrderHoldTypeList API output document
	 *
	 * @param outDoc
	 * @return alAppliedHolds
	 */
	private ArrayList<String> processOutDoc(Document outDoc) {
		// Collects the HoldType of every OrderHoldType in the response, in document order, keeping
		// duplicates; the list is empty when there are none.
		ArrayList<String> alAppliedHolds = new ArrayList<String>();
		Element eleOrderHoldType = null;
		NodeList ndlOrderHoldType = outDoc.getElementsByTagName("OrderHoldType");
		int iHoldOutSize = ndlOrderHoldType.getLength();
		for (int k = 0; k < iHoldOutSize; k++) {
			eleOrderHoldType = (Element) ndlOrderHoldType.item(k);
			alAppliedHolds.add(eleOrderHoldType.getAttribute("HoldType"));
		}
		return alAppliedHolds;
	} // processOutDoc

	/**
	 * This private method resolves the applied holds using the changeOrder API
	 *
	 * @param env
	 * @param alAppliedHolds
	 * @param inDoc
	 */

	private void resolveHolds(YFSEnvironment env, ArrayList<String> alAppliedHolds, Document inDoc) {

		// Builds a single changeOrder for all qualifying holds, keyed by the OrderHeaderKey on the
		// input root.
		String strHoldType = null;
		Document changeOrderInDoc = XMLUtil.createDocument("Order");
		Element eleInChangeOrder = changeOrderInDoc.getDocumentElement();
		eleInChangeOrder.setAttribute("OrderHeaderKey",
				inDoc.getDocumentElement().getAttribute("OrderHeaderKey"));
		eleInChangeOrder.setAttribute("Override", "Y");
		Element eleOrderHoldTypes = XMLUtil.createChild(eleInChangeOrder, "OrderHoldTypes");
		Element eleOrderHoldType = null;
		int iHoldSize = alAppliedHolds.size();
		for (int i = 0; i < iHoldSize; i++) {
			// A hold type qualifies if it contains _O_ anywhere or equals IBA_HOLD exactly: for
			// X_O_Y, X_L_Y and IBA_HOLD, entries are added for X_O_Y and IBA_HOLD, and X_L_Y is
			// left alone.
			strHoldType = alAppliedHolds.get(i);
			// only hold types containing "_O_" and IBA_HOLD are resolved
			if (strHoldType.contains("_O_") || strHoldType.equals("IBA_HOLD")) {
				eleOrderHoldType = XMLUtil.createChild(eleOrderHoldTypes, "OrderHoldType");
				// Each qualifying hold is set to status 1300 in the request.
				eleOrderHoldType.setAttribute("Status", "1300");
				eleOrderHoldType.setAttribute("HoldType", strHoldType);
			}
		}
		// Sent even if no hold qualified, in which case OrderHoldTypes is empty.
		CommonUtil.invokeAPI(env,"changeOrder", changeOrderInDoc);
	}// resolveHolds
}
